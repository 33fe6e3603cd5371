/*
 * Implements the HTTP hooks of Channel: building request data from plain form fields or from
 * multipart uploads, building session data, validating inputs and running an action's steps by
 * reflection. Both the parameter definitions and the step classes come from the ActionBean
 * registered in FrameworkConstant.hmAction under the request's action name. The request builders
 * store one cloned ActionContextDataBean per parameter. Validation and execution later read those
 * beans back through the ActionContext. Every outcome ends in forwardUrl, which goes to the global
 * error page or to the client's CALLBACK_URL, with the callback restricted to this host. Failure
 * paths roll back the context's connection for JDBC or Hibernate transaction types.
 */
package cn.ralmemex.framework.channel.http;

import cn.ralmemex.framework.acl.AccessControlManage;
import cn.ralmemex.framework.actions.ActionBean;
import cn.ralmemex.framework.actions.ActionContextDataBean;
import cn.ralmemex.framework.actions.ActionStepBean;
import cn.ralmemex.framework.channel.Channel;
import cn.ralmemex.framework.connection.ConnectionHelper;
import cn.ralmemex.framework.context.ActionContext;
import cn.ralmemex.framework.context.DataContext;
import cn.ralmemex.framework.context.RequestDataContext;
import cn.ralmemex.framework.context.SessionDataContext;
import cn.ralmemex.framework.core.FrameworkConstant;
import cn.ralmemex.framework.exception.FramewokException;
import cn.ralmemex.framework.fileserver.UpdateFileParse;
import cn.ralmemex.framework.fileserver.UploadFilePO;
import cn.ralmemex.framework.fileserver.UploadUtils;
import cn.ralmemex.framework.log.LogService;
import cn.ralmemex.framework.log.Logger;
import cn.ralmemex.framework.service.FileServerService;
import cn.ralmemex.framework.service.MessageService;
import cn.ralmemex.framework.utils.ReflectHelper;
import cn.ralmemex.framework.validator.validators.ValidatorRules;

import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * HttpChannel
 * 
 * @comments:HTTP渠道，处理普通请求与文件上传请求。
 */
public class HttpChannel extends Channel {
	/**
	 * HttpChannel.java
	 * 
	 * @comments: HTTP渠道
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public HttpChannel(ServletRequest request, ServletResponse response) throws Exception {
		super(request, response);
	}

	public HttpChannel() {
	}

	/**
	 * forwardUrl
	 * @param request
	 * @param response
	 * @param context
	 * @throws Exception
	 *             Purpose:跳转到某个页面
	 */
	private static void forwardUrl(ServletRequest request, ServletResponse response, DataContext context) throws Exception {
		// A null wrongUrl makes the overload take the CALLBACK_TYPE/CALLBACK_URL branch.
		forwardUrl(request, response, context, null);
	}

	/**
	 * forwardUrl
	 * @param request
	 * @param response
	 * @param context
	 * @param wrongUrl
	 * @throws Exception
	 *             Purpose:跳转到某个页面
	 */
	private static void forwardUrl(ServletRequest request, ServletResponse response, DataContext context, String wrongUrl) throws Exception {
		ActionContext atx = (ActionContext) context;
		// Exposes the context to whatever page the request is forwarded to.
		request.setAttribute("ActionContext", atx);
		// A non-empty wrongUrl takes precedence over any callback settings; every error path
		// passes GLOBE_ERROR_PAGE here.
		if (wrongUrl != null && !wrongUrl.equals("")) {
			RequestDispatcher rd = request.getRequestDispatcher(wrongUrl);
			rd.forward(request, response);
			return;
		}
		String callbackType = atx.getStringValue("CALLBACK_TYPE");
		String callbackUrl = atx.getStringValue("CALLBACK_URL");
		// A null, empty or "forward" type forwards; "redirect" sends a redirect; any other type
		// writes nothing. A forward with an empty CALLBACK_URL also writes nothing.
		if (callbackType == null || callbackType.equals("") || callbackType.equals("forward")) {// 默认为forward
			if (callbackUrl == null || callbackUrl.equals("")) {

			} else {
				// The forward target must pass isLocalForward; otherwise an
				// IllegalArgumentException carrying the URL is thrown.
				if (!isLocalForward((HttpServletRequest) request, callbackUrl)) {
					throw new IllegalArgumentException("CALLBACK_URL=" + callbackUrl);
				}
				RequestDispatcher rd = request.getRequestDispatcher(callbackUrl);
				rd.forward(request, response);
			}
		} else if (callbackType.equals("redirect")) {
			HttpServletResponse hsResponse = (HttpServletResponse) response;
			// A null CALLBACK_URL fails this check, so a redirect without a URL throws instead of
			// redirecting.
			if (!isLocalRedirect((HttpServletRequest) request, callbackUrl)) {
				throw new IllegalArgumentException("CALLBACK_URL=" + callbackUrl);
			}
			hsResponse.sendRedirect(callbackUrl);
		}
	}

