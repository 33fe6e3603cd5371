/*
 * Request-scoped parameter store built around one HttpServletRequest. Values live as
 * ActionContextDataBean entries in the inherited hmParaValue map, and putParaToRequest publishes
 * that map on the request.
 */
package cn.ralmemex.framework.context;

import cn.ralmemex.framework.actions.ActionContextDataBean;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 保存请求参数的数据上下文
 * 
 */
public class RequestDataContext extends SubDataContext
{
    private HttpServletRequest request=null;
    public RequestDataContext(HttpServletRequest request )
    {
    	this.request=request;
    }
    public Map getHmParaValue()
	{
		return hmParaValue;
	}
    
    /**
     * 此函数操作的值，全在hmParaValue内
     * @param paraName
     * @param defaultValue
     */
    public void  setValue(String paraName,Object defaultValue)
    {
    	// When the inherited lookup finds no bean, the value is dropped; otherwise the updated
    	// bean is stored back under paraName.
    	ActionContextDataBean acdb=getActionContextDataBean(paraName);
    	if (acdb !=null)
    	{
    	 acdb.setValues(defaultValue);
    	 // 也是存在hmParaValue中
    	 hmParaValue.put(paraName,acdb);
    	}
    }
    
    public void putParaToRequest()
    {   
    	// Stores the map itself, not a copy, under "hmRequestData", so later setValue calls stay
    	// visible to whatever reads that attribute.
    	request.setAttribute("hmRequestData", hmParaValue);  
    }
    

    public Object getValue(String paraName)
    {
    	ActionContextDataBean acdb=this.getActionContextDataBean(paraName);
    	Object value=null;
    	if (acdb!=null)
    	{
    		value=acdb.getValues();
    	}
    	return value;
    }
    
    /**
     * 测试参数名称是否在context中
     * 
     * @param paraName
     *            参数名称
     * @return 如果在，返回true;否则，返回false
     */
    public boolean isInScope(String paraName)
    {
    
		// A key mapped to null counts as out of scope.
		if (hmParaValue.get(paraName)!=null)
		{
			 return true;
		}
    	
    	return false;
    }
    
}
