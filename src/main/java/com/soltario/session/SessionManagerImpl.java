/*
 * Keeps registered sessions in a concurrent map and answers the SessionManager calls from it.
 * Criteria lookups and command runs loop over a fresh list copied from the map. A command may
 * therefore register or unregister sessions without disturbing the loop. Sessions are visited in
 * the map's unspecified order. Unregistering removes the entry and also sets the session's flag.
 */
package com.soltario.session;

import com.soltario.session.commands.Command;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the registered managed sessions in memory, keyed by their data's id.
 */
public class SessionManagerImpl implements SessionManager {
	/**
	 * ConcurrentHashMap rejects null keys, so a put or get with a null id throws
	 * NullPointerException.
	 */
	private final Map<ManagedSessionId, ManagedSession> sessions = new ConcurrentHashMap<ManagedSessionId, ManagedSession>();

	public SessionRegistrationStatus registerManagedSession(ManagedSession managedSession) {
		// A session already held under this id is replaced but not marked unregistered. For
		// example, registering a second session with id a returns REGISTERED_WITH_WARNING.
		ManagedSession replaced = sessions.put(managedSession.getSessionData().getId(), managedSession);
		return replaced == null ? SessionRegistrationStatus.REGISTERED : SessionRegistrationStatus.REGISTERED_WITH_WARNING;
	}

	public void unregisterManagedSession(ManagedSessionId id) {
		ManagedSession managedSession = sessions.remove(id);
		if (managedSession != null) {
			// The flag tells anyone holding this session object that it has been dropped. An
			// unknown id does nothing.
			managedSession.setUnregisterd(true);
		}
	}

	public void unregisterManagedSessions(List<ManagedSessionId> ids) {
		for (ManagedSessionId id : ids) {
			unregisterManagedSession(id);
		}
	}

	public ManagedSessionData getManagedSession(ManagedSessionId id) {
		ManagedSession managedSession = sessions.get(id);
		return managedSession == null ? null : managedSession.getSessionData();
	}

	public Collection<ManagedSessionData> getManagedSessions() {
		// Each call returns a new list, but the data objects in it are the registered ones, so
		// changes to them show in the manager.
		List<ManagedSessionData> result = new ArrayList<ManagedSessionData>();
		for (ManagedSession managedSession : sessions.values()) {
			result.add(managedSession.getSessionData());
		}
		return result;
	}

	public int getSessionsCount() {
		return sessions.size();
	}

	public void executeCommandForAllManagedSessions(Command command) {
		for (ManagedSessionData sessionData : getManagedSessions()) {
			command.execute(sessionData);
		}
	}

	public void executeCommandForManagedSession(ManagedSessionId id, Command command) {
		ManagedSessionData sessionData = getManagedSession(id);
		if (sessionData != null) {
			command.execute(sessionData);
		}
	}

	public void executeCommandForManagedSessions(List<ManagedSessionId> ids, Command command) {
		for (ManagedSessionId id : ids) {
			executeCommandForManagedSession(id, command);
		}
	}

	public ManagedSessionData getManagedSession(ManagedSessionSearchingCriteria searchingCriteria) {
		// Returns the first match in map order; when several sessions match, which one comes back
		// is not fixed.
		for (ManagedSessionData sessionData : getManagedSessions()) {
			if (searchingCriteria.matches(sessionData)) {
				return sessionData;
			}
		}
		return null;
	}

	public boolean isManagedSessionExist(ManagedSessionSearchingCriteria searchingCriteria) {
		return getManagedSession(searchingCriteria) != null;
	}

	public void executeByManagedSearchingCriteria(ManagedSessionSearchingCriteria criteria, Command command) {
		executeByManagedSearchingCriteria(Collections.singletonList(criteria), command);
	}

	public void executeByManagedSearchingCriteria(List<ManagedSessionSearchingCriteria> criteria, Command command) {
		for (ManagedSessionData sessionData : getManagedSessions()) {
			for (ManagedSessionSearchingCriteria each : criteria) {
				// The break stops a session from running twice when more than one criterion
				// matches it. An empty criteria list runs nothing.
				if (each.matches(sessionData)) {
					command.execute(sessionData);
					break;
				}
			}
		}
	}
}
