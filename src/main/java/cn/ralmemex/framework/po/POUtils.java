package cn.ralmemex.framework.po;

import cn.ralmemex.framework.connection.ConnectionHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * Static entry point for single-row and list persistence. Each method hands its work to the one
 * shared BeanUtils instance, and the overloads differ only in the flags, key buffer, batch size
 * and SequenceFormat they fix.
 */
public class POUtils {
    /**
     * One instance serves every static call below, so it is shared by all callers and threads.
     */
    private static BeanUtils beanUtils = new BeanUtils();

    /**
     * 修改单个表,未启用高级配置中的别名配置
     * 采用了默认的update前的检查规则
     * 更新所有无@PK注释的字段信息
     *
     * @param con       数据库连接
     * @param condition 修改条件
     * @param values    用来规定修改的信息,包括表名.具体的值
     * @return 影响的数据表数量
     * @throws Exception 修改条件中主键值不能为空或修改条件为空
     *                   数据库异常
     */
    public static int update(Connection con, Object condition, Object values) throws Exception {

        // Passes false as the last flag, while the four-argument overload passes true. So
        // update(con, c, v) and update(con, c, v, false) are not the same call.
        return beanUtils.getUpadateMethod(con, condition, values, false, false);

    }

    /**
     * 修改单个表
     *
     * @param con       数据库连接
     * @param condition 修改条件
     * @param values    用来规定修改的信息,包括表名.具体的值
     * @param useDbName 表名是否用数据库名称
     * @return 影响的数据表数量
     * @throws Exception 修改条件中主键值不能为空或修改条件为空
     *                   数据库异常
     */

    public static int update(Connection con, Object condition, Object values, boolean useDbName) throws Exception {
        // The sequence key/value flag is fixed to true here, whatever useDbName is.
        return beanUtils.getUpadateMethod(con, condition, values, useDbName, true);

    }

    /**
     * 特殊方法，
     *
     * @param con             数据库连接
     * @param condition       修改条件
     * @param values          修改类信息
     * @param useDbName       是否使用数据库表名
     * @param isUseSequenceKV 进行sequence处理的时候 ，是否使用sequence中的键值对
     * @return 影响的数据表数量
     * @throws Exception 数据库异常
     */
    public static int update(Connection con, Object condition, Object values, boolean useDbName, boolean isUseSequenceKV) throws Exception {
        return beanUtils.getUpadateMethod(con, condition, values, useDbName, isUseSequenceKV);

    }

    /**
     * 删除数据库表数据
     *
     * @param con    数据库连接
     * @param values 删除类的对象,包含表名和限制信息
     * @return 影响的数据行数量
     * @throws Exception 数据库异常
     */
    public static int delete(Connection con, Object values) throws Exception {
        return beanUtils.getDelMethod(con, values);
    }


    /**
     * 插入到数据库表,采用了默认的insert前的检查规则
     *
     * @param con    数据库连接
     * @param values java类,包含表和数据信息
     * @return 插入行数
     * @throws Exception 主键值不能为空,数据库异常
     */
    public static int insert(Connection con, Object values) throws Exception {

        // A null key buffer means no generated key is passed back to the caller.
        return beanUtils.getInsertMethod(con, values, false, null);

    }


    /**
     * 插入到数据库表,采用了默认的insert前的检查规则
     *
     * @param con                    数据库连接
     * @param values                 java类,包含表和数据信息
     * @param stringBufferIncreaseKV 用来传回自增长键值的处理方式,包含了键的名称和键的值
     * @return 插入行数
     * @throws Exception 主键值不能为空,数据库异常
     */
    public static int insert(Connection con, Object values, StringBuffer stringBufferIncreaseKV) throws Exception {

        return beanUtils.getInsertMethod(con, values, false, stringBufferIncreaseKV);
    }

    /**
     * 插入到数据库表,采用了默认的insert前的检查规则
     *
     * @param con             数据库连接
     * @param values          java类,包含表和数据信息
     * @param adoptTableAlias 是否要根据java的bean的类名进行表名取值
     * @return 插入行数
     * @throws Exception 主键值不能为空,数据库异常
     */
    public static int insert(Connection con, Object values, boolean adoptTableAlias) throws Exception {
        return beanUtils.getInsertMethod(con, values, adoptTableAlias, null);
    }

