/*
 * Read-only view of a protected resource: identifier, name, description and wrapped object.
 */
package cn.ralmemex.framework.acl;

import java.io.Serializable;

/**
 * 资源接口
 */
public interface Resource extends Serializable {
	
	/**
	 * @return　取唯一ID
	 */
	public Object getUID();

	public String getName();

	public String getDesc();

	/**
	 * 获得真正主体对象
	 */
	public Object getWrapObj();
}
