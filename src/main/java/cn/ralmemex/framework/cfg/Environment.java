package cn.ralmemex.framework.cfg;

/**
 * 持久层运行环境。
 * Holds nothing: po/config/Configuration only uses the class loader of this class to find
 * mapping resources when the thread context class loader cannot.
 */
public class Environment {
}
