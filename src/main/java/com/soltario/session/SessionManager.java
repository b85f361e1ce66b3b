/*
 * Declares the registry of managed sessions. Callers register a session, unregister it by id, and
 * read session data by id or by criteria. They can also run a Command on all sessions, on given
 * ids, or on sessions that match criteria. Lookups by id return null for an unknown id.
 */
package com.soltario.session;

import com.soltario.session.commands.Command;

import java.util.Collection;
import java.util.List;

public interface SessionManager {
	SessionRegistrationStatus registerManagedSession(ManagedSession managedSession);

	void unregisterManagedSession(ManagedSessionId id);

	void unregisterManagedSessions(List<ManagedSessionId> ids);

	ManagedSessionData getManagedSession(ManagedSessionId id);

	Collection<ManagedSessionData> getManagedSessions();

	int getSessionsCount();

	void executeCommandForAllManagedSessions(Command command);

	void executeCommandForManagedSession(ManagedSessionId id, Command command);

	void executeCommandForManagedSessions(List<ManagedSessionId> ids, Command command);

	ManagedSessionData getManagedSession(ManagedSessionSearchingCriteria searchingCriteria);

	boolean isManagedSessionExist(ManagedSessionSearchingCriteria searchingCriteria);

	void executeByManagedSearchingCriteria(ManagedSessionSearchingCriteria criteria, Command command);

	void executeByManagedSearchingCriteria(List<ManagedSessionSearchingCriteria> criteria, Command command);
}
