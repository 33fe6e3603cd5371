/*
 * Runs one stored SQL string against a JDBC connection that the caller supplies, and turns the
 * rows into DynaBean or DynaBeanMap objects, lists of them, paged ComboPager results or key/value
 * maps. The setter methods only record parameter values in paramValues by index, and setCommand
 * stores the SQL. Nothing reaches the database until a get method or executeUpdate runs. Each of
 * those prepares the statement, passes it with the map to DbUtils.judgeTypeStatement, executes it
 * and converts each column by its JDBC type. List and paged calls go through the private
 * getResultList and getComboPager, where a type code of 1 means DynaBean and 2 means DynaBeanMap.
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

public class OracleCQuery implements CQuery {
    /**
     * Parameter values keyed by 1-based placeholder index. Setting an index twice keeps only the
     * last value, and nothing in this class clears the map, so values persist across every query
     * run through this object.
     */
    private HashMap<Integer, Object> paramValues = new HashMap<Integer, Object>();
    /**
     * SQL used by every method that takes no SQL argument; it is set by setCommand and read by
     * getCommand.
     */
    private String strSql = "";

    /**
     * 获得动态Bean Map
     *
     * @throws SQLException
     */
    @SuppressWarnings("unchecked")
    public DynaBeanMap getDynaBeanMap(String beanName, Connection con)
            throws SQLException {
        // Stays null when the query returns no row, so callers get null rather than an empty map
        // in that case.
        DynaBeanMap dynaBeanMap = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            pstmt = con.prepareStatement(strSql);
            // 根据参数类型，设置参数值。
            DbUtils.judgeTypeStatement(pstmt, paramValues);
            rs = pstmt.executeQuery();
            if (rs != null) {
                int type;
                ResultSetMetaData rsmeta = rs.getMetaData();
                // Only the first row is read; any further rows are skipped, and the finally block
                // releases the result set.
                if (rs.next()) {
                    dynaBeanMap = new DynaBeanMap(beanName);
                    // 根据数据记录与元数据的比较，Bean获取不同的字段名变量的记录值对象
                    for (int i = 1; i <= rsmeta.getColumnCount(); i++) {
                        type = rsmeta.getColumnType(i);
                        // Precision and scale drive only the NUMERIC mapping below; for other
                        // types they are read but not used.
                        int precision = rsmeta.getPrecision(i);
                        int scale = rsmeta.getScale(i);
                        switch (type) {
                            case Types.CHAR:
                            case Types.VARCHAR:
                                // A SQL NULL in a character column becomes an empty string, so
                                // callers never see null for CHAR or VARCHAR values.
                                dynaBeanMap.put(rsmeta.getColumnLabel(i), rs
                                        .getString(i) == null ? "" : rs
                                        .getString(i));
                                break;
                            case Types.NUMERIC:
                                // Whole numbers are sized by precision. Any 9-digit value fits an
                                // int, whose maximum 2147483647 has 10 digits. Any 18-digit value
                                // fits a long, whose maximum 9223372036854775807 has 19 digits.
                                // Wider values go to BigDecimal. For example, NUMBER(12,0) reports
                                // precision 12 and is read with getLong.
                                if (scale == 0) {
                                    if(precision > 9) {
                                        if(precision <= 18){
                                            dynaBeanMap.put(rsmeta.getColumnLabel(i), rs
                                                    .getLong(i));
                                        }else {
                                            dynaBeanMap.put(rsmeta.getColumnLabel(i), rs
                                                    .getBigDecimal(i));    
                                        }
                                    }else {
                                        // Under JDBC, getInt returns 0 for SQL NULL, so a null
                                        // whole number here looks the same as zero. The same holds
                                        // for getLong and getDouble.
                                        dynaBeanMap.put(rsmeta.getColumnLabel(i), rs
                                                .getInt(i));
                                    }
                                } else {
                                    // Any non-zero scale is read as a double; for example,
                                    // NUMBER(8,2) holding 12.34 passes through binary floating
                                    // point.
                                    dynaBeanMap.put(rsmeta.getColumnLabel(i), rs
                                            .getDouble(i));
                                }
                                break;
                            case Types.DATE:
                            case Types.TIME:
                            case Types.TIMESTAMP:
                                // DATE, TIME and TIMESTAMP columns all come back as Timestamp,
                                // which keeps any time-of-day part; a NULL stays null.
                                dynaBeanMap.put(rsmeta.getColumnLabel(i), rs.getTimestamp(i));
                                break;
                            case Types.BLOB:
                                Blob blob = rs.getBlob(i);
                                if (blob == null) {
                                    // A NULL BLOB is stored as a zero-length byte array rather
                                    // than null.
                                    dynaBeanMap.put(rsmeta.getColumnLabel(i), new byte[0]);
                                } else {
                                    try {
                                        // The whole BLOB is read into memory through
                                        // StreamUtils.getBytes. An IOException during the read is
                                        // rethrown as an SQLException with a fixed message.
                                        dynaBeanMap.put(rsmeta.getColumnLabel(i),
                                                StreamUtils.getBytes(blob.getBinaryStream()));
                                    } catch (IOException e) {
                                        throw new SQLException("Blob获得数据失败");
                                    }
                                }
                                break;
                            case Types.CLOB:
                                Clob clob = rs.getClob(i);
                                if (clob == null) {
                                    // A NULL CLOB is stored as an empty char array, but a non-null
                                    // one is stored as a String, so code reading this key must
                                    // handle both types.
                                    dynaBeanMap.put(rsmeta.getColumnLabel(i), new char[0]);
                                } else {
                                    try {
                                        dynaBeanMap.put(rsmeta.getColumnLabel(i), new String(
                                                StreamUtils.getChars(clob.getCharacterStream())));
                                    } catch (IOException e) {
                                        throw new SQLException("Clob获得数据失败");
                                    }
                                }
                                break;
                            default:
                                // Every other type keeps whatever object the driver returns from
                                // getObject.
                                dynaBeanMap.put(rsmeta.getColumnLabel(i), rs.getObject(i));
                                break;
                        }
                    }
                }
            }
        } catch (SQLException e) {
            throw e;
        } finally {
            // Runs even when a conversion throws. Only the result set and statement are handed
            // over; the connection stays with the caller.
            ConnectionHelper.release(rs, pstmt);
        }
        return dynaBeanMap;
    }

    /**
     * 获得动态Bean
     *
     * @throws SQLException
     */
    @SuppressWarnings("unchecked")
    public DynaBean getDynaBean(String beanName, Connection con)
            throws SQLException {
        // Null when the query yields no row; otherwise it is built from the first row only.
        DynaBean dynaBean = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            pstmt = con.prepareStatement(strSql);
            // 根据参数类型，设置参数值。
            DbUtils.judgeTypeStatement(pstmt, paramValues);
            rs = pstmt.executeQuery();
            if (rs != null) {
                int type;
                ResultSetMetaData rsmeta = rs.getMetaData();
                if (rs.next()) {
                    // Unlike getDynaBeanMap, this has no BLOB or CLOB case, so such columns fall
                    // to the default branch and are read with getString.
                    dynaBean = new DynaBean(beanName);
                    // 根据数据记录与元数据的比较，Bean获取不同的字段名变量的记录值对象
                    for (int i = 1; i <= rsmeta.getColumnCount(); i++) {
                        type = rsmeta.getColumnType(i);
                        int precision = rsmeta.getPrecision(i);
                        int scale = rsmeta.getScale(i);
                        switch (type) {
                            case Types.CHAR:
                            case Types.VARCHAR:
                                // NULL in a character column is replaced by an empty string.
                                dynaBean.add(rsmeta.getColumnLabel(i), rs
                                        .getString(i) == null ? "" : rs
                                        .getString(i));
                                break;
                            case Types.NUMERIC:
                                if (scale == 0) {
                                    // For example, NUMBER(20,0) has precision 20 and becomes a
                                    // BigDecimal, because a long cannot hold every 20-digit value.
                                    if(precision > 9) {
                                        if(precision <= 18){
                                            dynaBean.add(rsmeta.getColumnLabel(i), rs
                                                    .getLong(i));
                                        }else {
                                            dynaBean.add(rsmeta.getColumnLabel(i), rs
                                                    .getBigDecimal(i));    
                                        }
                                    }else {
                                        dynaBean.add(rsmeta.getColumnLabel(i), rs
                                                .getInt(i));
                                    }
                                    
                                } else {
                                    dynaBean.add(rsmeta.getColumnLabel(i), rs
                                            .getDouble(i));
                                }
                                break;
                            case Types.DATE:
                            case Types.TIME:
                            case Types.TIMESTAMP:
                                dynaBean.add(rsmeta.getColumnLabel(i), rs
                                        .getTimestamp(i));
                                break;
                            default:
                                // Every type not listed is converted with getString, so the bean
                                // holds text, not the driver's native object, for those columns.
                                dynaBean.add(rsmeta.getColumnLabel(i), rs
                                        .getString(i));
                                break;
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
     * 获得动态BeanMap队列
     *
     * @throws SQLException
     */

    public List getDynaBeanMapList(String beanName, Connection con)
            throws SQLException {
        // Uses the stored SQL and paramValues; type code 2 selects DynaBeanMap rows.
        return getResultList(strSql, paramValues, beanName, con,
                2);
    }

    /**
     * 获得动态Bean队列
     *
     * @throws SQLException
     */

    public List getDynaBeanList(String beanName, Connection con)
            throws SQLException {
        // Type code 1 selects DynaBean rows. An empty result gives an empty list, not null.
        return getResultList(strSql, paramValues, beanName, con,
                1);
    }

    /**
     * 获取DynaBean、DynaBeanMap查询队列
     *
     * @param dynaBeanType 1：DynaBean，2：DynaBeanMap
     * @throws SQLException
     */
    @SuppressWarnings("unchecked")
    private List getResultList(String sql, HashMap valueMap, String beanName,
                               Connection con, int dynaBeanType) throws SQLException {
        // Starts empty and gains one entry per row, so a query with no rows returns an empty
        // SArrayList.
        SArrayList list = new SArrayList();
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            pstmt = con.prepareStatement(sql);
            // 根据参数类型，设置参数值。
            DbUtils.judgeTypeStatement(pstmt, valueMap);
            rs = pstmt.executeQuery();
            if (rs != null) {
                int type;
                ResultSetMetaData rsmeta = rs.getMetaData();
                DynaBean dynaBean = null;
                DynaBeanMap dynaBeanMap = null;
                // The type code is tested on every row. A code other than 1 or 2 matches neither
                // case, so the query still runs but the list stays empty.
                while (rs.next()) {
                    switch (dynaBeanType) {
                        case 1:
                            // A fresh DynaBean is created for each row, so list entries share no
                            // state.
                            dynaBean = new DynaBean(beanName);
                            for (int i = 1; i <= rsmeta.getColumnCount(); i++) {
                                type = rsmeta.getColumnType(i);
                                int precision = rsmeta.getPrecision(i);
                                int scale = rsmeta.getScale(i);
                                switch (rsmeta.getColumnType(i)) {
                                    case Types.CHAR:
                                    case Types.VARCHAR:
                                        // In this branch a non-null character value comes from
                                        // getObject rather than getString, and NULL becomes an
                                        // empty string.
                                        dynaBean.add(rsmeta.getColumnLabel(i), rs
                                                .getObject(i) == null ? "" : rs
                                                .getObject(i));
                                        break;

                                    // Uses the same NUMERIC sizing as getDynaBeanMap. With scale
                                    // 0, precision up to 9 gives an int, 10 to 18 gives a long and
                                    // above 18 gives a BigDecimal. A non-zero scale gives a
                                    // double.
                                    case Types.NUMERIC:
                                        if (scale == 0) {
                                            if(precision > 9) {
                                                if(precision <= 18){
                                                    dynaBean.add(rsmeta.getColumnLabel(i), rs
                                                            .getLong(i));
                                                }else {
                                                    dynaBean.add(rsmeta.getColumnLabel(i), rs
                                                            .getBigDecimal(i));    
                                                }
                                            }else {
                                                dynaBean.add(rsmeta.getColumnLabel(i), rs
                                                        .getInt(i));
                                            }
                                        } else {
                                            dynaBean.add(rsmeta.getColumnLabel(i), rs
                                                    .getDouble(i));
                                        }
                                        break;

                                    case Types.DATE:
                                    case Types.TIME:
                                    case Types.TIMESTAMP:
                                        dynaBean.add(rsmeta.getColumnLabel(i), rs
                                                .getTimestamp(i));
                                        break;

                                    default:
                                        // In list mode the DynaBean default keeps the driver's
                                        // object from getObject, whereas getDynaBean uses
                                        // getString. BLOB and CLOB columns therefore arrive here
                                        // as driver objects.
                                        dynaBean.add(rsmeta.getColumnLabel(i), rs
                                                .getObject(i));
                                        break;
                                }
                            }
                            list.add(dynaBean);
                            break;

                        case 2:
                            // This branch repeats getDynaBeanMap's conversions, including reading
                            // every BLOB and CLOB fully into memory for each row.
                            dynaBeanMap = new DynaBeanMap(beanName);
                            for (int i = 1; i <= rsmeta.getColumnCount(); i++) {
                                type = rsmeta.getColumnType(i);
                                int precision = rsmeta.getPrecision(i);
                                int scale = rsmeta.getScale(i);
                                switch (type) {
                                    case Types.CHAR:
                                    case Types.VARCHAR:
                                        dynaBeanMap.put(rsmeta.getColumnLabel(i), rs
                                                .getString(i) == null ? "" : rs
                                                .getString(i));
                                        break;
                                    case Types.NUMERIC:
                                        if (scale == 0) {
                                            if(precision > 9) {
                                                if(precision <= 18){
                                                    dynaBeanMap.put(rsmeta.getColumnLabel(i), rs
                                                            .getLong(i));
                                                }else {
                                                    dynaBeanMap.put(rsmeta.getColumnLabel(i), rs
                                                            .getBigDecimal(i));    
                                                }
                                            }else {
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
                                    case Types.BLOB:
                                        Blob blob = rs.getBlob(i);
                                        if (blob == null) {
                                            dynaBeanMap.put(rsmeta.getColumnLabel(i), new byte[0]);
                                        } else {
                                            try {
                                                dynaBeanMap.put(rsmeta.getColumnLabel(i),
                                                        StreamUtils.getBytes(blob.getBinaryStream()));
                                            } catch (IOException e) {
                                                throw new SQLException("Blob获得数据失败");
                                            }
                                        }
                                        break;
                                    case Types.CLOB:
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
                                        break;
                                    default:
                                        dynaBeanMap.put(rsmeta.getColumnLabel(i), rs.getObject(i));
                                        break;
                                }
                            }
                            // A map is added only after all its columns are converted; an
                            // exception on any column aborts the whole list.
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
     * 根据SQL获得DYNABEANMAP队列
     *
     * @throws SQLException
     */

    @Override
    public List getDynaBeanMapList(String sql, HashMap valueMap, Connection con)
            throws SQLException {
        // Runs the caller's SQL and parameter map instead of the stored ones; every row's map is
        // named RESULT.
        return getResultList(sql, valueMap, "RESULT", con,
                2);
    }

    /**
     * 获得多种动态BeanMap分页对象
     *
     * @throws SQLException
     */
    @Override
    public ComboPager getDynaBeanMapComboPager(String sql, HashMap valueMap,
                                               Pager yourPager, Connection yourCon) throws SQLException {
        // Paged variant over SQL and parameters that the caller supplies, with maps named RESULT.
        return getComboPager(sql, valueMap, "RESULT", yourPager, yourCon,
                2);
    }

    /**
     * 获得多种Bean Map分页对象
     *
     * @throws SQLException
     */

    @Override
    public ComboPager getDynaBeanMapComboPager(String beanName, Pager yourPager,
                                               Connection con) throws SQLException {
        // Pages the stored SQL and paramValues into DynaBeanMap rows.
        return getComboPager(strSql, paramValues, beanName, yourPager, con,
                2);
    }

    /**
     * 获得多种Bean分页对象
     *
     * @throws SQLException
     */

    @Override
    public ComboPager getDynaBeanComboPager(String beanName, Pager yourPager,
                                            Connection con) throws SQLException {
        // Pages the stored SQL and paramValues into DynaBean rows.
        return getComboPager(strSql, paramValues, beanName, yourPager, con,
                1);
    }

    /**
     * 获得多种Bean分页对象
     *
     * @param dynaBeanType 1：DynaBean，2：DynaBeanMap
     * @throws SQLException
     */
    @SuppressWarnings("unchecked")
    private ComboPager getComboPager(String sql, HashMap valueMap,
                                     String beanName, Pager yourPager, Connection con,
                                     int dynaBeanType) throws SQLException {
        // Returned without a pager or rows if the data query gives a null result set.
        ComboPager combo = new ComboPager();
        ArrayList list = new ArrayList();
        int rowCount = 0;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        // The caller's SQL is kept unchanged, and PagerUtil derives both the count query and the
        // paged query from it.
        String oldSql = sql;
        // When the caller asks for a count, a separate count query runs with the same parameters.
        // Otherwise the total is taken from the caller's pager, so later pages can skip the count
        // by passing back a known total.
        if (yourPager.isGetCount()) {
            // 生成COUNT(*) SQL语句，获取COUNT(*)的结果
            try {
                pstmt = con.prepareStatement(PagerUtil.getCountSql(oldSql));
                DbUtils.judgeTypeStatement(pstmt, valueMap);
                rs = pstmt.executeQuery();
                // If the count query returns several rows, the last value wins; no rows leaves
                // rowCount at 0.
                while (rs.next()) {
                    rowCount = rs.getInt(1);
                }
            } catch (SQLException e) {

                throw e;
            } finally {
                // The count statement is released here, before pstmt and rs are reused for the
                // data query.
                ConnectionHelper.release(rs, pstmt);
            }
        } else {
            rowCount = yourPager.getTotalRows();
        }
        // 生成分页信息Pager对象
        Pager pager = new Pager();
        // A new Pager is built, so the caller's pager object is not modified. It copies the page
        // size and current page and takes the row count found above.
        pager.setPageSize(yourPager.getPageSize());
        pager.setTotalRows(rowCount);
        pager.setCurrentPage(yourPager.getCurrentPage());
        // 生成获取分页数据SQL语句，获取数据列表
        try {
            // The caller's values fill indexes 1 to n, and the two row bounds take n+1 and n+2.
            // The valueMap keys must therefore run from 1 without gaps, and the paged SQL must put
            // its two bound placeholders after the caller's.
            pstmt = con.prepareStatement(PagerUtil.oraclePagingSql(oldSql));
            DbUtils.judgeTypeStatement(pstmt, valueMap);
            // The upper bound is startRow plus pageSize and the lower bound is startRow plus 1.
            // For example, if getStartRow gives 20 and the page size is 10, the bounds are 30 and
            // 21, which selects rows 21 through 30.
            pstmt.setInt(valueMap.size() + 1, pager.getStartRow()
                    + pager.getPageSize());
            pstmt.setInt(valueMap.size() + 2, pager.getStartRow() + 1);
            rs = pstmt.executeQuery();
            if (rs != null) {
                int type;
                ResultSetMetaData rsmeta = rs.getMetaData();
                DynaBean dynaBean = null;
                DynaBeanMap dynaBeanMap = null;
                // Rows are converted by the same rules as getResultList and chosen by the same
                // type code.
                while (rs.next()) {
                    switch (dynaBeanType) {
                        case 1:
                            dynaBean = new DynaBean(beanName);
                            for (int i = 1; i <= rsmeta.getColumnCount(); i++) {
                                type = rsmeta.getColumnType(i);
                                int precision = rsmeta.getPrecision(i);
                                int scale = rsmeta.getScale(i);
                                switch (rsmeta.getColumnType(i)) {
                                    case Types.CHAR:
                                    case Types.VARCHAR:
                                        dynaBean.add(rsmeta.getColumnLabel(i), rs
                                                .getObject(i) == null ? "" : rs
                                                .getObject(i));
                                        break;

                                    case Types.NUMERIC:
                                        if (scale == 0) {
                                            if(precision > 9) {
                                                if(precision <= 18){
                                                    dynaBean.add(rsmeta.getColumnLabel(i), rs
                                                            .getLong(i));
                                                }else {
                                                    dynaBean.add(rsmeta.getColumnLabel(i), rs
                                                            .getBigDecimal(i));    
                                                }
                                            }else {
                                                dynaBean.add(rsmeta.getColumnLabel(i), rs
                                                        .getInt(i));
                                            }
                                        } else {
                                            dynaBean.add(rsmeta.getColumnLabel(i), rs
                                                    .getDouble(i));
                                        }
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
                            dynaBeanMap = new DynaBeanMap(beanName);
                            for (int i = 1; i <= rsmeta.getColumnCount(); i++) {
                                type = rsmeta.getColumnType(i);
                                int precision = rsmeta.getPrecision(i);
                                int scale = rsmeta.getScale(i);
                                switch (type) {
                                    case Types.CHAR:
                                    case Types.VARCHAR:
                                        dynaBeanMap.put(rsmeta.getColumnLabel(i), rs
                                                .getString(i) == null ? "" : rs
                                                .getString(i));
                                        break;
                                    case Types.NUMERIC:
                                        if (scale == 0) {
                                            if(precision > 9) {
                                                if(precision <= 18){
                                                    dynaBeanMap.put(rsmeta.getColumnLabel(i), rs
                                                            .getLong(i));
                                                }else {
                                                    dynaBeanMap.put(rsmeta.getColumnLabel(i), rs
                                                            .getBigDecimal(i));    
                                                }
                                            }else {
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
                                    case Types.BLOB:
                                        Blob blob = rs.getBlob(i);
                                        if (blob == null) {
                                            dynaBeanMap.put(rsmeta.getColumnLabel(i), new byte[0]);
                                        } else {
                                            try {
                                                dynaBeanMap.put(rsmeta.getColumnLabel(i),
                                                        StreamUtils.getBytes(blob.getBinaryStream()));
                                            } catch (IOException e) {
                                                throw new SQLException("Blob获得数据失败");
                                            }
                                        }
                                        break;
                                    case Types.CLOB:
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
                                        break;
                                    default:
                                        dynaBeanMap.put(rsmeta.getColumnLabel(i), rs.getObject(i));
                                        break;
                                }
                            }
                            list.add(dynaBeanMap);
                            break;
                    }
                }
                // The pager and rows are attached only after every row has converted without
                // error.
                combo.setPager(pager);
                combo.setRs(list);
            }
        } catch (SQLException e) {
            throw e;
        } finally {
            // Releases the data query's result set and statement; the connection stays open for
            // the caller.
            ConnectionHelper.release(rs, pstmt);
        }
        return combo;
    }

    public void execute() throws SQLException {

    }

    public void execute(Connection conn) throws SQLException {

    }

    public String getCommand() {
        return strSql;
    }

    /**
     * Each setter only records the value under its index and touches no statement; binding happens
     * later, when a query method runs.
     */
    public void setArray(int parameterIndex, Array x) throws SQLException {
        paramValues.put(new Integer(parameterIndex), x);

    }

    /**
     * The length argument is not kept; only the stream is stored.
     */
    public void setAsciiStream(int parameterIndex, InputStream x, int length)
            throws SQLException {
        paramValues.put(new Integer(parameterIndex), x);

    }

    public void setBigDecimal(int parameterIndex, BigDecimal x)
            throws SQLException {
        paramValues.put(new Integer(parameterIndex), x);

    }

    /**
     * As with the ASCII variant, the length is discarded and only the stream is stored.
     */
    public void setBinaryStream(int parameterIndex, InputStream x, int length)
            throws SQLException {
        paramValues.put(new Integer(parameterIndex), x);

    }

    public void setBlob(int parameterIndex, Blob x) throws SQLException {
        paramValues.put(new Integer(parameterIndex), x);

    }

    public void setBoolean(int parameterIndex, boolean x) throws SQLException {
        // The primitive is autoboxed before it goes into the map, here to Boolean.
        paramValues.put(new Integer(parameterIndex), x);

    }

    public void setByte(int parameterIndex, byte x) throws SQLException {
        paramValues.put(new Integer(parameterIndex), x);

    }

    public void setBytes(int parameterIndex, byte[] x) throws SQLException {
        paramValues.put(new Integer(parameterIndex), x);

    }

    public void setCharacterStream(int parameterIndex, Reader reader, int length)
            throws SQLException {
        paramValues.put(new Integer(parameterIndex), reader);

    }

    public void setClob(int parameterIndex, Clob x) throws SQLException {
        paramValues.put(new Integer(parameterIndex), x);

    }

    /**
     * Replaces the SQL for later calls but leaves paramValues in place, so earlier parameters
     * carry over unless they are overwritten.
     */
    public void setCommand(String cmd) throws SQLException {
        strSql = cmd;
    }

    /**
     * The Calendar is not stored, so no time-zone adjustment from it reaches the statement.
     */
    public void setDate(int parameterIndex, Date x, Calendar cal)
            throws SQLException {
        paramValues.put(new Integer(parameterIndex), x);

    }

    public void setDate(int parameterIndex, Date x) throws SQLException {
        paramValues.put(new Integer(parameterIndex), x);

    }

    public void setDouble(int parameterIndex, double x) throws SQLException {
        paramValues.put(new Integer(parameterIndex), x);

    }

    public void setFloat(int parameterIndex, float x) throws SQLException {
        paramValues.put(new Integer(parameterIndex), x);

    }

    public void setInt(int parameterIndex, int x) throws SQLException {
        paramValues.put(new Integer(parameterIndex), x);

    }

    public void setLong(int parameterIndex, long x) throws SQLException {
        paramValues.put(new Integer(parameterIndex), x);

    }

    public void setNull(int paramIndex, int sqlType, String typeName)
            throws SQLException {
        // Both setNull forms store a new NullType marker instead of null and drop the SQL type and
        // type name.
        paramValues.put(new Integer(paramIndex), new NullType());

    }

    public void setNull(int parameterIndex, int sqlType) throws SQLException {
        paramValues.put(new Integer(parameterIndex), new NullType());

    }

    public void setObject(int parameterIndex, Object x, int targetSqlType,
                          int scale) throws SQLException {
        // targetSqlType and scale are dropped; only the object itself is stored.
        paramValues.put(new Integer(parameterIndex), x);

    }

    public void setObject(int parameterIndex, Object x, int targetSqlType)
            throws SQLException {
        paramValues.put(new Integer(parameterIndex), x);

    }

    public void setObject(int parameterIndex, Object x) throws SQLException {
        paramValues.put(new Integer(parameterIndex), x);

    }

    public void setPassword(String password) throws SQLException {
    }

    public void setRef(int parameterIndex, Ref x) throws SQLException {
        paramValues.put(new Integer(parameterIndex), x);

    }

    public void setShort(int parameterIndex, short x) throws SQLException {
        paramValues.put(new Integer(parameterIndex), x);

    }

    public void setString(int parameterIndex, String x) throws SQLException {
        paramValues.put(new Integer(parameterIndex), x);

    }

    /**
     * As with setDate, the Calendar argument is ignored and only the Time value is kept.
     */
    public void setTime(int parameterIndex, Time x, Calendar cal)
            throws SQLException {
        paramValues.put(new Integer(parameterIndex), x);

    }

    public void setTime(int parameterIndex, Time x) throws SQLException {
        paramValues.put(new Integer(parameterIndex), x);

    }

    /**
     * The Calendar argument is ignored here too.
     */
    public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal)
            throws SQLException {
        paramValues.put(new Integer(parameterIndex), x);

    }

    public void setTimestamp(int parameterIndex, Timestamp x)
            throws SQLException {
        paramValues.put(new Integer(parameterIndex), x);

    }

    public void setType(int type) throws SQLException {

    }

    public void setUrl(String url) throws SQLException {

    }

    public void setUsername(String name) throws SQLException {

    }

    /**
     * 返回在此CQuery对象中的SQL语句，生成一个HashMap值对象。
     *
     * @param con
     * @return HashMap
     * @throws SQLException
     */
    public HashMap getKeyValueHashMap(Connection con, final int keyIndex,
                                      final int valueIndex) throws SQLException {

        // Keys and values are both read as strings. When a key repeats, the value from the last
        // row with that key wins.
        HashMap<String, String> hm = new HashMap<String, String>();
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {
            pstmt = con.prepareStatement(strSql);
            DbUtils.judgeTypeStatement(pstmt, paramValues);
            rs = pstmt.executeQuery();
            if (rs != null) {
                while (rs.next()) {
                    // keyIndex and valueIndex are 1-based column positions; under JDBC, an index
                    // past the column count makes getString throw SQLException.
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

    public HashMap getKeyValueHashMap(Connection con, String keyName,
                                      String valueName) throws SQLException {
        HashMap<String, String> hm = new HashMap<String, String>();
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            pstmt = con.prepareStatement(strSql);
            DbUtils.judgeTypeStatement(pstmt, paramValues);
            rs = pstmt.executeQuery();
            if (rs != null) {
                while (rs.next()) {
                    // Looks columns up by label. HashMap accepts a null key, so all rows whose key
                    // column is NULL collapse into one entry.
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

    public HashMap getKeyValueHashMap(Connection con) throws SQLException {
        // Uses the first column as the key and the second as the value.
        return getKeyValueHashMap(con, 1, 2);
    }

    public int executeUpdate(Connection con) throws SQLException {
        PreparedStatement pstmt = null;
        int count = 0;
        try {
            pstmt = con.prepareStatement(strSql);
            DbUtils.judgeTypeStatement(pstmt, paramValues);
            // Returns the driver's affected-row count for the stored SQL and paramValues.
            count = pstmt.executeUpdate();
        } catch (SQLException e) {
            throw e;
        } finally {
            // Unlike the query methods, this passes the connection itself to
            // ConnectionHelper.release together with the statement, rather than a result set.
            ConnectionHelper.release(pstmt, con);
        }
        return count;
    }

}
