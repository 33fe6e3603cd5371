/*
 * Runs an action named by class inside its own JDBC transaction. executeActionFun opens a
 * connection with auto-commit off and places it in a fresh ActionContext. It loads the class
 * through ReflectHelper, creates it with its no-argument constructor and reflectively calls
 * execute(ActionContext). A result whose text is "1" commits and yields 1, any other result rolls
 * back and yields 0, and an exception is logged and yields 0. The finally block releases the
 * connection on every path.
 */
package cn.ralmemex.framework.actions;

import cn.ralmemex.framework.connection.ConnectionHelper;
import cn.ralmemex.framework.context.ActionContext;
import cn.ralmemex.framework.log.LogService;
import cn.ralmemex.framework.log.Logger;
import cn.ralmemex.framework.utils.ReflectHelper;

import java.lang.reflect.Method;
import java.sql.Connection;

public class ActionUtils {
   
    private static Logger logger = LogService.newInstance().getLogger(ActionUtils.class.getName());
    /**
     * 在任务中执行ACTION
     * @param actionClassName ACTION的名称
     * @throws Exception 异常情况
     */
    public static int executeActionFun(String actionClassName) throws Exception{
    	
    	Class actionClass = null;
        ActionContext actionContext = new ActionContext();
 
        Connection sysConn = null;
        try {
            sysConn = ConnectionHelper.getConnection();
            // Auto-commit is turned off before the action runs, so its work can be committed or
            // rolled back as one unit below.
            sysConn.setAutoCommit(false);
            actionContext.setConection(sysConn);
            Method method = null;
            Object result = null;
            actionClass = ReflectHelper.classForName(actionClassName);
            Object obj = actionClass.newInstance();
            // The lookup needs a public execute taking exactly ActionContext, which the Action
            // interface provides.
            method = actionClass.getMethod("execute", new Class[] { actionContext.getClass() });
            result = method.invoke(obj, new Object[] { actionContext });

            // execute returns an int, boxed to Integer, so 1 becomes "1"; any other code, such as
            // 0 or 2, rolls back.
            if (!result.toString().equals("1")) {
            	sysConn.rollback();
            	return 0;
            }
            sysConn.commit();
        } catch (Exception e) {
            // 异常
        	logger.error("执行: " + actionClassName + " 异常", e);
            return 0;
        } finally{
        	ConnectionHelper.finalRelease(sysConn);
        	
        }
        return 1;
    }
}
