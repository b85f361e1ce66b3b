/*
 * An action run on one managed session's data.
 */
package com.soltario.session.commands;

import com.soltario.session.ManagedSessionData;

public interface Command {
	void execute(ManagedSessionData sessionData);
}
