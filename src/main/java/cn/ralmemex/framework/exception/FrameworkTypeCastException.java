package cn.ralmemex.framework.exception;

public class FrameworkTypeCastException extends Exception {

	private static final long serialVersionUID = 1391723708869829881L;

	public FrameworkTypeCastException() {
	}

	/**
	 * @param arg0
	 */
	public FrameworkTypeCastException(String arg0) {
		super(arg0);
	}

	/**
	 * @param arg0
	 */
	public FrameworkTypeCastException(Throwable arg0) {
		super(arg0);
	}

	/**
	 * @param arg0
	 * @param arg1
	 */
	public FrameworkTypeCastException(String arg0, Throwable arg1) {
		super(arg0, arg1);
	}

	public String toString() {
		return "xml配置的参数类型与request中的参数值 不匹配";
	}
}
