/*
 * A plain holder for one destination. Its method, return code and node text all start as null and
 * are set separately, with no checks.
 */
package cn.ralmemex.framework.actions;

/**
 * 动作的去向,对应动作文件中的一个ActionDestination节点
 * <br>&lt;ActionDestination method="" return_code=""&gt;return page or redirect&lt;/ActionDestination&gt;
 */
public class ActionDestinationBean {

	/**
	 * Kept exactly as read, and this class does not interpret it.
	 */
	private String method = null;

	/**
	 * 交易返回码
	 */
	private String return_code = null;

	/**
	 * 节点的文本内容
	 */
	private String values = null;

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	/**
	 * The underscored accessor names follow the return_code field.
	 */
	public String getReturn_code() {
		return return_code;
	}

	public void setReturn_code(String return_code) {
		this.return_code = return_code;
	}

	public String getValues() {
		return values;
	}

	public void setValues(String values) {
		this.values = values;
	}
}
