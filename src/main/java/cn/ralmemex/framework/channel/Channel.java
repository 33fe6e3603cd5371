/*
 * Serves one servlet request inside the constructor. It borrows a database connection and builds
 * an ActionContext from request and session data. It then runs validation and the action through
 * abstract hooks that each channel subclass fills in, and finally returns the connection.
 * Multipart requests take the second request-data builder. A FramewokException is sent to the
 * error page for HTTP, WAP and WAP 2.0 channels; otherwise an XML, JSON or mobile failure body is
 * chosen by its key, and any other failure is written as plain text through p.
 */
package cn.ralmemex.framework.channel;

import cn.ralmemex.framework.actions.ActionBean;
import cn.ralmemex.framework.channel.delphi.DelphiChannel;
import cn.ralmemex.framework.channel.http.HttpChannel;
import cn.ralmemex.framework.channel.http.HttpChannelServlet;
import cn.ralmemex.framework.channel.json.JSonChannel;
import cn.ralmemex.framework.channel.mobile.MobileChannel;
import cn.ralmemex.framework.channel.wap.WapChannel;
import cn.ralmemex.framework.channel.wap.WapChannelServlet;
import cn.ralmemex.framework.channel.wap2.Wap2Channel;
import cn.ralmemex.framework.channel.wap2.Wap2ChannelServlet;
import cn.ralmemex.framework.connection.ConnectionHelper;
import cn.ralmemex.framework.context.ActionContext;
import cn.ralmemex.framework.context.ComboDataContext;
import cn.ralmemex.framework.context.DataContext;
import cn.ralmemex.framework.context.RequestDataContext;
import cn.ralmemex.framework.context.SessionDataContext;
import cn.ralmemex.framework.core.FrameworkConstant;
import cn.ralmemex.framework.exception.FramewokException;
import cn.ralmemex.framework.log.LogService;
import cn.ralmemex.framework.log.Logger;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URLDecoder;
import java.sql.Connection;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.servlet.ServletFileUpload;

public abstract class Channel {
	public Channel() {
	}

	/**
	 * All the work happens during construction, so creating a subclass instance is what serves the
	 * request; request and response are cast to their HTTP types without a check.
	 */
	public Channel(ServletRequest request, ServletResponse response) throws Exception {
		Connection con = null;
		ActionContext context = new ActionContext();
		try {
			// The connection sits on the context so the action can use it; finally hands it back
			// to ConnectionHelper on every path, including the early return after a failed
			// validation.
			con = ConnectionHelper.getConnection();
			context.setConection(con);
			// Ordinary parameters do not expose multipart bodies such as file uploads, so these go
			// to buildComboDataContext2 and its second request builder.
			boolean isMultipart = ServletFileUpload.isMultipartContent((HttpServletRequest) request);
			logger.debug("isMultipart=" + isMultipart);
			if (isMultipart) {
				context.setDataContex(buildComboDataContext2(request, response));
			} else {
				context.setDataContex(buildComboDataContext(request, response));
			}
			// getSession(true) creates a session when none exists, so every request handled here
			// ends up with one.
			context.setHttpSession(((HttpServletRequest) request).getSession(true));
			context.setHttpRequest((HttpServletRequest) request);
			context.setHttpResponse((HttpServletResponse) response);
			// A false result ends handling: the action does not run and this constructor writes
			// nothing.
			boolean bln = executeValidate(request, response, context);
			if (bln == false)
				return;
			executeAction(request, response, context);
		} catch (Exception e) {
			if (e instanceof FramewokException) {
				try {
					FramewokException fe = (FramewokException) e;
					String key = fe.getKey();
					// HTTP, WAP and WAP 2.0 show these errors on their GlobeErrorPage, as they do their other errors.
					String errorPage = this instanceof HttpChannel ? HttpChannelServlet.GLOBE_ERROR_PAGE : this instanceof WapChannel ? WapChannelServlet.GLOBE_ERROR_PAGE : this instanceof Wap2Channel ? Wap2ChannelServlet.GLOBE_ERROR_PAGE : null;
					// The key, message and exception reach the error page through the request
					// attribute ActionContext.
					if (errorPage != null) {
						context.setErrorContext(key, fe.getMessage(), fe);
						request.setAttribute("ActionContext", context);
						request.getRequestDispatcher(errorPage).forward(request, response);
					} else if (key.equalsIgnoreCase("FRAMEWORK-ERROR-XML-001") || key.equalsIgnoreCase("FRAMEWORK-ERROR-XML-002")) {
						DelphiChannel.p(DelphiChannel.getFailedMessage(key, fe.getMessage()).toString(), response.getOutputStream());
					} else if (key.equalsIgnoreCase("FRAMEWORK-ERROR-JSON-001") || key.equalsIgnoreCase("FRAMEWORK-ERROR-JSON-002")) {
						response.setContentType("text/html; charset=utf-8");
						JSonChannel.p(JSonChannel.getFailedMessage(key, fe.getMessage()).toString(), response.getOutputStream());
					} else if (key.equalsIgnoreCase("FRAMEWORK-ERROR-MOBILE-001") || key.equalsIgnoreCase("FRAMEWORK-ERROR-MOBILE-002")) {
						MobileChannel.p(MobileChannel.getFailedMessage(key, fe.getMessage()).toString(), response.getOutputStream());
					} else if (key.equalsIgnoreCase("FRAMEWORK-ERROR-JSON-00013")) {
						response.setContentType("text/html; charset=utf-8");
						JSonChannel.p(JSonChannel.getFailedMessage(key, fe.getMessage()).toString(), response.getOutputStream());
					} else if (key.equalsIgnoreCase("FRAMEWORK-ERROR-XML-00013")) {
						DelphiChannel.p(DelphiChannel.getFailedMessage(key, fe.getMessage()).toString(), response.getOutputStream());
					} else if (key.equalsIgnoreCase("FRAMEWORK-ERROR-MOBILE-00013")) {
						MobileChannel.p(MobileChannel.getFailedMessage(key, fe.getMessage()).toString(), response.getOutputStream());
					} else if (key.equalsIgnoreCase("FRAMEWORK-ERROR-JSON-00018")) {
						response.setContentType("text/html; charset=utf-8");
						JSonChannel.p(JSonChannel.getFailedMessage(key, fe.getMessage()).toString(), response.getOutputStream());
					} else if (key.equalsIgnoreCase("FRAMEWORK-ERROR-XML-00018")) {
						DelphiChannel.p(DelphiChannel.getFailedMessage(key, fe.getMessage()).toString(), response.getOutputStream());
					} else if (key.equalsIgnoreCase("FRAMEWORK-ERROR-MOBILE-00018")) {
						MobileChannel.p(MobileChannel.getFailedMessage(key, fe.getMessage()).toString(), response.getOutputStream());
					}
				} catch (Exception ee) {
					// If the error page or a failure writer throws, its message is written as
					// UTF-8 text instead.
					Channel.p("服务器异常:" + ee.getMessage(), response.getOutputStream());
				}
			} else {
				// Any other exception, checked or not, is written as UTF-8 text with its message
				// and is not rethrown.
				p("服务器异常:" + e.getMessage(), response.getOutputStream());
			}
		} finally {
			ConnectionHelper.finalRelease(con);
		}
	}