	/**
	 * isLocalRedirect
	 * @param request
	 * @param url
	 * @return Purpose:判断跳转地址是否为本站地址(相对路径或与当前请求同一主机)
	 */
	private static boolean isLocalRedirect(HttpServletRequest request, String url) {
		if (url == null) {
			return false;
		}
		// Removes every control character and space (0x00 to 0x20) and turns backslashes into
		// slashes. Variants such as " //host" or "\\host" are therefore judged as "//host".
		String u = url.replaceAll("[\\x00-\\x20]", "").replace('\\', '/');
		int end = u.length();
		for (char c : new char[] { '/', '?', '#' }) {
			int i = u.indexOf(c);
			if (i >= 0 && i < end) {
				end = i;
			}
		}
		boolean hasScheme = u.substring(0, end).indexOf(':') >= 0;
		// With no scheme and no leading "//", the URL is a path on this site and is accepted.
		if (!hasScheme && !u.startsWith("//")) {
			return true;
		}
		try {
			URL target = new URL(hasScheme ? u : request.getScheme() + ":" + u);
			String protocol = target.getProtocol();
			return ("http".equalsIgnoreCase(protocol) || "https".equalsIgnoreCase(protocol)) && request.getServerName().equalsIgnoreCase(target.getHost());
		} catch (MalformedURLException e) {
			return false;
		}
	}

	/**
	 * executeTheValidate
	 * @param request
	 * @param response
	 * @param context
	 * @return
	 * @throws Exception
	 *             Purpose:对参数进行验证
	 */
	@Override
	protected boolean executeTheValidate(ServletRequest request, ServletResponse response, DataContext context) throws Exception {
		boolean blnResult = true;
		ActionContext ac = (ActionContext) context;
		try {
			// 获取用户的请求信息
			RequestDataContext rdc = (RequestDataContext) ac.getDataContext().getRequestDataContext();

			Object ooTmp = null;
			// When no ActionBean is registered under the name, nothing is checked and true is
			// returned.
			ooTmp = FrameworkConstant.hmAction.get(ac.getActionName());
			if (ooTmp != null) {
				ActionBean ab = (ActionBean) ooTmp;
				List paraList = ab.getActionContextData();
				ActionContextDataBean acdbTmp = null;
				Object objTmp2 = null;
				ActionContextDataBean acdb = null;
				String paraType = null;
				for (Object o : paraList) {
					acdbTmp = (ActionContextDataBean) o;

					// Values are read from the request context by the configured name, so they are
					// the per-request clones stored by buildRequestDataContext or
					// buildRequestDataContext2.
					objTmp2 = rdc.getHmParaValue().get(acdbTmp.getName());
					acdb = (ActionContextDataBean) objTmp2;
					if (acdb.isOutput()) {// 若是输出参数,则直接continue
					} else {// 输入参数
						paraType = acdb.getType();
						// A string or file value is validated as its toString(); an absent value
						// is passed as null.
						if ("string".equalsIgnoreCase(paraType) || "file".equalsIgnoreCase(paraType)) {
							Object oo = acdb.getValues();
							blnResult = ValidatorRules.getInstance().validate(oo == null ? null : oo.toString(), acdb.getA(), acdb.getRules(), ac);
							if (!blnResult) {
								forwardUrl(request, response, context, HttpChannelServlet.GLOBE_ERROR_PAGE);
								return false;
							}
						} else if ("array".equalsIgnoreCase(paraType)) {
							Object oo = acdb.getValues();
							// For an array, each element is validated in turn and the first
							// failure stops with the error page. A non-array value is validated as
							// a single value.
							if (oo != null && oo.getClass().isArray()) {
								Object[] os = (Object[]) oo;
								for (Object oTmp : os) {
									blnResult = ValidatorRules.getInstance().validate(oTmp.toString(), acdb.getA(), acdb.getRules(), ac);
									if (!blnResult) {
										forwardUrl(request, response, context, HttpChannelServlet.GLOBE_ERROR_PAGE);
										return false;
									}
								}
							} else {
								blnResult = ValidatorRules.getInstance().validate(oo == null ? null : oo.toString(), acdb.getA(), acdb.getRules(), ac);
								if (!blnResult) {
									forwardUrl(request, response, context, HttpChannelServlet.GLOBE_ERROR_PAGE);
									return false;
								}
							}
						} else {// 其它类型不处理
						}
					}

				}

			}
		} catch (Exception e) {
			// Any exception during validation is reported under FRAMEWORK-ERROR-00014, then the
			// error page is shown and false is returned.
			ac.setErrorContext("FRAMEWORK-ERROR-00014", MessageService.getMessage("FRAMEWORK-ERROR-00014").toString(), new Exception(MessageService.getMessage("FRAMEWORK-ERROR-00014").toString()));
			forwardUrl(request, response, context, HttpChannelServlet.GLOBE_ERROR_PAGE);
			return false;
		}
		return blnResult;
	}

