/*
 * Runs parameterised SQL on a connection passed in by the caller and turns each result row into a
 * bean keyed by column label. The setters store each parameter value in a map keyed by its 1-based
 * index, and setCommand stores the SQL text. Each query method then prepares a statement, has
 * DbUtils.judgeTypeStatement bind the stored values, and converts columns one by one according to
 * their JDBC type. It releases the result set and statement in a finally block. Single-row methods
 * read only the first row, while list and pager methods share getResultList and getComboPager,
 * which choose the bean kind by a type code.
 */
package cn.ralmemex.framework.po;

import cn.ralmemex.framework.connection.ConnectionHelper;
import cn.ralmemex.framework.type.NullType;
import cn.ralmemex.framework.utils.DbUtils;
import cn.ralmemex.framework.utils.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Parameters and SQL stay on the instance between calls, so the same query can run more than once,
 * and setting an index again replaces its earlier value.
 */
public class MySqlCQuery implements CQuery {
	/**
	 * Bound values keyed by parameter index starting at 1; getComboPager counts on the keys
	 * running from 1 to size() so it can put the paging values right after them.
	 */
	private HashMap<Integer, Object> paramValues = new HashMap<Integer, Object>();
	/**
	 * Reassigned by each query method that uses it and released in that method's finally block;
	 * getComboPager, the key-value methods and executeUpdate declare their own local statement
	 * instead.
	 */
	private PreparedStatement pstmt = null;
	/**
	 * Set by setCommand and read by every method that does not take the SQL text as an argument.
	 */
	private String strSql = null;

	/**
	 * Returns the first row as a DynaBeanMap, or null when the query yields no row; any later rows
	 * are ignored.
	 */
	public DynaBeanMap getDynaBeanMap(String beanName, Connection con)
			throws SQLException {
		DynaBeanMap<String, Object> dynaBeanMap = null;
		ResultSet rs = null;
		try {
		pstmt = con.prepareStatement(strSql);
		// Binding needs the prepared statement, so it must come after prepareStatement and before
		// executeQuery.
		DbUtils.judgeTypeStatement(pstmt, this.paramValues);
		rs = pstmt.executeQuery();
		if (rs != null) {
			ResultSetMetaData rsmeta = rs.getMetaData();
			if (rs.next()) {
				dynaBeanMap = new DynaBeanMap<String, Object>(beanName);
				for (int i = 1; i <= rsmeta.getColumnCount(); i++) {
					int type = rsmeta.getColumnType(i);
					switch (type) {
					// DATE, TIME and TIMESTAMP columns are all read with getTimestamp, so a DATE
					// column arrives as a Timestamp.
					case Types.DATE:
					case Types.TIME:
					case Types.TIMESTAMP:
						dynaBeanMap.put(rsmeta.getColumnLabel(i), rs
								.getTimestamp(i));
						break;
					case Types.CHAR:
					case Types.VARCHAR:
						// SQL NULL in a text column is stored as an empty string, so callers need
						// no null check for these keys.
						dynaBeanMap.put(rsmeta.getColumnLabel(i), (rs
								.getString(i) == null) ? "" : rs.getString(i));
						break;
					// A NULL BLOB becomes an empty byte array; otherwise the whole stream is read
					// into memory, so a large value costs its full size.
					case Types.BLOB: // 读入二进制数据
						Blob blob = rs.getBlob(i);
						if (blob == null) {
							dynaBeanMap.put(rsmeta.getColumnLabel(i),
									new byte[0]);
							break;
						}
						try {
							dynaBeanMap.put(rsmeta.getColumnLabel(i),
									StreamUtils.getBytes(blob
											.getBinaryStream()));
						} catch (IOException e) {
							// The read error is turned into an SQLException so the method only
							// declares SQLException.
							throw new SQLException("Blob获得数据失败");
						}
						break;
					case Types.CLOB: // 读入字符串大文本
						Clob clob = rs.getClob(i);
						// A NULL CLOB is stored as an empty char array, but a non-NULL one is
						// stored as a String, so readers of this key can meet either type.
						if (clob == null) {
							dynaBeanMap.put(rsmeta.getColumnLabel(i),
									new char[0]);
							break;
						}
						try {
							dynaBeanMap.put(rsmeta.getColumnLabel(i),
									new String(StreamUtils.getChars(clob
											.getCharacterStream())));
						} catch (IOException e) {
							throw new SQLException("Clob获得数据失败");
						}
						break;
					// Any other column type keeps whatever Java object the driver returns.
					default:
						dynaBeanMap.put(rsmeta.getColumnLabel(i), rs
								.getObject(i));
						break;
					}
				}
			}
		}
		} finally {
		// Runs even when binding or reading throws, so the result set and statement are released
		// on every path.
		ConnectionHelper.release(rs, pstmt);
		}

		return dynaBeanMap;
	}

