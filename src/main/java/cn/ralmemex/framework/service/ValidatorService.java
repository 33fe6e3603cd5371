/*
 * Switches request validation on and loads its rules from the ConfFile path when StartService is
 * true; otherwise validation is switched off.
 */
package cn.ralmemex.framework.service;

import cn.ralmemex.framework.core.FrameworkConstant;
import cn.ralmemex.framework.validator.validators.ValidatorRules;

import java.io.File;
import java.util.HashMap;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class ValidatorService implements Service {

	public void destory() throws Exception {

	}

	public String getName() {
		return null;
	}

	@SuppressWarnings("unchecked")
	public void initialize(HashMap paraMap) {
		String sStartService = (String) paraMap.get("StartService");
		String sConfFile = (String) paraMap.get("ConfFile");
		File file = null;
		if (sStartService.equalsIgnoreCase("true")) {
			try {
				// The flag is set before loading and cleared if loading throws, so it stays true
				// only after the rules have loaded.
				FrameworkConstant.IS_VALIDATOR = true;
				file = new File(sConfFile);
				ValidatorRules.getInstance().initValidatorRules(file);
			}catch (Exception e) {
				FrameworkConstant.IS_VALIDATOR = false;
				logger.error("验证服务加载错误", e);
			}
		}else{
			FrameworkConstant.IS_VALIDATOR = false;
		}
	}

	private static Logger logger = LogManager.getLogger(ValidatorService.class
			.getName());
}
