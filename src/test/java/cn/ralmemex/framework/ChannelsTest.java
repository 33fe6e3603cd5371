/*
 * Drives the example web app over real HTTP through WebApp and checks what each channel sends
 * back: forwards and redirects to a callback page, error pages or XML error elements, escaping,
 * charset handling and zipped replies. Each test sends requests and inspects the status, the
 * Location header or the body text, using assertErrorPage and redirect as shared helpers. Two
 * tests change static servlet fields, the WAP error page and the zip types. Those fields outlive a
 * single test, so each of those tests puts the old values back in a finally block. Notes added
 * under the RUN tag are deleted once, after the whole class.
 */
package cn.ralmemex.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.ralmemex.framework.channel.delphi.DelphiChannelServlet;
import cn.ralmemex.framework.channel.json.JSonChannelServlet;
import cn.ralmemex.framework.channel.mobile.MobileChannelServlet;
import cn.ralmemex.framework.channel.wap.WapChannelServlet;
import cn.ralmemex.framework.channel.wap2.Wap2ChannelServlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.zip.ZipInputStream;

import javax.servlet.ServletConfig;

import org.junit.AfterClass;
import org.junit.Test;

/**
 * Jobs 2 and 4 to 8: the HTTP, XML, Mobile, WAP and WAP 2.0 channels of the example web app, their
 * error outputs, and zipped replies.
 */
public class ChannelsTest {
	/**
	 * A per-run title prefix. The XML test lists notes by this title and expects totalRows 1,
	 * which holds only because no earlier run used the same title.
	 */
	private static final String RUN = "h3-" + System.nanoTime();

	/**
	 * Runs once after every test of the class and passes the tag, so the notes added with it can
	 * be removed.
	 */
	@AfterClass
	public static void deleteNotes() throws Exception {
		ChannelSteps.deleteNotes(RUN);
	}

	/** GlobeErrorPage (example error.jsp) shows the code and text through JspHelper. */
	static void assertErrorPage(String code, String message, String page) {
		// Both the code and the text must appear. The page itself is the failure message, so a
		// wrong page is shown in full.
		assertTrue(page, page.contains("code=" + code) && page.contains("message=" + message));
	}

	/** CALLBACK_TYPE=redirect from a plain (non-multipart) request. */
	static HttpURLConnection redirect(String path, String callbackUrl) throws Exception {
		// Query-string parameters make this a plain GET, not multipart. open turns off following
		// redirects, so the 302 and its Location stay readable.
		HttpURLConnection con = WebApp.open(path, "action", "test.channels.echo", "CALLBACK_URL", callbackUrl, "CALLBACK_TYPE", "redirect");
		// A null body sends nothing. The call only fires the request so that the response code and
		// headers are ready for the caller.
		WebApp.call(con, null);
		return con;
	}

	@Test
	public void httpForwardsRedirectsAndShowsErrors() throws Exception {
		// A forward to the callback JSP, which prints the action name and the class of the notes
		// output, here ComboPager.
		String page = WebApp.get("/http", "action", "demo.note.list", "pageSize", "5", "CALLBACK_URL", "/callback.jsp");
		assertTrue(page, page.contains("action demo.note.list") && page.contains("notes=cn.ralmemex.framework.po.ComboPager"));
		// With CALLBACK_TYPE redirect, the servlet answers 302 with a Location that ends in the
		// callback path instead of forwarding.
		HttpURLConnection con = redirect("/http", "/callback.jsp");
		assertEquals(302, con.getResponseCode());
		assertTrue(con.getHeaderField("Location").endsWith("/callback.jsp"));
		// another host is refused: the step output fails
		assertErrorPage("FRAMEWORK-ERROR-00003", "The action failed", WebApp.get("/http", "action", "test.channels.echo", "CALLBACK_URL", "http://elsewhere.example/", "CALLBACK_TYPE", "redirect"));
		// An unknown action gives HTTP-001 and a missing action gives HTTP-002, so the two cases
		// stay distinguishable.
		assertErrorPage("FRAMEWORK-ERROR-HTTP-001", "The action is not registered", WebApp.get("/http", "action", "no.such.action"));
		assertErrorPage("FRAMEWORK-ERROR-HTTP-002", "No action was given", WebApp.get("/http"));
		// An empty title fails validation, and the validator's key and message reach the same
		// error page as framework errors.
		assertErrorPage("errors.required", "Title is required", WebApp.get("/http", "action", "demo.note.add", "title", "", "CALLBACK_URL", "/callback.jsp"));
	}

