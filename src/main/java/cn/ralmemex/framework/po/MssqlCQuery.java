/*
 * Runs one parameterised SQL statement against a connection the caller supplies, and turns the
 * rows into DynaBean or DynaBeanMap objects. setCommand stores the SQL, and the set* methods
 * record parameter values by index; both must be called before any query method. Each query
 * prepares a fresh PreparedStatement, or a CachedRowSetImpl for paging, and binds the recorded
 * values through DbUtils.judgeTypeStatement. The query then returns the first row, every row, or
 * one page together with a total count. Each column is converted by its JDBC type, and the
 * remaining RowSet-style methods such as execute, setUrl and setPassword have empty bodies.
 */
package cn.ralmemex.framework.po;

import cn.ralmemex.framework.connection.ConnectionHelper;
import cn.ralmemex.framework.type.NullType;
import cn.ralmemex.framework.utils.DbUtils;
import cn.ralmemex.framework.utils.StreamUtils;

import com.sun.rowset.CachedRowSetImpl;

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

public class MssqlCQuery implements CQuery {

	/**
	 * Maps the 1-based parameter index to its value, and setting the same index again replaces the
	 * earlier value. No shown method removes entries, so values stay for later queries on the same
	 * instance.
	 */
	private HashMap<Integer, Object> paramValues = new HashMap<Integer, Object>();
	/**
	 * Holds the SQL from setCommand, used by every method that takes no sql argument; it is null
	 * until setCommand is called.
	 */
	private String strSql = null;

