/*
 * Session-scoped parameter store that keeps ActionContextDataBean entries in the session attribute
 * "hmSessionData" and reads that attribute again on every call. The constructor seeds the
 * attribute once per session, guided by the shared FrameworkConstant.hmSessionId registry.
 * getValue, setValue and isInScope then work only on names already present in the seeded map.
 */
package cn.ralmemex.framework.context;

import cn.ralmemex.framework.actions.ActionContextDataBean;
import cn.ralmemex.framework.core.FrameworkConstant;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;

/**
 * 本类的属性都来自于session中保存的数据（属性"hmSessionData"）
 * 
 */
public class SessionDataContext extends SubDataContext
{
	private HttpSession httpSession=null;
	
	public SessionDataContext(HashMap hmSessionData , HttpSession session )
	{
		httpSession = session;
		Object oTmp = FrameworkConstant.hmSessionId.get(session.getId());
		// Seeding runs only when the registry marks this session id as not yet initialised. An id
		// missing from the registry, or already marked, leaves the session untouched.
		if (oTmp != null && FrameworkConstant.SessionId_NOT_INIT.equals((String) oTmp))
		{
			// 标识这个session已经使用过一次
			FrameworkConstant.hmSessionId.put(session.getId(), FrameworkConstant.SessionId_HAS_INIT);
			HashMap hmTmp = new HashMap();
			Object[] entries = hmSessionData.entrySet().toArray();
			for (Object oEntry : entries)
			{
				Map.Entry e = (Map.Entry) oEntry;
				ActionContextDataBean acdbTmp = (ActionContextDataBean) e.getValue();
				// Copies only the name, output flag and type into a new bean, so the session gets
				// its own beans without the template's values.
				ActionContextDataBean acdb = new ActionContextDataBean();
				acdb.setName(acdbTmp.getName());
				acdb.setOutput(acdbTmp.isOutput());
				acdb.setType(acdbTmp.getType());
	
				hmTmp.put(e.getKey().toString(), acdb);
	
			}
						
            session.setAttribute("hmSessionData",hmTmp);
		}
	
	}
	
	

	public Object getValue(String paraName)
	{
		Object obj=null;
		obj=httpSession.getAttribute("hmSessionData");
		if (obj != null)
		{
			ActionContextDataBean acdb = null;
			
		    HashMap hmTmp=(HashMap) obj;
			Object objTmp=hmTmp.get(paraName);
	    
			if (objTmp!=null)
			{
				 acdb = ( ActionContextDataBean)objTmp;
				 return acdb.getValues();
			}
		}
		return null;
		
	};

	public void setValue(String paraName , Object defaultValue)
	{    
		Object obj=null;
		
		obj=httpSession.getAttribute("hmSessionData");
		if (obj != null)
		{
			ActionContextDataBean acdb = null;
			
		    HashMap hmTmp=(HashMap) obj;
			Object objTmp=hmTmp.get(paraName);
	    
			if (objTmp!=null)
			{
				 acdb = ( ActionContextDataBean)objTmp;
				 // The bean is changed in place and no setAttribute follows, so the change is seen
				 // through the bean the session map already holds.
				 acdb.setValues(defaultValue);
			}
		}
		
	}

	/***
	 * 测试参数名称是否在Session中
	 * 
	 * 
	 * @return 如果在，返回true，若无，,返回false;
	 */
	public boolean isInScope(String paraName)
	{
		try
		{
			if (httpSession == null)
				return false;
			
			Object obj=null;
			obj = httpSession.getAttribute("hmSessionData");
			if (obj == null)
			{
				return false;
			}
			else
			{   this.hmParaValue=(HashMap) obj;
				if (hmParaValue.get(paraName) !=null)
				     return true;
			
				return false;
			}
		}
		catch (Exception e)
		{
			// Any failure, such as a non-HashMap attribute or an invalidated session, is reported
			// as not in scope.
			return false;
		}
	}

}