    /**
     * 特殊的过程调用,有几个操作采用非数据库功能实现
     *
     * @param con             数据库连接
     * @param values          java类,包含表和数据信息
     * @param adoptTableAlias 是否要根据java的bean的类名进行表名取值
     * @param useSequence     是否采用系统自增长
     * @return 插入行数
     * @throws Exception 主键值不能为空,数据库异常
     */
    public static int insert(Connection con, Object values, boolean adoptTableAlias, boolean useSequence) throws Exception {
        // Only the useSequence flag reaches the helper; no key buffer and no SequenceFormat are
        // given.
        return beanUtils.getInsertMethod(con, values, adoptTableAlias, null, useSequence, null);
    }

    /**
     * 重载,该函数是采用非数据库的自增长方式,以此方式可以使得在不支持自增长功能的数据库中能够有自增长的功能.
     *
     * @param con                连接池
     * @param values             java类,包含表和数据信息
     * @param adoptTableAlias    是否要根据java的bean的类名进行表名取值
     * @param sequenceFormat     重载的处理的时候的高级配置，配置文件中有：sequence.format.table 和查询语句自定义的配置组合后的结果处理语句。
     * @return 插入行数
     * @throws Exception 主键值不能为空,数据库异常
     */
    public static int insert(Connection con, Object values, boolean adoptTableAlias, SequenceFormat sequenceFormat) throws Exception {

        // Sequence handling is forced on, and sequenceFormat decides how the key is built.
        return beanUtils.getInsertMethod(con, values, adoptTableAlias, null, true, sequenceFormat);
    }

    /**
     * @param con                应用程序连接池连接句柄
     * @param values             需要插入到bean中的值
     * @param adoptTableAlias    是否需要在数据库配置操作中进行改名操作
     * @param stringBufferNewKey 用于保存自增长后的键值信息
     * @param sequenceFormat     重载的处理的时候的高级配置，配置文件中有：sequence.format.table 和查询语句自定义的配置组合后的结果处理语句。
     * @return 插入的数据行数, 0表示插入失败。
     * @throws Exception 主键值不能为空,数据库异常
     */
    public static int insert(Connection con, Object values, boolean adoptTableAlias, StringBuffer stringBufferNewKey, SequenceFormat sequenceFormat) throws Exception {
        // Same as the overload above, except the generated key is also appended to
        // stringBufferNewKey.
        return beanUtils.getInsertMethod(con, values, adoptTableAlias, stringBufferNewKey, true, sequenceFormat);
    }

    /**
     * 插入到数据库表,采用了默认的insert前的检查规则
     *
     * @param con                    数据库连接
     * @param values                 java类,包含表和数据信息
     * @param adoptJavaClassName     是否要根据java的bean的类名进行表名取值
     * @param stringBufferNewKey 用于保存自增长后的键值信息
     * @return 插入行数
     * @throws Exception 主键值不能为空,数据库异常
     */
    public static int insert(Connection con, Object values, boolean adoptJavaClassName, StringBuffer stringBufferNewKey) throws Exception {
        // Uses the four-argument getInsertMethod, so sequence handling is left to that method's
        // own default.
        return beanUtils.getInsertMethod(con, values, adoptJavaClassName, stringBufferNewKey);
    }


    /**
     * 批量插入数据库表,采用了默认的insert前的检查规则,不使用序列转换成表名的功能
     *
     * @param con    数据库连接
     * @param values java类队列,包含表和数据信息
     * @return 插入行数
     * @throws Exception 主键值不能为空,数据库异常
     */
    public static int insertPoList(Connection con, List values) throws Exception {

        // The batch size is fixed at 1000 and sequence handling is on, with no SequenceFormat.
        return beanUtils.getInsertMethodBatch(con, values, false, true, 1000, null);
    }

