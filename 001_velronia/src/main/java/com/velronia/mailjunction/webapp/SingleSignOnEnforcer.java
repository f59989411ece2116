package com.velronia.mailjunction.webapp;

import com.velronia.commons.util.logging.LoggingFW;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpSession;

/**
 * Singleton class used for single sign on. It keeps track of all all sessions and kicks out
 * users who are already logged in, when a new user logs in with the same credentials.
 */
public class SingleSignOnEnforcer
{
    /**
     * Maps session ID to SSOHolder; an entry lives from session creation to session destruction.
     */
    private Map sessions = new Hashtable(20);
    private static SingleSignOnEnforcer singleton = null;

    private SingleSignOnEnforcer() {}

    public static SingleSignOnEnforcer getInstance()
    {
        if ( SingleSignOnEnforcer.singleton == null )
        {
            SingleSignOnEnforcer.singleton = new SingleSignOnEnforcer();
        }
        return SingleSignOnEnforcer.singleton;
    }


    /**
     * Returns true if this session was kicked out by a later login with the
     * same user name, false (default) otherwise
     * @param sessionId the session to check
     * @return true if kicked out, false otherwise
     */
    public boolean isKickedOut(String sessionId)
    {
    	// An unknown session ID is never reported as kicked out.
    	SSOHolder aHolder = (SSOHolder)sessions.get(sessionId);
        if(aHolder == null) {  return false; }
        return aHolder.isKickOut();
    }

    /**
     * Called by the session listener to keep track of session. Do not call
     * this function explicitly.
     */
    public void registerSession(
        HttpSession aSession)
    {
        SSOHolder aHolder = new SSOHolder();
        aHolder.setSessionID(aSession.getId());
        sessions.put(aHolder.getSessionID(), aHolder);
    }
    public SSOHolder searchHolderByUsername(
        String userName)
    {
        SSOHolder aHolder;

        // Returns the first match in Hashtable order that is not kicked out. Searching for the empty
        // string matches any session that has not logged in. It looks through a copy, which sessions
        // created or destroyed meanwhile leave as it is.
        for (Iterator aSet = new ArrayList(sessions.values()).iterator(); aSet.hasNext(); )
        {
            aHolder = (SSOHolder)aSet.next();
            if (aHolder.getUserName().equals(userName) && !aHolder.isKickOut())
            {
                return aHolder;
            }
        }
        return null;
    }

    public void setUserName(
        String sessionId,
        String userName,
        String ipAddress)
    {
        SSOHolder aHolder = (SSOHolder)sessions.get(sessionId);
        SSOHolder previousUser = searchHolderByUsername(userName);

        // The same session logging in again under its own name changes nothing and is not kicked
        // out.
        if(previousUser != null && aHolder != null && previousUser.getSessionID().equals(aHolder.getSessionID()))
        {
            LoggingFW.log(40000, this, "Setting name for an existing user. Contact support.");
            return;
        }
        // The earlier session is only flagged. It stays in the map until it is destroyed, so
        // callers must check isKickedOut to enforce this.
        if ( previousUser != null ) {  previousUser.setKickOut(true); }  // kick out this user

        // If the current session is not registered, the previous holder is still kicked out but no
        // name is recorded.
        if (aHolder != null) {  // set userName for this session ID
            aHolder.setUserName(userName);
            aHolder.setIpAddress(ipAddress);
        }
    }
    /**
     * Called by the session listener to keep track of session. Do not call
     * this function explicitly.
     */
    public void unregisterSession(HttpSession aSession) {
        SSOHolder aHolder = (SSOHolder)sessions.get(aSession.getId());
        if (aHolder != null)  { // remove it
            sessions.remove(aHolder.getSessionID());
        }
    }
}
