package cn.ralmemex.framework.po;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Ref;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * 该接口定义了访问数据库的一系列方法。
 * 方法可分为五大类：<br>
 * 1.SQLCommand 方法。<br>
 * 2.结果集关系操作辅助方法。<br>
 * 3.设类数据方法。<br>
 * 4.DynaBean,DynaBeanList,DynaBeanPager 结果获取方法。<br>
 * 5.执行SQLCommand 方法。<br>
 */
public interface CQuery{

	/**
	 * 获得以keyColumn为主键,valueColumn为值的哈希表
	 * @param con
	 * @param keyColumn
	 * @param valueColumn
	 * @return
	 * @throws SQLException
	 */
	public HashMap getKeyValueHashMap(Connection con, String keyColumn, String valueColumn) throws SQLException;

	/**
	 * 返回以列索引1为key，列索引2为value的HashMap
	 * @param con
	 * @param keyColumn
	 * @param valueColumn
	 * @return
	 * @throws SQLException
	 */
	public HashMap getKeyValueHashMap(Connection con, int keyColumn, int valueColumn) throws SQLException;

	/**
	 * 获取一个指定列索引为Key，其余列为值的HashMap
	 * @param con
	 * @return
	 * @throws SQLException
	 */
	public HashMap getKeyValueHashMap(Connection con) throws SQLException;

	/**
	 * 返回一个带数据的DynaBean (返回的第一个记录被处理为DynaBean)
	 * @param type  查询类型
	 * @param connection 数据库连接
	 * @return DynaBeanMap
	 * @throws SQLException
	 */
	public DynaBeanMap getDynaBeanMap(String type, Connection connection) throws SQLException;

	/**
	 * 返回一个不带数据的DynaBean
	 * @param type   定义DynaBean的类型
	 * @param connection  数据库连接
	 * @return DynaBean
	 * @throws SQLException
	 */
	@Deprecated
	public DynaBean getDynaBean(String type, Connection connection) throws SQLException;

	/**
	 * 返回一个带数据的DynaBean行集
	 * @param type  定义DynaBean的类型
	 * @param connection 数据库链接
	 * @return List
	 * @throws SQLException
	 */
	public List getDynaBeanMapList(String type, Connection connection) throws SQLException;
	/**
	 * Variant of the list query that also takes a HashMap param. CQExp uses only the two-argument
	 * form.
	 */
	public List getDynaBeanMapList(String type, HashMap param, Connection connection) throws SQLException;

	/**
	 * 返回一个带数据的DynaBean行集
	 * @param type  定义DynaBean的类型
	 * @param connection 数据库连接
	 * @return ComboPager
	 * @throws SQLException
	 */
	public ComboPager getDynaBeanMapComboPager(String type, HashMap param, Pager yourPager, Connection connection) throws SQLException;
	
	/**
	 * 返回一个带数据的DynaBean行集
	 * @param type  定义DynaBean的类型
	 * @param connection 数据库连接
	 * @return List
	 * @throws SQLException
	 */
	@Deprecated
	public List getDynaBeanList(String type, Connection connection) throws SQLException;

	/**
	 * 返回一个带数据的DynaBeanPager
	 * @param type  定义DynaBean的类型
	 * @param yourPager  约束参数
	 * @param connection 数据库链接
	 * @return  ComboPager
	 * @throws SQLException
	 */
	public ComboPager getDynaBeanMapComboPager(String type, Pager yourPager, Connection connection) throws SQLException;
	
	/**
	 * 返回一个带数据的DynaBeanPager
	 * @param type  定义DynaBean的类型
	 * @param yourPager  约束参数
	 * @param connection 数据库链接
	 * @return  ComboPager
	 * @throws SQLException
	 */
	@Deprecated
	public ComboPager getDynaBeanComboPager(String type, Pager yourPager, Connection connection) throws SQLException;

