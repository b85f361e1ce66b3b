package com.soltario.session.web;

import com.soltario.logging.LoggerManager;
import com.soltario.logging.LoggerThreadLocal;
import com.soltario.service.beans.ISessionInfo;
import com.soltario.session.LogLevel;
import com.soltario.session.LogLevelConverter;
import com.soltario.session.ManagedSession;
import com.soltario.session.ManagedSessionData;
import com.soltario.session.SessionManager;
import com.soltario.session.SessionRegistrationStatus;

import java.io.IOException;
import java.util.Date;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public abstract class SessionRegistrationFilter implements Filter {
	//here will be the configuration which will be used in the init method
	protected FilterConfig filterConfig;
	private SessionManager sessionManager;
	private ApplicationContext applicationContext;
	protected static final Logger logger = LoggerManager.getInstance().getLogger("Debug", "SessionManager", null, null, SessionRegistrationFilter.class.getName());
	
	
	public void destroy() {
		//no-op
	}
	
	/**
	 * The subclass should implement the logic of whether to register or not	  
	 * @param request
	 * @param response
	 * @param managedSession
	 * @return session reg status
	 */
	protected abstract SessionRegistrationStatus shouldRegister(ServletRequest request, ServletResponse response, ManagedSession managedSession);
	

	/**	 
	 * This method will be called after the session was registered	 
	 * @param request
	 * @param response
	 * @param currentStatus
	 * @throws ServletException
	 * @throws IOException
	 */
	protected abstract void doAfterRegistration(ServletRequest request, ServletResponse response, SessionRegistrationStatus currentStatus) throws ServletException, IOException;
	
	
	/**
	 * This method will be called in doFilter method. Before the session registration attempt.
	 * Use this method to set values in the session
	 * 
	 * @param request
	 * @param session
	 */
	protected abstract void doBeforeRegister(ServletRequest request, ManagedSession session);
	
	/**
	 * The method that will be called after the filter chain. 
	 * 
	 * @param request
	 * @param session 
	 * @param shouldRegisterStatus
	 */
	protected abstract void doAfterRequest(ServletRequest request, ManagedSession session, SessionRegistrationStatus shouldRegisterStatus); 
	
	
	/**
	 * Order matters: the id goes on the HttpSession before shouldRegister so subclasses and the
	 * unregistration listener can read it, and the thread-local session id is cleared in finally
	 * so a pooled thread does not log under a stale id.
	 */
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
	throws IOException, ServletException {
		
		// Creates the HttpSession if none exists yet, so every filtered request ends up with a
		// session.
		String sessionid = calculateSessionId((HttpServletRequest) request);		
		LoggerThreadLocal.setSessionId(sessionid);
		try {
			logger.debug("SessionRegistrationFilter filter was invoked");		
		
			//create the ManagedSession
			ManagedSession managedSession = (ManagedSession)applicationContext.getBean("managedSession");//TODO need to check how to inject via spring		
		
		
			ManagedSessionData sessionData = managedSession.getSessionData();
			// The bean may already carry an id from an earlier request; a new one is made only when it
			// has none.
			HttpManagedSessionId httpManagedSessionId = (HttpManagedSessionId) sessionData.getId();
			if (httpManagedSessionId == null) {
				httpManagedSessionId = new HttpManagedSessionId(sessionid);  		
			}
		
			//set the id;
			sessionData.setId(httpManagedSessionId);		
		
			logger.debug("Put ManagedSession.MANAGED_SESSION_ID_KEY attribute on HttpSession httpManagedSessionId=" + httpManagedSessionId);
		
			//put managed_session_id attribute on HttpSession
			((HttpServletRequest)request).getSession().setAttribute("managed_session_id", httpManagedSessionId);//TODO replace this with getter/setter
			ISessionInfo sessionInfo = (ISessionInfo) applicationContext.getBean("sessionInfo");		
			String url = sessionInfo.getUrl(); //calculating the encoded url	
			sessionData.setEncodedUrl(url); //passing the encoded url to the managedSession				
			logger.debug("Setting the encodedUrl to be " + url);

			doBeforeRegister(request, managedSession);		
			//should we register this request?
			SessionRegistrationStatus status = shouldRegister(request, response, managedSession);
			logger.debug("SessionRegistrationFilter - shouldRegister() returned " + status);
			// Only SHOULD_REGISTER triggers registration; any other status passes straight to
			// doAfterRegistration unchanged.
			if (status.equals(SessionRegistrationStatus.SHOULD_REGISTER)){
			
				//register with the session manager only if should register, the ALWAYS will not be checked here.
				logger.debug("Going to register managed session " + managedSession);
				// The status is overwritten with the manager's result, so later hooks see the
				// registration outcome, not the shouldRegister answer.
				status  = sessionManager.registerManagedSession(managedSession);
				logger.debug("sessionManager - registerManagedSession returned " + status);
				// Start time and log level are filled only after a successful registration, including
				// one with a warning.
				if (status.equals(SessionRegistrationStatus.REGISTERED) || status.equals(SessionRegistrationStatus.REGISTERED_WITH_WARNING)){
					//should fill basic values in the root node.			
					fillCommonFields(managedSession);
				}
			}
		
			// Runs before the chain, so an exception here skips the chain.
			doAfterRegistration(request, response, status);
		
			//pass the request to the next component
			chain.doFilter(request, response);
			// Skipped when the chain throws; only the thread-local reset is guaranteed.
			doAfterRequest(request, managedSession, status);
			
		} finally {
			LoggerThreadLocal.setSessionId(null);
		}
		
	}	

	/*
	 * Calculate the sessionID and strip it from the requisite of the ROUTE
	 */
	private String calculateSessionId(HttpServletRequest httpRequest) {
		String sessionId = httpRequest.getSession().getId();
		
		//strip the id up, because it may be with a route (for example jsessionId!WLuK-GWrptknj!RErusfgfvn , and we don't want the "!...." )
		int pos = sessionId.indexOf('!');
		// A route suffix after '!' is dropped, e.g. "abc!r1!r2" gives "abc". A '!' at index 0 is
		// kept, as is an id without one.
		if (pos > 0) {
			sessionId = sessionId.substring(0, pos);
		}
		return sessionId;
	}
	
	private void fillCommonFields(ManagedSession session){
		//set the session start time
		session.getSessionData().setSessionStartTime(calculateSessionStartTime());		
		//set the logLevel
		session.getSessionData().setLogLevel(calculateLogLevel());		
	}

	/**
	 * The context and sessionManager are resolved once here; doFilter relies on them and fails if
	 * init has not run.
	 */
	public void init(FilterConfig filterConfig) throws ServletException {
		this.filterConfig = filterConfig;
		logger.debug("SessionRegistrationFilter filter init was invoked");		
		ServletContext servletContext = filterConfig.getServletContext();
		//get the managed bean from the context.
		applicationContext = WebApplicationContextUtils.getRequiredWebApplicationContext(servletContext);
		sessionManager = (SessionManager)applicationContext.getBean("sessionManager");
	}		
	
	//calculate session start time
	protected Date calculateSessionStartTime(){
		return new Date();
	}			
	
	
	/**
	 * Calculates the logLevel that should be used by LogWrapper and the logging system.
	 * @see com.soltario.session.LogLevel
	 * @see com.soltario.logging.LoggerThreadLocal
	 * @return the level as one of the values of LogLevel enum
	 */
	protected LogLevel calculateLogLevel(){
		logger.debug("calculateLogLevel(): " + logger.getLevel());		
		// The level comes from this filter's logger, so changing that logger's level changes the
		// level stored on new sessions.
		return LogLevelConverter.convertLogLevel(logger);
	}	
	
	
	public SessionManager getSessionManager(){
		return sessionManager;
	}
	
}
