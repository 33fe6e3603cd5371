package cn.ralmemex.framework.fileserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.ralmemex.framework.WebApp;
import cn.ralmemex.framework.connection.ConnectionHelper;
import cn.ralmemex.framework.context.ActionContext;
import cn.ralmemex.framework.service.FileServerService;
import cn.ralmemex.framework.utils.FileUtil;
import cn.ralmemex.framework.utils.FtpUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import net.sf.json.JSONObject;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 15: FileServerService type=ftp with an FTP_INFO row pointing at 127.0.0.1, where Apache
 * FtpServer listens on port 21: UploadFilePO.write stores on the server, FtpUtils makes the
 * thumbnail and deletes file and row; the server down gives FRAMEWORK-ERROR-00017.
 */
public class FtpStorageTest {
	/**
	 * Inserted as FTP_DOMAIN and expected back in the DOMAIN_NAME column of every stored row;
	 * stop() also uses it to find the FTP_INFO row to delete.
	 */
	private static final String DOMAIN = "ftp://127.0.0.1/h5-files-test";
	/**
	 * Replaced by ftpServerDownGives00017, which stops the server and starts a new one, so stop()
	 * always finds a running server.
	 */
	private static FtpServer server;
	/**
	 * Home directory of the FTP user; the tests read the stored files straight from disk below it
	 * to compare bytes.
	 */
	private static File home;
	/**
	 * This field and the next two hold FileServerService statics captured before initialize runs,
	 * so stop() can put them back for other test classes.
	 */
	private static short writeType;
	private static List ftpInfo;
	private static List<String> permitFile;
	/**
	 * An instance field, so under JUnit 4 each test method starts with an empty list.
	 */
	private final List<String> rows = new LinkedList<String>();

	/**
	 * Precondition: home must already be assigned, since the user's home directory is read from
	 * it. The method builds one loopback listener and one user, then starts and returns the
	 * server.
	 */
	private static FtpServer startFtp() throws Exception {
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(21);
		factory.addListener("default", listener.createListener());
		UserManager users = new PropertiesUserManagerFactory().createUserManager();
		BaseUser user = new BaseUser();
		user.setName("h5ftp");
		user.setPassword("h5pw");
		user.setHomeDirectory(home.getAbsolutePath());
		// The user gets write permission so that uploads and deletes through FTP are allowed.
		user.setAuthorities(Collections.<Authority> singletonList(new WritePermission()));
		users.save(user);
		factory.setUserManager(users);
		FtpServer ftp = factory.createServer();
		ftp.start();
		return ftp;
	}

	@BeforeClass
	public static void start() throws Exception {
		WebApp.url("/");
		home = Files.createTempDirectory("h5-ftp").toFile();
		server = startFtp();
		// The row carries the server address, the user and password of startFtp, and DOMAIN; it is
		// written before initialize is called.
		Uploads.update("insert into FTP_INFO (FTP_URL,FTP_USER,FTP_PASSWORD,FTP_DOMAIN) values (?,?,?,?)", "127.0.0.1", "h5ftp", "h5pw", DOMAIN);
		// Captured before initialize, which is called last with the example's settings.
		writeType = FileServerService.DEFAULT_WRITE_TYPE;
		ftpInfo = FileServerService.listFtpInfo;
		permitFile = new LinkedList<String>(FileServerService.listPermitFile);
		// the example's fileserver params with type=ftp
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("StartService", "true");
		params.put("type", "ftp");
		params.put("tempfile", "/upload/temp");
		params.put("finalfile", "/upload/final");
		params.put("maxuploadsize", "1mb");
		params.put("permitfile", "jpg;gif;png;txt;pdf");
		params.put("tablename", "PCS_HX_PICFILE");
		params.put("faileimage", "/images/faile.jpg");
		// With type=ftp, uploads through the channel go to the FTP server; permitfile limits
		// extensions to jpg, gif, png, txt and pdf.
		new FileServerService().initialize(params);
	}

	@AfterClass
	public static void stop() throws Exception {
		// Put back in the reverse order of start(): statics first, then the row, then the server.
		FileServerService.DEFAULT_WRITE_TYPE = writeType;
		FileServerService.listFtpInfo = ftpInfo;
		// The permitted list is refilled in place rather than reassigned, so any holder of the
		// same list object sees the restored entries.
		FileServerService.listPermitFile.clear();
		FileServerService.listPermitFile.addAll(permitFile);
		Uploads.update("delete from FTP_INFO where FTP_DOMAIN=?", DOMAIN);
		// The server is stopped before its files are deleted.
		server.stop();
		// The home directory holds only directories one level deep (the date directory and
		// h5-path). Their files are deleted first, because File.delete does not remove a non-empty
		// directory.
		for (File day : home.listFiles()) {
			for (File f : day.listFiles()) {
				f.delete();
			}
			day.delete();
		}
		home.delete();
	}

	/**
	 * Runs after every test, failed ones included, so rows queued before an assertion fails are
	 * still removed.
	 */
	@After
	public void removeRows() throws Exception {
		for (String id : rows) {
			Uploads.update("delete from PCS_HX_PICFILE where PICFILE_NO=?", id);
		}
	}

	/**
	 * Where the server stores a file uploaded today, for example home/<today>/pic-name.png; a name
	 * uploaded on another day would not resolve.
	 */
	private static File onServer(String name) {
		return new File(home, Uploads.today() + "/" + name);
	}

