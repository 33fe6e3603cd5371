/*
 * Runs one stored SQL command against a JDBC Connection supplied by the caller and turns the rows
 * into DynaBean or DynaBeanMap objects: a single row, a list, a key-value map or a paged
 * ComboPager. Callers first set the SQL with setCommand and the parameters with the setXxx
 * methods, which only record values in paramValues. Each query method then prepares a statement,
 * passes the parameter map to DbUtils.judgeTypeStatement for binding, executes, converts the rows
 * and releases the JDBC resources in a finally block. Overloads that take sql and valueMap skip
 * the stored command and parameters. Paging runs a count query, then a ROW_NUMBER page query built
 * by PagerUtil, and converts the rows from an in-memory CachedRowSetImpl.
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

/**
 * SQL 2005专用，返回时间类型为java.sql.Timestamp
 *
 */
public class Mssql2005CQuery implements CQuery {
    /**
     * Parameter values keyed by 1-based JDBC parameter index. A second set call for the same index
     * replaces the first value. Values stay in the map between executions, so a reused instance
     * binds the same values again unless they are overwritten.
     */
    private HashMap<Integer, Object> paramValues = new HashMap<Integer, Object>();

    /**
     * SQL text set by setCommand and shared by every method that has no sql argument; it stays
     * null until setCommand is called.
     */
    private String strSql = null;

    public Mssql2005CQuery() {
        super();
    }