	@Test
	public void xmlInCdataAndMobileEscaped() throws Exception {
		// The content holds a less-than sign, so the list below can show it kept as-is inside
		// CDATA.
		String added = WebApp.get("/xml", "action", "demo.note.add", "title", RUN + " xml", "content", "a<b");
		// (?s) lets .* cross line breaks. The noteId output nests a noteId element around a CDATA
		// of digits.
		assertTrue(added, added.contains("<result>success</result>") && added.matches("(?s).*<noteId>\\s*<noteId>\\s*<!\\[CDATA\\[\\d+]]>.*"));
		String listed = WebApp.get("/xml", "action", "demo.note.list", "title", RUN + " xml", "currentPage", "1", "pageSize", "5");
		// Listing by the unique run title finds exactly the note just added.
		assertTrue(listed, listed.contains("<CONTENT><![CDATA[a<b]]></CONTENT>") && listed.contains("<totalRows>1</totalRows>"));
		String mobile = WebApp.get("/mobile", "action", "test.channels.echo", "text", "a<b&c");
		// The mobile channel escapes < and & as entities instead, and the raw text must not
		// appear.
		assertTrue(mobile, mobile.contains("<result>success</result>") && mobile.contains("a&lt;b&amp;c") && !mobile.contains("a<b"));
		String xmlError = WebApp.get("/xml", "action", "no.such.action");
		// Error replies carry result failed plus a channel-specific code: XML-001 here for an
		// unknown action, MOBILE-002 below for no action.
		assertTrue(xmlError, xmlError.contains("<result>failed</result>") && xmlError.contains("<errorcode>FRAMEWORK-ERROR-XML-001</errorcode>"));
		String mobileError = WebApp.get("/mobile");
		assertTrue(mobileError, mobileError.contains("<result>failed</result>") && mobileError.contains("<errorcode>FRAMEWORK-ERROR-MOBILE-002</errorcode>"));
	}

	@Test
	public void wapAndWap2ForwardRedirectAndShowErrors() throws Exception {
		// A plain WAP forward, in which the callback page echoes the text parameter.
		assertTrue(WebApp.get("/wap", "action", "test.channels.echo", "text", "wap", "CALLBACK_URL", "/callback.jsp").contains("text=wap"));
		// Both WAP channels redirect the same way HTTP does.
		for (String path : new String[] { "/wap", "/wap2" }) {
			HttpURLConnection con = redirect(path, "/callback.jsp");
			assertEquals(path, 302, con.getResponseCode());
			assertTrue(con.getHeaderField("Location").endsWith("/callback.jsp"));
		}
		assertErrorPage("FRAMEWORK-ERROR-WAP-001", "The action is not registered", WebApp.get("/wap", "action", "no.such.action"));
		assertErrorPage("FRAMEWORK-ERROR-WAP-002", "No action was given", WebApp.get("/wap2"));
		// a User-Agent listed in UnSupportUTFCharset: the POST is read as ISO-8859-1 and turned back into UTF-8
		HttpURLConnection con = WebApp.open("/wap2");
		// This User-Agent is listed in UnSupportUTFCharset, so the servlet reads the form as
		// ISO-8859-1 and converts it back to UTF-8.
		con.setRequestProperty("User-Agent", "Nokia6108/2.0");
		// The body is form-urlencoded: two non-ASCII characters, percent-encoded from their UTF-8
		// bytes.
		String body = "action=test.channels.echo&CALLBACK_URL=/callback.jsp&text=" + URLEncoder.encode("\u7b14\u8bb0", "UTF-8");
		// Reading the reply as UTF-8 and finding the same characters shows they survived the
		// conversion.
		String page = new String(WebApp.call(con, body.getBytes("UTF-8")), "UTF-8");
		assertTrue(page, page.contains("text=\u7b14\u8bb0"));
	}

