/*
 * Maps the static DB_TYPE code to a CQueryFactory implementation. Any code outside the listed
 * cases falls back to the Oracle factory.
 */
package cn.ralmemex.framework.po;

public class CQueryFactoryTool {
    /**
     * This field is public, mutable and read on every createFactory call, so a change affects only
     * factories created after it.
     */
    public static int DB_TYPE = CQueryFactory.CQUERY_TYPE_ORACLE_10G;

    public static CQueryFactory createFactory() {
        switch (DB_TYPE) {
            case CQueryFactory.CQUERY_TYPE_SYBASE:
                return new OracleCQueryFactory();
            case CQueryFactory.CQUERY_TYPE_ORACLE_10G:
                return new OracleCQueryFactory();
            case CQueryFactory.CQUERY_TYPE_MSSQL_2000:
                return new MssqlCQueryFactory();
            case CQueryFactory.CQUERY_TYPE_MSSQL_2005:
                return new Mssql2005CQueryFactory();
            case CQueryFactory.CQUERY_TYPE_MYSQL_5:
                return new MySqlCQueryFactory();
            default:
                return new OracleCQueryFactory();
        }
    }
}
