package cn.ralmemex.framework.exception;

/**
 * 框架异常
 * <br>key为支持国际化的错误代码(MessageService的键),未设置时为null
 */
public class FramewokException extends Exception {

	private static final long serialVersionUID = 1L;

	private String key = null;

	/**
	 * 获取key
	 * 
	 * @return
	 */
	public String getKey() {
		return key;
	}

	/**
	 * 只设置消息的构造函数
	 * 
	 * @param message
	 */
	public FramewokException(String message) {
		super(message);
	}

	/**
	 * 设置支持国际化的异常错误
	 * 
	 * @param key
	 * @param message
	 */
	public FramewokException(String key, String message) {
		super(message);
		this.key = key;
	}

	/**
	 * 设置消息及原因的构造函数
	 * 
	 * @param message
	 * @param cause
	 */
	public FramewokException(String message, Throwable cause) {
		super(message, cause);
	}
}