    /**
     * 实现批量插入数据库表的功能,自增长选定插入表内置的自增长高级机制
     *
     * @param con             数据库连接
     * @param values          java类队列,包含表和数据信息
     * @param adoptTableAlias 是否使用表配置进行改名
     * @return 插入行数
     * @throws Exception 主键值不能为空,数据库异常
     */
    public static int insertPoList(Connection con, List values, boolean adoptTableAlias) throws Exception {

        return beanUtils.getInsertMethodBatch(con, values, adoptTableAlias, true, 1000, null);
    }

    /**
     * 逐个插入数据库表,并传回每条记录的自增长键值
     *
     * @param con                    数据库连接
     * @param values                 java类队列,包含表和数据信息
     * @param stringBufferIncreaseKV 用来传回自增长键值的处理方式,包含了键的名称和键的值
     * @return 插入行数
     * @throws Exception 主键值不能为空,数据库异常
     */
    public static int insertPoList(Connection con, List values, ArrayList<String> stringBufferIncreaseKV) throws Exception {
        // Rows are inserted one call at a time rather than as a batch, so each generated key can
        // be read back. The key list gets exactly one entry per element, in list order. An entry
        // is "" when nothing was written to the buffer.
        StringBuffer sb;
        int r = 0;
        // An empty list returns 0 and adds nothing. A null list throws NullPointerException before
        // any insert runs. If one insert throws, the earlier rows stay inserted and their keys
        // stay in the list.
        for (Object obj : values) {
            sb = new StringBuffer();
            // The row count returned by insert is ignored, so r counts the elements processed, not
            // the rows reported by the database.
            insert(con, obj, sb);
            stringBufferIncreaseKV.add(sb.toString());
            r++;
        }

        return r;

    }

    /**
     * 逐个插入数据库表, 采用了默认的insert前的检查规则, 并传回每条记录的自增长键值
     *
     * @param con                    数据库连接
     * @param values                 java类队列,包含表和数据信息
     * @param adoptTableAlias        是否使用表配置进行改名
     * @param stringBufferIncreaseKV 用来传回自增长键值的处理方式,包含了键的名称和键的值
     * @return 插入行数
     * @throws Exception 主键值不能为空,数据库异常
     */
    public static int insertPoList(Connection con, List values, boolean adoptTableAlias, ArrayList<String> stringBufferIncreaseKV) throws Exception {
        // Works like the method above, but passes adoptTableAlias through to each single-row
        // insert.
        StringBuffer sb;
        int r = 0;
        for (Object obj : values) {
            sb = new StringBuffer();
            insert(con, obj, adoptTableAlias, sb);
            stringBufferIncreaseKV.add(sb.toString());
            r++;
        }

        return r;

    }

    /**
     * 批量插入数据库表,采用了默认的insert前的检查规则
     *
     * @param con                    数据库连接
     * @param values                 java类队列,包含表和数据信息
     * @param adoptTableAlias        是否表命名
     * @param useSequence            是否采用系统自增长
     * @return 插入行数
     * @throws Exception 主键值不能为空,数据库异常
     */
    public static int insertPoList(Connection con, List values, boolean adoptTableAlias, boolean useSequence) throws Exception {

        // The caller chooses useSequence, but the batch size stays fixed at 1000.
        return beanUtils.getInsertMethodBatch(con, values, adoptTableAlias, useSequence, 1000, null);
    }

    /**
     * 实现批量插入数据库表的功能,自增长选定插入表内置的自增长高级机制
     *
     * @param con             数据库连接
     * @param values          java类队列,包含表和数据信息
     * @param adoptTableAlias 是否使用表配置进行改名
     * @param sequenceFormat  重载的处理的时候的高级配置，配置文件中有：sequence.format.table 和查询语句自定义的配置组合后的结果处理语句。
     * @return 插入行数
     * @throws Exception 主键值不能为空,数据库异常
     */
    public static int insertPoList(Connection con, List values, boolean adoptTableAlias, SequenceFormat sequenceFormat) throws Exception {

        return beanUtils.getInsertMethodBatch(con, values, adoptTableAlias, true, 1000, sequenceFormat);

    }

