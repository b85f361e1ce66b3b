/*
 * Exposes the current request's URL, as a string, to callers.
 */
package com.soltario.service.beans;

public interface ISessionInfo {
	String getUrl();
}
