/*
 * Mutable bean implementing Role, where each getter returns the field its setter stored.
 * resourceUids starts as null, so getResourceUids returns null until setResourceUids is called.
 * The list is kept by reference, not copied.
 */
package cn.ralmemex.framework.acl;

import java.util.List;

/**
 * 角色
 */
public class RoleImpl implements Role {
	private String desc;

	private String name;

	private Object UID;

	private Object wrapObj;

	/**
	 * Later changes to the list passed in show through getResourceUids.
	 */
	private List resourceUids = null;

	public String getDesc() {
		return desc;
	}

	public String getName() {
		return name;
	}

	public List getResourceUids() {
		return resourceUids;
	}

	public Object getUID() {
		return UID;
	}

	public Object getWrapObj() {
		return wrapObj;
	}

	public void setUID(Object uid) {
		UID = uid;
	}

	public void setResourceUids(List resourceUids) {
		this.resourceUids = resourceUids;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setWrapObj(Object wrapObj) {
		this.wrapObj = wrapObj;
	}

}
