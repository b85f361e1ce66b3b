/*
 * Pairs one session's data with a flag that the SessionManager sets when it removes the session.
 */
package com.soltario.session;

/**
 * The session-scoped Spring bean "managedSession".
 */
public class ManagedSession {
	private final ManagedSessionData sessionData = new ManagedSessionData();
	/**
	 * The field is volatile, so a thread that checks it sees a flag set by another thread.
	 */
	private volatile boolean unregisterd;

	public ManagedSessionData getSessionData() {
		return sessionData;
	}

	public boolean isUnregisterd() {
		return unregisterd;
	}

	public void setUnregisterd(boolean unregisterd) {
		this.unregisterd = unregisterd;
	}
}
