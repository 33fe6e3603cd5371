/*
 * Per-request facade that action code uses to reach request, session and parameter data through
 * one object. It holds the servlet request, response and session, a JDBC connection, a channel
 * number, and the last error code and message, each filled in by its own setter. All typed
 * parameter reads and writes, scope checks and output collection are forwarded to a
 * ComboDataContext. That ComboDataContext must be supplied through setDataContex before any of
 * those methods is called. The setErrorContext overloads format a message with MessageFormat, keep
 * it for later reads and log it at warn or error level.
 */
package cn.ralmemex.framework.context;

import cn.ralmemex.framework.exception.UserOperationException;
import cn.ralmemex.framework.fileserver.UploadFilePO;
import cn.ralmemex.framework.log.LogService;
import cn.ralmemex.framework.log.Logger;

import java.sql.Connection;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ActionContext implements DataContext
{
		/**
		 * Stays null until setHttpRequest is called; getRemoteAddr, getRemoteHost and
		 * getRemotePort dereference it without a check, so the request must be set before they are
		 * used.
		 */
		private HttpServletRequest httpRequest=null;
		private HttpServletResponse httpResponse =null;
		
		/**
		 * A plain int, so it reads 0 until setChannelName is called.
		 */
		private int channelName;
		
	    /**
	     * Stays null until setHttpSession is called; every session helper below reads through it
	     * directly.
	     */
	    private HttpSession httpSession = null;
	   
	    /**
	     * 设置HttpSession对象 
	     * @param httpSession 
	     * 
	     */
	    public void setHttpSession(HttpSession httpSession)
	    {
	        this.httpSession = httpSession;
	    }
	    
	    /**
	     * 获取HttpSession对象 
	     * @return HttpSession
	     */
	    public HttpSession getHttpSession()
	    {
	        return httpSession;
	    }
	    
	    /**
	    * 获取用户请求的源IP地址
	    * @return 请求源IP地址 
	    * */
	    public String getRemoteAddr()
	    {
	      return httpRequest.getRemoteAddr();      
	    }
	    /**
	    * 获取此请求由发送的客户端的完全限定名称
	    * @return 客户端主机的名称 
	    * */
	    public String getRemoteHost()
	    {
	        return httpRequest.getRemoteHost();       
	    }
	    /**
	    * 获取发送此请求的客户端或上一个代理的Internet协议 (IP) 源端口
	    * @return 客户端或上一个代理的 Internet 协议 (IP) 源端口 
	    * */
	    public int getRemotePort()
	    {
	         return httpRequest.getRemotePort();   
	    }
	    
	    /**
	     * 获取Session Id
	     * 
	     * @return String 返回Session Id 
	     */
	    public String getHttpSessionId()
	    {
	        return httpSession.getId();
	    }

	    /**
	     * 获取Session值 
	     * @param key 名称
	     * @return Object 返回值 
	     */
	    public Object getSessionValue(String key)
	    {
	        return httpSession.getAttribute(key);
	    }

	    /**
	     * 设置Session值 
	     * @param key session名称
	     * @param obj 设置值 
	     */
	    public void setSessionValue(String key, Object obj)
	    {
	        httpSession.setAttribute(key, obj);
	    }

	    /**
	     * 删除Session值 
	     * @param key 名称 
	     */
	    public void removeSessionValue(String key)
	    {
	        httpSession.removeAttribute(key);
	    }

	    /**
	     * http session 失效
	     */
	    public void httpSessionInvalidate()
	    {
	        // After invalidation the servlet container rejects attribute calls on this session
	        // with IllegalStateException, so getSessionValue, setSessionValue and
	        // removeSessionValue must not be used on it afterwards.
	        httpSession.invalidate();
	    }
	    
		/**
		 * Handed in by setConection; this class only stores and returns it and never opens or
		 * closes it.
		 */
		private Connection conection=null;

		/**
		 * Shared by all instances; every setErrorContext overload writes to it.
		 */
		private static Logger logger = LogService.newInstance().getLogger(ActionContext.class.getName());
		/**
		 * Holds the message of the most recent setErrorContext call; each call overwrites it
		 * together with errorCode.
		 */
		private String errorContents=null;

		public String getErrorContext()
		{
			return errorContents;
		};

		private String errorCode =null;

		public String getErrorCode()
		{
			return errorCode;
		};

		/**
		 * Stores the text as given, without MessageFormat, so any {0} placeholders stay literal. A
		 * UserOperationException is logged at warn level, any other throwable at error level, each
		 * time with its stack trace.
		 */
		public void setErrorContext(String errorCode, String errorContents,
				  Throwable throwable)
		{
			this.errorCode=errorCode;
			this.errorContents=errorContents;
			if (throwable instanceof UserOperationException) {
				logger.warn("errorCode=" + errorCode + " Contents="
						+ this.errorContents);
				logger.warn(throwable.getMessage(), throwable);
			} else {
				logger.error("errorCode=" + errorCode + " Contents="
						+ this.errorContents);
				logger.error(throwable.getMessage(), throwable);
			}
		}

		/**
		 * Wraps the single argument in a one-element array so it fills only {0}, even when arg1 is
		 * itself an array. For example, contents "Order {0} not found" with arg1 "A7" stores
		 * "Order A7 not found".
		 */
		public void setErrorContext(String errorCode, String errorContents,
				Object arg1,  Throwable throwable)
		{
			this.errorCode=errorCode;
			Object[] variables = new Object[1];
         	variables[0] = arg1;
         	this.errorContents=MessageFormat.format(errorContents, variables);
         
         if (throwable instanceof UserOperationException) {
				logger.warn("errorCode=" + errorCode + " Contents="
						+ this.errorContents);
				logger.warn(throwable.getMessage(), throwable);
			} else {
				logger.error("errorCode=" + errorCode + " Contents="
						+ this.errorContents);
				logger.error(throwable.getMessage(), throwable);
			}

		};

	
		/**
		 * Varargs form: args fill {0}, {1} and so on in order. It is chosen when the throwable
		 * comes straight after the message, as in setErrorContext(code, text, ex, a, b); arguments
		 * placed before the throwable select the fixed-arity overloads instead.
		 */
		public void setErrorContext(String errorCode, String errorContents,
				Throwable throwable,Object...args)
		{
			this.errorCode=errorCode;
			
         	this.errorContents = MessageFormat.format(errorContents, args);
         	
			 if (throwable instanceof UserOperationException) {
					logger.warn("errorCode=" + errorCode + " Contents="
							+ this.errorContents);
					logger.warn(throwable.getMessage(), throwable);
				} else {
					logger.error("errorCode=" + errorCode + " Contents="
							+ this.errorContents);
					logger.error(throwable.getMessage(), throwable);
				}

		}
		
		
		/**
		 * Has no throwable, so it always logs at error level and records no stack trace. A call
		 * whose only extra argument is a Throwable resolves to the three-parameter overload
		 * instead, because Java matches fixed-arity signatures before varargs.
		 */
		public void setErrorContext(String errorCode, String errorContents,Object...args)
		{
			this.errorCode=errorCode;
			
         	this.errorContents = MessageFormat.format(errorContents, args);
         	
    		logger.error("errorCode=" + errorCode + " Contents="
    				+ this.errorContents);
		}
		
		/**
		 * Same as the one-argument form, with arg1 and arg2 filling {0} and {1}.
		 */
		public void setErrorContext(String errorCode, String errorContents,
				Object arg1, Object arg2,  Throwable throwable)
		{
			this.errorCode=errorCode;
			Object[] variables = new Object[2];
         	variables[0] = arg1;
         	variables[1] = arg2;
         	this.errorContents=MessageFormat.format(errorContents, variables);
         
         if (throwable instanceof UserOperationException) {
				logger.warn("errorCode=" + errorCode + " Contents="
						+ this.errorContents);
				logger.warn(throwable.getMessage(), throwable);
			} else {
				logger.error("errorCode=" + errorCode + " Contents="
						+ this.errorContents);
				logger.error(throwable.getMessage(), throwable);
			}

		}
		
		/**
		 * Three-argument form: arg1, arg2 and arg3 fill {0}, {1} and {2}.
		 */
		public void setErrorContext(String errorCode, String errorContents,
				Object arg1, Object arg2,Object arg3,  Throwable throwable)
		{
			this.errorCode=errorCode;
			Object[] variables = new Object[3];
         	variables[0] = arg1;
         	variables[1] = arg2;
         	variables[2] = arg3;
         	this.errorContents=MessageFormat.format(errorContents, variables);
         
         if (throwable instanceof UserOperationException) {
				logger.warn("errorCode=" + errorCode + " Contents="
						+ this.errorContents);
				logger.warn(throwable.getMessage(), throwable);
			} else {
				logger.error("errorCode=" + errorCode + " Contents="
						+ this.errorContents);
				logger.error(throwable.getMessage(), throwable);
			}

		}

		
		/**
		 * Every typed accessor from here to setUploadFilePOs forwards unchanged to combo. Combo
		 * must be set through setDataContex first, or these calls fail with NullPointerException.
		 */
		public Double getDoubleValue(String paraName,Double defaultValue)
		{
			return combo.getDoubleValue(paraName,defaultValue);
		}
		
		public Double getDoubleValue(String paraName)
		{
			return combo.getDoubleValue(paraName);
		}
		
		public Float getFloatValue(String paraName, Float defaultValue)
		{
			return combo.getFloatValue(paraName,defaultValue);
		}
		public Float getFloatValue(String paraName)
		{
			return combo.getFloatValue(paraName);
		}
		
		public Integer getIntegerValue(String paraName, Integer defaultValue)
		{
			return combo.getIntegerValue(paraName,defaultValue);  
		}
		
		
		public Integer getIntegerValue(String paraName)
		{
			return combo.getIntegerValue(paraName);
		}
		
		public Long getLongValue(String paraName, Long defaultValue)
		{
			return combo.getLongValue(paraName,defaultValue);
		}
		
		public Long getLongValue(String paraName)
		{
			return combo.getLongValue(paraName);
		}
		
		public Object getObjValue(String paraName, Object defaultValue)
		{
			return combo.getObjValue(paraName,defaultValue);
		}
		
		public Object getObjValue(String paraName)
		{
			return combo.getObjValue(paraName);
		}
		

		public String getStringValue(String paraName, String defaultValue)
		{
			return combo.getStringValue(paraName,defaultValue);
		}
		
		public String getStringValue(String paraName)
		{
			return combo.getStringValue(paraName);
		}
		
		 
	    public UploadFilePO getUploadFilePO(String paraName)
	    {
			return combo.getUploadFilePO(paraName);
	    }
	    
	    public UploadFilePO[] getUploadFilePOs(String paraName)
	   {
			return combo.getUploadFilePOs(paraName);
	    }
	      
	    /***
		 * 测试参数名称是否在context中
		 * 
		 * @param paraName
		 *            参数名称
		 * @return 如果在，返回true;否则，返回false;         
		 */
	   public boolean isInScope(String paraName)
	   {
		   // True when any of combo's request, channel or session contexts holds the name.
		   return  combo.isInScope(paraName); 
	    }
	    
	    public List getOutputResult()
	    {
	    	// Concatenates the output lists of the request, channel and session contexts, in that
	    	// order.
	    	return combo.getOutputResult();
	    }
	    
	    
	    /***
		 * 返回输出结果集
		 * 
		 */
	    public HashMap getOutputResultHashMap()
	    {
	    	// When a key appears in several contexts, the session entry wins over channel and
	    	// channel over request, because combo merges them in that order with putAll.
	    	return combo.getOutputResultHashMap();
	    }
	    
	       
	    public void setArrayValue(String paraName,Object[] aDefaultValue)
	    {
	    	combo.setArrayValue(paraName,aDefaultValue);
	    }
	    
	    public Object[] getArrayValue(String paraName,Object[] aDefaultValue)
	    {
	    	return combo.getArrayValue(paraName, aDefaultValue);
	    }
	    
        public Object[] getArrayValue(String paraName)
        {
	    	return combo.getArrayValue(paraName);
	    }
	    
        public void setDoubleValue(String paraName,Double defaultValue)
        {
        	 combo.setDoubleValue(paraName, defaultValue);
        }
        
        
        public void setFloatValue(String paraName,Float defaultValue)
        {
         	combo.setFloatValue(paraName, defaultValue);
        }
		
		public void setIntValue(String paraName,Integer defaultValue)
		{
			combo.setIntValue(paraName, defaultValue);
		}
	    
		public void setLongValue(String paraName, Long defaultValue)
		{
			combo.setLongValue(paraName, defaultValue);
		}
		
		 
		public void setObjValue(String paraName, Object defaultValue)
		{
			combo.setObjValue(paraName, defaultValue);
		}
		
		public void setStringValue(String paraName, String defaultValue)
		{
			combo.setStringValue(paraName, defaultValue);
		}

		/**
	     * 设置参数名对应的UploadFilePO
	     * 
	     * @param paraName
	     *            
	     * @param ufo
	     *           
	     */
		public void setUploadFilePO(String paraName, UploadFilePO ufo)
		{
			combo.setUploadFilePO(paraName, ufo)  ;
		}
		
		public void setUploadFilePOs(String paraName, UploadFilePO[] ufo)
		{
			combo.setUploadFilePOs(paraName, ufo) ;
		}
		
		/**
		 * Returns the same mutable map on each call, so entries one caller adds are seen by every
		 * later caller on this context.
		 */
		public HashMap getActionPara()
		{
			return hmActionPara;
		}
		
		/**
		 * 得到功能执行的命令Key
		 * 
		 * @return String 命令key
		 */
		public String getActionKey() 
		{
			return actionKey;			
		}
		
		public void  setActionKey(String actionKey)
		{
			 this.actionKey=actionKey;
		}
		
		  /**
		   * Set only through setActionKey and kept here, not in combo.
		   */
		  private String actionKey = null;
		  private HashMap hmActionPara=new HashMap();
	    
	    public Object getValue(String paraName)
	    {
	    	// Reads from the first of request, channel and session that holds the name. Returns
	    	// null both when no context holds it and when the stored value is null.
	    	return combo.getValue(paraName);
	    }

		public void setValue(String paraName,Object defaultValue)
		{
			// Writes only into the first context that already holds the name; an unknown name is
			// dropped silently.
			combo.setValue(paraName, defaultValue);
		}
		/**
		 * Backs all parameter access and must be set through setDataContex before any parameter
		 * method runs.
		 */
		private ComboDataContext combo=null;
		
		/**
         * 设置ComboDataContext
         * @param combo
         */
        public void setDataContex(ComboDataContext combo)
        {
        	this.combo=combo;
        }
        
        /**
         *本类设置的值，保存在ComboDataContext中 
         * @return ComboDataContext
         */
        public ComboDataContext getDataContext()
        {
          return combo;
        }
        
        
		public Connection getConection()
		{
			return conection;
		}

		public void setConection(Connection conection)
		{
			this.conection = conection;
			
		}
		
		
		/**
		 * @return httpRequest
		 */
		public HttpServletRequest getHttpRequest() {
			return httpRequest;
		}
		/**
		 * @param httpRequest 设置 httpRequest
		 */
		public void setHttpRequest(HttpServletRequest httpRequest) {
			this.httpRequest = httpRequest;
		}
		
		/**
		 * @return httpResponse
		 */
		public HttpServletResponse getHttpResponse() {
			return httpResponse;
		}
		/**
		 * @param httpResponse 设置 httpResponse
		 */
		public void setHttpResponse(HttpServletResponse httpResponse) {
			this.httpResponse = httpResponse;
		}
		/**
		 * 得到ACTION名称
		 * @return 
		 */
		public String getActionName() {
			// Read from combo's request context, so combo needs a request context for this call.
			return combo.getActionName();
		}
		/**
		 * 设置ACTION名称
		 */
		public void setActionName(String actionName) {
			// Updates both the request context's action name and combo's own copy.
			combo.setActionName(actionName);;
		}
		
		/**
		 * * @return channelName
		 * 取得渠道名称
		 */
		public int getChannelName() {
			return channelName;
		}
		/**
		 * @param channelName 设置 channelName
		 */
		public void setChannelName(int channelName) {
			this.channelName = channelName;
		}
		
		/***
		 * 从RequestDataContext取得请求参数串
		 * @return
		 */
		public String getActionParamsString()
		{
			// getRequestDataContext is declared as DataContext, so it is cast back to
			// RequestDataContext to reach getActionParamsString. Combo and its request context
			// must both be set.
			return ((RequestDataContext)combo.getRequestDataContext()).getActionParamsString();
		}
}
