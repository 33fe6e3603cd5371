/*
 * Lighter base class for actions. The final execute calls verifyParameters and runs performExecute
 * only when the check returns 1, returning the last value produced. There is no exception handling
 * here, unlike ActionImp, so a runtime exception from either step reaches the caller.
 */
package cn.ralmemex.framework.actions;

import cn.ralmemex.framework.context.ActionContext;
import cn.ralmemex.framework.log.LogService;
import cn.ralmemex.framework.log.Logger;

public abstract class BlankActionImp implements Action {
    /**
     * 行为执行公共部分。
     *
     * @param actionContext 动作环境
     */
    public final int execute(ActionContext actionContext) {
        // A result other than 1 is returned as is, without running the action.
        int i = verifyParameters(actionContext);
        if (i == 1) {
            i=performExecute(actionContext);
        }

        return i;
    }

    /**
     * 做执行前的参数校验
     *
     * @param actionContext 动作环境
     *
     * @return 校验结果
     */
    protected int verifyParameters(ActionContext actionContext) {
        // Default check passes, so performExecute always runs unless a subclass overrides this.
        return 1;
    }

    /**
     * 抽象方法。
     *
     * @param actionContext 动作环境
     */
    protected abstract int performExecute(ActionContext actionContext);

    /** 日志 */
    protected Logger logger = LogService.newInstance().getLogger(BlankActionImp.class.getName());
}
