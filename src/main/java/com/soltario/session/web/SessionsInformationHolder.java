/*
 * Holds the live HttpSessions keyed by route-stripped session id, plus a list of managed session
 * ids whose unregistration failed. Session listeners fill and empty the map, and
 * handleFailedToUnregisterSessions retries the failed ids in one batch through the injected
 * SessionManager, which must be set first.
 */
package com.soltario.session.web;

import com.soltario.logging.LoggerManager;
import com.soltario.session.ManagedSessionId;
import com.soltario.session.SessionManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class SessionsInformationHolder  implements Serializable{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Synchronized, as request threads add, remove and read sessions at the same time.
	 */
	private transient  Map<String, HttpSession> sessions = Collections.synchronizedMap(new HashMap<String, HttpSession>());
	
	/**
	 * Plain list guarded by locking on itself in both methods that touch it; duplicates are kept.
	 */
	private transient  List<ManagedSessionId> failedToUnregisterSessions  = new ArrayList<ManagedSessionId>();
	/**
	 * Transient, like the two collections, so it is not written when the holder is serialized.
	 */
	private transient  SessionManager sessionManager;
	protected static final Logger logger = LoggerManager.getInstance().getLogger("Debug", "SessionManager", null, null, SessionRegistrationFilter.class.getName());

	

	/**
	 * A second add under the same id replaces the earlier session.
	 */
	public void addSesion(String id, HttpSession session) {
		sessions.put(id, session);		
	}

	
	public void removeSession(String id) {
		sessions.remove(id);		
	}
	

	public HttpSession getSession(String id) {
		return sessions.get(id);				
	}	


	public void setSessionManager(SessionManager sessionManager) {
		this.sessionManager = sessionManager;
	}
	
	
	public void handleFailedToUnregisterSessions(){
		
		//should lock the list before calling it
		synchronized (failedToUnregisterSessions) {
			try {			
				logger.debug("Going to unregister the failedToUnregisterSessions");	
				// Holding the lock across the call blocks new additions until the batch finishes.
				if (failedToUnregisterSessions.size() > 0) {					
					sessionManager.unregisterManagedSessions(failedToUnregisterSessions);
					logger.debug("failedToUnregisterSessions were unregistered. Clear them from the list.");					
					// Cleared only after the call returns, so on an exception the ids stay queued
					// for the next attempt.
					failedToUnregisterSessions.clear();
				}											
			}catch (Exception e) {				
				logger.warn("Failed to unregister failedToUnregisterSessions " + e.getMessage());
				
			}	
		}								
	}
	

	public void addFailedToUnregisterSession(ManagedSessionId sessionId) {
		
		//should lock the list before adding to it
		synchronized (failedToUnregisterSessions) {
			failedToUnregisterSessions.add(sessionId);
			logger.debug("session id was added to failedToUnregisterSessions");
		}		
	}
	
	
}
