/*
 * Reads and updates rows of the TG_JOB_TASK table, which holds scheduled job definitions. Each
 * method takes a Connection and releases it through ConnectionHelper before returning, so a
 * connection serves one call and the caller must not reuse it. SQL errors are printed and turned
 * into an empty or partial result, or a count of 0, rather than thrown, except in getCuspJobTask.
 * getAllCuspJobTaskPO wraps every row in a JobTask for JobRun to schedule. updateJobTask writes
 * only the fields that are set, binding them through setRightType.
 */
package cn.ralmemex.framework.jobs;

import cn.ralmemex.framework.connection.ConnectionHelper;
import cn.ralmemex.framework.po.CQuery;
import cn.ralmemex.framework.po.CQueryFactoryTool;
import cn.ralmemex.framework.po.DynaBeanMap;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class CuspJobTaskDAO {
	/**
	 * Builds one CuspJobTaskPO per row, in TASK_ID order, and wraps it in a JobTask. If reading
	 * fails midway, the rows read so far are still returned.
	 */
	public static List getAllCuspJobTaskPO(Connection con) {
		List<JobTask> list = new LinkedList<JobTask>();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		CuspJobTaskPO jobTaskPO;
		try {
			String sql = "select * from TG_JOB_TASK order by TASK_ID";
			pstmt = con.prepareStatement(sql);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				jobTaskPO = new CuspJobTaskPO();
				jobTaskPO.setActionDesc(rs.getString("ACTION_DESC"));
				jobTaskPO.setActionName(rs.getString("ACTION_NAME"));
				// Timestamps are copied into plain java.util.Date values; a NULL column stays
				// null.
				Timestamp BeginTime = rs.getTimestamp("BEGIN_TIME");
				jobTaskPO.setBeginTime(BeginTime == null ? null
						: new Date(BeginTime.getTime()));
				jobTaskPO.setCreateBy(rs.getString("CREATE_BY"));
				Timestamp CreateDate = rs.getTimestamp("CREATE_DATE");
				jobTaskPO.setCreateDate(CreateDate == null ? null : new Date(
						CreateDate.getTime()));
				// getLong, getInt and getShort return 0 for SQL NULL, so an empty DELAY, RUN_TIMES
				// or TASK_PRIORITY arrives as 0; an empty PERIOD stays null, so the row runs once.
				jobTaskPO.setDelay(rs.getLong("DELAY"));
				jobTaskPO.setPeriod(rs.getObject("PERIOD") == null ? null : rs.getLong("PERIOD"));
				jobTaskPO.setRunTimes(rs.getInt("RUN_TIMES"));
				jobTaskPO.setTaskId(rs.getInt("TASK_ID"));
				jobTaskPO.setTaskPriority(rs.getShort("TASK_PRIORITY"));
				jobTaskPO.setTaskStatus(rs.getString("TASK_STATUS"));
				jobTaskPO.setTaskType(rs.getString("TASK_TYPE"));
				jobTaskPO.setUpdateBy(rs.getString("UPDATE_BY"));
				Timestamp UpdateDate = rs.getTimestamp("UPDATE_DATE");
				jobTaskPO.setUpdateDate(UpdateDate == null ? null : new Date(
						UpdateDate.getTime()));
				JobTask jobTask = new JobTask(jobTaskPO);
				list.add(jobTask);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return list;
		} finally {
			// This runs on both the normal and the failing path, so the passed-in connection is
			// always released here.
			ConnectionHelper.release(rs, pstmt, con);
		}
		return list;
	}

	/**
	 * Sets the same TASK_STATUS on every row, with no WHERE clause, and returns the number of rows
	 * changed, or 0 on failure.
	 */
	public static int updateAllJobTaskStatus(Connection con, String status) {
		PreparedStatement pstmt = null;
		int r = 0;
		try {
			String sql = "update TG_JOB_TASK set TASK_STATUS=?";
			pstmt = con.prepareStatement(sql);
			pstmt.setString(1, status);
			r = pstmt.executeUpdate();
		} catch (Exception e) {
			e.printStackTrace();
			return r;
		} finally {
			ConnectionHelper.release(pstmt, con);
		}
		return r;
	}

	/**
	 * Builds a partial UPDATE: each non-null field of the PO adds one "COL=?, " fragment and one
	 * value, in the same order. Null fields leave their columns unchanged. For example, a PO with
	 * only TaskStatus "0" and TaskId 7 gives "set TASK_STATUS=?, UPDATE_BY=?,UPDATE_DATE=? where
	 * TASK_ID=?" with values "0", "1", now, 7.
	 */
	public static int updateJobTask(Connection con, CuspJobTaskPO cuspJobTaskPO) {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		int r = 0;
		try {
			ArrayList<Object> paramsList = new ArrayList<Object>();
			StringBuffer sbSql = new StringBuffer("update TG_JOB_TASK set ");
			if (cuspJobTaskPO.getActionName() != null) {
				sbSql.append(" ACTION_NAME=?, ");
				paramsList.add(cuspJobTaskPO.getActionName());
			}
			if (cuspJobTaskPO.getActionDesc() != null) {
				sbSql.append(" ACTION_DESC=?, ");
				paramsList.add(cuspJobTaskPO.getActionDesc());
			}
			if (cuspJobTaskPO.getTaskType() != null) {
				sbSql.append(" TASK_TYPE=?, ");
				paramsList.add(cuspJobTaskPO.getTaskType());
			}
			if (cuspJobTaskPO.getTaskStatus() != null) {
				sbSql.append(" TASK_STATUS=?, ");
				paramsList.add(cuspJobTaskPO.getTaskStatus());
			}
			if (cuspJobTaskPO.getTaskPriority() != null) {
				sbSql.append(" TASK_PRIORITY=?, ");
				paramsList.add(cuspJobTaskPO.getTaskPriority());
			}
			if (cuspJobTaskPO.getBeginTime() != null) {
				sbSql.append(" BEGIN_TIME=?, ");
				paramsList.add(cuspJobTaskPO.getBeginTime());

			}
			if (cuspJobTaskPO.getDelay() != null) {
				sbSql.append(" DELAY=?, ");
				paramsList.add(cuspJobTaskPO.getDelay());
			}
			if (cuspJobTaskPO.getRunTimes() != null) {
				sbSql.append(" RUN_TIMES=?, ");
				paramsList.add(cuspJobTaskPO.getRunTimes());
			}
			if (cuspJobTaskPO.getPeriod() != null) {
				sbSql.append(" PERIOD=?, ");
				paramsList.add(cuspJobTaskPO.getPeriod());
			}
			// Because this fixed tail always follows, the trailing comma left by the last optional
			// fragment is always followed by another column. UPDATE_BY is always written as "1",
			// and UPDATE_DATE is the current time.
			sbSql.append(" UPDATE_BY=?,UPDATE_DATE=? where TASK_ID=? ");
			paramsList.add("1");
			paramsList.add(new Timestamp(System.currentTimeMillis()));
			paramsList.add(cuspJobTaskPO.getTaskId());
			pstmt = con.prepareStatement(sbSql.toString());
			setRightType(pstmt, paramsList, 1);
			r = pstmt.executeUpdate();
		} catch (Exception e) {
			e.printStackTrace();
			return r;
		} finally {
			ConnectionHelper.release(rs, pstmt, con);
		}
		return r;
	}

	/**
	 * Unlike the other methods, this one lets exceptions propagate and does not itself release the
	 * connection. It binds taskid to parameter 1 and returns what the query reports for table
	 * TG_JOB_TASK.
	 */
	public static DynaBeanMap getCuspJobTask(Connection con, int taskid)
			throws Exception {
		CQuery query = CQueryFactoryTool.createFactory().createCQuery();
		String sql = "select  * from TG_JOB_TASK where TASK_ID=?";
		query.setCommand(sql);
		query.setInt(1, taskid);
		return query.getDynaBeanMap("TG_JOB_TASK", con);
	}

	/**
	 * Binds each value to the next placeholder, starting at index i, using the setter that matches
	 * the value's runtime type. It returns the index after the last one bound, so a caller can
	 * keep binding from there.
	 */
	public static int setRightType(PreparedStatement pstmt, ArrayList params,
			int i) throws SQLException {

		for (Object param : params) {

			if (param instanceof Integer) {
				pstmt.setInt(i++, (Integer) param);
			} else if (param instanceof Long) {
				pstmt.setLong(i++, (Long) param);
			} else if (param instanceof Double) {
				pstmt.setDouble(i++, (Double) param);
			} else if (param instanceof Float) {
				pstmt.setFloat(i++, (Float) param);
			} else if (param instanceof String) {
				pstmt.setString(i++, (String) param);
			} else if (param instanceof Boolean) {
				pstmt.setBoolean(i++, (Boolean) param);
			} else if (param instanceof Character) {
				pstmt.setString(i++, param.toString());
			} else if (param instanceof BigDecimal) {
				pstmt.setBigDecimal(i++, (BigDecimal) param);
			} else if (param instanceof BigInteger) {
				pstmt.setBigDecimal(i++, new BigDecimal((BigInteger) param));
			} else if (param instanceof java.sql.Date) {
				pstmt.setDate(i++, (java.sql.Date) param);
			} else if (param instanceof Time) {
				pstmt.setTime(i++, (Time) param);
			} else if (param instanceof Timestamp) {
				pstmt.setTimestamp(i++, (Timestamp) param);
			} else if (param instanceof Date) {
				pstmt.setTimestamp(i++, new Timestamp(((Date) param).getTime()));
			} else if (param == null) {
				pstmt.setNull(i++, java.sql.Types.NULL);
			}
		}
		return i;
	}
}
