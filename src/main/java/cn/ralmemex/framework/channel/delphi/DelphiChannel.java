/*
 * Serves configured actions to a Delphi client over HTTP and answers each request with a small XML
 * document, written as plain UTF-8 or as one zip entry. The base Channel drives the lifecycle. One
 * of the two buildRequestDataContext variants reads the action name and its declared parameters
 * from a plain or multipart request. executeTheValidate checks the input parameters against their
 * rules, and executeTheAction checks access and then runs the action's step classes in order by
 * reflection. Validation and step failures are written to the client through getFailedMessage and
 * p, with a rollback first when access is denied, a step fails or the action name is empty. The
 * static table FrameworkConstant.hmAction is the shared lookup for building, validating and
 * executing.
 */
package cn.ralmemex.framework.channel.delphi;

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
import cn.ralmemex.framework.po.ComboPager;
import cn.ralmemex.framework.po.DataBean;
import cn.ralmemex.framework.po.DynaBean;
import cn.ralmemex.framework.po.DynaBeanMap;
import cn.ralmemex.framework.po.Pager;
import cn.ralmemex.framework.service.FileServerService;
import cn.ralmemex.framework.service.MessageService;
import cn.ralmemex.framework.utils.BeanFormatUtil;
import cn.ralmemex.framework.utils.FormatUtil;
import cn.ralmemex.framework.utils.ReflectHelper;
import cn.ralmemex.framework.validator.validators.ValidatorRules;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 
 * Title:xml渠道
 * <p>
 * Description: For Delphi.
 * </p>
 * 
 */

public class DelphiChannel extends Channel {
	@SuppressWarnings("unchecked")
	public DelphiChannel(ServletRequest request, ServletResponse response) throws Exception {
		super(request, response);
	}

	@SuppressWarnings("unchecked")
	public DelphiChannel() {
		super();
	}
	
	/**
	 * Closing the writer or zip stream also closes os, so one call completes the response. When
	 * the servlet's ziptype is "none", the text goes out as UTF-8 characters. Any other value puts
	 * the same UTF-8 bytes into a zip archive as its single entry, test.xml, which the client must
	 * unzip.
	 */
	public static void p(String message, OutputStream os) throws Exception{
		OutputStreamWriter out = null;
		ZipOutputStream zout = null;
		if(DelphiChannelServlet.ziptype.equals("none")){
			out =  new OutputStreamWriter(os,"utf-8");
			out.write(message);
			out.flush();
			out.close();
		}else{
			ZipEntry zipentry = new ZipEntry("test.xml");
			zout = new ZipOutputStream(os);
			zout.putNextEntry(zipentry);
			zout.write(message.getBytes("utf-8"));
			zout.flush();
			zout.close();
		}
		
	}

