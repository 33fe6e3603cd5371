/*
 * Serves actions as JSON over HTTP. It builds the per-request parameter context from plain or
 * multipart requests, checks the declared input parameters against their rules, runs the action's
 * steps in order through reflection, and writes one JSON reply. The action name picks an
 * ActionBean from the shared FrameworkConstant.hmAction registry, and that bean's declared
 * parameters drive both context building and validation. Replies go through p, which writes UTF-8
 * text or a zip and closes the response stream, so callers return right after writing. Failures
 * write success false with an errors object, rolling back the connection for JDBC or Hibernate
 * transactions; success writes success true or the output values under root.
 */
package cn.ralmemex.framework.channel.json;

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
import cn.ralmemex.framework.po.Pager;
import cn.ralmemex.framework.service.FileServerService;
import cn.ralmemex.framework.service.MessageService;
import cn.ralmemex.framework.utils.ReflectHelper;
import cn.ralmemex.framework.validator.validators.ValidatorRules;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

/**
 * 通道层
 * 
 */
public class JSonChannel extends Channel 
{
    /** 判断返回结果是否是jsonp的结果 */
	private boolean isJsonp=false;
	/**
	 * Function name that getOutputResult wraps JSONP replies in, for example FJSONP({...}). It is
	 * used in place of the jsoncallback value, whose presence only sets isJsonp.
	 */
	private final String JsonpFunctionName="FJSONP";
	
