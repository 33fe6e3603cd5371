/*
 * Implements PQuery by collecting a stored-procedure call and its parameters, then running the
 * call on a Connection the caller supplies and turning each result row into a DynaBeanMap keyed by
 * column label. Callers first set the command with setCommand and the parameters with the set
 * methods. These only record values in paramValues, and SQL types in nullTypes for nulls; nothing
 * touches JDBC until a query method runs. getDynaBeanMapList and getDynaBeanMapComboPager then
 * prepare a CallableStatement, bind the recorded values through judgeTypeStatement, execute it,
 * convert rows by column type, and release the result set and statement in a finally block. The
 * paged form adds three leading placeholders: the total-row output, the page size and the current
 * page.
 */
package cn.ralmemex.framework.po;

import cn.ralmemex.framework.connection.ConnectionHelper;
import cn.ralmemex.framework.type.NullType;
import cn.ralmemex.framework.utils.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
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

/**<p>Title: PQueryStandard.java</p>
 * <p>Description: PQuery的默认实现</p>
 */
public class PQueryStandard implements PQuery {
    protected Connection con = null;
    /**
     * Statement of the query in progress; each query method overwrites it and hands it to
     * ConnectionHelper.release in its finally block, so an instance runs one query at a time.
     */
    protected CallableStatement cs = null;
    /**
     * Command text from setCommand; the paged query inserts its placeholders into a copy, so this
     * buffer is never changed by a query.
     */
    protected StringBuffer strSql = new StringBuffer();
    /**
     * Recorded parameter values keyed by 1-based index; judgeTypeStatement reads them at execute
     * time and chooses the JDBC setter from each value's runtime class.
     */
    protected HashMap<Integer,Object> paramValues = new HashMap<Integer, Object>();
    /**
     * SQL type per index, filled only by the setNull methods and read when a NullType marker is
     * bound.
     */
    protected HashMap<Integer,Integer> nullTypes = new HashMap<Integer, Integer>();
    
    /**
     * 取得调用的语句，适合存储过程和函数调用
     * @return SQL语句
     */
    public String getCommand(){
        // Returns the command as set; the paging placeholders go only into the prepared call.
        return this.strSql.toString();
    }

    public DynaBeanMap getDynaBeanMap(String beanName, Connection con) throws SQLException {
        return null;
    }

