/*
 * Declares a contract for producing primary-key values as Serializable objects through four
 * generate variants that may throw, with a settable separator and an entity-name key constant.
 */
package cn.ralmemex.framework.utils.uuid;

import java.io.Serializable;

public interface IdentifierGenerator {

	/**
	 * 生成主键时，有时需要表名
	 */
	public static final String ENTITY_NAME = "entity_name";

	/**
	 * 返回成型串作为主键
	 */
	public Serializable generate4() throws Exception;
	
	/**
	 * 返回成型串作为主键
	 */
	public Serializable generate() throws Exception;

	/**
	 * 返回成型串作为主键
	 */
	public Serializable generate2() throws Exception;

	/**
	 * 返回成型串作为主键
	 */
	public Serializable generate3() throws Exception;
	
	/**
	 * 设置分隔符<br>
	 * @param separator
	 */
	public void setSeparator(String separator);
}
