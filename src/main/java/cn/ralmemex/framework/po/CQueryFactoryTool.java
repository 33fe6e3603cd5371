package cn.ralmemex.framework.po;

public class CQueryFactoryTool {
    public static int DB_TYPE = 11;

    /**
     * Reads DB_TYPE on every call and returns a new factory; 3, 11 and any unlisted value give the
     * Oracle one.
     */
    public static CQueryFactory createFactory() {
        switch (DB_TYPE) {
            case 3:
                return new OracleCQueryFactory();
            case 11:
                return new OracleCQueryFactory();
            case 21:
                return new MssqlCQueryFactory();
            case 22:
                return new Mssql2005CQueryFactory();
            case 41:
                return new MySqlCQueryFactory();
            default:
                return new OracleCQueryFactory();
        }
    }
}
