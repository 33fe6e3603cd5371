package cn.ralmemex.framework.acl;

import cn.ralmemex.framework.context.DataContext;

import java.sql.Connection;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * <p>
 * Title: 权限判断策略接口
 * </p>
 * <p>
 * Description:所有授权判断策略必须实现此接口.</p>
 * 
 */
public interface ACLPolicy {
	// 初始化设置参数
	public void init(Map map);

	/**
	 * 根据用户获得对应的角色
	 */
	public RoleImpl[] getRolesByUserUid(Connection conn,
			Object userUid) ;

	/**
	 * 根据角色获得对应的资源
	 */
	public ResourceImpl[] getResourcesByRoleUid(Connection conn,
			Object roleUid) ;

	/**
	 * 取得匿名用户。
	 */
	public UserImpl getAnonymousUser(Connection conn);

	/**
	 * 取得系统用户
	 */
	public UserImpl getSystemUser(Connection conn);

	/**
	 * 判定用户是否需要权限判断。
	 */
	public boolean needAccessControl(UserImpl user);

	/**
	 * 判断用户对资源的权限。
	 * 
	 * @param request
	 *            请求。
	 * @param response
	 *            响应。
	 * @param dataContext
	 *            数据环境。
	 * @return 权限判断结果
	 */
	public int isAccess(ServletRequest request, ServletResponse response,
			DataContext dataContext)  ;
}
