/*
 * Handles WAP 2.0 requests for the framework. It builds a RequestDataContext from either an
 * ordinary form or a multipart upload, and only parameters declared for the named action in
 * FrameworkConstant.hmAction are read. executeTheValidate checks each declared input against its
 * rules using the beans already stored in that context, so the context must be built first.
 * executeTheAction checks access, runs the action's steps in configured order through reflection
 * on one shared ActionContext, and rolls back on failure. The static forwardUrl then forwards to
 * the error page, or follows CALLBACK_TYPE/CALLBACK_URL, and always stores the context on the
 * request for the target page.
 */
package cn.ralmemex.framework.channel.wap2;

import cn.ralmemex.framework.acl.AccessControlManage;
import cn.ralmemex.framework.actions.ActionBean;
import cn.ralmemex.framework.actions.ActionContextDataBean;
import cn.ralmemex.framework.actions.ActionStepBean;
import cn.ralmemex.framework.channel.Channel;
import cn.ralmemex.framework.channel.wap.WapChannel;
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
import cn.ralmemex.framework.utils.TestUtils;
import cn.ralmemex.framework.validator.validators.ValidatorRules;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 专门处理Wap2.0的类
 */
public class Wap2Channel extends Channel {
	/**
	 * 构造函数
	 * 
	 * @param request
	 *            http请求
	 * @param response
	 *            http响应
	 * @throws Exception
	 */
	public Wap2Channel(ServletRequest request, ServletResponse response)
			throws Exception {
		// All request setup happens in the Channel constructor; this class keeps no per-instance
		// state of its own, only the static logger.
		super(request, response);
	}

	/**
	 * 构造函数
	 * 
	 */
	public Wap2Channel() {
		super();
	}

	/**
	 * 按回调方式和回调地址进行跳转
	 * 
	 * @param request
	 *            http请求
	 * @param response
	 *            http响应
	 */
	private static void forwardUrl(ServletRequest request,
			ServletResponse response, DataContext context) throws Exception {
		// Passing null as the error page makes the other overload skip its error branch and route
		// by the CALLBACK_TYPE and CALLBACK_URL values in the context.
		forwardUrl(request, response, context, null);
	}

	/**
	 * 进行跳转:指定了错误页面时转到错误页面,否则按回调方式和回调地址跳转
	 * 
	 * @param request
	 *            http请求
	 * @param response
	 *            http响应
	 */
	private static void forwardUrl(ServletRequest request,
			ServletResponse response, DataContext context, String wrongUrl)
			throws Exception {
		// The cast requires the context to be an ActionContext; any other DataContext fails here
		// with ClassCastException before anything is forwarded.
		ActionContext atx = (ActionContext) context;

		// The target page, whether the error page or the callback, reads results and any error
		// context from this request attribute.
		request.setAttribute("ActionContext", atx);
		// A non-empty error page wins over any callback settings, which are then never read.
		if (wrongUrl != null && !wrongUrl.equals(""))// 框架产生错误
		{
			RequestDispatcher rd = request.getRequestDispatcher(wrongUrl);
			rd.forward(request, response);
			return;
		}
		// 没有发生错误的情况
		String callbackType = atx.getStringValue("CALLBACK_TYPE");
		String callbackUrl = atx.getStringValue("CALLBACK_URL");

		// Only a non-empty type other than "forward" enters this branch; inside it only "redirect"
		// acts, and any other value leaves the response untouched.
		if (callbackType != null && !callbackType.equals("")
				&& !callbackType.equals("forward")) {
			if (callbackType.equals("redirect")) {
				// The redirect is sent only when WapChannel.isLocalRedirect accepts the URL;
				// otherwise the refusal is logged and no response is written.
				if (WapChannel.isLocalRedirect((HttpServletRequest) request, callbackUrl)) {
					HttpServletResponse hsResponse = (HttpServletResponse) response;
					hsResponse.sendRedirect(callbackUrl);
				} else {
					logger.error("CALLBACK_URL 不属于本站: " + callbackUrl);
				}
			}
		}
		// 默认是forward方法
		else {
			// A null, empty or "forward" type lands here; an empty URL does nothing, and a URL
			// that isLocalForward rejects is only logged.
			if (callbackUrl != null && !callbackUrl.equals("")) {
				if (isLocalForward((HttpServletRequest) request, callbackUrl)) {
					RequestDispatcher rd = request.getRequestDispatcher(callbackUrl);
					rd.forward(request, response);
				} else {
					logger.error("CALLBACK_URL 不可转向: " + callbackUrl);
				}
				return;
			}
		}
	}

