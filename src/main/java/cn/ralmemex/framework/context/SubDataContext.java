/*
 * Keeps one action's parameters as ActionContextDataBean entries in a synchronized map keyed by
 * parameter name, and offers typed reads and writes over them. Every typed getter goes through
 * getValue, which finds the bean and returns the value it holds. Every typed setter goes through
 * setValue, which writes only into a bean already placed with setActionContextDataBean. Beans must
 * therefore be registered before values can be set, and setting an unregistered name does nothing.
 * The output methods scan all beans and keep those flagged as output.
 */
package cn.ralmemex.framework.context;

import cn.ralmemex.framework.actions.ActionContextDataBean;
import cn.ralmemex.framework.fileserver.UploadFilePO;
import cn.ralmemex.framework.log.LogService;
import cn.ralmemex.framework.log.Logger;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/** 
 * 子数据上下文 
 * <br>根据channel-session|channle-request|action params |step one|step two... 继承关系,形成动作的数据上下文
 */

public class SubDataContext implements DataContext {
	protected String actionName=null;//动作名称,该属性是上下文的重要标识

	protected String actionParamsString="";//应用设定的任何字符串

	public String getActionName() {
		return actionName;
	}
	public String getActionParamsString() {
		return actionParamsString;
	}
	public void setActionParamsString(String actionParamsString) {
		this.actionParamsString = actionParamsString;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	} 

	/**
	 * Returns null; setActionKey below ignores its argument, so no key is kept.
	 */
	public String getActionKey() {
		return null;
	}



	public HashMap getActionPara() {
		return null;
	}



	/**
	 * Casts the stored value, so a value that is not an Object[] (a single String, for example)
	 * raises ClassCastException; a missing name gives null.
	 */
	public Object[] getArrayValue(String paraName) {
		Object obj=getValue(paraName);
		return obj==null?null:(Object[])obj;
	}

	public Object[] getArrayValue(String paraName, Object[] aDefaultValue) {
		Object obj=getValue(paraName);
		return obj==null?aDefaultValue:(Object[])obj;
	}

	/**
	 * The numeric getters treat both a missing value and the empty string as absent, and otherwise
	 * parse toString(): "12.5" gives 12.5, "" gives null or the default, and text such as "abc"
	 * throws NumberFormatException. A stored Double is also converted through its string form.
	 */
	public Double getDoubleValue(String paraName) {
		Object obj=getValue(paraName);
		return obj==null||obj.equals("")?null:Double.valueOf(obj.toString());
	}

	public Double getDoubleValue(String paraName, Double defaultValue) {
		Object obj=getValue(paraName);
		return obj==null||obj.equals("")?defaultValue:Double.valueOf(obj.toString());
	}

	public Float getFloatValue(String paraName) {
		Object obj=getValue(paraName);
		return obj==null||obj.equals("")?null:Float.valueOf(obj.toString());
	}

	public Float getFloatValue(String paraName, Float defaultValue) {
		Object obj=getValue(paraName);
		return obj==null||obj.equals("")?defaultValue:Float.valueOf(obj.toString());
	}

	public Integer getIntegerValue(String paraName) {
		Object obj=getValue(paraName);

		return obj==null||obj.equals("")?null:Integer.valueOf(obj.toString());
	}

	public Integer getIntegerValue(String paraName, Integer defaultValue) {
		Object obj=getValue(paraName);
		return obj==null||obj.equals("")?defaultValue:Integer.valueOf(obj.toString());
	}

	public Long getLongValue(String paraName) {
		Object obj=getValue(paraName);
		return obj==null||obj.equals("")?null:Long.valueOf(obj.toString());
	}

	public Long getLongValue(String paraName, Long defaultValue) {
		Object obj=getValue(paraName);
		return obj==null||obj.equals("")?defaultValue:Long.valueOf(obj.toString());
	}

	public Object getObjValue(String paraName) {
		return getValue(paraName);
	}

	public Object getObjValue(String paraName, Object defaultValue) {
		Object obj=getValue(paraName);
		return obj==null?defaultValue:obj;
	}

	/**
	 * Unlike the two-argument form, this keeps an empty string as "" rather than replacing it; any
	 * non-null value becomes text through String.valueOf.
	 */
	public String getStringValue(String paraName) {
		Object obj=getValue(paraName);
		return obj==null?null:String.valueOf(obj);
	}

