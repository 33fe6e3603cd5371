/*
 * Runs the stored command as a stored-procedure call that returns its rows through a cursor output
 * parameter, and turns each row into a DynaBeanMap keyed by column label. Both methods insert
 * extra leading placeholders into a copy of the call text, register the output parameters, and
 * bind the caller's values after them through the inherited judgeTypeStatement. They then read the
 * cursor with the same column-type mapping. The statement and the cursor are released in finally,
 * while the Connection is left to the caller.
 */
package cn.ralmemex.framework.po;

import cn.ralmemex.framework.connection.ConnectionHelper;
import cn.ralmemex.framework.utils.StreamUtils;
import oracle.jdbc.OracleTypes;

import java.io.IOException;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

public class PQueryOracle extends PQueryStandard {

    @Override
    public List getDynaBeanMapList(String className, Connection conn)
            throws SQLException {
        // This method fills an SArrayList, while the paged method uses a plain ArrayList.
        List li = new SArrayList();
        ResultSet rs = null;
        DynaBeanMap dynaBeanMap;
        try {
            // The comma depends on whether any "?" already exists. For example, "{call p(?)}"
            // becomes "{call p(?,?)}" and "{call p()}" becomes "{call p(?)}". Only a copy of strSql
            // is changed, so the object can be called again. With no "(" in the text, indexOf
            // gives -1 and the placeholder lands at position 0.
            int questionIndex = this.strSql.indexOf("?");
            int parenIndex = this.strSql.indexOf("(");
            //在过程调用的参数列表开头插入游标输出参数
            cs = conn.prepareCall(new StringBuffer(strSql).insert(parenIndex + 1, questionIndex == -1 ? "?" : "?,").toString());
            // The output cursor must be registered before execute, and index 1 matches the
            // placeholder just inserted right after the opening parenthesis.
            cs.registerOutParameter(1, OracleTypes.CURSOR);

            //第1个参数为游标,传入值从第2个参数开始设定
            judgeTypeStatement(cs, paramValues, 1);
            cs.execute();
            // The cursor comes back as output parameter 1. If it is null, the row loop is skipped
            // and the empty list is returned at the end of the method.
            rs = (ResultSet) cs.getObject(1);

            if (rs != null) {
                ResultSetMetaData rsmeta = rs
                        .getMetaData();
                while (rs.next()) {
                    dynaBeanMap = new DynaBeanMap(className);
                    for (int i = 1; i <= rsmeta.getColumnCount(); i++) {
                        int colType = rsmeta.getColumnType(i);
                        int precision = rsmeta.getPrecision(i);
                        int scale = rsmeta.getScale(i);
                        switch (colType) {
                            // 字符
                            case Types.CHAR:
                            case Types.VARCHAR:
                                // A SQL NULL in a CHAR or VARCHAR column is stored as "", so
                                // callers never get null for text columns.
                                dynaBeanMap.put(rsmeta.getColumnLabel(i), rs.getString(i) == null ? "" : rs.getString(i));
                                break;
                            // 数值
                            case Types.NUMERIC:

                                // Integer NUMERIC columns are sized by precision. NUMBER(9) holds
                                // at most 999,999,999, which fits an int (max 2,147,483,647).
                                // NUMBER(18) fits a long (max about 9.22e18). Anything wider
                                // becomes BigDecimal. A reported precision of 0 with scale 0 also
                                // takes the int branch.
                                if (scale == 0) {
                                    if (precision <= 9) {
                                        // int
                                        dynaBeanMap.put(rsmeta.getColumnLabel(i), rs.getInt(i));
                                    } else if (precision <= 18) {
                                        // long
                                        dynaBeanMap.put(rsmeta.getColumnLabel(i), rs.getLong(i));
                                    } else {
                                        // BigDecimal
                                        dynaBeanMap.put(rsmeta.getColumnLabel(i), rs.getBigDecimal(i));
                                    }
                                } else {
                                    // A non-zero scale, for example NUMBER(10,2), is read as a
                                    // double. Under JDBC, a SQL NULL here, as in the int and long
                                    // branches, reads as 0.
                                    dynaBeanMap.put(rsmeta.getColumnLabel(i), rs.getDouble(i));
                                }
                                break;

                            //date
                            case Types.DATE:
                            case Types.TIME:
                            case Types.TIMESTAMP:
                                // DATE, TIME and TIMESTAMP all become java.sql.Timestamp, and a
                                // NULL stays null.
                                dynaBeanMap.put(rsmeta.getColumnLabel(i), rs.getTimestamp(i));
                                break;

                            case Types.BLOB:
                                Blob blob = rs.getBlob(i);
                                if (blob == null) {
                                    // A NULL BLOB becomes an empty byte array. Otherwise the whole
                                    // stream is read into memory.
                                    dynaBeanMap.put(rsmeta.getColumnLabel(i), new byte[0]);
                                } else {
                                    try {
                                        dynaBeanMap.put(rsmeta.getColumnLabel(i), StreamUtils.getBytes(blob.getBinaryStream()));
                                    } catch (IOException e) {
                                        // The IOException is converted so that the method throws
                                        // only SQLException.
                                        throw new SQLException("Blob获得数据失败");
                                    }
                                }
                                break;

                            case Types.CLOB:
                                Clob clob = rs.getClob(i);
                                if (clob == null) {
                                    // A NULL CLOB is stored as an empty char[], while a non-null
                                    // CLOB is stored as a String. Code reading this key must
                                    // handle both types.
                                    dynaBeanMap.put(rsmeta.getColumnLabel(i), new char[0]);
                                } else {
                                    try {
                                        dynaBeanMap.put(rsmeta.getColumnLabel(i), new String(StreamUtils.getChars(clob.getCharacterStream())));
                                    } catch (IOException e) {
                                        throw new SQLException("Clob获得数据失败");
                                    }
                                }
                                break;
                            default:
                                // Any other column type is stored as whatever the driver returns
                                // from getObject.
                                dynaBeanMap.put(rsmeta.getColumnLabel(i), rs.getObject(i));
                                break;
                        }
                    }
                    li.add(dynaBeanMap);
                }
                return li;
            }
        } catch (SQLException e) {
            throw e;
        } finally {
            // Only the cursor and the statement are released, so the caller still owns conn and
            // must close it.
            ConnectionHelper.release(rs, cs);
        }
        return li;

    }

