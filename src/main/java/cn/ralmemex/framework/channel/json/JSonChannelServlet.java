/*
 * Entry servlet for the JSON channel: each request gets its character encoding set and is then
 * handled by constructing a JSonChannel. init reads the DefaultEncoding and DefaultZip init
 * parameters, trimming present values and using GBK and none otherwise.
 */
package cn.ralmemex.framework.channel.json;

import cn.ralmemex.framework.log.LogService;
import cn.ralmemex.framework.log.Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 分发请求，通道层
 */
public class JSonChannelServlet extends HttpServlet {

	static final long serialVersionUID = 11111111111L;

	private static Logger logger = LogService.newInstance().getLogger(
			JSonChannelServlet.class.getName());

	private String encoding = null;

	/**
	 * Public and static so that JSonChannel.p can read it without a servlet reference; init
	 * rewrites it, so every channel sees the value from the last servlet initialised.
	 */
	public static String ziptype = "none";

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// Must come before the channel reads any parameter, because the servlet API ignores a
		// request encoding set after parameters or the body have been read.
		setCharacterEncoding(request);
		try {
			// A failure that leaves JSonChannel reaches the container, which answers with an error status.
			new JSonChannel(request, response);
		} catch (Exception e) {
			logger.error("初始化参数失败", e);
			throw new ServletException(e);
		}
	}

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

	private void setCharacterEncoding(HttpServletRequest request) {
		try {
			request.setCharacterEncoding(encoding);
		} catch (UnsupportedEncodingException e) {
			logger.error("设置编码错误", e);
		}
	}
}
