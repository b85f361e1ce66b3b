package com.soltario.logging;

import org.apache.log4j.Logger;

public class LoggerManager {
	private static final LoggerManager instance = new LoggerManager();

	public static LoggerManager getInstance() {
		return instance;
	}

	/**
	 * The log4j logger named by the non-null parts joined with dots.
	 */
	public Logger getLogger(String... parts) {
		StringBuilder name = new StringBuilder();
		for (String part : parts) {
			if (part != null) {
				// Dots go only between kept parts, so a null part leaves no empty segment: ("a",
				// null, "b") gives "a.b".
				name.append(name.length() > 0 ? "." : "").append(part);
			}
		}
		return Logger.getLogger(name.toString());
	}
}
