/*
 * Checked exception whose toString always returns the same fixed text, ignoring both message and
 * cause.
 */
package cn.ralmemex.framework.exception;

public class FrameworkTypeCastException extends Exception {

	private static final long serialVersionUID = 1391723708869829881L;

	public FrameworkTypeCastException() {
	}

	/**
	 * @param message
	 */
	public FrameworkTypeCastException(String message) {
		super(message);
	}

	/**
	 * @param cause
	 */
	public FrameworkTypeCastException(Throwable cause) {
		super(cause);
	}

	/**
	 * @param message
	 * @param cause
	 */
	public FrameworkTypeCastException(String message, Throwable cause) {
		super(message, cause);
	}

	public String toString() {
		// Fixed text: it does not include getMessage() or the cause.
		return "xml配置的参数类型与request中的参数值 不匹配";
	}
}
