package cn.ralmemex.framework.jobs;

import static org.junit.Assert.assertTrue;

import cn.ralmemex.framework.actions.Action;
import cn.ralmemex.framework.context.ActionContext;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Actions for the job and ActionUtils tests. Each run counts itself and writes a T_JOB_RUN row on
 * the connection it is handed, marked with this JVM's MARK (other test JVMs share the database
 * and may run these rows too); Commit returns 1, Rollback 0. The setup SQL goes through a plain
 * JDBC connection, so rows can be inserted before the example web app (and its pool) starts.
 */
public class JobTestActions {
	public static final String MARK = UUID.randomUUID().toString();
	public static final AtomicInteger commits = new AtomicInteger();
	public static final AtomicInteger rollbacks = new AtomicInteger();

	public static class Commit implements Action {
		public int execute(ActionContext ac) {
			commits.incrementAndGet();
			return write(ac, "Commit", 1);
		}
	}

	public static class Rollback implements Action {
		public int execute(ActionContext ac) {
			rollbacks.incrementAndGet();
			return write(ac, "Rollback", 0);
		}
	}

	private static int write(ActionContext ac, String name, int result) {
		try (PreparedStatement ps = ac.getConection().prepareStatement("insert into T_JOB_RUN (MARK, NAME) values (?, ?)")) {
			ps.setString(1, MARK);
			ps.setString(2, name);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		return result;
	}

	/** Creates T_JOB_RUN, deletes this JVM's rows and zeroes the counts. */
	public static void reset() throws Exception {
		sql("create table if not exists T_JOB_RUN (MARK varchar(64), NAME varchar(32))");
		sql("delete from T_JOB_RUN where MARK=?", MARK);
		commits.set(0);
		rollbacks.set(0);
	}

	/** Rows of this JVM committed by the action named. */
	public static int rows(String name) throws Exception {
		return Integer.parseInt(value("select count(*) from T_JOB_RUN where MARK=? and NAME=?", MARK, name));
	}

	public static int sql(String sql, Object... params) throws Exception {
		try (Connection con = connect(); PreparedStatement ps = prepare(con, sql, params)) {
			return ps.executeUpdate();
		}
	}

	public static String value(String sql, Object... params) throws Exception {
		try (Connection con = connect(); PreparedStatement ps = prepare(con, sql, params); ResultSet rs = ps.executeQuery()) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/** Waits up to 15 s for the condition. */
	public static void await(Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 15000; !condition.call(); Thread.sleep(50)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
		}
	}

	private static Connection connect() throws SQLException {
		return DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/framework", "fw", "fw");
	}

	private static PreparedStatement prepare(Connection con, String sql, Object... params) throws SQLException {
		PreparedStatement ps = con.prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			ps.setObject(i + 1, params[i]);
		}
		return ps;
	}
}