    /**
     * Reads only the first row of the stored query into a DynaBeanMap keyed by column label.
     * Returns null when the query yields no row, so callers must check for null before use.
     */
    public DynaBeanMap getDynaBeanMap(String beanName, Connection con)
            throws SQLException {
        DynaBeanMap dynaBeanMap = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            pstmt = con.prepareStatement(this.strSql);
            // Parameters must be bound before executeQuery, and binding works from the whole map,
            // so every placeholder in strSql needs an entry.
            DbUtils.judgeTypeStatement(pstmt, this.paramValues);
            rs = pstmt.executeQuery();
            if (rs != null) {
                ResultSetMetaData rsmeta = rs.getMetaData();
                // An if rather than a loop: any rows after the first are never read. The bean is
                // created only inside this branch, which is why an empty result returns null.
                if (rs.next()) {
                    dynaBeanMap = new DynaBeanMap(beanName);
                    // JDBC column indices start at 1, so the loop runs from 1 up to and including
                    // getColumnCount.
                    for (int i = 1; i <= rsmeta.getColumnCount(); i++) {
                        int type = rsmeta.getColumnType(i);
                        switch (type) {
                            // A SQL NULL in a character column becomes the empty string, so
                            // callers never see null for CHAR or VARCHAR values here.
                            case Types.CHAR:
                                dynaBeanMap.put(rsmeta.getColumnLabel(i), rs
                                        .getString(i) == null ? "" : rs
                                        .getString(i));
                                break;
                            case Types.VARCHAR:
                                dynaBeanMap.put(rsmeta.getColumnLabel(i), rs
                                        .getString(i) == null ? "" : rs
                                        .getString(i));
                                break;
                            // DATE, TIMESTAMP and TIME columns are all read with getTimestamp, so
                            // each comes back as java.sql.Timestamp. A SQL NULL stays null, unlike
                            // the character columns.
                            case Types.DATE:
                                dynaBeanMap.put(rsmeta.getColumnLabel(i), rs
                                        .getTimestamp(i));
                                break;
                            case Types.TIMESTAMP:
                                dynaBeanMap.put(rsmeta.getColumnLabel(i), rs
                                        .getTimestamp(i));
                                break;
                            case Types.TIME:
                                dynaBeanMap.put(rsmeta.getColumnLabel(i), rs
                                        .getTimestamp(i));
                                break;
                            // The whole BLOB is read into memory through StreamUtils.getBytes. A
                            // null BLOB is stored as a zero-length byte array rather than null.
                            case Types.BLOB:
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
                                    // An IOException while reading the stream is rethrown as a
                                    // SQLException that carries only a message, so callers need to
                                    // handle just SQLException.
                                    throw new SQLException("Blob获得数据失败");
                                }
                                break;
                            // A null CLOB is stored as an empty char array. Otherwise the full
                            // character stream is read through StreamUtils.getChars and stored as
                            // a String.
                            case Types.CLOB:
                                Clob clob = rs.getClob(i);
                                if (clob == null) {
                                    dynaBeanMap.put(rsmeta.getColumnLabel(i),
                                            new char[0]);
                                    break;
                                }
                                try {
                                    dynaBeanMap.put(rsmeta.getColumnLabel(i),
                                            new String(StreamUtils
                                                    .getChars(clob
                                                            .getCharacterStream())));
                                } catch (IOException e) {
                                    throw new SQLException("Clob获得数据失败");
                                }
                                break;
                            // Any other column type is stored as whatever Java object the driver
                            // returns from getObject, so numbers arrive in the driver's own
                            // numeric classes.
                            default:
                                dynaBeanMap.put(rsmeta.getColumnLabel(i),
                                        rs.getObject(i));
                        }
                    }
                }
            }
        } catch (SQLException e) {
            // The SQLException is rethrown unchanged; the catch only exists alongside the finally
            // that releases resources.
            throw e;
        } finally {
            // The finally block releases the result set and statement whether the query succeeds
            // or fails. The connection is not passed in, so it stays open and owned by the caller.
            ConnectionHelper.release(rs, pstmt);
        }
        return dynaBeanMap;
    }

    /**
     * Same first-row, null-if-empty logic as getDynaBeanMap, but the result is a DynaBean, and the
     * default case reads values with getString, so numbers come back as text. BLOB and CLOB
     * columns have no special handling and also go through getString.
     */
    public DynaBean getDynaBean(String beanName, Connection con)
            throws SQLException {
        DynaBean dynaBean = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            pstmt = con.prepareStatement(this.strSql);
            DbUtils.judgeTypeStatement(pstmt, this.paramValues);
            rs = pstmt.executeQuery();
            if (rs != null) {
                ResultSetMetaData rsmeta = rs.getMetaData();
                if (rs.next()) {
                    dynaBean = new DynaBean(beanName);
                    for (int i = 1; i <= rsmeta.getColumnCount(); i++) {
                        int type = rsmeta.getColumnType(i);
                        switch (type) {
                            case Types.CHAR:
                                dynaBean
                                        .add(rsmeta.getColumnLabel(i), rs
                                                .getString(i) == null ? ""
                                                : rs.getString(i));
                                break;
                            case Types.VARCHAR:
                                dynaBean
                                        .add(rsmeta.getColumnLabel(i), rs
                                                .getString(i) == null ? ""
                                                : rs.getString(i));
                                break;
                            case Types.DATE:
                                dynaBean.add(rsmeta.getColumnLabel(i), rs
                                        .getTimestamp(i));
                                break;
                            case Types.TIMESTAMP:
                                dynaBean.add(rsmeta.getColumnLabel(i), rs
                                        .getTimestamp(i));
                                break;
                            case Types.TIME:
                                dynaBean.add(rsmeta.getColumnLabel(i), rs
                                        .getTimestamp(i));
                                break;
                            default:
                                dynaBean.add(rsmeta.getColumnLabel(i), rs
                                        .getString(i));
                        }
                    }
                }
            }
        } catch (SQLException e) {
            throw e;
        } finally {
            ConnectionHelper.release(rs, pstmt);
        }
        return dynaBean;
    }

    /**
     * Delegates to getResultList with mode 2, so every row of the stored query becomes a
     * DynaBeanMap.
     */
    public List getDynaBeanMapList(String beanName, Connection con)
            throws SQLException {
        return getResultList(this.strSql, this.paramValues, beanName, con,
                2);
    }

    /**
     * Delegates to getResultList with mode 1, so every row of the stored query becomes a DynaBean.
     */
    public List getDynaBeanList(String beanName, Connection con)
            throws SQLException {
        return getResultList(this.strSql, this.paramValues, beanName, con,
                1);
    }

    // dynaBeanType: 1 builds DynaBean rows, 2 builds DynaBeanMap rows
    private List getResultList(String sql, HashMap valueMap, String beanName,
            Connection con, int dynaBeanType) throws SQLException {
        // The list is created before the query runs, so a query with no rows returns an empty list
        // rather than null.
        List list = new SArrayList();
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            pstmt = con.prepareStatement(sql);
            DbUtils.judgeTypeStatement(pstmt, valueMap);
            rs = pstmt.executeQuery();

            if (rs != null) {
                ResultSetMetaData rsmeta = rs.getMetaData();
                // Every row is visited. Only modes 1 and 2 are handled, so any other dynaBeanType
                // reads the rows but adds nothing, and the list stays empty.
                while (rs.next()) {
                    switch (dynaBeanType) {
                        case 1:
                            DynaBean dynaBean = new DynaBean(beanName);
                            for (int i = 1; i <= rsmeta.getColumnCount(); i++) {
                                switch (rsmeta.getColumnType(i)) {
                                    // In list mode 1, character columns are read with getObject,
                                    // with "" for null. Non-character defaults also use getObject,
                                    // so numbers keep their driver types, unlike single-row
                                    // getDynaBean, which uses getString.
                                    case Types.CHAR:
                                        dynaBean.add(rsmeta.getColumnLabel(i),
                                                rs.getObject(i) == null ? ""
                                                        : rs.getObject(i));
                                        break;
                                    case Types.VARCHAR:
                                        dynaBean.add(rsmeta.getColumnLabel(i),
                                                rs.getObject(i) == null ? ""
                                                        : rs.getObject(i));
                                        break;
                                    case Types.DATE:
                                        dynaBean.add(rsmeta.getColumnLabel(i),
                                                rs.getTimestamp(i));
                                        break;
                                    case Types.TIMESTAMP:
                                        dynaBean.add(rsmeta.getColumnLabel(i),
                                                rs.getTimestamp(i));
                                        break;
                                    case Types.TIME:
                                        dynaBean.add(rsmeta.getColumnLabel(i),
                                                rs.getTimestamp(i));
                                        break;
                                    default:
                                        dynaBean.add(rsmeta.getColumnLabel(i),
                                                rs.getObject(i));
                                        break;
                                }
                            }
                            // The bean is added only after all its columns are filled, so each
                            // list element is one complete row.
                            list.add(dynaBean);
                            break;
                        case 2:
                            // Mode 2 applies the same per-type conversion as getDynaBeanMap: ""
                            // for null text, Timestamp for date and time types, and BLOB and CLOB
                            // contents read fully into memory.
                            DynaBeanMap dynaBeanMap = new DynaBeanMap(beanName);
                            for (int i = 1; i <= rsmeta.getColumnCount(); i++) {
                                int type = rsmeta.getColumnType(i);
                                switch (type) {
                                    case Types.CHAR:
                                        dynaBeanMap.put(rsmeta.getColumnLabel(i),
                                                rs.getString(i) == null ? "" : rs
                                                        .getString(i));
                                        break;
                                    case Types.VARCHAR:
                                        dynaBeanMap.put(rsmeta.getColumnLabel(i),
                                                rs.getString(i) == null ? "" : rs
                                                        .getString(i));
                                        break;
                                    case Types.DATE:
                                        dynaBeanMap.put(rsmeta.getColumnLabel(i),
                                                rs.getTimestamp(i));
                                        break;
                                    case Types.TIMESTAMP:
                                        dynaBeanMap.put(rsmeta.getColumnLabel(i),
                                                rs.getTimestamp(i));
                                        break;
                                    case Types.TIME:
                                        dynaBeanMap.put(rsmeta.getColumnLabel(i),
                                                rs.getTimestamp(i));
                                        break;
                                    case Types.BLOB:
                                        Blob blob = rs.getBlob(i);
                                        if (blob == null) {
                                            dynaBeanMap.put(rsmeta
                                                    .getColumnLabel(i), new byte[0]);
                                            break;
                                        }
                                        try {
                                            dynaBeanMap.put(rsmeta
                                                    .getColumnLabel(i), StreamUtils
                                                    .getBytes(blob
                                                            .getBinaryStream()));
                                        } catch (IOException e) {
                                            throw new SQLException("Blob获得数据失败");
                                        }
                                        break;
                                    case Types.CLOB:
                                        Clob clob = rs.getClob(i);
                                        if (clob == null) {
                                            dynaBeanMap.put(rsmeta
                                                    .getColumnLabel(i), new char[0]);
                                            break;
                                        }
                                        try {
                                            dynaBeanMap.put(rsmeta
                                                            .getColumnLabel(i),
                                                    new String(StreamUtils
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
     * 返回是ComboPager
     * 
     * @param beanName 表的表名
     */
    public ComboPager getDynaBeanMapComboPager(String beanName,
            Pager yourPager, Connection con) throws SQLException {
        // Pages through the stored command and parameters, building DynaBeanMap rows named after
        // beanName.
        return getComboPager(this.strSql, this.paramValues, beanName,
                yourPager, con, 2);
    }

    /**
     * Runs caller-supplied SQL and parameters instead of the stored ones. Every row becomes a
     * DynaBeanMap named "RESULT".
     */
    public List getDynaBeanMapList(String sql, HashMap valueMap,
            Connection con) throws SQLException {
        return getResultList(sql, valueMap, "RESULT", con,
                2);
    }

    /**
     * Paged form of the ad hoc query. It uses the same "RESULT" bean name and DynaBeanMap rows.
     */
    public ComboPager getDynaBeanMapComboPager(String sql, HashMap valueMap,
            Pager yourPager, Connection conn) throws SQLException {
        return getComboPager(sql, valueMap, "RESULT", yourPager, conn,
                2);
    }

    /**
     * Pages through the stored command like getDynaBeanMapComboPager, but builds DynaBean rows
     * (mode 1).
     */
    public ComboPager getDynaBeanComboPager(String beanName, Pager yourPager,
            Connection con) throws SQLException {
        return getComboPager(this.strSql, this.paramValues, beanName,
                yourPager, con, 1);
    }

    /**
     * 去除原SQL语句中的ORDER BY子句因为经常是查询视图，所以ORDER BY在COUNT时会出错
     * 
     * @param oldSql
     */
    private String judgeCountSql(String oldSql) {
        // Example: "select a from v order by a" becomes "select a from v". With no match, the SQL
        // is returned unchanged.
        String sql = "";
        int index = -1;
        String lowerSql = oldSql.toLowerCase();
        // Searches a lower-cased copy so ORDER, order and Order all match, then cuts the original
        // string at the same index. The match needs a space on both sides of the word, and
        // everything from the last such occurrence to the end is dropped.
        index = lowerSql.lastIndexOf(" order ");
        if (-1 != index) {
            sql = oldSql.substring(0, index);
        } else {
            sql = oldSql;
        }
        return sql;
    }

    private ComboPager getComboPager(String sql, HashMap valueMap,
                                     String beanName, Pager yourPager, Connection con, int dynaBeanType)
            throws SQLException {
        // Pager and rows are set on the combo only after conversion succeeds; any SQLException
        // leaves the method before that point.
        ComboPager combo = new ComboPager();
        ArrayList list = new ArrayList();
        String oldSql = sql;
        int rowCount = 0;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            // Count step. The ORDER BY is stripped, then PagerUtil wraps the rest as a derived
            // table. For example, "select a from v order by a" becomes "select count(*) as total
            // from ( select a from v ) TMP__COUNT".
            pstmt = con.prepareStatement(PagerUtil
                    .getCountSql(judgeCountSql(oldSql)));
            // The same parameter map is bound to the count query and to the page query. Neither
            // wrapper adds placeholders, so the markers keep their original order and indices.
            DbUtils.judgeTypeStatement(pstmt, valueMap);
            rs = pstmt.executeQuery();

            // Keeps the value from the last row read. If the count query returns no row, rowCount
            // stays 0.
            while (rs.next()) {
                rowCount = rs.getInt(1);
            }
        } catch (SQLException e) {
            throw e;
        } finally {
            ConnectionHelper.release(rs, pstmt);
        }

        // A fresh Pager takes page size and current page from the caller's pager and the total
        // from the count. The caller's object is not modified, and the start row comes from this
        // new Pager.
        Pager pager = new Pager();
        pager.setPageSize(yourPager.getPageSize());
        pager.setTotalRows(rowCount);
        pager.setCurrentPage(yourPager.getCurrentPage());
        CachedRowSetImpl crs = null;
        try {
            // The page query is built from the original SQL, ORDER BY included, with the start row
            // and page size written into the text rather than bound as parameters.
            pstmt = con.prepareStatement(PagerUtil
                    .mssql2005PagingSql(oldSql, pager.getStartRow(), pager
                            .getPageSize()));
            DbUtils.judgeTypeStatement(pstmt, valueMap);

            rs = pstmt.executeQuery();

            // The page is copied into an in-memory CachedRowSetImpl so the live result set and
            // statement can be released in the finally block before conversion starts. Rows are
            // then read without touching the connection.
            crs = new CachedRowSetImpl();
            crs.populate(rs);
        } catch (SQLException e) {
            throw e;
        } finally {
            ConnectionHelper.release(rs, pstmt);
        }
        if (crs != null) {
            // From here on, rs points at the cached copy. The released JDBC result set is not read
            // again.
            rs = crs;
            ResultSetMetaData rsmeta = rs.getMetaData();
            // Page rows include the rnm and tempcolumn columns added by
            // PagerUtil.mssql2005PagingSql, so each bean or map also gets entries under those
            // labels.
            while (rs.next()) {
                // Mode 1 and mode 2 convert columns exactly as in getResultList. Any other mode
                // leaves the page list empty while the pager still carries the count.
                switch (dynaBeanType) {
                    case 1:
                        DynaBean dynaBean = new DynaBean(beanName);
                        for (int i = 1; i <= rsmeta.getColumnCount(); i++) {
                            switch (rsmeta.getColumnType(i)) {
                                case Types.CHAR:
                                    dynaBean.add(rsmeta.getColumnLabel(i),
                                            rs.getObject(i) == null ? "" : rs
                                                    .getObject(i));
                                    break;
                                case Types.VARCHAR:
                                    dynaBean.add(rsmeta.getColumnLabel(i),
                                            rs.getObject(i) == null ? "" : rs
                                                    .getObject(i));
                                    break;
                                case Types.DATE:
                                    dynaBean.add(rsmeta.getColumnLabel(i),
                                            rs.getTimestamp(i));
                                    break;
                                case Types.TIMESTAMP:
                                    dynaBean.add(rsmeta.getColumnLabel(i),
                                            rs.getTimestamp(i));
                                    break;
                                case Types.TIME:
                                    dynaBean.add(rsmeta.getColumnLabel(i),
                                            rs.getTimestamp(i));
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
                        DynaBeanMap dynaBeanMap = new DynaBeanMap(beanName);
                        for (int i = 1; i <= rsmeta.getColumnCount(); i++) {
                            int type = rsmeta.getColumnType(i);
                            switch (type) {
                                case Types.CHAR:
                                    dynaBeanMap
                                            .put(rsmeta.getColumnLabel(i), rs
                                                    .getString(i) == null ? ""
                                                    : rs.getString(i));
                                    break;
                                case Types.VARCHAR:
                                    dynaBeanMap
                                            .put(rsmeta.getColumnLabel(i), rs
                                                    .getString(i) == null ? ""
                                                    : rs.getString(i));
                                    break;
                                case Types.DATE:
                                    dynaBeanMap
                                            .put(rsmeta.getColumnLabel(i),
                                                    rs.getTimestamp(i));
                                    break;
                                case Types.TIMESTAMP:
                                    dynaBeanMap
                                            .put(rsmeta.getColumnLabel(i),
                                                    rs.getTimestamp(i));
                                    break;
                                case Types.TIME:
                                    dynaBeanMap
                                            .put(rsmeta.getColumnLabel(i),
                                                    rs.getTimestamp(i));
                                    break;
                                case Types.BLOB:
                                    Blob blob = rs.getBlob(i);
                                    if (blob == null) {
                                        dynaBeanMap.put(rsmeta.getColumnLabel(i),
                                                new byte[0]);
                                        break;
                                    }
                                    try {
                                        dynaBeanMap.put(rsmeta
                                                        .getColumnLabel(i),
                                                StreamUtils.getBytes(blob
                                                        .getBinaryStream()));
                                    } catch (IOException e) {
                                        throw new SQLException("Blob获得数据失败");
                                    }
                                    break;
                                case Types.CLOB:
                                    Clob clob = rs.getClob(i);
                                    if (clob == null) {
                                        dynaBeanMap.put(rsmeta.getColumnLabel(i),
                                                new char[0]);
                                        break;
                                    }
                                    try {
                                        dynaBeanMap.put(rsmeta
                                                        .getColumnLabel(i),
                                                new String(StreamUtils
                                                        .getChars(clob
                                                                .getCharacterStream())));
                                    } catch (IOException e) {
                                        throw new SQLException("Clob获得数据失败");
                                    }
                                    break;
                                default:
                                    dynaBeanMap.put(rsmeta.getColumnLabel(i), rs
                                            .getObject(i));
                            }
                        }
                        list.add(dynaBeanMap);
                        break;
                }
            }
            // The combo gets the new Pager, not the caller's, so callers should read totals and
            // the current page from the returned combo.
            combo.setPager(pager);
            combo.setRs(list);
            // The cached row set is closed after the rows are copied into beans. The returned
            // beans hold plain values and do not depend on it.
            crs.close();
        }
        return combo;
    }

    public void clearParameters() throws SQLException {
    }

    public void execute() throws SQLException {
    }

    public void execute(Connection conn) throws SQLException {
    }

    public String getCommand() {
        return this.strSql;
    }

    /**
     * Each setter only records the value under its index in paramValues and does not touch any
     * statement. Binding happens later in DbUtils.judgeTypeStatement, when a query or update
     * method runs.
     */
    public void setArray(int i, Array x) throws SQLException {
        this.paramValues.put(new Integer(i), x);
    }

    /**
     * Only the stream is kept; the length argument is dropped.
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
        // Primitive arguments are autoboxed, so the map holds wrapper objects such as Boolean,
        // Integer or Double.
        this.paramValues.put(new Integer(parameterIndex), x);
    }

    public void setByte(int parameterIndex, byte x) throws SQLException {
        this.paramValues.put(new Integer(parameterIndex), x);
    }

    public void setBytes(int parameterIndex, byte[] x) throws SQLException {
        this.paramValues.put(new Integer(parameterIndex), x);
    }

    /**
     * Only the Reader is kept; the length argument is dropped.
     */
    public void setCharacterStream(int parameterIndex, Reader reader, int length)
            throws SQLException {
        this.paramValues.put(new Integer(parameterIndex), reader);
    }

    public void setClob(int i, Clob x) throws SQLException {
        this.paramValues.put(new Integer(i), x);
    }

    public void setCommand(String cmd) throws SQLException {
        this.strSql = cmd;
    }

    /**
     * The Calendar argument is not stored, so both setDate overloads record the same thing.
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
        // Stores a NullType marker object rather than null. Neither sqlType nor typeName is kept,
        // so the later binding step cannot see them.
        this.paramValues.put(new Integer(paramIndex), new NullType());
    }

    public void setNull(int parameterIndex, int sqlType) throws SQLException {
        // Same NullType marker as the three-argument form; sqlType is dropped.
        this.paramValues.put(new Integer(parameterIndex), new NullType());
    }

    public void setObject(int parameterIndex, Object x, int targetSqlType,
                          int scale) throws SQLException {
        // targetSqlType and scale are discarded; only the object itself is recorded for binding.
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
        // As with setDate, the Calendar is ignored and only the Time value is stored.
        this.paramValues.put(new Integer(parameterIndex), x);
    }

    public void setTime(int parameterIndex, Time x) throws SQLException {
        this.paramValues.put(new Integer(parameterIndex), x);
    }

    public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal)
            throws SQLException {
        // The Calendar is ignored; only the Timestamp value is stored.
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
     * Builds a map from the key column to the value column across all rows, both read with
     * getString and using 1-based indices. When two rows share a key, the later row's value
     * replaces the earlier one. An empty result gives an empty map.
     */
    public HashMap getKeyValueHashMap(Connection con, int keyIndex,
            int valueIndex) throws SQLException {
        HashMap hm = new HashMap();
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            pstmt = con.prepareStatement(this.strSql);
            DbUtils.judgeTypeStatement(pstmt, this.paramValues);
            rs = pstmt.executeQuery();
            if (rs != null) {
                while (rs.next()) {
                    // A SQL NULL key is stored under the null key, which HashMap permits.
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
     * Same as the index form, but looks up the key and value columns by name on every row.
     */
    public HashMap getKeyValueHashMap(Connection con, String keyName,
            String valueName) throws SQLException {
        HashMap hm = new HashMap();
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            pstmt = con.prepareStatement(this.strSql);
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
     * Uses the first column as the key and the second as the value, so the stored query needs at
     * least two columns.
     */
    public HashMap getKeyValueHashMap(Connection con) throws SQLException {
        return getKeyValueHashMap(con, 1, 2);
    }

    /**
     * Runs the stored command as an update and returns the driver's affected-row count. The
     * connection is passed to ConnectionHelper.release together with the statement, while the
     * query methods pass only the result set and statement.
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
            ConnectionHelper.release(pstmt, con);
        }
        return i;
    }
}
