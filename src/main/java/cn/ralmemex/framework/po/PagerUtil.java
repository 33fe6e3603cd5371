/*
 * Builds SQL text for paging and counting by wrapping a caller's query. The Oracle and MySQL forms
 * leave bind markers for the row limits, the SQL Server 2005 form writes the numbers into the
 * text, and the count form wraps any query as a derived table.
 */
package cn.ralmemex.framework.po;

import cn.ralmemex.framework.exception.FrameworkSQLException;

public class PagerUtil {
    /**
     * 获得两层循环的ORACLE分页sql，返回sql语句中需要输入两个参数
     * 
     * ?为最大行数，比如 要取 1-10行，为10，其后为最小行数，为1
     * 
     * @param queryStr
     */
    public static String oraclePagingSql(String queryStr) {
        return (new StringBuilder("select * from ( select rownum rnm, a.* from (")).append(queryStr).append(" ) a " + " where rownum <= ?") 
    	.append(") where rnm >= ?").toString();           
    }

    public static String mySqlPagingSql(String queryStr) {
        return (new StringBuilder(String.valueOf(queryStr))).append(" limit ?,?").toString();
    }

    /**
     * 获得count的sql
     * 
     * @param queryStr
     * @throws FrameworkSQLException 
     */
    public static String getCountSql(String queryStr) throws FrameworkSQLException {
        return (new StringBuilder("select count(*) as total from ( ")).append(queryStr).append(" ) TMP__COUNT").toString();
    }
    
    
    public static String mssql2005PagingSql(String queryStr,int startRow,int pageSize)
    {
    	//从第一个select开始处理
    	String lowerSql = queryStr.toLowerCase();
    	int index = lowerSql.indexOf("select");
    	
    	String querySql = queryStr.substring(index+"select".length());
    	
    	// Example: "SELECT id FROM t ORDER BY id" with startRow 20 and pageSize 10 gives an inner
    	// "select top 30 0 tempcolumn,  id FROM t ORDER BY id", numbered by row_number and
    	// filtered to rnm > 20, so rows 21 to 30 are returned along with the extra rnm and
    	// tempcolumn columns.
    	return (new StringBuilder("select * from ")
    			.append("(select row_number()over(order by tempcolumn) rnm, * from (select top ")
    			.append(startRow+pageSize)
    			.append(" 0 tempcolumn, ")
    			.append(querySql)
    			.append(") TMP__ ")
    			.append(") TMP__2 where rnm > ")
    			.append(startRow)).toString();
    }
}
