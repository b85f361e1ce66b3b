/*
 * Holds a mutable record of a managed session, whose fields all stay null until set.
 */
package com.soltario.session;

import java.util.Date;

public class ManagedSessionData {
	/**
	 * The SessionManager keys sessions by this id, so set it before registering.
	 */
	private ManagedSessionId id;
	private String encodedUrl;
	/**
	 * The getter returns this same Date object, not a copy, as the tests' assertSame relies on.
	 */
	private Date sessionStartTime;
	private LogLevel logLevel;

	public ManagedSessionId getId() {
		return id;
	}

	public void setId(ManagedSessionId id) {
		this.id = id;
	}

	public String getEncodedUrl() {
		return encodedUrl;
	}

	public void setEncodedUrl(String encodedUrl) {
		this.encodedUrl = encodedUrl;
	}

	public Date getSessionStartTime() {
		return sessionStartTime;
	}

	public void setSessionStartTime(Date sessionStartTime) {
		this.sessionStartTime = sessionStartTime;
	}

	public LogLevel getLogLevel() {
		return logLevel;
	}

	public void setLogLevel(LogLevel logLevel) {
		this.logLevel = logLevel;
	}
}
