/*
 * SQLException subtype that carries its own key and message, used for errors that have a message
 * key. getMessage and toString read these fields instead of the superclass message.
 */
package cn.ralmemex.framework.exception;

import java.sql.SQLException;

public class FrameworkSQLException extends SQLException {
    private String key = null;

    private String message = null;

    /**
     * 获取key
     * 
     * @return
     */
    public String getKey() {
        return key;
    }

    /**
     * 设置key
     * 
     * @param key
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * 获取消息
     * 
     * @return
     */
    public String getMessage() {
        return message;
    }

    /**
     * 设置消息
     * 
     * @param message
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * 默认构造函数, key和消息均为空串
     */
    public FrameworkSQLException() {
        // Gives "[]:" from toString rather than "[null]:null".
        this.message = "";
        this.key = "";
    }

    /**
     * 只设置消息的构造函数
     * 
     * @param message
     */
    public FrameworkSQLException(String message) {
        super(message);
        // key stays null here, so toString gives "[null]:" followed by the message.
        this.message = message;
    }

    /**
     * 设置支持国际化的异常错误
     * 
     * @param key
     * @param message
     */
    public FrameworkSQLException(String key, String message) {
        super(message);
        this.key = key;
        this.message = message;
    }

    /**
     * 返回格式化的异常描述
     */
    public String toString() {
        return "[" + this.getKey() + "]:" + this.getMessage();
    }
}
