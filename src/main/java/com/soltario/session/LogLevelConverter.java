/*
 * Turns a log4j logger's effective level into the LogLevel of the same name.
 */
package com.soltario.session;

import org.apache.log4j.Logger;

public class LogLevelConverter {

	public static LogLevel convertLogLevel(Logger logger) {
		return LogLevel.valueOf(logger.getEffectiveLevel().toString());
	}
}
