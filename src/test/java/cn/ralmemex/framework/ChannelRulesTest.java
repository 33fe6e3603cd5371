/*
 * Drives the running example web app over HTTP and checks its JSON replies. It checks that bad
 * parameters come back with the rule's error code and text, and that the ACL policy refuses one
 * action on the JSON channel but is not asked on wap. It also checks that session data survives
 * between requests that share a cookie, that a failing action leaves no note behind, and that
 * every message key used by the framework and the rules file resolves. Notes written here carry
 * the RUN prefix and are deleted after the class.
 */
package cn.ralmemex.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import cn.ralmemex.framework.service.MessageService;

import java.net.HttpURLConnection;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONObject;

import org.junit.AfterClass;
import org.junit.Test;

/**
 * Jobs 9 to 13 through the example web app (JSON channel unless said): parameter validation,
 * access control, session data, transactions and messages.
 */
public class ChannelRulesTest {
	/**
	 * nanoTime makes the prefix unique per run, so counting notes by title and deleting them by
	 * prefix touch only this run's rows.
	 */
	private static final String RUN = "h3-" + System.nanoTime();

	@AfterClass
	public static void deleteNotes() throws Exception {
		ChannelSteps.deleteNotes(RUN);
	}

	private static JSONObject json(String... params) throws Exception {
		return JSONObject.fromObject(WebApp.get("/json", params));
	}

	/**
	 * A failed reply has success false and an errors object holding errorcode and errmsg. The
	 * whole reply is the assertion message, so a failure shows what came back.
	 */
	private static void assertFailed(String code, String message, JSONObject reply) {
		assertFalse(reply.toString(), reply.getBoolean("success"));
		assertEquals(code, reply.getJSONObject("errors").getString("errorcode"));
		assertEquals(message, reply.getJSONObject("errors").getString("errmsg"));
	}

	private static String firstRs(JSONObject reply, String name) {
		// This reads the first value in the rs array of the named output under root.
		return reply.getJSONObject("root").getJSONObject(name).getJSONArray("rs").getString(0);
	}

	@Test
	public void validationRulesTurnBadInputAway() throws Exception {
		assertFailed("errors.required", "Title is required", json("action", "demo.note.add", "title", ""));
		// This is 101 characters, one past the limit of 100 in the expected message.
		char[] tooLong = new char[101];
		Arrays.fill(tooLong, 'x');
		assertFailed("errors.maxlength", "Title must have at most 100 characters", json("action", "demo.note.add", "title", new String(tooLong)));
		assertFailed("errors.integer", "Page must be an integer", json("action", "demo.note.list", "currentPage", "x", "pageSize", "5"));
		assertFailed("errors.range", "Page size must be between 1 and 100", json("action", "demo.note.list", "pageSize", "0"));
		// This request passes every rule. Each bad case below changes just one value, so the reply
		// can only name that rule.
		String[] good = { "action", "test.channels.rules", "mail", "a@b.example", "site", "http://www.example.com/x", "day", "2024-01-31" };
		assertTrue(json(good).getBoolean("success"));
		String[][] bad = { { "mail", "a.b.example", "errors.email", "Mail is not a valid e-mail address" },
				{ "site", "no url", "errors.url", "Site is not a valid URL" },
				{ "day", "31.01.2024", "errors.date2", "Day must be a date like 2024-01-31" } };
		for (String[] b : bad) {
			String[] params = good.clone();
			// A value follows its name in the flat array, so indexOf(name)+1 is the slot to
			// replace: "mail" sits at index 2, so its value is at 3.
			params[Arrays.asList(params).indexOf(b[0]) + 1] = b[1];
			assertFailed(b[2], b[3], json(params));
		}
	}

	@Test
	public void rangeAndDateRulesTurnAwayWhatIsNoNumberOrDate() throws Exception {
		String[] good = { "action", "test.channels.ranges", "n", "0", "f", "0.5", "d", "0.5", "at", "2024-01-31 12:00:00" };
		assertTrue(json(good).getBoolean("success"));
		// The text "x" is expected to fail as a range error, not a number error. Month 13 and
		// trailing text after the time both fail the date rule.
		String[][] bad = { { "n", "x", "errors.range", "N must be between 0 and 100" }, { "f", "x", "errors.range", "F must be between 0 and 1" },
				{ "d", "x", "errors.range", "D must be between 0 and 1" }, { "at", "2024-13-01 12:00:00", "errors.date", "At must be a date like 2024-01-31 12:00:00" },
				{ "at", "2024-01-31 12:00:00x", "errors.date", "At must be a date like 2024-01-31 12:00:00" } };
		for (String[] b : bad) {
			String[] params = good.clone();
			params[Arrays.asList(params).indexOf(b[0]) + 1] = b[1];
			assertFailed(b[2], b[3], json(params));
		}
	}

