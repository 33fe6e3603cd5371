/*
 * A checked exception that only wraps a cause. Exception(Throwable) makes the cause's toString its
 * message.
 */
package cn.ralmemex.framework.exception;

/**
 * 用户操作异常
 * <br>由用户的操作引起(如上传失败),ActionContext以warn级别记录
 */
public class UserOperationException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * 包装原因的构造函数
	 * 
	 * @param cause
	 */
	public UserOperationException(Throwable cause) {
		super(cause);
	}
}