	/**
	 * Works like getDynaBeanMap but fills a DynaBean through add; returns null when there is no
	 * row, and BLOB and CLOB columns get no special handling.
	 */
	public DynaBean getDynaBean(String beanName, Connection con)
			throws SQLException {
		DynaBean<String, Object> dynaBean = null;
		ResultSet rs = null;
		try {
		pstmt = con.prepareStatement(strSql);
		DbUtils.judgeTypeStatement(pstmt, this.paramValues);
		rs = pstmt.executeQuery();
		if (rs != null) {
			ResultSetMetaData rsmeta = rs.getMetaData();
			if (rs.next()) {
				dynaBean = new DynaBean<String, Object>(beanName);
				for (int i = 1; i <= rsmeta.getColumnCount(); i++) {
					int type = rsmeta.getColumnType(i);
					switch (type) {
					case Types.DATE:
					case Types.TIME:
					case Types.TIMESTAMP:
						dynaBean
								.add(rsmeta.getColumnLabel(i), rs
										.getTimestamp(i));
						break;
					case Types.CHAR:
					case Types.VARCHAR:
						dynaBean.add(rsmeta.getColumnLabel(i), (rs
								.getString(i) == null) ? "" : rs.getString(i));
						break;
					default:
						// Here every other column type is read with getString, so numeric values
						// come back as text, unlike the list and pager paths, which use getObject.
						dynaBean.add(rsmeta.getColumnLabel(i), rs.getString(i));
						break;
					}
				}
			}
		}
		} finally {
		ConnectionHelper.release(rs, pstmt);
		}

		return dynaBean;
	}

	/**
	 * Type code 2 makes getResultList build DynaBeanMap rows from the stored SQL and parameters.
	 */
	public List getDynaBeanMapList(String beanName, Connection con)
			throws SQLException {
		return this.getResultList(strSql, this.paramValues, beanName, con,
				2);
	}

