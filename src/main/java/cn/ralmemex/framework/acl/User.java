/*
 * Read-only view of a user: identifier, name, role identifiers and wrapped object.
 */
package cn.ralmemex.framework.acl;

import java.io.Serializable;

public interface User extends Serializable {// java内置
	/**
	 * @return　取唯一ID
	 */
	public Object getUID();

	public String getName();

	public Object[] getRoleUids();

	public Object getWrapObj();
}