	/**
	 * 返回第一行数据的map，无数据时返回null
	 */
	@Override
	public DynaBeanMap getDynaBeanMap(String beanName, Connection con)
			throws SQLException {
		// Stays null when the query yields no row, and that null is what the final return gives
		// back.
		DynaBeanMap<String, Object> dynaBeanMap = null;

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			pstmt = con.prepareStatement(strSql);
			DbUtils.judgeTypeStatement(pstmt, paramValues);
			rs = pstmt.executeQuery();

			if (rs != null) {
				ResultSetMetaData rsmeta = rs.getMetaData();
				if (rs.next()) {
					dynaBeanMap = new DynaBeanMap<String, Object>(beanName);
					// Keys come from getColumnLabel, so a column alias in the SELECT becomes the
					// key.
					for (int i = 1; i <= rsmeta.getColumnCount(); i++) {
						int type = rsmeta.getColumnType(i);
						switch (type) {
						case Types.CHAR:
						case Types.VARCHAR:
							// Text columns get "" instead of null when the value is SQL NULL.
							dynaBeanMap.put(rsmeta.getColumnLabel(i),
									(rs.getString(i) == null) ? "" : rs
											.getString(i));
							break;
						// TIME and DATE columns are also read with getTimestamp, so they arrive as
						// Timestamp values.
						case Types.TIMESTAMP:
						case Types.TIME:
						case Types.DATE:
							dynaBeanMap.put(rsmeta.getColumnLabel(i),
									rs.getTimestamp(i));
							break;
						// The whole BLOB is read into a byte array, and a null BLOB becomes an
						// empty array.
						case Types.BLOB:
							Blob blob = rs.getBlob(i);
							if (blob == null)
								dynaBeanMap.put(rsmeta.getColumnLabel(i),
										new byte[0]);
							else
								try {
									dynaBeanMap
											.put(rsmeta.getColumnLabel(i),
													StreamUtils.getBytes(blob
															.getBinaryStream()));
								} catch (IOException e) {
									// The IOException is turned into an SQLException with a fixed
									// message, so the method only declares SQLException.
									throw new SQLException("Blob获得数据失败");
								}
							break;
						case Types.CLOB:
							Clob clob = rs.getClob(i);
							// A null CLOB is stored as an empty char[], while a non-null one is
							// stored as a String.
							if (clob == null)
								dynaBeanMap.put(rsmeta.getColumnLabel(i),
										new char[0]);
							else
								try {
									dynaBeanMap.put(rsmeta.getColumnLabel(i),
											new String(StreamUtils.getChars(clob
													.getCharacterStream())));
								} catch (IOException e) {
									throw new SQLException("Clob获得数据失败");
								}
							break;
						default:
							dynaBeanMap.put(rsmeta.getColumnLabel(i),
									rs.getObject(i));
						}
					}
					// Returning from inside the try still runs the finally block, so rs and pstmt
					// are released.
					return dynaBeanMap;
				}
			}
		} catch (SQLException e) {
			// Rethrows the exception unchanged; cleanup is left to the finally block.
			throw e;
		} finally {
			ConnectionHelper.release(rs, pstmt);
		}
		return dynaBeanMap;
	}

	/**
	 * 返回第一行数据的DynaBean，无数据时返回null
	 */
	@Override
	public DynaBean getDynaBean(String beanName, Connection con)
			throws SQLException {
		DynaBean<String, Object> dynaBean = null;

		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			pstmt = con.prepareStatement(strSql);
			DbUtils.judgeTypeStatement(pstmt, paramValues);

			rs = pstmt.executeQuery();
			if (rs != null) {
				ResultSetMetaData rsmeta = rs.getMetaData();
				if (rs.next()) {
					// Unlike getDynaBeanMap, BLOB and CLOB columns get no special handling here;
					// they fall to the default case.
					dynaBean = new DynaBean<String, Object>(beanName);
					for (int i = 1; i <= rsmeta.getColumnCount(); i++) {

						int type = rsmeta.getColumnType(i);
						switch (type) {
						case Types.CHAR:
						case Types.VARCHAR:
							dynaBean.add(rsmeta.getColumnLabel(i),
									(rs.getString(i) == null) ? "" : rs
											.getString(i));
							break;
						case Types.TIMESTAMP:
						case Types.TIME:
						case Types.DATE:
							dynaBean.add(rsmeta.getColumnLabel(i),
									rs.getTimestamp(i));
							break;
						// The default case reads with getString, so numeric and other columns are
						// stored as text rather than as their JDBC objects.
						default:
							dynaBean.add(rsmeta.getColumnLabel(i),
									rs.getString(i));
						}
					}
					return dynaBean;
				}
			}
		} catch (SQLException e) {
			throw e;
		} finally {
			ConnectionHelper.release(rs, pstmt);
		}
		return dynaBean;
	}

	@Override
	public List getDynaBeanMapList(String beanName, Connection con)
			throws SQLException {
		// Uses the instance SQL and parameters; the type code 2 selects DynaBeanMap rows.
		return getResultList(strSql, paramValues, beanName, con, 2);
	}

	@Override
	public List getDynaBeanList(String beanName, Connection con)
			throws SQLException {
		// Uses the instance SQL and parameters; the type code 1 selects DynaBean rows.
		return getResultList(strSql, paramValues, beanName, con, 1);

	}

	/**
	 * dynaBeanType: 1 为DynaBean，2 为DynaBeanMap
	 */
	private List getResultList(String sql, HashMap valueMap, String beanName,
			Connection con, int dynaBeanType) throws SQLException {

		// Starts empty, so a query with no rows returns an empty list, not null.
		SArrayList<Object> list = new SArrayList<Object>();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			pstmt = con.prepareStatement(sql);
			DbUtils.judgeTypeStatement(pstmt, valueMap);
			rs = pstmt.executeQuery();

			if (rs != null) {
				ResultSetMetaData rsmeta = rs.getMetaData();
				while (rs.next()) {
					// A dynaBeanType other than 1 or 2 matches no case, so rows are read but none
					// is added and the list comes back empty.
					switch (dynaBeanType) {
					case 1:
						DynaBean<String, Object> dynaBean = new DynaBean<String, Object>(
								beanName);
						for (int i = 1; i <= rsmeta.getColumnCount(); i++) {

							int type = rsmeta.getColumnType(i);

							switch (type) {
							case Types.CHAR:
							case Types.VARCHAR:
								// In DynaBean mode, text columns are read with getObject rather
								// than getString, and null is still replaced by "".
								dynaBean.add(rsmeta.getColumnLabel(i),
										(rs.getObject(i) == null) ? "" : rs
												.getObject(i));
								break;
							case Types.TIMESTAMP:
							case Types.TIME:
							case Types.DATE:
								dynaBean.add(rsmeta.getColumnLabel(i),
										rs.getTimestamp(i));
								break;
							default:
								dynaBean.add(rsmeta.getColumnLabel(i),
										rs.getObject(i));
							}
						}
						list.add(dynaBean);
						break;
					case 2:
						DynaBeanMap<String, Object> dynaBeanMap = new DynaBeanMap<String, Object>(
								beanName);
						for (int i = 1; i <= rsmeta.getColumnCount(); i++) {
							int type = rsmeta.getColumnType(i);
							switch (type) {
							case Types.CHAR:
							case Types.VARCHAR:
								dynaBeanMap.put(rsmeta.getColumnLabel(i),
										(rs.getString(i) == null) ? "" : rs
												.getString(i));
								break;
							case Types.TIMESTAMP:
							case Types.TIME:
							case Types.DATE:
								dynaBeanMap.put(rsmeta.getColumnLabel(i),
										rs.getTimestamp(i));
								break;
							case Types.BLOB:
								Blob blob = rs.getBlob(i);
								if (blob == null)
									dynaBeanMap.put(rsmeta.getColumnLabel(i),
											new byte[0]);
								else
									try {
										dynaBeanMap
												.put(rsmeta.getColumnLabel(i),
														StreamUtils
																.getBytes(blob
																		.getBinaryStream()));
									} catch (IOException e) {
										throw new SQLException("Blob获得数据失败");
									}
								break;
							case Types.CLOB:
								Clob clob = rs.getClob(i);
								if (clob == null)
									dynaBeanMap.put(rsmeta.getColumnLabel(i),
											new char[0]);
								else
									try {
										dynaBeanMap
												.put(rsmeta.getColumnLabel(i),
														new String(
																StreamUtils
																		.getChars(clob
																				.getCharacterStream())));
									} catch (IOException e) {
										throw new SQLException("Clob获得数据失败");
									}
								break;
							default:
								dynaBeanMap.put(rsmeta.getColumnLabel(i),
										rs.getObject(i));
							}
						}
						list.add(dynaBeanMap);
						break;
					}
				}
			}
		} catch (SQLException e) {
			throw e;
		} finally {
			ConnectionHelper.release(rs, pstmt);
		}
		return list;
	}

	/**
	 * 数据集合和pager放到一个集合项目中
	 */
	@Override
	public ComboPager getDynaBeanMapComboPager(String beanName,
			Pager yourPager, Connection con) throws SQLException {
		// Pages the instance SQL and parameters into DynaBeanMap rows.
		return getComboPager(strSql, paramValues, beanName, yourPager, con, 2);
	}

	@Override
	public List getDynaBeanMapList(String sql, HashMap valueMap,
			Connection con) throws SQLException {
		// Ignores strSql and paramValues, runs the SQL and values passed in, and names each row
		// "RESULT".
		return getResultList(sql, valueMap, "RESULT", con, 2);
	}

	@Override
	public ComboPager getDynaBeanMapComboPager(String sql, HashMap valueMap,
			Pager yourPager, Connection con) throws SQLException {
		return getComboPager(sql, valueMap, "RESULT", yourPager, con, 2);
	}

	@Override
	public ComboPager getDynaBeanComboPager(String beanName, Pager yourPager,
			Connection con) throws SQLException {
		return getComboPager(strSql, paramValues, beanName, yourPager, con, 1);
	}

	/**
	 * 先查询总条数，再用CachedRowSet取出当前页的数据
	 * @param sql 查询语句
	 * @param valueMap 参数值
	 * @param beanName 结果bean名称
	 * @param yourPager 分页信息
	 * @param con
	 * @param dynaBeanType 1 为DynaBean，2 为DynaBeanMap
	 * @return
	 * @throws SQLException
	 */
	private ComboPager getComboPager(String sql, HashMap valueMap,
			String beanName, Pager yourPager, Connection con, int dynaBeanType)
			throws SQLException {
		ComboPager combo = new ComboPager();
		ArrayList<Object> list = new ArrayList<Object>();
		String oldSql = sql;

		// 先算出总条数
		int rowCount = 0;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			// First pass: PagerUtil.getCountSql builds a count query from the same SQL, and the
			// same parameters are bound. The loop keeps the first column of the last row read, so
			// rowCount stays 0 if no row comes back.
			pstmt = con.prepareStatement(PagerUtil.getCountSql(oldSql));
			DbUtils.judgeTypeStatement(pstmt, valueMap);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				rowCount = rs.getInt(1);
			}
		} catch (SQLException e) {
			throw e;
		} finally {
			ConnectionHelper.release(rs, pstmt);
		}

		// 然后取得分页并拿出结果集
		Pager pager = new Pager();
		pager.setPageSize(yourPager.getPageSize());
		pager.setTotalRows(rowCount); // 总条数
		pager.setCurrentPage(yourPager.getCurrentPage());

		CachedRowSetImpl crs = null;

		// Second pass: the full query runs into a CachedRowSetImpl whose page size matches the
		// pager, so it holds one page of rows at a time.
		crs = new CachedRowSetImpl();
		crs.setCommand(oldSql);
		crs.setPageSize(pager.getPageSize());// 每页最大条数
		DbUtils.judgeTypeStatement(crs, valueMap);

		crs.execute(con);
		// 取得实际要显示的分页
		try {
			// The loop steps forward currentPage pages and then back one. For example, currentPage
			// 3 makes three nextPage calls and one previousPage call.
			for (int i = 0; i < pager.getCurrentPage(); i++) {
				crs.nextPage();
			}
			crs.previousPage();
		} catch (Exception e) {
			// A failure while paging is only printed, and the method goes on with whatever page
			// the row set holds.
			e.printStackTrace();
		}
		if (crs != null) {
			ResultSetMetaData rsmeta = crs.getMetaData();
			// Rows are converted with the same rules as getResultList for the chosen dynaBeanType.
			// Past the last page the row set still holds the last page, so no row is taken there.
			while (pager.getStartRow() < rowCount && crs.next()) {
				switch (dynaBeanType) {
				case 1:
					DynaBean<String, Object> dynaBean = new DynaBean<String, Object>(
							beanName);
					for (int i = 1; i <= rsmeta.getColumnCount(); i++) {

						int type = rsmeta.getColumnType(i);

						switch (type) {
						case Types.CHAR:
						case Types.VARCHAR:
							dynaBean.add(rsmeta.getColumnLabel(i),
									(crs.getObject(i) == null) ? "" : crs
											.getObject(i));
							break;
						case Types.TIMESTAMP:
						case Types.TIME:
						case Types.DATE:
							dynaBean.add(rsmeta.getColumnLabel(i),
									crs.getTimestamp(i));
							break;
						default:
							dynaBean.add(rsmeta.getColumnLabel(i),
									crs.getObject(i));
						}
					}
					list.add(dynaBean);
					break;
				case 2:
					DynaBeanMap<String, Object> dynaBeanMap = new DynaBeanMap<String, Object>(
							beanName);
					for (int i = 1; i <= rsmeta.getColumnCount(); i++) {
						int type = rsmeta.getColumnType(i);
						switch (type) {
						case Types.CHAR:
						case Types.VARCHAR:
							dynaBeanMap.put(rsmeta.getColumnLabel(i),
									(crs.getString(i) == null) ? "" : crs
											.getString(i));
							break;
						case Types.TIMESTAMP:
						case Types.TIME:
						case Types.DATE:
							dynaBeanMap.put(rsmeta.getColumnLabel(i),
									crs.getTimestamp(i));
							break;
						case Types.BLOB:
							Blob blob = crs.getBlob(i);
							if (blob == null)
								dynaBeanMap.put(rsmeta.getColumnLabel(i),
										new byte[0]);
							else
								try {
									dynaBeanMap
											.put(rsmeta.getColumnLabel(i),
													StreamUtils.getBytes(blob
															.getBinaryStream()));
								} catch (IOException e) {
									throw new SQLException("Blob获得数据失败");
								}
							break;
						case Types.CLOB:
							Clob clob = crs.getClob(i);
							if (clob == null)
								dynaBeanMap.put(rsmeta.getColumnLabel(i),
										new char[0]);
							else
								try {
									dynaBeanMap.put(rsmeta.getColumnLabel(i),
											new String(StreamUtils.getChars(clob
													.getCharacterStream())));
								} catch (IOException e) {
									throw new SQLException("Clob获得数据失败");
								}
							break;
						default:
							dynaBeanMap.put(rsmeta.getColumnLabel(i),
									crs.getObject(i));
						}
					}
					list.add(dynaBeanMap);
					break;
				}
			}

			// The pager and the converted rows are attached to the result only inside this block.
			combo.setPager(pager);
			combo.setRs(list);
		}
		// The row set is closed after its rows have been copied into list.
		crs.close();
		return combo;
	}

	/**
	 * The body is empty, so this call has no effect on paramValues.
	 */
	public void clearParameters() throws SQLException {

	}

	/**
	 * Both execute variants have empty bodies; results come only from the query methods.
	 */
	public void execute() throws SQLException {

	}

	public void execute(Connection conn) throws SQLException {

	}

	@Override
	public String getCommand() {
		return strSql;
	}

	/**
	 * Every setter below records its value in paramValues under the given index. Nothing is bound
	 * until a query method calls DbUtils.judgeTypeStatement.
	 */
	@Override
	public void setArray(int i, Array x) throws SQLException {
		paramValues.put(new Integer(i), x);
	}

	@Override
	public void setAsciiStream(int parameterIndex, InputStream x, int length)
			throws SQLException {
		// The length argument is not kept; only the stream is stored.
		paramValues.put(new Integer(parameterIndex), x);
	}

	@Override
	public void setBigDecimal(int parameterIndex, BigDecimal x)
			throws SQLException {
		paramValues.put(new Integer(parameterIndex), x);
	}

	@Override
	public void setBinaryStream(int parameterIndex, InputStream x, int length)
			throws SQLException {
		paramValues.put(new Integer(parameterIndex), x);
	}

	@Override
	public void setBlob(int i, Blob x) throws SQLException {
		paramValues.put(new Integer(i), x);
	}

	@Override
	public void setBoolean(int parameterIndex, boolean x) throws SQLException {
		// Primitive values are autoboxed into paramValues, for example an int becomes an Integer.
		paramValues.put(new Integer(parameterIndex), x);
	}

	@Override
	public void setByte(int parameterIndex, byte x) throws SQLException {
		paramValues.put(new Integer(parameterIndex), x);
	}

	@Override
	public void setBytes(int parameterIndex, byte[] x) throws SQLException {
		paramValues.put(new Integer(parameterIndex), x);
	}

	@Override
	public void setCharacterStream(int parameterIndex, Reader reader, int length)
			throws SQLException {
		paramValues.put(new Integer(parameterIndex), reader);
	}

	@Override
	public void setClob(int i, Clob x) throws SQLException {
		paramValues.put(new Integer(i), x);
	}

	@Override
	public void setCommand(String cmd) throws SQLException {
		// Replacing the command leaves paramValues as it was, so earlier parameters still apply to
		// the new SQL.
		strSql = cmd;
	}

	@Override
	public void setDate(int parameterIndex, Date x, Calendar cal)
			throws SQLException {
		// The Calendar argument is not kept, so only the Date reaches the binding step.
		paramValues.put(new Integer(parameterIndex), x);
	}

	@Override
	public void setDate(int parameterIndex, Date x) throws SQLException {
		paramValues.put(new Integer(parameterIndex), x);
	}

	@Override
	public void setDouble(int parameterIndex, double x) throws SQLException {
		paramValues.put(new Integer(parameterIndex), x);
	}

	@Override
	public void setFloat(int parameterIndex, float x) throws SQLException {
		paramValues.put(new Integer(parameterIndex), x);
	}

	@Override
	public void setInt(int parameterIndex, int x) throws SQLException {
		paramValues.put(new Integer(parameterIndex), x);
	}

	@Override
	public void setLong(int parameterIndex, long x) throws SQLException {
		paramValues.put(new Integer(parameterIndex), x);
	}

	@Override
	public void setNull(int paramIndex, int sqlType, String typeName)
			throws SQLException {
		// Both setNull variants store a new NullType marker instead of null, and neither sqlType
		// nor typeName is recorded.
		paramValues.put(new Integer(paramIndex), new NullType());
	}

	@Override
	public void setNull(int parameterIndex, int sqlType) throws SQLException {
		paramValues.put(new Integer(parameterIndex), new NullType());
	}

	@Override
	public void setObject(int parameterIndex, Object x, int targetSqlType,
			int scale) throws SQLException {
		// targetSqlType and scale are not kept; only the object is stored.
		paramValues.put(new Integer(parameterIndex), x);
	}

	@Override
	public void setObject(int parameterIndex, Object x, int targetSqlType)
			throws SQLException {
		paramValues.put(new Integer(parameterIndex), x);
	}

	@Override
	public void setObject(int parameterIndex, Object x) throws SQLException {
		paramValues.put(new Integer(parameterIndex), x);
	}

	/**
	 * setPassword, setType, setUrl and setUsername all have empty bodies.
	 */
	@Override
	public void setPassword(String password) throws SQLException {

	}

	@Override
	public void setRef(int i, Ref x) throws SQLException {
		paramValues.put(new Integer(i), x);
	}

	@Override
	public void setShort(int parameterIndex, short x) throws SQLException {
		paramValues.put(new Integer(parameterIndex), x);
	}

	@Override
	public void setString(int parameterIndex, String x) throws SQLException {
		paramValues.put(new Integer(parameterIndex), x);
	}

	@Override
	public void setTime(int parameterIndex, Time x, Calendar cal)
			throws SQLException {
		paramValues.put(new Integer(parameterIndex), x);
	}

	@Override
	public void setTime(int parameterIndex, Time x) throws SQLException {
		paramValues.put(new Integer(parameterIndex), x);
	}

	@Override
	public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal)
			throws SQLException {
		paramValues.put(new Integer(parameterIndex), x);
	}

	@Override
	public void setTimestamp(int parameterIndex, Timestamp x)
			throws SQLException {
		paramValues.put(new Integer(parameterIndex), x);
	}

	@Override
	public void setType(int type) throws SQLException {

	}

	@Override
	public void setUrl(String url) throws SQLException {

	}

	@Override
	public void setUsername(String name) throws SQLException {

	}

	/**
	 * 根据数据库返回的列序号，来设置hashMap中的key value。
	 * 
	 * @param con
	 * @param keyIndex
	 * @param valueIndex
	 * @return
	 * @throws SQLException
	 */
	public HashMap getKeyValueHashMap(Connection con, int keyIndex,
			int valueIndex) throws SQLException {
		// Both key and value are read as strings. When a key repeats, HashMap.put keeps the value
		// from the later row.
		HashMap<String, String> hm = new HashMap<String, String>();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			pstmt = con.prepareStatement(strSql);
			DbUtils.judgeTypeStatement(pstmt, paramValues);
			rs = pstmt.executeQuery();
			if (rs != null)
				while (rs.next()) {
					// keyIndex and valueIndex are 1-based column positions in the result.
					hm.put(rs.getString(keyIndex), rs.getString(valueIndex));
				}
		} catch (SQLException e) {
			throw e;
		} finally {
			ConnectionHelper.release(rs, pstmt);
		}

		return hm;
	}

	/**
	 * 根据数据库返回的columnName，来设置hashMap中的key value。
	 * 
	 * @param con
	 * @param keyName
	 * @param valueName
	 * @return
	 * @throws SQLException
	 */
	public HashMap getKeyValueHashMap(Connection con, String keyName,
			String valueName) throws SQLException {
		HashMap<String, String> hm = new HashMap<String, String>();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			pstmt = con.prepareStatement(strSql);
			DbUtils.judgeTypeStatement(pstmt, paramValues);
			rs = pstmt.executeQuery();
			if (rs != null)
				while (rs.next()) {
					// Columns are looked up by name here instead of by position; otherwise this
					// works like the index-based version.
					hm.put(rs.getString(keyName), rs.getString(valueName));
				}
		} catch (SQLException e) {
			throw e;
		} finally {
			ConnectionHelper.release(rs, pstmt);
		}

		return hm;
	}

	/**
	 * 默认：数据库结果的第一列为key，第二列为value的形式。
	 */
	@Override
	public HashMap getKeyValueHashMap(Connection con) throws SQLException {
		// Uses column 1 as the key and column 2 as the value.
		return getKeyValueHashMap(con, 1, 2);
	}

	@Override
	public int executeUpdate(Connection con) throws SQLException {
		PreparedStatement pstmt = null;
		int i = 0;
		try {
			pstmt = con.prepareStatement(strSql);
			DbUtils.judgeTypeStatement(pstmt, paramValues);
			// Returns the update count from the driver; i stays 0 only if an exception is thrown
			// first.
			i = pstmt.executeUpdate();
		} catch (SQLException e) {
			throw e;
		} finally {
			// Passes the connection to release together with pstmt, while the query methods pass
			// only rs and pstmt.
			ConnectionHelper.release(pstmt, con);
		}

		return i;
	}

}
