/*
 * Runs the persistence layer against a live MariaDB database. setUp creates the table and two
 * procedures when needed, loads the PoItem mapping, switches CQueryFactoryTool.DB_TYPE and seeds
 * five rows. Each test then writes or reads through POUtils, CQuery, CQExp, PQuery or DbUtils, and
 * checks the result with plain JDBC through value. All tests share the one static connection and
 * the seeded rows, so a test that changes a seeded row must leave the other tests' assertions
 * true. tearDown restores DB_TYPE and deletes every row whose RUN_ID starts with this run's
 * prefix.
 */
package cn.ralmemex.framework.po;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.ralmemex.framework.exception.FramewokException;
import cn.ralmemex.framework.po.config.Configuration;
import cn.ralmemex.framework.type.NullType;
import cn.ralmemex.framework.utils.DbUtils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs 19, 20 and 23 on MariaDB (DB_TYPE 41): bean writes through POUtils, CQuery and CQExp
 * queries, ComboPager paging, DbUtils.getDbTime and PQuery procedure calls. Rows carry a RUN_ID
 * unique to the run and only those are deleted.
 */
public class MariaDbPoTest {
	/**
	 * System.nanoTime makes the prefix differ from one run to the next, so rows left by an earlier
	 * run are neither read nor deleted here; every RUN_ID this class writes starts with it.
	 */
	static final String RUN = "h4-" + System.nanoTime();
	/** five rows a..e, QTY 1..5, NOTE "x", for the read tests */
	static final String SEEDED = RUN + "-q";
	/**
	 * Opened once in setUp and shared by every test; only tearDown closes it.
	 */
	static Connection con;
	/**
	 * DB_TYPE is a static of the whole JVM, so its value from before setUp is kept here and put
	 * back in tearDown.
	 */
	static int savedDbType;

	@BeforeClass
	public static void setUp() throws Exception {
		con = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/framework", "fw", "fw");
		Statement st = con.createStatement();
		// With if not exists, the table and any rows from earlier runs stay; only this run's
		// RUN_ID values are touched.
		st.execute("create table if not exists T_PO_ITEM (ITEM_ID BIGINT AUTO_INCREMENT PRIMARY KEY, RUN_ID VARCHAR(40),"
				+ " NAME VARCHAR(50), QTY INT, NOTE VARCHAR(50), CREATE_DATE DATETIME)");
		// Adds GRADE to a table created before that column existed; otherwise the statement does
		// nothing.
		st.execute("alter table T_PO_ITEM add column if not exists GRADE SMALLINT");
		// With create or replace, the procedure is redefined on each run, so a changed body takes
		// effect without a manual drop.
		st.execute("create or replace procedure P_PO_LIST(IN p_run VARCHAR(40))"
				+ " select NAME, QTY from T_PO_ITEM where RUN_ID = p_run order by NAME");
		// paged procedure: OUT total, page size, current page, then the caller's parameters
		st.execute("create or replace procedure P_PO_PAGE(OUT p_total INT, IN p_size INT, IN p_page INT, IN p_run VARCHAR(40))"
				+ " begin declare v_off INT default (p_page - 1) * p_size;"
				+ " select count(*) into p_total from T_PO_ITEM where RUN_ID = p_run;"
				+ " select NAME, QTY from T_PO_ITEM where RUN_ID = p_run order by NAME limit v_off, p_size; end");
		st.close();
		// Registers the PoItem mapping that the POUtils bean writes depend on.
		new Configuration().addResource("cn/ralmemex/framework/po/PoItem.bind.xml");
		savedDbType = CQueryFactoryTool.DB_TYPE;
		// 41 is the value PersistenceConfigTest expects for the dbtype cquery_type_mysql_5.
		CQueryFactoryTool.DB_TYPE = 41;
		// NOTE is a literal 'x', so every seeded row starts with a non-null NOTE; the null checks
		// in cqueryRowListMapAndUpdateWithNull rely on only row a becoming null.
		PreparedStatement ps = con.prepareStatement("insert into T_PO_ITEM(RUN_ID, NAME, QTY, NOTE) values(?, ?, ?, 'x')");
		for (int i = 0; i < 5; i++) {
			ps.setString(1, SEEDED);
			// i = 0..4 gives the names a..e with QTY 1..5; for example, i = 2 gives c with QTY 3.
			ps.setString(2, String.valueOf((char) ('a' + i)));
			ps.setInt(3, i + 1);
			ps.executeUpdate();
		}
		ps.close();
	}

