/*
 * Decides about registration by asking the session manager whether it holds the session data's id.
 * The three hooks around registration and after the request are left empty, so nothing else runs.
 */
package com.soltario.session.web;

import com.soltario.session.ManagedSession;
import com.soltario.session.SessionRegistrationStatus;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Registers a session on its first request, while the SessionManager does not hold its id.
 */
public class DefaultSessionRegistrationFilter extends SessionRegistrationFilter {

	/**
	 * A null lookup means the id is free. A later request of the same session finds its data and
	 * gets SHOULD_NOT_REGISTER.
	 */
	protected SessionRegistrationStatus shouldRegister(ServletRequest request, ServletResponse response, ManagedSession managedSession) {
		return getSessionManager().getManagedSession(managedSession.getSessionData().getId()) == null
				? SessionRegistrationStatus.SHOULD_REGISTER : SessionRegistrationStatus.SHOULD_NOT_REGISTER;
	}

	protected void doAfterRegistration(ServletRequest request, ServletResponse response, SessionRegistrationStatus currentStatus) {
	}

	protected void doBeforeRegister(ServletRequest request, ManagedSession session) {
	}

	protected void doAfterRequest(ServletRequest request, ManagedSession session, SessionRegistrationStatus shouldRegisterStatus) {
	}
}