	/**
	 * executeTheAction
	 * @param request
	 * @param response
	 * @param context
	 * @throws Exception
	 *             Purpose:执行Action
	 */
	@Override
	public void executeTheAction(ServletRequest request, ServletResponse response, DataContext context) throws Exception {
		ActionContext ac = (ActionContext) context;
		try {
			// 进行权限控制
			int r = AccessControlManage.isAccess(request, response, context, FrameworkConstant.CHANNEL_HTTP);
			if (r == AccessControlManage.PASS_OK) {

			} else {
				try{
				// Rollback happens only for the JDBC and Hibernate transaction types; other types
				// match no case. A failure while rolling back is logged, so the error page is
				// still shown.
				switch (FrameworkConstant.TRANSACTION_TYPE) {
				case FrameworkConstant.TRANSACTION_TYPE_JDBC:
				case FrameworkConstant.TRANSACTION_TYPE_HIBERNATE: {
					ac.getConection().rollback();
					ConnectionHelper.finalRelease(ac.getConection());
					logger.debug("**********************JDBC 事务回滚**********************");
				}
					break;
				}
				}catch(Throwable e){
					logger.error(e.getMessage(),e);
				}
				ac.setErrorContext("FRAMEWORK-ERROR-ACL-" + r, MessageService.getMessage("FRAMEWORK-ERROR-ACL-" + r).toString(), new Exception(MessageService.getMessage("FRAMEWORK-ERROR-ACL-" + r).toString()));
				forwardUrl(request, response, context, HttpChannelServlet.GLOBE_ERROR_PAGE);
				return;
			}
			String action = ac.getActionName();
			// A missing or empty action name always uses the fixed key FRAMEWORK-ERROR-ACL-4.
			if (action == null || action.length() <= 0) {
				try{
				switch (FrameworkConstant.TRANSACTION_TYPE) {
				case FrameworkConstant.TRANSACTION_TYPE_JDBC:
				case FrameworkConstant.TRANSACTION_TYPE_HIBERNATE: {
					ac.getConection().rollback();
					ConnectionHelper.finalRelease(ac.getConection());
					logger.debug("**********************JDBC 事务回滚**********************");
				}
					break;
				}
				}catch(Throwable e){
					logger.error(e.getMessage(),e);
				}
				ac.setErrorContext("FRAMEWORK-ERROR-ACL-4", MessageService.getMessage("FRAMEWORK-ERROR-ACL-4").toString(), new Exception(MessageService.getMessage("FRAMEWORK-ERROR-ACL-4").toString()));
				forwardUrl(request, response, context, HttpChannelServlet.GLOBE_ERROR_PAGE);
				return;
			}
			action = action.trim();
			Object obj = FrameworkConstant.hmAction.get(action);
			// If no ActionBean matches the trimmed name, no step runs and this method forwards
			// nothing.
			if (obj != null) { // 容器中存在可执行的bean
				ActionBean ab = (ActionBean) obj;
				List stepList = ab.getActionSteps();
				// 依次执行步骤的EXECUTE
				ActionStepBean asb = null;
				Object stepInstance = null;
				Class cls = null;
				Method method = null;
				Object result = null;
				int step = 0;
				// Steps run in list order, each on a fresh instance of its class. getMethod
				// matches parameter types exactly, so with an ActionContext the step must declare
				// execute(ActionContext).
				for (Object o : stepList) {
					step++;
					asb = (ActionStepBean) o;
					cls = ReflectHelper.classForName(asb.getClassname());
					stepInstance = cls.newInstance();
					method = cls.getMethod("execute", new Class[] { context.getClass() });
					try {
						result = method.invoke(stepInstance, new Object[] { context });
						// A result of "1" moves on to the next step, and after the last step the
						// callback handling runs. Any other value rolls back and stops at the
						// error page. A null result throws inside the try, so it ends in the catch
						// below with FRAMEWORK-ERROR-00003.
						if (result.toString().equals("1")) {// 若是继续执行
							if (step == stepList.size()) {// 说明执行到了最后一步啦,跳转到输出页面
								try {
									forwardUrl(request, response, context);
								} catch (Exception e) {
									ac.setErrorContext("FRAMEWORK-ERROR-00003", MessageService.getMessage("FRAMEWORK-ERROR-00003").toString(), new Exception(MessageService.getMessage("FRAMEWORK-ERROR-00003").toString()));
									forwardUrl(request, response, context, HttpChannelServlet.GLOBE_ERROR_PAGE);
									logger.error("输出结果出错", e);
								}
							}
						} else {// 若不是1,则跳转到错误页面
							try{
							switch (FrameworkConstant.TRANSACTION_TYPE) {
							case FrameworkConstant.TRANSACTION_TYPE_JDBC:
							case FrameworkConstant.TRANSACTION_TYPE_HIBERNATE: {
								ac.getConection().rollback();
								ConnectionHelper.finalRelease(ac.getConection());
								logger.debug("**********************JDBC 事务回滚**********************");
							}
							break;
							}
							}catch(Throwable e){
								logger.error(e.getMessage(),e);
							}
							forwardUrl(request, response, context, HttpChannelServlet.GLOBE_ERROR_PAGE);
							return;
						}
					} catch (Exception e) {
						// Reached for reflection failures and for exceptions thrown inside a step.
						// It rolls back, logs, sets FRAMEWORK-ERROR-00003 and stops running
						// further steps.
						try{
						switch (FrameworkConstant.TRANSACTION_TYPE) {
						case FrameworkConstant.TRANSACTION_TYPE_JDBC:
						case FrameworkConstant.TRANSACTION_TYPE_HIBERNATE: {
							ac.getConection().rollback();
							ConnectionHelper.finalRelease(ac.getConection());
							logger.debug("**********************JDBC 事务回滚**********************");
						}
						break;
						}
						}catch(Throwable e1){
							logger.error(e1.getMessage(),e1);
						}									
						logger.error(e.getMessage(), e);
						ac.setErrorContext("FRAMEWORK-ERROR-00003", MessageService.getMessage("FRAMEWORK-ERROR-00003").toString(), new Exception(MessageService.getMessage("FRAMEWORK-ERROR-00003").toString()));
						forwardUrl(request, response, context, HttpChannelServlet.GLOBE_ERROR_PAGE);
						return;
					}

				}
			}
		} catch (Exception e) {
			throw e;
		} finally {
			// Runs on every exit, including the early returns, so the connection is always handed
			// to finalRelease.
			ConnectionHelper.finalRelease(ac.getConection());
		}
	}