	@AfterClass
	public static void tearDown() throws Exception {
		// DB_TYPE is restored before the null check, so it is put back even when setUp failed to
		// connect.
		CQueryFactoryTool.DB_TYPE = savedDbType;
		if (con != null) {
			// The LIKE on RUN + "%" removes the seeded -q rows and the -w rows of
			// beanWritesThroughMapping in one statement.
			PreparedStatement ps = con.prepareStatement("delete from T_PO_ITEM where RUN_ID like ?");
			ps.setString(1, RUN + "%");
			ps.executeUpdate();
			con.close();
		}
	}

	/**
	 * Returns the first column of the first row, or the string "no row" when nothing matches, so
	 * assertNull can tell a NULL column from a missing row. Arguments are bound in order from
	 * parameter 1 with setObject.
	 */
	static Object value(String sql, Object... args) throws Exception {
		PreparedStatement ps = con.prepareStatement(sql);
		for (int i = 0; i < args.length; i++) {
			ps.setObject(i + 1, args[i]);
		}
		ResultSet rs = ps.executeQuery();
		Object v = rs.next() ? rs.getObject(1) : "no row";
		ps.close();
		return v;
	}

	/**
	 * Reads NAME from each row as a Map and keeps the row order, so tests can compare against an
	 * ordered list.
	 */
	static List<String> names(List rows) {
		List<String> l = new ArrayList<String>();
		for (Object row : rows) {
			l.add((String) ((Map) row).get("NAME"));
		}
		return l;
	}

	/**
	 * A bean with only itemId set, used as the condition of update and delete so that one row
	 * matches.
	 */
	static PoItem byId(Long id) {
		PoItem p = new PoItem();
		p.setItemId(id);
		return p;
	}

	/**
	 * qty is null here and adds no condition: updatePoList below matches b1 and b3 by RUN_ID and
	 * NAME alone.
	 */
	static PoItem byName(String run, String name) {
		return new PoItem(run, name, null);
	}

	@Test
	public void beanWritesThroughMapping() throws Exception {
		// Its own RUN_ID suffix keeps these rows out of the seeded set that the read tests count.
		String run = RUN + "-w";
		StringBuffer key = new StringBuffer();
		PoItem item = new PoItem(run, "one", 1);
		item.setCreateDate(new java.util.Date());
		item.setGrade((short) 2);
		// The key buffer receives the generated ITEM_ID as text, which the next line parses.
		assertEquals(1, POUtils.insert(con, item, key));
		Long id = Long.valueOf(key.toString());
		// One query checks both NAME and the Short grade: 'one:2'.
		assertEquals("one:2", value("select concat(NAME, ':', GRADE) from T_PO_ITEM where ITEM_ID = ?", id));
		// no key buffer: the generated key is read but not handed back
		assertEquals(1, POUtils.insert(con, new PoItem(run, "two", 2)));

		PoItem values = new PoItem();
		values.setQty(7);
		values.setNote("upd");
		// byId(id) picks the row and values supplies QTY 7 and NOTE 'upd'; the check below
		// requires both to have been written.
		assertEquals(1, POUtils.update(con, byId(id), values));
		assertEquals(7, value("select QTY from T_PO_ITEM where ITEM_ID = ? and NOTE = 'upd'", id));
		// a condition with no value set is refused instead of updating every row
		con.setAutoCommit(false);
		try {
			// An empty PoItem has no property set, so it gives no condition.
			POUtils.update(con, new PoItem(), values);
			fail("updated without a condition");
		} catch (FramewokException expected) {
		} finally {
			con.rollback();
			con.setAutoCommit(true);
		}

		// After 'one' is deleted only 'two' remains under this RUN_ID; count(*) comes back as a
		// Long, hence 1L.
		assertEquals(1, POUtils.delete(con, byId(id)));
		assertEquals(1L, value("select count(*) from T_PO_ITEM where RUN_ID = ?", run));

		// b2 has no QTY: it still binds the columns the statement was built with from b1
		assertEquals(3, POUtils.insertPoList(con, Arrays.asList(new PoItem(run, "b1", 1), new PoItem(run, "b2", null), new PoItem(run, "b3", 3))));
		// b2 is the only row inserted without QTY, so it is the one row with QTY null.
		assertEquals("b2", value("select NAME from T_PO_ITEM where RUN_ID = ? and QTY is null", run));
		// Each add pairs a condition bean with the values to write; both b1 and b3 get QTY 30.
		UpdatePOList updates = new UpdatePOList();
		for (String name : new String[] { "b1", "b3" }) {
			PoItem v = new PoItem();
			v.setQty(30);
			updates.add(byName(run, name), v);
		}
		assertEquals(2, POUtils.updatePoList(con, updates));
		// Both rows now hold 30, so the sum is 60; toString keeps the check independent of the
		// numeric type the driver returns for sum.
		assertEquals("60", value("select sum(QTY) from T_PO_ITEM where RUN_ID = ? and NAME in ('b1', 'b3')", run).toString());
	}

