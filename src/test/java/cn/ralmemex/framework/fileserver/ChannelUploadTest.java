/*
 * Posts multipart uploads through WebApp to the JSON, HTTP and WAP 2.0 channels and checks what
 * the upload actions store. Each stored file lies under FileServerService.sfinalfile in today's
 * folder, with a PCS_HX_PICFILE row for its name, catalog, original name and size. Uploads over a
 * limit or of a refused type must produce error codes instead. keep collects every stored name the
 * replies give, and after each test those files and rows are removed from both tables and the
 * disk. One test calls UploadFilePO directly and checks that delete removes the written file.
 */
package cn.ralmemex.framework.fileserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.ralmemex.framework.WebApp;
import cn.ralmemex.framework.context.ActionContext;
import cn.ralmemex.framework.service.FileServerService;
import cn.ralmemex.framework.utils.FileUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONObject;

import org.junit.After;
import org.junit.Test;

/**
 * Job 14: multipart requests to the channels give the action UploadFilePOs; write() stores them
 * under finalfile/date/ and records them in the file table; size and type limits. The JSON upload
 * also comes back byte for byte from DownloadFileServlet (job 17).
 */
public class ChannelUploadTest {
	/**
	 * JUnit makes a new instance for each test, so this list starts empty every time.
	 */
	private final List<String> stored = new ArrayList<String>();

	@After
	public void removeStored() throws Exception {
		for (String name : stored) {
			// The picture row is keyed by the id FileUtil derives from the stored name, and the
			// upload row by the name itself.
			Uploads.update("delete from PCS_HX_PICFILE where PICFILE_NO=?", FileUtil.getFileId(name));
			Uploads.update("delete from CUSP_UPLOAD_FILE where FILE_ID=?", name);
			new File(FileServerService.sfinalfile + "/" + Uploads.today() + "/" + name).delete();
		}
		// File.delete fails on a non-empty folder, so today's folder is removed only when nothing
		// else is in it.
		new File(FileServerService.sfinalfile + "/" + Uploads.today()).delete(); // when empty
	}

	/** The stored names the action outputs, kept for removal. */
	private String[] keep(String fileIds) {
		// The names are recorded before any assert runs, so a failing check still leaves them for
		// cleanup.
		String[] names = fileIds.split(",");
		for (String name : names) {
			stored.add(name);
		}
		return names;
	}

	private void assertStored(String name, byte[] data, String originalName) throws Exception {
		// The bytes on disk must match the sent bytes exactly.
		assertArrayEquals(data, Files.readAllBytes(new File(FileServerService.sfinalfile + "/" + Uploads.today() + "/" + name).toPath()));
		Map<String, Object> row = Uploads.row("select * from PCS_HX_PICFILE where PICFILE_NO=?", FileUtil.getFileId(name));
		assertEquals(name, row.get("FILE_NAME"));
		assertEquals(Uploads.today(), row.get("FILE_CATALOG"));
		assertEquals(originalName, row.get("ORIGIN_FILE_NAME"));
		// The size column's Number type depends on the driver, so it is compared as a long.
		assertEquals((long) data.length, ((Number) row.get("FILE_SIZE")).longValue());
	}

	@Test
	public void jsonUploadIsStoredRecordedAndDownloaded() throws Exception {
		// ISO-8859-1 keeps the CR LF and the 0xff byte as single raw bytes, so any text-style
		// change to the stored bytes would show.
		byte[] data = ("json upload " + System.nanoTime() + "\r\n\u00ff").getBytes("ISO-8859-1");
		JSONObject reply = JSONObject.fromObject(new String(WebApp.post("/json", "action", "demo.file.upload", "file", WebApp.file("note.txt", data)), "UTF-8"));
		assertTrue(reply.toString(), reply.getBoolean("success"));
		String name = keep(reply.getJSONObject("root").getJSONObject("fileIds").getJSONArray("rs").getString(0))[0];
		// The stored name keeps the original file's extension.
		assertTrue(name, name.endsWith(".txt"));
		assertStored(name, data, "note.txt");
		// The download servlet returns the same bytes for that file id.
		assertArrayEquals(data, WebApp.call(WebApp.open("/DownloadFileServlet", "fileId", name), null));
	}

