/*
 * Sends files to an FTP server, records each upload as a row in a file table through the caller's
 * JDBC Connection, and later removes both the row and the stored file. Most upload overloads end
 * in upload(hmParams, InputStream, ...). That method connects, logs in, configures the client from
 * the server's system name, sets the data mode and file type, walks or creates the serverPath
 * directories, and then streams the bytes. uploadCustomize repeats that sequence and keeps the
 * byte count. The delete methods read a row by PICFILE_NO, delete the row first, and then delete
 * the file on local disk or over FTP. The scale-image methods resize an image into memory and
 * upload the result under a directory named by the current date.
 */
package cn.ralmemex.framework.utils;

import cn.ralmemex.framework.fileserver.UploadFilePO;
import cn.ralmemex.framework.image.ImgDeal;
import cn.ralmemex.framework.po.CQuery;
import cn.ralmemex.framework.po.CQueryFactory;
import cn.ralmemex.framework.po.CQueryFactoryTool;
import cn.ralmemex.framework.po.DynaBeanMap;
import cn.ralmemex.framework.service.FileServerService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

 /**
  * Holds no state apart from the static logger. Each upload or delete call builds its own
  * FTPClient, so calls share no connection.
  */
 public class FtpUtils {
 	/**
	 * 上传文件并保存到文件表
	 * @param con
	 * @param hmParams
	 * @param ufpo
	 * @throws Exception
	 */
	public static void upload(Connection con,
			HashMap<String, String> hmParams, UploadFilePO ufpo
			) throws Exception {
		// Passes true for blnSaveToFileTable, so this form always writes a table row once the
		// upload succeeds.
		upload( con,
				hmParams, ufpo,
				true);
	}

	/**
	 * 
	 * @param con, 连接
	 * @param hmParams, ftp的基本参数
	 * @param ufpo, 上传的文件的信息对象
	 * @param blnSaveToFileTable, 是否要插入到个人的文件表
	 * @throws Exception
	 */
	public static void upload(Connection con,
			HashMap<String, String> hmParams, UploadFilePO ufpo,
			boolean blnSaveToFileTable) throws Exception {
		// A null ufpo or an empty original file name makes the call a no-op: nothing is uploaded
		// and no row is written.
		if (ufpo != null && !ufpo.getFileName().equals("")) {
			// Today's date in yyyy-MM-dd form is used twice: as the single server directory level
			// and as the FILE_CATALOG value. Both therefore agree for this upload.
			String sDate=new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			// The server name is the file id plus the extension. For id a1 and extension png it is
			// a1.png; with an empty extension it is just a1, with no trailing dot.
			String serverFileName = ufpo.getFileId()
					+ (ufpo.getFileExtendName().equals("") ? ""
							: ".") + ufpo.getFileExtendName();
			upload(hmParams, ufpo.getInputStream(),
					serverFileName,sDate);
			// The row is written only after the upload returns. If the upload throws, no row
			// exists for a file that never arrived.
			if (blnSaveToFileTable) {
				saveToFileTable(con,ufpo.getFileId(), serverFileName, ufpo.getFileExtendName(), 
						hmParams.get("FTP_DOMAIN"),sDate,ufpo.getFileSize(),
						ufpo.getFileName());
			}
		}
	}
	/**
	 * 
	 * @param con
	 * @param hmParams
	 * @param ufpo
	 * @param serverFileName
	 * @param serverPath
	 * @throws Exception
	 */
	public static void upload(Connection con,HashMap<String, String> hmParams,UploadFilePO ufpo,String serverFileName,String... serverPath) throws Exception	{
		if(ufpo != null && !ufpo.getFileName().equals("")){
			// Writes no table row; the stream goes to serverPath under the caller-chosen
			// serverFileName.
			upload(hmParams, ufpo.getInputStream(), serverFileName, serverPath);
		}
		
	}
	/**
	 * 
	 * @param con
	 * @param hmParams
	 * @param ufpo
	 * @param serverFileName
	 * @param blnSaveToFileTable
	 * @param serverPath
	 * @throws Exception
	 */
	public static void upload(Connection con,HashMap<String, String> hmParams,UploadFilePO ufpo,String serverFileName,boolean blnSaveToFileTable,String... serverPath) throws Exception	{
		if(ufpo != null && !ufpo.getFileName().equals("")){
			upload(hmParams, ufpo.getInputStream(), serverFileName, serverPath);
			// Joins the path segments with "/" to form FILE_CATALOG. For {"img","small"} this
			// gives img/small, and an empty array gives an empty string. deleteFtpFile splits the
			// catalog on the same character to walk back down.
			StringBuffer sbPath = new StringBuffer();
			for(int i=0; i<serverPath.length; i++){
				sbPath.append(serverPath[i]);
				if(i<serverPath.length-1){
					sbPath.append("/");
				}
			}
			if(blnSaveToFileTable){
				saveToFileTable(con,ufpo.getFileId(),serverFileName,ufpo.getFileExtendName(),hmParams.get("FTP_DOMAIN"),sbPath.toString(),ufpo.getFileSize(),ufpo.getFileName());
			}
		}
		
	}
	/**
	 * Opens the local file and delegates to the stream upload. The finally block closes the stream
	 * a second time after uploadFile has already closed it.
	 */
	public static void upload(HashMap<String, String> hmParams, File localFile,
			String serverFileName,String... serverPath) throws Exception {
		// The stream is closed here also when the upload stops before uploadFile.
		FileInputStream fis = new FileInputStream(localFile);
		try {
			upload(hmParams, fis, serverFileName, serverPath);
		} finally {
			fis.close();
		}
	}

	public static void upload(HashMap<String, String> hmParams,
			String localFileName, String serverFileName,String... serverPath) throws Exception {
		// Wraps the path in a File and delegates to the File overload.
		File file = new File(localFileName);
		upload(hmParams, file, serverFileName, serverPath);
	}

	/**
	 * 
	 * @param hmParams
	 * @param is
	 *            输入流
	 * @param serverFileName
	 *            服务器文件名称
	 * @param serverPath
	 *            要存储的路径，如果没有则新建目录
	 * @throws Exception
	 */
	public static void upload(HashMap<String, String> hmParams, InputStream is,
			String serverFileName, String... serverPath) throws Exception {
		
		if(hmParams == null){
			System.out.println("hmParams is null");
		}
		if(is == null){
			System.out.println("is is null");
		}
		if(serverFileName == null){
			System.out.println("serverFileName is null");
		}
		String url = hmParams.get("FTP_URL");
		String user = hmParams.get("FTP_USER");
		String pwd = hmParams.get("FTP_PASSWORD");
		String encoding = hmParams.get("FTP_ENCODING");
		String serverLanguageCode = hmParams
				.get("FTP_LANGUAGE_CODE");
		String fileType = hmParams.get("FTP_FILE_TYPE");
		String mode = hmParams.get("FTP_ENTER_MODE");
		// A missing or blank FTP_ENCODING falls back to GBK. It is applied before connect so that
		// command arguments such as directory and file names are sent in that charset.
		encoding=(encoding != null && !"".equals(encoding.trim())) ? encoding
				: "GBK";
		// A missing or blank FTP_LANGUAGE_CODE falls back to zh. It is given to FTPClientConfig,
		// which uses it when parsing listings.
		serverLanguageCode=(serverLanguageCode != null && !""
				.equals(serverLanguageCode.trim())) ? serverLanguageCode : "zh";
		FTPClient ftp = new FTPClient();
		ftp.setControlEncoding(encoding);
		try {

			ftp.connect(url);
			if (ftp.login(user, pwd)) {
				// The first word of the SYST reply picks the listing parser. For a reply such as
				// "UNIX Type: L8", getSystemKey returns UNIX.
				FTPClientConfig conf = new FTPClientConfig(
						getSystemKey(ftp.getSystemName()));
				conf.setServerLanguageCode(serverLanguageCode);
				ftp.configure(conf);
				// getReplyCode reports the last reply received. When that reply is not a 2xx
				// completion, the client is disconnected and nothing is uploaded in this branch.
				int reply = ftp.getReplyCode();
				if (!FTPReply.isPositiveCompletion(reply)) {
					ftp.disconnect();
					System.out.println("disconnect");
				} else {
					// Mode and type are set after login and before any directory change or
					// transfer, because the STOR data connection and the transfer encoding depend
					// on them.
					setEnterMode(ftp, mode);
					setFileType(ftp, fileType);

					// Changes the working directory one level at a time, so serverFileName is
					// stored relative to the last segment. An empty serverPath leaves the file in
					// the login directory.
					makePathAndChanged(ftp, serverPath);
					uploadFile(ftp, is, serverFileName);
				}
				ftp.logout();
			} else {
				// A refused login throws. The finally block below still disconnects.
				throw new Exception("登录失败");
			}

		} catch (Exception e) {
			throw e;
		} finally {
			// Disconnects on both success and failure, so the connection never outlives the call.
			if (ftp.isConnected()) {
				ftp.disconnect();
			}
		}
	}
	
	/**
	 * 弹性的上传文件，有很多自定义的属性  
	 * @param con
	 * @param hmParams
	 * @param localFileName
	 * @param serverFileName
	 * @param blnSaveToFileTable
	 * @param serverPath
	 * @throws Exception
	 */
	public static void uploadCustomize(Connection con,
			HashMap<String, String> hmParams, String localFileName,
			String serverFileName, boolean blnSaveToFileTable,String... serverPath) throws Exception {
		File file = new File(localFileName);
		// Wraps the path in a File and delegates to the File overload of uploadCustomize.
		uploadCustomize(con, hmParams, file, serverFileName, blnSaveToFileTable, serverPath);
	}
	
	/**
	 * 弹性的上传文件，有很多自定义的属性  
	 * @param con
	 * @param hmParams
	 * @param localFile
	 * @param serverFileName
	 * @param blnSaveToFileTable
	 * @param serverPath
	 * @throws Exception
	 */
	public static void uploadCustomize(Connection con,
			HashMap<String, String> hmParams, File localFile,
			String serverFileName, boolean blnSaveToFileTable,String... serverPath) throws Exception {
		// Opens the local file, delegates to the stream form and closes the stream afterwards,
		// even when the upload throws.
		FileInputStream fis = new FileInputStream(localFile);
		try {
			uploadCustomize(con, hmParams, fis, serverFileName, blnSaveToFileTable, serverPath);
		} finally {
			fis.close();
		}
	}
	
	/**
	 * 弹性的上传文件，有很多自定义的属性  
	 * @param con
	 * @param hmParams
	 * @param is
	 * @param serverFileName
	 * @param blnSaveToFileTable
	 * @param serverPath
	 * @throws Exception
	 */
	public static void uploadCustomize(Connection con,HashMap<String, String> hmParams, InputStream is,String serverFileName,boolean blnSaveToFileTable,String... serverPath) throws Exception {
		// Runs the same connect, configure and store sequence as the stream upload, but also keeps
		// the byte count. Unlike the UploadFilePO overloads, it builds the row from serverFileName
		// alone.
		String url = hmParams.get("FTP_URL");
		String user = hmParams.get("FTP_USER");
		String pwd = hmParams.get("FTP_PASSWORD");
		String encoding = hmParams.get("FTP_ENCODING");
		String serverLanguageCode = hmParams
				.get("FTP_LANGUAGE_CODE");
		String fileType = hmParams.get("FTP_FILE_TYPE");
		String mode = hmParams.get("FTP_ENTER_MODE");
		encoding=(encoding != null && !"".equals(encoding.trim())) ? encoding
				: "GBK";
		serverLanguageCode=(serverLanguageCode != null && !""
				.equals(serverLanguageCode.trim())) ? serverLanguageCode : "zh";
		FTPClient ftp = new FTPClient();
		ftp.setControlEncoding(encoding);
		// size stays 0 when the reply is negative. The table row is still written in that case
		// when blnSaveToFileTable is set. A refused login throws, and no row is written.
		long size = 0; 
		try {

			ftp.connect(url);
			if (ftp.login(user, pwd)) {
				FTPClientConfig conf = new FTPClientConfig(
						getSystemKey(ftp.getSystemName()));
				conf.setServerLanguageCode(serverLanguageCode);
				ftp.configure(conf);
				int reply = ftp.getReplyCode();
				if (!FTPReply.isPositiveCompletion(reply)) {
					ftp.disconnect();
					System.out.println("disconnect");
				} else {
					setEnterMode(ftp, mode);
					setFileType(ftp, fileType);

					makePathAndChanged(ftp, serverPath);
					// uploadFile returns the number of bytes copied, and this becomes FILE_SIZE in
					// the row written below.
					size = uploadFile(ftp, is, serverFileName);
				}
				ftp.logout();
			} else {
				throw new Exception("登录失败");
			}

		} catch (Exception e) {
			throw e;
		} finally {
			if (ftp.isConnected()) {
				ftp.disconnect();
			}
		}
		// Same "/" join as the UploadFilePO overload, so rows from both paths store FILE_CATALOG
		// in one form.
		StringBuffer sbPath = new StringBuffer();
		for(int i=0; i<serverPath.length; i++){
			sbPath.append(serverPath[i]);
			if(i<serverPath.length-1){
				sbPath.append("/");
			}
		}
		if(blnSaveToFileTable){
			// The id and extension are derived from serverFileName through FileUtil.
			// serverFileName is also stored as ORIGIN_FILE_NAME, because no original name is
			// available here.
			String extName = FileUtil.getExtendName(serverFileName);
			String fileId = FileUtil.getFileId(serverFileName);
			saveToFileTable(con, fileId, serverFileName, extName, hmParams.get("FTP_DOMAIN"),sbPath.toString(),size,serverFileName);
		}
	}
	
	/**
	 * Only the text ASCII_FILE_TYPE, compared case-insensitively, selects ASCII. The comparison
	 * uses the untrimmed value, so " ascii_file_type " with spaces falls through to binary.
	 */
	private static void setFileType(FTPClient ftp, String fileType)
			throws Exception {
		if (fileType != null && !fileType.trim().equals("")) {
			if ("ASCII_FILE_TYPE".equalsIgnoreCase(fileType)) {
				ftp.setFileType(FTP.ASCII_FILE_TYPE);
			} else if ("BINARY_FILE_TYPE".equalsIgnoreCase(fileType)) {
				ftp.setFileType(FTP.BINARY_FILE_TYPE);
			} else {
				// 没有匹配上默认为二进制
				ftp.setFileType(FTP.BINARY_FILE_TYPE);
			}
		} else {
			// 为空或者没有选择 默认为二进制
			ftp.setFileType(FTP.BINARY_FILE_TYPE);
		}
	}

	/**
	 * Compares the untrimmed value case-insensitively against three mode names. For example,
	 * "passive_remote_data_connection_mode" selects remote passive, and any other non-empty text
	 * gets local passive.
	 */
	private static void setEnterMode(FTPClient ftp, String enterMode)
			throws Exception {
		if (enterMode != null && !enterMode.trim().equals("")) {
			if ("ACTIVE_LOCAL_DATA_CONNECTION_MODE"
					.equalsIgnoreCase(enterMode)) {
				ftp.enterLocalActiveMode();
			} else if ("PASSIVE_LOCAL_DATA_CONNECTION_MODE"
					.equalsIgnoreCase(enterMode)) {
				ftp.enterLocalPassiveMode();
			} else if ("PASSIVE_REMOTE_DATA_CONNECTION_MODE"
					.equalsIgnoreCase(enterMode)) {
				ftp.enterRemotePassiveMode();
			} else {
				// 没有匹配的默认为本地被动模式
				ftp.enterLocalPassiveMode();
			}
		} else {
			// 没有选择的默认为本地被动模式
			ftp.enterLocalPassiveMode();
		}
	}

	/**
	 * Splits the system name on single spaces and keeps the first token. For "Windows_NT" it
	 * returns Windows_NT unchanged.
	 */
	private static String getSystemKey(String systemName) {
		String[] values = systemName.split(" ");
		if (values != null && values.length > 0) {
			return values[0];
		} else {
			return null;
		}
	}

	/**
	 * For each segment it tries MKD and then CWD. MKD fails harmlessly when the directory already
	 * exists, so only a failed CWD throws. Segments are relative to the previous one: {"a","b"}
	 * ends in a/b. With an empty or null path it returns false and stays in the current directory.
	 */
	private static boolean makePathAndChanged(FTPClient ftp, String... path)
			throws Exception {
		if (path == null || path.length == 0) {
			return false;
		}
		for (String s : path) {
			if (ftp.makeDirectory(s)) {
				if (!ftp.changeWorkingDirectory(s)) {
					throw new Exception("FTP改变目录异常");
				}
			} else {
				if (!ftp.changeWorkingDirectory(s)) {
					throw new Exception("FTP改变目录异常");
				}
			}
		}
		return true;
	}

	private static long uploadFile(FTPClient ftp, InputStream is, String filename)
			throws IOException {
		// storeFileStream sends STOR and opens the data connection. A null result means the server
		// refused the transfer, so the method throws before copying anything.
		OutputStream os = ftp.storeFileStream(filename);
		if (os == null) {
			throw new IOException("FTP不能写文件");
		}
		// Copies through a 4096-byte buffer. The count returned here is what uploadCustomize
		// stores as FILE_SIZE.
		long size = StreamUtils.copy(is, os, 4096);
		// Closes the caller's input stream, so a stream taken from an UploadFilePO cannot be read
		// again after an upload.
		is.close();
		os.flush();
		// The data stream must be closed before completePendingCommand. That call waits for the
		// server's final transfer reply, which the server sends only once the data connection
		// ends.
		os.close();
		if (ftp.completePendingCommand()) {
			System.out.println("上传完成!");
			return size;
		} else {
			System.out.println("can't put file:" + filename);
			throw new IOException("can't put file:" + filename);
		}
	}

	/**
	 * Inserts one row into FileServerService.fileSaveTableName on the caller's Connection.
	 * CREATE_DATE is the current time. fileSize is unboxed by setLong, so it must not be null.
	 */
	public static void saveToFileTable(Connection con, String picfileNo,
			String fileName, String fileSuffix, String domainName,
			String fileCatalog,Long fileSize,String originFileName) throws Exception {
		// 保存到 文件服务器 文件表 ，不关闭连接
		StringBuffer sql = new StringBuffer("insert ");
		String strInto = "";
		// Oracle 10g gets "insert into"; every other DB_TYPE gets "insert" followed directly by
		// the table name.
		switch(CQueryFactoryTool.DB_TYPE){
		case CQueryFactory.CQUERY_TYPE_ORACLE_10G:strInto = " into ";break;
		default:break;
		}
		sql.append(strInto)
		.append(FileServerService.fileSaveTableName)
		.append(" (PICFILE_NO,FILE_NAME,FILE_SUFFIX,DOMAIN_NAME,FILE_CATALOG,FILE_SIZE,CREATE_DATE,ORIGIN_FILE_NAME) ")
		.append(" values(?,?,?,?,?,?,?,?)");
		// index advances once per placeholder, so the setter order must match the column list
		// exactly. Reordering either one shifts every value into the wrong column.
		int index = 1;
		PreparedStatement pstmt = con.prepareStatement(sql.toString());
		pstmt.setString(index++, picfileNo);
		pstmt.setString(index++, fileName);
		pstmt.setString(index++, fileSuffix);
		pstmt.setString(index++, domainName);
		pstmt.setString(index++, fileCatalog);
		pstmt.setLong(index++, fileSize);
		pstmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		pstmt.setString(index++, originFileName);
		pstmt.executeUpdate();
	}

	/**
	 * Deletes the row or rows with the given PICFILE_NO and returns how many were removed. The
	 * result is 0 when no row matches.
	 */
	public static int delFileTable(Connection con, String picfileNo)
			throws Exception {
		// 删除 文件服务器 文件表 ，不关闭连接
		StringBuffer sql = new StringBuffer("delete ");
		String from = "";
		// MySQL 5 gets "delete from"; other DB_TYPE values get "delete" followed directly by the
		// table name.
		switch(CQueryFactoryTool.DB_TYPE){
		case CQueryFactory.CQUERY_TYPE_MYSQL_5:from = " from ";break;
		default:break;
		}
		sql.append(from)
		.append(FileServerService.fileSaveTableName)
		.append(" where PICFILE_NO=? ");
		int index = 1;
		PreparedStatement pstmt = con.prepareStatement(sql.toString());
		pstmt.setString(index++, picfileNo);
		return pstmt.executeUpdate();
	}

	/**
	 * Reads the row for picFileNo through a CQuery built by the configured factory. The result is
	 * keyed by column name, such as FILE_CATALOG and FILE_NAME.
	 */
	public static DynaBeanMap getFileInfoByPK(Connection con, String picFileNo)
			throws Exception {
		DynaBeanMap dynaBeanMap = null;
		StringBuffer sql = new StringBuffer();
		sql.append("select * from ")
		.append(FileServerService.fileSaveTableName)
		.append(" where  PICFILE_NO=? ");
		CQuery query = CQueryFactoryTool.createFactory().createCQuery();
		query.setCommand(sql.toString());
		query.setString(1, picFileNo);
		dynaBeanMap = query.getDynaBeanMap(FileServerService.fileSaveTableName, con);
		return dynaBeanMap;
	}

	/**
	 * Builds the local path from sfinalfile, FILE_CATALOG and FILE_NAME. Missing columns become
	 * empty strings, and catalog img with name a1.png gives sfinalfile/img/a1.png. The row is
	 * deleted first, so a false result can still mean the row is gone.
	 */
	public static boolean deleteLocalFile(Connection con, String picfileNo)
			throws Exception {

		DynaBeanMap dbm = getFileInfoByPK(con, picfileNo);

		String path = dbm.get("FILE_CATALOG") == null ? "" : dbm.get(
				"FILE_CATALOG").toString();
		String fileName = dbm.get("FILE_NAME") == null ? "" : dbm.get(
				"FILE_NAME").toString();
		String sFinalfileName = FileServerService.sfinalfile
				+ System.getProperty("file.separator") + path
				+ System.getProperty("file.separator") + fileName;
		File file = new File(sFinalfileName);
		int r = FtpUtils.delFileTable(con, picfileNo);
		if (r > 0) {
			return file.delete();
		} else {
			return false;
		}

	}

	/**
	 * Deletes the companion file named prefixName plus FILE_NAME, such as small-a1.png, only after
	 * the row and the main file have both been removed.
	 */
	public static boolean deleteLocalFile(Connection con, String picfileNo,
			String prefixName) throws Exception {
		DynaBeanMap dbm = getFileInfoByPK(con, picfileNo);

		String path = dbm.get("FILE_CATALOG") == null ? "" : dbm.get(
				"FILE_CATALOG").toString();
		String fileName = dbm.get("FILE_NAME") == null ? "" : dbm.get(
				"FILE_NAME").toString();
		String sFinalfileName = FileServerService.sfinalfile
				+ System.getProperty("file.separator") + path
				+ System.getProperty("file.separator") + fileName;
		File file = new File(sFinalfileName);
		int r = FtpUtils.delFileTable(con, picfileNo);
		if (r > 0 && file.delete()) {
			String sFinalfileName2 = FileServerService.sfinalfile
					+ System.getProperty("file.separator") + path
					+ System.getProperty("file.separator") + prefixName
					+ fileName;
			File file2 = new File(sFinalfileName2);
			return file2.delete();
		}
		return false;
	}

	/**
	 * Deletes the row first, then walks the "/"-split FILE_CATALOG on the server configured by
	 * FileServerService.getFtp and deletes FILE_NAME there. A failed FTP delete returns false
	 * after the row is already gone.
	 */
	public static boolean deleteFtpFile(Connection con, String picfileNo)
			throws Exception {

		// 删除ftp文件
		DynaBeanMap dbm = getFileInfoByPK(con, picfileNo);

		String path = dbm.get("FILE_CATALOG") == null ? "" : dbm.get(
				"FILE_CATALOG").toString();
		String fileName = dbm.get("FILE_NAME") == null ? "" : dbm.get(
				"FILE_NAME").toString();
		int r = FtpUtils.delFileTable(con, picfileNo);
		if (r > 0) {
			HashMap hm = FileServerService.getFtp();
			// An empty catalog splits into one empty segment, so delFile's empty-path guard does
			// not stop the call.
			String[] ps = path.split("/");
			return FtpUtils.delFile(hm, fileName, ps);
		} else {
			return false;
		}
	}

	/**
	 * Deletes the prefixed companion file only when the main FTP file was deleted. Both files are
	 * looked up in the same directory.
	 */
	public static boolean deleteFtpFile(Connection con, String picfileNo,
			String prefixName) throws Exception {

		// 删除ftp文件
		DynaBeanMap dbm = getFileInfoByPK(con, picfileNo);

		String path = dbm.get("FILE_CATALOG") == null ? "" : dbm.get(
				"FILE_CATALOG").toString();
		String fileName = dbm.get("FILE_NAME") == null ? "" : dbm.get(
				"FILE_NAME").toString();
		int r = FtpUtils.delFileTable(con, picfileNo);
		if (r > 0) {
			HashMap hm = FileServerService.getFtp();
			String[] ps = path.split("/");
			if (FtpUtils.delFile(hm, fileName, ps)) {
				return FtpUtils.delFile(hm, prefixName + fileName, ps);
			}
		}
		return false;
	}

	/**
	 * 
	 * @param con
	 * @param ufpo
	 * @param outwidth
	 * @param outheight
	 * @return 返回缩略图id
	 * @throws Exception
	 */
	public static String uploadScaleImage(Connection con,UploadFilePO ufpo,
			int outwidth, int outheight)throws Exception {
		// Uses small- as the prefix, so an id a1 with extension png becomes small-a1.png.
		return uploadScaleImage(con, ufpo, outwidth, outheight, "small-");
	}
	
	/**
	 * 
	 * @param con
	 * @param ufpo
	 * @param outwidth
	 * @param outheight
	 * @param prefixName
	 * @return 返回缩略图id
	 * @throws Exception
	 */
	public static String uploadScaleImage(Connection con,UploadFilePO ufpo,
			int outwidth, int outheight, String prefixName)throws Exception {
		
			// Reads the original image, resizes it into memory through ImgDeal and uploads the
			// bytes with the FTP settings carried by ufpo. No row is written. The returned name is
			// prefix, id and extension joined.
			InputStream is = ufpo.getInputStream();
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			ImgDeal.imgDeal(is, os, outwidth, outheight);
			String rid = prefixName + ufpo.getFileId();
			String smallId=rid+ (ufpo.getFileExtendName().equals("") ? ""
					: ".") + ufpo.getFileExtendName();
			String serverPath = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			FtpUtils.upload(ufpo.getCurrentFtpInfo(),
					new ByteArrayInputStream(os.toByteArray()), smallId, serverPath);
			return smallId;
		
	} 
	
	public static String uploadScaleImage(Connection con,UploadFilePO ufpo,
			int outwidth, int outheight, boolean blnSaveToFileTable)throws Exception {
		
		InputStream is = ufpo.getInputStream();
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		ImgDeal.imgDeal(is, os, outwidth, outheight);
		// No prefix is used, so the thumbnail takes the plain fileId.ext name and is stored in
		// today's date directory.
		String rid = ufpo.getFileId();
		String smallId=rid+ (ufpo.getFileExtendName().equals("") ? ""
				: ".") + ufpo.getFileExtendName();
		String serverPath = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// The row's FILE_SIZE is the size of the resized bytes, taken from the buffer before
		// upload.
		long size = os.size();
		FtpUtils.upload(ufpo.getCurrentFtpInfo(),
				new ByteArrayInputStream(os.toByteArray()), smallId, serverPath);
		if(blnSaveToFileTable){
			FtpUtils.saveToFileTable(con, rid, smallId,
					ufpo.getFileExtendName(), ufpo.getCurrentFtpInfo()
					.get("FTP_DOMAIN"), serverPath,size, smallId);
		}
		return smallId;
	} 
	
	public static String uploadScaleImage(Connection con,UploadFilePO ufpo,
			int outwidth, int outheight,String prefixName, boolean blnSaveToFileTable)throws Exception {
		
		InputStream is = ufpo.getInputStream();
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		ImgDeal.imgDeal(is, os, outwidth, outheight);
		// PICFILE_NO is the prefixed id, such as small-a1. The thumbnail row therefore has its own
		// key, separate from a row keyed a1.
		String rid = prefixName+ufpo.getFileId();
		String smallId=rid+ (ufpo.getFileExtendName().equals("") ? ""
				: ".") + ufpo.getFileExtendName();
		String serverPath = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		long size = os.size();
		FtpUtils.upload(ufpo.getCurrentFtpInfo(),
				new ByteArrayInputStream(os.toByteArray()), smallId, serverPath);
		if(blnSaveToFileTable){
			FtpUtils.saveToFileTable(con, rid, smallId,
					ufpo.getFileExtendName(), ufpo.getCurrentFtpInfo()
					.get("FTP_DOMAIN"), serverPath,size,smallId);
		}
		return smallId;
	} 

	/**
	 * 依次切换到指定目录后删除服务器上的文件
	 */
	public static boolean delFile(HashMap<String, String> hmParams,String fileName, String... path) {
		// Returns false at once when no path is given. The CWD results are ignored, so a missing
		// segment leaves the client in the last directory reached, and DELE runs there.
		if (path == null || path.length == 0) {
			return false;
		}
		boolean bln=false;
		try {
			FTPClient ftp = getFtp(hmParams);
			for (String s : path) {
				ftp.changeWorkingDirectory(s);
			}
			bln = ftp.deleteFile(fileName);
			if (bln) {
				System.out.println("del success");
			} else {
				System.out.println("del failure");
			}
			ftp.logout();
		} catch (Exception e) {
			logger.error("删除服务器文件失败", e);
		}
		return bln;
	}
	private static void ftpClose(FTPClient ftp) throws Exception{
		if (ftp.completePendingCommand()) {
			System.out.println("上传完成!");
		} else {
			System.out.println("can't put file:");
		}
		ftp.logout();
	}

	/**
	 * 按完整路径删除服务器上的文件
	 */
	public static boolean delFile(HashMap<String, String> hmParams,String fileNameAndPath) {
		// Sends the whole string to DELE. The server resolves it against the login directory
		// unless it is absolute.
		if (fileNameAndPath == null || fileNameAndPath.trim().equals("")) {
			return false;
		}
		boolean bln=false;
		try {
			FTPClient ftp = getFtp(hmParams);
			bln = ftp.deleteFile(fileNameAndPath);
			if (bln) {
				System.out.println("del success");
			} else {
				System.out.println("del failure");
			}
			ftp.logout();
		} catch (Exception e) {
			logger.error("删除服务器文件失败", e);
		}
		return bln;
	}

	/**
	 * Runs the same setup as the uploads but returns the live client instead of disconnecting it,
	 * so the caller must log out. If login is refused, it returns the client connected but not
	 * logged in, without throwing.
	 */
	private static FTPClient getFtp(HashMap<String, String> hmParams) throws Exception {
		String url = hmParams.get("FTP_URL");
		String user = hmParams.get("FTP_USER");
		String pwd = hmParams.get("FTP_PASSWORD");
		String encoding = hmParams.get("FTP_ENCODING");
		String serverLanguageCode = hmParams
				.get("FTP_LANGUAGE_CODE");
		String fileType = hmParams.get("FTP_FILE_TYPE");
		String mode = hmParams.get("FTP_ENTER_MODE");
		encoding=(encoding != null && !"".equals(encoding.trim())) ? encoding
				: "GBK";
		serverLanguageCode=(serverLanguageCode != null && !""
				.equals(serverLanguageCode.trim())) ? serverLanguageCode : "zh";
		FTPClient ftp = new FTPClient();
		ftp.setControlEncoding(encoding);
		try {

			ftp.connect(url);
			if (ftp.login(user, pwd)) {
				FTPClientConfig conf = new FTPClientConfig(
						FtpUtils.getSystemKey(ftp.getSystemName()));
				conf.setServerLanguageCode(serverLanguageCode);
				ftp.configure(conf);
				int reply = ftp.getReplyCode();
				if (!FTPReply.isPositiveCompletion(reply)) {
					ftp.disconnect();
					System.out.println("disconnect");
					// On a non-2xx reply it returns the disconnected client, and mode and type are
					// left unset.
					return ftp;
				}

				FtpUtils.setEnterMode(ftp, mode);
				FtpUtils.setFileType(ftp, fileType);
			}
		} catch (Exception e) {
			throw e;
		}
		return ftp;
	}
	
	/**
	 * Uploads one local archive into directory abc. Only URL, user and password are set, so
	 * encoding, language, mode and type take their defaults.
	 */
	public static void main(String[] args) throws Exception{
		HashMap<String, String> hmParams = new HashMap<String, String>();
		hmParams.put("FTP_URL", "192.168.11.149");
		hmParams.put("FTP_USER", "test");
		hmParams.put("FTP_PASSWORD", "test");
		String localFileName = "E:\\ByTimeByCapacity.rar";
		FtpUtils.upload(hmParams, localFileName, "ByTimeByCapacity.rar","abc");
	}
	
	/**
	 * Used by both delFile overloads to record the exceptions they swallow.
	 */
	private static Logger logger = LogManager.getLogger(FtpUtils.class.getName());
}
