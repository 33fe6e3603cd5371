/*
 * Declares how PQuery objects are created, plus integer codes for database types that
 * PQueryFactoryTool compares with CQueryFactoryTool.DB_TYPE.
 */
package cn.ralmemex.framework.po;

public interface PQueryFactory {
    /**
     * 接口中定义的常量都默认采用public static final标记
     */
    public static final int CQUERY_TYPE_ORACLE_10G = 11;
    public static final int CQUERY_TYPE_MSSQL_2000 = 21;
    public static final int CQUERY_TYPE_MSSQL_2005 = 22;
    public static final int CQUERY_TYPE_SYBASE = 3;
    public static final int CQUERY_TYPE_MYSQL_5 = 41;
    public static final int CQUERY_TYPE_OTHER = 51;

    PQuery createPQuery();

}
