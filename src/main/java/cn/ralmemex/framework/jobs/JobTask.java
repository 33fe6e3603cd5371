/*
 * A TimerTask that, on each run, loads the action class named in its CuspJobTaskPO by reflection
 * and calls its execute(ActionContext) inside one transaction. Tasks built from a PO with
 * RUN_TIMES of 1 or more cancel themselves after that many runs. Cancelling also removes the task
 * from JobRun's jobMap by task id.
 */
package cn.ralmemex.framework.jobs;

import cn.ralmemex.framework.connection.ConnectionHelper;
import cn.ralmemex.framework.context.ActionContext;
import cn.ralmemex.framework.log.LogService;
import cn.ralmemex.framework.log.Logger;
import cn.ralmemex.framework.utils.ReflectHelper;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.util.TimerTask;

/**
 * 定时任务执行线程
 * 
 */
public class JobTask extends TimerTask {

	static private Logger logger = LogService.newInstance().getLogger(
			JobTask.class.getName());
	private String taskName = null;
	private boolean isNeedCount = false;
	private int count = 0;
	private int total = 0;

	private CuspJobTaskPO jobTaskPO = null;

	public JobTask() {
		this.taskName = "";
	}

	public JobTask(String taskName) {
		this.taskName = taskName;
		// Run by name (JobRun.runJob): the name is the action class name.
		this.jobTaskPO = new CuspJobTaskPO();
		this.jobTaskPO.setActionName(taskName);
	}

	public JobTask(CuspJobTaskPO jobTaskPO) {
		this.jobTaskPO = jobTaskPO;
		// For example, RUN_TIMES 3 makes the task cancel itself after its third run, while 0 means
		// no limit while the timer keeps repeating it.
		this.isNeedCount = jobTaskPO.getRunTimes() >= 1;
		this.total = jobTaskPO.getRunTimes(); // 运行次数
	}

	public JobTask(String taskName, int total) {
		this.taskName = taskName;
		this.isNeedCount = total >= 1;
		this.total = total;
	}

	public void run() {
		// 此处可执行任何代码，实现任何功能
		try {
			executeActionFun(jobTaskPO.getActionName());
		} catch (Exception e) {
			logger.debug("JobTask run异常..", e);
		}
		// 判断执行次数.
		if (isNeedCount) {
			// The count rises after the action finishes, whether it succeeded or failed. cancel
			// stops later runs, not the one in progress.
			count++;
			if (total == count) {
				this.cancel();
			}
		}
		System.out
				.println("id " + getJobTaskPO().getTaskId() + "  " + jobTaskPO.getActionName() + " start...");
	}

	public boolean cancel() {
		// The task id is used as the key, which matches the map filled by JobRun.runAllJobs.
		JobRun.getInstance().jobMap.remove(getJobTaskPO().getTaskId()); // 将要运行的任务移除.
		// 此处可实现具体代码，在任务取消时执行
		System.out.println(jobTaskPO.getActionName() + " cancel...");
		return super.cancel();
	}

	/**
	 * @return the jobTaskPO
	 */
	public CuspJobTaskPO getJobTaskPO() {
		return jobTaskPO;
	}

	/**
	 * @param jobTaskPO
	 *            the jobTaskPO to set
	 */
	public void setJobTaskPO(CuspJobTaskPO jobTaskPO) {
		this.jobTaskPO = jobTaskPO;
	}
	
	
	/**
	 * 反射执行每个任务.
	 * @param actionClassName
	 * @throws Exception
	 */
	public static int executeActionFun(String actionClassName) throws Exception {
		Class cls = null;
		ActionContext context = new ActionContext();
		Connection con = null;
		try {

			con = ConnectionHelper.getConnection();
			con.setAutoCommit(false);
			context.setConection(con);

			Method method = null;
			Object result = null; // 方法的返回值
			cls = ReflectHelper.classForName(actionClassName);
			Object instance = cls.newInstance();// 对象实例

			// getMethod matches exact parameter types, so the action must declare a public execute
			// whose parameter type is exactly ActionContext.
			method = cls.getMethod("execute", new Class[] { context.getClass() });
			result = method.invoke(instance, new Object[] { context });
			// The transaction is committed only when the result's string form is "1". A null
			// result throws, and the exception is caught below, which returns 0.
			if (result.toString().equals("1")) {
				con.commit();
			} else {
				con.rollback();
				return 0;
			}
		} catch (Exception e) {
			logger.error("执行: " + actionClassName + " 异常", e);
			return 0;
		} finally {
			ConnectionHelper.finalRelease(con);
		}
		return 1;
	}

}
