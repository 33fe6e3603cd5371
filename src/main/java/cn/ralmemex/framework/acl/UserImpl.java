/*
 * Mutable bean implementing User. It adds a session id and a repeat flag that the User interface
 * does not expose, so callers must hold the concrete type to reach them. Each getter returns what
 * its setter stored.
 */
package cn.ralmemex.framework.acl;

/**
 * 用户信息
 */
public class UserImpl implements User {
	private String name = null;

	private Object UID = null;
	
	private String sessionId = null;
	
	private boolean repeat;

	private Object wrapObj;

	public String getName() {
		return name;
	}

	public Object[] getRoleUids() {
		return roleUids;
	}

	public Object getUID() {
		return UID;
	}

	public Object getWrapObj() {
		return wrapObj;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setUID(Object uid) {
		UID = uid;
	}

	public boolean isRepeat() {
		return repeat;
	}

	public void setRepeat(boolean repeat) {
		this.repeat = repeat;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setRoleUids(Object[] roleUids) {
		this.roleUids = roleUids;
	}

	public void setWrapObj(Object wrapObj) {
		this.wrapObj = wrapObj;
	}

	/**
	 * Declared last but it is an ordinary field: it is null until setRoleUids, and the array is
	 * stored as given.
	 */
	private Object[] roleUids;
}
