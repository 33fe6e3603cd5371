/*
 * Keeps one LogService, created when the class loads and handed out by newInstance, that wraps
 * log4j loggers looked up by name or by class in this package's Logger type.
 */
package cn.ralmemex.framework.log;

import org.apache.log4j.LogManager;

/**
 * 日志管理系统服务类，
 * 提供Logger的标准化访问模式。
 */
public class LogService{
    private static LogService logService = new LogService();            //单态方式的实例
    private LogService() {
    }

    //单态方式下的实例对外访问方式
    public static LogService newInstance(){
        return logService;
    }

    /**
     * 获得Logger实例
     * @param name   Logger名
     * @return  Logger
     */
    public Logger getLogger(String name) {
        // Builds a fresh Logger wrapper on each call.
        return new Logger(LogManager.getLogger(name));
    }
    
    public Logger getLogger(Class clsname) {
        return new Logger(LogManager.getLogger(clsname));
    }

    
}