	/**
	 *  构造函数
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public JSonChannel(ServletRequest request,ServletResponse response)throws Exception
	{
		// The servlet only constructs this object and then drops it, so a request is handled
		// during this call and isJsonp belongs to that one request.
		super(request,response);
	}
	
	public JSonChannel()
	{
		
	}

	/**
	 *  向响应中写入数据
	 * @param message
	 * @param os
	 * @throws Exception
	 */
	public static void p(String message, OutputStream os)
			throws Exception {
		// Only the exact, case-sensitive value none writes plain UTF-8 text; any other DefaultZip
		// value wraps the text as the single entry test.xml of a zip archive. Both branches close
		// their wrapper, which also closes os, so one response can go through p only once.
		if (JSonChannelServlet.ziptype.equals("none")) 
		{
			OutputStreamWriter out = new OutputStreamWriter(os, "utf-8");
			out.write(message);
			out.flush();
			out.close();
		} else {
			ZipEntry entry = new ZipEntry(
					"test.xml");
			ZipOutputStream out = new ZipOutputStream(os);
			out.putNextEntry(entry);
			out.write(message.getBytes("utf-8"));
			out.flush();
			// close() writes the zip's central directory before closing os; flushing alone would
			// leave the archive incomplete.
			out.close();
		}
	}
	
	
	  /**
     * 校验请求参数，校验失败时向响应写入错误信息
     * 
     * @param request
     * @param response
     * @return boolean
     * @throws Exception
     */
    @Override
	protected boolean executeTheValidate(ServletRequest request,ServletResponse response,DataContext context) throws Exception
    {
    	// Set before p writes, since headers can no longer change once the body has started; the
    	// charset matches the UTF-8 bytes that p produces.
    	response.setContentType("text/html; charset=utf-8");
    	boolean blnResult = true ;
		ActionContext ac = (ActionContext) context; 
		try
		{
			RequestDataContext rdc;
			rdc = (RequestDataContext) ac.getDataContext().getRequestDataContext();
			Object ooTmp = null;
			// An action with no registered definition skips every check, and the method returns
			// true.
			ooTmp = FrameworkConstant.hmAction.get(ac.getActionName());							
			if (ooTmp != null)
			{
				ActionBean ab = (ActionBean) ooTmp;
				List paras = ab.getActionContextData();				
				Iterator it = paras.iterator();	
				ActionContextDataBean acdbTmp =null;
				Object objTmp2 = null;				 
				while (it.hasNext())
				{
					acdbTmp = (ActionContextDataBean)it.next();						
					// Fetches this request's own copy of the declared parameter by name. If a
					// declared name is missing from the map, acdb is null, its use throws, and the
					// reply is FRAMEWORK-ERROR-00014.
					objTmp2 = rdc.getHmParaValue().get(acdbTmp.getName());		 
					ActionContextDataBean acdb=(ActionContextDataBean)objTmp2;
					// Output parameters are filled by the steps rather than the request, so only
					// inputs are checked; types other than string, file and array pass unchecked.
					if (acdb.isOutput()==false)
			    	{
						String paraType = acdb.getType();   
					     if("string".equalsIgnoreCase(paraType) || "file".equalsIgnoreCase(paraType))
							{ 
								Object oo = acdb.getValues();											
								// A missing value is passed as null. On the first failure the
								// reply carries the error code and context left on ac, and no
								// later parameter is checked.
								blnResult = ValidatorRules.getInstance().validate(oo == null ? null : oo.toString(), acdb.getA(), acdb.getRules(), ac);
								if (!blnResult)
								{				
									p(getFailedMessage(ac.getErrorCode(), ac.getErrorContext()).toString(),response.getOutputStream());
									return false;
								} 
							}
					     else if("array".equalsIgnoreCase(paraType))
							{
								 Object oo = acdb.getValues();											
								 // Multi-valued input is checked element by element: values
								 // ["5","abc"] check "5" and then "abc", stopping at the first
								 // that fails. An UploadFilePO[] is checked through each element's
								 // toString(), and a single or absent value goes to the else
								 // branch.
								 if (oo != null && oo.getClass().isArray())
								 {
									 Object[] os = (Object[])oo;
									 for(Object oTmp : os)
									 {									
										 blnResult = ValidatorRules.getInstance().validate(oTmp.toString(), acdb.getA(), acdb.getRules(), ac);
										 if (!blnResult)
										 {				
											 p(getFailedMessage(ac.getErrorCode(), ac.getErrorContext()).toString(),response.getOutputStream());
											 return false;
										 } 
									 }
								 }
								 else
								 {							 
									 blnResult = ValidatorRules.getInstance().validate(oo == null ? null : oo.toString(), acdb.getA(), acdb.getRules(), ac);
									 if (!blnResult)
										{				
											p(getFailedMessage(ac.getErrorCode(), ac.getErrorContext()).toString(),response.getOutputStream());
											return false;
										} 
								 }
							}
			    	}
				}
			}
		}
		catch(Exception e)
		{
			// Any exception during validation becomes the generic FRAMEWORK-ERROR-00014 reply
			// instead of propagating.
			p(getFailedMessage("FRAMEWORK-ERROR-00014", MessageService.getMessage("FRAMEWORK-ERROR-00014")).toString(), response.getOutputStream());
			return false;
		}
		
		// Still true when every checked value passed or when nothing was checked.
		return blnResult;
    }
	
	
    /**
     * 依次执行Action的各个步骤，并输出结果
     * @param request
     * @param response
     * @throws Exception
     */
    @Override
	public void executeTheAction(ServletRequest request,ServletResponse response,DataContext context) throws Exception
    {
    	String action = null;
    	// Counts steps from 1 as they start; when it equals the list size, the running step is the
    	// last one and its success triggers the reply.
    	int step = 0;
    	
    	response.setContentType("text/html; charset=utf-8");
		ActionContext ac = (ActionContext) context; 
		
		 
    	try
		{
			// Access control runs before any step. On refusal, r is appended to the message key,
			// so r = 2 gives FRAMEWORK-ERROR-ACL-2.
			int r = AccessControlManage.isAccess(request,response,context,FrameworkConstant.CHANNEL_JSON);
			if (r != AccessControlManage.PASS_OK)
			{
				try {
					// Only the JDBC and Hibernate transaction types roll back; other types go
					// straight to the reply. Errors from rollback or release are logged and
					// swallowed so the refusal is still written.
					switch (FrameworkConstant.TRANSACTION_TYPE) {
						case FrameworkConstant.TRANSACTION_TYPE_JDBC://JDBC
						case FrameworkConstant.TRANSACTION_TYPE_HIBERNATE:
							ac.getConection().rollback();							
							ConnectionHelper.finalRelease(ac.getConection());
							logger.debug("**********************JDBC 事务回滚**********************");
							break;
						default :
					}
				} catch (Throwable th) {
					logger.error(th.getMessage(), th);
				}
				p(getFailedMessage("FRAMEWORK-ERROR-ACL-"+r, MessageService.getMessage("FRAMEWORK-ERROR-ACL-"+r)).toString(),response.getOutputStream());
				return;
			} 
			action = ac.getActionName();
			if (action != null && action.length() > 0)
			{
				action = action.trim();				
				Object obj =  FrameworkConstant.hmAction.get(action);					 
				// An unregistered name writes nothing in this method; only the finally block runs.
				if (obj != null)	 
				{
					ActionBean ab = (ActionBean) obj;
					List stepList = ab.getActionSteps();
					ActionStepBean asb = null;
					Iterator it = stepList.iterator();
					Object stepInstance = null;
					Class cls = null;	 
					Method method = null;
					Object result=null;
					while (it.hasNext())
					{
						step++;
						asb =(ActionStepBean)it.next();
						// Each step class is loaded and instantiated anew for every request, so
						// steps keep no state between requests and need an accessible no-argument
						// constructor.
						cls = ReflectHelper.classForName(asb.getClassname());
						stepInstance = cls.newInstance();       		
						// getMethod matches parameter types exactly, so a step must declare
						// execute with the runtime class of context, not with a supertype or an
						// interface.
						method = cls.getMethod("execute", new Class[] {context.getClass()});
						try
						{    
							result = method.invoke(stepInstance,new Object[] {context}); 
							// Success requires the returned value's string form to be "1". Any
							// other value fails the action, and a null result throws and is
							// handled by the catch below.
							if (result.toString().equals("1"))//执行成功
							{
								// Intermediate successes write nothing; only the last step's
								// success produces the reply, so a one-step action replies right
								// after its single step.
								if (step == stepList.size())
								{
									try
									{
										/*
										 * 如果最后一步的执行结果是成功，则输出通道得到的结果
										 */
										List outputResult = ac.getOutputResult();
										// With output parameters, their values go under root;
										// without any, the reply is the plain success object.
										if(outputResult.size()>0){//有输出项
											p(getOutputResult(outputResult,ac).toString(),response.getOutputStream()); 
										}else{//无输出，返回成功											
											p(getSuccessMessage().toString(),response.getOutputStream());
										}
									}
									catch(Exception e)
									{
										// If building or writing the output fails,
										// FRAMEWORK-ERROR-00003 is written and the error is
										// logged, and the method then reaches the finally block.
										p(getFailedMessage("FRAMEWORK-ERROR-00003", MessageService.getMessage("FRAMEWORK-ERROR-00003")).toString(),response.getOutputStream());
										logger.error("输出结果出错", e);
									}
								}
							}else//执行失败
							{
								try {
									switch (FrameworkConstant.TRANSACTION_TYPE) {
										case FrameworkConstant.TRANSACTION_TYPE_JDBC://JDBC
										case FrameworkConstant.TRANSACTION_TYPE_HIBERNATE:
											// Undoes what earlier steps of this request did
											// through the shared connection before the step's
											// error is reported from ac.
											ac.getConection().rollback();							
											logger.debug("**********************JDBC 事务回滚**********************");
											break;
										default :
									}
								} catch (Throwable th) {
									logger.error(th.getMessage(), th);
								}
								p(getFailedMessage(ac.getErrorCode(), ac.getErrorContext()).toString(),response.getOutputStream());
								return;
							}
						}
						catch(Exception e)
						{
							try {
								switch (FrameworkConstant.TRANSACTION_TYPE) {
									case FrameworkConstant.TRANSACTION_TYPE_JDBC://JDBC
									case FrameworkConstant.TRANSACTION_TYPE_HIBERNATE:
										ac.getConection().rollback();							
										logger.debug("**********************JDBC 事务回滚**********************");
										break;
									default :
								}
							} catch (Throwable th) {
								logger.error(th.getMessage(), th);
							}
							logger.error(e.getMessage(),e);
							// Exceptions thrown inside a step arrive wrapped in
							// InvocationTargetException; stepError reports the step's own.
							String[] error = stepError(e);
							// The first element becomes the reply's error code and the second its
							// message.
							p(getFailedMessage(error[0], error[1]).toString(),response.getOutputStream());
							return;
						}
					}
				}
			}
			else
			{
				// A missing or empty action name rolls back and answers with
				// FRAMEWORK-ERROR-ACL-4.
				try {
					switch (FrameworkConstant.TRANSACTION_TYPE) {
						case FrameworkConstant.TRANSACTION_TYPE_JDBC://JDBC
						case FrameworkConstant.TRANSACTION_TYPE_HIBERNATE:
							ac.getConection().rollback();
							logger.debug("**********************JDBC 事务回滚**********************");
							break;
						default :
					}
				} catch (Throwable th) {
					logger.error(th.getMessage(), th);
				}
				p(getFailedMessage("FRAMEWORK-ERROR-ACL-4", MessageService.getMessage("FRAMEWORK-ERROR-ACL-4")).toString(),response.getOutputStream());
			}
		}
		catch(Exception e)
		{
			// Exceptions outside the step loop reach the caller after the finally block has
			// released the connection.
			throw e;	
		}
		finally
		{
			// Runs on every exit, including the early returns, so the connection held by ac is
			// released after the reply.
			ConnectionHelper.finalRelease(ac.getConection()); 
		} 
    }
    
