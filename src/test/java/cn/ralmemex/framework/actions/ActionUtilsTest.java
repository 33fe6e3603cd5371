/*
 * Runs test action classes by name through ActionUtils.executeActionFun and checks its 1 or 0
 * result against JobTestActions' counters and table rows. Committed work stays, rolled-back work
 * is gone, and an unknown class name gives 0. JobTestActions keeps static state, so it is reset
 * before the checks and after each test.
 */
package cn.ralmemex.framework.actions;

import static org.junit.Assert.assertEquals;

import cn.ralmemex.framework.WebApp;
import cn.ralmemex.framework.jobs.JobTestActions;

import org.junit.After;
import org.junit.Test;

/** Job 26: ActionUtils.executeActionFun runs an action outside a request on its own connection. */
public class ActionUtilsTest {

	@After
	public void tearDown() throws Exception {
		JobTestActions.reset();
	}

	@Test
	public void commitsOnOneAndRollsBackOtherwise() throws Exception {
		WebApp.url("/");
		JobTestActions.reset();
		assertEquals(1, ActionUtils.executeActionFun(JobTestActions.Commit.class.getName()));
		assertEquals(0, ActionUtils.executeActionFun(JobTestActions.Rollback.class.getName()));
		assertEquals(0, ActionUtils.executeActionFun("cn.ralmemex.framework.actions.NoSuchAction"));
		assertEquals(1, JobTestActions.rollbacks.get());
		assertEquals(1, JobTestActions.rows("Commit"));
		assertEquals(0, JobTestActions.rows("Rollback"));
	}
}