	/**
	 * Encodes message as UTF-8 and closes the writer, which also closes os.
	 */
	public static void p(String message, OutputStream os) throws Exception {
		OutputStreamWriter out = new OutputStreamWriter(os, "utf-8");
		out.write(message);
		out.flush();
		out.close();
	}

	/**
	 * The error code and text of a step's exception, which reflection wraps in
	 * InvocationTargetException: a FramewokException's key, else its message, and its message.
	 */
	protected static String[] stepError(Exception e) {
		// A step called by reflection arrives wrapped, so the cause is unwrapped first: a wrapped
		// FramewokException with key K and message m gives {K, m}, and a plain exception with
		// message m gives {m, m}.
		Throwable t = e instanceof InvocationTargetException ? e.getCause() : e;
		String key = t instanceof FramewokException ? ((FramewokException) t).getKey() : null;
		return new String[] { key != null ? key : t.getMessage(), t.getMessage() };
	}

	/**
	 * Whether a forward to the client-given url stays out of /WEB-INF and /META-INF. The path is
	 * read as the dispatcher reads it: relative to the request, decoded, without path parameters
	 * and dot segments; a path that cannot be read or leaves the application is refused too.
	 */
	protected static boolean isLocalForward(HttpServletRequest request, String url) {
		try {
			// The query string does not change which resource is reached, so only the part before
			// the first ? is checked.
			String path = url.indexOf('?') >= 0 ? url.substring(0, url.indexOf('?')) : url;
			if (!path.startsWith("/")) {
				String current = request.getServletPath() + (request.getPathInfo() == null ? "" : request.getPathInfo());
				// A relative url is resolved against the directory of the current servlet path
				// plus path info: for /shop/list.do and page.jsp the path becomes /shop/page.jsp.
				path = current.substring(0, current.lastIndexOf('/') + 1) + path;
			}
			// Decoding first makes escapes such as %2e count as dots, and removing ;params and
			// collapsing repeated slashes lets /WEB-INF;x/ and //WEB-INF reach the match in plain
			// form.
			path = URLDecoder.decode(path, "UTF-8").replaceAll(";[^/]*", "").replaceAll("/+", "/");
			// normalize drops . segments and folds name/.. pairs, and upper-casing makes the match
			// case-insensitive, so /a/../web-inf/x becomes /WEB-INF/X and is refused.
			path = new URI(null, null, path, null).normalize().getPath().toUpperCase();
			return !path.startsWith("/..") && !path.matches("/(WEB-INF|META-INF)(/.*)?");
		} catch (Exception e) {
			// A malformed escape or a path that URI rejects counts as not local.
			return false;
		}
	}

