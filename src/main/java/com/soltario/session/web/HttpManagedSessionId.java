/*
 * Managed session id that wraps a container session id string.
 */
package com.soltario.session.web;

import com.soltario.session.ManagedSessionId;

public class HttpManagedSessionId implements ManagedSessionId {
	private static final long serialVersionUID = 1L;
	private final String id;

	public HttpManagedSessionId(String id) {
		this.id = id;
	}

	/**
	 * Equality and the hash use the string only, so two instances with the same string are one map
	 * key.
	 */
	public boolean equals(Object other) {
		return other instanceof HttpManagedSessionId && id.equals(((HttpManagedSessionId) other).id);
	}

	public int hashCode() {
		return id.hashCode();
	}

	/**
	 * Returns the raw id; the tests record visited sessions through this method.
	 */
	public String toString() {
		return id;
	}
}
