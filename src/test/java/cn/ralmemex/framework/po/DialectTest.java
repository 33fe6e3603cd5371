/*
 * Runs the PO layer's Oracle and MSSQL code paths on in-memory H2 databases in compatibility
 * modes, choosing the dialect through the static CQueryFactoryTool.DB_TYPE. setUp loads the PoItem
 * bind configuration and saves DB_TYPE; tearDown restores it and closes the last connection h2
 * opened. assertPages is the paging check shared by both tests, and assertFails requires each call
 * to throw SQLException.
 */
package cn.ralmemex.framework.po;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.ralmemex.framework.po.config.Configuration;
import cn.ralmemex.framework.utils.DbUtils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Jobs 21 and 22: the Oracle 10g and MSSQL 2000/2005 dialects on H2 in MODE=Oracle and
 * MODE=MSSQLServer (sequences, SequenceFormat keys, paging, server time).
 */
public class DialectTest {
	/**
	 * Restored after each test, because DB_TYPE is static and other test classes depend on it.
	 */
	private int savedDbType;
	/**
	 * The connection from the last h2 call; tearDown closes it, and H2 then drops that in-memory
	 * database.
	 */
	private Connection con;

	@Before
	public void setUp() throws Exception {
		// Loads the PoItem bind mapping that the inserts and sequence calls rely on.
		new Configuration().addResource("cn/ralmemex/framework/po/PoItem.bind.xml");
		savedDbType = CQueryFactoryTool.DB_TYPE;
	}

	@After
	public void tearDown() throws Exception {
		CQueryFactoryTool.DB_TYPE = savedDbType;
		if (con != null) {
			con.close();
		}
	}

	Connection h2(String mode, String... sqls) throws Exception {
		// The mode plus nanoTime gives each call its own database, so no two tests share tables or
		// sequences.
		con = DriverManager.getConnection("jdbc:h2:mem:po_" + mode + System.nanoTime() + ";MODE=" + mode);
		Statement st = con.createStatement();
		for (String sql : sqls) {
			st.execute(sql);
		}
		st.close();
		return con;
	}

	static String value(Connection con, String sql, Object arg) throws Exception {
		PreparedStatement ps = con.prepareStatement(sql);
		ps.setObject(1, arg);
		ResultSet rs = ps.executeQuery();
		// Returns "no row" instead of null, so a failed assertion shows why.
		String v = rs.next() ? rs.getString(1) : "no row";
		ps.close();
		return v;
	}

	static void assertNow(Date dbTime) {
		long diff = dbTime.getTime() - System.currentTimeMillis();
		// The database clock must be within a minute of the JVM clock, in either direction.
		assertTrue("db time off by " + diff, Math.abs(diff) < 60000);
	}

	/** Pages of two rows over the five rows a..e with QTY > 0; page 4 is past the end. */
	static void assertPages(Connection con) throws Exception {
		// Page size 2 over five rows gives [a,b], [c,d], [e] and then an empty page 4, while the
		// total stays 5 on every page.
		String[][] expected = { { "a", "b" }, { "c", "d" }, { "e" }, {} };
		for (int page = 1; page <= 4; page++) {
			Pager pager = new Pager();
			pager.setPageSize(2);
			pager.setCurrentPage(page);
			ComboPager combo = CQExp.instance().from("T_PO_ITEM").where().filed("QTY", CQExp.GREATER, 0).orderByAsc("NAME")
					.getDynaBeanMapComboPager("ITEM", pager, con);
			List<String> names = new ArrayList<String>();
			for (Object row : combo.getRs()) {
				names.add((String) ((Map) row).get("NAME"));
			}
			assertEquals("db type " + CQueryFactoryTool.DB_TYPE + " page " + page, Arrays.asList(expected[page - 1]), names);
			assertEquals(5, combo.getPager().getTotalRows());
		}
	}

