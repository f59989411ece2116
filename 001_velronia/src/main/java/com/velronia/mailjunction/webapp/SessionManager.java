package com.velronia.mailjunction.webapp;

import com.velronia.commons.util.logging.LoggingFW;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * The registered instance of this listener is called when certain session
 * related events (creation or destruction of a session) take place. This
 * listener is then used to keep track of the sessions so that concurrent
 * use can be prevented.
 */
public class SessionManager implements HttpSessionListener {

    /**
     * Every session is registered on creation, before any login, so setUserName can later find its
     * holder.
     */
    public void sessionCreated(HttpSessionEvent session) {
        LoggingFW.log(10000, this, "Session created");
        SingleSignOnEnforcer.getInstance().registerSession(session.getSession());
    }
    /**
     * Removing the holder on destroy stops an ended session from matching a user-name search.
     */
    public void sessionDestroyed(HttpSessionEvent session) {
        LoggingFW.log(10000, this, "Session terminated");
        SingleSignOnEnforcer.getInstance().unregisterSession(session.getSession());
    }
}