    /**
     * Reply for a last step that succeeds with no output parameters: {"success":true}.
     */
    private StringBuffer getSuccessMessage(){
    	JSONObject json = new JSONObject();    	
    	json.accumulate("success", true);
    	return new StringBuffer(json.toString());
    }
    
    public static StringBuffer getFailedMessage(String errorcode, String errmsg) 
    {
    	JSONObject json = new JSONObject(); 
    	HashMap hm=new HashMap();
    	hm.put("errorcode", errorcode);
    	hm.put("errmsg", errmsg);
    	json.accumulate("success", false);
    	json.accumulate("errors", hm);
    	return new StringBuffer(escapeMarkupChars(json.toString()));
    }
    
    /**
     * 将JSON文本中的 &lt; &gt; &amp; 转为unicode转义，JSON语义不变
     * @param json
     * @return String
     */
    private static String escapeMarkupChars(String json) {
    	// Null passes through unchanged.
    	if (json == null) {
    		return null;
    	}
    	return json.replace("<", "\\u003c").replace(">", "\\u003e").replace("&", "\\u0026");
    }
    
    
    /**
     * A ComboPager becomes {"page":pager,"rs":rows}; any other non-null value is wrapped in a
     * one-element list so clients always read rs as an array. A null value adds no entry. The
     * result goes into hm and the returned buffer stays empty.
     */
    private StringBuffer doOtherType(ActionContextDataBean acdb,ActionContext ac,HashMap hm){
    	StringBuffer sb = new StringBuffer();
    	Object obj=acdb.getValues(); 
    	if(obj!=null){ 
    		if(obj instanceof ComboPager ){//pager
    			ComboPager cp=(ComboPager)obj;
    			Pager pager =cp.getPager(); 
    			HashMap hmPage=new HashMap();
    			hmPage.put("page", pager);
    			hmPage.put("rs", cp.getRs()); 
    			hm.put(acdb.getName(), hmPage);
    		}else{			   
    			List list=new LinkedList();
    			list.add(obj);
    			HashMap hmTmp=new HashMap();
    			//list是数组类型，所以rs是要实现array的API
    			hmTmp.put("rs",list);
    			hm.put(acdb.getName(), hmTmp);
    		}
    	} 
    	return sb;
    }
    
