/*
 * Log4j level names; LogLevelConverter maps logger levels onto them by name.
 */
package com.soltario.session;

public enum LogLevel {
	OFF, FATAL, ERROR, WARN, INFO, DEBUG, TRACE, ALL
}