    /**
     * 实现批量插入数据库表的功能,自增长选定插入表内置的自增长高级机制
     *
     * @param con             数据库连接
     * @param values          java类队列,包含表和数据信息
     * @param adoptTableAlias 是否使用表配置进行改名
     * @param useSequence     是否采用系统自增长
     * @param execPerCount    每批执行的数量
     * @return 插入行数
     * @throws Exception 主键值不能为空,数据库异常
     */
    public static int insertPoList(Connection con, List values, boolean adoptTableAlias, boolean useSequence, final int execPerCount) throws Exception {
        return beanUtils.getInsertMethodBatch(con, values, adoptTableAlias, useSequence, execPerCount, null);
    }

    /**
     * 实现批量插入数据库表的功能,自增长选定插入表内置的自增长高级机制, 该方法采用了自增长的生成工具
     *
     * @param con             数据库连接
     * @param values          java类队列,包含表和数据信息
     * @param adoptTableAlias 是否使用表配置进行改名
     * @param execPerCount    每批执行的数量
     * @param sequenceFormat  重载的处理的时候的高级配置，配置文件中有：sequence.format.table 和查询语句自定义的配置组合后的结果处理语句。
     * @return 插入行数
     * @throws Exception 主键值不能为空,数据库异常
     */
    public static int insertPoList(Connection con, List values, boolean adoptTableAlias, int execPerCount, SequenceFormat sequenceFormat) throws Exception {
        return beanUtils.getInsertMethodBatch(con, values, adoptTableAlias, true, execPerCount, sequenceFormat);
    }

    /**
     * 实现批量修改数据库表的功能,所建立的操作必须是相同的列的操作的方法
     *
     * @param con             数据库连接
     * @param updatePOList    java类队列,包含表和数据信息
     * @return 修改行数
     * @throws Exception 主键值不能为空,数据库异常
     */
    public static int updatePoList(Connection con, UpdatePOList updatePOList) throws Exception {

        // Both flags are false here. The adoptTableAlias overload instead passes true for the
        // sequence key/value flag.
        return beanUtils.getUpadateMethodBatch(con, updatePOList, false, false, 1000);
    }

    /**
     * Same as updatePoList(con, updatePOList), except the caller sets how many rows go into each
     * batch.
     */
    public static int updatePoList(Connection con, UpdatePOList updatePOList, final int execCount) throws Exception {

        return beanUtils.getUpadateMethodBatch(con, updatePOList, false, false, execCount);
    }

    /**
     * 批量修改
     *
     * @param con             数据连接库
     * @param updatePOList    修改列表的特殊的对象
     * @param adoptTableAlias 是否使用java类名作为表名称
     * @return 修改行数
     * @throws Exception 主键值不能为空,数据库异常
     */
    public static int updatePoList(Connection con, UpdatePOList updatePOList, boolean adoptTableAlias) throws Exception {
        // The sequence key/value flag is forced to true, and each batch holds 1000 rows.
        return beanUtils.getUpadateMethodBatch(con, updatePOList, adoptTableAlias, true, 1000);
    }

    /**
     * 批量修改,指定每批执行的数量
     *
     * @param con             数据连接库
     * @param updatePOList    修改列表的特殊的对象
     * @param adoptTableAlias 是否使用java类名作为表名称
     * @param execCount       每批执行的数量
     * @return 修改行数
     * @throws Exception 主键值不能为空,数据库异常
     */
    public static int updatePoList(Connection con, UpdatePOList updatePOList, final boolean adoptTableAlias, int execCount) throws Exception {
        return beanUtils.getUpadateMethodBatch(con, updatePOList, adoptTableAlias, true, execCount);
    }

    /**
     * 批量修改三
     *
     * @param con             数据库连接
     * @param updatePOList    修改条件的类
     * @param adoptTableAlias 修改的表名是否采用java的类作为修改基准
     * @param useSequenceKV   接收的时候是否采用sequence的key和value的机制
     * @return 修改行数
     * @throws Exception 数据库异常
     */
    public static int updatePoList(Connection con, UpdatePOList updatePOList, boolean adoptTableAlias, boolean useSequenceKV) throws Exception {
        return beanUtils.getUpadateMethodBatch(con, updatePOList, adoptTableAlias, useSequenceKV, 1000);
    }

