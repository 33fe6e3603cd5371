/*
 * Action that commits the context's connection for JDBC and Hibernate transaction types and only
 * logs for other types. It returns 1 on success. A failed commit is logged and returns 0.
 */
package cn.ralmemex.framework.actions;

import cn.ralmemex.framework.context.ActionContext;
import cn.ralmemex.framework.core.FrameworkConstant;

public class EndTransactionAction extends BlankActionImp {

    protected int performExecute(ActionContext ac) {
        try {
            switch (FrameworkConstant.TRANSACTION_TYPE) {
                // Fall-through gives both types the same commit on the context's connection.
                case FrameworkConstant.TRANSACTION_TYPE_JDBC:
                case FrameworkConstant.TRANSACTION_TYPE_HIBERNATE:
                    ac.getConection().commit();
                    logger.debug("**********************JDBC 事务提交**********************");
                    break;
                default:
                    break;
            }
            logger.debug("**********************UserTransaction事务结束**********************");
        } catch (Exception e) {
            logger.error("UserTransaction事务失败", e);
            return 0;
        }

        return 1;
    }
}