	@Test
	public void cqueryRowListMapAndUpdateWithNull() throws Exception {
		CQuery q = CQueryFactoryTool.createFactory().createCQuery();
		q.setCommand("select NAME, QTY from T_PO_ITEM where RUN_ID = ? and QTY >= ? order by NAME");
		q.setString(1, SEEDED);
		q.setInt(2, 3);
		// With QTY >= 3 the rows are c, d, e in NAME order, and getDynaBeanMap returns the first
		// one, c.
		DynaBeanMap row = q.getDynaBeanMap("ITEM", con);
		assertEquals("c", row.get("NAME"));
		assertEquals(3, row.get("QTY"));
		assertEquals(Arrays.asList("c", "d", "e"), names(q.getDynaBeanMapList("ITEM", con)));
		// The test expects keys from NAME and values from QTY as strings, "3" rather than 3.
		HashMap expected = new HashMap();
		expected.put("c", "3");
		expected.put("d", "4");
		expected.put("e", "5");
		assertEquals(expected, q.getKeyValueHashMap(con, "NAME", "QTY"));
		// Without column names the test expects the same map, built from the two selected columns.
		assertEquals(expected, q.getKeyValueHashMap(con));

		CQuery u = CQueryFactoryTool.createFactory().createCQuery();
		u.setCommand("update T_PO_ITEM set NOTE = ? where RUN_ID = ? and NAME = ?");
		// setNull with Types.VARCHAR writes SQL NULL into NOTE, for row a only.
		u.setNull(1, Types.VARCHAR);
		u.setString(2, SEEDED);
		u.setString(3, "a");
		assertEquals(1, u.executeUpdate(con));
		// value returns a real null rather than "no row" here, so the row exists and its NOTE is
		// NULL.
		assertNull(value("select NOTE from T_PO_ITEM where RUN_ID = ? and NAME = 'a'", SEEDED));

		// CQExp: a null value becomes "is null"; a NullType value is bound as SQL NULL
		CQExp isNull = CQExp.instance().from("T_PO_ITEM").where().filed("RUN_ID", CQExp.EQ, SEEDED).filed("NOTE", CQExp.EQ, null);
		// The generated SQL is also the assertion message, so a failure shows what was built.
		assertTrue(isNull.getSql(), isNull.getSql().contains("NOTE  is null"));
		// After the update above only a has a NULL NOTE, so the query returns [a].
		assertEquals(Arrays.asList("a"), names(isNull.getDynaBeanMapList("ITEM", con)));
		// <=> is MariaDB's null-safe equality, so NOTE <=> NULL is true only for row a.
		assertEquals(Arrays.asList("a"), names(CQExp.instance().from("T_PO_ITEM").where().filed("RUN_ID", CQExp.EQ, SEEDED)
				.filed("NOTE", "<=>", new NullType()).getDynaBeanMapList("ITEM", con)));
		// a null value with another operator is bound as SQL NULL, and the values after it keep their places
		assertEquals(Arrays.asList("a"), names(CQExp.instance().from("T_PO_ITEM").where().filed("NOTE", "<=>", null)
				.filed("RUN_ID", CQExp.EQ, SEEDED).getDynaBeanMapList("ITEM", con)));
	}

	@Test
	public void cqexpLikeInOrderGroup() throws Exception {
		// LIKE RUN-q% matches only the seeded rows, and IN accepts both an array and a List. b
		// (QTY 2), d (4) and e (5) pass all three filters; a and c fail the NAME list. Descending
		// NAME order gives e, d, b.
		List rows = CQExp.instance().from("T_PO_ITEM").where().filed("RUN_ID", CQExp.LIKE, RUN + "-q%")
				.filed("NAME", CQExp.IN, new String[] { "b", "d", "e" }).filed("QTY", CQExp.IN, Arrays.asList(1, 2, 4, 5))
				.orderByDesc("NAME").getDynaBeanMapList("ITEM", con);
		assertEquals(Arrays.asList("e", "d", "b"), names(rows));

		// select replaces the default column list. Grouping by QTY % 2 splits QTY 1..5 into odd 1,
		// 3, 5 (N = 3) and even 2, 4 (N = 2), and descending ODD puts the odd group first.
		rows = CQExp.instance().select("select QTY % 2 as ODD, count(*) as N from T_PO_ITEM").where().filed("RUN_ID", CQExp.EQ, SEEDED)
				.group("QTY % 2").orderByDesc("ODD").getDynaBeanMapList("ITEM", con);
		assertEquals(2, rows.size());
		assertEquals("1:3", ((Map) rows.get(0)).get("ODD") + ":" + ((Map) rows.get(0)).get("N"));
		assertEquals("0:2", ((Map) rows.get(1)).get("ODD") + ":" + ((Map) rows.get(1)).get("N"));
	}