    /**
     * Runs the command with parameters bound from position 1 and returns one DynaBeanMap per row,
     * in result-set order, each created with beanName.
     */
    public List getDynaBeanMapList(String beanName, Connection con) throws SQLException {
        SArrayList<Object> list = new SArrayList<Object>();
        ResultSet rs = null;
        try{
            // Prepared on the Connection passed in, not on the con field, and kept in cs so the
            // finally block can release it.
            cs = con.prepareCall(this.strSql.toString());
            // Offset 0 binds each stored parameter at its own index.
            this.judgeTypeStatement(cs, this.paramValues,0);
            // execute returns true only when the first result is a result set; an update count
            // first leaves the list empty.
            boolean executed = this.cs.execute();
            if (executed) {
                rs = cs.getResultSet();
                if (rs != null) {
                    ResultSetMetaData rsmeta = rs.getMetaData();
                    while (rs.next()) {
                        DynaBeanMap<String, Object> dynaBeanMap = new DynaBeanMap<String, Object>(beanName);
                        // Each column is read according to its reported type, and getColumnLabel
                        // gives the key, so an aliased column is stored under its alias.
                        for (int i = 1; i <= rsmeta.getColumnCount(); i++) {
                            int type = rsmeta.getColumnType(i);
                            int precision = rsmeta.getPrecision(i);
                            int scale = rsmeta.getScale(i);
                            switch (type) {
                            case Types.VARCHAR:
                            case Types.CHAR:
                                // A SQL NULL in a character column becomes an empty string rather
                                // than null.
                                dynaBeanMap.put(rsmeta.getColumnLabel(i), (rs
                                        .getString(i) == null) ? "" : rs.getString(i));
                                break;
                            case Types.NUMERIC:
                                // Integral NUMERIC columns get a Java type by precision:
                                // NUMERIC(9,0) gives Integer, NUMERIC(12,0) gives Long and
                                // NUMERIC(20,0) gives BigDecimal, while any non-zero scale, such
                                // as NUMERIC(10,2), gives Double. A NULL read through getInt,
                                // getLong or getDouble is stored as 0.
                                if (scale == 0) {
                                    if (precision > 9) {
                                        if (precision <= 18) {
                                            dynaBeanMap.put(rsmeta.getColumnLabel(i), rs
                                                    .getLong(i));
                                        } else {
                                            dynaBeanMap.put(rsmeta.getColumnLabel(i), rs
                                                    .getBigDecimal(i));
                                        }
                                    } else {
                                        dynaBeanMap.put(rsmeta.getColumnLabel(i), rs
                                                .getInt(i));
                                    }
                                } else {
                                    dynaBeanMap.put(rsmeta.getColumnLabel(i), rs
                                            .getDouble(i));
                                }
                                break;
                            case Types.DATE:
                            case Types.TIME:
                            case Types.TIMESTAMP:
                                // DATE and TIME columns are also read with getTimestamp, so every
                                // temporal value comes back as a Timestamp.
                                dynaBeanMap.put(rsmeta.getColumnLabel(i), rs.getTimestamp(i));
                                break;
                            case Types.BLOB: {
                                // A null BLOB becomes an empty byte array; otherwise
                                // StreamUtils.getBytes reads the whole binary stream into memory,
                                // and an IOException is rethrown as SQLException.
                                Blob blob = rs.getBlob(i);
                                if (blob == null) {
                                    dynaBeanMap.put(rsmeta.getColumnLabel(i), new byte[0]);
                                } else {
                                    try {
                                        dynaBeanMap.put(rsmeta.getColumnLabel(i), StreamUtils
                                                .getBytes(blob.getBinaryStream()));
                                    } catch (IOException e) {
                                        throw new SQLException("Blob获得数据失败");
                                    }
                                }
                            }
                                break;
                            case Types.CLOB: {
                                // A null CLOB is stored as an empty char array, while a non-null
                                // one becomes a String built from its full character stream.
                                Clob clob = rs.getClob(i);
                                if (clob == null) {
                                    dynaBeanMap.put(rsmeta.getColumnLabel(i), new char[0]);
                                } else {
                                    try {
                                        dynaBeanMap.put(rsmeta.getColumnLabel(i), new String(
                                                StreamUtils.getChars(clob.getCharacterStream())));
                                    } catch (IOException e) {
                                        throw new SQLException("Clob获得数据失败");
                                    }
                                }

                            }
                                break;
                            default:
                                // Other column types keep the driver's getObject value unchanged.
                                dynaBeanMap.put(rsmeta.getColumnLabel(i), rs.getObject(i));
                            }
                        }
                        list.add(dynaBeanMap);
                    }
                    return list;
                }
            }
        }
        catch(SQLException e){
            throw e;
        }
        finally{
            // rs and cs go to ConnectionHelper.release on success and on failure; the Connection
            // is not passed to it, so the caller keeps it.
            ConnectionHelper.release(rs, cs);
        }
        // Reached when execute returned false or the result set was null; the list is then empty.
        return list;
    }

    public HashMap getKeyValueHashMap(Connection con, int keyIndex, int valueIndex) throws SQLException {
        return null;
    }

    public HashMap getKeyValueHashMap(Connection con, String keyName, String valueName) throws SQLException {
        return null;
    }

    public HashMap getKeyValueHashMap(Connection con) throws SQLException {
        return null;
    }