	@Test
	public void channelUploadGoesToFtpWithThumbnailAndIsDeleted() throws Exception {
		// A 200x100 PNG is posted with thumb=y. The reply's root.fileIds.rs[0] is the stored name,
		// and FileUtil.getFileId gives its row id.
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "png", png);
		JSONObject reply = JSONObject.fromObject(new String(WebApp.post("/json", "action", "demo.file.upload", "thumb", "y",
				"file", WebApp.file("pic.png", png.toByteArray())), "UTF-8"));
		assertTrue(reply.toString(), reply.getBoolean("success"));
		String name = reply.getJSONObject("root").getJSONObject("fileIds").getJSONArray("rs").getString(0);
		String id = FileUtil.getFileId(name);
		rows.add(id);
		// The thumbnail has its own row under the id prefixed with small-, queued here for
		// cleanup.
		rows.add("small-" + id);

		// The original reaches the server byte for byte.
		assertArrayEquals(png.toByteArray(), Files.readAllBytes(onServer(name).toPath()));
		Map<String, Object> row = Uploads.row("select * from PCS_HX_PICFILE where PICFILE_NO=?", id);
		assertEquals(DOMAIN, row.get("DOMAIN_NAME"));
		assertEquals(Uploads.today(), row.get("FILE_CATALOG"));
		assertEquals("pic.png", row.get("ORIGIN_FILE_NAME"));
		// The thumbnail sits beside the original as small- plus the name. It is 40x30 although the
		// source is 200x100, so its aspect ratio differs from the source.
		BufferedImage thumb = ImageIO.read(onServer("small-" + name));
		assertEquals(40, thumb.getWidth());
		assertEquals(30, thumb.getHeight());
		assertEquals(DOMAIN, Uploads.row("select * from PCS_HX_PICFILE where PICFILE_NO=?", "small-" + id).get("DOMAIN_NAME"));

		// deleteFtpFile works on the caller's connection, so the test opens it and closes it in
		// finally.
		Connection con = ConnectionHelper.getConnection();
		try {
			assertTrue(FtpUtils.deleteFtpFile(con, id));
		} finally {
			con.close();
		}
		// One call removes both the file on the server and its row.
		assertFalse(onServer(name).exists());
		assertTrue(Uploads.row("select * from PCS_HX_PICFILE where PICFILE_NO=?", id).isEmpty());
	}

	/** Both writeFtp forms keep the bytes once for the PO's streams; FtpUtils records the original name. */
	@Test
	public void ftpUtilsUploadAfterWriteFtpSendsTheFileOnceWithItsName() throws Exception {
		byte[] data = "stored once".getBytes("UTF-8");
		// Two objects with the same bytes: po goes to the dated directory and atPath goes to
		// h5-path below the home directory.
		UploadFilePO po = Uploads.po("orig.txt", data);
		UploadFilePO atPath = Uploads.po("path.txt", data);
		rows.add(po.getFileId());
		Connection con = ConnectionHelper.getConnection();
		try {
			ActionContext atx = new ActionContext();
			atx.setConection(con);
			// writeFtp runs before getCurrentFtpInfo is read, and that info is passed to both
			// FtpUtils.upload and the path form of writeFtp.
			po.writeFtp(atx, false);
			FtpUtils.upload(con, po.getCurrentFtpInfo(), po);
			atPath.writeFtp(atx, po.getCurrentFtpInfo(), false, "h5-path");
		} finally {
			con.close();
		}
		assertArrayEquals(data, Files.readAllBytes(onServer(po.getFullFileIdName()).toPath()));
		assertEquals("orig.txt", Uploads.row("select * from PCS_HX_PICFILE where PICFILE_NO=?", po.getFileId()).get("ORIGIN_FILE_NAME"));
		// The path form stores below the given directory instead of the date directory.
		assertArrayEquals(data, Files.readAllBytes(new File(home, "h5-path/" + atPath.getFullFileIdName()).toPath()));
		assertArrayEquals(data, atPath.getOutputStream().toByteArray());
	}

	@Test
	public void uploadCustomizeWithRefusedLoginFailsAndStoresNoRow() throws Exception {
		// A copy of the configured FTP map with the password changed, so the server refuses the
		// login while FileServerService's own map stays unchanged.
		HashMap<String, String> info = new HashMap<String, String>(FileServerService.getFtp());
		info.put("FTP_PASSWORD", "wrong");
		// nanoTime makes the name unique. The id is queued before the call, so cleanup runs even
		// if a row were written.
		String name = "h5-" + System.nanoTime() + ".txt";
		rows.add(FileUtil.getFileId(name));
		Connection con = ConnectionHelper.getConnection();
		try {
			FtpUtils.uploadCustomize(con, info, new ByteArrayInputStream(new byte[] { 'x' }), name, true, "h5-path");
			fail("a refused login gives no error");
		} catch (Exception expected) {
			// The message must equal the exact text that uploadCustomize throws for a refused
			// login.
			assertEquals("登录失败", expected.getMessage());
		} finally {
			con.close();
		}
		assertTrue(Uploads.row("select * from PCS_HX_PICFILE where PICFILE_NO=?", FileUtil.getFileId(name)).isEmpty());
	}

	@Test
	public void ftpServerDownGives00017() throws Exception {
		// The upload must fail while the server is down, and the reply must carry
		// FRAMEWORK-ERROR-00017 and an errmsg naming the host.
		server.stop();
		try {
			JSONObject reply = JSONObject.fromObject(new String(WebApp.post("/json", "action", "demo.file.upload",
					"file", WebApp.file("down.txt", "x".getBytes("UTF-8"))), "UTF-8"));
			assertFalse(reply.getBoolean("success"));
			assertEquals("FRAMEWORK-ERROR-00017", reply.getJSONObject("errors").getString("errorcode"));
			assertEquals("Upload to the FTP server 127.0.0.1 failed", reply.getJSONObject("errors").getString("errmsg"));
		} finally {
			// Restarted in finally, so later tests and stop() still have a server even if an
			// assertion fails.
			server = startFtp();
		}
	}
}