	@Test
	public void httpArrayUploadGivesEveryFile() throws Exception {
		byte[] a = "first file".getBytes("UTF-8");
		byte[] b = "%PDF second".getBytes("UTF-8");
		// Two parts share the name file, and the array upload action outputs both stored names.
		String page = new String(WebApp.post("/http", "action", "test.upload.files", "CALLBACK_URL", "/callback.jsp",
				"file", WebApp.file("a.txt", a), "file", WebApp.file("b.pdf", b)), "UTF-8");
		// The callback page prints fileIds=..., and the group takes everything up to the next tag.
		Matcher m = Pattern.compile("fileIds=([^<]+)<").matcher(page);
		assertTrue(page, m.find());
		String[] names = keep(m.group(1));
		// Two names come back, in the order the parts were sent.
		assertEquals(2, names.length);
		assertStored(names[0], a, "a.txt");
		assertStored(names[1], b, "b.pdf");
	}

	@Test
	public void wap2ChecksTheExtensionLowerCased() throws Exception {
		byte[] data = "upper case name".getBytes("UTF-8");
		// An upper-case extension still passes the type check, which lower-cases it first.
		String page = new String(WebApp.post("/wap2", "action", "demo.file.upload", "CALLBACK_URL", "/callback.jsp",
				"file", WebApp.file("NOTE.TXT", data)), "UTF-8");
		Matcher m = Pattern.compile("fileIds=([^<]+)<").matcher(page);
		assertTrue(page, m.find());
		assertStored(keep(m.group(1))[0], data, "NOTE.TXT");
	}

	@Test
	public void fileOverActionMaxsizeIsRefused() throws Exception {
		// 2048 bytes exceed this action's 1 kb limit, which gives error 00018.
		JSONObject reply = JSONObject.fromObject(new String(WebApp.post("/json", "action", "test.upload.small", "file", WebApp.file("big.txt", new byte[2048])), "UTF-8"));
		assertFalse(reply.getBoolean("success"));
		assertEquals("FRAMEWORK-ERROR-JSON-00018", reply.getJSONObject("errors").getString("errorcode"));
		assertEquals("The file is larger than 1kb", reply.getJSONObject("errors").getString("errmsg"));
	}

	@Test
	public void requestOverMaxuploadsizeIsRefused() throws Exception {
		// The second part is 1024*1024+1 = 1048577 bytes, one byte over 1 MB, so the whole request
		// is refused even though the first part is small.
		JSONObject reply = JSONObject.fromObject(new String(WebApp.post("/json", "action", "demo.file.upload", "file", WebApp.file("small.txt", new byte[10]),
				"other", WebApp.file("big.txt", new byte[1024 * 1024 + 1])), "UTF-8"));
		assertFalse(reply.getBoolean("success"));
		assertEquals("FRAMEWORK-ERROR-JSON-00018", reply.getJSONObject("errors").getString("errorcode"));
		assertEquals("The file is larger than 1mb", reply.getJSONObject("errors").getString("errmsg"));
	}

	@Test
	public void deleteRemovesTheWrittenFile() throws Exception {
		// Starts the app so the framework config, file paths included, is loaded before
		// UploadFilePO is used directly.
		WebApp.url("/");
		UploadFilePO po = Uploads.po("gone.txt", "to be deleted".getBytes("UTF-8"));
		po.write(new ActionContext(), false);
		File file = new File(po.getAbsoluteUrl());
		assertTrue(file.exists());
		po.delete();
		assertFalse(file.exists());
	}

	@Test
	public void typeNotPermittedIsRefused() throws Exception {
		// An .exe name is refused by type with error 00013, whatever its content.
		JSONObject reply = JSONObject.fromObject(new String(WebApp.post("/json", "action", "demo.file.upload", "file", WebApp.file("run.exe", new byte[] { 'M', 'Z' })), "UTF-8"));
		assertFalse(reply.getBoolean("success"));
		assertEquals("FRAMEWORK-ERROR-JSON-00013", reply.getJSONObject("errors").getString("errorcode"));
		assertEquals("This type of file is not allowed", reply.getJSONObject("errors").getString("errmsg"));
	}
}