    /**
     * 批量修改,指定是否使用表别名、sequence键值对和每批执行的数量
     *
     * @param con             数据库连接
     * @param updatePOList    修改条件的类
     * @param adoptTableAlias 修改的表名是否采用java的类作为修改基准
     * @param useSequenceKV   接收的时候是否采用sequence的key和value的机制
     * @param execCount       每批执行的数量
     * @return 修改行数
     * @throws Exception 数据库异常
     */
    public static int updatePoList(Connection con, UpdatePOList updatePOList, boolean adoptTableAlias, boolean useSequenceKV, int execCount) throws Exception {
        return beanUtils.getUpadateMethodBatch(con, updatePOList, adoptTableAlias, useSequenceKV, execCount);
    }


    /**
     * 根据序列的名称获取序列的下一个值
     *
     * @param con      数据库连接
     * @param sequence 序列名称
     * @return 序列的value
     */
    public static long getSequenceValue(Connection con, String sequence) throws Exception {
        // Builds Oracle-style "select <sequence>.nextval from dual". For example, sequence "SEQ_A"
        // gives "select SEQ_A.nextval from dual".
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        // This stays -1 only when no row comes back; a failing query throws to the caller.
        long result = -1;
        try {
            String sql = new StringBuilder("select ").append(sequence).append(".nextval from dual").toString();
            pstmt = con.prepareStatement(sql);
            rs = pstmt.executeQuery();

            if (rs.next()) {
                result = rs.getLong(1);
            }
        } catch (Exception e) {
            throw e;
        } finally {
            // con is passed to ConnectionHelper.release in every outcome, together with the statement and
            // result set.
            ConnectionHelper.release(rs, pstmt, con);
        }
        return result;
    }

    /**
     * format is a whole select expression placed between "select " and " from dual". The result is
     * "" when there is no row, and null when the column is SQL NULL; an error throws to the caller.
     */
    public static String getSequenceValue2(Connection con, String format) throws Exception {
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        String result = "";
        try {
            String sql = new StringBuilder("select ").append(format).append(" from dual").toString();
            pstmt = con.prepareStatement(sql);
            rs = pstmt.executeQuery();

            if (rs.next()) {
                result = rs.getString(1);
            }
        } catch (Exception e) {
            throw e;
        } finally {
            ConnectionHelper.release(rs, pstmt, con);
        }
        return result;
    }

    /**
     * Same as the String overload, but the expression comes from
     * sequenceFormat.getSequenceString(). A null sequenceFormat throws NullPointerException to the
     * caller, and the statement is still released.
     */
    public static String getSequenceValue2(Connection con, SequenceFormat sequenceFormat) throws Exception {
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        String result = "";
        try {
            String sql = new StringBuilder("select ").append(sequenceFormat.getSequenceString()).append(" from dual").toString();
            pstmt = con.prepareStatement(sql);
            rs = pstmt.executeQuery();

            if (rs.next()) {
                result = rs.getString(1);
            }
        } catch (Exception e) {
            throw e;
        } finally {
            ConnectionHelper.release(rs, pstmt, con);
        }
        return result;
    }

    /**
     * 级联更新,尚未实现,始终返回0
     *
     * @param con
     * @param tablesName
     * @return 0
     */
    public static int cascadedUpdate(Connection con, String[] tablesName, Object value) {

        return 0;
    }


    /**
     * 级联删除,尚未实现,始终返回0
     *
     * @param con       数据库连接
     * @param tables    检查的表
     * @param condition 删除条件
     * @return 0
     */
    public static int cascadedDel(Connection con, String[] tables, Object condition) {
        cascadedUpdate(con, new String[]{"", "", ""}, "");
        return 0;
    }

    /**
     * 检查VO中的某个字段是否存在相应的主表中,尚未实现,始终返回0
     *
     * @param con    数据库连接
     * @param tables 检查的表
     * @param value  特殊的类对象
     * @return 0
     */
    public static int cascadeExist(Connection con, String[] tables, Object value) {
        return 0;
    }

    /**
     * 特殊的方法测试
     *
     * @param args
     * @throws Exception
     */
    public static void main(String[] args) throws Exception {
        update(null, null, null, false);
    }

}
