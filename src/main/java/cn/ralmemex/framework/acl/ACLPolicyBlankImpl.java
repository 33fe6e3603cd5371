/*
 * Access policy that lets every request through: isAccess always returns PASS_OK and
 * needAccessControl always returns false, so no user is checked. init ignores its map. The role
 * and resource lookups return null rather than empty arrays, so callers must handle null.
 */
package cn.ralmemex.framework.acl;

import cn.ralmemex.framework.context.DataContext;

import java.sql.Connection;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * <p>
 * Title: 空</p>
 *
 */
public class ACLPolicyBlankImpl implements ACLPolicy {
    private RoleImpl[] roleImpl;

    private ResourceImpl[] resourceImpl;

    private UserImpl anonymousUser;

    private UserImpl systemUser;

    /**
     * Ignores the request, response and data context, so the outcome never depends on who asks or
     * what is asked for.
     */
    public int isAccess(ServletRequest request, ServletResponse response, DataContext dataContext) {
        return AccessControlManage.PASS_OK;// no need access control
    }

    /**
     * 取得匿名用户。
     */
    public UserImpl getAnonymousUser(Connection connection) {
        return anonymousUser;
    }

    public ResourceImpl[] getResourcesByRoleUid(Connection connection, Object roleuid) {
        return null;
    }

    public RoleImpl[] getRolesByUserUid(Connection connection, Object useruid) {
        return null;
    }

    public UserImpl getSystemUser(Connection connection) {
        return systemUser;
    }

    public void init(Map map) {

    }

    public boolean needAccessControl(UserImpl userImpl) {
        return false;
    }
}