	/**
	 * buildRequestDataContext
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 *             Purpose:获取用户请求信息
	 */
	@Override
	protected RequestDataContext buildRequestDataContext(ServletRequest request, ServletResponse response) throws Exception {
		HttpServletRequest httpreq = (HttpServletRequest) request;
		if (httpreq.getMethod().equalsIgnoreCase("POST")) {
			// A POST body is decoded as UTF-8 whatever encoding was set before. This call must
			// precede the first getParameter call.
			request.setCharacterEncoding("UTF-8");
		}
		RequestDataContext rdc = null;
		// Rebuilds a query string without URL encoding. For action=save and a field name=a, the
		// result is "action=save&name=a". Output parameters and CALLBACK_TYPE are left out.
		StringBuffer sbParam = new StringBuffer("action=");
		String action = request.getParameter("action");
		sbParam.append(action);
		// A missing or empty action throws FRAMEWORK-ERROR-HTTP-002, and an unregistered action
		// throws FRAMEWORK-ERROR-HTTP-001.
		if (action != null && action.length() > 0) {
			action = action.trim();
			Object obj = FrameworkConstant.hmAction.get(action);
			if (obj != null) { // 容器中存在可执行的bean
				ActionBean ab = (ActionBean) obj;
				List paraList = ab.getActionContextData();
				// 获取所有的参数
				ActionContextDataBean acdb1 = null;//配置文件中定义的参数
				rdc = new RequestDataContext((HttpServletRequest) request);
				rdc.setActionName(action);
				// 查找是否存在页面回调字段
				String callbackUrl = request.getParameter("CALLBACK_URL");// 最后回调的页面
				// Callback fields are stored as non-output string beans so that forwardUrl can
				// read them from the context.
				if (callbackUrl != null && !callbackUrl.equals("")) {
					sbParam.append("&CALLBACK_URL=").append(callbackUrl);
					ActionContextDataBean acdb = new ActionContextDataBean();
					acdb.setName("CALLBACK_URL");
					acdb.setOutput(false);
					acdb.setType("string");
					acdb.setValues(callbackUrl);
					rdc.setActionContextDataBean("CALLBACK_URL", acdb);
				}
				String callbackType = request.getParameter("CALLBACK_TYPE");// 最后回调的页面方式
				if (callbackType != null && !callbackType.equals("")) {
					ActionContextDataBean acdb = new ActionContextDataBean();
					acdb.setName("CALLBACK_TYPE");
					acdb.setOutput(false);
					acdb.setType("string");
					acdb.setValues(callbackType);
					rdc.setActionContextDataBean("CALLBACK_TYPE", acdb);
				}

				ActionContextDataBean acdb = null;
				String paraName = null;
				String paraType = null;
				String[] paraValues = null;
				for (Object o : paraList) {// 对每个参数进行循环获取
					acdb1 = (ActionContextDataBean) o;
					// Values are set on a clone, so each request fills its own bean rather than
					// the configured one.
					acdb = (ActionContextDataBean) acdb1.clone();
					paraName = acdb.getName();
					paraType = acdb.getType();
					if ("array".equalsIgnoreCase(paraType)) {//数组
						// For an array parameter that was not sent, the clone keeps whatever
						// values it had from config. Every other type is always set to
						// getParameter, which is null when the field is absent.
						paraValues = request.getParameterValues(paraName);
						if (paraValues != null) {
							acdb.setValues(paraValues);
							if (acdb.isOutput()) {// 若是输出参数,则不显示在sbParam

							} else {
								// Each array value becomes its own name=value pair, with a null
								// value written as empty.
								for (int i = 0; i < paraValues.length; i++) {
									sbParam.append("&").append(paraName);
									sbParam.append("=").append((paraValues[i] == null ? "" : paraValues[i]));
								}
							}
						}
					} else {//其它
						acdb.setValues(request.getParameter(paraName));
						if (acdb.isOutput()) {
							
						} else {
							sbParam.append("&").append(paraName);
							sbParam.append("=").append((request.getParameter(paraName) == null ? "" : request.getParameter(paraName)));
						}
					}
					rdc.setActionContextDataBean(paraName, acdb);
				}

				HttpServletRequest req = (HttpServletRequest) request;
				logger.info("*******请求的URL******Begin");
				logger.info("URL=" + req.getRequestURL() + "  QueryString=" + req.getQueryString());
				logger.info("req.getRemoteHost()=" + req.getRemoteHost() + "   req.getRemoteAddr()=" + req.getRemoteAddr());
				String referrerUrl = req.getRequestURL() + "?" + sbParam.toString();
				logger.info(referrerUrl);
				logger.info("*******请求的URL******End");

				if (referrerUrl != null && !referrerUrl.equals("")) {
					acdb = new ActionContextDataBean();
					acdb.setName("REFERRER_URL");
					acdb.setOutput(false);
					acdb.setType("string");
					acdb.setValues(referrerUrl);
					rdc.setActionContextDataBean("REFERRER_URL", acdb);
				}
				// REFERRER_URL2 is passed through exactly as the client sent it.
				String referrerUrl2 = request.getParameter("REFERRER_URL2");// 当前页面
				if (referrerUrl2 != null && !referrerUrl2.equals("")) {
					acdb = new ActionContextDataBean();
					acdb.setName("REFERRER_URL2");
					acdb.setOutput(false);
					acdb.setType("string");
					acdb.setValues(referrerUrl2);
					rdc.setActionContextDataBean("REFERRER_URL2", acdb);
				}
				return rdc;
			} else {
				throw new FramewokException("FRAMEWORK-ERROR-HTTP-001", MessageService.getMessage("FRAMEWORK-ERROR-HTTP-001"));
			}
		} else {
			throw new FramewokException("FRAMEWORK-ERROR-HTTP-002", MessageService.getMessage("FRAMEWORK-ERROR-HTTP-002"));
		}

	}

