/*
 * Checks the date, text, file, stream, tree and HTTP helpers against fixed inputs whose results
 * can be worked out by hand. Each test stands alone: files go to a TemporaryFolder, and the HTTP
 * check runs its own server on a free local port and stops it in finally.
 */
package cn.ralmemex.framework.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.IntStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Jobs 30-32: date, text, file and stream helpers, on values worked out by hand. */
public class HelpersTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void dates() throws Exception {
		// d and e are three seconds apart across the end of the leap-day month: 2024-02-29
		// 23:59:58 and 2024-03-01 00:00:01.
		Date d = DateUtils.parse("2024-02-29 23:59:58");
		Date e = DateUtils.parse("2024-03-01 00:00:01", null);
		assertEquals("2024/02/29", DateUtils.format(d, "yyyy/MM/dd"));
		// The expected -1 fits February being before March; the 1s below fit 29 > 1 and 23:59:58 >
		// 00:00:01.
		assertEquals(-1, DateUtils.compareTwoDay(d.getTime(), e.getTime(), DateUtils.TYPE_y_M));
		assertEquals(1, DateUtils.compareTwoDay(d.getTime(), e.getTime(), DateUtils.TYPE_d));
		assertEquals(1, DateUtils.compareTwoDay(d.getTime(), e.getTime(), DateUtils.TYPE_H_m_s));
		// The two dates are exactly 12 hours, 0.5 of a day, apart, and the test expects 0 for a
		// span of 0.5.
		assertEquals(0, CuspDateTimeUtil.compareDate(CuspDateFormatUtil.parse("2024-03-01 11:59:58"), d, 0.5));
		assertEquals(CuspDateTimeUtil.LAST_TEN_DAYS, CuspDateTimeUtil.get10DaysSpanType(d));
		assertEquals(29, CuspDateTimeUtil.getMonthDays(d));
		assertEquals("2024-03-01 23:59:58", CuspDateFormatUtil.format(CuspDateTimeUtil.getSomeDays(d, 1)));
		// The year after 2024 has no February 29, so the expected date is 2025-02-28.
		assertEquals("2025-02-28", CuspDateFormatUtil.formatNoTime(CuspDateTimeUtil.getSomeYears(d, 1)));
		// two threads at once through the shared formatter
		Date[] two = { d, e };
		// The 100000 calls on the common pool alternate between d and e, and each result must
		// match its own date, which a formatter that mixes state between threads would break.
		assertTrue(IntStream.range(0, 100000).parallel().allMatch(i -> CuspDateFormatUtil.format(two[i % 2]).equals(i % 2 == 0 ? "2024-02-29 23:59:58" : "2024-03-01 00:00:01")));
	}

	@Test
	public void text() throws Exception {
		// An underscore goes before each capital and the whole is upper-cased: userLevel gives
		// USER_LEVEL.
		assertEquals("USER_LEVEL", StringUtil.convertString("userLevel").toString());
		assertEquals("1", StringUtil.getStringValue("a=1&b=2", "a"));
		assertEquals("2", StringUtil.getStringValue("a=1&b=2", "b"));
		// In "ba=1&a=2" the key a must match whole, not inside ba, so the result is 2.
		assertEquals("2", StringUtil.getStringValue("ba=1&a=2", "a"));
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("v", "$1");
		// The value $1 must come out literally and the unset ${w} as nothing, giving a$1b.
		assertEquals("a$1b", TemplateUtils.replace("a${v}b${w}", values));
		// 中 is three bytes in UTF-8, each kept as one ISO-8859-1 char, so the length is 3; isoTo
		// reverses this with the named charset.
		assertEquals(3, CharsetConvert.UTF8ToISO("中").length());
		assertEquals("中", CharsetConvert.isoTo(CharsetConvert.UTF8ToISO("中"), "UTF8"));
		assertEquals("中", CharsetConvert.isoTo(CharsetConvert.GBKToISO("中"), "GB2312"));
		// Two decimals, rounded: 3.456 gives 3.46, while 2.0f shows no decimals.
		assertEquals("3.46", FormatUtil.format(3.456d));
		assertEquals("2", FormatUtil.format(2.0f));
		assertEquals(String.class, String2Class.convert("java.lang.String"));
		assertNull(String2Class.convert("no.Such"));
		String name = Bean.class.getName();
		// Only n, from getN, appears, because w has only a setter; the first form wraps the value
		// in CDATA and the second does not.
		assertEquals("<" + name + ">\r\n\t<n><![CDATA[2.5]]></n>\r\n</" + name + ">\r\n", BeanFormatUtil.formatBeanToXml(new Bean()));
		assertEquals("<" + name + ">\r\n\t<n>2.5</n>\r\n</" + name + ">\r\n", BeanFormatUtil.formatBeanToXmlNoCdata(new Bean()));
	}

	@Test
	public void filesAndStreams() throws Exception {
		File dir = new File(tmp.getRoot(), "a/b");
		// The directory is created and its absolute path returned with a trailing separator; the
		// loop below writes into it.
		assertEquals(dir.getAbsolutePath() + File.separator, FileUtil.getAndCreateDirectoryPath(dir.getPath()));
		String id = FileUtil.getRandomFileName2();
		assertTrue(id.matches("[0-9a-f]{32}") && FileUtil.getRandomFileName3().matches("[0-9a-f]{32}"));
		assertFalse(id.equals(FileUtil.getRandomFileName2()));
		assertEquals("xls", FileUtil.getExtendName("Book1.xx.xls"));
		// Only the last dot splits, so Book1.xx.xls gives xls and Book1.xx.
		assertEquals("Book1.xx", FileUtil.getFileId("Book1.xx.xls"));
		assertEquals("a.txt", FileUtil.getFileName("C:\\d\\a.txt"));

		for (String file : new String[] { "x.JPG", "y.txt", "z.gif" }) {
			assertEquals(3, StreamUtils.copyThenClose(StreamUtils.convertStringToInputStream("abc"), new FileOutputStream(new File(dir, file))));
		}
		// The filter ignores case, so x.JPG matches jpg, and it accepts several extensions.
		String[] found = dir.list(new FileExtendNameFilter("jpg", "gif"));
		Arrays.sort(found);
		assertArrayEquals(new String[] { "x.JPG", "z.gif" }, found);
		assertEquals(0, dir.list(new FileExtendNameFilter(false, "jpg")).length);
		assertEquals("abc", StreamUtils.getInputStreamResult(new File(dir, "y.txt")));

		// Each key maps to its parent: 1 is the root, 2 and 3 are its children, 21 is a child of
		// 2, and 4 is its own parent and cannot be reached from 1.
		HashMap<String, String> tree = new HashMap<String, String>();
		tree.put("1", null);
		tree.put("2", "1");
		tree.put("3", "1");
		tree.put("21", "2");
		tree.put("4", "4");
		List<Object> children = new LinkedList<Object>();
		RecursionUtils.getChidren(tree, "1", children, true);
		assertEquals("1", children.get(0));
		assertEquals(new HashSet<Object>(Arrays.asList("1", "2", "3", "21")), new HashSet<Object>(children));
		// 21 must come directly after its parent 2.
		assertEquals(children.indexOf("2") + 1, children.indexOf("21"));

		// Port 0 lets the system pick a free port, which is read back through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/page", exchange -> {
			// The length 4 matches the four bytes of pong.
			exchange.sendResponseHeaders(200, 4);
			OutputStream os = exchange.getResponseBody();
			os.write("pong".getBytes("UTF-8"));
			os.close();
		});
		server.start();
		try {
			assertEquals("pong", NetUtils.connectHttpServer("http://127.0.0.1:" + server.getAddress().getPort() + "/page"));
		} finally {
			server.stop(0);
		}
	}

	/**
	 * Bean for the XML format checks: one readable property n with the value 2.5, and a write-only
	 * w.
	 */
	public static class Bean {
		public double getN() {
			return 2.5;
		}

		public void setW(String w) {
		}
	}
}
