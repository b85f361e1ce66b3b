package com.soltario.logging;

import org.apache.log4j.MDC;

/**
 * Keeps the current thread's session id in log4j's MDC as "sessionId", for %X{sessionId}.
 */
public class LoggerThreadLocal {

	public static void setSessionId(String sessionId) {
		// A null id clears the entry instead of storing a null value.
		if (sessionId == null) {
			MDC.remove("sessionId");
		} else {
			MDC.put("sessionId", sessionId);
		}
	}
}
