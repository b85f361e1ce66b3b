/*
 * Predicate that selects managed sessions by their data for lookups and commands.
 */
package com.soltario.session;

public interface ManagedSessionSearchingCriteria {
	boolean matches(ManagedSessionData sessionData);
}
