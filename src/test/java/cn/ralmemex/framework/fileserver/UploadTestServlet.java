/*
 * Maps POST requests on /test/upload to UploadUtils.doUpload, which reads the multipart request
 * and writes the reply itself; any exception it throws is wrapped in a ServletException.
 */
package cn.ralmemex.framework.fileserver;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** A test application's upload servlet (override-web.xml, /test/upload): the standalone upload. */
public class UploadTestServlet extends HttpServlet {
	static final long serialVersionUID = 1L;

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException {
		try {
			new UploadUtils().doUpload(request, response);
		} catch (Exception e) {
			throw new ServletException(e);
		}
	}
}
