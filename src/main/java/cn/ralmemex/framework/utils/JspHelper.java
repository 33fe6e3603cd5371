/*
 * Gives JSP pages typed access to the ActionContext that a request carries under the attribute
 * "ActionContext". Each method forwards to the matching ActionContext method. When no context was
 * stored, most getters return null and isInScope returns false instead of failing. The setters,
 * getUploadFilePO, getOutputResult and getOutputResultHashMap call the context without a null
 * check. actionKey is a separate field kept only on this helper and is never passed to the
 * context.
 */
package cn.ralmemex.framework.utils;

import cn.ralmemex.framework.context.ActionContext;
import cn.ralmemex.framework.fileserver.UploadFilePO;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class JspHelper {
	public JspHelper(HttpServletRequest request) {
		// The context is looked up once, at construction, so a context put on the request later is
		// not seen. An attribute of another type makes the cast throw ClassCastException.
		actionContext = (ActionContext) request.getAttribute("ActionContext");
	}

	/**
	 * This field is null when the request had no "ActionContext" attribute, and every null-checked
	 * getter tests it.
	 */
	ActionContext actionContext = null;

	/**
	 * 
	 * 从上下文中获取Double型数据
	 * 
	 * @param paraName
	 *            参数名
	 * @param defaultValue
	 *            默认值
	 * @return 获取到的值
	 */
	public Double getDoubleValue(String paraName, Double defaultValue) {
		// With no context the result is null, not defaultValue, because the default is applied
		// only inside ActionContext. The same holds for every getter here that takes a default.
		return actionContext != null ? actionContext.getDoubleValue(paraName,
				defaultValue) : null;
	}

	/***************************************************************************
	 * 从上下文中获取Double型数据
	 * 
	 * @param paraName
	 *            参数名
	 * @return 获取到的值
	 */
	public Double getDoubleValue(String paraName) {
		// Without a context this returns null, the same as the form that takes a default.
		return actionContext != null ? actionContext.getDoubleValue(paraName)
				: null;
	}

	/**
	 * 从上下文中获取Float型数据
	 * 
	 * @param paraName
	 *            参数名
	 * @param defaultValue
	 *            默认值
	 * @return 获取到的值
	 */
	public Float getFloatValue(String paraName, Float defaultValue) {
		return actionContext != null ? actionContext.getFloatValue(paraName,
				defaultValue) : null;
	}

	/**
	 * 从上下文中获取Float型数据
	 * 
	 * @param paraName
	 *            参数名
	 * @return 获取到的值
	 */
	public Float getFloatValue(String paraName) {
		return actionContext != null ? actionContext.getFloatValue(paraName)
				: null;
	}

	/**
	 * 从参数列表中获取Integer型参数
	 * 
	 * @param paraName
	 *            参数名
	 * @param defaultValue
	 *            默认值
	 * @return 获取到的值
	 */
	public Integer getIntegerValue(String paraName, Integer defaultValue) {
		return actionContext != null ? actionContext.getIntegerValue(paraName,
				defaultValue) : null;
	}

	/**
	 * 从参数列表中获取Integer型参数
	 * 
	 * @param paraName
	 *            参数名
	 * @return 获取到的值
	 */
	public Integer getIntegerValue(String paraName) {
		return actionContext != null ? actionContext.getIntegerValue(paraName)
				: null;
	}

	public Long getLongValue(String paraName, Long defaultValue) {
		return actionContext != null ? actionContext.getLongValue(paraName,
				defaultValue) : null;
	}

	public Long getLongValue(String paraName) {
		return actionContext != null ? actionContext.getLongValue(paraName)
				: null;
	}

	/**
	 * 从上下文中获取Object型数据
	 * 
	 * @param paraName
	 *            参数名
	 * @param defaultValue
	 *            默认值
	 * @return 获取到的值
	 */
	public Object getObjValue(String paraName, Object defaultValue) {
		return actionContext != null ? actionContext.getObjValue(paraName,
				defaultValue) : null;
	}

	/**
	 * 从上下文中获取Object型数据
	 * 
	 * @param paraName
	 *            参数名
	 * @return 获取到的值
	 */
	public Object getObjValue(String paraName) {
		return actionContext != null ? actionContext.getObjValue(paraName)
				: null;
	}

	/**
	 * 从上下文中获取String型数据
	 * 
	 * @param paraName
	 *            参数名
	 * @param defaultValue
	 *            默认值
	 * @return 获取到的值
	 */
	public String getStringValue(String paraName, String defaultValue) {
		return actionContext != null ? actionContext.getStringValue(paraName,
				defaultValue) : null;
	}

	/**
	 * 从上下文中获取String型数据
	 * 
	 * @param paraName
	 *            参数名
	 * @return 获取到的值
	 */
	public String getStringValue(String paraName) {
		return actionContext != null ? actionContext.getStringValue(paraName)
				: null;
	}

	/**
	 * 获取上载文件
	 * 
	 * @param paraName
	 *            参数名
	 * @return 获取到的值
	 */
	public UploadFilePO getUploadFilePO(String paraName) {
		// Unlike getUploadFilePOs, this method has no null check, so it throws
		// NullPointerException when the request carried no context.
		return this.actionContext.getUploadFilePO(paraName);
	}

	/**
	 * 获取上载文件
	 * 
	 * @param paraName
	 *            参数名
	 * @return 获取到的值
	 */
	public UploadFilePO[] getUploadFilePOs(String paraName) {
		return actionContext != null ? actionContext.getUploadFilePOs(paraName)
				: null;
	}

	/**
	 * 获取当前参数是否在范围内
	 * 
	 * @param paraName
	 *            参数名
	 * @return 获取到的值
	 */
	public boolean isInScope(String paraName) {
		// A missing context counts as not in scope.
		return actionContext != null ? actionContext.isInScope(paraName) : false;
	}

	public List getOutputResult() {
		// This is called on the context directly, so it needs a context to be present, and so does
		// getOutputResultHashMap.
		return this.actionContext.getOutputResult();
	}

	public HashMap getOutputResultHashMap() {
		return this.actionContext.getOutputResultHashMap();
	}

	public void setArrayValue(String paraName, Object[] aDefaultValue) {
		// Every setter forwards to the context taken from the request without a null check, so
		// each setter needs that context to exist.
		this.actionContext.setArrayValue(paraName, aDefaultValue);
	}

	public Object[] getArrayValue(String paraName, Object[] aDefaultValue) {
		return actionContext != null ? actionContext.getArrayValue(paraName,
				aDefaultValue) : null;
	}

	public Object[] getArrayValue(String paraName) {
		return actionContext != null ? actionContext.getArrayValue(paraName)
				: null;
	}

	public void setDoubleValue(String paraName, Double defaultValue) {
		this.actionContext.setDoubleValue(paraName, defaultValue);
	}

	public void setFloatValue(String paraName, Float defaultValue) {
		this.actionContext.setFloatValue(paraName, defaultValue);
	}

	public void setIntValue(String paraName, Integer defaultValue) {
		this.actionContext.setIntValue(paraName, defaultValue);
	}

	public void setLongValue(String paraName, Long defaultValue) {
		this.actionContext.setLongValue(paraName, defaultValue);
	}

	public void setObjValue(String paraName, Object defaultValue) {
		this.actionContext.setObjValue(paraName, defaultValue);
	}

	public void setStringValue(String paraName, String defaultValue) {
		this.actionContext.setStringValue(paraName, defaultValue);
	}

	public void setUploadFilePO(String paraName, UploadFilePO ufo) {
		this.actionContext.setUploadFilePO(paraName, ufo);
	}

	public void setUploadFilePOs(String paraName, UploadFilePO[] ufo) {
		this.actionContext.setUploadFilePOs(paraName, ufo);
	}

	public String getActionKey() {
		// actionKey belongs only to this helper, while getActionName and setActionName use the
		// context.
		return actionKey;
	}

	public void setActionKey(String actionKey) {
		this.actionKey = actionKey;
	}

	private String actionKey = null;

	/**
	 * 从上下文中取值
	 * 
	 * @param paraName
	 * @return
	 */
	public Object getValue(String paraName) {
		// Untyped lookup that returns null when there is no context.
		return actionContext != null ? actionContext.getValue(paraName) : null;
	}

	public void setValue(String paraName, Object defaultValue) {
		this.actionContext.setValue(paraName, defaultValue);
	}

	public String getActionName() {
		return actionContext != null ? actionContext.getActionName() : null;
	}

	public void setActionName(String actionName) {
		this.actionContext.setActionName(actionName);
	}

	public String getErrorContext() {
		// The error text and error code both come from the context, and each returns null when
		// there is none.
		return actionContext != null ? actionContext.getErrorContext() : null;
	}

	public String getErrorCode() {
		return actionContext != null ? actionContext.getErrorCode() : null;
	}
}
