/*
 * Gives each HTTP request its character encoding, then hands the request and response to a new
 * DelphiChannel. init reads the encoding and the compression type from the servlet config. service
 * applies that encoding before the channel is built.
 */
package cn.ralmemex.framework.channel.delphi;

import cn.ralmemex.framework.log.LogService;
import cn.ralmemex.framework.log.Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DelphiChannelServlet extends HttpServlet {

	static final long serialVersionUID = 11111111111L;
	private static Logger logger = LogService.newInstance().getLogger(DelphiChannelServlet.class.getName());
	private String encoding = null;
	/**
	 * Static and public, so each init call overwrites the one value that every instance and any
	 * other reader shares.
	 */
	public static String ziptype = "none";

	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Must run before DelphiChannel reads parameters, because a request's character encoding
		// has no effect once its parameters have been read.
		this.setCharacterEncoding(request);
		try {
			new DelphiChannel(request, response);
		} catch (Exception e) {
			logger.error("初始化参数失败", e);
			// Logged, then rethrown wrapped, so the container sees a failed request and not a
			// silent empty response.
			throw new ServletException(e);
		}
	}

	/*
	 * 读取配置中的默认编码(DefaultEncoding，缺省GBK)与压缩方式(DefaultZip，缺省none)。
	 */
	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		encoding = config.getInitParameter("DefaultEncoding");
		if (encoding != null && encoding.length() > 0) {
			encoding = encoding.trim();
		} else {
			encoding = "GBK";
		}
		ziptype = config.getInitParameter("DefaultZip");
		if (ziptype != null && ziptype.length() > 0) {
			ziptype = ziptype.trim();
		} else {
			ziptype = "none";
		}
	}

	/**
	 * Purpose: 根据配置设置request请求的编码格式
	 * @param request
	 */
	private void setCharacterEncoding(HttpServletRequest request) {
		try {
			request.setCharacterEncoding(encoding);
		} catch (UnsupportedEncodingException e) {
			logger.error("设置编码错误", e);
		}
	}
}
