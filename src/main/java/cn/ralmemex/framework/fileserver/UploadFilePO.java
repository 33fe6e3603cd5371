/*
 * Holds one uploaded form file with its metadata and stores it either on an FTP server or in a
 * directory under the local file root, optionally recording it in the file table through
 * FtpUtils.saveToFileTable. Each store method names the file fileId plus a dot and fileExtendName,
 * writes the FileItem's bytes, then sets absoluteUrl and fullFileIdName; the delete methods later
 * read absoluteUrl to remove what was stored. write and delete choose local or FTP storage from
 * FileServerService.DEFAULT_WRITE_TYPE, and the FTP methods also keep the server map in
 * currentFtpInfo for deleteFtp. fileExtendName (empty for none) and fileItem must be set before
 * any write, since both are dereferenced.
 */
package cn.ralmemex.framework.fileserver;

import cn.ralmemex.framework.context.ActionContext;
import cn.ralmemex.framework.exception.UserOperationException;
import cn.ralmemex.framework.service.FileServerService;
import cn.ralmemex.framework.service.MessageService;
import cn.ralmemex.framework.utils.FileUtil;
import cn.ralmemex.framework.utils.FtpUtils;
import cn.ralmemex.framework.utils.StreamUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.apache.commons.fileupload.FileItem;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * 上传文件的实体类（PO）
 * 
 * write / delete 根据 FileServerService.DEFAULT_WRITE_TYPE 决定默认存储在本地（1） 还是存储在FTP服务器（2）
 */
public class UploadFilePO {

    // 文件主键ID
    private String fileId = null;

    // 文件名
    private String fileName = null;

    // 文件扩展名
    private String fileExtendName = null;

    // 相对路径
    private String fileRelativeUrl = null;

    // 旧文件名
    private String oldFileName = null;

    // 绝对路径(文件写入后更新)
    private String absoluteUrl = null;

    // 日期路径 yyyy-MM-dd
    private String datePath = null;

    // 完整id文件名（主键+扩展名）
    private String fullFileIdName = null;

    // 文件大小
    private Long fileSize = null;

    // 创建者
    private String createBy = null;

    // 创建日期
    private Date createDate = null;

    // 更新者
    private String updateBy = null;

    // 更新日期
    private Date updateDate = null;

    private String fieldName = null;

    // 文件内容
    private FileItem fileItem = null;

    // 当前使用的FTP服务器信息
    private HashMap<String, String> currentFtpInfo = null;

    // 输出流
    private ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

    // 输入流
    private ByteArrayInputStream inputStream = null;

    /**
     * Stores through the switch below and always records the file in the file table.
     */
    public void write(ActionContext atx) throws Exception {
        write(atx, true);
    }

    public void write(ActionContext atx, boolean blnSaveToFileTable) throws Exception {
        // Only the value 2 goes to the default FTP server's dated directory; 1 and any other value
        // go to the dated directory under the local file root.
        switch (FileServerService.DEFAULT_WRITE_TYPE) {
        case 1:
            writeLocal(atx, blnSaveToFileTable);
            break;
        case 2:
            writeFtp(atx, blnSaveToFileTable);
            break;
        default:
            writeLocal(atx, blnSaveToFileTable);
            break;
        }
    }

    /**
     * Ftp写入(使用默认FTP服务器)
     * 
     * @param blnSaveToFileTable
     * @throws Exception
     */
    public void writeFtp(ActionContext atx, boolean blnSaveToFileTable) throws Exception {
        // The server map comes from FileServerService.getFtp(); if it is null the call below
        // returns without writing or throwing.
        HashMap<String, String> hmFtp = FileServerService.getFtp();
        writeFtp(atx, hmFtp, blnSaveToFileTable);
    }