	/**
	 * Returns true when the action is unknown or every checked value passes. On the first failing
	 * value it writes the validator's error code and context and returns false. Rules and names
	 * come from the action definition, but values come from the per-request copies stored in the
	 * request context under the same names.
	 */
	@Override
	protected boolean executeTheValidate(ServletRequest request, ServletResponse response, DataContext dataContext)
			throws Exception {

		boolean blnResult = true;

		ActionContext ac = (ActionContext) dataContext;

		try {

			// The request context built earlier by buildRequestDataContext or
			// buildRequestDataContext2 holds the cloned parameter beans with their values.
			RequestDataContext rdc = (RequestDataContext) ac.getDataContext().getRequestDataContext();

			Object ooTmp = FrameworkConstant.hmAction.get(ac.getActionName());
			if (ooTmp != null) {
				ActionBean ab = (ActionBean) ooTmp;
				for (Iterator it = ab.getActionContextData().iterator(); it.hasNext();) {
					ActionContextDataBean acdbTmp = (ActionContextDataBean) it.next();
					Object objTmp2 = rdc.getHmParaValue().get(acdbTmp.getName());
					ActionContextDataBean acdb = (ActionContextDataBean) objTmp2;
					// Output parameters carry no request value, so only inputs are validated.
					if (!acdb.isOutput()) {
						String paraType = acdb.getType();
						// String and file values are checked as a single string. A null value is
						// passed as null, so the rules decide whether absence is allowed.
						if ("string".equalsIgnoreCase(paraType) || "file".equalsIgnoreCase(paraType)) {
							Object oo = acdb.getValues();
							blnResult = ValidatorRules.getInstance().validate(oo == null ? null : oo.toString(),
									acdb.getA(), acdb.getRules(), ac);
							if (!blnResult) {
								p(getFailedMessage(ac.getErrorCode(),
											ac.getErrorContext()).toString(), response.getOutputStream());
								return false;
							}
						} else if ("array".equalsIgnoreCase(paraType)) {
							// 逐个校验集合里的值
							Object oo = acdb.getValues();
							// Multi-valued input, such as the String[] from getParameterValues or
							// an UploadFilePO[], is checked element by element and stops at the
							// first failing element.
							if (oo != null && oo.getClass().isArray()) {
								for (Object oTmp : (Object[]) oo) {
									blnResult = ValidatorRules.getInstance().validate(oTmp.toString(), acdb.getA(),
											acdb.getRules(), ac);
									if (!blnResult) {
										p(getFailedMessage(ac.getErrorCode(),
													ac.getErrorContext()).toString(), response.getOutputStream());
										return false;
									}
								}
							} else {
								// An array parameter that holds null or a single non-array value
								// falls back to the whole-value check used for strings.
								blnResult = ValidatorRules.getInstance().validate(oo == null ? null : oo.toString(),
										acdb.getA(), acdb.getRules(), ac);
								if (!blnResult) {
									p(getFailedMessage(ac.getErrorCode(),
												ac.getErrorContext()).toString(), response.getOutputStream());
									return false;
								}
							}
						}
					}
				}
				// Types other than string, file and array are never checked, so reaching here
				// means blnResult is still true.
				return blnResult;
			} else {
				return blnResult;
			}

		} catch (Exception e) {

			// Any exception during validation is reported as FRAMEWORK-ERROR-00014 instead of
			// propagating, and the action then does not run.
			p(getFailedMessage("FRAMEWORK-ERROR-00014",
						MessageService.getMessage("FRAMEWORK-ERROR-00014")).toString(), response.getOutputStream());
			return false;
		}

	}

