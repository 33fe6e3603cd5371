/*
 * Holds one validator element as read by ValidatorRules.initValidatorRules: the name that rules
 * refer to, the FieldChecks method called through reflection, and the message key for a failure.
 * ValidatorRules passes the whole object to that method as its last argument.
 */
package cn.ralmemex.framework.validator.validators;

import java.io.Serializable;

/**
 * 校验规则文件中的一条规则
 * <br>&lt;validator name="required" method="validateRequired" msg="errors.required"/&gt;
 */
public class ValidatorPO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 规则名,即Data的rules属性中使用的名称
	 */
	private String name = null;

	/**
	 * FieldChecks中的静态校验方法名
	 */
	private String method = null;

	/**
	 * 校验失败时的消息key(MessageService)
	 */
	private String msg = null;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
