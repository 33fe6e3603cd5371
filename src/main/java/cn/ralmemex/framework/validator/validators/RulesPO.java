/*
 * Holds one parsed rule from a Data element's rules attribute. Its name is the key ValidatorRules
 * looks up, and its parameters are handed to the matching FieldChecks method.
 */
package cn.ralmemex.framework.validator.validators;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Data的rules属性中的一条规则,如 intRange[5:20:8]
 * <br>ruleName为 intRange, ruleParams为 5, 20, 8
 */
public class RulesPO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 规则名,对应校验规则文件中validator的name
	 */
	private String ruleName = null;

	/**
	 * 规则参数
	 */
	private ArrayList<String> ruleParams = null;

	public String getRuleName() {
		return ruleName;
	}

	public void setRuleName(String ruleName) {
		this.ruleName = ruleName;
	}

	public ArrayList<String> getRuleParams() {
		return ruleParams;
	}

	public void setRuleParams(ArrayList<String> ruleParams) {
		this.ruleParams = ruleParams;
	}

	/**
	 * 如 intRange[5, 20, 8],供FrameworkInit.main打印
	 */
	public String toString() {
		// With null params only the bare name prints, e.g. required.
		return ruleName + (ruleParams == null ? "" : ruleParams.toString());
	}
}
