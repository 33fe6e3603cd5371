/*
 * Singleton that keeps a registry of ACLPolicy objects keyed by integer channel type and decides
 * access for a request. The static isAccess first checks the per-channel switch in
 * FrameworkConstant and passes the request at once when that channel is configured without access
 * control. Otherwise it fetches the policy registered through setPolicy under the same type and
 * returns that policy's answer. When no policy is registered it returns ERROR_ACL_3. Results are
 * the int codes declared here: PASS_OK is 0 and ERROR_ACL_1 to ERROR_ACL_5 are 1 to 5.
 */
package cn.ralmemex.framework.acl;

import cn.ralmemex.framework.context.DataContext;
import cn.ralmemex.framework.core.FrameworkConstant;
import cn.ralmemex.framework.log.LogService;
import cn.ralmemex.framework.log.Logger;

import java.sql.Connection;
import java.util.HashMap;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;

/**
 * <p>
 * Title: 权限控制管理器。
 * </p>
 */
public class AccessControlManage {
    private static AccessControlManage acManager = null;

    static {// singleton
        // Created eagerly when the class loads, so getInstance never returns null.
        acManager = new AccessControlManage();
    }

    /**
     * Private so the instance above is the only one.
     */
    private AccessControlManage() {
    }

    public static AccessControlManage getInstance() {
        return acManager;
    }
    
    /** 正确 */
	public static final int PASS_OK = 0;

	/** 登录后用户的权限被更改 */
	public static final int ERROR_ACL_1 = 0x01;

	/** 登录后用户被停用 */
	public static final int ERROR_ACL_2 = 0x02;

	/** 无效访问 */
	public static final int ERROR_ACL_3 = 0x03;

	/** HTTP无效访问,要求用户重新登陆 */
	public static final int ERROR_ACL_4 = 0x04;

	/** 记录用户访问功能信息错误 */
	public static final int ERROR_ACL_5 = 0x05;

    private ACLPolicy aclPolicy = null;

    /**
     * Keys are the channel type codes that isAccess receives, boxed to Integer; registering a
     * policy under a code is what makes that channel checkable.
     */
    private HashMap<Integer, ACLPolicy> hmACLPolicy = new HashMap<Integer, ACLPolicy>();

    /**
     * 判断用户对资源的权限。
     *
     * @param connection
     *            数据库连接。
     * @param user
     *            用户信息。
     * @param obj
     *            用户访问资源。
     * @return
     * @throws Exception
     *             如果权限校验出现异常。
     */
    public boolean checkAccess(Connection connection, User user, Object obj) throws Exception {

        return false;
    }

    public synchronized void reloadRoleResource(Object roleuid) {

    }

    public synchronized void reloadUserRole(Object useruid) {

    }

    /**
     * Returns null when nothing is registered for the key; isAccess turns that null into
     * ERROR_ACL_3.
     */
    public ACLPolicy getPolicy(Integer key) {
        Object o = hmACLPolicy.get(key);
        if (o != null) {
            return (ACLPolicy) o;
        }

        return null;
    }

    /**
     * A second call with the same key replaces the earlier policy.
     */
    public void setPolicy(Integer key, ACLPolicy aclPolicy) {
        hmACLPolicy.put(key, aclPolicy);
    }

    /**
     * 取得匿名用户。
     */
    public User getAnonymousUser(Connection connection) {
    	return null;
        
    }

    /**
     * 取得系统用户
     */
    public User getSystemUser(Connection connection) {
        return null;
        
    }

    /**
     * The type is matched against the FrameworkConstant channel codes. A code matching none of
     * them falls to default, skips every switch flag and always goes on to the policy lookup.
     */
    public static int isAccess(ServletRequest request,ServletResponse response, DataContext dataContext, int type) {// 权限判断
    	switch (type) {
    	case FrameworkConstant.CHANNEL_XML: 
    		if(!FrameworkConstant.CHANNEL_XML_IS_NEED_ACL)
    		{
    			logger.debug("CHANNEL_XML不需要验证");
    			return PASS_OK;
    		}
    		break;
    	case FrameworkConstant.CHANNEL_JSON:
    		if(!FrameworkConstant.CHANNEL_JSON_IS_NEED_ACL)
    		{
    			logger.debug("CHANNEL_JSON不需要验证");
    			return PASS_OK;
    		}
    		break;
    	case FrameworkConstant.CHANNEL_MOBILE:
    		if(!FrameworkConstant.CHANNEL_MOBILE_IS_NEED_ACL)
    		{
    			logger.debug("CHANNEL_MOBILE不需要验证");
    			return PASS_OK;
    		}
    		break;
    	case FrameworkConstant.CHANNEL_WAP:
    		if(!FrameworkConstant.CHANNEL_WAP_IS_NEED_ACL)
    		{
    			logger.debug("CHANNEL_WAP不需要验证");
    			return PASS_OK;
    		}
    		break;
    	case FrameworkConstant.CHANNEL_HTTP:
    		if(!FrameworkConstant.CHANNEL_HTTP_IS_NEED_ACL)
    		{
    			logger.debug("CHANNEL_HTTP不需要验证");
    			return PASS_OK;
    		}
    		break;
    	default:
    		break;
    	}
        
        // Example: for CHANNEL_JSON with its flag set, and nothing registered under that code,
        // this lookup returns null and the method returns 3.
        ACLPolicy ap = getInstance().getPolicy(type);
        if (ap == null) {
            logger.debug("aclPolicy为空！");
            return AccessControlManage.ERROR_ACL_3;
        }
        return ap.isAccess(request,response, dataContext);
    }

    private static Logger logger = LogService.newInstance().getLogger(
    		AccessControlManage.class.getName());
    
    public static void main(String[] args) throws Exception {

    	Cache cache = CacheManager.getInstance().getCache("frameworkCache");
    	if (cache.get("aaa") == null )
    		logger.fatal("");
    }
}
