/*
 * Base class for actions that need error handling. The final execute calls verifyParameters and,
 * only when it returns 1, calls performExecute, whose result becomes the return value. Any
 * exception from either step makes execute return 0 and is passed to the subclass's doException.
 * The exception is a performExecute failure whose cause text contains ORA-00001, Oracle's
 * unique-constraint violation: that is stored in the action context under FRAMEWORK-ERROR-DB-0001
 * and doException is skipped.
 */
package cn.ralmemex.framework.actions;

import cn.ralmemex.framework.context.ActionContext;
import cn.ralmemex.framework.core.FrameworkConstant;
import cn.ralmemex.framework.log.LogService;
import cn.ralmemex.framework.log.Logger;
import cn.ralmemex.framework.service.MessageService;

public abstract class ActionImp implements Action {
    /**
     * 行为执行公共部分。
     * 
     * @param actionContext ActionContext
     * 
     */
    public final int execute(ActionContext actionContext) {
        int i = 0;

        try {
            i = verifyParameters(actionContext);
        } catch (Exception e) {
        	
            try {
                doException(actionContext, e);
            } catch (Exception ex) {
                logger.error("调用doException出错",ex);
                // If the handler itself throws, the failure is only logged and 0 is still
                // returned.
                return 0;
            }

            i = 0;

            return i;
        }

        // A check result other than 1 is returned unchanged; for example, 2 skips performExecute
        // and execute returns 2.
        if (i == 1) {
            try {
                i=performExecute(actionContext);
            } catch (Exception e) {
            	i = 0;
                // The cause is tested for null first; its toString text is searched, so the
                // database error code is matched however it was wrapped.
                logger.error(e.getMessage(), e);
                // 唯一约束冲突
                if (e.getCause() != null
						&& e.getCause().toString().indexOf("ORA-00001") >-1) {
                	actionContext.setErrorContext("FRAMEWORK-ERROR-DB-0001",MessageService.getMessage("FRAMEWORK-ERROR-DB-0001"),e);
                	return i;
            	}
                try {
                    doException(actionContext, e);
                } catch (Exception ex) {
                    logger.error("调用doException出错",ex);
                    return i;
                }
                return i;
            }            
            try {
                switch (FrameworkConstant.TRANSACTION_TYPE) {
                    default:
                        break;
                }
            } catch (Exception e) {
                if (e.getCause() != null
					&& e.getCause().toString().indexOf("ORA-00001") >-1) {
	            	actionContext.setErrorContext("FRAMEWORK-ERROR-DB-0001",MessageService.getMessage("FRAMEWORK-ERROR-DB-0001"),e);
	            	return 0;
	        	}
                try {
                    doException(actionContext, e);
                    } catch (Exception ex) {
                    logger.error("调用doException出错",ex);
                }
                return 0;
            }
        }

        return i;
    }

    

    /**
     * 做执行前的参数校验
     * 
     * @param actionContext ActionContext
     * @return int
     */
    protected int verifyParameters(ActionContext actionContext) throws Exception {
        // Default check passes, so subclasses that do not override it always reach performExecute.
        return 1;
    }

    /**
     * 抽象方法。
     * 
     * @param actionContext ActionContext
     */
    protected abstract int performExecute(ActionContext actionContext) throws Exception;

    /**
     * 异常情况处理。
     * 
     * @param actionContext ActionContext
     * @param e
     *            异常对象
     */
    protected abstract void doException(ActionContext actionContext, Exception e);

    /** 日志 */
    protected Logger logger = LogService.newInstance().getLogger(ActionImp.class.getName());
}
