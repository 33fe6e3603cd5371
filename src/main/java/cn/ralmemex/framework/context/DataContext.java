/*
 * Contract shared by ActionContext and the request, channel and session contexts. It covers named
 * parameters that can be tested for presence and read or written either untyped or as String,
 * Integer, Long, Double, Float, Object or arrays, each typed getter also having a form that takes
 * a default value. It also carries an action key and a map of action parameters.
 */
package cn.ralmemex.framework.context;

import java.util.HashMap;

public interface DataContext
{

    
	/**
	 * 得到功能执行的命令Key
	 * 
	 * @return String 命令key
	 */
	public String getActionKey();
	
	public void  setActionKey(String actionKey);
	 
	 
	public HashMap getActionPara();

	/**
	 * 测试参数名称是否在context中
	 */
	public boolean isInScope(String paraName);

	public void setValue(String paraName, Object defaultValue);

	public Object getValue(String paraName);

	public void setObjValue(String key, Object obj);

	public Object getObjValue(String key);

	public Object getObjValue(String key, Object defaultValue);

	public void setStringValue(String paraName, String defaultValue);

	public String getStringValue(String paraName);

	public String getStringValue(String paraName, String defaultValue);

	public void setIntValue(String key, Integer defaultValue);

	public Integer getIntegerValue(String paraName);

	public Integer getIntegerValue(String paraName, Integer defaultValue);

	public void setLongValue(String key, Long defaultValue);

	public Long getLongValue(String paraName);

	public Long getLongValue(String paraName, Long defaultValue);

	public void setDoubleValue(String key, Double defaultValue);

	public Double getDoubleValue(String paraName);

	public Double getDoubleValue(String paraName, Double defaultValue);

	public void setFloatValue(String key, Float defaultValue);

	public Float getFloatValue(String paraName);

	public Float getFloatValue(String paraName, Float defaultValue);

	public void setArrayValue(String paraName, Object[] aDefaultValue);

	public Object[] getArrayValue(String paraName, Object[] aDefaultValue);

	public Object[] getArrayValue(String paraName);
}