	/** Pages of two rows over five rows; a page past the end is empty. */
	@Test
	public void comboPagerPagesAndTotal() throws Exception {
		// Page p starts at offset (p - 1) * 2, so page 3 starts at offset 4 (row e) and page 4 at
		// offset 6, past all five rows.
		String[][] expected = { { "a", "b" }, { "c", "d" }, { "e" }, {} };
		for (int page = 1; page <= 4; page++) {
			// A new Pager on each pass keeps totals from the previous page from carrying over.
			Pager pager = new Pager();
			pager.setPageSize(2);
			pager.setCurrentPage(page);
			ComboPager combo = CQExp.instance().from("T_PO_ITEM").where().filed("RUN_ID", CQExp.EQ, SEEDED).orderByAsc("NAME")
					.getDynaBeanMapComboPager("ITEM", pager, con);
			assertEquals("page " + page, Arrays.asList(expected[page - 1]), names(combo.getRs()));
			// The totals cover all five rows on every page, the empty page 4 included, and 5 rows
			// at 2 per page round up to 3 pages.
			assertEquals(5, combo.getPager().getTotalRows());
			assertEquals(3, combo.getPager().getTotalPages());
		}
	}

	@Test
	public void dbTime() throws Exception {
		// Compares the database clock with the JVM clock; the one minute of slack allows for
		// clocks that differ a little.
		long diff = DbUtils.getDbTime(con).getTime() - System.currentTimeMillis();
		assertTrue("db time off by " + diff, Math.abs(diff) < 60000);
		// a null in a value list is bound as SQL NULL, and the values after it keep their places
		PreparedStatement ps = con.prepareStatement("select concat_ws(':', ? is null, ?)");
		// The list is [null, "x"]: null goes to parameter 1 and "x" to parameter 2.
		DbUtils.judgeTypeStatement(ps, new ArrayList<Object>(Arrays.asList(null, "x")));
		ResultSet rs = ps.executeQuery();
		rs.next();
		// "? is null" gives 1 for the bound NULL, and concat_ws joins it with x as "1:x".
		assertEquals("1:x", rs.getString(1));
		ps.close();
	}

	/** Job 23: a list call and a paged call (OUT total, page size, page, then the caller's parameters). */
	@Test
	public void storedProcedureListAndPage() throws Exception {
		PQuery list = PQueryFactoryTool.createFactory().createPQuery();
		// JDBC call escape syntax; the one placeholder is the RUN_ID.
		list.setCommand("{call P_PO_LIST(?)}");
		list.setString(1, SEEDED);
		List rows = list.getDynaBeanMapList("ITEM", con);
		assertEquals(Arrays.asList("a", "b", "c", "d", "e"), names(rows));
		// QTY is read through Number so the check does not depend on which integer class the
		// driver returns.
		assertEquals(5, ((Number) ((Map) rows.get(4)).get("QTY")).intValue());

		PQuery paged = PQueryFactoryTool.createFactory().createPQuery();
		// The command lists one placeholder although P_PO_PAGE takes four; the three paging
		// arguments are left to getDynaBeanMapComboPager.
		paged.setCommand("{call P_PO_PAGE(?)}");
		paged.setString(1, SEEDED);
		Pager pager = new Pager();
		pager.setPageSize(2);
		// Page 2 of size 2 gives v_off = (2 - 1) * 2 = 2 inside the procedure, hence rows c and d.
		pager.setCurrentPage(2);
		ComboPager combo = paged.getDynaBeanMapComboPager("ITEM", pager, con);
		assertEquals(Arrays.asList("c", "d"), names(combo.getRs()));
		// The total comes from the OUT parameter, the count(*) of the five seeded rows.
		assertEquals(5, combo.getPager().getTotalRows());
		assertEquals(2, combo.getPager().getCurrentPage());
		// the same query object fetches the next page
		pager.setCurrentPage(3);
		// Page 3 gives offset 4, which leaves only e.
		assertEquals(Arrays.asList("e"), names(paged.getDynaBeanMapComboPager("ITEM", pager, con).getRs()));
	}
}