    /**
     * Ftp写入
     * 
     * @param hmFtp
     * @param blnSaveToFileTable
     * @throws Exception
     */
    public synchronized void writeFtp(ActionContext atx, HashMap<String, String> hmFtp, boolean blnSaveToFileTable)
            throws Exception {
        // The method locks on this object, so two threads sharing one instance cannot interleave
        // their use of outputStream and inputStream. A null map ends the call silently: nothing is
        // uploaded, fileItem is kept and no field changes.
        if (hmFtp == null) {
            return;
        }

        // 日期路径
        String sDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The date directory is kept as datePath, as writeLocal does. It is set before the upload,
        // so it stays set even when the upload fails.
        this.datePath = sDate;

        // 文件名
        String serverFileName = fileId + (fileExtendName.equals("") ? "" : ".") + fileExtendName;

        // 写入文件
        StreamUtils.copy(fileItem.getInputStream(), outputStream);
        // The upload reads from an in-memory copy of the whole item, not from the FileItem stream.
        // With fileId "A1" and fileExtendName "pdf" the name sent is "A1.pdf"; with an empty
        // extension it is just "A1".
        inputStream = new ByteArrayInputStream(outputStream.toByteArray());
        try {
            // The date string is passed as the directory argument, so each day's uploads share one
            // directory name.
            FtpUtils.upload(hmFtp, inputStream, serverFileName, sDate);
        } catch (Exception e) {
            // Any upload failure is wrapped, recorded on the action context as
            // FRAMEWORK-ERROR-00017 with the server's FTP_URL as message argument, and rethrown;
            // fileItem is kept, and no table row, absoluteUrl or fullFileIdName is written.
            UserOperationException uoe = new UserOperationException(e);
            atx.setErrorContext("FRAMEWORK-ERROR-00017", MessageService.getMessage("FRAMEWORK-ERROR-00017"), uoe,
                    new Object[] { hmFtp.get("FTP_URL") });
            throw uoe;
        }
        // The upload consumed the previous stream, so a fresh one over the same bytes is built and
        // getInputStream returns the content from its start.
        inputStream = new ByteArrayInputStream(outputStream.toByteArray());

        // Deleting only after a successful upload means that, when the upload throws, the item's
        // content is still available.
        this.fileItem.delete();// 删除fileItem 释放空间

        // 是否保存到文件表
        if (blnSaveToFileTable) {
            // The row gets the FTP_DOMAIN entry as its domain and the date string as its path, the
            // same directory the upload used; fileSize and oldFileName are taken as the caller set
            // them, not measured here.
            FtpUtils.saveToFileTable(atx.getConection(), fileId, serverFileName, fileExtendName,
                    hmFtp.get("FTP_DOMAIN"), sDate, fileSize, FileUtil.getFileName(oldFileName));
        }

        // 本地相关信息更新
        this.currentFtpInfo = hmFtp;
        // absoluteUrl holds a server-relative path of the form "yyyy-MM-dd/A1.pdf", not a local
        // path; deleteFtp passes it with currentFtpInfo to FtpUtils.delFile.
        this.absoluteUrl = sDate + "/" + serverFileName;
        this.fullFileIdName = serverFileName;
    }

    /**
     * # Ftp写入默认FTP服务器的日期目录,并保存到文件表
     * 
     * @throws Exception
     */
    public void writeFtp(ActionContext atx) throws Exception {
        // Default server, dated directory, and a file-table row.
        writeFtp(atx, true);
    }

    /**
     * # 路径为Ftp服务器上的路径,不可以带文件名,文件写入指定位置
     * 
     * @throws Exception
     */
    public synchronized void writeFtp(ActionContext atx, HashMap<String, String> hmFtp, boolean blnSaveToFileTable,
            String sFtpPath) throws Exception {
        // A null map returns with nothing written; unlike the dated form, this form never touches
        // datePath.
        if (hmFtp == null) {
            return;
        }

        // 文件名
        String serverFileName = fileId + (fileExtendName.equals("") ? "" : ".") + fileExtendName;

        // 写入文件
        StreamUtils.copy(fileItem.getInputStream(), outputStream);
        inputStream = new ByteArrayInputStream(outputStream.toByteArray());
        // String.split turns "docs/img" into {"docs", "img"}; a leading "/" gives an empty first
        // segment, and trailing empty segments are dropped. A null sFtpPath throws here, after the
        // bytes were already copied.
        String[] sFtppaths = sFtpPath.split("/");
        try {
            FtpUtils.upload(hmFtp, inputStream, serverFileName, sFtppaths);
        } catch (Exception e) {
            UserOperationException uoe = new UserOperationException(e);
            atx.setErrorContext("FRAMEWORK-ERROR-00017", MessageService.getMessage("FRAMEWORK-ERROR-00017"), uoe,
                    new Object[] { hmFtp.get("FTP_URL") });
            throw uoe;
        }
        inputStream = new ByteArrayInputStream(outputStream.toByteArray());

        this.fileItem.delete();// 删除fileItem 释放空间

        // 是否保存到文件表
        if (blnSaveToFileTable) {
            // The caller's path string, not the split segments, is stored as the row's path.
            FtpUtils.saveToFileTable(atx.getConection(), fileId, serverFileName, fileExtendName,
                    hmFtp.get("FTP_DOMAIN"), sFtpPath, fileSize, FileUtil.getFileName(oldFileName));
        }

        // 本地相关信息更新
        this.currentFtpInfo = hmFtp;
        // absoluteUrl joins the given path and the file name, e.g. "docs/img" and "A1.pdf" give
        // "docs/img/A1.pdf"; a path already ending in "/" yields a doubled slash.
        this.absoluteUrl = sFtpPath + "/" + serverFileName;
        this.fullFileIdName = serverFileName;
    }