	@Test
	public void aclPolicyRefusesAndFalseTurnsTheCheckOff() throws Exception {
		// RefusingPolicy returns 3 for this action, which comes back as FRAMEWORK-ERROR-ACL-3.
		assertFailed("FRAMEWORK-ERROR-ACL-3", "Access denied", json("action", "test.channels.acl"));
		// wap has classname="false" in the example config: the refusing policy registered for wap is never asked
		String page = WebApp.get("/wap", "action", "test.channels.acl", "CALLBACK_URL", "/callback.jsp");
		assertTrue(page, page.contains("action test.channels.acl"));
	}

	@Test
	public void sessionDataIsKeptAcrossRequestsOfOneSession() throws Exception {
		HttpURLConnection con = WebApp.open("/json", "action", "test.channels.session.set", "who", "alice");
		assertTrue(JSONObject.fromObject(new String(WebApp.call(con, null), "UTF-8")).getBoolean("success"));
		// Only the name=value part of Set-Cookie is kept, dropping attributes such as Path, so it
		// can be sent back as the Cookie header.
		String cookie = con.getHeaderField("Set-Cookie").split(";")[0];
		con = WebApp.open("/json", "action", "test.channels.session.get");
		con.setRequestProperty("Cookie", cookie);
		// read through the ActionContext and through FrameworkSessionUtil
		assertEquals("alice/alice", firstRs(JSONObject.fromObject(new String(WebApp.call(con, null), "UTF-8")), "who"));
		// Without the cookie a new session starts, so both reads give null.
		assertEquals("null/null", firstRs(json("action", "test.channels.session.get"), "who"));
	}

	@Test
	public void transactionCommitsOrRollsBackWhenALaterStepFails() throws Exception {
		assertTrue(json("action", "demo.note.add", "title", RUN + " committed").getBoolean("success"));
		// The failing action must answer with FRAMEWORK-ERROR-00003. The counts below then require
		// the first title stored once and the second not at all.
		assertFailed("FRAMEWORK-ERROR-00003", "The action failed", json("action", "test.channels.note.addfail", "title", RUN + " rolled back"));
		assertEquals(1, notes(RUN + " committed"));
		assertEquals(0, notes(RUN + " rolled back"));
	}

	private static int notes(String title) throws Exception {
		JSONObject reply = json("action", "demo.note.list", "title", title, "currentPage", "1", "pageSize", "5");
		// totalRows counts the matching rows because the pager's count query runs by default.
		return reply.getJSONObject("root").getJSONObject("notes").getJSONObject("page").getInt("totalRows");
	}

	@Test
	public void messageServiceHasEveryKeyWithItsArguments() throws Exception {
		// This request comes before any getMessage call, since the static table is only filled
		// once the web app has loaded the message service.
		WebApp.url("/");
		List<String> keys = new ArrayList<String>(Arrays.asList("FRAMEWORK-ERROR-00003", "FRAMEWORK-ERROR-00004", "FRAMEWORK-ERROR-00013",
				"FRAMEWORK-ERROR-00014", "FRAMEWORK-ERROR-00015", "FRAMEWORK-ERROR-00016", "FRAMEWORK-ERROR-00017", "FRAMEWORK-ERROR-00018",
				"FRAMEWORK-ERROR-DB-0001"));
		for (int i = 1; i <= 5; i++) {
			keys.add("FRAMEWORK-ERROR-ACL-" + i);
		}
		for (String channel : new String[] { "HTTP", "JSON", "XML", "MOBILE", "WAP", "WAP2" }) {
			for (String n : new String[] { "001", "002", "00013", "00018" }) {
				keys.add("FRAMEWORK-ERROR-" + channel + "-" + n);
			}
		}
		// Every msg key named in the rules file is added, so a rule without a message text fails
		// this test.
		Matcher m = Pattern.compile("msg=\"([^\"]+)\"").matcher(new String(Files.readAllBytes(Paths.get("example/webapp/WEB-INF/config/validator-rules.xml")), "UTF-8"));
		while (m.find()) {
			keys.add(m.group(1));
		}
		for (String key : keys) {
			// getMessage echoes an unknown key, so a result equal to the key means the key is
			// missing.
			assertNotEquals(key, key, MessageService.getMessage(key));
		}
		assertEquals("no.such.key", MessageService.getMessage("no.such.key"));
		// The texts are MessageFormat patterns. Here {0} is the size limit, while in the range
		// message {0} is the field name and {1} and {2} are the bounds.
		assertEquals("The file is larger than 1mb", MessageFormat.format(MessageService.getMessage("FRAMEWORK-ERROR-00018"), "1mb"));
		assertEquals("Size must be between 1 and 9", MessageFormat.format(MessageService.getMessage("errors.range"), "Size", 1, 9));
	}
}
