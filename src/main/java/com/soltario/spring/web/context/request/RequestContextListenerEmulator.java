package com.soltario.spring.web.context.request;

import java.lang.reflect.Proxy;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Binds request attributes for a session to the current thread when no request runs, so that
 * session-scoped beans of that session can be fetched.
 */
public class RequestContextListenerEmulator {

	public void emulate(final HttpSession session) {
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {HttpServletRequest.class},
				(proxy, method, args) -> method.getName().equals("getSession") ? session : null);
		// Binds to the current thread and replaces whatever was bound. Nothing here resets it.
		RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
	}
}