	/**
	 * Falls back to the default when the value is null or its toString() is empty, so a stored ""
	 * with default "x" returns "x".
	 */
	public String getStringValue(String paraName, String defaultValue) {
		Object obj=getValue(paraName);
		return obj==null||obj.toString().length()==0?defaultValue:String.valueOf(obj);
	}

	public UploadFilePO getUploadFilePO(String paraName) {
		Object obj=getValue(paraName);
		return obj==null?null:(UploadFilePO)obj;
	}

	public UploadFilePO[] getUploadFilePOs(String paraName) {
		Object obj=getValue(paraName);
		return obj==null?null:(UploadFilePO[])obj;
	}

	/**
	 * True only when a bean is registered under the name; it reads the map directly, so a
	 * registered bean whose value is null still counts as in scope.
	 */
	public boolean isInScope(String paraName) {
		if (this.hmParaValue.get(paraName)!=null)
			return true;
		else
			return false;
	}

	public void setActionKey(String actionKey) {

	}

	public void setArrayValue(String paraName, Object[] aDefaultValue) {
		setValue(paraName,aDefaultValue);
	}

	public void setDoubleValue(String paraName, Double defaultValue) {
		setValue(paraName,defaultValue);
	}

	public void setFloatValue(String paraName, Float defaultValue) {
		setValue(paraName,defaultValue);
	}

	public void setIntValue(String paraName, Integer defaultValue) {
		setValue(paraName,defaultValue);
	}

	public void setLongValue(String paraName, Long defaultValue) {
		setValue(paraName,defaultValue);
	}

	public void setObjValue(String paraName, Object defaultValue) {
		setValue(paraName,defaultValue);
	}

	public void setStringValue(String paraName, String defaultValue) {
		setValue(paraName,defaultValue);
	}

	public void setUploadFilePO(String paraName, UploadFilePO ufo) {
		setValue(paraName,ufo);
	}

	public void setUploadFilePOs(String paraName, UploadFilePO[] ufo) {
		setValue(paraName,ufo);
	}

	/**
	 * Looks up the bean registered for the name and replaces its value; if none was registered
	 * through setActionContextDataBean the call is silently ignored and no entry is added. The put
	 * stores the same bean again under the same name.
	 */
	public void setValue(String paraName, Object defaultValue) {
		ActionContextDataBean acdb=this.getActionContextDataBean(paraName);
		if (acdb!=null){
			acdb.setValues(defaultValue); 

			hmParaValue.put(paraName, acdb);
		}
	}

	/**通过参数名称获取参数值*/
	public Object getValue(String paraName) {
		// Returns null both when no bean is registered and when the bean holds null, so callers
		// cannot tell these cases apart.
		ActionContextDataBean acdb= getActionContextDataBean(paraName);
		return acdb!=null?acdb.getValues():null;
	}

	public void setActionContextDataBean(String paraName,
			ActionContextDataBean acdb) {
		hmParaValue.put(paraName, acdb);
	}

	/**
	 * Every map value is cast to ActionContextDataBean, so the map must hold only such beans;
	 * anything else fails here and in the output scans.
	 */
	public ActionContextDataBean getActionContextDataBean(String paraName) {
		Object o= hmParaValue.get(paraName);
		return o!=null?(ActionContextDataBean)o:null;
	}

	/**
	 * 动作输出参数
	 * @return List
	 */
	public List getOutputResult() {
		// Returns the beans themselves, in the map's iteration order, which does not follow the
		// order of declaration in the action file.
		List list=new LinkedList();
		ActionContextDataBean acdb=null;
		Collection col=hmParaValue.values();
		for (Object o:col){
			acdb=(ActionContextDataBean)o;
			if (acdb.isOutput()){
				list.add(acdb);
			}
		}
		return list;
	}
	/**
	 * 动作输出参数
	 * @return HashMap
	 */
	public HashMap getOutputResultHashMap() {
		// Keys the result by each bean's own name rather than by its map key and stores the bean's
		// value; two output beans with the same name leave only the one iterated last.
		HashMap hm=new HashMap();
		ActionContextDataBean acdb=null;
		Collection col=hmParaValue.values();
		for (Object o:col){
			acdb=(ActionContextDataBean)o;
			if (acdb.isOutput()){
				hm.put(acdb.getName(),acdb.getValues());
			}
		}
		return hm;
	}

	/**
	 * Hashmap key:参数名称
	 * 					 value:ActionContextDataBean
	 */
	protected Map hmParaValue=Collections.synchronizedMap(new HashMap());	

	private static Logger logger = LogService.newInstance().getLogger(SubDataContext.class.getName());
}
