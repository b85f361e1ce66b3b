/*
 * Keeps a holder of live HTTP sessions in step with the container and unregisters the matching
 * managed session when an HTTP session ends. Both callbacks first run init, which fetches the
 * Spring application context, the SessionManager and the SessionsInformationHolder once. Creation
 * stores the session under its id with any route suffix after '!' removed. Destruction reads the
 * managed session id that the registration filter put on the HttpSession and asks the
 * SessionManager to unregister it. If that throws, the id is queued in the holder for retry, and
 * the session is removed from the holder in every case.
 */
package com.soltario.session.web;

import com.soltario.logging.LogWrapper;
import com.soltario.session.ManagedSession;
import com.soltario.session.ManagedSessionId;
import com.soltario.session.SessionManager;
import com.soltario.spring.web.context.request.RequestContextListenerEmulator;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.springframework.context.ApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * Tracks HTTP sessions and unregisters the managed session when its HTTP session is destroyed.
 */
public class SessionUnregistrationListener implements HttpSessionListener {

	/**
	 * Lazily set on the first session event because a listener has no init callback. The check and
	 * set are not synchronized, so two first events may both initialise, with the same beans; the
	 * flag is volatile, so a thread that sees it set also sees the fields.
	 */
	private volatile boolean inited = false;
	private SessionManager sessionManager;
	private ApplicationContext applicationContext;
	private SessionsInformationHolder sessions;


	public void sessionCreated(HttpSessionEvent event) {
		if (LogWrapper.isTraceEnabled(0)) {
			LogWrapper.trace("SESSION_LISTENER: sessionCreated was invoked");
		}

		init(event);

		//add to httpSessionHolder

		HttpSession session = event.getSession();
		// Same stripping as the registration filter: "abc!r1!r2" becomes "abc", while an id that
		// starts with '!' (pos 0) or has no '!' is kept whole, so the holder key matches the
		// managed session id.
		String id = session.getId();
		int pos = id.indexOf('!');
		if (pos > 0) {
			id = id.substring(0, pos);
		}
		if (LogWrapper.isTraceEnabled(0)) {
			LogWrapper.trace("SESSION_LISTENER: add session " + id);
		}
		sessions.addSesion(id, session);		

		if (LogWrapper.isTraceEnabled(0)) {
			LogWrapper.trace("SESSION_LISTENER: session was added " + id);
		}

	}

	public void sessionDestroyed(HttpSessionEvent event) {
		if (LogWrapper.isTraceEnabled(0)) {
			LogWrapper.trace("SESSION_LISTENER: sessionDestroyed event");
		}
		init(event);
		
		HttpSession session = event.getSession();
		RequestContextListenerEmulator emulator = new RequestContextListenerEmulator();
		emulator.emulate(session);

		try {
		
			ManagedSession managedSession = null;
			try {
				managedSession = (ManagedSession)applicationContext.getBean("managedSession");
			} catch (Exception e) {
				LogWrapper.warn("Failed to fetch managedSession bean from Spring context " + e.getMessage());	
			}

			// Effectively true only when the bean was found and reports itself unregistered; a
			// failed lookup leaves null and falls through to unregistering by the id on the
			// HttpSession.
			if (managedSession != null && (managedSession == null || managedSession.isUnregisterd())) {
				if (LogWrapper.isTraceEnabled(0)) {
					LogWrapper.trace("Will not unregister session as it was unregistered already.");
				}
			}
			else {
				ManagedSessionId id  = (ManagedSessionId)session.getAttribute("managed_session_id");

				if (LogWrapper.isTraceEnabled(0)) {
					LogWrapper.trace("Fetched the ManagedSession.MANAGED_SESSION_ID_KEY from HttpSession " + id);
				}

				try {			
					// A missing attribute skips unregistration without queueing anything for
					// retry.
					if(id != null){ //should be always not null!
						if (LogWrapper.isTraceEnabled(0)) {
							LogWrapper.trace("SESSION_LISTENER: unregistering managed session " + id);
						}
						sessionManager.unregisterManagedSession(id);		
						if (LogWrapper.isTraceEnabled(0)) {
							LogWrapper.trace("SESSION_LISTENER: managed session was unregistered");
						}
					} 
				} catch (Exception e) {
					
					LogWrapper.warn("Failed to unregister managed session " + id + ". The session may be expired. " + e.getMessage());	
					// Queued so SessionsInformationHolder.handleFailedToUnregisterSessions can
					// retry it later.
					sessions.addFailedToUnregisterSession(id);
				}
			}
		}
		finally
		{
			// Runs even when unregistration failed or was skipped, so a destroyed session is
			// dropped from the holder in every branch; the key is stripped exactly as in
			// sessionCreated so the remove hits the same entry.
			String sessionid = session.getId();
			if (LogWrapper.isTraceEnabled(0)) {
				LogWrapper.trace("SESSION_LISTENER: remove session " + sessionid);
			}
			int pos = sessionid.indexOf('!');
			if (pos > 0) {
				sessionid = sessionid.substring(0, pos);
			}
			sessions.removeSession(sessionid);
			if (LogWrapper.isTraceEnabled(0)) {
				LogWrapper.trace("SESSION_LISTENER: session was removed " + sessionid);
			}
		}
	}	

	private void init(HttpSessionEvent event)
	{
		if (inited) return;

		if (LogWrapper.isTraceEnabled(0)) {
			LogWrapper.trace("SESSION_LISTENER: initializing the listener");
		}
		//here we need to init the spring context and other resources
		ServletContext servletContext = event.getSession().getServletContext();		
		// Throws IllegalStateException when no root web application context is present, leaving
		// inited false so the next event tries again.
		applicationContext = WebApplicationContextUtils.getRequiredWebApplicationContext(servletContext);

		if (LogWrapper.isTraceEnabled(0)) {
			LogWrapper.trace("SESSION_LISTENER: context was fetched");
		}

		sessionManager = (SessionManager)applicationContext.getBean("sessionManager");
		LogWrapper.trace("SESSION_LISTENER: sessionManager was fetched");
		
		sessions = (SessionsInformationHolder)applicationContext.getBean("sessionsInformationHolder");
		
		if (LogWrapper.isTraceEnabled(0)) {
			LogWrapper.trace("SESSION_LISTENER: httpSessionHolder was fetched");
		}	
		inited = true;
	}
}
