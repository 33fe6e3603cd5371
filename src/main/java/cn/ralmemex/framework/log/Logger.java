package cn.ralmemex.framework.log;

import org.apache.log4j.Level;

/**
 * 框架日志类,包装log4j的Logger,
 * 由LogService.getLogger获得。
 */
public class Logger {

	/**
	 * Passed to log4j so that the location in the log (%C, %M, %L) is the caller, not this class.
	 */
	private static final String FQCN = Logger.class.getName();

	/**
	 * 被包装的log4j Logger
	 */
	private org.apache.log4j.Logger logger = null;

	/**
	 * 构造函数
	 * 
	 * @param logger
	 *            log4j Logger
	 */
	public Logger(org.apache.log4j.Logger logger) {
		this.logger = logger;
	}

	public void debug(Object message) {
		logger.log(FQCN, Level.DEBUG, message, null);
	}

	public void debug(Object message, Throwable t) {
		logger.log(FQCN, Level.DEBUG, message, t);
	}

	public void info(Object message) {
		logger.log(FQCN, Level.INFO, message, null);
	}

	public void info(Object message, Throwable t) {
		logger.log(FQCN, Level.INFO, message, t);
	}

	public void warn(Object message) {
		logger.log(FQCN, Level.WARN, message, null);
	}

	public void warn(Object message, Throwable t) {
		logger.log(FQCN, Level.WARN, message, t);
	}

	public void error(Object message) {
		logger.log(FQCN, Level.ERROR, message, null);
	}

	public void error(Object message, Throwable t) {
		logger.log(FQCN, Level.ERROR, message, t);
	}

	public void fatal(Object message) {
		logger.log(FQCN, Level.FATAL, message, null);
	}

	public void fatal(Object message, Throwable t) {
		logger.log(FQCN, Level.FATAL, message, t);
	}
}
