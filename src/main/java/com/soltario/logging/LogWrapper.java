package com.soltario.logging;

import org.apache.log4j.Logger;

public class LogWrapper {
	/**
	 * One logger named after this class serves every caller, so log4j settings for that name
	 * govern all output here.
	 */
	private static final Logger logger = Logger.getLogger(LogWrapper.class);

	/**
	 * The trace level is not told apart: one logger serves all.
	 */
	public static boolean isTraceEnabled(int traceLevel) {
		return logger.isTraceEnabled();
	}

	public static void trace(String message) {
		logger.trace(message);
	}

	public static void warn(String message) {
		logger.warn(message);
	}
}