	@Test
	public void oracleSequencesKeysPagingAndTime() throws Exception {
		// The dialect value the Oracle test uses.
		CQueryFactoryTool.DB_TYPE = 11;
		Connection con = h2("Oracle", "create sequence SEQ_PO_ITEM", "create table T_PO_ITEM (ITEM_ID NUMBER(20) primary key,"
				+ " RUN_ID VARCHAR2(40), NAME VARCHAR2(50), QTY NUMBER(9), NOTE VARCHAR2(50), CREATE_DATE DATE)");
		StringBuffer key = new StringBuffer();
		// With a key buffer, the key is taken from the sequence first: the first nextval is 1, and
		// it is written into the buffer as text.
		assertEquals(1, POUtils.insert(con, new PoItem("o", "a", 1), key));
		assertEquals("1", key.toString());
		assertEquals("a", value(con, "select NAME from T_PO_ITEM where ITEM_ID = ?", 1));

		Date dbTime = DbUtils.getDbTime(con);
		assertNow(dbTime);
		key = new StringBuffer();
		// SequenceFormat puts the database date in yyyyMMdd form before the next sequence value,
		// 2. The expected key uses dbTime, so it matches unless midnight passes between the two
		// calls.
		assertEquals(1, POUtils.insert(con, new PoItem("o", "b", 2), false, key, new SequenceFormat("ITEM_ID", "yyyyMMdd", "SEQ_PO_ITEM")));
		assertEquals(new SimpleDateFormat("yyyyMMdd").format(dbTime) + "2", key.toString());
		assertEquals("b", value(con, "select NAME from T_PO_ITEM where ITEM_ID = ?", Long.valueOf(key.toString())));

		// Two values have been used, so this call returns 3.
		assertEquals(3L, POUtils.getSequenceValue(con, "SEQ_PO_ITEM"));
		// without a key buffer the sequence runs inside the insert
		assertEquals(1, POUtils.insert(con, new PoItem("o", "c", 3)));
		// The sequence ran inside the insert and gave 4.
		assertEquals("c", value(con, "select NAME from T_PO_ITEM where ITEM_ID = ?", 4));
		assertEquals(2, POUtils.insertPoList(con, Arrays.asList(new PoItem("o", "d", 4), new PoItem("o", "e", 5))));
		assertPages(con);

		// with the sequence gone a keyed insert fails rather than writing key -1, and so do the key queries
		con.createStatement().execute("drop sequence SEQ_PO_ITEM");
		assertFails(() -> POUtils.insert(con, new PoItem("o", "f", 6), new StringBuffer()),
				() -> POUtils.getSequenceValue2(con, "SEQ_PO_ITEM.nextval"), () -> POUtils.getSequenceValue2(con, new SequenceFormat("yyyyMMdd", "SEQ_PO_ITEM")));
		// The failed insert left no row named f.
		assertEquals("0", value(con, "select count(*) from T_PO_ITEM where NAME = ?", "f"));
	}

	/**
	 * Each call must throw SQLException. A call that returns normally fails the test, and any
	 * other exception type propagates out of assertFails.
	 */
	static void assertFails(Callable<?>... calls) throws Exception {
		for (Callable<?> call : calls) {
			try {
				call.call();
				fail("no SQLException");
			} catch (SQLException expected) {
			}
		}
	}

	@Test
	public void mssql2000And2005PagingAndTime() throws Exception {
		// Six rows inserted out of name order, so the sort is what orders the pages. z has QTY 0
		// and is excluded by the paging filter.
		Connection con = h2("MSSQLServer", "create table T_PO_ITEM (ITEM_ID INT primary key, NAME VARCHAR(50), QTY INT)",
				"insert into T_PO_ITEM values (1, 'c', 3), (2, 'a', 1), (3, 'e', 5), (4, 'b', 2), (5, 'd', 4), (6, 'z', 0)");
		// A single pager is reused for both dialect values and the refused query.
		Pager pager = new Pager();
		pager.setPageSize(2);
		for (int dbType : new int[] { 21, 22 }) {
			CQueryFactoryTool.DB_TYPE = dbType;
			assertPages(con);
			assertNow(DbUtils.getDbTime(con));
			// setNull binds SQL NULL in the count and the page query
			CQuery q = CQueryFactoryTool.createFactory().createCQuery();
			// QTY > 3 matches d (4) and e (5), so one page of size 2 holds both rows.
			q.setCommand("select NAME from T_PO_ITEM where QTY > 3 and ? is null order by NAME");
			q.setNull(1, Types.VARCHAR);
			assertEquals(2, q.getDynaBeanMapComboPager("ITEM", pager, con).getRs().size());
		}
		// a page query the database refuses (no such sort column) is an error, not an empty page
		assertFails(() -> CQExp.instance().from("T_PO_ITEM").where().orderByAsc("NO_SUCH").getDynaBeanMapComboPager("ITEM", pager, con));
	}
}