	@Test
	public void callbacksStayInsideTheApp() throws Exception {
		// a forward to a protected file is refused: HTTP shows its error page, WAP and WAP 2.0 send nothing
		assertErrorPage("FRAMEWORK-ERROR-00003", "The action failed", WebApp.get("/http", "action", "test.channels.echo", "CALLBACK_URL", "/WEB-INF/web.xml"));
		// Here the WAP channels reply with an empty body rather than an error page.
		for (String path : new String[] { "/wap", "/wap2" }) {
			assertEquals(path, "", WebApp.get(path, "action", "test.channels.echo", "CALLBACK_URL", "/WEB-INF/web.xml"));
		}
		// A redirect to another host sends no Location header at all.
		assertNull(redirect("/wap2", "http://elsewhere.example/").getHeaderField("Location"));
		// the CALLBACK_TYPE and REFERRER_URL fields of a multipart form
		assertEquals("", new String(WebApp.post("/wap2", "action", "test.channels.echo", "CALLBACK_URL", "/callback.jsp", "CALLBACK_TYPE", "redirect"), "UTF-8"));
		// The referrer action echoes the REFERRER_URL form field back as text.
		assertTrue(new String(WebApp.post("/wap2", "action", "test.channels.referrer", "CALLBACK_URL", "/callback.jsp", "REFERRER_URL", "/from.jsp"), "UTF-8").contains("text=/from.jsp"));
		for (String path : new String[] { "/http", "/wap", "/wap2" }) {
			// no CALLBACK_URL: the action succeeds with an empty reply
			assertEquals(path, "", WebApp.get(path, "action", "test.channels.echo"));
			// With no REFERRER_URL field, the text shown is the request's own URL and query
			// string, in the order sent.
			String page = WebApp.get(path, "action", "test.channels.referrer", "CALLBACK_URL", "/callback.jsp", "ids", "a");
			assertTrue(page, page.contains("text=" + WebApp.url(path) + "?action=test.channels.referrer&CALLBACK_URL=/callback.jsp&ids=a"));
		}
	}

	@Test
	public void wapErrorPageDefaultsWithoutInitParam() throws Exception {
		// A config made outside the container with only the encoding settings and no error-page
		// init-param.
		ServletConfig config = WebApp.config(null, "DefaultEncoding", "UTF-8", "UnSupportUTFCharset", "Nokia6108");
		// Starting the server first runs the deployed servlets' own init, so the init calls below
		// are the last to set the statics.
		WebApp.url("/");// the deployed servlets are initialised first
		try {
			// init on fresh instances sets the shared static GLOBE_ERROR_PAGE. The deployed
			// servlets read that field, so the live requests below show the default page.
			new WapChannelServlet().init(config);
			new Wap2ChannelServlet().init(config);
			assertErrorPage("FRAMEWORK-ERROR-WAP-001", "The action is not registered", WebApp.get("/wap", "action", "no.such.action"));
			assertErrorPage("FRAMEWORK-ERROR-WAP-001", "The action is not registered", WebApp.get("/wap2", "action", "no.such.action"));
		} finally {
			// Restores /error.jsp on both statics for the tests that follow.
			WapChannelServlet.GLOBE_ERROR_PAGE = Wap2ChannelServlet.GLOBE_ERROR_PAGE = "/error.jsp";
		}
	}

	@Test
	public void defaultZipPacksTheReply() throws Exception {
		// The zip types are static and shared with the running app, so their current values are
		// saved.
		String[] saved = { JSonChannelServlet.ziptype, DelphiChannelServlet.ziptype, MobileChannelServlet.ziptype };
		// The chained assignment sets all three to zip.
		JSonChannelServlet.ziptype = DelphiChannelServlet.ziptype = MobileChannelServlet.ziptype = "zip";
		try {
			// Inside the zip, the JSON reply is the exact echo structure: success, plus text with
			// rs holding z.
			assertEquals("{\"success\":true,\"root\":{\"text\":{\"rs\":[\"z\"]}}}", unzip("/json"));
			assertTrue(unzip("/xml").contains("<![CDATA[z]]>"));
			assertTrue(unzip("/mobile").contains("<result>success</result>"));
		} finally {
			JSonChannelServlet.ziptype = saved[0];
			DelphiChannelServlet.ziptype = saved[1];
			MobileChannelServlet.ziptype = saved[2];
		}
	}

	/**
	 * Asks for an echo of z, reads the reply as a zip archive and returns its first entry as
	 * UTF-8. That entry must be named test.xml on every channel.
	 */
	private static String unzip(String path) throws Exception {
		ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(WebApp.call(WebApp.open(path, "action", "test.channels.echo", "text", "z"), null)));
		assertEquals("test.xml", in.getNextEntry().getName());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// read returns -1 at the end of the entry, which ends the loop.
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return new String(out.toByteArray(), "UTF-8");
	}
}
