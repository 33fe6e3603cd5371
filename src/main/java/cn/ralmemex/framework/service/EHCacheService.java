/*
 * Starts the EHCache manager when the StartService flag is true. It loads from the configuration
 * files named in the parameter map or, if none are named, from the ehcache.xml on the classpath.
 */
package cn.ralmemex.framework.service;

import cn.ralmemex.framework.cache.EHCacheManager;
import cn.ralmemex.framework.core.FrameworkConstant;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class EHCacheService implements Service{

	public void destory() throws Exception {

	}

	public String getName() {
	
		return null;
	}

	@SuppressWarnings("unchecked")
	public void initialize(HashMap paraMap) {
		// The map must contain StartService, because equalsIgnoreCase is called on its value
		// directly.
		String sStartService = (String) paraMap.get("StartService");
		File file = null;
		if (sStartService.equalsIgnoreCase("true")) {
			// Removing the flag leaves only configuration paths among the values; this changes the
			// caller's map.
			paraMap.remove("StartService");
			try {
				Collection col = paraMap.values();
				if(col != null && col.size() != 0){
					for(Object obj : col){
		    			// Each value goes through FileUtil.pathChange and is joined onto the
		    			// application context path, and each file is passed to
		    			// EHCacheManager.getInstance in turn.
		    			file = new File(FrameworkConstant.APP_CONTEXT_PATH + cn.ralmemex.framework.utils.FileUtil.pathChange((String)obj));
		    			EHCacheManager.getInstance(new FileInputStream(file));
		    		}
				}else{
					InputStream is = EHCacheService.class.getResourceAsStream("/ehcache.xml");
					EHCacheManager.getInstance(is);
				}
			} catch (Exception e) {
				// A failure, such as a missing file, is logged and not rethrown to the caller.
				logger.error("初始化EHCache错误", e);
			}
		}
	}

	private static Logger logger = LogManager.getLogger(EHCacheService.class
			.getName());

}
