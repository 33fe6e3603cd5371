/*
 * Each request gets its charset set, then goes to a new Wap2Channel, whose construction does the
 * work. init reads four init-params, each trimmed or else defaulted: DefaultEncoding (GBK),
 * DefaultZip ("none"), GlobeErrorPage ("/error.jsp") and UnSupportUTFCharset. ziptype,
 * GLOBE_ERROR_PAGE and the MobileInfo list are static, so the last instance to run init sets them
 * for all; encoding belongs to each instance.
 */
package cn.ralmemex.framework.channel.wap2;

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
 * WAP2.0 接收消息的servlet
 * 接收到消息后，先将消息转化为request，然后传递给Wap2Channel处理消息
 * <br>init-param UnSupportUTFCharset: 不支持UTF-8的终端的User-Agent片段,以逗号分隔,
 * 这些终端的POST参数按iso-8859-1读取后再转为UTF-8
 */
public class Wap2ChannelServlet extends HttpServlet
{
	static final long serialVersionUID = 22222L;

	private static Logger logger = LogService.newInstance().getLogger(Wap2ChannelServlet.class.getName());

	/**
	 * Null until init runs; service relies on init having set it.
	 */
	private String encoding = null;

	/**
	 * Public and static, so other classes read it, and every init overwrites it.
	 */
	public static String ziptype = "none";

	public static String GLOBE_ERROR_PAGE = "/error.jsp";

	/**
	 * 初始化
	 */
	public Wap2ChannelServlet()
	{
	}

	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{ 
		
		// Must run before Wap2Channel reads any parameter, since the charset is ignored once
		// parameters are parsed.
		setCharacterEncoding(request);
		try
		{
			new Wap2Channel(request, response);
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
		
		// User-Agent fragments of terminals that cannot post UTF-8, e.g. "Nokia6600,MOT-".
		String sUnSupport = config.getInitParameter("UnSupportUTFCharset");
		// Cleared first so that a second init does not keep fragments from an earlier
		// configuration in this shared static list.
		MobileInfo.UnSupportUTFCharset.clear();
		if (sUnSupport != null) {
			// Blank pieces, as from "a,,b" or a trailing comma, are skipped.
			for (String strTmp : sUnSupport.split(",")) {
				if (strTmp.trim().length() > 0)
					MobileInfo.UnSupportUTFCharset.add(strTmp.trim());
			}
		}
	}

	private void setCharacterEncoding(HttpServletRequest request)
	{
		try
		{
			request.setCharacterEncoding(encoding);
		}
		catch (UnsupportedEncodingException e)
		{
			// The request keeps its previous encoding and processing goes on.
			logger.error("设置编码错误",e);
		}
	}
}
