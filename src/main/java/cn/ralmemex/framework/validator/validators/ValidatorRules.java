/*
 * Keeps one process-wide table from rule name to ValidatorPO, filled from rule XML files, and runs
 * a field's rule list against it. initValidatorRules must run before validate; otherwise every
 * rule is reported as undefined. validate resolves each rule's method on FieldChecks by name and
 * by the fixed five-parameter signature, calls it statically, and stops at the first false.
 */
package cn.ralmemex.framework.validator.validators;

import cn.ralmemex.framework.context.ActionContext;
import cn.ralmemex.framework.utils.XMLUtil;
import cn.ralmemex.framework.validator.FieldChecks;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 校验规则
 * <br>由ValidatorService从规则文件加载:
 * <pre>
 * &lt;validators&gt;
 * 	&lt;validator name="required" method="validateRequired" msg="errors.required"/&gt;
 * 	&lt;validator name="intRange" method="validateIntRange" msg="errors.range"/&gt;
 * &lt;/validators&gt;
 * </pre>
 * method为FieldChecks中的静态方法,
 * 签名为 (String value, String fieldName, ArrayList params, ActionContext, ValidatorPO)
 */
public class ValidatorRules {

	/**
	 * This is the only instance, created at class load; the private constructor keeps one table
	 * shared by all callers.
	 */
	private static ValidatorRules validatorRules = new ValidatorRules();

	/**
	 * 规则名 - ValidatorPO
	 */
	private HashMap<String, ValidatorPO> hmValidator = new HashMap<String, ValidatorPO>();

	private ValidatorRules() {
	}

	public static ValidatorRules getInstance() {
		return validatorRules;
	}

	/**
	 * 加载规则文件,同名的规则以后加载的为准
	 * 
	 * @param file
	 * @throws Exception
	 */
	public void initValidatorRules(File file) throws Exception {
		Document doc = XMLUtil.xmlFile2Documnet(file.getAbsolutePath());
		// This matches validator elements that are children of a validators element anywhere in
		// the document.
		NodeList nList = XMLUtil.selectNodes(doc, "//validators/validator");
		Element eTmp = null;
		for (int i = 0; i < nList.getLength(); i++) {
			eTmp = (Element) nList.item(i);
			ValidatorPO vpo = new ValidatorPO();
			vpo.setName(eTmp.getAttribute("name"));
			vpo.setMethod(eTmp.getAttribute("method"));
			vpo.setMsg(eTmp.getAttribute("msg"));
			hmValidator.put(vpo.getName(), vpo);
		}
	}

	/**
	 * 按顺序执行各规则,第一条不通过的规则返回false(错误已记录在ac中)
	 * 
	 * @param value
	 *            参数值,可为null
	 * @param fieldName
	 *            字段名(Data的a属性),用于消息
	 * @param rules
	 *            规则,为null时通过
	 * @param ac
	 * @return
	 * @throws Exception
	 *             规则未定义或校验方法不存在、执行出错
	 */
	public boolean validate(String value, String fieldName, ArrayList<RulesPO> rules, ActionContext ac) throws Exception {
		if (rules == null) {
			return true;
		}
		for (RulesPO rpo : rules) {
			ValidatorPO vpo = hmValidator.get(rpo.getRuleName());
			if (vpo == null) {
				throw new Exception("未定义的校验规则: " + rpo.getRuleName());
			}
			// getMethod finds only public methods with exactly these parameter types; otherwise
			// NoSuchMethodException is thrown out of validate.
			Method method = FieldChecks.class.getMethod(vpo.getMethod(), new Class[] { String.class, String.class,
					ArrayList.class, ActionContext.class, ValidatorPO.class });
			// The null target works because the method is static, and the rule's params are passed
			// on as they are, even when null.
			Object result = method.invoke(null, new Object[] { value, fieldName, rpo.getRuleParams(), ac, vpo });
			// The cast relies on the method's boolean result, which reflection boxes as a Boolean.
			if (!((Boolean) result).booleanValue()) {
				return false;
			}
		}
		return true;
	}
}
