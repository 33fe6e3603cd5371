/*
 * Sets the request character encoding on each request to the trimmed DefaultEncoding init
 * parameter, or GBK when it is missing or empty, and does nothing else with the request or
 * response.
 */
package cn.ralmemex.framework.channel;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * 通道 Servlet，负责设置请求编码。
 */
public class ChannelServlet extends HttpServlet {
	static final long serialVersionUID = 11111111111L;

	/** Logger实例 */
	private static Logger logger = LogManager.getLogger("");
	/** 默认编码 **/
	private String encoding = null;

	/**
	 * 处理请求，设置请求编码
	 */
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		/** 设置编码 */
		setCharacterEncoding(request);
	}

	/**
	 * 初始化方法，读取默认编码，未配置时使用 GBK
	 */
	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		this.encoding = config.getInitParameter("DefaultEncoding");
		if (this.encoding != null && this.encoding.length() > 0) {
			this.encoding = this.encoding.trim();
		} else {
			this.encoding = "GBK";
		}
	}

	/**
	 * 设置编码
	 *
	 * @param request
	 */
	private void setCharacterEncoding(HttpServletRequest request) {
		try {
			// The encoding only takes effect if set before any parameter is read; an unsupported
			// name is logged and the request keeps its default.
			request.setCharacterEncoding(encoding);
		} catch (UnsupportedEncodingException e) {
			logger.error("设置编码错误", e);
		}
	}
}
