/*
 * A plain holder for one step's id, implementation class name, on1Do and onOtherDo. All of them
 * are null until set.
 */
package cn.ralmemex.framework.actions;

/**
 * 动作的一个步骤,对应动作文件中的一个ActionStep节点
 * <br>&lt;ActionStep id="" classname="" on1Do=""&gt;&lt;/ActionStep&gt;
 */
public class ActionStepBean {

	private String id = null;

	/**
	 * 步骤实现类的完全限定名
	 */
	private String classname = null;

	/**
	 * on1Do and onOtherDo are stored as given, and this class neither reads nor checks them.
	 */
	private String on1Do = null;

	private String onOtherDo = null;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getClassname() {
		return classname;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}

	public String getOn1Do() {
		return on1Do;
	}

	public void setOn1Do(String on1Do) {
		this.on1Do = on1Do;
	}

	public String getOnOtherDo() {
		return onOtherDo;
	}

	public void setOnOtherDo(String onOtherDo) {
		this.onOtherDo = onOtherDo;
	}
}
