package cn.ralmemex.framework.fileserver;

import java.util.Date;

/**
 * 上传文件记录（CUSP_UPLOAD_FILE 表）。
 * One row of the file table written by UploadUtils.doUpload through
 * CuspUploadFileDao.insertCuspUploadFile.
 */
public class CuspUploadFilePO {

	// 文件主键ID (FILE_ID)
	private String fileId = null;

	// 文件名 (FILE_NAME)
	private String fileName = null;

	// 文件扩展名 (FILE_EXTEND_NAME)
	private String fileExtendName = null;

	// 相对路径 (FILE_RELATIVE_URL)
	private String fileRelativeUrl = null;

	// 创建者 (CREATE_BY)
	private String createBy = null;

	// 文件大小 (FILE_SIZE)
	private long fileSize = 0;

	// 创建日期 (CREATE_DATE)
	private Date createDate = null;

	/**
	 * 得到文件主键ID
	 * 
	 * @return
	 */
	public String getFileId() {
		return fileId;
	}

	/**
	 * 设置文件主键ID
	 * 
	 * @param fileId
	 */
	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	/**
	 * 得到文件名
	 * 
	 * @return
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * 设置文件名
	 * 
	 * @param fileName
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * 得到文件扩展名
	 * 
	 * @return
	 */
	public String getFileExtendName() {
		return fileExtendName;
	}

	/**
	 * 设置文件扩展名
	 * 
	 * @param fileExtendName
	 */
	public void setFileExtendName(String fileExtendName) {
		this.fileExtendName = fileExtendName;
	}

	/**
	 * 得到相对路径
	 * 
	 * @return
	 */
	public String getFileRelativeUrl() {
		return fileRelativeUrl;
	}

	/**
	 * 设置相对路径
	 * 
	 * @param fileRelativeUrl
	 */
	public void setFileRelativeUrl(String fileRelativeUrl) {
		this.fileRelativeUrl = fileRelativeUrl;
	}

	/**
	 * 得到创建者
	 * 
	 * @return
	 */
	public String getCreateBy() {
		return createBy;
	}

	/**
	 * 设置创建者
	 * 
	 * @param createBy
	 */
	public void setCreateBy(String createBy) {
		this.createBy = createBy;
	}

	/**
	 * 得到文件大小（字节）
	 * 
	 * @return
	 */
	public long getFileSize() {
		return fileSize;
	}

	/**
	 * 设置文件大小（字节）
	 * 
	 * @param fileSize
	 */
	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	/**
	 * 得到创建日期
	 * 
	 * @return
	 */
	public Date getCreateDate() {
		return createDate;
	}

	/**
	 * 设置创建日期
	 * 
	 * @param createDate
	 */
	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}
}
