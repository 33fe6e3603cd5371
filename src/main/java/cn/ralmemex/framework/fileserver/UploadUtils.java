/*
 * Takes multipart HTTP requests apart with Apache Commons FileUpload, using the temp directory,
 * size cap and extension allowlist held in FileServerService. doUpload opens a connection with
 * auto-commit off and calls uploadFile. uploadFile writes each file part to the final directory,
 * passes a record for it to CuspUploadFileDao, and writes a GBK XML result to the response.
 * doUpload then commits, or rolls back if anything failed. uploadFile2 and uploadFileWap2 only
 * parse the request: they append form fields as FormParam to alParams and file parts as
 * UploadFilePO to alFileItems, leaving storage to the caller. The WAP variant picks its charset
 * from the user agent.
 */
package cn.ralmemex.framework.fileserver;

import cn.ralmemex.framework.channel.wap2.MobileInfo;
import cn.ralmemex.framework.connection.ConnectionHelper;
import cn.ralmemex.framework.exception.FramewokException;
import cn.ralmemex.framework.service.FileServerService;
import cn.ralmemex.framework.service.MessageService;
import cn.ralmemex.framework.utils.CharsetConvert;
import cn.ralmemex.framework.utils.FileUtil;

import java.io.File;
import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class UploadUtils {
	/**
	 * Public, static and mutable, so a change affects every later call of uploadFile2, which uses
	 * it both as the header encoding and for converting form fields.
	 */
	public static String charset = "utf-8";
	String fileExtention = ".xls";

	/**
	 * 文件上传-文件上传接口
	 * @param request
	 * @param response
	 * @throws Exception
	 */

	public void doUpload(HttpServletRequest request, HttpServletResponse response) throws Exception {
		Connection con = null;
		try {
			con = ConnectionHelper.getConnection();
			// With auto-commit off, the inserts for every file in one request commit together or
			// roll back together.
			con.setAutoCommit(false);
			this.uploadFile(request, response, con);
			con.commit();
		} catch (Exception e) {
			// A null connection means getConnection itself failed, so there is nothing to roll
			// back and the exception propagates.
			if (con == null) {
				throw e;
			}
			// Otherwise the exception is rolled back, logged and swallowed, so the caller returns
			// normally. The failure XML has already been written by uploadFile's finally block.
			con.rollback();
			logger.debug("文件上传异常.", e);
		} finally {
			ConnectionHelper.finalRelease(con);
		}
	}
	
	/***
	 * 文件上传工具类
	 * 返回参数值到alParams  文件到alFileItems
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public static void uploadFile2(HttpServletRequest request, HttpServletResponse response,ArrayList alParams,ArrayList alFileItems) throws Exception {
		try{
			/**
			 * 初始化FileItem在上传临时文件夹
			 */
			DiskFileItemFactory factory = new DiskFileItemFactory();
			// Parts of up to 4000 bytes stay in memory; larger parts are spooled to the temp
			// repository set below.
			factory.setSizeThreshold(4000);
			File fileTmp=new File(FileServerService.stempfile);
			factory.setRepository(fileTmp);
			
			
			ServletFileUpload upload = new ServletFileUpload(factory);
			upload.setHeaderEncoding(charset);
			// ServletFileUpload.setSizeMax limits the whole request body, all parts together, not
			// each file on its own.
			upload.setSizeMax(FileServerService.maxuploadsize);//控制上传文件的大小
			
			//Parse request
			List items = null;
			try {
				items = upload.parseRequest(request);
			} catch (Exception e) {
				// Every parse failure, including malformed multipart data, is reported as the
				// size-limit error, with sMaxUploadSize formatted into the message.
				throw new FramewokException("FRAMEWORK-ERROR-00018",MessageFormat.format(MessageService.getMessage("FRAMEWORK-ERROR-00018"),FileServerService.sMaxUploadSize));
			}
			
			// Process the uploaded items
			Iterator iter = items.iterator();
			FileItem item = null;
			StringBuffer sbFileInfo = new StringBuffer();
			while (iter.hasNext()) {
				item = (FileItem) iter.next();
				//典型工程应用中，一次请求会有多个参数
				// 其中大部分是表单提交的input参数，另外包含一个File
				//所以要对request中出现的每个参数进行判断类型
				if (item.isFormField()) {
					//表单提交类型的参数
					//字符编码需要转换
					String key = CharsetConvert.isoTo(item.getFieldName(), charset);
					// Name and value both pass through CharsetConvert.isoTo with the shared
					// charset. alParams keeps the order in which the parts appear in the request.
					String value = CharsetConvert.isoTo(item.getString(), charset);
					FormParam fp = new FormParam();
					fp.setKey(key);
					fp.setValue(value);
					alParams.add(fp);
				} else {
					//文件类型的参数
					//获得文件信息
					String fieldName = item.getFieldName();
					String fileName = item.getName();
					// The name is reduced through FileUtil.getFileName, while the raw
					// client-supplied name is kept separately as oldFileName.
					fileName = FileUtil.getFileName(fileName);
					String contentType = item.getContentType();
					boolean isInMemory = item.isInMemory();
					long sizeInBytes = item.getSize();
					//随机分配一个文件名称
					String fileId = "";
					// Any FILE_ID_TYPE other than 2 or 3, including 1, uses the first generator.
					switch(FileServerService.FILE_ID_TYPE){
					case 1:
					  fileId = FileUtil.getRandomFileName();
					  break;
					case 2:
					  fileId = FileUtil.getRandomFileName2();
					  break;
					case 3:
					   fileId = FileUtil.getRandomFileName3();
					   break;
					default:
					    fileId = FileUtil.getRandomFileName();
					}
					
					UploadFilePO uploadFilePO = new UploadFilePO();
					uploadFilePO.setFieldName(fieldName);
					uploadFilePO.setFileId(fileId);
					uploadFilePO.setFileName(fileName);
					uploadFilePO.setOldFileName(item.getName());
					uploadFilePO.setFileExtendName(FileUtil.getExtendName(fileName));
					uploadFilePO.setFileRelativeUrl(FileServerService.sfinalfileRelative);
					uploadFilePO.setFileSize(sizeInBytes);
					uploadFilePO.setCreateDate(new Date());
					uploadFilePO.setCreateBy("0000");
					// The FileItem is attached so the caller can write or read the contents later.
					// Until then, a large part stays in the temp repository.
					uploadFilePO.setFileItem(item);
					
					//增加安全性检测
					if (!fileName.equals("")) {
						if (FileServerService.blnPermit) {
							// The extension is lowercased before the lookup, so listPermitFile
							// matches only lowercase entries. If a later part is rejected, the
							// entries added before it remain in both lists.
							if (!FileServerService.listPermitFile.contains(uploadFilePO.getFileExtendName().toLowerCase())){
							throw new FramewokException("FRAMEWORK-ERROR-00013",
							MessageService.getMessage("FRAMEWORK-ERROR-00013"));
							}
						}
					}					
					alFileItems.add(uploadFilePO);
				}
			}
		}catch(Exception e){
			// The exception is logged and rethrown unchanged, so a FramewokException keeps its
			// code for the caller.
			logger.error("文件上传异常", e);
			throw e;
		}
	}
	
	/***
	 * 文件上传工具类
	 * 返回参数值到alParams  文件到alFileItems
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public static void uploadFileWap2(HttpServletRequest request, HttpServletResponse response,ArrayList alParams,ArrayList alFileItems) throws Exception {
		try{
			// UTF-8 remains the charset for any request that is not a POST.
			String wap2Charset ="UTF-8";
			/**
			 * 初始化FileItem在上传临时文件夹
			 */
			DiskFileItemFactory factory = new DiskFileItemFactory();
			factory.setSizeThreshold(4000);
			File fileTmp=new File(FileServerService.stempfile);
			factory.setRepository(fileTmp);
			
			
			ServletFileUpload upload = new ServletFileUpload(factory);
			//获得用户agent 过滤出不支持UTF8手机
			//将获取到用户agent值与不支持UTF8类型做比较(模糊对比)
			String userAgent = request.getHeader("user-agent");
			boolean blnChartsetStatus = false;
			// For a POST, the user agent is searched for each substring in
			// MobileInfo.UnSupportUTFCharset. The first match switches to iso-8859-1. A null or
			// empty agent never matches and keeps UTF-8.
			if(request.getMethod().equalsIgnoreCase("POST")){
				for(String strTmp:MobileInfo.UnSupportUTFCharset){
					if(userAgent!=null&&userAgent.length()>0){
						int index= userAgent.indexOf(strTmp);
						if(index!=-1){
							blnChartsetStatus = true;
							break;
						}
					}
				}
				if(blnChartsetStatus){
					wap2Charset = "iso-8859-1";
				}else{
					wap2Charset = "UTF-8";
				}
			}
			
			
			upload.setHeaderEncoding(wap2Charset);
			// Unlike uploadFile2, a parse failure here propagates as the library's own exception
			// instead of being mapped to the size-limit error.
			upload.setSizeMax(FileServerService.maxuploadsize);//控制上传文件的大小
			
			//Parse request
			List items = upload.parseRequest(request);
			
			// Process the uploaded items
			Iterator iter = items.iterator();
			FileItem item = null;
			StringBuffer sbFileInfo = new StringBuffer();
			while (iter.hasNext()) {
				item = (FileItem) iter.next();
				//典型工程应用中，一次请求会有多个参数
				// 其中大部分是表单提交的input参数，另外包含一个File
				//所以要对request中出现的每个参数进行判断类型
				if (item.isFormField()) {
					//表单提交类型的参数
					//字符编码需要转换
					String key = CharsetConvert.isoTo(item.getFieldName(), wap2Charset);
					// The charset chosen from the user agent also drives this conversion, so the
					// header decoding and the field conversion always agree.
					String value = CharsetConvert.isoTo(item.getString(), wap2Charset);
					FormParam fp = new FormParam();
					fp.setKey(key);
					fp.setValue(value);
					alParams.add(fp);
				} else {
					//文件类型的参数
					//获得文件信息
					String fieldName = item.getFieldName();
					String fileName = item.getName();
					fileName = FileUtil.getFileName(fileName);
					String contentType = item.getContentType();
					boolean isInMemory = item.isInMemory();
					long sizeInBytes = item.getSize();
					//随机分配一个文件名称
					String fileId = "";
					switch(FileServerService.FILE_ID_TYPE){
					case 1:
					  fileId = FileUtil.getRandomFileName();
					  break;
					case 2:
					  fileId = FileUtil.getRandomFileName2();
					  break;
					case 3:
					   fileId = FileUtil.getRandomFileName3();
					   break;
					default:
					    fileId = FileUtil.getRandomFileName();
					}
					
					UploadFilePO uploadFilePO = new UploadFilePO();
					uploadFilePO.setFieldName(fieldName);
					uploadFilePO.setFileId(fileId);
					uploadFilePO.setFileName(fileName);
					uploadFilePO.setOldFileName(item.getName());
					uploadFilePO.setFileExtendName(FileUtil.getExtendName(fileName));
					uploadFilePO.setFileRelativeUrl(FileServerService.sfinalfileRelative);
					uploadFilePO.setFileSize(sizeInBytes);
					uploadFilePO.setCreateDate(new Date());
					uploadFilePO.setCreateBy("0000");
					uploadFilePO.setFileItem(item);
					
					//增加安全性检测
					if (!fileName.equals("")) {
						if (FileServerService.blnPermit) {
							if (!FileServerService.listPermitFile.contains(uploadFilePO.getFileExtendName().toLowerCase())){
							throw new FramewokException("FRAMEWORK-ERROR-00013",
							MessageService.getMessage("FRAMEWORK-ERROR-00013"));
							}
						}
					}					
					alFileItems.add(uploadFilePO);
				}
			}
		}catch(Exception e){
			logger.error("文件上传异常", e);
			throw e;
		}
	}
	
	
	/**
	 * 上传文件
	 * 
	 * @param request
	 * @param response
	 * @param con
	 */
	private void uploadFile(HttpServletRequest request,
			HttpServletResponse response, Connection con) throws Exception {
		StringBuffer result = new StringBuffer();
		// Keeps every file already written to the final directory, so a later failure can delete
		// them all.
		List<File> uploadedFiles = new ArrayList<File>();
		try {

			/**
			 * 初始化FileItem在上传临时文件夹
			 */
			DiskFileItemFactory factory = new DiskFileItemFactory();
			factory.setSizeThreshold(4000);
			File fileTmp=new File(FileServerService.stempfile);
			System.out.println(fileTmp.toString());
			factory.setRepository(fileTmp);
			ServletFileUpload upload = new ServletFileUpload(factory);
			upload.setSizeMax(FileServerService.maxuploadsize);
			//Parse request
			List items = upload.parseRequest(request);

			// Process the uploaded items
			Iterator iter = items.iterator();
			FileItem item = null;
			StringBuffer sbFileInfo = new StringBuffer();
			// Form fields are skipped; only file parts are stored.
			while (iter.hasNext()) {
				item = (FileItem) iter.next();
				//典型工程应用中，一次请求会有多个参数
				// 其中大部分是表单提交的input参数，另外包含一个File
				//所以要对request中出现的每个参数进行判断类型
				if (item.isFormField()) {
					//表单提交类型的参数不做处理
				} else {
					//文件类型的参数
					//获得文件信息
					String fieldName = item.getFieldName();
					String fileName = item.getName();
					fileName = FileUtil.getFileName(fileName);
					String contentType = item.getContentType();
					boolean isInMemory = item.isInMemory();
					long sizeInBytes = item.getSize();
					System.out.println("fieldName=" + fieldName + "  fileName="
							+ fileName + "  contentType=" + contentType
							+ " isInMemory=" + isInMemory + "  sizeInBytes="
							+ sizeInBytes);
					//增加安全性检测
					if (!fileName.equals("")) {
						if (FileServerService.blnPermit) {
							// The extension is checked before anything is written, so a rejected
							// part leaves no file of its own. Files written earlier are removed in
							// the catch block.
							if (!FileServerService.listPermitFile.contains(FileUtil.getExtendName(fileName).toLowerCase())){
							throw new FramewokException("FRAMEWORK-ERROR-00013",
							MessageService.getMessage("FRAMEWORK-ERROR-00013"));
							}
						}
					}
					//随机分配一个文件名称
					String fileId = FileUtil.getRandomFileName();
					//写（复制）临时文件到目标文件
					File uploadedFile = new File(FileServerService.sfinalfile
							+ System.getProperty("file.separator") + fileId);
					// The file on disk is named only by the generated fileId under sfinalfile; the
					// client's name is recorded in the database row only.
					System.out.println(uploadedFile.toString());
					// Copies or moves the part, from memory or the temp file, to its final path
					// before the database record is built.
					item.write(uploadedFile);
					uploadedFiles.add(uploadedFile);
					//记录文件信息
					CuspUploadFilePO cuspUploadFilePO = new CuspUploadFilePO();
					cuspUploadFilePO.setFileId(fileId);
					cuspUploadFilePO.setFileName(fileName);
					cuspUploadFilePO
							.setFileExtendName(FileUtil.getExtendName(fileName));
					cuspUploadFilePO
							.setFileRelativeUrl(FileServerService.sfinalfileRelative);
					cuspUploadFilePO.setFileSize(sizeInBytes);
					cuspUploadFilePO.setCreateDate(new Date());
					cuspUploadFilePO
							.setCreateBy("0000");
					CuspUploadFileDao.insertCuspUploadFile(con,
							cuspUploadFilePO);
					// Each stored file adds one fileinfo block, in request order.
					sbFileInfo.append(getFileInfo(fileId));
				}
			}
			// The success document is built only after every part has been written and inserted.
			result.append(this.getSuccessResult(sbFileInfo));
		} catch (Exception e) {
			logger.debug("文件上传异常", e);
			result.append(this.getFailedMessage("FRAMEWORK-ERROR-00004",
					MessageService.getMessage("FRAMEWORK-ERROR-00004")));
			// Deletes the files written so far, then rethrows so that doUpload rolls back the
			// inserts that went with them.
			for (File f : uploadedFiles) {
				f.delete();
			}
			throw e;
		} finally {
			// Runs on success and on failure alone, so the response always gets exactly one XML
			// document. A failure while writing it is only logged.
			try {
				//把执行结果输出到响应
				OutputStreamWriter osw = new OutputStreamWriter(response
						.getOutputStream(), "GBK");
				osw.write(result.toString());
				osw.flush();
				osw.close();
			} catch (Exception e) {
				logger.debug("上传输出结果异常", e);
			}
		}
	}
	/**
	 * 生成文件信息到xml
	 * 
	 * @param fileId
	 * @return
	 */
	private StringBuffer getFileInfo(String fileId) {
		// For fileId "a1" this yields a tab and fileinfo, then two tabs, fileid, a1, two tabs and
		// the closing fileid tag. The tabs therefore fall inside the fileid text content.
		return new StringBuffer().append("	<fileinfo>\r\n").append(
				"		<fileid>").append(fileId).append("		</fileid>\r\n")
				.append("	</fileinfo>\r\n");
	}

	/**
	 * 生成返回xml头文件
	 * 
	 * @param fileInfo
	 * @return
	 */
	private StringBuffer getSuccessResult(StringBuffer fileInfo) {
		// Declares GBK, which matches the encoding of the writer in uploadFile, then wraps the
		// fileinfo blocks after a success result.
		StringBuffer sb = new StringBuffer(
				"<?xml version=\"1.0\" encoding=\"GBK\"?>").append("\r\n")
				.append("<response>").append("\r\n").append(
						"	<result>success</result>").append("\r\n");
		sb.append(fileInfo);
		sb.append("</response>");
		return sb;
	}

	/**
	 * Builds a whole standalone document with the result failed plus the given errorcode and
	 * errmsg. The text is inserted as it is, without escaping.
	 */
	private StringBuffer getFailedMessage(String errorcode, String errmsg) {
		return new StringBuffer().append(
				"<?xml version=\"1.0\" encoding=\"GBK\"?>").append("\r\n")
				.append("<response>").append("\r\n").append(
						"	<result>failed</result>").append("\r\n").append(
						"	<errorcode>").append(errorcode).append(
						"</errorcode>").append("\r\n").append("<errmsg>")
				.append(errmsg).append("</errmsg>").append("\r\n").append(
						"</response>");
	}

	/**
	 * 日志信息
	 */
	private static Logger logger = LogManager.getLogger(UploadUtils.class
			.getName());

}
