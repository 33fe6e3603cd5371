/*
 * Entry servlet for the HTTP channel: each request first gets its character encoding set, then the
 * request and response are passed to a new HttpChannel, and any exception from that constructor is
 * logged and rethrown as ServletException. init reads the DefaultEncoding, DefaultZip and
 * GlobeErrorPage init parameters, trimming present values and using GBK, none and /error.jsp
 * otherwise. ziptype and GLOBE_ERROR_PAGE are public statics, so the servlet instance initialised
 * last decides the values every reader sees.
 */
package cn.ralmemex.framework.channel.http;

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
public class HttpChannelServlet extends HttpServlet {
	
	static final long serialVersionUID = 22221L;

	private static Logger logger = LogService.newInstance().getLogger(HttpChannelServlet.class.getName());
	
	private String encoding = null;
	public static String ziptype = "none";
	public static String GLOBE_ERROR_PAGE="/error.jsp";


	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// The encoding must be set before anything reads parameters or the body, because the
		// servlet API ignores it after that, so it comes before the channel is built.
		setCharacterEncoding(request);				
		try {
			new HttpChannel(request, response);
		} catch (Exception e) {
			// The container then answers with an error status.
			logger.error("初始化参数失败", e);
			throw new ServletException(e);
		}
	}
	
	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		
		// An empty or missing DefaultEncoding falls back to GBK; a present value is trimmed first.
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
		// Falls back to /error.jsp when GlobeErrorPage is absent or blank.
		GLOBE_ERROR_PAGE=config.getInitParameter("GlobeErrorPage");
		if (GLOBE_ERROR_PAGE != null && GLOBE_ERROR_PAGE.length() > 0) {
			GLOBE_ERROR_PAGE = GLOBE_ERROR_PAGE.trim();
		} else {
			GLOBE_ERROR_PAGE = "/error.jsp";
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
