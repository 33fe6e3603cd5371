/*
 * Drives the standalone upload through the /test/upload servlet and the downloads through
 * DownloadFileServlet. upload posts multipart parts, decodes the XML reply as GBK and collects
 * every fileid into ids. After each test, removeStored deletes the CUSP_UPLOAD_FILE row for each
 * collected id and the file of that name in the final directory. rowOf polls for a row, because
 * the reply can arrive before the commit.
 */
package cn.ralmemex.framework.fileserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.ralmemex.framework.WebApp;
import cn.ralmemex.framework.service.FileServerService;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;

/**
 * Job 16: new UploadUtils().doUpload(req, res) (test servlet at /test/upload) stores the files,
 * writes CUSP_UPLOAD_FILE rows and answers the XML with the file ids. Job 17: DownloadFileServlet
 * serves them as attachment, img and htmlimg, and the failure image for an unknown fileId.
 */
public class StandaloneUploadTest {
	/**
	 * Filled by upload in the order the fileid tags appear in the reply.
	 */
	private final List<String> ids = new ArrayList<String>();

	@After
	public void removeStored() throws Exception {
		for (String id : ids) {
			Uploads.update("delete from CUSP_UPLOAD_FILE where FILE_ID=?", id);
			// A stored file is named exactly by its id inside FileServerService.sfinalfile.
			new File(FileServerService.sfinalfile, id).delete();
		}
	}

	/** Posts the files to the standalone upload; the reply as text and the file ids it lists. */
	private String upload(Object... parts) throws Exception {
		// The reply is decoded as GBK.
		String xml = new String(WebApp.post("/test/upload", parts), "GBK");
		// Whitespace around the id is allowed, and \S+ stops at whitespace: "<fileid> ab1
		// </fileid>" yields ab1.
		Matcher m = Pattern.compile("<fileid>\\s*(\\S+)\\s*</fileid>").matcher(xml);
		while (m.find()) {
			ids.add(m.group(1));
		}
		return xml;
	}

	/** doUpload sends its reply before it commits: the row of an id may come a moment later. */
	private Map<String, Object> rowOf(String id) throws Exception {
		Map<String, Object> row = Uploads.row("select * from CUSP_UPLOAD_FILE where FILE_ID=?", id);
		// Up to 20 more tries at 100 ms, about 2 s in all. If the row never appears, the empty map
		// is returned and the caller's assertions fail.
		for (int i = 0; row.isEmpty() && i < 20; i++) {
			Thread.sleep(100);
			row = Uploads.row("select * from CUSP_UPLOAD_FILE where FILE_ID=?", id);
		}
		return row;
	}

	@Test
	public void uploadStoresRecordsAndListsTheIds() throws Exception {
		byte[] a = "standalone a".getBytes("UTF-8");
		byte[] b = "standalone b".getBytes("UTF-8");
		String xml = upload("a", WebApp.file("a.txt", a), "b", WebApp.file("b.pdf", b));
		assertTrue(xml, xml.contains("<result>success</result>"));
		// The loop below assumes the ids come back in the order the parts were posted.
		assertEquals(xml, 2, ids.size());
		byte[][] data = { a, b };
		String[] names = { "a.txt", "b.pdf" };
		for (int i = 0; i < 2; i++) {
			assertArrayEquals(data[i], Files.readAllBytes(new File(FileServerService.sfinalfile, ids.get(i)).toPath()));
			Map<String, Object> row = rowOf(ids.get(i));
			assertEquals(names[i], row.get("FILE_NAME"));
			// substring(2) drops the one-letter base and dot: "a.txt" gives "txt" and "b.pdf"
			// gives "pdf". This works only because both names have a one-letter base.
			assertEquals(names[i].substring(2), row.get("FILE_EXTEND_NAME"));
			// Compared through Number, so any integral column type the driver returns passes.
			assertEquals((long) data[i].length, ((Number) row.get("FILE_SIZE")).longValue());
			assertEquals("/upload/final", row.get("FILE_RELATIVE_URL"));
		}
	}

	@Test
	public void typeNotPermittedAnswersFailure() throws Exception {
		// exe is not among the permitted types, so the reply fails with FRAMEWORK-ERROR-00004 and
		// lists no fileid.
		String xml = upload("a", WebApp.file("run.exe", new byte[] { 'M', 'Z' }));
		assertTrue(xml, xml.contains("<result>failed</result>"));
		assertTrue(xml, xml.contains("<errorcode>FRAMEWORK-ERROR-00004</errorcode>"));
		assertTrue(xml, ids.isEmpty());
	}

	@Test
	public void laterRefusedFileUndoesTheEarlierOnes() throws Exception {
		WebApp.url("/");
		String first = "first-" + System.nanoTime() + ".txt";
		// A listing of the final directory before the upload; an equal listing afterwards shows
		// the accepted first file was removed again.
		List<String> before = Arrays.asList(new File(FileServerService.sfinalfile).list());
		// The first part is allowed and the second is refused; the test checks that the first part
		// is undone.
		String xml = upload("a", WebApp.file(first, "kept?".getBytes("UTF-8")), "b", WebApp.file("run.exe", new byte[] { 'M', 'Z' }));
		assertTrue(xml, xml.contains("<result>failed</result>"));
		Thread.sleep(500); // doUpload ends the transaction after the reply
		assertTrue(Uploads.row("select * from CUSP_UPLOAD_FILE where FILE_NAME=?", first).isEmpty());
		assertEquals(before, Arrays.asList(new File(FileServerService.sfinalfile).list()));
	}

	@Test
	public void downloadServesFileImageViewerAndFailureImage() throws Exception {
		ByteArrayOutputStream jpg = new ByteArrayOutputStream();
		// A 20x10 JPEG, so the img download can be checked against image/jpeg.
		ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
		upload("pic", WebApp.file("pic.jpg", jpg.toByteArray()));
		String id = ids.get(0);
		// Waits until the row exists before downloading.
		rowOf(id);

		// Without a type the file comes back as an attachment named with the original file name.
		HttpURLConnection con = WebApp.open("/DownloadFileServlet", "fileId", id);
		assertArrayEquals(jpg.toByteArray(), WebApp.call(con, null));
		assertEquals("attachment; filename=pic.jpg", con.getHeaderField("Content-disposition"));
		con = WebApp.open("/DownloadFileServlet", "fileId", id, "type", "img");
		assertArrayEquals(jpg.toByteArray(), WebApp.call(con, null));
		assertEquals("image/jpeg", con.getContentType());
		// The htmlimg page embeds the img URL for the id, with a resize call that carries the
		// requested width of 300.
		String page = new String(WebApp.call(WebApp.open("/DownloadFileServlet", "fileId", id, "type", "htmlimg", "width", "300"), null), "GBK");
		assertTrue(page, page.contains("<img src=\"DownloadFileServlet?fileId=" + id + "&type=img\" onload=\"javascript:resizeimg(this,300,168)\""));

		// An unknown id with type img gets a page pointing at type noimg.
		page = new String(WebApp.call(WebApp.open("/DownloadFileServlet", "fileId", "no-such-file", "type", "img"), null), "GBK");
		assertTrue(page, page.contains("<img src=\"DownloadFileServlet?type=noimg\""));
		// noimg serves the failure image from the example web app, the file configured as
		// faileimage.
		assertArrayEquals(Files.readAllBytes(Paths.get("example/webapp/images/faile.jpg")),
				WebApp.call(WebApp.open("/DownloadFileServlet", "fileId", "no-such-file", "type", "noimg"), null));
	}
}
