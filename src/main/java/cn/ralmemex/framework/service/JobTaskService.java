/*
 * Runs the stored job tasks once, when StartService is true. After a five-second pause it reads
 * every job task record over one connection and passes the list to JobRun.runAllJobs.
 */
package cn.ralmemex.framework.service;

import cn.ralmemex.framework.connection.ConnectionHelper;
import cn.ralmemex.framework.jobs.CuspJobTaskDAO;
import cn.ralmemex.framework.jobs.JobRun;
import cn.ralmemex.framework.log.LogService;
import cn.ralmemex.framework.log.Logger;

import java.sql.Connection;
import java.util.HashMap;
import java.util.List;

/**
 *  定时子任务
 *
 */
public class JobTaskService implements Service {
	private static Logger  logger =  LogService.newInstance().getLogger(JobTaskService.class.getName());
	
	public void destory() throws Exception {

	}

	public String getName() {
		return null;
	}

	@SuppressWarnings("unchecked")
	public void initialize(HashMap paraMap) {
		String sStartService = (String) paraMap.get("StartService");
		if (sStartService.equalsIgnoreCase("true")) {		
		 		try {
		 			// A failure is logged at debug level only and not rethrown.
		 			runJobTaskService();
		 		} catch (Exception e) {
		 			logger.debug("TaskJob运行失败....",e);
		 		}
		}
	}

	public static int runJobTaskService() throws Exception {
		Connection con=null;
		int r=0;
		try {
			// Blocks the initializing thread for five seconds before connecting.
			Thread.sleep(5000);
			con=ConnectionHelper.getConnection();
			con.setAutoCommit(false);
			List list=CuspJobTaskDAO.getAllCuspJobTaskPO(con);
			// The count from runAllJobs is logged and returned after the commit.
			r=JobRun.getInstance().runAllJobs(list);
		    con.commit();
		    logger.debug("TaskJob运行成功="+r);
		} catch (Exception e) {
			logger.debug("TaskJob运行失败....",e);
			throw e;
		}finally{
			// The connection is released whether the run succeeded or threw.
			ConnectionHelper.finalRelease(con);	
		}
		return r;
	}

}