    /**
     * # 路径为Ftp服务器上的路径,不可以带文件名,文件写入指定位置
     * 
     * @throws Exception
     */
    public void writeFtp(ActionContext atx, boolean blnSaveToFileTable, String sFtpAddress) throws Exception {
        HashMap<String, String> hmFtp = FileServerService.getFtp();
        writeFtp(atx, hmFtp, blnSaveToFileTable, sFtpAddress);
    }

    /**
     * # 路径为Ftp服务器上的路径,不可以带文件名,文件写入指定位置,并保存到文件表
     * 
     * @throws Exception
     */
    public void writeFtp(ActionContext atx, String sFtpAddress) throws Exception {
        // Same as the three-argument form, with the table row always written.
        HashMap<String, String> hmFtp = FileServerService.getFtp();
        writeFtp(atx, hmFtp, true, sFtpAddress);
    }

    /**
     * # 文件写入本地指定路径,记录于数据库FILE表
     * 
     * @param path
     *            本地路径
     * @throws Exception
     */
    public void writeLocal(ActionContext atx, String path) throws Exception {
        // Writes under the given relative path and always records the row.
        writeLocal(atx, true, path);
    }

    /**
     * # 文件写入本地指定路径
     * 
     * @param path
     *            本地路径
     * @param blnSaveToFileTable
     *            是否保存到文件表
     * @throws Exception
     */
    public void writeLocal(ActionContext atx, boolean blnSaveToFileTable, String path) throws Exception {

        // 文件路径
        String sFinalfilePath = FileServerService.sfinalfile + System.getProperty("file.separator")
                + FileUtil.pathChange(path);

        // The directory is FileServerService.sfinalfile, the platform separator, then path as
        // FileUtil.pathChange returns it. getAndCreateDirectoryPath creates it if missing, and its
        // result is joined to the file name below with no separator added here. Failure is
        // recorded as FRAMEWORK-ERROR-00015, with no message arguments, before anything is
        // written.
        try {
            sFinalfilePath = FileUtil.getAndCreateDirectoryPath(sFinalfilePath);
        } catch (Exception e) {
            UserOperationException uoe = new UserOperationException(e);
            atx.setErrorContext("FRAMEWORK-ERROR-00015", MessageService.getMessage("FRAMEWORK-ERROR-00015"), uoe);
            throw uoe;
        }

        // 文件名
        String fileNameTmp = this.fileId + (this.fileExtendName.equals("") ? "" : ".") + this.fileExtendName;

        // 写入文件到本地
        File file = new File(sFinalfilePath + fileNameTmp);
        try {
            // FileItem.write puts the item's content into the target file; a failure is recorded
            // as FRAMEWORK-ERROR-00016 and rethrown before absoluteUrl or fullFileIdName change.
            this.fileItem.write(file);
        } catch (Exception e) {
            UserOperationException uoe = new UserOperationException(e);
            atx.setErrorContext("FRAMEWORK-ERROR-00016", MessageService.getMessage("FRAMEWORK-ERROR-00016"), uoe);
            throw uoe;
        }
        // For local writes absoluteUrl is the file's full path on this machine, which deleteLocal
        // later removes.
        this.absoluteUrl = file.getAbsolutePath();// 文件绝对路径
        this.fullFileIdName = fileNameTmp;// 文件名

        // 这里需要根据是否要入库而定
        if (blnSaveToFileTable) {
            // The row stores path as passed in, before pathChange, with an empty domain where FTP
            // rows hold FTP_DOMAIN.
            FtpUtils.saveToFileTable(atx.getConection(), this.fileId, fileNameTmp, this.fileExtendName, "", path,
                    this.fileSize, FileUtil.getFileName(this.oldFileName));
        }

    }