    /**
     * Calls a paged procedure whose first four parameters are the cursor (OUT), the total row
     * count (OUT INTEGER), the page size (IN) and the current page (IN). For example, "{call
     * p(?)}" becomes "{call p(?,?,?,?,?)}" and "{call p()}" becomes "{call p(?,?,?,?)}".
     */
    @Override
    public ComboPager getDynaBeanMapComboPager(String className,
                                               Pager pager, Connection con) throws SQLException {
        ComboPager comboPager = new ComboPager();
        Pager pg = null;
        List li = new ArrayList();
        DynaBeanMap dynaBeanMap;

        // These run before the try, so an exception here happens before cs is prepared.
        int questionIndex = this.strSql.indexOf("?");
        int parenIndex = this.strSql.indexOf("(");
        ResultSet rs = null;
        try {
        //在过程调用的参数列表开头插入游标、总行数、每页大小、当前页四个参数
            cs = con.prepareCall(new StringBuffer(strSql).insert(parenIndex + 1, questionIndex == -1 ? "?,?,?,?" : "?,?,?,?,").toString());
        cs.registerOutParameter(1, OracleTypes.CURSOR);
        cs.registerOutParameter(2, Types.INTEGER);
        // pager must not be null. Its size and page number are sent to the procedure as-is, with
        // no range check.
        cs.setInt(3, pager.getPageSize());
        cs.setInt(4, pager.getCurrentPage());

        //前4个参数已占用,传入值从第5个参数开始设定
        judgeTypeStatement(cs, paramValues, 4);

            cs.execute();
            // The cursor is read from parameter 1. If it is null, the ComboPager returned at the
            // end has no pager or rows set by this method.
            rs = (ResultSet) cs.getObject(1);

            if (rs != null) {

                ResultSetMetaData rsmeta = rs
                        .getMetaData();
                while (rs.next()) {
                    dynaBeanMap = new DynaBeanMap(className);
                    for (int i = 1; i <= rsmeta.getColumnCount(); i++) {
                        int colType = rsmeta.getColumnType(i);
                        int precision = rsmeta.getPrecision(i);
                        int scale = rsmeta.getScale(i);
                        switch (colType) {
                            // 字符
                            case Types.CHAR:
                            case Types.VARCHAR:
                                dynaBeanMap.put(rsmeta.getColumnLabel(i), rs.getString(i) == null ? "" : rs.getString(i));
                                break;
                            // 数值
                            case Types.NUMERIC:

                                if (scale == 0) {
                                    if (precision <= 9) {
                                        // int
                                        dynaBeanMap.put(rsmeta.getColumnLabel(i), rs.getInt(i));
                                    } else if (precision <= 18) {
                                        // long
                                        dynaBeanMap.put(rsmeta.getColumnLabel(i), rs.getLong(i));
                                    } else {
                                        // BigDecimal
                                        dynaBeanMap.put(rsmeta.getColumnLabel(i), rs.getBigDecimal(i));
                                    }
                                } else {
                                    dynaBeanMap.put(rsmeta.getColumnLabel(i), rs.getDouble(i));
                                }
                                break;

                            //date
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
                                        dynaBeanMap.put(rsmeta.getColumnLabel(i), StreamUtils.getBytes(blob.getBinaryStream()));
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
                                        dynaBeanMap.put(rsmeta.getColumnLabel(i), new String(StreamUtils.getChars(clob.getCharacterStream())));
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
                    li.add(dynaBeanMap);
                }

                // A new Pager is built instead of changing the caller's, copying the size and
                // current page and taking the total from output parameter 2. That value is read
                // only after every row has been consumed.
                pg = new Pager();
                pg.setPageSize(pager.getPageSize());
                //总行数由过程的第2个输出参数返回
                pg.setTotalRows(cs.getInt(2));
                pg.setCurrentPage(pager.getCurrentPage());
                comboPager.setPager(pg);
                comboPager.setRs(li);
                return comboPager;
            }
        } catch (SQLException e) {
            throw e;
        } finally {
            // As in the list method, the connection is not released here.
            ConnectionHelper.release(rs, cs);
        }

        return comboPager;
    }

}
