/*
 * Action that starts a transaction. For JDBC and Hibernate transaction types it turns auto-commit
 * off on the context's connection; for other types it only logs. It returns 1 on success and 0
 * when the connection call throws, after logging.
 */
package cn.ralmemex.framework.actions;

import cn.ralmemex.framework.context.ActionContext;
import cn.ralmemex.framework.core.FrameworkConstant;

public class BeginTransactionAction extends BlankActionImp {

    protected int performExecute(ActionContext ac) {
        try {
            switch (FrameworkConstant.TRANSACTION_TYPE) {
                // Both types fall through to the same statement, since each runs over the
                // context's JDBC connection.
                case FrameworkConstant.TRANSACTION_TYPE_JDBC:
                case FrameworkConstant.TRANSACTION_TYPE_HIBERNATE:
                    ac.getConection().setAutoCommit(false);
                    break;
                default:
                    break;
            }
            logger.debug("**********************UserTransaction事务开始**********************");
        } catch (Exception e) {
            logger.error("BeginTransactionAction失败", e);
            return 0;
        }

        return 1;
    }
}
