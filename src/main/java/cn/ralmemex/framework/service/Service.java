/*
 * Lifecycle contract for framework services: started with a parameter map, named, and stopped.
 */
package cn.ralmemex.framework.service;

import java.util.HashMap;

/**
 * <p>Service.java</p>
 * <p>服务接口</p>
 *
 */
public interface Service {
	
	public void initialize(HashMap paraMap);
	
	/**
	 * 服务名称
	 * @return
	 */
	public String getName();
	
	/**
	 * 停服时需要做的一些操作
	 */
	public void destory() throws Exception;
}
