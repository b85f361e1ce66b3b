/*
 * Offers the SessionManager's read and command calls without register or unregister. Callers can
 * fetch data by id or by criteria, count sessions and run a Command on all, on chosen or on
 * matching sessions. It gives no way to add or drop sessions.
 */
package com.soltario.session.facade;

import com.soltario.session.ManagedSessionData;
import com.soltario.session.ManagedSessionId;
import com.soltario.session.ManagedSessionSearchingCriteria;
import com.soltario.session.commands.Command;

import java.util.Collection;
import java.util.List;

public interface SessionManagerFacade {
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