	/**
	 * Type code 1 makes getResultList build DynaBean rows from the stored SQL and parameters.
	 */
	public List getDynaBeanList(String beanName, Connection con)
			throws SQLException {
		return this.getResultList(strSql, this.paramValues, beanName, con,
				1);
	}

	
	/**
	 * 获取结果集
	 * 
	 * @param sql
	 *            传入的SQL语句
	 * @param valueMap
	 *            传入的参数表
	 * @param beanName
	 *            传入dynaBean的名称
	 * @param con
	 *            传入数据库连接
	 * @param dynaBeanType
	 *            动态bean的类型（1为DynaBean，2为DynaBeanMap）
	 * @return 返回数据内容
	 */
	private List getResultList(String sql, HashMap valueMap, String beanName,
			Connection con, int dynaBeanType) throws SQLException {
		// Each row adds one bean, so the list size equals the number of rows and is empty when
		// nothing matches.
		List list = new SArrayList();
		DynaBean<String, Object> dynaBean = null;
		DynaBeanMap<String, Object> dynaBeanMap = null;
		ResultSet rs = null;
		try {
		// Prepares the sql argument rather than the stored command, which lets the overloads below
		// pass their own SQL and parameters.
		pstmt = con.prepareStatement(sql);
		DbUtils.judgeTypeStatement(pstmt, valueMap);
		rs = pstmt.executeQuery();
		if (rs != null) {
			ResultSetMetaData rsmeta = rs.getMetaData();
			while (rs.next()) {
				// Code 1 builds a DynaBean and code 2 a DynaBeanMap; any other code matches no
				// case, so rows are read but nothing is added.
				switch (dynaBeanType) {
				case 1:
					dynaBean = new DynaBean<String, Object>(beanName);
					for (int i = 1; i <= rsmeta.getColumnCount(); i++) {
						switch (rsmeta.getColumnType(i)) {
						case Types.VARCHAR:
						case Types.CHAR:
							// In this path text columns are read with getObject, and NULL still
							// becomes an empty string.
							dynaBean.add(rsmeta.getColumnLabel(i), rs
									.getObject(i) == null ? "" : rs
									.getObject(i));
							break;
						case Types.DATE:
						case Types.TIME:
						case Types.TIMESTAMP:
							dynaBean.add(rsmeta.getColumnLabel(i), rs
									.getTimestamp(i));
							break;
						default:
							dynaBean.add(rsmeta.getColumnLabel(i), rs
									.getObject(i));
							break;
						}
					}
					list.add(dynaBean);
					break;
				case 2:
					dynaBeanMap = new DynaBeanMap<String, Object>(beanName);
					for (int i = 1; i <= rsmeta.getColumnCount(); i++) {
						int type = rsmeta.getColumnType(i);
						switch (type) {
						case Types.DATE:
						case Types.TIME:
						case Types.TIMESTAMP:
							dynaBeanMap.put(rsmeta.getColumnLabel(i), rs
									.getTimestamp(i));
							break;
						case Types.CHAR:
						case Types.VARCHAR:
							dynaBeanMap
									.put(rsmeta.getColumnLabel(i),
											(rs.getString(i) == null) ? ""
													: rs.getString(i));
							break;
						// BLOB and CLOB handling matches getDynaBeanMap: NULL gives an empty
						// array, and read errors become SQLException.
						case Types.BLOB: // 读入二进制数据
							Blob blob = rs.getBlob(i);
							if (blob == null) {
								dynaBeanMap.put(rsmeta.getColumnLabel(i),
										new byte[0]);
								break;
							}
							try {
								dynaBeanMap.put(rsmeta.getColumnLabel(i),
										StreamUtils.getBytes(blob
												.getBinaryStream()));
							} catch (IOException e) {
								throw new SQLException("Blob获得数据失败");
							}
							break;
						case Types.CLOB: // 读入字符串大文本
							Clob clob = rs.getClob(i);
							if (clob == null) {
								dynaBeanMap.put(rsmeta.getColumnLabel(i),
										new char[0]);
								break;
							}
							try {
								dynaBeanMap
										.put(
												rsmeta.getColumnLabel(i),
												new String(
														StreamUtils
																.getChars(clob
																		.getCharacterStream())));
							} catch (IOException e) {
								throw new SQLException("Clob获得数据失败");
							}
							break;
						default:
							dynaBeanMap.put(rsmeta.getColumnLabel(i), rs
									.getObject(i));
							break;
						}
					}
					list.add(dynaBeanMap);
					break;
				}
			}
		}
		} finally {
		ConnectionHelper.release(rs, pstmt);
		}
		return list;
	}

	/**
	 * Paged form of the DynaBeanMap list over the stored SQL and parameters.
	 */
	public ComboPager getDynaBeanMapComboPager(String beanName, Pager yourPager,
			Connection con) throws SQLException {
		return this.getComboPager(strSql, this.paramValues, beanName,
				yourPager, con, 2);
	}

	/**
	 * Takes the SQL and parameters directly, ignores the stored command and map, and names every
	 * bean "RESULT".
	 */
	public List getDynaBeanMapList(String sql, HashMap valueMap, Connection con)
			throws SQLException {
		return this.getResultList(sql, valueMap, "RESULT", con,
				2);
	}

	public ComboPager getDynaBeanMapComboPager(String sql, HashMap valueMap,
			Pager yourPager, Connection con) throws SQLException {
		return this.getComboPager(sql, valueMap, "RESULT", yourPager, con,
				2);
	}

	public ComboPager getDynaBeanComboPager(String beanName, Pager yourPager,
			Connection con) throws SQLException {
		return this.getComboPager(strSql, this.paramValues, beanName,
				yourPager, con, 1);
	}

