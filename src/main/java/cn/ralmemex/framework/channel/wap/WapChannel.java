/*
 * Handles WAP-channel requests. buildRequestDataContext turns query or form parameters into
 * per-request ActionContextDataBean copies of the parameters declared for the action in the shared
 * FrameworkConstant.hmAction registry, and buildRequestDataContext2 does the same for multipart
 * uploads. executeTheValidate checks those values against each parameter's rules. executeTheAction
 * enforces access control, runs the action's configured steps in order by reflection and rolls
 * back JDBC or Hibernate transactions on failure. forwardUrl ends each path by forwarding to the
 * global error page or by following the CALLBACK_TYPE and CALLBACK_URL values.
 */
package cn.ralmemex.framework.channel.wap;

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
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WapChannel extends Channel {

	public WapChannel(ServletRequest request, ServletResponse response)
			throws Exception {
		super(request, response);
	}

	public WapChannel() {
	}

	/**
	 * Passes no error page, so only the callback settings in the context decide where the response
	 * goes.
	 */
	private static void forwardUrl(ServletRequest request,
			ServletResponse response, DataContext context) throws Exception {
		forwardUrl(request, response, context, null);
	}

	/**
	 * A non-empty wrongUrl always wins and is forwarded to at once; otherwise the target comes
	 * from the context's callback values.
	 */
	private static void forwardUrl(ServletRequest request,
			ServletResponse response, DataContext context, String wrongUrl)
			throws Exception {
		ActionContext atx = (ActionContext) context;
		// Set before any forward so the target page can read the action's results from the request
		// attribute ActionContext.
		request.setAttribute("ActionContext", atx);

		if (wrongUrl != null && !wrongUrl.equals("")) {// 如果有错误的则转向错误信息页面
			RequestDispatcher rd = request.getRequestDispatcher(wrongUrl);
			rd.forward(request, response);
			return;
		}

		// Both values come from the context, where the request builders store the CALLBACK_TYPE
		// and CALLBACK_URL parameters as string beans.
		String callbackType = atx.getStringValue("CALLBACK_TYPE");
		String callbackUrl = atx.getStringValue("CALLBACK_URL");

		// An empty type or "forward" takes the forward branch, "redirect" redirects, and any other
		// type sends nothing from this method.
		if (callbackType != null && !callbackType.equals("")
				&& !callbackType.equals("forward")) {
			if (callbackType.equals("redirect")) {
				// A redirect target that fails the local check is logged and dropped, so this
				// method then writes nothing to the response.
				if (isLocalRedirect((HttpServletRequest) request, callbackUrl)) {
					HttpServletResponse hsResponse = (HttpServletResponse) response;
					hsResponse.sendRedirect(callbackUrl);
				} else {
					logger.error("CALLBACK_URL 不属于本站: " + callbackUrl);
				}
			}
		} else {// 默认为forward
			// With no CALLBACK_URL, a successful action produces no forward from this method.
			if (callbackUrl != null && !callbackUrl.equals("")) {
				if (isLocalForward((HttpServletRequest) request, callbackUrl)) {
					RequestDispatcher rd = request
							.getRequestDispatcher(callbackUrl);
					rd.forward(request, response);
				} else {
					logger.error("CALLBACK_URL 不可转向: " + callbackUrl);
				}
			}
		}
	}

	/**
	 * Decides whether a redirect target stays on this site; a null URL is refused.
	 */
	public static boolean isLocalRedirect(HttpServletRequest request, String url) {
		if (url == null) {
			return false;
		}
		String u = url.trim();
		// Rejects protocol-relative URLs such as //host/x and any backslash before URI parsing
		// could accept them as relative paths.
		if (u.startsWith("//") || u.indexOf('\\') >= 0) {
			return false;
		}
		try {
			URI uri = new URI(u);
			// A relative path such as /home.jsp has neither scheme nor authority and passes; an
			// authority without a scheme is refused.
			if (uri.getScheme() == null) {
				return uri.getRawAuthority() == null;
			}
			String scheme = uri.getScheme();
			// An absolute URL passes only for http or https with a host equal, ignoring case, to
			// request.getServerName(); a mailto: or ftp URL fails.
			return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
					&& uri.getHost() != null
					&& uri.getHost().equalsIgnoreCase(request.getServerName());
		} catch (URISyntaxException e) {
			// Input that URI cannot parse, such as text containing a space, is refused.
			return false;
		}
	}

	/**
	 * Returns true only when every declared non-output parameter passes its rules; on the first
	 * failure or any exception it forwards to the global error page itself and returns false.
	 */
	protected boolean executeTheValidate(ServletRequest request,
			ServletResponse response, DataContext context) throws Exception {
		boolean blnResult = true;
		ActionContext ac = (ActionContext) context;

		try {
			RequestDataContext rdc = (RequestDataContext) ac.getDataContext()
					.getRequestDataContext();

			// 根据actionName得到该Action的信息，其中之一则是由该Action所完成的功能，依次传过来的参数总和
			Object ooTmp = FrameworkConstant.hmAction.get(ac.getActionName());

			// An action missing from hmAction has nothing to check, so it passes as true.
			if (ooTmp != null) {
				ActionBean ab = (ActionBean) ooTmp;
				List paraList = ab.getActionContextData();
				Object objTmp2;
				ActionContextDataBean acdbTmp;
				for (Iterator iter = paraList.iterator(); iter.hasNext();) {
					acdbTmp = (ActionContextDataBean) iter.next();
					// Reads the per-request bean that the builder stored under the same name; the
					// declared bean only supplies that name.
					objTmp2 = rdc.getHmParaValue().get(acdbTmp.getName());// 页面取出的参数数据
					ActionContextDataBean acdb = (ActionContextDataBean) objTmp2;
					// 判断参数是否为输出型的，如果是输出型的就不应该验证！
					if (!acdb.isOutput()) {
						String paraType = acdb.getType();
						// 判断参数是否为string类型和文件类型的，验证该参数是否合法
						if ("string".equalsIgnoreCase(paraType)
								|| "file".equalsIgnoreCase(paraType)) {
							Object oo = acdb.getValues();// 获得该参数对应的值
							// A missing value is passed to the validator as null rather than being
							// skipped.
							blnResult = ValidatorRules.getInstance().validate(
									(oo == null) ? null : oo.toString(),
									acdb.getA(), acdb.getRules(), ac);
							// The first failing parameter ends validation, so later parameters are
							// never checked.
							if (!blnResult) {
								forwardUrl(request, response, context,
										WapChannelServlet.GLOBE_ERROR_PAGE);
								return false;
							}
						}//end if string type or file type
						else if ("array".equalsIgnoreCase(paraType)) {
							Object oo = acdb.getValues();
							// A missing or scalar value under an array type is validated once as a
							// single string; a real array is validated element by element, so for
							// ids=[1,x] checking stops at x if the rules reject it.
							if (oo == null || !oo.getClass().isArray()) {
								blnResult = ValidatorRules.getInstance()
										.validate(
												(oo == null) ? null : oo
														.toString(),
												acdb.getA(), acdb.getRules(), ac);
								if (!blnResult) {
									forwardUrl(
											request,
											response,
											context,
											WapChannelServlet.GLOBE_ERROR_PAGE);
									return false;
								}
							} else {
								Object os[] = (Object[]) oo;
								Object oTmp;
								int length = os.length;
								for (int i = 0; i < length;) {
									oTmp = os[i];
									// Each element goes through toString, so array elements are
									// expected to be non-null.
									blnResult = ValidatorRules.getInstance()
											.validate(oTmp.toString(),
													acdb.getA(), acdb.getRules(),
													ac);
									if (!blnResult) {
										forwardUrl(
												request,
												response,
												context,
												WapChannelServlet.GLOBE_ERROR_PAGE);
										return false;
									}
									i++;
								}

							}
						}// end if array type
					}//end not output type
				}// end for (Iterator iter = paraList.iterator(); iter
				// Parameters of any type other than string, file or array are not validated.
				return blnResult;
			} else {
				return blnResult;
			}
		} catch (Exception e) {
			// Any exception during lookup or validation, a failed cast included, is reported under
			// FRAMEWORK-ERROR-00014 and also ends on the error page.
			ac.setErrorContext("FRAMEWORK-ERROR-00014",MessageService.getMessage("FRAMEWORK-ERROR-00014")
					.toString(), new Exception(MessageService.getMessage(
					"FRAMEWORK-ERROR-00014").toString()));
			forwardUrl(request, response, context,WapChannelServlet.GLOBE_ERROR_PAGE);
			return false;
		}
	}

	/**
	 * Checks access, then runs each configured step in order; the callback forward happens only
	 * after the last step succeeds, and every failure path rolls back where configured and
	 * forwards to the global error page.
	 */
	public void executeTheAction(ServletRequest request,
			ServletResponse response, DataContext context) throws Exception {
		ActionContext ac = (ActionContext) context;

		try { 
		//检查权限
		int r=0;
		// r keeps the access-control result so the error key can name it; a result of 2, for
		// example, gives the key FRAMEWORK-ERROR-ACL-2.
		if((r=AccessControlManage.isAccess(request, response, context,FrameworkConstant.CHANNEL_WAP))!=AccessControlManage.PASS_OK){
			try { 
				// 事务回滚
				switch (FrameworkConstant.TRANSACTION_TYPE) {
				case 0:
					break;
				case FrameworkConstant.TRANSACTION_TYPE_JDBC:
				case FrameworkConstant.TRANSACTION_TYPE_HIBERNATE:
					ac.getConection().rollback();
					ConnectionHelper.finalRelease(ac.getConection());
					// Connection closed !
					logger
							.debug("**********************JDBC 事务回滚**********************");
					break;
				case FrameworkConstant.TRANSACTION_TYPE_SERVER:
					break;
				case 4:
					break;
				}
			} catch (Throwable e) {
				logger.error(e.getMessage(), e);
			}
			
			ac.setErrorContext("FRAMEWORK-ERROR-ACL-"+r, MessageService.getMessage("FRAMEWORK-ERROR-ACL-"+r).toString(), new Exception(MessageService.getMessage("FRAMEWORK-ERROR-ACL-"+r)
					.toString()));
			forwardUrl(request, response, context, WapChannelServlet.GLOBE_ERROR_PAGE);
			return;
		}
		
		String action = ac.getActionName();
			// Action
		if (action == null || action.length() <= 0) {
			try {
				// 事务回滚
				switch (FrameworkConstant.TRANSACTION_TYPE) {
				case 0:
					break;
				case FrameworkConstant.TRANSACTION_TYPE_JDBC:
				case FrameworkConstant.TRANSACTION_TYPE_HIBERNATE:
					ac.getConection().rollback();
					ConnectionHelper.finalRelease(ac.getConection());
					// Connection closed !
					logger
							.debug("**********************JDBC 事务回滚**********************");
					break;
				case FrameworkConstant.TRANSACTION_TYPE_SERVER:
					break;
				case 4:
					break;
				}
			} catch (Throwable e) {
				logger.error(e.getMessage(), e);
			}
			ac.setErrorContext("FRAMEWORK-ERROR-ACL-4", MessageService.getMessage("FRAMEWORK-ERROR-ACL-4").toString(), new Exception(MessageService.getMessage("FRAMEWORK-ERROR-ACL-4")
					.toString()));
			forwardUrl(request, response, context, WapChannelServlet.GLOBE_ERROR_PAGE);
			return;
		}
		
		action = action.trim();
			// An action missing from hmAction runs no steps and forwards nothing.
			Object obj = FrameworkConstant.hmAction.get(action);
		if (obj != null) {
			ActionBean ab = (ActionBean) obj;
			List stepList = ab.getActionSteps();

				ActionStepBean asb = null;
			Object stepInstance = null;
				Class cls = null;
				Method method = null;
			Object result = null;
				int step = 0;
				
			// step counts from 1 so that the last step in the list can be recognised.
			for (Iterator iter = stepList.iterator(); iter.hasNext();) {
					step++;
				asb = (ActionStepBean) iter.next();
				// Loading the class, creating the instance and resolving execute happen outside
				// the inner try, so a failure there skips the rollback blocks and propagates, with
				// only the finally releasing the connection.
				cls = ReflectHelper.classForName(asb.getClassname());
				// A new step instance is created for each request, so instance fields don't carry
				// over between requests.
				stepInstance = cls.newInstance();
					// execute is matched on the runtime class of the context, so a step must
					// declare a public execute whose parameter is exactly that class.
					method = cls.getMethod("execute", new Class[] { context
						.getClass() });
				try {
						result = method.invoke(stepInstance, new Object[] { context });
					// A result whose text is "1" means success and any other text stops the
					// action; a null result throws here and is handled by the catch below.
					if (result.toString().equals("1")) {
						//如果执行的是最后一个方法，则写出Format（匹配输出结果方法）
							if (step == stepList.size()) {
							try {
								forwardUrl(request, response, context);
							} catch (Exception e) {
									// A forwarding failure after every step succeeded sets
									// FRAMEWORK-ERROR-00003 and goes to the error page without a
									// rollback.
									ac.setErrorContext("FRAMEWORK-ERROR-00003", MessageService.getMessage("FRAMEWORK-ERROR-00003").toString(), new Exception(MessageService.getMessage("FRAMEWORK-ERROR-00003").toString()));
									forwardUrl(request, response, context, WapChannelServlet.GLOBE_ERROR_PAGE);
									logger.error("输出结果出错", e);
								return;
							}//end catch
							}//end if
					} else {
                        // A result other than "1" rolls back and forwards to the error page
                        // without setting any error context here.
                        try {
                            // 事务回滚
                            switch (FrameworkConstant.TRANSACTION_TYPE) {
                            case 0:
                                break;
                            case FrameworkConstant.TRANSACTION_TYPE_JDBC:
                            case FrameworkConstant.TRANSACTION_TYPE_HIBERNATE:
                                ac.getConection().rollback();
                                ConnectionHelper.finalRelease(ac.getConection());
                                //Connection closed !
                                logger
                                        .debug("**********************JDBC 事务回滚**********************");
                                break;
                            case FrameworkConstant.TRANSACTION_TYPE_SERVER:
                                break;
                            case 4:
                                break;
                            }
                        } catch (Throwable e) {
                            logger.error(e.getMessage(),e);
                        }
							forwardUrl(request, response, context,WapChannelServlet.GLOBE_ERROR_PAGE);
							return;
					}
				} catch (Exception e2) {
                    // Exceptions from invoke, including those thrown inside the step and wrapped
                    // by reflection, roll back first and are then reported under
                    // FRAMEWORK-ERROR-00003.
                    try {
                        // 事务回滚
                        switch (FrameworkConstant.TRANSACTION_TYPE) {
                        case 0:
                            break;
                        case FrameworkConstant.TRANSACTION_TYPE_JDBC:
                        case FrameworkConstant.TRANSACTION_TYPE_HIBERNATE:
                            ac.getConection().rollback();
                            ConnectionHelper.finalRelease(ac.getConection());
                            //Connection closed !
                            logger
                                    .debug("**********************JDBC 事务回滚**********************");
                            break;
                        case FrameworkConstant.TRANSACTION_TYPE_SERVER:
                            break;
                        case 4:
                            break;
                        }
                    } catch (Throwable e) {
                        logger.error(e.getMessage(),e);
                    }
					logger.error(e2.getMessage(), e2);
						ac.setErrorContext("FRAMEWORK-ERROR-00003", MessageService.getMessage("FRAMEWORK-ERROR-00003").toString(), new Exception(MessageService.getMessage("FRAMEWORK-ERROR-00003").toString()));
					forwardUrl(request, response, context, WapChannelServlet.GLOBE_ERROR_PAGE);
					return;
				}
			} //end for
		}//end if obj!=null
		
		} catch (Exception e) {
		// Rethrown unchanged; the catch lets the finally below cover the whole body.
		throw e;
		}finally{
			// Runs on every exit, so the connection is released whether the action succeeded,
			// failed or threw.
			ConnectionHelper.finalRelease(ac.getConection());
		}
	}

	/**
	 * Builds the request context for ordinary requests: it checks the action, copies each declared
	 * parameter's submitted value into a clone of its bean, and records callback and referrer
	 * values.
	 */
	protected RequestDataContext buildRequestDataContext(
			ServletRequest request, ServletResponse response) throws Exception {
		HttpServletRequest httpreq = (HttpServletRequest) request;
		// The UTF-8 setting has to come before the first getParameter call below, because the
		// servlet API ignores it once parameters have been parsed.
		if (httpreq.getMethod().equalsIgnoreCase("POST")) {
			// POST 请求按 UTF-8 解码
			request.setCharacterEncoding("UTF-8");

		}
		ActionBean ab = null;
		ActionContextDataBean acdb1 = null;

		RequestDataContext rdc = null;

		// sbParam rebuilds a query string for the log and for REFERRER_URL; action login with
		// user=a and ids 1 and 2 gives action=login&user=a&ids=1&ids=2.
		StringBuffer sbParam = new StringBuffer("action=");
		String action = request.getParameter("action");
		sbParam.append(action);

		// A missing or empty action fails with WAP-002, and an unregistered one with WAP-001,
		// before any context is built.
		if (action == null || action.length() <= 0) {
			throw new FramewokException("FRAMEWORK-ERROR-WAP-002"
					,MessageService.getMessage("FRAMEWORK-ERROR-WAP-002"));
		}

		// Action
		action = action.trim();
		Object obj = FrameworkConstant.hmAction.get(action);
		if (obj != null) {
			ab = (ActionBean) obj;
		} else {
			throw new FramewokException("FRAMEWORK-ERROR-WAP-001"
					,MessageService.getMessage("FRAMEWORK-ERROR-WAP-001"));
		}

		List paraList = ab.getActionContextData();

		rdc = new RequestDataContext((HttpServletRequest) request);
		// 保存actionName到RequestDataContext
		rdc.setActionName(action);

		// 处理回调
		// CALLBACK_URL 可在Parameter中配置
		String callbackUrl = request.getParameter("CALLBACK_URL");
		// CALLBACK_URL is added to both the rebuilt query and the context, while CALLBACK_TYPE
		// below goes only into the context.
		if (callbackUrl != null && !callbackUrl.equals("")) {
			sbParam.append("&CALLBACK_URL=").append(callbackUrl);
			ActionContextDataBean acdb = new ActionContextDataBean();
			acdb.setName("CALLBACK_URL");
			// 非输出型
			acdb.setOutput(false);
			// 类型为字符串
			acdb.setType("string");
			// 设置回调地址的值
			acdb.setValues(callbackUrl);
			// 保存值
			rdc.setActionContextDataBean("CALLBACK_URL", acdb);
		}
		String callbackType = request.getParameter("CALLBACK_TYPE");
		if (callbackType != null && !callbackType.equals("")) {
			ActionContextDataBean acdb = new ActionContextDataBean();
			acdb.setName("CALLBACK_TYPE");
			acdb.setOutput(false);
			acdb.setType("string");
			acdb.setValues(callbackType);
			rdc.setActionContextDataBean("CALLBACK_TYPE", acdb);
		}

		String paraName = null;// 参数名
		String paraType = null;// 参数类型
		String values[] = null;// 当参数为数组类型时，需要保存数组的值
		for (Iterator iter = paraList.iterator(); iter.hasNext();) {
			acdb1 = (ActionContextDataBean) iter.next();
			// Values are set on a clone, not on the bean held in the shared hmAction registry.
			ActionContextDataBean acdb = (ActionContextDataBean) acdb1.clone();
			paraName = acdb.getName();
			paraType = acdb.getType();

			// 判断参数是否为数组
			if ("array".equalsIgnoreCase(paraType)) {
				// 获取参数的所有值
				values = request.getParameterValues(paraName);
				// When an array parameter is absent, setValues is not called and the clone keeps
				// the values it was copied with.
				if (values != null) {
					// 保存参数值到ActionContextDataBean
					acdb.setValues(values);

					for (int i = 0; i < values.length; i++) {
						// Output parameters are still stored but are left out of the rebuilt query
						// string.
						if (!acdb.isOutput()) // 仅非输出型参数写入日志
						{
							sbParam.append("&").append(paraName);
							sbParam.append("=").append(
									(values[i] == null) ? "" : values[i]);
						}
					}
				}
			}// 数组类型处理结束
			else {
				// A non-array parameter keeps only its first submitted value, or null when it is
				// absent.
				acdb.setValues(request.getParameter(paraName));
				// 仅非输出型参数写入日志
				if (!acdb.isOutput()) {
					// 构造日志内容
					sbParam.append("&").append(paraName);
					sbParam
							.append("=")
							.append(
									(request.getParameter(paraName) == null) ? ""
											: request.getParameter(paraName));
				}

			}
			// Stored under the declared name, which is the key executeTheValidate looks up.
			rdc.setActionContextDataBean(paraName, acdb);
		}// 循环为Step准备该类型指定的参数值结束
		
        // 获取请求的url
        HttpServletRequest req = (HttpServletRequest) request;
        logger.info("*******请求的URL******Begin");
        logger.info("URL="+req.getRequestURL()+"  QueryString="+ req.getQueryString());
        logger.info("req.getRemoteHost()="+req.getRemoteHost()+"   req.getRemoteAddr()="+req.getRemoteAddr());
		// For a request to /wap carrying action=login&user=a this gives the request URL followed
		// by ?action=login&user=a.
		String referrerUrl = req.getRequestURL() + "?" + sbParam.toString();
		logger.info(referrerUrl);
        logger.info("*******请求的URL******End");

		if (referrerUrl != null && !referrerUrl.equals("")) {
			ActionContextDataBean acdb = new ActionContextDataBean();
			acdb.setName("REFERRER_URL");
			acdb.setOutput(false);
			acdb.setType("string");
			acdb.setValues(referrerUrl);
			rdc.setActionContextDataBean("REFERRER_URL", acdb);
		}

		// REFERRER_URL2 is copied into the context unchanged when present.
		String referrerUrl2 = request.getParameter("REFERRER_URL2");// 跨链接传入的URL参数

		if (referrerUrl2 != null && !referrerUrl2.equals("")) {
			ActionContextDataBean acdb = new ActionContextDataBean();
			acdb.setName("REFERRER_URL2");
			acdb.setOutput(false);
			acdb.setType("string");
			acdb.setValues(referrerUrl2);
			rdc.setActionContextDataBean("REFERRER_URL2", acdb);
		}

		return rdc;
	}

	/**
	 * Builds the request context for multipart uploads: every field and file comes from the parsed
	 * upload lists, and file values are checked against a size limit.
	 */
	protected RequestDataContext buildRequestDataContext2(
			ServletRequest request, ServletResponse response) throws Exception {
		ArrayList alParams = new ArrayList();
		ArrayList alFileItems = new ArrayList();
		// 上传通道
			try {
				UploadUtils.uploadFile2((HttpServletRequest) request,
						(HttpServletResponse) response, alParams, alFileItems);
			} catch (Exception e) {
				// A size-limit error FRAMEWORK-ERROR-00018 is passed on as WAP-00018 with its
				// message; every other upload failure becomes WAP-00013.
				if (e instanceof FramewokException) {
					FramewokException fe = (FramewokException) e;
					String key = fe.getKey();
					String message = fe.getMessage();
					if (key.equalsIgnoreCase("FRAMEWORK-ERROR-00018"))
						throw new FramewokException("FRAMEWORK-ERROR-WAP-00018",message);
				}
				
				throw new FramewokException(
						"FRAMEWORK-ERROR-WAP-00013",
						MessageService.getMessage("FRAMEWORK-ERROR-WAP-00013"));
			}
		UpdateFileParse ufp = new UpdateFileParse(alParams, alFileItems);
		ActionBean ab = null;
		ActionContextDataBean acdb1 = null;

		RequestDataContext rdc = null;

		StringBuffer sbParam = new StringBuffer("参数与值：{ action*=(");
		String action = ufp.getString("action");
		// Accepts the action under the name action or, failing that, ACTION.
		if (action == null || action.equals("")) {
			action = ufp.getString("ACTION");
		}
		sbParam.append(action).append(")  ");

		if (action == null || action.length() <= 0) {
			throw new FramewokException("FRAMEWORK-ERROR-WAP-002",MessageService.getMessage("FRAMEWORK-ERROR-WAP-002"));
		}

		// Action
		action = action.trim();
		Object obj = FrameworkConstant.hmAction.get(action);
		if (obj != null) {
			ab = (ActionBean) obj;
		} else {
			throw new FramewokException("FRAMEWORK-ERROR-WAP-001",MessageService.getMessage("FRAMEWORK-ERROR-WAP-001"));
		}

		List paraList = ab.getActionContextData();
		rdc = new RequestDataContext((HttpServletRequest) request);
		// 保存actionName到RequestDataContext
		rdc.setActionName(action);

		// 处理回调
		// CALLBACK_URL 可在Parameter中配置
		String callbackUrl = ufp.getString("CALLBACK_URL");
		if (callbackUrl != null && !callbackUrl.equals("")) {
			ActionContextDataBean acdb = new ActionContextDataBean();
			acdb.setName("CALLBACK_URL");
			// 非输出型
			acdb.setOutput(false);
			// 类型为字符串
			acdb.setType("string");
			// 设置回调地址的值
			acdb.setValues(callbackUrl);
			// 保存值
			rdc.setActionContextDataBean("CALLBACK_URL", acdb);
		}

		// Here REFERRER_URL is taken from the submitted form instead of being rebuilt, and
		// REFERRER_URL2 is not read.
		String referrerUrl = ufp.getString("REFERRER_URL");// 跨链接传入的URL参数

		if (referrerUrl != null && !referrerUrl.equals("")) {
			ActionContextDataBean acdb = new ActionContextDataBean();
			acdb.setName("REFERRER_URL");
			acdb.setOutput(false);
			acdb.setType("string");
			acdb.setValues(referrerUrl);
			rdc.setActionContextDataBean("REFERRER_URL", acdb);
		}
		String callbackType = ufp.getString("CALLBACK_TYPE");
		
		if (callbackType != null && !callbackType.equals("")) {
			ActionContextDataBean acdb = new ActionContextDataBean();
			acdb.setName("CALLBACK_TYPE");
			acdb.setOutput(false);
			acdb.setType("string");
			acdb.setValues(callbackType);
			rdc.setActionContextDataBean("CALLBACK_TYPE", acdb);
		}

		String paraName = null;// 参数名
		String paraType = null;// 参数类型
		String sMaxSize = "";// 每种文件的大小限制
		long maxSize = 0L;
		// 优先使用action上配置的大小，如果没配置，才用defaultconfig上的
		if (ab.getSMaxSize().length() > 0) {
			sMaxSize = ab.getSMaxSize();
			maxSize = ab.getMaxSize();
		} else {
			sMaxSize = FileServerService.sMaxUploadSize;
			maxSize = FileServerService.maxuploadsize;
		}

		for (Iterator iter = paraList.iterator(); iter.hasNext();) {
			acdb1 = (ActionContextDataBean) iter.next();
			ActionContextDataBean acdb = (ActionContextDataBean) acdb1.clone();
			paraName = acdb.getName();
			paraType = acdb.getType();

			sbParam.append(paraName);
			if (acdb.isOutput()) {
				sbParam.append("<output>");
			}

			if ("array".equalsIgnoreCase(paraType)) {
				sbParam.append("=[");// 参数为数组的
				// The limit and the WAP-00018 key are passed on so an oversized file is reported
				// under the WAP key; getReturnType then tells what this call produced.
				ArrayList alTmp = ufp.gets(paraName, sMaxSize, maxSize, "FRAMEWORK-ERROR-WAP-00018");
				// 0 leaves the value null, 1 stores a String array and 2 stores an UploadFilePO
				// array; any other code leaves the clone's values unchanged.
				switch (ufp.getReturnType()) {
				case 0: // 无值
					acdb.setValues(null);
					break;
				case 1: { // 字符串数组
					String strs[] = (String[]) alTmp.toArray(new String[0]);
					acdb.setValues(strs);
					for (int i = 0; i < strs.length; i++) {
						sbParam.append(strs[i]);
						if (i != strs.length - 1) {
							sbParam.append(",");
						}
					}
					break;
				}
				case 2: { // 上传文件数组
					UploadFilePO ufps[] = (UploadFilePO[]) alTmp
							.toArray(new UploadFilePO[0]);
					acdb.setValues(ufps);
					for (int i = 0; i < ufps.length; i++) {
						sbParam.append(ufps[i].getFileName());
						if (i != ufps.length - 1) {
							sbParam.append(",");
						}
					}
					break;
				}
				}
				sbParam.append("]");
			} else {
				Object objR = ufp.get(paraName, sMaxSize, maxSize, "FRAMEWORK-ERROR-WAP-00018");
				acdb.setValues(objR);
				// Scalars are logged as name=(value) and arrays as name=[a,b], with output
				// parameters marked, so a request might log { action*=(up)  user=(a)
				// files=[x.png]  }.
				sbParam.append("=(").append(objR).append(")");
			}
			rdc.setActionContextDataBean(paraName, acdb);
			sbParam.append("  ");
		}// 循环为Step准备该类型指定的参数值结束

		sbParam.append("  }");
		
        // 获取请求的url
        HttpServletRequest req = (HttpServletRequest) request;
        logger.info("*******请求的URL******Begin");
        logger.info("URL="+req.getRequestURL()+"  QueryString="+ req.getQueryString());
        logger.info("req.getRemoteHost()="+req.getRemoteHost()+"   req.getRemoteAddr()="+req.getRemoteAddr());
        
		logger.info(sbParam.toString());
        logger.info("*******请求的URL******End");
        
		// The same summary is saved on the context as the action's parameter string.
		rdc.setActionParamsString(sbParam.toString());
		
		return rdc;
	}

	protected SessionDataContext buildSessionDataContext(
			ServletRequest request, ServletResponse response) {
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		SessionDataContext sdc = null;
		// getSession(true) creates a session when none exists, so every WAP request ends up with
		// one.
		sdc = new SessionDataContext(FrameworkConstant.hmSession, httpRequest
				.getSession(true));
		return sdc;
	}

	/**
	 * Fixed identifier for this channel.
	 */
	protected String getChannelInfo() {
		return "WapChannel";
	}

	/**
	 * Writes nothing here; this channel's responses come from the forwards and redirects in
	 * forwardUrl.
	 */
	protected void printResult(ServletRequest request, ServletResponse response)
			throws Exception {
	}

	/**
	 * Declared last but static, so it is initialised with the class before any method can use it.
	 */
	private static Logger logger = LogService.newInstance().getLogger(WapChannel.class.getName());
}
