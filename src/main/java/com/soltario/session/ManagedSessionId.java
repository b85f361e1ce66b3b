/*
 * Serializable key for a managed session; the web implementation compares the raw id string.
 */
package com.soltario.session;

import java.io.Serializable;

public interface ManagedSessionId extends Serializable {
}