	private ComboPager getComboPager(String sql, HashMap valueMap,
			String beanName, Pager yourPager, Connection con, int dynaBeanType)
			throws SQLException {
		ComboPager combo = new ComboPager();
		List list = new ArrayList();
		int rowCount = 0;
		// This local statement hides the field, so paging never changes the statement seen by
		// clearParameters or execute.
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String oldSql = sql;
		// When the pager asks for a count, the count form of the SQL runs with the same
		// parameters; otherwise the total already held by the caller's pager is used.
		if (yourPager.isGetCount()) {
			// 统计行数语句
			try {
				pstmt = con.prepareStatement(PagerUtil.getCountSql(oldSql));
				DbUtils.judgeTypeStatement(pstmt, valueMap);
				rs = pstmt.executeQuery();
				// If the count query returns several rows, the first column of the last row wins,
				// and with no row the count stays 0.
				while (rs.next()) {
					rowCount = rs.getInt(1);
				}
			} catch (SQLException e) {
				throw e;
			} finally {
				ConnectionHelper.release(rs, pstmt);
			}
		} else {
			rowCount = yourPager.getTotalRows();
		}
		// A new Pager copies size, current page and total, so the caller's pager object is left
		// unchanged.
		Pager pager = new Pager();
		pager.setPageSize(yourPager.getPageSize());
		pager.setTotalRows(rowCount);
		pager.setCurrentPage(yourPager.getCurrentPage());

		// 结果语句，分页参数接在查询参数之后
		try {
		pstmt = con.prepareStatement(PagerUtil.mySqlPagingSql(oldSql));
		DbUtils.judgeTypeStatement(pstmt, valueMap);
		// Paging values follow the query's own parameters: with two stored parameters the start
		// row binds to index 3 and the page size to 4, so the SQL from mySqlPagingSql must put its
		// two placeholders after all the original ones.
		pstmt.setInt(valueMap.size() + 1, pager.getStartRow());
		pstmt.setInt(valueMap.size() + 2, pager.getPageSize());
		rs = pstmt.executeQuery();
		// The pager and rows are set only when a result set came back; otherwise the returned
		// ComboPager stays as constructed.
		if (rs != null) {
			DynaBean<String, Object> dynaBean = null;
			DynaBeanMap<String, Object> dynaBeanMap = null;
			ResultSetMetaData rsmeta = rs.getMetaData();
			while (rs.next()) {
				switch (dynaBeanType) {
				case 1:
					dynaBean = new DynaBean<String, Object>(beanName);
					for (int i = 1; i <= rsmeta.getColumnCount(); i++) {
						switch (rsmeta.getColumnType(i)) {
						case Types.VARCHAR:
						case Types.CHAR:
							dynaBean.add(rsmeta.getColumnLabel(i), rs
									.getObject(i) == null ? "" : rs
									.getObject(i));
							break;
						case Types.DATE:
						case Types.TIME:
						case Types.TIMESTAMP:
							dynaBean.add(rsmeta.getColumnLabel(i), rs
									.getTimestamp(i));
							break;
						default:
							dynaBean.add(rsmeta.getColumnLabel(i), rs
									.getObject(i));
							break;
						}
					}
					list.add(dynaBean);
					break;
				case 2:
					dynaBeanMap = new DynaBeanMap<String, Object>(beanName);
					for (int i = 1; i <= rsmeta.getColumnCount(); i++) {
						int type = rsmeta.getColumnType(i);
						switch (type) {
						case Types.DATE:
						case Types.TIME:
						case Types.TIMESTAMP:
							dynaBeanMap.put(rsmeta.getColumnLabel(i), rs
									.getTimestamp(i));
							break;
						case Types.CHAR:
						case Types.VARCHAR:
							dynaBeanMap
									.put(rsmeta.getColumnLabel(i),
											(rs.getString(i) == null) ? ""
													: rs.getString(i));
							break;
						case Types.BLOB: // 读入二进制数据
							Blob blob = rs.getBlob(i);
							if (blob == null) {
								dynaBeanMap.put(rsmeta.getColumnLabel(i),
										new byte[0]);
								break;
							}
							try {
								dynaBeanMap.put(rsmeta.getColumnLabel(i),
										StreamUtils.getBytes(blob
												.getBinaryStream()));
							} catch (IOException e) {
								throw new SQLException("Blob获得数据失败");
							}
							break;
						case Types.CLOB: // 读入字符串大文本
							Clob clob = rs.getClob(i);
							if (clob == null) {
								dynaBeanMap.put(rsmeta.getColumnLabel(i),
										new char[0]);
								break;
							}
							try {
								dynaBeanMap
										.put(
												rsmeta.getColumnLabel(i),
												new String(
														StreamUtils
																.getChars(clob
																		.getCharacterStream())));
							} catch (IOException e) {
								throw new SQLException("Clob获得数据失败");
							}
							break;
						default:
							dynaBeanMap.put(rsmeta.getColumnLabel(i), rs
									.getObject(i));
							break;
						}
					}
					list.add(dynaBeanMap);
					break;
				}
			}
			combo.setPager(pager);
			combo.setRs(list);
		}
		} finally {
		ConnectionHelper.release(rs, pstmt);
		}

		return combo;
	}