    /**
     * # 文件存储在本地文件根目录下的日期目录
     * 
     * @param blnSaveToFileTable
     *            是否保存到文件表
     * @throws Exception
     */
    public void writeLocal(ActionContext atx, boolean blnSaveToFileTable) throws Exception {

        // 日期
        String sDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // datePath is set before the directory is created, so it stays set even when creating the
        // directory or writing the file fails.
        this.datePath = sDate;

        // 文件路径
        String sFinalfilePath = FileServerService.sfinalfile + System.getProperty("file.separator") + sDate;

        // Target is sfinalfile, the separator, then the yyyy-MM-dd string, created when missing;
        // errors map to FRAMEWORK-ERROR-00015 as in the path form.
        try {
            sFinalfilePath = FileUtil.getAndCreateDirectoryPath(sFinalfilePath);
        } catch (Exception e) {
            UserOperationException uoe = new UserOperationException(e);
            atx.setErrorContext("FRAMEWORK-ERROR-00015", MessageService.getMessage("FRAMEWORK-ERROR-00015"), uoe);
            throw uoe;
        }

        // 文件名
        String fileNameTmp = this.fileId + (this.fileExtendName.equals("") ? "" : ".") + this.fileExtendName;

        // 写入文件到本地
        File file = new File(sFinalfilePath + fileNameTmp);
        try {
            this.fileItem.write(file);
        } catch (Exception e) {
            UserOperationException uoe = new UserOperationException(e);
            atx.setErrorContext("FRAMEWORK-ERROR-00016", MessageService.getMessage("FRAMEWORK-ERROR-00016"), uoe);
            throw uoe;
        }

        this.absoluteUrl = file.getAbsolutePath();// 文件绝对路径
        this.fullFileIdName = fileNameTmp;// 文件名

        // 这里需要根据是否要入库而定
        if (blnSaveToFileTable) {
            // The date string becomes the row's path, matching the directory name used on disk.
            FtpUtils.saveToFileTable(atx.getConection(), this.fileId, fileNameTmp, this.fileExtendName, "", sDate,
                    this.fileSize, FileUtil.getFileName(this.oldFileName));
        }

    }

    /**
     * # 文件存储在本地文件根目录下的日期目录,并记录于数据库FILE表
     * 
     * @throws Exception
     */
    public void writeLocal(ActionContext atx) throws Exception {
        writeLocal(atx, true);
    }

    /**
     * # 文件写入外部传入的目录
     * 
     * @param fileUser
     *            外部传入的目录
     * @param blnSaveToFileTable
     *            是否保存到文件表
     * @throws Exception
     */
    public void writeLocal(ActionContext atx, File fileUser, boolean blnSaveToFileTable) throws Exception {

        String sFinalfilePath = "";
        try {
            // Here the caller's File is itself the directory; the sfinalfile root is not
            // prepended.
            sFinalfilePath = FileUtil.getAndCreateDirectoryPath(fileUser);
        } catch (Exception e) {
            UserOperationException uoe = new UserOperationException(e);
            atx.setErrorContext("FRAMEWORK-ERROR-00015", MessageService.getMessage("FRAMEWORK-ERROR-00015"), uoe);
            throw uoe;
        }

        // 文件名
        String fileNameTmp = this.fileId + (this.fileExtendName.equals("") ? "" : ".") + this.fileExtendName;

        // 写入文件到本地
        File file = new File(sFinalfilePath + fileNameTmp);
        try {
            this.fileItem.write(file);
        } catch (Exception e) {
            UserOperationException uoe = new UserOperationException(e);
            atx.setErrorContext("FRAMEWORK-ERROR-00016", MessageService.getMessage("FRAMEWORK-ERROR-00016"), uoe);
            throw uoe;
        }

        this.absoluteUrl = file.getAbsolutePath();// 文件绝对路径
        this.fullFileIdName = fileNameTmp;// 文件名

        // 这里需要根据是否要入库而定
        if (blnSaveToFileTable) {
            // Both domain and path are stored as empty strings, so the row does not record the
            // caller's directory.
            FtpUtils.saveToFileTable(atx.getConection(), this.fileId, fileNameTmp, this.fileExtendName, "", "",
                    this.fileSize, FileUtil.getFileName(this.oldFileName));
        }

    }

    /**
     * # 文件写入外部传入的目录,并记录于数据库FILE表
     * 
     * @param fileUser
     *            外部传入的目录
     * @throws Exception
     */
    public void writeLocal(ActionContext atx, File fileUser) throws Exception {
        writeLocal(atx, fileUser, true);
    }

