/*
 * Checks that the facade, once given a SessionManagerImpl, answers queries and runs commands
 * against the sessions registered there. Each test starts with sessions a and b registered. A
 * recording command appends each visited id to a list. ran() returns that list sorted and clears
 * it, so each check sees only the runs since the previous one. The last test calls the manager
 * directly for registering and unregistering.
 */
package com.soltario.session.facade;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import com.soltario.session.ManagedSession;
import com.soltario.session.ManagedSessionSearchingCriteria;
import com.soltario.session.SessionManagerImpl;
import com.soltario.session.SessionRegistrationStatus;
import com.soltario.session.commands.Command;
import com.soltario.session.web.HttpManagedSessionId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class SessionManagerFacadeImplTest {
	private final SessionManagerImpl manager = new SessionManagerImpl();
	private final SessionManagerFacadeImpl facade = new SessionManagerFacadeImpl();
	private final ManagedSession a = session("a");
	private final ManagedSession b = session("b");
	private final List<String> ran = new ArrayList<String>();
	private final Command record = data -> ran.add(data.getId().toString());

	/**
	 * Field initializers build new objects for each test, so every test starts from exactly a and
	 * b.
	 */
	@Before
	public void register() {
		facade.setSessionManager(manager);
		manager.registerManagedSession(a);
		manager.registerManagedSession(b);
	}

	private static HttpManagedSessionId id(String id) {
		return new HttpManagedSessionId(id);
	}

	private static ManagedSession session(String id) {
		ManagedSession session = new ManagedSession();
		session.getSessionData().setId(id(id));
		return session;
	}

	/**
	 * Matches by id equality, so criteria built from one id all match the same session.
	 */
	private static ManagedSessionSearchingCriteria idIs(String id) {
		return data -> data.getId().equals(id(id));
	}

	/**
	 * Sorting hides the map's unspecified visit order; clearing makes each call report only new
	 * runs.
	 */
	private List<String> ran() {
		List<String> result = new ArrayList<String>(ran);
		Collections.sort(result);
		ran.clear();
		return result;
	}

	@Test
	public void queriesTheRegisteredSessions() {
		assertSame(a.getSessionData(), facade.getManagedSession(id("a")));
		assertTrue(facade.getManagedSessions().containsAll(asList(a.getSessionData(), b.getSessionData())));
		assertEquals(2, facade.getSessionsCount());
		assertSame(b.getSessionData(), facade.getManagedSession(idIs("b")));
		assertTrue(facade.isManagedSessionExist(idIs("a")));
		assertNull(facade.getManagedSession(id("x")));
		assertNull(facade.getManagedSession(idIs("x")));
		assertFalse(facade.isManagedSessionExist(idIs("x")));
	}

	@Test
	public void commandsReachJustTheSessionsTheyName() {
		facade.executeCommandForAllManagedSessions(record);
		assertEquals(asList("a", "b"), ran());
		facade.executeCommandForManagedSession(id("b"), record);
		// An unknown id is skipped without error, so only b is recorded.
		facade.executeCommandForManagedSession(id("x"), record);
		assertEquals(asList("b"), ran());
		facade.executeCommandForManagedSessions(asList(id("a"), id("x")), record);
		assertEquals(asList("a"), ran());
		facade.executeByManagedSearchingCriteria(idIs("b"), record);
		assertEquals(asList("b"), ran());
		// a matches twice and b once, yet each runs once, because the first matching criterion
		// breaks the inner loop.
		facade.executeByManagedSearchingCriteria(asList(idIs("a"), idIs("b"), idIs("a")), record);
		assertEquals(asList("a", "b"), ran());
	}

	@Test
	public void registerReplacesAHeldIdAndUnregisterMarksTheSession() {
		ManagedSession again = session("a");
		// This session has the same id as a, so it replaces a and gets the warning status.
		assertEquals(SessionRegistrationStatus.REGISTERED_WITH_WARNING, manager.registerManagedSession(again));
		assertSame(again.getSessionData(), manager.getManagedSession(id("a")));
		assertEquals(SessionRegistrationStatus.REGISTERED, manager.registerManagedSession(session("c")));

		manager.unregisterManagedSession(id("a"));
		assertTrue(again.isUnregisterd());
		assertNull(manager.getManagedSession(id("a")));
		// Removing an id that is no longer held is a no-op.
		manager.unregisterManagedSession(id("a"));
		manager.unregisterManagedSessions(asList(id("b"), id("x")));
		assertTrue(b.isUnregisterd());
		// Only c remains: a and b were removed and x was never held.
		assertEquals(1, manager.getSessionsCount());
	}
}
