/*
 * Declares a query object for a parameterized database command. The command text is set with
 * setCommand and read back with getCommand, and positional values are bound through setters named
 * after the JDBC PreparedStatement setters. The query methods take a Connection from the caller
 * and return rows as a key/value HashMap, a single DynaBeanMap, a list of DynaBeanMaps, or a
 * ComboPager that holds one page of rows together with paging data.
 */
package cn.ralmemex.framework.po;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.Ref;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public interface PQuery {

    HashMap getKeyValueHashMap(Connection con, String key, String value) throws SQLException;

    HashMap getKeyValueHashMap(Connection con, int keyIndex, int valueIndex) throws SQLException;

    HashMap getKeyValueHashMap(Connection con) throws SQLException;

    DynaBeanMap getDynaBeanMap(String className, Connection conn) throws SQLException;

    /**
     * In PQueryOracle, the command is run as a stored-procedure call whose first parameter returns
     * a cursor, and each row becomes a DynaBeanMap named by className.
     */
    List getDynaBeanMapList(String className, Connection conn) throws SQLException;

    /**
     * In PQueryOracle, pager supplies the page size and the current page, and the result carries a
     * new Pager filled with the procedure's total row count.
     */
    ComboPager getDynaBeanMapComboPager(String className, Pager pager, Connection conn) throws SQLException;

    String getCommand();

    void setArray(int i, Array x) throws SQLException;

    void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException;

    void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException;

    void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException;

    void setBlob(int i, Blob x) throws SQLException;

    void setBoolean(int parameterIndex, boolean x) throws SQLException;

    void setByte(int parameterIndex, byte x) throws SQLException;

    void setBytes(int parameterIndex, byte x[]) throws SQLException;

    void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException;

    void setClob(int i, Clob x) throws SQLException;

    void setCommand(String command) throws SQLException;

    void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException;

    void setDate(int parameterIndex, Date x) throws SQLException;

    void setDouble(int parameterIndex, double x) throws SQLException;

    void setFloat(int parameterIndex, float x) throws SQLException;

    void setInt(int parameterIndex, int x) throws SQLException;

    void setLong(int parameterIndex, long x) throws SQLException;

    void setNull(int paramIndex, int sqlType, String typeName) throws SQLException;

    void setNull(int parameterIndex, int sqlType) throws SQLException;

    void setObject(int parameterIndex, Object x, int targetSqlType, int scale) throws SQLException;

    void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException;

    void setObject(int parameterIndex, Object x) throws SQLException;

    void setRef(int i, Ref x) throws SQLException;

    void setShort(int parameterIndex, short x) throws SQLException;

    void setString(int parameterIndex, String x) throws SQLException;

    void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException;

    void setTime(int parameterIndex, Time x) throws SQLException;

    void setTimestamp(int parameterIndex, Timestamp x, Calendar cal)
            throws SQLException;

    void setTimestamp(int parameterIndex, Timestamp x) throws SQLException;

}
