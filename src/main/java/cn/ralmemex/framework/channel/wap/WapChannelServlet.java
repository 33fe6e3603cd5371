/*
 * Handles every HTTP request by setting its character encoding to the configured default and then
 * handing request and response to a new WapChannel. init must run first: it reads the
 * DefaultEncoding, DefaultZip and GlobeErrorPage init parameters, trims them, and falls back to
 * GBK, "none" and "/error.jsp" when one is missing or empty. ziptype and GLOBE_ERROR_PAGE are
 * static, so whichever instance initializes last sets them for all.
 */
package cn.ralmemex.framework.channel.wap;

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
 * 主要接收消息的servlet
 * 接收到消息后，先将消息转化为request，然后传递给WapChannel处理消息
 * 
 */
public class WapChannelServlet extends HttpServlet
{
	static final long serialVersionUID = 22221L;

	private static Logger logger = LogService.newInstance().getLogger(WapChannelServlet.class.getName());

	/**
	 * Null until init runs, so setCharacterEncoding depends on init having been called.
	 */
	private String encoding = null;

	public static String ziptype = "none";

	public static String GLOBE_ERROR_PAGE = "/error.jsp";

	/**
	 * 初始化
	 */
	public WapChannelServlet()
	{
	}

	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{ 
		
		// Must precede any parameter read, since the container applies the encoding only to
		// parameters parsed after this call.
		setCharacterEncoding(request);
		try
		{
			new WapChannel(request, response);
		}
		catch (Exception e)
		{
			// The container then answers with an error status.
			logger.error("初始化参数失败",e);
			throw new ServletException(e);
		}

	}

	@Override
	public void init(ServletConfig config) throws ServletException
	{
		super.init(config);
		encoding = config.getInitParameter("DefaultEncoding");
		if (encoding != null && encoding.length() > 0)
			encoding = encoding.trim();
		else
			encoding = "GBK";
		
		ziptype = config.getInitParameter("DefaultZip");
		if (ziptype != null && ziptype.length() > 0)
			ziptype = ziptype.trim();
		else
			ziptype = "none";
		
		GLOBE_ERROR_PAGE = config.getInitParameter("GlobeErrorPage");
		if (GLOBE_ERROR_PAGE != null && GLOBE_ERROR_PAGE.length() > 0)
			GLOBE_ERROR_PAGE = GLOBE_ERROR_PAGE.trim();
		else
			GLOBE_ERROR_PAGE = "/error.jsp";
		
	}

	private void setCharacterEncoding(HttpServletRequest request)
	{
		try
		{
			request.setCharacterEncoding(encoding);
		}
		catch (UnsupportedEncodingException e)
		{
			// The failure is only logged, so the request continues with the container's default
			// encoding.
			logger.error("设置编码错误",e);
		}
	}
}
