package com.soltario.service.beans;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * The Spring bean "sessionInfo": reads the request that RequestContextListener binds to the thread.
 */
public class SessionInfo implements ISessionInfo {

	/**
	 * The current request's URL with the session id encoded as the container's URL rewriting does.
	 */
	public String getUrl() {
		// currentRequestAttributes throws IllegalStateException when nothing is bound to this
		// thread, so call this only inside a request or after
		// RequestContextListenerEmulator.emulate.
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest();
		return request.getRequestURL() + ";jsessionid=" + request.getSession().getId();
	}
}
