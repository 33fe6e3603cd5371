/*
 * Tests how JobTaskService schedules TG_JOB_TASK rows and how JobRun's control calls behave.
 * JobTestActions' Commit and Rollback count their runs and write T_JOB_RUN rows. Counters and this
 * JVM's run rows are reset before and after each test. Teardown first cancels every job in the
 * JobRun singleton, so no pending run adds counts after the reset, and then deletes the task rows
 * the test inserted, which are tracked in ids.
 */
package cn.ralmemex.framework.jobs;

import static cn.ralmemex.framework.jobs.JobTestActions.await;
import static cn.ralmemex.framework.jobs.JobTestActions.commits;
import static cn.ralmemex.framework.jobs.JobTestActions.rollbacks;
import static cn.ralmemex.framework.jobs.JobTestActions.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.ralmemex.framework.WebApp;
import cn.ralmemex.framework.connection.ConnectionHelper;
import cn.ralmemex.framework.service.JobTaskService;
import cn.ralmemex.framework.utils.DateUtils;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Job 25: JobTaskService runs the TG_JOB_TASK rows; the JobRun control calls. */
public class JobTaskTest {
	/**
	 * Full class names are stored as ACTION_NAME, and the service instantiates the action from
	 * that name.
	 */
	private static final String COMMIT = JobTestActions.Commit.class.getName();
	private static final String ROLLBACK = JobTestActions.Rollback.class.getName();

	/**
	 * TASK_IDs inserted through row, deleted in tearDown.
	 */
	private final List<Integer> ids = new ArrayList<Integer>();

	@Before
	public void setUp() throws Exception {
		JobTestActions.reset();
	}

	@After
	public void tearDown() throws Exception {
		JobRun.getInstance().canelAllJob();
		for (Integer id : ids) {
			JobTestActions.sql("delete from TG_JOB_TASK where TASK_ID=?", id);
		}
		JobTestActions.reset();
	}

	@Test
	public void serviceRunsEachRowAtItsTime() throws Exception {
		WebApp.url("/");
		// Arguments to row are id, action, type, begin, delay, period and run times. 9000 names a
		// class that does not exist and has delay 0.
		row(9000, "cn.ralmemex.framework.jobs.NoSuchAction", "delay", null, 0L, null, null);
		row(9001, COMMIT, "delay", null, 100L, null, null); // NULL PERIOD: runs once
		row(9002, ROLLBACK, "time", new Date(), null, 100L, 2); // returns 0; RUN_TIMES 2
		row(9003, COMMIT, "delay", null, 60000L, null, null); // cancelled before its time
		// All four rows are scheduled, the one with the missing class included, so the count is 4.
		assertEquals(4, JobTaskService.runJobTaskService());
		JobRun run = JobRun.getInstance();
		assertTrue(Arrays.asList(run.getAllJobName()).containsAll(Arrays.asList("9000", "9001", "9002", "9003")));
		// cancelJob reports true and removes the name, so 9003 never runs.
		assertTrue(run.cancelJob(9003));
		assertFalse(Arrays.asList(run.getAllJobName()).contains("9003"));

		// the missing class (run first) leaves the shared Timer working for the rows after it
		await(() -> commits.get() == 1 && rollbacks.get() == 2);
		// Once the counts are reached, a further 400 ms shows there are no extra runs: 9001 ran
		// once and 9002 ran exactly RUN_TIMES, twice.
		Thread.sleep(400);
		assertEquals(1, commits.get());
		assertEquals(2, rollbacks.get());
		// 9002 leaves jobMap after its last run.
		assertFalse(run.jobMap.containsKey(9002));
		// Commit returns 1 and its row stays; Rollback returns 0, and none of its rows remain.
		assertEquals(1, rows("Commit"));
		assertEquals(0, rows("Rollback"));
	}

	@Test
	public void controlCallsRunAJobByName() throws Exception {
		WebApp.url("/");
		JobRun run = JobRun.getInstance();
		// The first call gives one run; the second, with a start date and a 100 ms interval,
		// repeats until cancelled, so the count reaches at least 3.
		assertTrue(run.runJob(COMMIT, 50));
		await(() -> commits.get() == 1);
		assertTrue(run.runJob(COMMIT, new Date(), 100));
		await(() -> commits.get() >= 3);
		assertTrue(run.canelAllJob());
		// 200 ms lets a run already in progress finish; the count must then hold still for 300 ms.
		// Every run commits, so the row count equals it.
		Thread.sleep(200);
		int n = commits.get();
		Thread.sleep(300);
		assertEquals(n, commits.get());
		assertEquals(n, rows("Commit"));
	}

	@Test
	public void startedExampleRunsAnInsertedRow() throws Exception {
		// The example's JobTaskService reads the rows when the web app starts; when it started
		// earlier in this JVM, the service is run again.
		row(9010, COMMIT, "delay", null, 0L, null, null);
		WebApp.url("/");
		if (!JobRun.getInstance().jobMap.containsKey(9010)) {
			JobTaskService.runJobTaskService();
		}
		// Passes only when the inserted row's action has run and committed.
		await(() -> rows("Commit") == 1);
	}

	@Test
	public void updateJobTaskBindsEveryField() throws Exception {
		WebApp.url("/");
		row(9020, COMMIT, "delay", null, 0L, null, null);
		// Every field differs from the inserted row, so each bound parameter shows up in the
		// stored values.
		CuspJobTaskPO po = new CuspJobTaskPO();
		po.setTaskId(9020);
		po.setActionName(ROLLBACK);
		po.setActionDesc("d");
		po.setTaskType("time");
		po.setTaskStatus("0");
		po.setTaskPriority(3);
		po.setBeginTime(DateUtils.parse("2030-01-02 03:04:05"));
		po.setDelay(5L);
		po.setRunTimes(2);
		po.setPeriod(60000L);
		Connection con = ConnectionHelper.getConnection();
		try {
			// Autocommit lets the plain JDBC read below see the update.
			con.setAutoCommit(true);
			assertEquals(1, CuspJobTaskDAO.updateJobTask(con, po));
		} finally {
			ConnectionHelper.finalRelease(con);
		}
		// concat_ws joins the columns in the order listed. UPDATE_BY is expected as 1, although
		// the test never sets it on the object.
		assertEquals(ROLLBACK + "|d|time|0|3|2030-01-02 03:04:05|5|60000|2|1", JobTestActions.value("select concat_ws('|', ACTION_NAME, "
				+ "ACTION_DESC, TASK_TYPE, TASK_STATUS, TASK_PRIORITY, BEGIN_TIME, DELAY, PERIOD, RUN_TIMES, UPDATE_BY) from TG_JOB_TASK where TASK_ID=9020"));
	}

	/**
	 * Deletes any existing row with this id first, so a rerun after an aborted test cannot
	 * collide. Status is always '1', and a begin date becomes a Timestamp or stays null.
	 */
	private void row(int id, String action, String type, Date begin, Long delay, Long period, Integer runTimes) throws Exception {
		JobTestActions.sql("delete from TG_JOB_TASK where TASK_ID=?", id);
		JobTestActions.sql("insert into TG_JOB_TASK (TASK_ID, ACTION_NAME, TASK_TYPE, TASK_STATUS, BEGIN_TIME, DELAY, PERIOD, RUN_TIMES) values (?, ?, ?, '1', ?, ?, ?, ?)",
				id, action, type, begin == null ? null : new Timestamp(begin.getTime()), delay, period, runTimes);
		ids.add(id);
	}
}