	/**
	 * buildRequestDataContext2
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 *             Purpose:解析文件上传的请求
	 */
	@Override
	protected RequestDataContext buildRequestDataContext2(ServletRequest request, ServletResponse response) throws Exception {
		ArrayList alParams = new ArrayList();
		ArrayList alFileItems = new ArrayList();
		try {
			// Fills alParams with form fields and alFileItems with uploaded files; UpdateFileParse
			// reads both below.
			UploadUtils.uploadFile2((HttpServletRequest) request, (HttpServletResponse) response, alParams, alFileItems);
		} catch (Exception e) {
			// FRAMEWORK-ERROR-00018 keeps its message under FRAMEWORK-ERROR-HTTP-00018. Any other
			// failure becomes FRAMEWORK-ERROR-HTTP-00013 and drops the original message.
			if (e instanceof FramewokException) {
				FramewokException fe = (FramewokException) e;
				String key = fe.getKey();
				String message = fe.getMessage();
				if (key.equalsIgnoreCase("FRAMEWORK-ERROR-00018")) {
					throw new FramewokException("FRAMEWORK-ERROR-HTTP-00018", message);
				}
			}
			throw new FramewokException("FRAMEWORK-ERROR-HTTP-00013", MessageService.getMessage("FRAMEWORK-ERROR-HTTP-00013"));
		}
		UpdateFileParse ufp = new UpdateFileParse(alParams, alFileItems);
		RequestDataContext rdc = null;
		StringBuffer sbParam = new StringBuffer("参数与值：{ action*=(");
		// Tries the lowercase field first and falls back to "ACTION".
		String action = ufp.getString("action");
		if (action == null || action.equals("")) {
			action = ufp.getString("ACTION");
		}
		// Builds a log line rather than a query string, for example the label followed by "{
		// action*=(save)  name=(a)  files=[x.txt,y.txt]  }".
		sbParam.append(action).append(")  ");
		if (action != null && action.length() > 0) {
			action = action.trim();
			Object obj = FrameworkConstant.hmAction.get(action);
			if (obj != null) { // 容器中存在可执行的bean
				ActionBean ab = (ActionBean) obj;
				List paraList = ab.getActionContextData();
				// 获取所有的参数
				ActionContextDataBean acdb1 = null;//配置文件中定义的参数
				rdc = new RequestDataContext((HttpServletRequest) request);
				rdc.setActionName(action);
				// 查找是否存在页面回调字段
				String callbackUrl = ufp.getString("CALLBACK_URL");// 最后回调的页面
				if (callbackUrl != null && !callbackUrl.equals("")) {
					ActionContextDataBean acdb = new ActionContextDataBean();
					acdb.setName("CALLBACK_URL");
					acdb.setOutput(false);
					acdb.setType("string");
					acdb.setValues(callbackUrl);
					rdc.setActionContextDataBean("CALLBACK_URL", acdb);
				}
				// In this path REFERRER_URL is taken from the client field rather than rebuilt
				// from the request URL.
				String referrerUrl = ufp.getString("REFERRER_URL");// 当前页面
				if (referrerUrl != null && !referrerUrl.equals("")) {
					ActionContextDataBean acdb = new ActionContextDataBean();
					acdb.setName("REFERRER_URL");
					acdb.setOutput(false);
					acdb.setType("string");
					acdb.setValues(referrerUrl);
					rdc.setActionContextDataBean("REFERRER_URL", acdb);
				}
				String callbackType = ufp.getString("CALLBACK_TYPE");// 最后回调的页面方式
				if (callbackType != null && !callbackType.equals("")) {
					ActionContextDataBean acdb = new ActionContextDataBean();
					acdb.setName("CALLBACK_TYPE");
					acdb.setOutput(false);
					acdb.setType("string");
					acdb.setValues(callbackType);
					rdc.setActionContextDataBean("CALLBACK_TYPE", acdb);
				}
				ActionContextDataBean acdb = null;
				String paraName = null;
				String paraType = null;
				String sMaxSize = "";
				long maxSize = 0;
				// The action's own size limit applies when its text form is non-empty; otherwise
				// the FileServerService defaults apply. Both forms are passed on with the
				// FRAMEWORK-ERROR-HTTP-00018 key.
				if (ab.getSMaxSize().length() > 0) {
					sMaxSize = ab.getSMaxSize();
					maxSize = ab.getMaxSize();
				}else{
					sMaxSize = FileServerService.sMaxUploadSize;
					maxSize = FileServerService.maxuploadsize;
				}
				for (Object o : paraList) {
					acdb1 = (ActionContextDataBean) o;
					acdb = (ActionContextDataBean) acdb1.clone();
					paraName = acdb.getName();
					paraType = acdb.getType();
					sbParam.append(paraName);
					if (acdb.isOutput()) {// 输出参数加上<output>标记
						// Marks output parameters in the log line, for example
						// "id<output>=(null)".
						sbParam.append("<output>");
					}

					if ("array".equalsIgnoreCase(paraType)) {//数组
						sbParam.append("=[");
						ArrayList alTmp = ufp.gets(paraName, sMaxSize, maxSize, "FRAMEWORK-ERROR-HTTP-00018");
						// 0:无值 1:字符串数组 2:上传文件数组
						switch (ufp.getReturnType()) {
						case 0:
							acdb.setValues(null);
							break;
						case 1:
							String[] strs = (String[]) alTmp.toArray(new String[0]);
							acdb.setValues(strs);
							// Joins the values with commas and no trailing comma, so "a", "b" logs
							// as "[a,b]".
							for (int i = 0; i < strs.length; i++) {
								sbParam.append(strs[i]);
								if (i == strs.length - 1) {

								} else {
									sbParam.append(",");
								}
							}
							break;
						case 2:
							UploadFilePO[] ufps = (UploadFilePO[]) alTmp.toArray(new UploadFilePO[0]);
							acdb.setValues(ufps);
							for (int i = 0; i < ufps.length; i++) {
								sbParam.append(ufps[i].getFileName());
								if (i == ufps.length - 1) {

								} else {
									sbParam.append(",");
								}
							}
							break;
						}
						sbParam.append("]");
					} else {//其它
						// A non-array value is stored as whatever get returns, whether a string or
						// an uploaded file.
						Object objR = ufp.get(paraName, sMaxSize, maxSize, "FRAMEWORK-ERROR-HTTP-00018");
						acdb.setValues(objR);
						sbParam.append("=(").append(objR).append(")");
					}
					rdc.setActionContextDataBean(paraName, acdb);
					sbParam.append("  ");
				}
				sbParam.append("  }");
				logRequestInfo(request, sbParam);
				// Only this upload path stores the log line as the context's action-parameter
				// string.
				rdc.setActionParamsString(sbParam.toString());
				return rdc;
			} else {
				throw new FramewokException("FRAMEWORK-ERROR-HTTP-001", MessageService.getMessage("FRAMEWORK-ERROR-HTTP-001"));
			}
		} else {
			throw new FramewokException("FRAMEWORK-ERROR-HTTP-002", MessageService.getMessage("FRAMEWORK-ERROR-HTTP-002"));
		}
	}

	/**
	 * buildSessionDataContext
	 * @param request
	 * @param response
	 * @return Purpose: 构造Session信息
	 */
	@Override
	protected SessionDataContext buildSessionDataContext(ServletRequest request, ServletResponse response) {
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		SessionDataContext sdc = null;
		// getSession(true) creates a session when none exists, so every request through this
		// channel ends up with one.
		sdc = new SessionDataContext(FrameworkConstant.hmSession, httpRequest.getSession(true));
		return sdc;
	}

	/**
	 * getChannelInfo
	 * @return Purpose:获取渠道信息
	 */
	@Override
	protected String getChannelInfo() {
		return "HTTPChannel";
	}

	/**
	 * Writes nothing; all output comes from the forwards and redirects in forwardUrl.
	 */
	@Override
	protected void printResult(ServletRequest request, ServletResponse response) throws Exception {

	}

	private static Logger logger = LogService.newInstance().getLogger(HttpChannel.class.getName());
}