	/**
	 * @return Returns the command.
	 */
	public String getCommand();
	/**
	 * Sets the designated parameter to the given <code>java.sql.Array</code>
	 * object. The driver converts this to an SQL <code>ARRAY</code> value when
	 * it sends it to the database.
	 */
	public void setArray(int parameterIndex, java.sql.Array x) throws SQLException;
	/**
	 * Sets the designated parameter to the given input stream, which will have the
	 * specified number of bytes. When a very large ASCII value is input to a LONGVARCHAR
	 * parameter, it may be more practical to send it via a java.io.InputStream. Data will be read from
	 * the stream as needed until end-of-file is reached. The JDBC driver will do
	 * any necessary conversion from ASCII to the database char format.
	 */
	public void setAsciiStream(int parameterIndex, java.io.InputStream x, int length) throws SQLException;
	/**
	 * Sets the designated parameter to a <code>java.lang.BigDecimal</code> value.
	 * The driver converts this to an SQL <code>NUMERIC</code> value when
	 * it sends it to the database.
	 */
	public void setBigDecimal(int parameterIndex, java.math.BigDecimal x) throws SQLException;
	/**
	 * Sets the designated parameter to the given input stream, which will have the
	 * specified number of bytes. When a very large binary value is input to a LONGVARBINARY
	 * parameter, it may be more practical to send it via a java.io.InputStream. Data will be read from
	 * the stream as needed until end-of-file is reached.
	 */
	public void setBinaryStream(int parameterIndex, java.io.InputStream x, int length) throws SQLException;
	/**
	 * Sets the designated parameter to the given <code>java.sql.Blob</code> object.
	 * The driver converts this to an SQL <code>BLOB</code> value when it
	 * sends it to the database.
	 */
	public void setBlob(int parameterIndex, Blob x) throws SQLException;
	/**
	 * Sets the designated parameter to a Java boolean value. The driver converts
	 * this to an SQL <code>BIT</code> value when it sends it to the database.
	 */
	public void setBoolean(int parameterIndex, boolean x) throws SQLException;
	/**
	 * Sets the designated parameter to a Java <code>byte</code> value. The driver
	 * converts this to an SQL <code>TINYINT</code> value when it sends it to the database.
	 */
	public void setByte(int parameterIndex, byte x) throws SQLException;
	/**
	 * Sets the designated parameter to a Java array of bytes.  The driver converts
	 * this to an SQL <code>VARBINARY</code> or <code>LONGVARBINARY</code> (depending on the
	 * argument's size relative to the driver's limits on <code>VARBINARY</code> values)
	 * when it sends it to the database.
	 */
	public void setBytes(int parameterIndex, byte x[]) throws SQLException;
	/**
	 * Sets the designated parameter to the given <code>Reader</code>
	 * object, which is the given number of characters long.
	 * When a very large UNICODE value is input to a <code>LONGVARCHAR</code>
	 * parameter, it may be more practical to send it via a <code>java.io.Reader</code>.
	 * The data will be read from the stream as
	 * needed until end-of-file is reached.  The JDBC driver will
	 * do any necessary conversion from UNICODE to the database char format.
	 *
	 * <P><B>Note:</B> This stream object can either be a standard
	 * Java stream object or your own subclass that implements the
	 * standard interface.
	 */
	public void setCharacterStream(int parameterIndex, java.io.Reader reader, int length) throws SQLException;
	/**
	 * Sets the designated parameter to the given <code>Clob</code> object.
	 * The driver converts this to an SQL <code>CLOB</code> value when it
	 * sends it to the database.
	 */
	public void setClob(int parameterIndex, Clob x) throws SQLException;
	/**
	 * SQL text with ? placeholders. CQExp sets it before any set call, then binds parameters from
	 * index 1 in placeholder order.
	 */
	public void setCommand(String command) throws SQLException;
	/**
	 * Sets the designated parameter to a <code>java.sql.Date</code> value,
	 * using the given <code>Calendar</code> object.  The driver converts
	 * this to an SQL <code>DATE</code> value when it sends it to the database.
	 */
	public void setDate(int parameterIndex, java.sql.Date x, Calendar cal) throws SQLException;
	/**
	 * Sets the designated parameter to a <code>java.sql.Date</code> value.
	 * The driver converts this to an SQL <code>DATE</code> value
	 * when it sends it to the database.
	 */
	public void setDate(int parameterIndex, java.sql.Date x) throws SQLException;
	/**
	 * Sets the designated parameter to a Java <code>double</code> value.  The driver converts
	 * this to an SQL <code>DOUBLE</code> value when it sends it to the database.
	 */
	public void setDouble(int parameterIndex, double x) throws SQLException;
	/**
	 * Sets the designated parameter to a Java <code>float</code> value.  The driver converts
	 * this to an SQL <code>FLOAT</code> value when it sends it to the database.
	 */
	public void setFloat(int parameterIndex, float x) throws SQLException;
	/**
	 * Sets the designated parameter to a Java <code>int</code> value.  The driver converts
	 * this to an SQL <code>INTEGER</code> value when it sends it to the database.
	 */
	public void setInt(int parameterIndex, int x) throws SQLException;
	/**
	 * Sets the designated parameter to a Java <code>long</code> value.  The driver converts
	 * this to an SQL <code>BIGINT</code> value when it sends it to the database.
	 */
	public void setLong(int parameterIndex, long x) throws SQLException;
	/**
	 * Three-argument form, like JDBC PreparedStatement.setNull(int, int, String), which takes a
	 * type name for user-defined and REF parameters.
	 */
	public void setNull(int paramIndex, int sqlType, String typeName) throws SQLException;
	/**
	 * Sets the designated parameter to SQL <code>NULL</code>.
	 */
	public void setNull(int parameterIndex, int sqlType) throws SQLException;
	/**
	 * <p>Sets the value of the designated parameter with the given object. The second
	 * argument must be an object type; for integral values, the
	 * <code>java.lang</code> equivalent objects should be used.
	 *
	 * <p>The given Java object will be converted to the targetSqlType before being sent to the database.
	 *
	 * If the object has a custom mapping (is of a class implementing the interface
	 * <code>SQLData</Code>),
	 * the JDBC driver should call its method <code>writeSQL</code> to write it
	 * to the SQL data stream.
	 * If, on the other hand, the object is of a class implementing
	 * <code>Ref</code>, <code>Blob</code>, <code>Clob</code>, s<code>truct</code>,
	 * or <code>Array</code>, the driver should pass it to the database as a
	 * value of the corrsponding SQL type.
	 *
	 * <p>Note that this method may be used to pass datatabase-
	 * specific abstract data types.
	 */
	public void setObject(int parameterIndex, Object x, int targetSqlType, int scale) throws SQLException;
	/**
	 * Sets the value of the designated parameter with the given object. The second
	 * parameter must be of type <code>Object</code>; therefore, the
	 * <code>java.lang</code> equivalent objects should be used for built-in types.
	 *
	 * <p>The JDBC specification specifies a standard mapping from
	 * Java <code>Object</code> types to SQL types.  The given argument
	 * will be converted to the corresponding SQL type before being
	 * sent to the database.
	 *
	 * <p>Note that this method may be used to pass datatabase-
	 * specific abstract data types, by using a driver-specific Java
	 * type.
	 *
	 * If the object is of a class implementing the interface <code>SQLData</Code>,
	 * the JDBC driver should call its method <code>writeSQL</code> to write it
	 * to the SQL data stream.
	 * If, on the other hand, the object is of a class implementing
	 * <code>Ref</code>, <code>Blob</code>, <code>Clob</code>, <code>Struct</code>,
	 * or <code>Array</code>, the driver should pass it to the database as a
	 * value of the corrsponding SQL type.
	 */
	public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException;
	/**
	 * Sets the value of the designated parameter using the given object. The second
	 * parameter must be of type <code>Object</code>; therefore, the
	 * <code>java.lang</code> type wrappers should be used for built-in types.
	 *
	 * <p>The JDBC specification specifies a standard mapping from
	 * Java <code>Object</code> types to SQL types.  The given object
	 * will be converted to the corresponding SQL type before being sent
	 * to the database.
	 *
	 * <p>Note that this method may be used to pass datatabase-
	 *  specific abstract data types, by using a driver-specific Java
	 * type.
	 *
	 * If the object is of a class implementing the interface <code>SQLData</Code>,
	 * the JDBC driver should call its method <code>writeSQL</code> to write it
	 * to the SQL data stream.
	 * If, on the other hand, the object is of a class implementing
	 * <code>Ref</code>, <code>Blob</code>, <code>Clob</code>, <code>Struct</code>,
	 * or <code>Array</code>, the driver should pass it to the database as a
	 * value of the corrsponding SQL type.
	 */
	public void setObject(int parameterIndex, Object x) throws SQLException;
	/**
	 * Connection settings held by the query. Note that every query and execute method declared
	 * here also takes a Connection argument.
	 */
	public void setPassword(String password) throws SQLException;
	/**
	 * Sets the designated parameter to a <code>REF(&lt;structured-type&gt;)</code> value.The driver converts this to an SQL
	 * <code>REF</code> value when it sends it to the database.
	 */
	public void setRef(int parameterIndex, Ref x) throws SQLException;
	/**
	 * Sets the designated parameter to a Java <code>short</code> value.  The driver converts
	 * this to an SQL <code>SMALLINT</code> value when it sends it to the database.
	 */
	public void setShort(int parameterIndex, short x) throws SQLException;
	/**
	 * Sets the designated parameter to a Java <code>String</code> value.  The driver converts
	 * this to an SQL <code>VARCHAR</code> or <code>LONGVARCHAR</code> value
	 * (depending on the argument's
	 * size relative to the driver's limits on <code>VARCHAR</code> values)
	 * when it sends it to the database.
	 */
	public void setString(int parameterIndex, String x) throws SQLException;
	/**
	 * Sets the designated parameter to a <code>java.sql.Time</code> value.
	 * The driver converts this to an SQL <code>TIME</code> value when it
	 * sends it to the database.
	 */
	public void setTime(int parameterIndex, java.sql.Time x, Calendar cal) throws SQLException;
	/**
	 * Sets the designated parameter to a <code>java.sql.Time</code> value.
	 * The driver converts this to an SQL <code>TIME</code> value when it sends it to the database.
	 */
	public void setTime(int parameterIndex, java.sql.Time x) throws SQLException;
	/**
	 * Sets the designated parameter to a <code>java.sql.Timestamp</code>
	 * value, using the given <code>Calendar</code> object.  The driver
	 * converts this
	 * to an SQL <code>TIMESTAMP</code> value when it sends it to the database.
	 */
	public void setTimestamp(int parameterIndex, java.sql.Timestamp x, Calendar cal) throws SQLException;
	/**
	 * Sets the designated parameter to a <code>java.sql.Timestamp</code> value.
	 * The driver converts this
	 * to an SQL <code>TIMESTAMP</code> value when it sends it to the database.
	 */
	public void setTimestamp(int parameterIndex, java.sql.Timestamp x) throws SQLException;
	/**
	 * Sets one of the ResultSet.TYPE_XXX, to indicate this is a forward-only <code>ResultSet</code>,
	 * a bidirectional, or scroll-sensitive.
	 */
	public void setType(int type) throws SQLException;
	public void setUrl(String url) throws SQLException;
	public void setUsername(String username) throws SQLException;
	/**
	 * Runs the command against the given connection as an update and returns an int.
	 */
	public int executeUpdate(Connection connection) throws SQLException;
}