    /**
     * Reads the same setting as write, so it picks the matching store only while that setting
     * reads the same at both calls.
     */
    public void delete() {
        switch (FileServerService.DEFAULT_WRITE_TYPE) {
        case 1:
            deleteLocal();
            break;
        case 2:
            deleteFtp();
            break;
        default:
            deleteLocal();
            break;
        }
    }

    /**
     * FTP删除(没有判断是否成功删除)
     */
    public void deleteFtp() {
        // Deletes the server-side path that both writeFtp forms keep in absoluteUrl, on the server
        // in currentFtpInfo. Any delete error is only logged and never reaches the caller.
        try {
            // currentFtpInfo and absoluteUrl are set only by a completed writeFtp or through their
            // setters.
            FtpUtils.delFile(this.currentFtpInfo, this.absoluteUrl);
        } catch (Exception e) {
            logger.error("删除FTP的文件异常", e);
        }
    }

    /**
     * # 仅删除上传的临时文件(fileItem),不操作FTP
     * 
     * @param sFtpAddress
     *            Ftp路径
     */
    public void deleteFtp(String sFtpAddress) {
        this.fileItem.delete();
    }

    /**
     * 本地路径删除(没有判断是否成功删除)
     */
    public void deleteLocal() {
        // Removes the upload's temporary storage and, once written, the file at absoluteUrl.
        this.fileItem.delete();
        // absoluteUrl stays null until a write completes or setAbsoluteUrl is called; in that case
        // only the temporary storage is released.
        if (this.absoluteUrl != null) {
            new File(this.absoluteUrl).delete();
        }
    }

    /**
     * 本地路径删除(没有判断是否成功删除)
     * 
     * @param file
     */
    public void deleteLocal(File file) {
        this.fileItem.delete();
    }

    public FileItem getFileItem() {
        return fileItem;
    }

    public void setFileItem(FileItem fileItem) {
        this.fileItem = fileItem;
    }

    public String getCreateBy() {
        return createBy;
    }

    public void setCreateBy(String createBy) {
        this.createBy = createBy;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public String getFileExtendName() {
        return fileExtendName;
    }

    public void setFileExtendName(String fileExtendName) {
        this.fileExtendName = fileExtendName;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileRelativeUrl() {
        return fileRelativeUrl;
    }

    public void setFileRelativeUrl(String fileRelativeUrl) {
        this.fileRelativeUrl = fileRelativeUrl;
    }

    public Long getFileSize() {
        return fileSize;
    }

    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }

    public String getUpdateBy() {
        return updateBy;
    }

    public void setUpdateBy(String updateBy) {
        this.updateBy = updateBy;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("[");
        sb.append("(fileName:" + fileName + "),");
        sb.append("(fileId:" + fileId + "),");
        sb.append("(fileSize:" + fileSize + "),");
        // createDate is formatted without a null check, so it must be set before toString is
        // called.
        sb.append("(createDate:" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(createDate) + "),");
        sb.append("(oldFileName:" + oldFileName + ")");
        sb.append("]");
        return sb.toString();
    }

    public String getOldFileName() {
        return oldFileName;
    }

    public void setOldFileName(String oldFileName) {
        this.oldFileName = oldFileName;
    }

    public String getAbsoluteUrl() {
        return absoluteUrl;
    }

    public void setAbsoluteUrl(String absoluteUrl) {
        this.absoluteUrl = absoluteUrl;
    }

    public String getDatePath() {
        return datePath;
    }

    public void setDatePath(String datePath) {
        this.datePath = datePath;
    }

    public HashMap<String, String> getCurrentFtpInfo() {
        return currentFtpInfo;
    }

    public void setCurrentFtpInfo(HashMap<String, String> currentFtpInfo) {
        this.currentFtpInfo = currentFtpInfo;
    }

    public ByteArrayOutputStream getOutputStream() {
        return outputStream;
    }

    public void setOutputStream(ByteArrayOutputStream outputStream) {
        this.outputStream = outputStream;
    }

    /**
     * After a completed writeFtp this is a new stream over the uploaded bytes; otherwise it stays
     * null unless set through the setter.
     */
    public ByteArrayInputStream getInputStream() {
        return inputStream;
    }

    public void setInputStream(ByteArrayInputStream inputStream) {
        this.inputStream = inputStream;
    }

    /**
     * Shared by all instances; only deleteFtp logs through it.
     */
    private static Logger logger = LogManager.getLogger(UploadFilePO.class.getName());

    public String getFullFileIdName() {
        return fullFileIdName;
    }

    public void setFullFileIdName(String fullFileIdName) {
        this.fullFileIdName = fullFileIdName;
    }

}
