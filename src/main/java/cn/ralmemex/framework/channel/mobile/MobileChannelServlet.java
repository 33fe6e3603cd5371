/*
 * Entry servlet for the mobile channel. init reads the DefaultEncoding and DefaultZip init
 * parameters, trimming them and falling back to GBK and "none" when they are missing or empty.
 * service applies that encoding to each request and then hands the request and response to a new
 * MobileChannel, logging any failure and rethrowing it wrapped in a ServletException.
 */
package cn.ralmemex.framework.channel.mobile;

import cn.ralmemex.framework.log.LogService;
import cn.ralmemex.framework.log.Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MobileChannelServlet extends HttpServlet{
	private static Logger logger = LogService.newInstance().getLogger(MobileChannelServlet.class.getName());
	private String encoding = null;

	/**
	 * Static, so the value read by the most recent init is shared by every instance and by any
	 * code that reads MobileChannelServlet.ziptype.
	 */
	public static String ziptype = "none";// 默认不压缩

	static final long serialVersionUID = 22221L;

	public MobileChannelServlet() {
		super();
	}

	/************************************************************************
	 * service
	 ************************************************************************/
	protected void service(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		// Must run before anything reads parameters, because the servlet API applies a request
		// encoding only if it is set before the body is first parsed.
		setCharacterEncoding(request);
		try {
			new MobileChannel(request, response);
		} catch (Exception e) {
			logger.error("初始化参数失败", e);
			throw new ServletException(e);
		}
	}

	/************************************************************************
	 * init servlet配置参数初始化
	 * 
	 * @throws ServletException
	 ***********************************************************************/
	public void init(ServletConfig config) throws ServletException {
		// Calling super.init first keeps getServletConfig working for this servlet.
		super.init(config);
		// 编码格式加载
		this.encoding = config.getInitParameter("DefaultEncoding");
		if (this.encoding != null && this.encoding.length() > 0) {
			this.encoding = this.encoding.trim();
		} else {
			this.encoding = "GBK";
		}
		// 压缩方式加载
		ziptype = config.getInitParameter("DefaultZip");
		if (ziptype != null && ziptype.length() > 0) {
			ziptype = ziptype.trim();
		} else {
			ziptype = "none";
		}
	}

	/************************************************************************
	 * setCharacterEncoding 设置编码格式
	 ***********************************************************************/
	private void setCharacterEncoding(HttpServletRequest request) {
		try {
			request.setCharacterEncoding(this.encoding);
		} catch (UnsupportedEncodingException e) {
			// An unsupported encoding name is only logged, and the request goes on with the
			// container's default decoding.
			logger.error("设置编码错误", e);
		}
	}
}
