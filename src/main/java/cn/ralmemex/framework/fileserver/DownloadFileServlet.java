/*
 * Passes every request to a new DownloadUtils, which does all the work.
 */
package cn.ralmemex.framework.fileserver;

import cn.ralmemex.framework.log.LogService;
import cn.ralmemex.framework.log.Logger;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 文件下载/显示 servlet，参数 fileId, type, width, height 由 DownloadUtils 处理
 */
public class DownloadFileServlet extends HttpServlet {
	static final long serialVersionUID = 1L;
	private static Logger logger = LogService.newInstance().getLogger(DownloadFileServlet.class.getName());

	/**
	 * Overriding service catches every HTTP method, not only GET.
	 */
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			new DownloadUtils().doDownload(request, response);
		} catch (Exception e) {
			// Failures are logged and swallowed, so the servlet sets no error status of its own.
			// The client receives only whatever DownloadUtils had already written.
			logger.error("下载文件失败", e);
		}
	}
}