	/**
	 * Acts on the statement left by the most recent query method on this instance, so one must
	 * have run first; the stored parameter map is not cleared.
	 */
	public void clearParameters() throws SQLException {
		pstmt.clearParameters();
	}

	/**
	 * Uses the same field statement as clearParameters, with whatever values it was last bound
	 * with.
	 */
	public void execute() throws SQLException {
		pstmt.execute();
	}

	public void execute(Connection conn) throws SQLException {
	}

	public String getCommand() {
		return this.strSql;
	}

	public String getPassword() {
		return ("");
	}

	public String getUrl() throws SQLException {
		return ("");
	}

	public String getUsername() {
		return ("");
	}

	/**
	 * Each setter only records the value under its index, and nothing reaches the database until a
	 * query or update method binds the map.
	 */
	public void setArray(int i, Array x) throws SQLException {
		this.paramValues.put(new Integer(i), x);
	}

	/**
	 * The length argument is not kept, only the stream itself.
	 */
	public void setAsciiStream(int parameterIndex, InputStream x, int length)
			throws SQLException {
		this.paramValues.put(new Integer(parameterIndex), x);
	}

	public void setBigDecimal(int parameterIndex, BigDecimal x)
			throws SQLException {
		this.paramValues.put(new Integer(parameterIndex), x);
	}

	public void setBinaryStream(int parameterIndex, InputStream x, int length)
			throws SQLException {
		this.paramValues.put(new Integer(parameterIndex), x);
	}

	public void setBlob(int i, Blob x) throws SQLException {
		this.paramValues.put(new Integer(i), x);
	}

	public void setBoolean(int parameterIndex, boolean x) throws SQLException {
		this.paramValues.put(new Integer(parameterIndex), x);
	}

	public void setByte(int parameterIndex, byte x) throws SQLException {
		this.paramValues.put(new Integer(parameterIndex), x);
	}

	public void setBytes(int parameterIndex, byte[] x) throws SQLException {
		this.paramValues.put(new Integer(parameterIndex), x);
	}

	public void setCharacterStream(int parameterIndex, Reader reader, int length)
			throws SQLException {
		// The reader is stored as is, and the length is not kept.
		this.paramValues.put(new Integer(parameterIndex), reader);
	}

	public void setClob(int i, Clob x) throws SQLException {
		this.paramValues.put(new Integer(i), x);
	}

	/**
	 * Replaces only the SQL text; values set for an earlier command stay in the map and are bound
	 * again unless overwritten.
	 */
	public void setCommand(String cmd) throws SQLException {
		this.strSql = cmd;
	}

	/**
	 * The Calendar argument is not stored, so binding uses only the date value.
	 */
	public void setDate(int parameterIndex, Date x, Calendar cal)
			throws SQLException {
		this.paramValues.put(new Integer(parameterIndex), x);
	}

	public void setDate(int parameterIndex, Date x) throws SQLException {
		this.paramValues.put(new Integer(parameterIndex), x);
	}

	public void setDouble(int parameterIndex, double x) throws SQLException {
		this.paramValues.put(new Integer(parameterIndex), x);
	}

	public void setFloat(int parameterIndex, float x) throws SQLException {
		this.paramValues.put(new Integer(parameterIndex), x);
	}

	public void setInt(int parameterIndex, int x) throws SQLException {
		this.paramValues.put(new Integer(parameterIndex), x);
	}

	public void setLong(int parameterIndex, long x) throws SQLException {
		this.paramValues.put(new Integer(parameterIndex), x);
	}

	public void setNull(int paramIndex, int sqlType, String typeName)
			throws SQLException {
		// NULL is stored as a NullType marker object rather than Java null, and the SQL type code
		// and type name are not kept.
		this.paramValues.put(new Integer(paramIndex), new NullType());
	}

	public void setNull(int parameterIndex, int sqlType) throws SQLException {
		this.paramValues.put(new Integer(parameterIndex), new NullType());
	}