    /**
     * Puts the values under rs unchanged, so values ["a","b"] for output users give
     * users:{rs:["a","b"]}. Unlike doOtherType, it adds the entry even when the values are null.
     */
    private StringBuffer doArrayType(ActionContextDataBean acdb,ActionContext ac,HashMap hm){
    	StringBuffer sb = new StringBuffer();
    	HashMap hmTmp=new HashMap();
    	hmTmp.put("rs",acdb.getValues()); 
    	hm.put(acdb.getName(), hmTmp); 
    	return sb;
    }
    
    private StringBuffer getOutputResult(List outputResult,ActionContext ac){
    	StringBuffer sb = new StringBuffer();
    	ActionContextDataBean acdb = null;
    	JSONObject json = new JSONObject();
    	HashMap hm=new HashMap();    	
    	json.accumulate("success", true);
    	// Entries are keyed by parameter name in a HashMap, so a repeated name keeps only the last
    	// value and the key order in the JSON is not fixed.
    	for(Object o : outputResult){
    		acdb=(ActionContextDataBean)o;
    		if(acdb.getType().equalsIgnoreCase("array")){
    			doArrayType(acdb, ac, hm);
    		}else{
    			doOtherType(acdb, ac, hm);
    		} 
    	} 
    	// Full shape: {"success":true,"root":{name:{...}}}, for example
    	// {"success":true,"root":{"users":{"rs":["a","b"]}}}.
    	json.accumulate("root", hm);
    	sb.append(escapeMarkupChars(json.toString()));
    	// Escaping happens before wrapping, so the JSONP form is FJSONP( ... ) around the already
    	// escaped JSON.
    	if(isJsonp){//返回jsonp
    		return new StringBuffer(JsonpFunctionName).append("(").append(sb).append(")");
    	}
    	return sb;
    }

    
	/**
     * 构造RequestDataContext对象
     * @param request
     * @param response
     * @throws Exception
     */
	@Override
	protected RequestDataContext buildRequestDataContext(ServletRequest request,ServletResponse response)throws Exception 
	{
		
		RequestDataContext rdc = null;
		
		StringBuffer sbParam = new StringBuffer("参数与值：{ action*=(");	
		// The action name is read as a plain parameter, and its raw value, even null, goes into
		// the log line before the checks below.
		String action = request.getParameter("action"); //取Action的名称 
		String jsoncallback = request.getParameter("jsoncallback");//jsonp支跨域 
		// Any jsoncallback value, the empty string included, switches the success reply to JSONP.
		if(jsoncallback!=null){
			isJsonp=true;
		}
		sbParam.append(action).append(")  ");
		if (action != null && action.length() > 0)
		{
			
			action = action.trim();
			// An unregistered name throws FRAMEWORK-ERROR-JSON-001; a missing or empty name throws
			// FRAMEWORK-ERROR-JSON-002 from the outer else.
			Object obj =  FrameworkConstant.hmAction.get(action);
			
			if (obj != null)	 
			{ 
				ActionBean ab = (ActionBean) obj;
				
				List paraList = ab.getActionContextData();
				ActionContextDataBean acdb1 = null;
				ActionContextDataBean acdb = null;
				rdc = new RequestDataContext((HttpServletRequest)request);
				rdc.setActionName(action);
				Iterator it = paraList.iterator();
				String paraName = null;
				String paraType = null;
				String[] paraValues = null;
				while (it.hasNext())
				{
					acdb1 = (ActionContextDataBean)it.next();
					// Values are set on the clone, so the parameter declared in the shared action
					// definition is not written by this request.
					acdb=(ActionContextDataBean)acdb1.clone();
					paraName = acdb.getName();
					paraType = acdb.getType();
					sbParam.append(paraName);
					if ("array".equalsIgnoreCase(paraType)) 
					{
						// Array parameters keep every value of a repeated parameter; when the
						// parameter is absent, setValues is skipped and the values stay as cloned.
						paraValues = request.getParameterValues(paraName);
						if(acdb.isOutput()){
							sbParam.append("<output>");
						}
						sbParam.append("=[");
						if (paraValues != null)
						{ 							
							acdb.setValues(paraValues);
							for (int i = 0; i<paraValues.length; i++) {
								sbParam.append(paraValues[i]);
								if (i != paraValues.length-1) {
									sbParam.append(",");
								}
							} 
						}
						sbParam.append("]");
					} 
					else 
					{
						// Scalar parameters keep only the first value from getParameter; an absent
						// one stores null and appears as (null) in the log.
						acdb.setValues(request.getParameter(paraName));
						sbParam.append("=(").append(request.getParameter(paraName)).append(")");
					}
					rdc.setActionContextDataBean(paraName,acdb);
					sbParam.append("  ");
				}
				
				
				sbParam.append("  }");
				// Parameters are logged as name=(value) or name=[v1,v2], with <output> marking
				// output arrays. For example, action login with user tom and roles a, b logs
				// action*=(login)  user=(tom)  roles=[a,b].
				logRequestInfo(request,sbParam);
				rdc.setActionParamsString(sbParam.toString());
			} else{
				throw new FramewokException("FRAMEWORK-ERROR-JSON-001", MessageService.getMessage("FRAMEWORK-ERROR-JSON-001"));				 
			}
		} 
		else
		{ 
			throw new FramewokException("FRAMEWORK-ERROR-JSON-002", MessageService.getMessage("FRAMEWORK-ERROR-JSON-002"));		
		}
		return rdc;
	}
	
	
	/**
     * 构造RequestDataContext对象（含上传文件的请求）
     * @param request
     * @param response
     * @throws Exception
     */
    @Override
	protected RequestDataContext buildRequestDataContext2(ServletRequest request,ServletResponse response)throws Exception 
	{
    	ArrayList alParams = new ArrayList();	 
		ArrayList alFileItems = new ArrayList();		
		try{
			UploadUtils.uploadFile2((HttpServletRequest)request,(HttpServletResponse)response,alParams,alFileItems);
		}catch(Exception e){
			// An upload error keyed FRAMEWORK-ERROR-00018 is raised again under
			// FRAMEWORK-ERROR-JSON-00018 with its message kept; every other failure becomes
			// FRAMEWORK-ERROR-JSON-00013 with the configured message.
			if(e instanceof FramewokException){
				FramewokException fe=(FramewokException)e;
				String key=fe.getKey();
				String message=fe.getMessage();
				if(key.equalsIgnoreCase("FRAMEWORK-ERROR-00018")){
					throw new FramewokException("FRAMEWORK-ERROR-JSON-00018", message);
				}
			}
			throw new FramewokException("FRAMEWORK-ERROR-JSON-00013", MessageService.getMessage("FRAMEWORK-ERROR-JSON-00013"));		
		}
	 
		UpdateFileParse ufp = new UpdateFileParse(alParams,alFileItems); 
		RequestDataContext rdc = null;
		
		StringBuffer sbParam = new StringBuffer("参数与值：{ action*=(");	
		String action = ufp.getString("action");
		// Falls back to an upper-case ACTION field when action is missing or empty.
		if(action==null||action.equals("")){
			action = ufp.getString("ACTION"); 
		}
		String jsoncallback = ufp.getString("jsoncallback");//jsonp支跨域 
		if(jsoncallback!=null){
			isJsonp=true;
		}
		sbParam.append(action).append(")  ");
		if (action != null && action.length() > 0)
		{			
			action = action.trim();
			Object obj =  FrameworkConstant.hmAction.get(action);
			
			if (obj != null)	 
			{ 
				ActionBean ab = (ActionBean) obj;
				
				List paraList = ab.getActionContextData();
				ActionContextDataBean acdb1 = null;
				ActionContextDataBean acdb = null;
				rdc = new RequestDataContext((HttpServletRequest)request);
				rdc.setActionName(action);
				Iterator it = paraList.iterator();
				String paraName = null;
				String paraType = null;
				String sMaxSize ="";
				long maxSize = 0; 
			 
			    // The action's own size limit applies when its sMaxSize text is non-empty;
			    // otherwise the FileServerService defaults apply. The same limit and the key
			    // FRAMEWORK-ERROR-JSON-00018 are passed for every parameter.
			    if(ab.getSMaxSize().length()>0)
			    {
			    	sMaxSize = ab.getSMaxSize();
			    	maxSize = ab.getMaxSize();
			    }else{
					sMaxSize = FileServerService.sMaxUploadSize;
					maxSize = FileServerService.maxuploadsize;
			    }
			    
				while (it.hasNext())
				{
					acdb1 = (ActionContextDataBean)it.next();
					acdb=(ActionContextDataBean)acdb1.clone();
					paraName = acdb.getName();
					paraType = acdb.getType();
					sbParam.append(paraName);
					// Unlike the non-multipart builder, this one logs the output mark for every
					// parameter type.
					if(acdb.isOutput()){
						sbParam.append("<output>");
					}
					if ("array".equalsIgnoreCase(paraType)) 
					{ 
						sbParam.append("=[");
						ArrayList alTmp = ufp.gets(paraName,sMaxSize,maxSize,"FRAMEWORK-ERROR-JSON-00018");
						// After gets, the return type selects how alTmp is stored: 0 stores null,
						// 1 stores form strings as String[], and 2 stores uploads as
						// UploadFilePO[] and logs their file names. Any other value leaves the
						// values as cloned.
						switch(ufp.getReturnType())
						{
							case 0:
								acdb.setValues(null);
								break;
							case 1: 
								String[] strs = (String[])alTmp.toArray(new String[0]);
								acdb.setValues(strs);
								for (int i = 0; i<strs.length; i++) {
									sbParam.append(strs[i]);
									if (i != strs.length-1) {
										sbParam.append(",");
									}
								}
								break;
							case 2:
								UploadFilePO[] ufps = (UploadFilePO[])alTmp.toArray(new UploadFilePO[0]);
								acdb.setValues(ufps);
								for (int i = 0; i<ufps.length; i++) {
									sbParam.append(ufps[i].getFileName());
									if (i != ufps.length-1) {
										sbParam.append(",");
									}
								}
								break;
						}
						sbParam.append("]");
					} 
					else 
					{
						// Scalar parameters store whatever get returns and log its string form.
						Object objR = ufp.get(paraName,sMaxSize,maxSize,"FRAMEWORK-ERROR-JSON-00018");
						acdb.setValues(objR);
						sbParam.append("=(").append(objR).append(")");						
					}
					rdc.setActionContextDataBean(paraName,acdb);
					sbParam.append("  ");
				}
				
				
				sbParam.append("  }");
				logRequestInfo(request,sbParam);
				rdc.setActionParamsString(sbParam.toString());
			} else
				throw new FramewokException("FRAMEWORK-ERROR-JSON-001", MessageService.getMessage("FRAMEWORK-ERROR-JSON-001"));
		} 
		else
		{ 
			throw new FramewokException("FRAMEWORK-ERROR-JSON-002", MessageService.getMessage("FRAMEWORK-ERROR-JSON-002"));
		}
		
		return rdc;
	}
	
	
	/**
	 * 构造SessionDataContext对象
	 * @param request
	 * @param response
	 * @return  SessionDataContext
	 */
	@Override
	protected SessionDataContext buildSessionDataContext(ServletRequest request,ServletResponse response)
	{
		HttpServletRequest httpRequest = (HttpServletRequest)request;
    	SessionDataContext sdc = null;
		// getSession(true) creates a session when the request has none, so every JSON request ends
		// up with one.
		sdc = new SessionDataContext(FrameworkConstant.hmSession,httpRequest.getSession(true));
		return sdc;
	}
	
	
	/**
     * 取得对应这个通道类型的名称
     * @return String
     */
    @Override
	protected String getChannelInfo()
    {
        // Fixed channel name returned to the superclass.
        return "JSonChannel";
    }
    
    /**
     * printResult
     * @param request
     * @param response
     */
    @Override
	protected void printResult(ServletRequest request,ServletResponse response)throws Exception
    {
    }
    
   

	 /**
	  * Shared by the static helper p's callers and all instances; as a static field it is
	  * initialised with the class, before any request.
	  */
	 private static Logger logger = LogService.newInstance().getLogger(JSonChannel.class.getName());
}
