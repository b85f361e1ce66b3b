/*
 * Exposes the session manager's queries and command execution through the SessionManagerFacade
 * interface by passing every call straight to one injected SessionManager and returning its result
 * unchanged. No state is kept beyond that reference, so results, exceptions and null handling are
 * whatever the SessionManager gives.
 */
package com.soltario.session.facade;

import com.soltario.session.ManagedSessionData;
import com.soltario.session.ManagedSessionId;
import com.soltario.session.ManagedSessionSearchingCriteria;
import com.soltario.session.SessionManager;
import com.soltario.session.commands.Command;

import java.util.Collection;
import java.util.List;

public class SessionManagerFacadeImpl implements SessionManagerFacade {
	/**
	 * Stays null until setSessionManager runs; any other method called before that throws
	 * NullPointerException.
	 */
	private SessionManager sessionManager;	
	
	/**
	 * Must be called before the facade is used; a later call swaps the target for every subsequent
	 * delegation.
	 */
	public void setSessionManager(SessionManager sessionManager) {
		this.sessionManager = sessionManager;
	}

	public ManagedSessionData getManagedSession(ManagedSessionId id) {
		return sessionManager.getManagedSession(id);
	}

	public Collection<ManagedSessionData> getManagedSessions() {
		return sessionManager.getManagedSessions();
	}
	

	public int getSessionsCount() {
		return sessionManager.getSessionsCount();
	}

	public void executeCommandForAllManagedSessions(Command command) {
		sessionManager.executeCommandForAllManagedSessions(command);		
	}

	public void executeCommandForManagedSession(ManagedSessionId id, Command command) {
		sessionManager.executeCommandForManagedSession(id, command);				
	}

	/**
	 * The list is passed as is, so ordering, duplicates and an empty list are left to the
	 * SessionManager.
	 */
	public void executeCommandForManagedSessions(List<ManagedSessionId> ids, Command command) {
		sessionManager.executeCommandForManagedSessions(ids, command);		
	}

	public ManagedSessionData getManagedSession(ManagedSessionSearchingCriteria searchingCriteria) {		
		return sessionManager.getManagedSession(searchingCriteria);
	}

	public boolean isManagedSessionExist(ManagedSessionSearchingCriteria searchingCriteria) {
		return sessionManager.isManagedSessionExist(searchingCriteria);
	}

	public void executeByManagedSearchingCriteria(ManagedSessionSearchingCriteria criteria, Command command) {
		sessionManager.executeByManagedSearchingCriteria(criteria, command);		
	}

	public void executeByManagedSearchingCriteria(List<ManagedSessionSearchingCriteria> criteria, Command command) {
		sessionManager.executeByManagedSearchingCriteria(criteria, command);		
	}	
}