	/**
	 * The target SQL type and scale are not stored; only the object is bound later.
	 */
	public void setObject(int parameterIndex, Object x, int targetSqlType,
			int scale) throws SQLException {
		this.paramValues.put(new Integer(parameterIndex), x);
	}

	public void setObject(int parameterIndex, Object x, int targetSqlType)
			throws SQLException {
		this.paramValues.put(new Integer(parameterIndex), x);
	}

	public void setObject(int parameterIndex, Object x) throws SQLException {
		this.paramValues.put(new Integer(parameterIndex), x);
	}

	public void setPassword(String password) throws SQLException {
	}

	public void setRef(int i, Ref x) throws SQLException {
		this.paramValues.put(new Integer(i), x);
	}

	public void setShort(int parameterIndex, short x) throws SQLException {
		this.paramValues.put(new Integer(parameterIndex), x);
	}

	public void setString(int parameterIndex, String x) throws SQLException {
		this.paramValues.put(new Integer(parameterIndex), x);
	}

	public void setTime(int parameterIndex, Time x, Calendar cal)
			throws SQLException {
		this.paramValues.put(new Integer(parameterIndex), x);
	}

	public void setTime(int parameterIndex, Time x) throws SQLException {
		this.paramValues.put(new Integer(parameterIndex), x);
	}

	/**
	 * As with the other Calendar overloads, only the timestamp itself is recorded.
	 */
	public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal)
			throws SQLException {
		this.paramValues.put(new Integer(parameterIndex), x);
	}

	public void setTimestamp(int parameterIndex, Timestamp x)
			throws SQLException {
		this.paramValues.put(new Integer(parameterIndex), x);
	}

	public void setType(int type) throws SQLException {
	}

	public void setUrl(String url) throws SQLException {
	}

	public void setUsername(String name) throws SQLException {
	}

	/**
	 * Maps each row's keyIndex column to its valueIndex column, both read as strings; when a key
	 * repeats, the later row's value wins.
	 */
	public HashMap getKeyValueHashMap(Connection con, int keyIndex, int valueIndex) throws SQLException {
		HashMap<String, String> hm = new HashMap<String, String>();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			pstmt = con.prepareStatement(strSql);
			DbUtils.judgeTypeStatement(pstmt, this.paramValues);
		rs = pstmt.executeQuery();
			if (rs != null) {
				while (rs.next()) {
					// Column indexes are 1-based, as in JDBC, so an index outside 1 to the column
					// count makes getString throw.
					hm.put(rs.getString(keyIndex), rs.getString(valueIndex));
				}
			}
		} catch (SQLException e) {
			throw e;
		} finally {
			ConnectionHelper.release(rs, pstmt);
		}
		return hm;
	}

	/**
	 * Same as the index form, but looks columns up by label through getString(String).
	 */
	public HashMap getKeyValueHashMap(Connection con, String keyName, String valueName) throws SQLException {
		HashMap<String, String> hm = new HashMap<String, String>();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			pstmt = con.prepareStatement(strSql);
			DbUtils.judgeTypeStatement(pstmt, this.paramValues);
		rs = pstmt.executeQuery();
			if (rs != null) {
				while (rs.next()) {
					hm.put(rs.getString(keyName), rs.getString(valueName));
				}
			}
		} catch (SQLException e) {
			throw e;
		} finally {
			ConnectionHelper.release(rs, pstmt);
		}
		return hm;
	}

	/**
	 * 简单获得两列结果重载方法
	 */
	public HashMap getKeyValueHashMap(Connection con) throws SQLException {
		// Uses the first column as the key and the second as the value, so the stored SQL should
		// select at least two columns.
		return getKeyValueHashMap(con, 1, 2);
	}

	/**
	 * Runs the stored SQL with the stored parameters and returns the affected row count.
	 */
	public int executeUpdate(Connection con) throws SQLException {
		PreparedStatement pstmt = null;
		int i = 0;
		try {
			pstmt = con.prepareStatement(this.strSql);
			DbUtils.judgeTypeStatement(pstmt, this.paramValues);
			i = pstmt.executeUpdate();
		} catch (SQLException e) {
			throw e;
		} finally {
			// Unlike the query methods, this passes the connection to ConnectionHelper.release
			// together with the statement.
			ConnectionHelper.release(pstmt, con);
		}
		return i;
	}
	
}