    /**
     * Runs the command as a paged procedure call. Placeholder 1 is an INTEGER output for the total
     * row count, 2 is the page size and 3 the current page, both taken from yourPager, and the
     * caller's parameters follow from position 4. Rows are converted the same way as in
     * getDynaBeanMapList.
     */
    public ComboPager getDynaBeanMapComboPager(String beanName, Pager yourPager, Connection con) throws SQLException{
        ComboPager combo = new ComboPager();
        ArrayList<Object> list = new ArrayList<Object>();
        // The first '(' in the command is taken as the start of the argument list, and a '?'
        // anywhere in the command selects the form with a trailing comma.
        int questionIndex = this.strSql.indexOf("?");
        int parenIndex = this.strSql.indexOf("(");
        // Example: "{call p(?)}" becomes "{call p(?,?,?,?)}", while "{call p()}" becomes "{call
        // p(?,?,?)}". A copy is changed, so the object can be called again for another page.
        ResultSet rs = null;
        try {
            cs = con.prepareCall(new StringBuffer(this.strSql).insert(parenIndex + 1, (questionIndex == -1)?"?,?,?":"?,?,?,").toString());
        // The output parameter is registered before execute so that getInt(1) can be read
        // afterwards.
        cs.registerOutParameter(1, Types.INTEGER);
        cs.setInt(2, yourPager.getPageSize());
        cs.setInt(3, yourPager.getCurrentPage());
        // Offset 3 moves the caller's parameter 1 to position 4, behind the three paging
        // placeholders.
        this.judgeTypeStatement(this.cs, this.paramValues,3);
            boolean executed = this.cs.execute();
            if (executed) {
                rs = cs.getResultSet();
                if (rs != null) {
                    ResultSetMetaData rsmeta = rs.getMetaData();
                    while (rs.next()) {
                        DynaBeanMap<String, Object> dynaBeanMap = new DynaBeanMap<String, Object>(beanName);
                        for (int i = 1; i <= rsmeta.getColumnCount(); i++) {
                            int type = rsmeta.getColumnType(i);
                            int precision = rsmeta.getPrecision(i);
                            int scale = rsmeta.getScale(i);
                            switch (type) {
                            case Types.VARCHAR:
                            case Types.CHAR:
                                dynaBeanMap.put(rsmeta.getColumnLabel(i), (rs
                                        .getString(i) == null) ? "" : rs.getString(i));
                                break;
                            case Types.NUMERIC:
                                if (scale == 0) {
                                    if (precision > 9) {
                                        if (precision <= 18) {
                                            dynaBeanMap.put(rsmeta.getColumnLabel(i), rs
                                                    .getLong(i));
                                        } else {
                                            dynaBeanMap.put(rsmeta.getColumnLabel(i), rs
                                                    .getBigDecimal(i));
                                        }
                                    } else {
                                        dynaBeanMap.put(rsmeta.getColumnLabel(i), rs
                                                .getInt(i));
                                    }
                                } else {
                                    dynaBeanMap.put(rsmeta.getColumnLabel(i), rs
                                            .getDouble(i));
                                }
                                break;
                            case Types.DATE:
                            case Types.TIME:
                            case Types.TIMESTAMP:
                                dynaBeanMap.put(rsmeta.getColumnLabel(i), rs.getTimestamp(i));
                                break;
                            case Types.BLOB: {
                                Blob blob = rs.getBlob(i);
                                if (blob == null) {
                                    dynaBeanMap.put(rsmeta.getColumnLabel(i), new byte[0]);
                                } else {
                                    try {
                                        dynaBeanMap.put(rsmeta.getColumnLabel(i), StreamUtils
                                                .getBytes(blob.getBinaryStream()));
                                    } catch (IOException e) {
                                        throw new SQLException("Blob获得数据失败");
                                    }
                                }
                            }
                                break;
                            case Types.CLOB: {
                                Clob clob = rs.getClob(i);
                                if (clob == null) {
                                    dynaBeanMap.put(rsmeta.getColumnLabel(i), new char[0]);
                                } else {
                                    try {
                                        dynaBeanMap.put(rsmeta.getColumnLabel(i), new String(
                                                StreamUtils.getChars(clob.getCharacterStream())));
                                    } catch (IOException e) {
                                        throw new SQLException("Clob获得数据失败");
                                    }
                                }

                            }
                                break;
                            default:
                                dynaBeanMap.put(rsmeta.getColumnLabel(i), rs.getObject(i));
                            }
                        }
                        list.add(dynaBeanMap);
                    }
                    // A new Pager is returned instead of yourPager; it copies the page size and
                    // current page, and its total is read from output parameter 1 only after every
                    // row has been consumed, the order in which JDBC output values can be fetched
                    // portably.
                    Pager pager = new Pager();
                    //设置分页大小
                    pager.setPageSize(yourPager.getPageSize());
                    //设置总记录数
                    pager.setTotalRows(this.cs.getInt(1));
                    //设置当前页数（与输入相同）
                    pager.setCurrentPage(yourPager.getCurrentPage());
                    combo.setPager(pager);
                    combo.setRs(list);
                    return combo;
                }
            }
        }
        catch(SQLException e){
            throw e;
        }
        finally{
            // Same release as in getDynaBeanMapList, run on both the normal and the exception
            // path.
            ConnectionHelper.release(rs, cs);
        }
        // Reached when no result set came back; the ComboPager is returned without setPager or
        // setRs having been called.
        return combo;
    }