	/**
	 * 执行验证
	 *
	 * @param request
	 * @param response
	 * @param context
	 * @return
	 * @throws Exception
	 */
	public final boolean executeValidate(ServletRequest request, ServletResponse response, DataContext context)
			throws Exception {
		// Validation runs only when the global switch is on and the action is registered in
		// hmAction with validation enabled; an empty, unknown or unflagged action returns true.
		// The cast below requires context to be an ActionContext.
		if (FrameworkConstant.IS_VALIDATOR) {
			/** 是否需要验证 **/
			boolean isActionValidate = false;
			String action = ((ActionContext) context).getActionName();
			if (action != null && action.length() > 0) {
				action = action.trim();
				Object obj = FrameworkConstant.hmAction.get(action);
				if (obj != null) {
					ActionBean ab = (ActionBean) obj;
					isActionValidate = ab.isValidate();
				}
			}
			if (isActionValidate) {
				return executeTheValidate(request, response, context);
			} else {
				return true;
			}
		} else {
			return true;
		}
	}

	/**
	 * 执行数据验证
	 *
	 * @param request
	 * @param response
	 * @param context
	 * @return
	 * @throws Exception
	 */
	protected abstract boolean executeTheValidate(ServletRequest request, ServletResponse response, DataContext context)
			throws Exception;

	/**
	 * 执行Action
	 *
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public final void executeAction(ServletRequest request, ServletResponse response, DataContext context)
			throws Exception {
		executeTheAction(request, response, context);
	}

	protected abstract void executeTheAction(ServletRequest request, ServletResponse response, DataContext context) throws Exception;

	/**
	 * 建立 取数据模型
	 *
	 * @param request
	 * @param response
	 * @return
	 */
	protected ComboDataContext buildComboDataContext(ServletRequest request, ServletResponse response) throws Exception {
		// Both builders pair request data with session data from the subclass and differ only in
		// the request builder used.
		ComboDataContext combo = new ComboDataContext();
		combo.setRequestDataContext(buildRequestDataContext(request, response));
		combo.setSessionDataContext(buildSessionDataContext(request, response));
		return combo;
	}

	/**
	 * 建立 取数据模型 2
	 *
	 * @param request
	 * @param response
	 * @return
	 */
	protected ComboDataContext buildComboDataContext2(ServletRequest request, ServletResponse response) throws Exception {
		ComboDataContext combo = new ComboDataContext();
		combo.setRequestDataContext(buildRequestDataContext2(request, response));
		combo.setSessionDataContext(buildSessionDataContext(request, response));
		return combo;
	}

	/**
	 * 打印数据
	 *
	 * @param request
	 * @param response
	 */
	protected abstract void printResult(ServletRequest request, ServletResponse response) throws Exception;

	/**
	 * 构建Session中获取数据的模型数据，不同的通道子类完成
	 *
	 * @param request
	 * @param response
	 * @return
	 */
	protected abstract SessionDataContext buildSessionDataContext(ServletRequest request, ServletResponse response);

	/**
	 * 建立 RequestDataContext对像
	 *
	 * @param request
	 * @param response
	 * @return
	 */
	protected abstract RequestDataContext buildRequestDataContext(ServletRequest request, ServletResponse response)
			throws Exception;

	protected abstract RequestDataContext buildRequestDataContext2(ServletRequest request, ServletResponse response)
			throws Exception;

	protected abstract String getChannelInfo();

	private static Logger logger = LogService.newInstance().getLogger(Channel.class.getName());

	protected void logRequestInfo(ServletRequest request, StringBuffer sbParam) {
		HttpServletRequest req = (HttpServletRequest) request;
		logger.info("*******请求的URL******Begin");
		StringBuffer sbInfo = new StringBuffer();
		// A missing query string is appended as the text null; sbParam holds whatever parameter
		// text the caller collected.
		sbInfo.append(req.getMethod()).append(" URL=").append(req.getRequestURL())
				.append("  QueryString=").append(req.getQueryString()).append(" RemoteHost=").append(req.getRemoteHost())
				.append("   RemoteAddr=").append(req.getRemoteAddr()).append(" ")
				.append(sbParam.toString());
		logger.info(sbInfo.toString());
		logger.info("*******请求的URL******End");
	}
}
