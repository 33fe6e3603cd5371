/*
 * Holds one named parameter: its type, an output flag, its value, its validation rules, a label
 * and a comment, each set and read through plain accessors. Instances can be copied with clone and
 * serialized into a session.
 */
package cn.ralmemex.framework.actions;

import cn.ralmemex.framework.validator.validators.RulesPO;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 动作的一个参数,对应动作文件中的一个Data节点
 * <br>&lt;Data name="" type="str" output="true" rules="" a=""&gt;&lt;/Data&gt;
 * <br>也用于会话数据(Channel/SessionContext/Data),保存在session中
 */
public class ActionContextDataBean implements Cloneable, Serializable {

	/**
	 * A fixed value, so serialized session copies stay readable as long as the fields do not
	 * change.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 参数名
	 */
	private String name = null;

	/**
	 * 参数类型: string, array, file ...
	 */
	private String type = null;

	/**
	 * 是否为输出参数
	 */
	private boolean output = false;

	/**
	 * 参数值
	 */
	private Object values = null;

	/**
	 * 校验规则,未配置rules时为null
	 */
	private ArrayList<RulesPO> rules = null;

	/**
	 * 字段标签,校验失败时用于消息
	 */
	private String a = null;

	/**
	 * 说明文字(紧随Data的注释)
	 */
	private String comment = null;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isOutput() {
		return output;
	}

	public void setOutput(boolean output) {
		this.output = output;
	}

	public Object getValues() {
		return values;
	}

	public void setValues(Object values) {
		this.values = values;
	}

	public ArrayList<RulesPO> getRules() {
		return rules;
	}

	public void setRules(ArrayList<RulesPO> rules) {
		this.rules = rules;
	}

	public String getA() {
		return a;
	}

	public void setA(String a) {
		this.a = a;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * 浅复制: 副本与原对象共用rules列表和values对象
	 */
	public Object clone() throws CloneNotSupportedException {
		// Object.clone copies each field one by one. The name, type, label and comment strings are
		// shared as well, which is harmless because strings cannot change.
		return super.clone();
	}
}