    /**
     * Setters only record the value under its index; an Array matches none of the specific tests
     * in judgeTypeStatement and is bound with setObject.
     */
    public void setArray(int parameterIndex, Array x) throws SQLException {
        this.paramValues.put(new Integer(parameterIndex),x);
    }

    /**
     * The length is not kept, and the stream is later bound with setObject.
     */
    public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {
        this.paramValues.put(new Integer(parameterIndex),x);
    }

    public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
        this.paramValues.put(new Integer(parameterIndex),x);
    }

    /**
     * As with setAsciiStream, the length is dropped and the stream is bound with setObject, so the
     * two stream kinds are not told apart at binding.
     */
    public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
        this.paramValues.put(new Integer(parameterIndex),x);
    }

    public void setBlob(int parameterIndex, Blob x) throws SQLException {
        this.paramValues.put(new Integer(parameterIndex),x);
    }

    /**
     * Autoboxed to Boolean, which judgeTypeStatement binds with setBoolean.
     */
    public void setBoolean(int parameterIndex, boolean x) throws SQLException {
        this.paramValues.put(new Integer(parameterIndex),x);
    }

    public void setByte(int parameterIndex, byte x) throws SQLException {
        this.paramValues.put(new Integer(parameterIndex),x);
    }

    public void setBytes(int parameterIndex, byte[] x) throws SQLException {
        this.paramValues.put(new Integer(parameterIndex),x);
    }

    /**
     * Only the Reader is stored, without its length.
     */
    public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException {
        this.paramValues.put(new Integer(parameterIndex),reader);
    }

    public void setClob(int parameterIndex, Clob x) throws SQLException {
        this.paramValues.put(new Integer(parameterIndex),x);
    }

    /**
     * Replaces the command text only; values already in paramValues and nullTypes remain, so a
     * reused instance keeps its old parameters unless they are overwritten.
     */
    public void setCommand(String cmd) throws SQLException {
        this.strSql = new StringBuffer(cmd);
    }

    /**
     * The Calendar is not kept, so the date is bound with setDate without it.
     */
    public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
        this.paramValues.put(new Integer(parameterIndex),x);
    }

    public void setDate(int parameterIndex, Date x) throws SQLException {
        this.paramValues.put(new Integer(parameterIndex),x);
    }

    /**
     * Stored as a Double and bound with setDouble.
     */
    public void setDouble(int parameterIndex, double x) throws SQLException {
        this.paramValues.put(new Integer(parameterIndex),x);
    }

    public void setFloat(int parameterIndex, float x) throws SQLException {
        this.paramValues.put(new Integer(parameterIndex),x);
    }

    public void setInt(int parameterIndex, int x) throws SQLException {
        this.paramValues.put(new Integer(parameterIndex),x);
    }

    public void setLong(int parameterIndex, long x) throws SQLException {
        this.paramValues.put(new Integer(parameterIndex),x);
    }

    public void setNull(int paramIndex, int sqlType, String typeName) throws SQLException {
        // Stores a NullType marker and its sqlType, which judgeTypeStatement binds with setNull.
        // The typeName is not kept.
        this.paramValues.put(new Integer(paramIndex),new NullType());
        this.nullTypes.put(new Integer(paramIndex),sqlType);
    }

    /**
     * Same as the three-argument form: a NullType marker plus sqlType for judgeTypeStatement.
     */
    public void setNull(int parameterIndex, int sqlType) throws SQLException {
        this.paramValues.put(new Integer(parameterIndex),new NullType());
        this.nullTypes.put(new Integer(parameterIndex),sqlType);
    }

    /**
     * targetSqlType and scale are not kept; the binding follows x's runtime class, so a String,
     * for example, goes through setString.
     */
    public void setObject(int parameterIndex, Object x, int targetSqlType, int scale) throws SQLException {
        this.paramValues.put(new Integer(parameterIndex),x);
    }

    public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
        this.paramValues.put(new Integer(parameterIndex),x);
    }

    public void setObject(int parameterIndex, Object x) throws SQLException {
        this.paramValues.put(new Integer(parameterIndex),x);
    }

    public void setRef(int parameterIndex, Ref x) throws SQLException {
        this.paramValues.put(new Integer(parameterIndex),x);
    }

    public void setShort(int parameterIndex, short x) throws SQLException {
        this.paramValues.put(new Integer(parameterIndex),x);
    }

    /**
     * A null value is still put in the map but matches no instanceof test in judgeTypeStatement,
     * so nothing is bound at that position.
     */
    public void setString(int parameterIndex, String x) throws SQLException {
        this.paramValues.put(new Integer(parameterIndex),x);
    }

    /**
     * The Calendar is dropped; Time values are bound with setTime.
     */
    public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
        this.paramValues.put(new Integer(parameterIndex),x);
    }

    public void setTime(int parameterIndex, Time x) throws SQLException {
        this.paramValues.put(new Integer(parameterIndex),x);
    }

    /**
     * The Calendar is dropped; the value is bound with setTimestamp, whose test comes before the
     * java.util.Date one.
     */
    public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
        this.paramValues.put(new Integer(parameterIndex),x);
    }

    public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
        this.paramValues.put(new Integer(parameterIndex),x);
    }

    /**
     * Binds recorded parameters to cs by looking up keys 1 to paramValues.size() and placing each
     * at index plus offset; with offset 3, parameter 2 lands at position 5. Keys are counted, not
     * iterated, so parameters must fill 1..n without gaps: with only 1 and 3 set, size is 2, so
     * key 3 is never read and key 2 is null, leaving position 2 unbound.
     */
    protected void judgeTypeStatement(CallableStatement cs,HashMap paramValues, int offset) throws SQLException {
        for(int i = 1;i<=paramValues.size();i++){
            int j = i + offset;
            Object paramValue = paramValues.get(i);
            // Tests run in order, so subclasses must come before their parents: java.sql.Date,
            // Time and Timestamp all extend java.util.Date and are checked before it, and NullType
            // is checked before the catch-all Object test.
            if(paramValue instanceof Integer){
                cs.setInt(j,((Integer)paramValue).intValue());
            }
            else if(paramValue instanceof String){
                cs.setString(j,(String)paramValue);
            }
            else if(paramValue instanceof Double){
                cs.setDouble(j,((Double)paramValue).doubleValue());
            }
            else if(paramValue instanceof Float){
                cs.setFloat(j,((Float)paramValue).floatValue());
            }
            else if(paramValue instanceof Long){
                cs.setLong(j,((Long)paramValue).longValue());
            }
            else if(paramValue instanceof Boolean){
                cs.setBoolean(j,((Boolean)paramValue).booleanValue());
            }
            else if(paramValue instanceof Short){
                cs.setShort(j,((Short)paramValue).shortValue());
            }
            else if(paramValue instanceof java.sql.Date){
                cs.setDate(j,(java.sql.Date)paramValue);
            }
            else if(paramValue instanceof java.sql.Time){
                cs.setTime(j,(java.sql.Time)paramValue);
            }
            else if(paramValue instanceof java.sql.Timestamp){
                cs.setTimestamp(j,(java.sql.Timestamp)paramValue);
            }
            else if(paramValue instanceof java.util.Date){
                // A plain java.util.Date is converted to a Timestamp with the same millisecond
                // value.
                cs.setTimestamp(j++,new java.sql.Timestamp(((java.util.Date)paramValue).getTime()));
            }
            else if(paramValue instanceof NullType){
                // A NullType given to setObject has no type of its own and binds as Types.NULL.
                cs.setNull(j,this.nullTypes.containsKey(i)?this.nullTypes.get(i):Types.NULL);
            }
            else if(paramValue instanceof Object){
                // Any other non-null value, including streams, Blob, Clob, Array and Ref, is
                // passed to setObject, and the driver decides how to send it.
                cs.setObject(j,paramValue);
            }
            else if(paramValue instanceof Byte){
                cs.setString(j,(String)paramValue);
            }
            else if(paramValue instanceof java.math.BigDecimal){
                cs.setBigDecimal(j,(java.math.BigDecimal)paramValue);
            }
        }
    }
    
    
}
