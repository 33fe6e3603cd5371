package cn.ralmemex.framework.actions;

import cn.ralmemex.framework.context.ActionContext;

/**
 * A result of 1 means success. ActionUtils commits only when execute returns 1.
 */
public interface Action {
	/**
	 * 业务动作接口
	 * @param ac 动作环境
	 * @return 动作成功/失败
	 */
	public int execute(ActionContext ac);
}
