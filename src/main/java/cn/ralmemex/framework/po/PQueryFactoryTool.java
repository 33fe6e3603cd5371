/*
 * Picks a PQueryFactory from the code in CQueryFactoryTool.DB_TYPE. Only CQUERY_TYPE_ORACLE_10G
 * gives the Oracle factory; every other code, listed or not, falls to the standard factory. Each
 * call builds a new factory.
 */
package cn.ralmemex.framework.po;

/**
 * 根据数据库的类型创建相应的查询工厂
 */
public class PQueryFactoryTool {
	public static PQueryFactory createFactory(){
		switch(CQueryFactoryTool.DB_TYPE){
		case PQueryFactory.CQUERY_TYPE_MSSQL_2000:
			return new PQueryStandardFactory();
		case PQueryFactory.CQUERY_TYPE_MSSQL_2005:
			return new PQueryStandardFactory();
		case PQueryFactory.CQUERY_TYPE_MYSQL_5:
			return new PQueryStandardFactory();
		case PQueryFactory.CQUERY_TYPE_ORACLE_10G:
			return new PQueryOracleFactory();
		case PQueryFactory.CQUERY_TYPE_OTHER:
			return new PQueryStandardFactory();
		case PQueryFactory.CQUERY_TYPE_SYBASE:
			return new PQueryStandardFactory();
		default:
			return new PQueryStandardFactory();
		}
	}
}
