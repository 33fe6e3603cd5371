/*
 * Declares createCQuery for producing CQuery objects, alongside int constants named after database
 * kinds.
 */
package cn.ralmemex.framework.po;

public interface CQueryFactory {
	// CQuery type
	public final int CQUERY_TYPE_ORACLE_10G = 11;

	public final int CQUERY_TYPE_MSSQL_2000 = 21;

	public final int CQUERY_TYPE_MSSQL_2005 = 22;

	public final int CQUERY_TYPE_SYBASE = 3;

	public final int CQUERY_TYPE_MYSQL_5 = 41;

	public final int CQUERY_TYPE_OTHER = 51;

	public CQuery createCQuery();
}
