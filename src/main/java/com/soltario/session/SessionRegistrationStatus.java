/*
 * Outcomes of the registration check and of the register call.
 */
package com.soltario.session;

public enum SessionRegistrationStatus {
	SHOULD_REGISTER, SHOULD_NOT_REGISTER, REGISTERED, REGISTERED_WITH_WARNING
}
