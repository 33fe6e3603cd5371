/*
 * Servlet session listener that keeps FrameworkConstant.hmSessionId in step with live sessions.
 * Each new session id is added with the SessionId_NOT_INIT marker. The entry is removed when the
 * container destroys the session.
 */
package cn.ralmemex.framework.acl;

import cn.ralmemex.framework.core.FrameworkConstant;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * 用户Session保存
 *
 */
public class SessionList implements HttpSessionListener {

    public SessionList() {
    }

    public void sessionCreated(final HttpSessionEvent httpSessionEvent) {
    	FrameworkConstant.hmSessionId.put(httpSessionEvent.getSession().getId(), FrameworkConstant.SessionId_NOT_INIT);
    }

    public void sessionDestroyed(final HttpSessionEvent httpSessionEvent) {
    	FrameworkConstant.hmSessionId.remove(httpSessionEvent.getSession().getId());
    }
}
