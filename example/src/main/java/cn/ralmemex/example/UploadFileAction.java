package cn.ralmemex.example;

import cn.ralmemex.framework.actions.ActionImp;
import cn.ralmemex.framework.context.ActionContext;
import cn.ralmemex.framework.fileserver.CuspUploadFileDao;
import cn.ralmemex.framework.fileserver.CuspUploadFilePO;
import cn.ralmemex.framework.fileserver.UploadFilePO;
import cn.ralmemex.framework.service.FileServerService;
import cn.ralmemex.framework.service.MessageService;
import cn.ralmemex.framework.utils.FtpUtils;

/**
 * Example step of demo.file.upload: stores every file of the Data "file" through UploadFilePO.write;
 * a locally stored file is also recorded in CUSP_UPLOAD_FILE so that DownloadFileServlet serves it; with thumb=y an FTP-stored image gets a thumbnail. Outputs
 * the stored names (id.extension) as fileIds.
 */
public class UploadFileAction extends ActionImp {

	protected int performExecute(ActionContext ac) throws Exception {
		Object value = ac.getValue("file");
		UploadFilePO[] files = value instanceof UploadFilePO ? new UploadFilePO[] { (UploadFilePO) value } : (UploadFilePO[]) value;
		StringBuffer ids = new StringBuffer();
		for (UploadFilePO file : files) {
			file.write(ac);
			if (FileServerService.DEFAULT_WRITE_TYPE == 1) {
				CuspUploadFilePO row = new CuspUploadFilePO();
				row.setFileId(file.getFullFileIdName());
				row.setFileName(file.getFileName());
				row.setFileExtendName(file.getFileExtendName());
				row.setFileRelativeUrl(file.getFileRelativeUrl() + "/" + file.getDatePath());
				row.setFileSize(file.getFileSize());
				row.setCreateDate(file.getCreateDate());
				row.setCreateBy(file.getCreateBy());
				CuspUploadFileDao.insertCuspUploadFile(ac.getConection(), row);
			} else if ("y".equals(ac.getStringValue("thumb"))) {
				FtpUtils.uploadScaleImage(ac.getConection(), file, 40, 30, "small-", true);
			}
			ids.append(ids.length() == 0 ? "" : ",").append(file.getFullFileIdName());
		}
		ac.setStringValue("fileIds", ids.toString());
		return 1;
	}

	protected void doException(ActionContext ac, Exception e) {
		// keeps the code the framework set (00015, 00016, 00017)
		if (ac.getErrorCode() == null) {
			ac.setErrorContext("FRAMEWORK-ERROR-00003", MessageService.getMessage("FRAMEWORK-ERROR-00003"), e);
		}
	}
}
