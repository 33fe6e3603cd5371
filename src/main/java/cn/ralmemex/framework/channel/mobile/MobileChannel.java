/*
 * Serves mobile clients over servlets: it turns request parameters into a RequestDataContext,
 * validates them, runs an action's steps and writes an XML reply. Both builders look the action up
 * in FrameworkConstant.hmAction and store one cloned parameter bean per declared name, which
 * executeTheValidate later reads back by name. executeTheAction checks access, then invokes each
 * step's execute method by reflection; a non-"1" result or an exception rolls back a JDBC or
 * Hibernate connection and writes a failure document. Every reply goes through p, which sends
 * plain UTF-8 or a zip entry depending on MobileChannelServlet.ziptype.
 */
package cn.ralmemex.framework.channel.mobile;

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
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MobileChannel extends Channel  {
	
	public MobileChannel(ServletRequest request, ServletResponse response) throws Exception {
		super(request, response);
	}
	
	public MobileChannel() {}
	
	/**
	 * 将消息写到输出流, 根据 ziptype 决定是否压缩
	 */
	public static void p(String message,OutputStream os) throws Exception {
		// Only the exact value "none" sends plain text; any other ziptype wraps the message in a
		// single zip entry. Both branches close their wrapper, which also closes os, so one call
		// writes the whole reply.
		if(MobileChannelServlet.ziptype.equals("none")) {
			OutputStreamWriter out =new OutputStreamWriter(os,  "UTF-8");
			out.write(message);
			out.flush();
			out.close();
		} else {
			// The entry name is fixed, so a client unzips one entry per reply whatever the action
			// was.
			ZipEntry entry = new ZipEntry("test.xml");
			ZipOutputStream out = new ZipOutputStream(os);
			out.putNextEntry(entry);
			out.write(message.getBytes("UTF-8"));
			out.flush();
			out.close();
		}
	}
	
	/** 
	 * 执行验证	
	 */
	protected boolean executeTheValidate(ServletRequest request,
			ServletResponse response, DataContext context) throws Exception {
		// Starts true so that an action declaring no parameters passes validation.
		boolean blnResult  = true;
		ActionContext ac = (ActionContext)	context;
		try {
			
			// Holds the per-request beans that buildRequestDataContext or buildRequestDataContext2
			// stored under each declared parameter name.
			RequestDataContext rdc = (RequestDataContext)(ac.getDataContext()).getRequestDataContext();
			Object ooTmp = FrameworkConstant.hmAction.get(ac.getActionName());
			// An action name not registered in hmAction skips validation entirely and falls
			// through to the final return, which yields true.
			if (ooTmp == null){
				// 无需验证
			} else {
				ActionBean ab = (ActionBean) ooTmp;
				for(Iterator iter = ab.getActionContextData().iterator();iter.hasNext();){
					ActionContextDataBean acdbTmp = (ActionContextDataBean) iter.next();
					Object objTmp2 = rdc.getHmParaValue().get(acdbTmp.getName());
					// The declared bean only supplies the name; the rules and values come from the
					// per-request clone. A name with no stored bean gives null here, which ends in
					// the catch block and the FRAMEWORK-ERROR-00014 reply.
					ActionContextDataBean acdb = (ActionContextDataBean)objTmp2;
					if (acdb.isOutput()){ //若为输出参数不验证
					}else {
						String paraType = acdb.getType();
						// String and file parameters are checked as one value through toString,
						// with null kept as null; types other than string, file and array are not
						// validated at all.
						if ("string".equalsIgnoreCase(paraType) || "file".equalsIgnoreCase(paraType)){
							Object oo = acdb.getValues();
							blnResult = ValidatorRules.getInstance().validate((oo==null)?null:oo.toString(),
									acdb.getA(),acdb.getRules(),ac);
							// The first failing rule writes the code and text that ValidatorRules
							// left in ac, and stops checking the remaining parameters.
							if (!blnResult){
								// 输出错误信息到客户端
								p(getFailedMessage(ac.getErrorCode(),ac.getErrorContext()).toString(),response.getOutputStream());
								return false;
							}	
						} else if ("array".equalsIgnoreCase(paraType)){
							Object oo = acdb.getValues();
							// Each array element is validated on its own, so for values {"1","x"}
							// a numeric rule passes the first and fails on "x".
							if (oo != null &&oo.getClass().isArray()){//若参数是个array
								Object[] os = (Object[]) oo;
								for (Object oTmp : os){
									blnResult = ValidatorRules.getInstance().validate(oTmp.toString(),
											acdb.getA(),acdb.getRules(),ac);
									if (!blnResult){
										// 输出错误信息到客户端
										p(getFailedMessage(ac.getErrorCode(),ac.getErrorContext()).toString(),response.getOutputStream());
										return false;
									}
								}	
							} else {
								// A value that is not an array, such as null when the parameter
								// was absent, is validated once as a single value, so a required
								// rule can still reject it.
								blnResult = ValidatorRules.getInstance().validate((oo==null)?null:oo.toString(),
										acdb.getA(),acdb.getRules(),ac);
								if (!blnResult){
									// 输出错误信息到客户端
									p(getFailedMessage(ac.getErrorCode(),ac.getErrorContext()).toString(),response.getOutputStream());
									return false;
								}									
							}
						}
					}
				}
				return blnResult;
			}
		} catch (Exception e){
			// Any exception during validation, including a ClassCastException from a mismatched
			// bean, is turned into the FRAMEWORK-ERROR-00014 reply instead of propagating.
			p(
					MobileChannel.getFailedMessage("FRAMEWORK-ERROR-00014",
							MessageService.getMessage("FRAMEWORK-ERROR-00014")).toString(),    response.getOutputStream());
			return false;
		}
		// Reached only when the action is not registered, and returns the initial true.
		return blnResult;
	}

	/**
	 *执行具体worker 
	 * @throws Exception 
	 */
	public void executeTheAction(ServletRequest request,
			ServletResponse response, DataContext context)
			throws Exception {
		ActionContext ac = (ActionContext)	context;
		try {
			// 进行权限的验证
			int r = AccessControlManage.isAccess(request,response,context,FrameworkConstant.CHANNEL_MOBILE);
			// Any result other than PASS_OK is reported with its number appended to the key, so r
			// = 2 gives FRAMEWORK-ERROR-ACL-2 as both code and message key.
			if (r != AccessControlManage.PASS_OK) {
				//				(3)回滚事务、释放连接、finally释放连接信息
				try{
					// JDBC and Hibernate share the rollback by falling through; a server-managed
					// transaction needs nothing here. Errors from rollback are logged and
					// swallowed so that the error reply is still written.
					switch(FrameworkConstant.TRANSACTION_TYPE) {
					case FrameworkConstant.TRANSACTION_TYPE_JDBC:
					case FrameworkConstant.TRANSACTION_TYPE_HIBERNATE:
						ac.getConection().rollback();
						// finalRelease runs here and again in the finally block at the end of the
						// method.
						ConnectionHelper.finalRelease(ac.getConection());
						logger.debug("**********************JDBC 事务回滚**********************");
						break;
					case FrameworkConstant.TRANSACTION_TYPE_SERVER:
						break;
					}
				}catch(Throwable e)
				{
					logger.error(e.getMessage(),e);
				}
				//打印无权访问
				p(MobileChannel.getFailedMessage("FRAMEWORK-ERROR-ACL-" + r,
						MessageService.getMessage("FRAMEWORK-ERROR-ACL-" + r)).toString(),    response.getOutputStream());
				return;
			}
			String action = ac.getActionName();
			// A null or empty action name goes to the else branch, which replies with
			// FRAMEWORK-ERROR-ACL-4.
			if (action != null && action.length()>0) {
				action = action.trim();
				Object obj = FrameworkConstant.hmAction.get(action);
				// An action name that is not in hmAction writes nothing to the response; only the
				// finally block runs.
				if (obj != null) {
					ActionBean ab = (ActionBean)obj;
					List stepList = ab.getActionSteps();
					ActionStepBean asb = null;
					Object stepInstance = null;
					Class cls = null;
					Method method = null;
					Object result = null;
					// Counted from 1 so that step == stepList.size() marks the last step.
					int step = 0;
					for (Iterator i = stepList.iterator();i.hasNext();) {
						++step;
						asb = (ActionStepBean) i.next();
						// Loading the class, creating a fresh instance and finding execute happen
						// outside the inner try, so their exceptions reach the outer catch and are
						// rethrown without a reply.
						cls = ReflectHelper.classForName(asb.getClassname());
						stepInstance = cls.newInstance();
						// getMethod matches the parameter type exactly, so the step must declare
						// execute with the runtime class of context, not a supertype.
						method = cls.getMethod("execute",new Class[]{context.getClass()});
						try {
							result = method.invoke(stepInstance,new Object[]{context});
							
							// Only a result whose text is "1" continues; a null result throws here
							// and is handled by the catch below as a step error.
							if(result.toString().equals("1")) {
								// Earlier steps write nothing; the reply is produced only after
								// the last step succeeds. With three steps returning "1", "0",
								// step 2 rolls back and replies with the error, and step 3 never
								// runs.
								if(step == stepList.size()) {
									//最后一步执行成功, 输出结果
									try {
										// Steps add output parameter beans to ac; a non-empty list
										// is rendered by getOutputResult, otherwise the plain
										// success document is sent.
										List outputResult = ac.getOutputResult();
										if(outputResult.size() > 0)
											//打印结果到客户端
											p(getOutputResult(outputResult,ac).toString(),    response.getOutputStream());
										else
											//打印成功的结果到客户端
											p(MobileChannel.getSuccessMessage().toString(),    response.getOutputStream());
									} catch (Exception e)
									{
										// 格式化输出结果出错==》输出失败
										p(MobileChannel.getFailedMessage("FRAMEWORK-ERROR-00003",
												MessageService.getMessage("FRAMEWORK-ERROR-00003")).toString(),    response.getOutputStream());
										// An exception while rendering, such as a bad cast in
										// doArrayType, becomes FRAMEWORK-ERROR-00003 instead of a
										// partial result.
										logger.error("输出结果出错",e);
									}
								}
							}else {
	//							    (3)回滚事务、释放连接、finally释放连接信息
								try{
									switch(FrameworkConstant.TRANSACTION_TYPE) {
									case FrameworkConstant.TRANSACTION_TYPE_JDBC:
									case FrameworkConstant.TRANSACTION_TYPE_HIBERNATE:
										ac.getConection().rollback();
										ConnectionHelper.finalRelease(ac.getConection());
										logger.debug("**********************JDBC 事务回滚**********************");
										break;
									case FrameworkConstant.TRANSACTION_TYPE_SERVER:
										break;
									}	
								}catch(Throwable e){
									logger.error(e.getMessage(),e);
								}
								//需要打印失败消息
								p(MobileChannel.getFailedMessage(ac.getErrorCode(),ac.getErrorContext()).toString(),    response.getOutputStream());
								return;
							}
						}catch(Exception e) {
	//						(3)回滚事务、释放连接、finally释放连接信息
							try{
								switch(FrameworkConstant.TRANSACTION_TYPE) {
								case FrameworkConstant.TRANSACTION_TYPE_JDBC:
								case FrameworkConstant.TRANSACTION_TYPE_HIBERNATE:
									ac.getConection().rollback();
									ConnectionHelper.finalRelease(ac.getConection());
									logger.debug("**********************JDBC 事务回滚**********************");
									break;
								case FrameworkConstant.TRANSACTION_TYPE_SERVER:
									break;
								}
							}catch(Throwable e1) {
								logger.error(e1.getMessage(),e1);
							}
							logger.error(e.getMessage(),e);
							//需要进行异常出错的打印
							String[] error = stepError(e);
							p(MobileChannel.getFailedMessage(error[0],error[1]).toString(),    response.getOutputStream());
							return;
						}
					}
				}
			} else {
	//			(3)回滚事务、释放连接、finally释放连接信息
				try{
					switch(FrameworkConstant.TRANSACTION_TYPE) {
					case FrameworkConstant.TRANSACTION_TYPE_JDBC:
					case FrameworkConstant.TRANSACTION_TYPE_HIBERNATE:
						ac.getConection().rollback();
						ConnectionHelper.finalRelease(ac.getConection());
						logger.debug("**********************JDBC 事务回滚**********************");
						break;
					case FrameworkConstant.TRANSACTION_TYPE_SERVER:
						break;
					}
				}catch(Throwable e)
				{
					logger.error(e.getMessage(),e);
				}
				//打印为无操作
				p(MobileChannel.getFailedMessage("FRAMEWORK-ERROR-ACL-" + 4,
						MessageService.getMessage("FRAMEWORK-ERROR-ACL-" + 4)).toString(),    response.getOutputStream());
				return;
			}
		}catch(Exception e){
			// Rethrown unchanged; the finally block releases ac's connection on every return path,
			// including the early ones.
			throw e;
		}finally {
//			(3)释放连接、finally释放连接信息
			ConnectionHelper.finalRelease(ac.getConection());
		}
	}    
	
	public static StringBuffer getSuccessMessage()
	{
		// Fixed reply with CRLF line breaks: an XML declaration, then response containing result
		// success.
		return new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").
					append("\r\n").append("<response>").append("\r\n").
					append("\t<result>success</result>").append("\r\n").append("</response>");
	}
	
	/**
	 * 
	 * @param errorcode
	 * @param errmsg
	 * @return
	 */
	public static StringBuffer getFailedMessage(String errorcode,String errmsg)
	{
		// Both values are escaped; a null code or message is appended by StringBuffer as the text
		// "null".
		return new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").
					append("\r\n").append("<response>").append("\r\n").
					append("\t<result>failed</result>").append("\r\n").
					append("\t<errorcode>").append(escapeXml(errorcode)).append("</errorcode>").
					append("\r\n").append("<errmsg>").append(escapeXml(errmsg)).append("</errmsg>").
					append("\r\n").append("</response>");
	}
	
	/**
	 * Replaces the five XML special characters with entities and leaves every other character as
	 * it is; for example, R&D <x> becomes R&amp;D &lt;x&gt;. A null input gives a null output.
	 */
	private static String escapeXml(String s) {
		if (s == null) {
			return null;
		}
		// The input length is a lower bound, since escaping only lengthens the text.
		StringBuilder out = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '&': out.append("&amp;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&apos;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}
	
	/**
	 * 除了array型的参数生成xml
	 * @param acdb
	 * @return
	 */
	private StringBuffer doOtherType(ActionContextDataBean acdb,ActionContext ac){
		// A null value gives an empty buffer, so that parameter adds nothing to the reply.
		StringBuffer sb = new StringBuffer();
		Object obj = acdb.getValues();
		if (obj != null){
			
			// A paged result writes each row's XML, then one pagemessage block with page number,
			// page size, total pages and total rows, and returns at once.
			if(obj instanceof ComboPager){//是分页
				ComboPager cp = (ComboPager)obj;
				Pager pager = cp.getPager();
				for(Object objTmp : cp.getRs())
				{
					DynaBeanMap dbmTmp = (DynaBeanMap)objTmp;
					sb.append(dbmTmp.toXMLStringBufferNoCdata());
				}
				sb.append("	<pagemessage>").append("\r\n");
				sb.append("		<pageNo>").append(pager.getCurrentPage()).append("</pageNo>").append("\r\n");
				sb.append("		<pageSize>").append(pager.getPageSize()).append("</pageSize>").append("\r\n");
				sb.append("		<totalPages>").append(pager.getTotalPages()).append("</totalPages>").append("\r\n");
				sb.append("		<totalRows>").append(pager.getTotalRows()).append("</totalRows>").append("\r\n");
				sb.append("	</pagemessage>").append("\r\n");
				return sb;
			} else if (obj instanceof DynaBeanMap) {
				DynaBeanMap dbm = (DynaBeanMap)obj;
				sb.append(dbm.toXMLStringBufferNoCdata()).append("\r\n");			
			} else if (obj instanceof DynaBean) {
				DynaBean db  = (DynaBean)obj;
				sb.append(db.toXMLStringBufferNoCdata()).append("\r\n");
			} else {
				// Any other value is wrapped in two nested elements named after the parameter,
				// with the formatted value escaped; the name itself is not escaped.
				sb.append("	<").append(acdb.getName()).append(">").append("\r\n").
				append("		<").append(acdb.getName()).append(">").append("\r\n");
				sb.append("			").append(escapeXml(String.valueOf(FormatUtil.format(acdb.getValues())))).append("\r\n");
				sb.append("		</").append(acdb.getName()).append(">").append("\r\n").
				append("	</").append(acdb.getName()).append(">").append("\r\n");
			}
		}
		return sb;
	}
	
	/**
	 * array型的参数生成xml
	 * @param acdb
	 * @return
	 */
	private StringBuffer doArrayType(ActionContextDataBean acdb,ActionContext ac){	
		StringBuffer sb = new StringBuffer();
		Object[] objsResult = null ;
		// The value must be an Object[]; a primitive array throws ClassCastException, which
		// executeTheAction reports as FRAMEWORK-ERROR-00003.
		objsResult = (Object[])acdb.getValues();

		if (objsResult != null && objsResult.length > 0)
		{
			// The element type is decided by the first element alone and tested in this order, so
			// every element is cast to that type and a mixed array throws ClassCastException.
			if (objsResult[0] instanceof DynaBeanMap)
			{
				logger.debug("DynaBeanMap的集合");
				for(Object tmp : objsResult)
				{
					DynaBeanMap dbmTmp = (DynaBeanMap)tmp;
					sb.append(dbmTmp.toXMLStringBufferNoCdata());
				}
				return sb;
			}
			else if(objsResult[0] instanceof DataBean)
			{
				logger.debug("DataBean的集合");
				for(Object tmp : objsResult)
				{
					DataBean dbTmp = (DataBean)tmp;
					sb.append(dbTmp.toXMLStringBufferNoCdata());
				}
				return sb;
			}
			else if(objsResult[0] instanceof DynaBean)
			{
				logger.debug("DynaBean的集合");
				for(Object tmp : objsResult)
				{
					DynaBean dbTmp = (DynaBean)tmp;
					sb.append(dbTmp.toXMLStringBufferNoCdata());
				}
				return sb;
			}else {
				logger.debug("其他普通Bean的集合");
				// An exception stops the loop; elements formatted before it stay in the buffer,
				// which is returned by the final return.
				try{
					for(Object tmp : objsResult){
						sb.append(BeanFormatUtil.formatBeanToXmlNoCdata(tmp));
					}
					return sb;
				} catch (Exception e){
					logger.debug("格式化Bean异常",e);
				}
			}
		}
		// A null or empty array yields an empty buffer.
		return sb;
	}
	
	/**
	 * 获取输出结果集XML的字符串
	 * @param outputResult
	 * @return
	 */
	private StringBuffer getOutputResult(List outputResult,ActionContext ac){
		
		// The header matches getSuccessMessage; each output bean's XML follows in list order
		// before the closing tag.
		StringBuffer sb = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").
							append("\r\n").append("<response>").append("\r\n").
							append("	<result>success</result>").append("\r\n");
		
		ActionContextDataBean acdb = null;
		
		for (Object o : outputResult){
			acdb = (ActionContextDataBean)o;
			// The type test ignores case, so "Array" and "ARRAY" also use doArrayType.
			if (acdb.getType().equalsIgnoreCase("array")){
				sb.append(doArrayType(acdb,ac));
			} else {
				sb.append(doOtherType(acdb,ac));
			}
		}
		
		sb.append("</response>");
		return sb;
	}
	
	/**
	 * 建立XMLRequestDataContext
	 * 
	 *
	 */
	@Override
	protected RequestDataContext buildRequestDataContext(ServletRequest request,
			ServletResponse response) throws Exception {
		
		HttpServletRequest httpreq = (HttpServletRequest)request;
		// The encoding must be set before the first getParameter call, because the servlet
		// container parses the POST body only once.
		if (httpreq.getMethod().equalsIgnoreCase("POST"))
			request.setCharacterEncoding("UTF-8"); //POST方法解决中文不乱码
		
		RequestDataContext rdc = null;
		// Collects a readable parameter summary for the log and for setActionParamsString.
		StringBuffer sbParam = new StringBuffer("参数与值：{ action*=(");
		
		// Only the lowercase name is read here; the multipart builder also tries "ACTION".
		String action = request.getParameter("action");
		
		sbParam.append(action).append(")  ");
		
		if (action != null && action.length() > 0) {
			action = action.trim();
			Object obj = FrameworkConstant.hmAction.get(action);
			if (obj != null) {
				ActionBean ab = (ActionBean)obj;
				List paraList = ab.getActionContextData();
				ActionContextDataBean acdb1 = null;
			   
				rdc = new RequestDataContext((HttpServletRequest)request);
				rdc.setActionName(action);
				
				// 给 request 添加SESSION_ID信息
				String sessionId = request.getParameter("SESSION_ID");
				// A non-empty SESSION_ID is stored as an extra string input bean, whether or not
				// the action declares it.
				if(sessionId!= null && !sessionId.equals("")){
					ActionContextDataBean acdb = new ActionContextDataBean();
					acdb.setName("SESSION_ID");
					acdb.setOutput(false);
					acdb.setType("string");
					acdb.setValues(sessionId);
					rdc.setActionContextDataBean("SESSION_ID", acdb);
				}
				
				String paraName = null;
				String paraType = null;
				String[] paraValues = null;
				ActionContextDataBean acdb = null;
				
				for (Object o : paraList){
					acdb1 = (ActionContextDataBean)o;
					// setValues is applied to the clone, not to the bean kept in hmAction.
					acdb = (ActionContextDataBean)acdb1.clone();
					paraName = acdb.getName();
					paraType = acdb.getType();
					sbParam.append(paraName);
					// Array parameters read all values with getParameterValues; if none arrive,
					// setValues is skipped and the clone keeps whatever value it was cloned with.
					// Values a and b for ids log as ids=[a,b].
					if ("array".equalsIgnoreCase(paraType)){
						paraValues = request.getParameterValues(paraName);
						if (acdb.isOutput())
							sbParam.append("<output>");
						sbParam.append("=[");
						if (paraValues!= null){
							acdb.setValues(paraValues);
							for (int i = 0;i < paraValues.length;i++){
								sbParam.append(paraValues[i]);
								if (i != paraValues.length -1)
									sbParam.append(",");
							}	
						}
						sbParam.append("]");
					}
					else {
						// Other types take only the first value, and null when the parameter is
						// absent.
						acdb.setValues(request.getParameter(paraName));
						sbParam.append("=(").append(request.getParameter(paraName)).append(")");
					}
					rdc.setActionContextDataBean(paraName,acdb);
					sbParam.append("  ");
				}
				sbParam.append("  }");
				// 打印日志
				logRequestInfo(request,sbParam);
				// Stored after logging so that the context carries the same summary text.
				rdc.setActionParamsString(sbParam.toString());
				return rdc;
			} else {
				// A registered name is required: an unknown action gives
				// FRAMEWORK-ERROR-MOBILE-001, a missing or empty one FRAMEWORK-ERROR-MOBILE-002.
				throw new FramewokException("FRAMEWORK-ERROR-MOBILE-001",
						MessageService.getMessage("FRAMEWORK-ERROR-MOBILE-001"));
			}		
		} else {
			throw new FramewokException("FRAMEWORK-ERROR-MOBILE-002",
					MessageService.getMessage("FRAMEWORK-ERROR-MOBILE-002"));
		}		
	}
	
	/**
	 * 建立XMLRequestDataContext2
	 * 
	 *
	 */
	@Override
	protected RequestDataContext buildRequestDataContext2(
					ServletRequest request,ServletResponse response) throws Exception {
		
		ArrayList alParams = new ArrayList();
		ArrayList alFileItems = new ArrayList();
		
		try {
			// 根据请求处理的参数和文件,分类放入alParams和alFileItems列表中
			UploadUtils.uploadFile2((HttpServletRequest)request,(HttpServletResponse)response,alParams,alFileItems);	
		}catch(Exception e){
			// Only the upload error key FRAMEWORK-ERROR-00018 is kept, mapped to
			// FRAMEWORK-ERROR-MOBILE-00018 with its original message; any other failure becomes
			// FRAMEWORK-ERROR-MOBILE-00013.
			if(e instanceof FramewokException) {
				FramewokException fe = (FramewokException)e;
				String key = fe.getKey();
				String message = fe.getMessage();
				if(key.equalsIgnoreCase("FRAMEWORK-ERROR-00018")) {
					// 消息:文件过大!
					throw new FramewokException("FRAMEWORK-ERROR-MOBILE-00018",message);
				}
			} 
			throw new FramewokException("FRAMEWORK-ERROR-MOBILE-00013",MessageService.getMessage("FRAMEWORK-ERROR-MOBILE-00013"));
		}
		
		//处理解析好的 alParams和alFileItems
		UpdateFileParse ufp = new UpdateFileParse(alParams, alFileItems);
		
		RequestDataContext rdc = null;
		StringBuffer sbParam = new StringBuffer("参数与值：{ action*=(");
		
		// Multipart fields are looked up in lowercase first, then in uppercase.
		String action = ufp.getString("action"); //先找小写
		if(action == null || action.equals(""))
			action = ufp.getString("ACTION");    //再找大写
		
		sbParam.append(action).append(")  ");
		
		if (action != null && action.length() > 0) {
			action = action.trim();
			Object obj = FrameworkConstant.hmAction.get(action);
			if (obj != null) {
				ActionBean ab = (ActionBean)obj;
				List paraList = ab.getActionContextData();
				ActionContextDataBean acdb1 = null;
			   
				rdc = new RequestDataContext((HttpServletRequest)request);
				rdc.setActionName(action);
				//全局最大限制
				String sMaxSize = "";
				//本次处理的限定
				long maxSize = 0;
				// A non-empty size limit on the action overrides the global FileServerService
				// limit; the chosen pair is passed with every parameter read below.
				if(ab.getSMaxSize().length()>0){
					sMaxSize = ab.getSMaxSize();
					maxSize = ab.getMaxSize();
				}else {
					sMaxSize = FileServerService.sMaxUploadSize;
					maxSize = FileServerService.maxuploadsize;
				}
				
				
				// 给 request 添加SESSION_ID信息
				String sessionId = ufp.getString("SESSION_ID");
				if(sessionId != null && !sessionId.equals("")){
					ActionContextDataBean acdb = new ActionContextDataBean();
					acdb.setName("SESSION_ID");
					acdb.setOutput(false);
					acdb.setType("string");
					acdb.setValues(sessionId);
					rdc.setActionContextDataBean("SESSION_ID", acdb);
				}
				
				String paraName = null;
				String paraType = null;
				ActionContextDataBean acdb = null;
				
				for (Object o : paraList){
					acdb1 = (ActionContextDataBean)o;
					acdb =  (ActionContextDataBean)acdb1.clone();
					paraName = acdb.getName();
					paraType = acdb.getType();
					sbParam.append(paraName);
					
					// Unlike the plain builder, the output mark is logged for every parameter
					// type, not just arrays.
					if (acdb.isOutput()){
						sbParam.append("<output>");
					}					
					if ("array".equalsIgnoreCase(paraType)){
						sbParam.append("=[");
						// Oversized files are reported with the key FRAMEWORK-ERROR-MOBILE-00018.
						ArrayList alTmp = ufp.gets(paraName,sMaxSize,maxSize,"FRAMEWORK-ERROR-MOBILE-00018");
						
						// 0: 无值, 1: 字符串数组, 2: 文件数组
						switch(ufp.getReturnType()){
						case 0:
							acdb.setValues(null);
							break;
						case 1:
							String[] strs = (String[])alTmp.toArray(new String[0]);
							acdb.setValues(strs);
							for (int i = 0;i < strs.length;i++){
								sbParam.append(strs[i]);
								if (i != strs.length -1)
									sbParam.append(",");
							}
							break;
						case 2:
							// The log lists file names rather than contents, so two uploads log as
							// photos=[a.jpg,b.jpg].
							UploadFilePO[] ufps = (UploadFilePO[])alTmp.toArray(new UploadFilePO[0]);
							acdb.setValues(ufps);
							for (int i = 0;i < ufps.length;i++){
								sbParam.append(ufps[i].getFileName());
								if (i != ufps.length -1)
									sbParam.append(",");
							}
							break;
						default:
							break;
						}
						sbParam.append("]");
					}
					else {
						// The single value may be a string or an uploaded file object; the log
						// shows its toString.
						Object objR = ufp.get(paraName,sMaxSize,maxSize,"FRAMEWORK-ERROR-MOBILE-00018");
						acdb.setValues(objR);
						sbParam.append("=(").append(objR).append(")");
					}
					rdc.setActionContextDataBean(paraName,acdb);
					sbParam.append("  ");
				}
				sbParam.append("  }");
				// 打印日志
				logRequestInfo(request,sbParam);
				rdc.setActionParamsString(sbParam.toString());
				return rdc;
			} else {
				throw new FramewokException("FRAMEWORK-ERROR-MOBILE-001",
						MessageService.getMessage("FRAMEWORK-ERROR-MOBILE-001"));
			}		
		} else {
			throw new FramewokException("FRAMEWORK-ERROR-MOBILE-002",
					MessageService.getMessage("FRAMEWORK-ERROR-MOBILE-002"));
		}		
	}
	


	/**
	 * 建立SessionDataContext
	 * 
	 *
	 */
	@Override
	protected SessionDataContext buildSessionDataContext(ServletRequest request,
			ServletResponse response) {
		HttpServletRequest httpRequest = (HttpServletRequest)request;
		SessionDataContext sdc = null;
		// getSession(true) creates a session when the request has none, and the context pairs it
		// with the shared hmSession map.
		sdc = new SessionDataContext(FrameworkConstant.hmSession,httpRequest.getSession(true));
		return sdc;
	}


	
	@Override
	protected String getChannelInfo() {
		return "MobileChannel";
	}


	/**
	 * Left empty: replies in this class are written by p during validation and action execution.
	 */
	@Override
	protected void printResult(ServletRequest request, ServletResponse response)
			throws Exception {
		
	}
	
	/**
	 * One logger per class, named after the class and shared by all instances.
	 */
	private static Logger logger = LogService.newInstance().getLogger(MobileChannel.class.getName());

}
