/*
 * Binds Java values as 1-based parameters on a PreparedStatement or a CachedRowSetImpl, and reads
 * the database server's current time. The binding methods take either a list, bound in iteration
 * order, or a map keyed by parameter index, and pick a typed setter from each value's runtime
 * class. getDbTime chooses its query text from the configured database type, runs it on the given
 * connection and releases the statement and result set afterwards. The no-argument getDbTime
 * borrows its own connection from ConnectionHelper and releases it when done. No state is kept
 * between calls.
 */
package cn.ralmemex.framework.utils;

import cn.ralmemex.framework.connection.ConnectionHelper;
import cn.ralmemex.framework.po.CQueryFactory;

import com.sun.rowset.CachedRowSetImpl;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class DbUtils {

	/**
	 * 检查对象类型，并设置到PreparedStatement中
	 *
	 * @param pstmt
	 * @param paramValues
	 * @throws SQLException
	 */
	public static void judgeTypeStatement(PreparedStatement pstmt,
			ArrayList paramValues) throws java.sql.SQLException{
		// JDBC parameter indexes start at 1; j advances only inside a setter call, so the n-th
		// list element goes to the n-th placeholder.
		int j=1;
		for (Iterator it = paramValues.iterator(); it.hasNext(); ) {
			Object oo =  it.next();
			// Order of checks matters: java.sql.Date, Time and Timestamp all extend
			// java.util.Date, so they are tested before the java.util.Date case, which would
			// otherwise catch them.
			if(oo instanceof Integer){
				pstmt.setInt(j++, (Integer)oo);
			}else if(oo instanceof String){
				pstmt.setString(j++, (String)oo);
			}else if(oo instanceof Double){
				pstmt.setDouble(j++, (Double)oo);
			}else if(oo instanceof Float){
				pstmt.setFloat(j++, (Float)oo);
			}else if(oo instanceof Long){
				pstmt.setLong(j++, (Long)oo);
			}else if(oo instanceof Boolean){
				pstmt.setBoolean(j++, (Boolean)oo);
			}else if(oo instanceof Short){
				pstmt.setShort(j++, (Short)oo);
			}else if(oo instanceof java.sql.Date){
				pstmt.setDate(j++, (java.sql.Date)oo);
			}else if(oo instanceof java.sql.Time){
				pstmt.setTime(j++, (java.sql.Time)oo);
			}else if(oo instanceof java.sql.Timestamp){
				pstmt.setTimestamp(j++, (java.sql.Timestamp)oo);
			}else if(oo instanceof java.util.Date){
				// A plain java.util.Date becomes a Timestamp with the same epoch milliseconds, so
				// the time of day is kept, unlike setDate.
				pstmt.setTimestamp(j++, new java.sql.Timestamp(((java.util.Date)oo).getTime()));
			}else if(oo == null || oo instanceof cn.ralmemex.framework.type.NullType){
				pstmt.setNull(j++, Types.NULL);
			}else if(oo instanceof Object)
			{
				// Any value not matched above, including BigDecimal and Byte, reaches this
				// catch-all and is handed to the driver through setObject.
				pstmt.setObject(j++,oo);
			}else if(oo instanceof Byte){
				pstmt.setString(j++, (String)oo);
			}else if(oo instanceof BigDecimal){
				pstmt.setBigDecimal(j++, (BigDecimal)oo);
			}

		}
	}
	/**
	 * 检查对象类型，并设置到PreparedStatement中
	 *
	 *
	 * @param pstmt
	 * @param paramValues
	 * @throws SQLException
	 */
	public static void judgeTypeStatement(PreparedStatement pstmt,
			HashMap paramValues) throws java.sql.SQLException {
		// Keys are expected to be the Integer indexes 1 through size(); each is looked up with an
		// autoboxed Integer, so the map's size fixes how many placeholders are bound, e.g. keys
		// {1,2,3} bind three.
		for(int j=1;j<=paramValues.size();j++)
		{
			Object oo = paramValues.get(j);
			if(oo instanceof Integer){
				pstmt.setInt(j, (Integer)oo);
			}else if(oo instanceof String){
				pstmt.setString(j, (String)oo);
			}else if(oo instanceof Double){
				pstmt.setDouble(j, (Double)oo);
			}else if(oo instanceof Float){
				pstmt.setFloat(j, (Float)oo);
			}else if(oo instanceof Long){
				pstmt.setLong(j, (Long)oo);
			}else if(oo instanceof Boolean){
				pstmt.setBoolean(j, (Boolean)oo);
			}else if(oo instanceof Short){
				pstmt.setShort(j, (Short)oo);
			}else if(oo instanceof java.sql.Date){
				pstmt.setDate(j, (java.sql.Date)oo);
			}else if(oo instanceof java.sql.Time){
				pstmt.setTime(j, (java.sql.Time)oo);
			}else if(oo instanceof java.sql.Timestamp){
				pstmt.setTimestamp(j, (java.sql.Timestamp)oo);
			}else if(oo instanceof java.util.Date){
				pstmt.setTimestamp(j, new java.sql.Timestamp(((java.util.Date)oo).getTime()));
			}else if(oo instanceof cn.ralmemex.framework.type.NullType){
				pstmt.setNull(j, Types.NULL);
			}else if(oo instanceof Object)
			{
				pstmt.setObject(j,oo);
			}else if(oo instanceof Byte){
				pstmt.setString(j, (String)oo);
			}else if(oo instanceof BigDecimal){
				pstmt.setBigDecimal(j, (BigDecimal)oo);
			}

		}
	}

	/**
	 * 检查对象类型，并设置到CachedRowSetImpl中
	 *
	 * @param crs
	 * @param paramValues
	 * @throws SQLException
	 */
	public static void judgeTypeStatement(CachedRowSetImpl crs,
			HashMap paramValues) throws java.sql.SQLException {
		// Same index-keyed map contract as the PreparedStatement version, but the values become
		// the rowset's command parameters for its next execution.
		for(int j=1;j<=paramValues.size();j++)
		{
			Object oo = paramValues.get(j);
			if(oo instanceof Integer){
				crs.setInt(j, (Integer)oo);
			}else if(oo instanceof String){
				crs.setString(j, (String)oo);
			}else if(oo instanceof Double){
				crs.setDouble(j, (Double)oo);
			}else if(oo instanceof Float){
				crs.setFloat(j, (Float)oo);
			}else if(oo instanceof Long){
				crs.setLong(j, (Long)oo);
			}else if(oo instanceof Boolean){
				crs.setBoolean(j, (Boolean)oo);
			}else if(oo instanceof Short){
				crs.setShort(j, (Short)oo);
			}else if(oo instanceof java.sql.Date){
				crs.setDate(j, (java.sql.Date)oo);
			}else if(oo instanceof java.sql.Time){
				crs.setTime(j, (java.sql.Time)oo);
			}else if(oo instanceof java.sql.Timestamp){
				crs.setTimestamp(j, (java.sql.Timestamp)oo);
			}else if(oo instanceof java.util.Date){
				crs.setTimestamp(j, new java.sql.Timestamp(((java.util.Date)oo).getTime()));
			}else if(oo instanceof cn.ralmemex.framework.type.NullType){
				crs.setNull(j, Types.NULL);
			}else if(oo instanceof Object)
			{
				crs.setObject(j,oo);
			}else if(oo instanceof Byte){
				crs.setString(j, (String)oo);
			}else if(oo instanceof BigDecimal){
				crs.setBigDecimal(j, (BigDecimal)oo);
			}
		}
	}


	/**
	 * 检查对象类型，并设置到CachedRowSetImpl中
	 *
	 * @param crs
	 * @param paramValues
	 * @throws SQLException
	 */
	public static void judgeTypeStatement(CachedRowSetImpl crs,
			ArrayList paramValues) throws java.sql.SQLException{
		// Indexes are 1-based and move forward with each value bound; a null is bound as SQL NULL.
		int j=1;
		for (Iterator it = paramValues.iterator(); it.hasNext(); ) {
			Object oo =  it.next();
			if(oo instanceof Integer){
				crs.setInt(j++, (Integer)oo);
			}else if(oo instanceof String){
				crs.setString(j++, (String)oo);
			}else if(oo instanceof Double){
				crs.setDouble(j++, (Double)oo);
			}else if(oo instanceof Float){
				crs.setFloat(j++, (Float)oo);
			}else if(oo instanceof Long){
				crs.setLong(j++, (Long)oo);
			}else if(oo instanceof Boolean){
				crs.setBoolean(j++, (Boolean)oo);
			}else if(oo instanceof Short){
				crs.setShort(j++, (Short)oo);
			}else if(oo instanceof java.sql.Date){
				crs.setDate(j++, (java.sql.Date)oo);
			}else if(oo instanceof java.sql.Time){
				crs.setTime(j++, (java.sql.Time)oo);
			}else if(oo instanceof java.sql.Timestamp){
				crs.setTimestamp(j++, (java.sql.Timestamp)oo);
			}else if(oo instanceof java.util.Date){
				crs.setTimestamp(j++, new java.sql.Timestamp(((java.util.Date)oo).getTime()));
			}else if(oo == null || oo instanceof cn.ralmemex.framework.type.NullType){
				crs.setNull(j++, Types.NULL);
			}else if(oo instanceof Object)
			{
				crs.setObject(j++,oo);
			}else if(oo instanceof Byte){
				crs.setString(j++, (String)oo);
			}else if(oo instanceof BigDecimal){
				crs.setBigDecimal(j++, (BigDecimal)oo);
			}

		}
	}

	/**
	 * 取得数据库服务器上的时间
	 * @param con 数据库连接
	 * @return 数据库服务器上的时间
	 */
	public static java.util.Date getDbTime(Connection con) throws Exception
	{
		// Starts as the local JVM clock, which is returned when the query yields no row or a null
		// timestamp.
		java.util.Date dbTime = new java.util.Date();
		String sql = "";

		// The database type is read from CQueryFactoryTool.DB_TYPE on every call; any type not
		// listed falls back to the Oracle-style query.
		int type = cn.ralmemex.framework.po.CQueryFactoryTool.DB_TYPE;
		switch(type)
		{
		case CQueryFactory.CQUERY_TYPE_SYBASE:
			sql = "select getdate()";
			break;
		case CQueryFactory.CQUERY_TYPE_ORACLE_10G:
			sql = "select sysdate from dual";
			break;
		case CQueryFactory.CQUERY_TYPE_MSSQL_2000:
		case CQueryFactory.CQUERY_TYPE_MSSQL_2005:
			sql = "select getdate()";
			break;
        case CQueryFactory.CQUERY_TYPE_MYSQL_5:
            sql = "select  now()";
            break;
		default:
			sql = "select sysdate from dual";
			break;
		}

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			pstmt = con.prepareStatement(sql);
			rs = pstmt.executeQuery();
			// Only the first column of the first row is read.
			if(rs != null && rs.next())
			{
				Timestamp t = rs.getTimestamp(1);
				if( t != null)
					dbTime = new java.util.Date(t.getTime());

			}
		}
		catch(Exception e)
		{
			// Exceptions are rethrown unchanged; the finally block still runs.
			throw e;
		}
		finally
		{
			// Only the result set and statement are released; the connection stays open because
			// the caller owns it.
			ConnectionHelper.release(rs,pstmt);
		}

		return dbTime;

	}
	/**
	 * Borrows a connection from ConnectionHelper, delegates to getDbTime(Connection), and passes
	 * the connection to finalRelease in the finally block, even when the query throws.
	 */
	public static java.util.Date getDbTime() throws Exception{
	    Connection con = null;
		java.util.Date reDate = null;

		try
		{
			con = ConnectionHelper.getConnection();
			 reDate = getDbTime(con);
		} 
		catch(Exception e)
		{
			throw e;
		}
		finally
		{
			ConnectionHelper.finalRelease(con);
		}
		return reDate;
	}

}