	/**
	 * 依次执行每一个验证规则
	 * 
	 * @param request
	 *            http请求
	 * @param response
	 *            http响应
	 * @return true 验证通过,false 不通过
	 * @throws Exception
	 */
	@Override
	protected boolean executeTheValidate(ServletRequest request,
			ServletResponse response, DataContext context) throws Exception {
		// Starting at true means an unregistered action, or one with no input parameters, passes
		// validation.
		boolean blnResult = true;
		ActionContext ac = (ActionContext) context;
		ActionContextDataBean acdb;
		Object ooTmp;
		try {
			RequestDataContext rdc = (RequestDataContext) ac.getDataContext()
					.getRequestDataContext();
			// A name missing from hmAction skips every check and the method returns true.
			ooTmp = FrameworkConstant.hmAction.get(ac.getActionName());
			if (ooTmp != null) {
				ActionBean ab = (ActionBean) ooTmp;
				// The loop walks the configured parameter list, but validates the per-request
				// copies stored in the RequestDataContext under the same names, because only those
				// hold submitted values.
				for (Object o : ab.getActionContextData()) {
					ActionContextDataBean acdbTmp = (ActionContextDataBean) o;
					Object objTmp2 = rdc.getHmParaValue().get(
							acdbTmp.getName());
					// If no bean was stored under that name, acdb is null and the resulting
					// exception is handled by the catch below as FRAMEWORK-ERROR-00014.
					acdb = (ActionContextDataBean) objTmp2;
					// Output parameters are filled by the action itself, so they carry no input to
					// check.
					if (!acdb.isOutput()) {
						String paraType = acdb.getType();
						// String and file parameters are checked as one value through toString; a
						// null value reaches the validator as null.
						if (("string".equalsIgnoreCase(paraType))
								|| ("file".equalsIgnoreCase(paraType))) {
							Object oo = acdb.getValues();
							blnResult = ValidatorRules.getInstance().validate(
									oo == null ? null : oo.toString(),
									acdb.getA(), acdb.getRules(), ac);
							// The first failing value ends validation: the error page is forwarded
							// and false returned without checking the rest.
							if (!blnResult) {
								forwardUrl(request, response, context,
										Wap2ChannelServlet.GLOBE_ERROR_PAGE);
								return false;
							}
						} else if ("array".equalsIgnoreCase(paraType)) {
							Object oo = acdb.getValues();
							// 判断下输入参数是多个String还是单个String
							if (oo != null && oo.getClass().isArray()) {
								Object[] os = (Object[]) oo;
								for (Object oTmp : os) {
									blnResult = ValidatorRules
											.getInstance()
											.validate(oTmp.toString(),
													acdb.getA(),
													acdb.getRules(), ac);
									if (!blnResult) {
										forwardUrl(
												request,
												response,
												context,
												Wap2ChannelServlet.GLOBE_ERROR_PAGE);
										return false;
									}
								}
							} else {
								// A non-array or null value under an array type is checked as a
								// single value, like a string parameter.
								blnResult = ValidatorRules
										.getInstance()
										.validate(oo == null ? null : oo
												.toString(), acdb.getA(), acdb
												.getRules(), ac);
								if (!blnResult) {
									forwardUrl(request, response, context,
											Wap2ChannelServlet.GLOBE_ERROR_PAGE);
									return false;
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// Any exception from the lookups or the validator is reported as
			// FRAMEWORK-ERROR-00014, with its message taken from MessageService.
			ac.setErrorContext("FRAMEWORK-ERROR-00014",
					MessageService.getMessage("FRAMEWORK-ERROR-00014").toString(),
					new Exception(MessageService
							.getMessage("FRAMEWORK-ERROR-00014").toString()));
			forwardUrl(request, response, context,
					Wap2ChannelServlet.GLOBE_ERROR_PAGE);
			return false;
		}
		// Every failure has already returned, so reaching this line means all checked values
		// passed.
		return blnResult;
	}

	/**
	 * 执行ACTION(包含,依次完成每个步骤中的交易)
	 * 
	 * @param request
	 *            http请求
	 * @param response
	 *            http响应
	 */
	@Override
	public void executeTheAction(ServletRequest request,
			ServletResponse response, DataContext context) throws Exception {
		// step counts from 1 so it equals stepList.size() exactly when the last configured step
		// has just run.
		int step = 0;
		List stepList = null;
		ActionBean ab = null;
		Object obj = null;
		ActionStepBean asb = null;
		Object stepInstance = null;
		Class cls = null;
		Method method = null;
		Object result = null;
		String action = null;
		ActionContext ac = (ActionContext) context;

		try {
			// 当前框架,先进行权限检查,如果权限检查不通过,直接显示错误页面(权限不够!)
			int r = AccessControlManage.isAccess(request, response, context,
					FrameworkConstant.CHANNEL_WAP);
			if (AccessControlManage.PASS_OK != r) {
				try {
					// Only the JDBC and Hibernate transaction types roll back and release the
					// context connection; any Throwable there is only logged, so the error page is
					// still shown.
					switch (FrameworkConstant.TRANSACTION_TYPE) {
					case FrameworkConstant.TRANSACTION_TYPE_JDBC:
					case FrameworkConstant.TRANSACTION_TYPE_HIBERNATE:
						ac.getConection().rollback();// 如果用户使用jdbc事务处理,在发生错误时,进行事务回滚
						ConnectionHelper.finalRelease(ac.getConection());
						logger.debug("**********************JDBC 事务回滚**********************");
						break;
					}
				} catch (Throwable e) {
					logger.error(e.getMessage(), e);
				}
				// The ACL result is appended to the message key; for example, a result of 2 gives
				// FRAMEWORK-ERROR-ACL-2 for both the code and the message lookup.
				ac.setErrorContext("FRAMEWORK-ERROR-ACL-" + r, MessageService
						.getMessage("FRAMEWORK-ERROR-ACL-" + r).toString(),
						new Exception(MessageService.getMessage(
								"FRAMEWORK-ERROR-ACL-" + r).toString()));
				forwardUrl(request, response, context,
						Wap2ChannelServlet.GLOBE_ERROR_PAGE);
				// 权限检查功能
				return;
			}
			// An empty action name rolls back like a refused access check and reports the fixed
			// key FRAMEWORK-ERROR-ACL-4.
			action = ac.getActionName();
			if (action == null || action.length() <= 0) {
				try {
					switch (FrameworkConstant.TRANSACTION_TYPE) {
					case FrameworkConstant.TRANSACTION_TYPE_JDBC:
					case FrameworkConstant.TRANSACTION_TYPE_HIBERNATE:
						ac.getConection().rollback();// 如果用户使用jdbc事务处理,在发生错误时,进行事务回滚
						ConnectionHelper.finalRelease(ac.getConection());
						logger.debug("**********************JDBC 事务回滚**********************");
						break;
					}
				} catch (Throwable e) {
					logger.error(e.getMessage(), e);
				}
				ac.setErrorContext("FRAMEWORK-ERROR-ACL-4",
						MessageService.getMessage("FRAMEWORK-ERROR-ACL-4")
								.toString(), new Exception(MessageService
								.getMessage("FRAMEWORK-ERROR-ACL-4")
								.toString()));
				forwardUrl(request, response, context,
						Wap2ChannelServlet.GLOBE_ERROR_PAGE);
			} else {
				action = action.trim();
				// A name not found in hmAction runs no step and forwards nothing; only the
				// connection release in finally happens.
				obj = FrameworkConstant.hmAction.get(action);
				if (obj != null) {
					ab = (ActionBean) obj;
					stepList = ab.getActionSteps();
					step = 0;
					/*
					 * 在执行完交易后,判断Result中输出的结果, 失败,则进行转向;成功,提交下一个交易
					 */
					for (Object o : stepList) {
						step++;
						asb = (ActionStepBean) o;
						// Each step class needs a public no-argument constructor and a public
						// execute method whose parameter type is exactly the runtime class of the
						// context. Failures in these three calls fall outside the inner try, so
						// they are rethrown without the rollback below.
						cls = ReflectHelper.classForName(asb.getClassname());
						stepInstance = cls.newInstance();
						method = cls.getMethod("execute", context.getClass());
						try {
							result = method.invoke(stepInstance, context);
							// A step succeeds when its result's toString is "1", so both the
							// String "1" and the Integer 1 count. A null result throws here and is
							// handled by the inner catch.
							if (result.toString().equals("1")) {
								// Intermediate successes just move on. With three steps the
								// callback forward happens only when step reaches 3.
								if (step == stepList.size()) {
									try {
										// If the callback forward fails, error 00003 is recorded
										// and the error page is forwarded instead.
										forwardUrl(request, response, context);
									} catch (Exception e) {
										ac.setErrorContext(
												"FRAMEWORK-ERROR-00003",
												MessageService.getMessage(
														"FRAMEWORK-ERROR-00003")
														.toString(),
												new Exception(MessageService
														.getMessage(
																"FRAMEWORK-ERROR-00003")
														.toString()));
										forwardUrl(request, response, context,
												Wap2ChannelServlet.GLOBE_ERROR_PAGE);
										logger.error("输出结果出错", e);
									}
								}
							}
							// 当返回结果不为"1",执行回退操作(用户商务交易失败)退出
							else {
								// A result other than "1" rolls back and stops the remaining
								// steps. No error context is set here, so the error page only has
								// what the step itself put into the context.
								try {
									switch (FrameworkConstant.TRANSACTION_TYPE) {
									case FrameworkConstant.TRANSACTION_TYPE_JDBC:
									case FrameworkConstant.TRANSACTION_TYPE_HIBERNATE:
										ac.getConection().rollback();// 如果用户使用jdbc事务处理,在发生错误时,进行事务回滚
										ConnectionHelper.finalRelease(ac
												.getConection());
										logger.debug("**********************JDBC 事务回滚**********************");
										break;
									}
								} catch (Throwable e) {
									logger.error(e.getMessage(), e);
								}
								forwardUrl(request, response, context,
										Wap2ChannelServlet.GLOBE_ERROR_PAGE);
								break;
							}
						} catch (Exception e) {
							// Exceptions thrown by a step arrive wrapped by Method.invoke; they
							// roll back, record FRAMEWORK-ERROR-00003 and stop the loop like a
							// failed result.
							try {
								switch (FrameworkConstant.TRANSACTION_TYPE) {
								case FrameworkConstant.TRANSACTION_TYPE_JDBC:
								case FrameworkConstant.TRANSACTION_TYPE_HIBERNATE:
									ac.getConection().rollback();// 如果用户使用jdbc事务处理,在发生错误时,进行事务回滚
									ConnectionHelper.finalRelease(ac
											.getConection());
									logger.debug("**********************JDBC 事务回滚**********************");
									break;
								}
							} catch (Throwable e2) {
								logger.error(e2.getMessage(), e2);
							}
							logger.error(e.getMessage(), e);
							ac.setErrorContext("FRAMEWORK-ERROR-00003",
									MessageService
											.getMessage("FRAMEWORK-ERROR-00003")
											.toString(), new Exception(
											MessageService
													.getMessage(
															"FRAMEWORK-ERROR-00003")
													.toString()));
							forwardUrl(request, response, context,
									Wap2ChannelServlet.GLOBE_ERROR_PAGE);
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			// The exception is rethrown unchanged; the finally block still releases the connection
			// first.
			throw e;
		} finally {
			// JDBC连接一定关闭掉
			ConnectionHelper.finalRelease(ac.getConection());
		}
	}

	/**
	 * 构造请求数据上下文(普通表单提交),在用户进行http提交时,对提交的参数进行处理
	 * 
	 * @param request
	 *            http请求
	 * @param response
	 *            http响应
	 * @return RequestDataContext 构造的传递数据中心,可以在action中使用
	 * @throws Exception
	 */
	@Override
	protected RequestDataContext buildRequestDataContext(
			ServletRequest request, ServletResponse response) throws Exception {
		HttpServletRequest httpreq = (HttpServletRequest) request;
		String userAgent = httpreq.getHeader("user-agent");
		boolean blnChartsetStatus = false;
		// Only POST bodies get an explicit charset, and it must be set before the first
		// getParameter call to take effect. Agents listed in MobileInfo.UnSupportUTFCharset are
		// read as ISO-8859-1 and re-decoded per value below.
		if (httpreq.getMethod().equalsIgnoreCase("POST")) {
			for (String strTmp : MobileInfo.UnSupportUTFCharset) {
				// A missing or empty user agent never matches, so such requests are read as UTF-8.
				if (userAgent != null && userAgent.length() > 0) {
					int index = userAgent.indexOf(strTmp);
					if (index != -1) {
						blnChartsetStatus = true;
						break;
					}
				}
			}
			if (blnChartsetStatus) {
				request.setCharacterEncoding("iso-8859-1");
			} else {
				request.setCharacterEncoding("UTF-8");
			}
		}
		RequestDataContext rdc = null;
		// sbParam rebuilds a query string of the inputs for REFERRER_URL; for example action save
		// with name abc gives "action=save&name=abc". The action is appended before the null
		// check, so a missing one appears as "null".
		StringBuffer sbParam = new StringBuffer("action=");
		String action = request.getParameter("action");
		sbParam.append(action);
		// A missing action raises FRAMEWORK-ERROR-WAP-002, and an unregistered one raises
		// FRAMEWORK-ERROR-WAP-001.
		if (action != null && action.length() > 0) {
			action = action.trim();
			Object obj = FrameworkConstant.hmAction.get(action);
			if (obj != null) {
				ActionBean ab = (ActionBean) obj;
				List paraList = ab.getActionContextData();
				ActionContextDataBean acdb = null;
				ActionContextDataBean acdb1 = null;
				rdc = new RequestDataContext((HttpServletRequest) request);
				rdc.setActionName(action);

				String callbackUrl = request
						.getParameter("CALLBACK_URL");
				// CALLBACK_URL is kept even when the action does not declare it, and it joins the
				// rebuilt query. CALLBACK_TYPE below is neither re-decoded nor added to that
				// query.
				if (callbackUrl != null && !callbackUrl.equals("")) {
					sbParam
							.append("&")
							.append("CALLBACK_URL")
							.append("=")
							.append(callbackUrl);
					acdb = new ActionContextDataBean();
					acdb.setName("CALLBACK_URL");
					acdb.setOutput(false);
					acdb.setType("string");
					if (blnChartsetStatus) {
						// Reading the body as ISO-8859-1 maps each byte to one char. getBytes
						// returns those same bytes, so decoding them as UTF-8 turns, for example,
						// three bytes of one character back into that single character.
						acdb.setValues(new String(callbackUrl
								.getBytes("iso-8859-1"), "UTF-8"));
					} else {
						acdb.setValues(callbackUrl);
					}
					rdc.setActionContextDataBean("CALLBACK_URL",
							acdb);
				}
				String callbackType = request
						.getParameter("CALLBACK_TYPE");
				if (callbackType != null && !callbackType.equals("")) {
					acdb = new ActionContextDataBean();
					acdb.setName("CALLBACK_TYPE");
					acdb.setOutput(false);
					acdb.setType("string");
					acdb.setValues(callbackType);
					rdc.setActionContextDataBean("CALLBACK_TYPE",
							acdb);
				}

				String paraName = null;
				String paraType = null;
				String[] paraValues = null;
				// Only parameters declared for the action are read from the request; the clone
				// receives this request's values.
				for (Object o : paraList) {
					acdb1 = (ActionContextDataBean) o;
					// 需要复制,才能保持原来的bean不能变化
					acdb = (ActionContextDataBean) acdb1.clone();
					paraName = acdb.getName();
					paraType = acdb.getType();
					if ("array".equalsIgnoreCase(paraType)) {
						// getParameterValues keeps every repeated value. When the parameter is
						// absent, setValues is not called and the clone keeps whatever value the
						// configured bean carried.
						paraValues = request
								.getParameterValues(paraName);
						if (paraValues != null) {
							// 终端不支持UTF-8时,逐个转换编码
							if (blnChartsetStatus) {
								for (int i = 0; i < paraValues.length; i++) {
									paraValues[i] = new String(paraValues[i]
											.getBytes("iso-8859-1"), "UTF-8");
								}
							}
							acdb.setValues(paraValues);
							// Each value of a non-output array is appended separately, so tags a
							// and b give "&tags=a&tags=b".
							if (!acdb.isOutput()) {
								for (int i = 0; i < paraValues.length; i++) {
									sbParam
											.append("&")
											.append(paraName)
											.append("=")
											.append(paraValues[i] == null ? ""
													: paraValues[i]);
								}
							}
						}
					} else {
						String objTmp = request.getParameter(paraName);
						/*
						 * 测试中。。。猜测回应所在正确的编码方式
						 */
						TestUtils.testCharset(objTmp);

						// A null value skips re-decoding, is stored as null and appears in the
						// rebuilt query as "name=".
						if (blnChartsetStatus && (objTmp != null)) {
							objTmp = new String(objTmp.getBytes("iso-8859-1"),
									"UTF-8");
						}
						acdb.setValues(objTmp);

						if (!acdb.isOutput()) {
							sbParam
									.append("&")
									.append(paraName)
									.append(
											"="
													+ (objTmp == null ? ""
															: objTmp));
						}
					}
					rdc.setActionContextDataBean(paraName, acdb);
				}
				HttpServletRequest req = (HttpServletRequest) request;
				logger.info("*******请求的URL******Begin");
				logger.info("URL=" + req.getRequestURL() + "  QueryString="
						+ req.getQueryString());
				logger.info("req.getRemoteHost()=" + req.getRemoteHost()
						+ "   req.getRemoteAddr()=" + req.getRemoteAddr());
				// The referrer uses the request URL without its own query string, followed by the
				// rebuilt query, so it lists the declared inputs rather than the raw query.
				String referrerUrl = req.getRequestURL()
						+ "?"
						+ sbParam.toString();
				logger.info(referrerUrl);
				logger.info("*******请求的URL******End");
				if (referrerUrl != null && !referrerUrl.equals("")) {
					acdb = new ActionContextDataBean();
					acdb.setName("REFERRER_URL");
					acdb.setOutput(false);
					acdb.setType("string");
					acdb.setValues(referrerUrl);
					rdc.setActionContextDataBean("REFERRER_URL",
							acdb);
				}

				// REFERRER_URL2 is stored verbatim, without the charset re-decoding applied to the
				// other values.
				String referrerUrl2 = request
						.getParameter("REFERRER_URL2");
				if (referrerUrl2 != null && !referrerUrl2.equals("")) {
					acdb = new ActionContextDataBean();
					acdb.setName("REFERRER_URL2");
					acdb.setOutput(false);
					acdb.setType("string");
					acdb.setValues(referrerUrl2);
					rdc.setActionContextDataBean("REFERRER_URL2",
							acdb);
				}
				return rdc;
			}
			throw new FramewokException("FRAMEWORK-ERROR-WAP-001",
					MessageService.getMessage("FRAMEWORK-ERROR-WAP-001"));
		}
		throw new FramewokException("FRAMEWORK-ERROR-WAP-002",
				MessageService.getMessage("FRAMEWORK-ERROR-WAP-002"));
	}

	/**
	 * 构造请求数据上下文(文件上传表单),在用户进行http提交时,对提交的参数进行处理
	 * 
	 * @param request
	 *            http请求
	 * @param response
	 *            http响应
	 * @return RequestDataContext 构造的传递数据中心,可以在action中使用
	 * @throws Exception
	 */
	@Override
	protected RequestDataContext buildRequestDataContext2(
			ServletRequest request, ServletResponse response) throws Exception {
		ArrayList alParams = new ArrayList();
		ArrayList alFileItems = new ArrayList();
		HttpServletRequest httpreq = (HttpServletRequest) request;
		try {
			// UploadUtils fills both lists from the multipart body; any failure is reported as
			// FRAMEWORK-ERROR-WAP-00013 without the original exception.
			UploadUtils.uploadFileWap2((HttpServletRequest) request,
					(HttpServletResponse) response, alParams, alFileItems);
		} catch (Exception e) {
			throw new FramewokException("FRAMEWORK-ERROR-WAP-00013",
					MessageService.getMessage("FRAMEWORK-ERROR-WAP-00013"));
		}
		UpdateFileParse ufp = new UpdateFileParse(alParams, alFileItems);
		RequestDataContext rdc = null;

		// This buffer only builds a log line such as "{ action*=(save)  title=(x)
		// pics=[a.jpg,b.jpg]    }"; it is never stored as a referrer.
		StringBuffer sbParam = new StringBuffer("参数与值：{ action*=(");
		String action = ufp.getString("action");
		// An empty lower-case "action" field falls back to the upper-case "ACTION" field.
		if (action == null || action.equals(""))
			action = ufp.getString("ACTION");

		sbParam.append(action).append(")  ");
		if (action != null && action.length() > 0) {
			action = action.trim();
			Object obj = FrameworkConstant.hmAction.get(action);
			if (obj != null) {
				ActionBean ab = (ActionBean) obj;
				List paraList = ab.getActionContextData();
				ActionContextDataBean acdb = null;
				ActionContextDataBean acdb1 = null;
				rdc = new RequestDataContext((HttpServletRequest) request);
				rdc.setActionName(action);

				String callbackUrl = ufp.getString("CALLBACK_URL");
				if (callbackUrl != null && !callbackUrl.equals("")) {
					acdb = new ActionContextDataBean();
					acdb.setName("CALLBACK_URL");
					acdb.setOutput(false);
					acdb.setType("string");
					acdb.setValues(callbackUrl);
					rdc.setActionContextDataBean("CALLBACK_URL",
							acdb);
				}

				// Unlike the plain form, REFERRER_URL here is copied from the submitted field
				// instead of being rebuilt, and no value in this method is re-decoded.
				String referrerUrl = ufp.getString("REFERRER_URL");
				if (referrerUrl != null && !referrerUrl.equals("")) {
					acdb = new ActionContextDataBean();
					acdb.setName("REFERRER_URL");
					acdb.setOutput(false);
					acdb.setType("string");
					acdb.setValues(referrerUrl);
					rdc.setActionContextDataBean("REFERRER_URL",
							acdb);
				}
				String callbackType = ufp.getString("CALLBACK_TYPE");
				if (callbackType != null && !callbackType.equals("")) {
					acdb = new ActionContextDataBean();
					acdb.setName("CALLBACK_TYPE");
					acdb.setOutput(false);
					acdb.setType("string");
					acdb.setValues(callbackType);
					rdc.setActionContextDataBean("CALLBACK_TYPE",
							acdb);
				}

				String paraName = null;
				String paraType = null;
				String sMaxSize = "";
				long maxSize = 0;
				// A non-empty size limit on the action overrides the global FileServerService
				// limits. The chosen pair goes to every lookup below together with the key
				// FRAMEWORK-ERROR-WAP2-00018.
				if (ab.getSMaxSize().length() > 0) {
					sMaxSize = ab.getSMaxSize();
					maxSize = ab.getMaxSize();
				} else {
					sMaxSize = FileServerService.sMaxUploadSize;
					maxSize = FileServerService.maxuploadsize;
				}
				for (Object o : paraList) {
					acdb1 = (ActionContextDataBean) o;
					// 需要复制,才能保持原来的bean不能变化
					acdb = (ActionContextDataBean) acdb1.clone();
					paraName = acdb.getName();
					paraType = acdb.getType();
					sbParam.append(paraName);
					// Output parameters are still read from the upload; they are only marked
					// "<output>" in the log line.
					if (acdb.isOutput())
						sbParam.append("<output>");
					if ("array".equalsIgnoreCase(paraType)) {
						sbParam.append("=[");
						ArrayList alTmp = ufp.gets(paraName, sMaxSize,
								maxSize, "FRAMEWORK-ERROR-WAP2-00018");
						// 返回类型: 0 无值, 1 字符串, 2 上传文件
						switch (ufp.getReturnType()) {
						case 0:
							acdb.setValues(null);
							break;
						case 1:
							String[] strs = (String[]) alTmp
									.toArray(new String[0]);
							acdb.setValues(strs);
							for (int i = 0; i < strs.length; i++) {
								sbParam.append(strs[i]);
								if (i != strs.length - 1)
									sbParam.append(",");
							}
							break;
						case 2:
							UploadFilePO[] ufps = (UploadFilePO[]) alTmp
									.toArray(new UploadFilePO[0]);
							acdb.setValues(ufps);
							for (int i = 0; i < ufps.length; i++) {
								sbParam.append(ufps[i].getFileName());
								if (i != ufps.length - 1)
									sbParam.append(",");
							}
							break;
						}
						sbParam.append("]");
					} else {
						// A scalar lookup stores whatever object UpdateFileParse returns, and the
						// log shows its toString, or "null".
						Object objR = ufp.get(paraName, sMaxSize, maxSize,
								"FRAMEWORK-ERROR-WAP2-00018");
						acdb.setValues(objR);
						sbParam.append("=(").append(objR).append(")");
					}
					rdc.setActionContextDataBean(paraName, acdb);
					sbParam.append("  ");
				}
				sbParam.append("  }");
				HttpServletRequest req = (HttpServletRequest) request;
				logger.info("*******请求的URL******Begin");
				logger.info("URL=" + req.getRequestURL() + "  QueryString="
						+ req.getQueryString());
				logger.info("req.getRemoteHost()=" + req.getRemoteHost()
						+ "   req.getRemoteAddr()=" + req.getRemoteAddr());
				logger.info(sbParam.toString());
				logger.info("*******请求的URL******End");

				return rdc;
			}
			throw new FramewokException("FRAMEWORK-ERROR-WAP-001",
					MessageService.getMessage("FRAMEWORK-ERROR-WAP-001"));
		}
		throw new FramewokException("FRAMEWORK-ERROR-WAP-002",
				MessageService.getMessage("FRAMEWORK-ERROR-WAP-002"));
	}

	/**
	 * 生成会话数据
	 * 
	 * @param request
	 *            http请求
	 * @param response
	 *            http响应
	 * @return SessionDataContext,Session数据上下文对象
	 */
	@Override
	protected SessionDataContext buildSessionDataContext(
			ServletRequest request, ServletResponse response) {
		SessionDataContext sdc = null;
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		// getSession(true) creates a session when none exists, so the SessionDataContext always
		// wraps a live session alongside the shared hmSession map.
		sdc = new SessionDataContext(FrameworkConstant.hmSession,
				httpRequest.getSession(true));
		return sdc;
	}

	/**
	 * The logger is static because the static forwardUrl methods log through it as well as the
	 * instance methods.
	 */
	private static Logger logger = LogService.newInstance().getLogger(
			Wap2Channel.class.getName());

	/**
	 * 输出结果
	 * 
	 * @param request
	 *            http请求
	 * @param response
	 *            http响应
	 * @throws Exception
	 */
	@Override
	protected void printResult(ServletRequest request, ServletResponse response)
			throws Exception {
		// do nothing
	}

	/**
	 * 获得通道信息
	 * 
	 * @return 通道信息
	 */
	@Override
	protected String getChannelInfo() {
		// The label is a fixed string, so every instance reports the same channel name whatever
		// the request.
		return "WapChannel";
	}
}
