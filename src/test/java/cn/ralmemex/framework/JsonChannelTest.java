/*
 * Checks the JSON channel through WebApp: adding and then listing a note, JSONP wrapping, and the
 * errors object for a throwing step and for an unknown or missing action. Replies are parsed with
 * json-lib's JSONObject. Each output sits under root as an object whose rs array holds the values.
 */
package cn.ralmemex.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import net.sf.json.JSONObject;

import org.junit.Test;

/** Job 3: the JSON channel runs the example actions. */
public class JsonChannelTest {

	@Test
	public void addThenListNote() throws Exception {
		JSONObject added = JSONObject.fromObject(WebApp.get("/json", "action", "demo.note.add", "title", "json note", "content", "c"));
		assertTrue(added.toString(), added.getBoolean("success"));
		// The new note's id comes back as a string in rs, so it is parsed before the positive
		// check.
		String id = added.getJSONObject("root").getJSONObject("noteId").getJSONArray("rs").getString(0);
		assertTrue(Long.parseLong(id) > 0);

		// The title is not unique across runs, and this class deletes none of its notes, so
		// earlier runs may leave more rows.
		JSONObject listed = JSONObject.fromObject(WebApp.get("/json", "action", "demo.note.list", "title", "json note", "currentPage", "1", "pageSize", "5"));
		assertTrue(listed.toString(), listed.getBoolean("success"));
		JSONObject notes = listed.getJSONObject("root").getJSONObject("notes");
		// Hence only at least one row is required. Every row has the same title, so the first
		// row's TITLE can be matched exactly.
		assertTrue(notes.getJSONObject("page").getInt("totalRows") >= 1);
		assertEquals("json note", notes.getJSONArray("rs").getJSONObject(0).getString("TITLE"));
	}

	@Test
	public void jsoncallbackGivesJsonp() throws Exception {
		// The reply is the plain echo JSON wrapped as FJSONP(...), and the given callback name cb
		// does not appear in it.
		String reply = WebApp.get("/json", "action", "test.channels.echo", "text", "p", "jsoncallback", "cb");
		assertEquals("FJSONP({\"success\":true,\"root\":{\"text\":{\"rs\":[\"p\"]}}})", reply);
	}

	@Test
	public void stepExceptionGivesItsCodeAndMessage() throws Exception {
		// A step that throws is reported under errors with the generic code 00003 and its message.
		// The XML channel gives the same pair.
		JSONObject errors = JSONObject.fromObject(WebApp.get("/json", "action", "test.channels.throw")).getJSONObject("errors");
		assertEquals("FRAMEWORK-ERROR-00003", errors.getString("errorcode"));
		assertEquals("The action failed", errors.getString("errmsg"));
		String xml = WebApp.get("/xml", "action", "test.channels.throw");
		assertTrue(xml, xml.contains("<errorcode>FRAMEWORK-ERROR-00003</errorcode>") && xml.contains("<errmsg>The action failed</errmsg>"));
	}

	@Test
	public void unknownOrMissingActionIsRefused() throws Exception {
		JSONObject reply = JSONObject.fromObject(WebApp.get("/json", "action", "no.such.action"));
		assertEquals(false, reply.getBoolean("success"));
		assertEquals("FRAMEWORK-ERROR-JSON-001", reply.getJSONObject("errors").getString("errorcode"));
		// a multipart form without action gets the JSON key too
		reply = JSONObject.fromObject(new String(WebApp.post("/json", "title", "t"), "UTF-8"));
		// The form above went through post, so it is multipart, yet having no action still yields
		// JSON-002 in JSON.
		assertEquals("FRAMEWORK-ERROR-JSON-002", reply.getJSONObject("errors").getString("errorcode"));
	}
}