	/**
	 * Each step class named in the action definition gets a new instance, and its execute method
	 * is invoked with the shared context. A step returning "1" lets the next step run. After the
	 * last step, the context's output list decides whether a data response or a bare success
	 * message is written. Any other result ends the chain with a rollback and the error the step
	 * stored.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void executeTheAction(ServletRequest request, ServletResponse response, DataContext dataContext)
			throws Exception {
		ActionContext ac = (ActionContext) dataContext;
		try {
			// Access is judged under the XML channel constant, and anything but PASS_OK stops
			// before any step runs.
			int r = AccessControlManage.isAccess(request, response, dataContext, FrameworkConstant.CHANNEL_XML);
			if (r != AccessControlManage.PASS_OK) {
				try {
					// The JDBC and Hibernate settings both roll back and release the action's
					// connection. Any other transaction type leaves it untouched here. Rollback
					// errors are only logged, so the client still receives an error response.
					switch (FrameworkConstant.TRANSACTION_TYPE) {
					case FrameworkConstant.TRANSACTION_TYPE_JDBC:
						ac.getConection().rollback();
						ConnectionHelper.finalRelease(ac.getConection());
						logger.debug("**********************JDBC 事务回滚**********************");
						break;
					case FrameworkConstant.TRANSACTION_TYPE_HIBERNATE:
						ac.getConection().rollback();
						ConnectionHelper.finalRelease(ac.getConection());
						logger.debug("**********************JDBC 事务回滚**********************");
						break;
					}
				} catch (Throwable t) {
					logger.error(t.getMessage(), t);
				}
				// The ACL result is folded into the error key, so a result of 2 is reported as
				// FRAMEWORK-ERROR-ACL-2 with its message.
				p(getFailedMessage("FRAMEWORK-ERROR-ACL-" + r, MessageService.getMessage("FRAMEWORK-ERROR-ACL-" + r)).toString(),response.getOutputStream());
				return;
			}

			String action = ac.getActionName();
			if (action != null && action.length() > 0) {
				// The trimmed name is used for the lookup, so " save " finds the action save.
				action = action.trim();
				Object obj = FrameworkConstant.hmAction.get(action);
				if (obj != null) {
					ActionBean ab = (ActionBean) obj;
					List stepList = ab.getActionSteps();
					ActionStepBean asb = null;
					Object stepInstance = null;
					Class cls = null;
					Method method = null;
					Object result = null;
					// step counts the steps already started, so step == stepList.size() marks the
					// last one. With three steps, output is written only after the third returns
					// "1".
					int step = 0;
					for (Iterator it = stepList.iterator(); it.hasNext();) {
						asb = (ActionStepBean) it.next();
						step++;
						cls = ReflectHelper.classForName(asb.getClassname());
						stepInstance = cls.newInstance();
						// getMethod matches the exact runtime class of dataContext, so a step must
						// declare execute with that parameter type. Lookup and instantiation
						// errors happen outside the inner try and reach the outer catch.
						method = cls.getMethod("execute", new Class[] { dataContext.getClass() });
						try {
							result = method.invoke(stepInstance, new Object[] { dataContext });
							// The result is compared as text, so both Integer 1 and the String "1"
							// count as success. A null result throws and is handled by the catch
							// below as a step failure.
							if (result.toString().equals("1")) {
								if (step == stepList.size()) {
									try {

										// Output parameters gathered by the steps become the body
										// of the success document when there are any.
										List outputResult = ac.getOutputResult();
										if (outputResult.size() > 0) {
											p(getOutputResult(outputResult, ac).toString(), response.getOutputStream());
										} else {
											p(getSuccessMessage().toString(), response.getOutputStream());
										}
									} catch (Exception e) {
										// A failure while building or writing the output is
										// reported as FRAMEWORK-ERROR-00003 and logged, and no
										// rollback is done on this path.
										p(getFailedMessage("FRAMEWORK-ERROR-00003",MessageService.getMessage("FRAMEWORK-ERROR-00003")).toString(),response.getOutputStream());
										logger.error("输出结果出错", e);
									}
								}
							} else {

								// Any result other than "1" means the step rejected the request.
								// Earlier steps' work is rolled back, and the error code and
								// context set by the step are reported.
								try {
									switch (FrameworkConstant.TRANSACTION_TYPE) {
									case FrameworkConstant.TRANSACTION_TYPE_JDBC:
										ac.getConection().rollback();
										ConnectionHelper.finalRelease(ac.getConection());
										logger.debug("**********************JDBC 事务回滚**********************");
										break;
									case FrameworkConstant.TRANSACTION_TYPE_HIBERNATE:
										ac.getConection().rollback();
										ConnectionHelper.finalRelease(ac.getConection());
										logger.debug("**********************JDBC 事务回滚**********************");
										break;
									}
								} catch (Throwable t) {
									logger.error(t.getMessage(), t);
								}
								p(getFailedMessage(ac.getErrorCode(),
											ac.getErrorContext()).toString(), response.getOutputStream());
								return;

							}

						} catch (Exception e) {

							// Exceptions from invoke, including a step's own exception wrapped by
							// reflection, are handled like a rejection: roll back first, then log
							// and report.
							try {
								switch (FrameworkConstant.TRANSACTION_TYPE) {
								case FrameworkConstant.TRANSACTION_TYPE_JDBC:
									ac.getConection().rollback();
									ConnectionHelper.finalRelease(ac.getConection());
									logger.debug("**********************JDBC 事务回滚**********************");
									break;
								case FrameworkConstant.TRANSACTION_TYPE_HIBERNATE:
									ac.getConection().rollback();
									ConnectionHelper.finalRelease(ac.getConection());
									logger.debug("**********************JDBC 事务回滚**********************");
									break;
								}
							} catch (Throwable t) {
								logger.error(t.getMessage(), t);
							}
							// stepError reports the step's own exception, not the reflection wrapper.
							logger.error(e.getMessage(), e);
							String[] error = stepError(e);
							p(getFailedMessage(error[0],error[1]).toString(), response.getOutputStream());
							return;
						}

					}
				}
			} else {// action为空

				// A null or empty action name is answered as access failure code 4 after the
				// rollback.
				try {
					switch (FrameworkConstant.TRANSACTION_TYPE) {
					case FrameworkConstant.TRANSACTION_TYPE_JDBC:
						ac.getConection().rollback();
						ConnectionHelper.finalRelease(ac.getConection());
						logger.debug("**********************JDBC 事务回滚**********************");
						break;
					case FrameworkConstant.TRANSACTION_TYPE_HIBERNATE:
						ac.getConection().rollback();
						ConnectionHelper.finalRelease(ac.getConection());
						logger.debug("**********************JDBC 事务回滚**********************");
						break;
					}
				} catch (Throwable t) {
					logger.error(t.getMessage(), t);
				}
				p(getFailedMessage("FRAMEWORK-ERROR-ACL-4",
							MessageService.getMessage("FRAMEWORK-ERROR-ACL-4")).toString(), response.getOutputStream());
			}
		} catch (Exception e) {

			throw e;
		} finally {
			// Runs on every exit, including the early returns, so the connection is released after
			// each request.
			ConnectionHelper.finalRelease(ac.getConection());
		}
	}

	/**
	 * Fixed success document: the XML declaration, then a response element whose only child is
	 * result with the text success, with lines separated by CRLF.
	 */
	public static StringBuffer getSuccessMessage() {
		StringBuffer stb = new StringBuffer("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		stb.append("\r\n");
		stb.append("<response>");
		stb.append("\r\n");
		stb.append("\t<result>success</result>");
		stb.append("\r\n");
		stb.append("</response>");

		return stb;
	}

	/**
	 * Adds errorcode and errmsg children to the failed document. A null code or message appears as
	 * the text null, since StringBuffer.append writes null that way.
	 */
	public static StringBuffer getFailedMessage(String errorcode, String errmsg) {
		StringBuffer stb = new StringBuffer("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		stb.append("\r\n");
		stb.append("<response>");
		stb.append("\r\n");
		stb.append("\t<result>failed</result>");
		stb.append("\r\n");
		stb.append("\t<errorcode>").append(errorcode).append("</errorcode>");
		stb.append("\r\n");
		stb.append("<errmsg>").append(errmsg).append("</errmsg>");
		stb.append("\r\n");
		stb.append("</response>");

		return stb;
	}

	/**
	 * Renders one non-array output value. A null value renders nothing. A ComboPager renders each
	 * row and then a pagemessage block. DynaBeanMap and DynaBean write their own XML. Any other
	 * value is wrapped in CDATA inside two nested elements named after the parameter.
	 */
	private StringBuffer doOtherType(ActionContextDataBean acdb, ActionContext ac) {
		StringBuffer sb = new StringBuffer();
		Object obj = acdb.getValues();
		if (obj == null) {
			return sb;
		} else if (obj instanceof ComboPager) {
			ComboPager cp = (ComboPager) obj;
			Pager pager = cp.getPager();
			// Each row of the combo result is cast to DynaBeanMap, so the rows must be of that
			// type.
			for (Object objTmp : cp.getRs()) {
				DynaBeanMap dbmTmp = (DynaBeanMap) objTmp;
				sb.append(dbmTmp.toXMLStringBuffer());
			}
			sb.append("\t<pagemessage>").append("\r\n");
			// Paging figures are copied from the pager. For example, page 2 of 5 with 47 rows
			// gives pageNo 2, totalPages 5 and totalRows 47.
			sb.append("\t\t<pageNo>").append(pager.getCurrentPage()).append("</pageNo>").append("\r\n");
			sb.append("\t\t<totalPages>").append(pager.getTotalPages()).append("</totalPages>").append("\r\n");
			sb.append("\t\t<totalRows>").append(pager.getTotalRows()).append("</totalRows>").append("\r\n");
			sb.append("\t</pagemessage>").append("\r\n");
			return sb;
		} else if (obj instanceof DynaBeanMap) {
			DynaBeanMap dbm = (DynaBeanMap) obj;
			sb.append(dbm.toXMLStringBuffer()).append("\r\n");
		} else if (obj instanceof DynaBean) {
			DynaBean db = (DynaBean) obj;
			sb.append(db.toXMLStringBuffer()).append("\r\n");
		} else {
			// A parameter named count becomes <count><count><![CDATA[...]]></count></count>, where
			// the CDATA text is whatever FormatUtil.format returns for its value.
			sb.append("\t<").append(acdb.getName()).append(">").append("\r\n");
			sb.append("\t\t<").append(acdb.getName()).append(">").append("\r\n");
			sb.append("\t\t\t<![CDATA[").append(FormatUtil.format(acdb.getValues())).append("]]>").append("\r\n");
			sb.append("\t\t</").append(acdb.getName()).append(">").append("\r\n");
			sb.append("\t</").append(acdb.getName()).append(">").append("\r\n");
		}
		return sb;
	}

	/**
	 * The type of the first element picks one rendering for the whole array, so the later elements
	 * must share that type for the casts to work. DynaBeanMap is tested before DataBean and
	 * DynaBean, so a value matching more than one of them takes the first branch. A null or empty
	 * array renders nothing.
	 */
	private StringBuffer doArrayType(ActionContextDataBean acdb, ActionContext ac) {
		StringBuffer sb = new StringBuffer();
		Object[] objsResult = null;
		// The cast requires an object array such as String[] or UploadFilePO[].
		objsResult = (Object[]) acdb.getValues();
		if (objsResult != null && objsResult.length > 0) {
			if (objsResult[0] instanceof DynaBeanMap) {
				logger.debug("DynaBeanMap的集合");
				for (Object tmp : objsResult) {
					DynaBeanMap dbmTmp = (DynaBeanMap) tmp;
					sb.append(dbmTmp.toXMLStringBuffer());
				}
				return sb;
			} else if (objsResult[0] instanceof DataBean) {
				logger.debug("DataBean的集合");
				for (Object tmp : objsResult) {
					DataBean dbTmp = (DataBean) tmp;
					sb.append(dbTmp.toXMLStringBuffer());
				}
				return sb;
			} else if (objsResult[0] instanceof DynaBean) {
				logger.debug("DynaBean的集合");
				for (Object tmp : objsResult) {
					DynaBean dbTmp = (DynaBean) tmp;
					sb.append(dbTmp.toXMLStringBuffer());
				}
				return sb;
			} else {
				logger.debug("其他普通Bean的集合");
				// Plain beans go through BeanFormatUtil. If any element fails, the exception is
				// only logged at debug level and the elements formatted so far are still returned.
				try {
					for (Object tmp : objsResult) {
						sb.append(BeanFormatUtil.formatBeanToXml(tmp));
					}
					return sb;
				} catch (Exception e) {
					logger.debug("格式化Bean异常", e);
				}
			}
		}
		return sb;
	}

	/**
	 * Wraps the output parameters in one success document in list order. Parameters typed "array",
	 * in any case, go to doArrayType and all others to doOtherType.
	 */
	private StringBuffer getOutputResult(List outputResult, ActionContext ac) {
		StringBuffer sb = new StringBuffer("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("\r\n");
		sb.append("<response>");
		sb.append("\r\n");
		sb.append("\t<result>success</result>");
		sb.append("\r\n");

		ActionContextDataBean acdb = null;

		for (Object o : outputResult) {
			acdb = (ActionContextDataBean) o;
			if (acdb.getType().equalsIgnoreCase("array")) {
				sb.append(doArrayType(acdb, ac));
			} else {
				sb.append(doOtherType(acdb, ac));
			}
		}

		sb.append("</response>");

		return sb;

	}

	/**
	 * Renders a map as an element named xmlName with one child per entry, using the key as the tag
	 * and the value in CDATA. A null value is written as the text null, and a null map yields an
	 * empty buffer.
	 */
	private StringBuffer getMapBean(Map map, String xmlName) {
		StringBuffer sb = new StringBuffer();

		if (map != null) {

			sb.append("<").append(xmlName).append(">\r\n");
			for (Object o : map.entrySet()) {
				Map.Entry entry = (Map.Entry) o;
				Object key = entry.getKey();
				Object value = entry.getValue();

				sb.append("\t<").append(key).append(">").append("<![CDATA[").append((value == null ? "null" : FormatUtil.format(value))).append("]]>").append("</").append(key).append(">\r\n");
			}
			sb.append("</").append(xmlName).append(">\r\n");

			return sb;
		} else {
			return sb;
		}

	}

	private HashMap getAllRequestParams(ServletRequest request, ServletResponse response) {
		HashMap hmRequestParams = new HashMap();
		// 返回客户端提交的信息的Content-Type
		String contentType = request.getContentType();

		if (contentType.equalsIgnoreCase("application/x-www-form-urlencoded")) {
			Map map = request.getParameterMap();
			for (Object obj : map.entrySet()) {
				Map.Entry entry = (Map.Entry) obj;
				entry.getKey();
				entry.getValue();
			}
		}

		return hmRequestParams;
	}

	/**
	 * Builds the request context for a plain request. The action parameter selects the ActionBean.
	 * Each declared parameter is cloned, filled from the request and stored under its name, so
	 * values are set on the copy rather than on the shared definition. A log line is built
	 * alongside, e.g. action*=(save)  id=(7)  tags=[a,b]. An unknown action raises
	 * FRAMEWORK-ERROR-XML-001, and a missing or empty one raises FRAMEWORK-ERROR-XML-002.
	 */
	@Override
	protected RequestDataContext buildRequestDataContext(ServletRequest request, ServletResponse response)
			throws Exception {
		RequestDataContext rdc = null;

		StringBuffer sbParam = new StringBuffer();
		sbParam.append("参数与值：{ action*=(");

		// The raw name goes into the log line before trimming.
		String action = request.getParameter("action");
		sbParam.append(action).append(")  ");
		if (action != null && action.length() > 0) {
			action = action.trim();
			Object obj = FrameworkConstant.hmAction.get(action);
			if (obj != null) {
				ActionBean ab = (ActionBean) obj;
				List paraList = ab.getActionContextData();

				ActionContextDataBean acdb1 = null;
				rdc = new RequestDataContext((HttpServletRequest) request);
				rdc.setActionName(action);
				String paraName = null;
				String paraType = null;
				String[] paraValues = null;
				for (Object o : paraList) {
					acdb1 = (ActionContextDataBean) o;
					ActionContextDataBean acdb = (ActionContextDataBean) acdb1.clone();
					paraName = acdb.getName();
					paraType = acdb.getType();
					sbParam.append(paraName);
					
					if ("array".equalsIgnoreCase(paraType)) {//array

						// Array parameters take every value sent under the name. When none are
						// sent, setValues is skipped and the copy keeps its cloned value.
						paraValues = request.getParameterValues(paraName);
						
						// In this variant only array parameters get the <output> marker in the log
						// line.
						if(acdb.isOutput()){
							sbParam.append("<output>");
						}

						sbParam.append("=[");
						if (paraValues != null) {
							acdb.setValues(paraValues);
							for (int i = 0; i < paraValues.length; i++) {
								sbParam.append(paraValues[i]);
								if (i != paraValues.length - 1) {
									sbParam.append(",");
								}
							}
						}
						sbParam.append("]");

					} else {						
						// Non-array parameters take the first value sent under the name, or null
						// when it is absent.
						acdb.setValues(request.getParameter(paraName));

						sbParam.append("=(").append(request.getParameter(paraName)).append(")");
					}
					rdc.setActionContextDataBean(paraName, acdb);
					sbParam.append("  ");
				}

				sbParam.append("  }");
				logRequestInfo(request, sbParam);
				rdc.setActionParamsString(sbParam.toString());
				return rdc;
			} else { // 没有action id的ActionBean

				throw new FramewokException("FRAMEWORK-ERROR-XML-001",MessageService.getMessage("FRAMEWORK-ERROR-XML-001"));
			}

		} else {// ActionBean请求路径错误或为空

			throw new FramewokException("FRAMEWORK-ERROR-XML-002", MessageService.getMessage("FRAMEWORK-ERROR-XML-002"));
		}
	}

	/**
	 * Multipart variant. UploadUtils splits the body into ordinary fields and file items, and
	 * UpdateFileParse then serves them by name. Both kinds are filled into cloned parameter beans
	 * as in the plain variant, with the same action errors.
	 */
	@Override
	protected RequestDataContext buildRequestDataContext2(ServletRequest request, ServletResponse response)
			throws Exception {
		ArrayList alParams = new ArrayList();
		ArrayList alFileItems = new ArrayList();
		try {
			HttpServletRequest httpRequest = (HttpServletRequest) request;
			HttpServletResponse httpResponse = (HttpServletResponse) response;
			UploadUtils.uploadFile2(httpRequest, httpResponse, alParams, alFileItems);
		} catch (Exception e) {
			// An upload error keyed FRAMEWORK-ERROR-00018 keeps its message under
			// FRAMEWORK-ERROR-XML-00018. Every other failure becomes FRAMEWORK-ERROR-XML-00013.
			if (e instanceof FramewokException) {
				FramewokException fe = (FramewokException) e;
				String key = fe.getKey();
				String message = fe.getMessage();
				if (key.equalsIgnoreCase("FRAMEWORK-ERROR-00018")) {
					throw new FramewokException("FRAMEWORK-ERROR-XML-00018", message);
				}
			}
			throw new FramewokException("FRAMEWORK-ERROR-XML-00013",
					MessageService.getMessage("FRAMEWORK-ERROR-XML-00013"));
		}

		UpdateFileParse ufp = new UpdateFileParse(alParams, alFileItems);

		RequestDataContext rdc = null;

		StringBuffer sbParam = new StringBuffer();
		sbParam.append("参数与值：{ action*=(");

		// The lowercase action field is read first. The uppercase ACTION field is read only when
		// that one is null or empty.
		String action = ufp.getString("action");
		if (action == null || action.equals("")) {
			action = ufp.getString("ACTION");
		}
		sbParam.append(action).append(")  ");
		if (action != null && action.length() > 0) {
			action = action.trim();
			Object obj = FrameworkConstant.hmAction.get(action);
			if (obj != null) {
				ActionBean ab = (ActionBean) obj;
				List paraList = ab.getActionContextData();

				ActionContextDataBean acdb1 = null;
				rdc = new RequestDataContext((HttpServletRequest) request);
				rdc.setActionName(action);
				String paraName = null;
				String paraType = null;

				String sMaxSize = "";
				long maxSize = 0;

				// A size limit declared on the action overrides the server-wide upload limit. The
				// text and numeric forms are passed together, with the key
				// FRAMEWORK-ERROR-XML-00018, to every parameter read below.
				if (ab.getSMaxSize().length() > 0) {

					sMaxSize = ab.getSMaxSize();
					maxSize = ab.getMaxSize();
				} else {
					sMaxSize = FileServerService.sMaxUploadSize;
					maxSize = FileServerService.maxuploadsize;
				}

				for (Object o : paraList) {
					acdb1 = (ActionContextDataBean) o;
					ActionContextDataBean acdb = (ActionContextDataBean) acdb1.clone();
					paraName = acdb.getName();
					paraType = acdb.getType();

					sbParam.append(paraName);
					
					// Unlike the plain variant, every output parameter is marked here, not just
					// arrays.
					if(acdb.isOutput()){
						sbParam.append("<output>");
					}
					
					if ("array".equalsIgnoreCase(paraType)) {//array
						sbParam.append("=[");
						// getReturnType is read after gets for this parameter. Each array
						// parameter therefore holds null, a String[] or an UploadFilePO[], the
						// object-array shapes that executeTheValidate and doArrayType handle.
						ArrayList alTmp = ufp.gets(paraName, sMaxSize, maxSize, "FRAMEWORK-ERROR-XML-00018");

						// 0: 无值, 1: 字符串, 2: 上传文件
						switch (ufp.getReturnType()) {
						case 0:
							acdb.setValues(null);
							break;
						case 1:
							String[] strs = (String[]) alTmp.toArray(new String[0]);
							acdb.setValues(strs);
							for (int i = 0; i < strs.length; i++) {
								sbParam.append(strs[i]);
								if (i != strs.length - 1) {
									sbParam.append(",");
								}
							}
							break;
						case 2:
							UploadFilePO[] ufps = (UploadFilePO[]) alTmp.toArray(new UploadFilePO[0]);
							acdb.setValues(ufps);
							for (int i = 0; i < ufps.length; i++) {
								// Files are logged by file name only.
								sbParam.append(ufps[i].getFileName());
								if (i != ufps.length - 1) {
									sbParam.append(",");
								}
							}
							break;
						default:
							break;
						}
						sbParam.append("]");

					} else {
						// A single value is stored as whatever object the parser returns for the
						// name.
						Object objR = ufp.get(paraName, sMaxSize, maxSize, "FRAMEWORK-ERROR-XML-00018");

						acdb.setValues(objR);
						sbParam.append("=(").append(objR).append(")");
					}

					rdc.setActionContextDataBean(paraName, acdb);

					sbParam.append("  ");
				}

				sbParam.append("  }");
				logRequestInfo(request, sbParam);
				rdc.setActionParamsString(sbParam.toString());
				return rdc;
			} else { // 没有action id的ActionBean

				throw new FramewokException("FRAMEWORK-ERROR-XML-001",MessageService.getMessage("FRAMEWORK-ERROR-XML-001"));
			}

		} else {// ActionBean请求路径错误或为空

			throw new FramewokException("FRAMEWORK-ERROR-XML-002", MessageService.getMessage("FRAMEWORK-ERROR-XML-002"));
		}
	}

	/**
	 * Pairs the shared session definitions with the HTTP session and creates a session if the
	 * client has none.
	 */
	@Override
	protected SessionDataContext buildSessionDataContext(ServletRequest request, ServletResponse response) {
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		SessionDataContext sdc = null;
		sdc = new SessionDataContext(FrameworkConstant.hmSession, httpRequest.getSession(true));
		return sdc;
	}

	@Override
	protected String getChannelInfo() {
		return "DelphiChannel";
	}

	/**
	 * Does nothing; responses are written directly through p by executeTheValidate and
	 * executeTheAction.
	 */
	@Override
	protected void printResult(ServletRequest request, ServletResponse response) throws Exception {

	}

	/**
	 * As a static field it is initialized when the class loads, so it is ready before any
	 * constructor runs.
	 */
	private static Logger logger = LogService.newInstance().getLogger(DelphiChannel.class.getName());

}
