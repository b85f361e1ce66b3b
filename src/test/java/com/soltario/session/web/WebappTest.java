/*
 * Starts the root Spring context over the webapp directory and drives the session filter, session
 * listener and sessions holder with Spring's mock servlet objects. Each request() sends one GET of
 * / through the filter while RequestContextListener binds the request, so request and session
 * scoped beans resolve. The tests check several behaviours. The filter registers a session on its
 * first request. The listener tracks a session and unregisters it on session end. The holder keeps
 * additions from several threads. A failed unregistration is retried.
 */
package com.soltario.session.web;

import static org.junit.Assert.*;

import com.soltario.session.LogLevel;
import com.soltario.session.ManagedSessionData;
import com.soltario.session.SessionManager;

import java.lang.reflect.Proxy;
import java.util.Date;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletRequestEvent;
import javax.servlet.http.HttpSessionEvent;

import org.apache.log4j.MDC;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.ContextLoaderListener;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.request.RequestContextListener;
import org.springframework.web.context.support.StaticWebApplicationContext;

/**
 * Runs the webapp's web.xml parts over src/main/webapp as the container joins them.
 */
public class WebappTest {
	private final MockServletContext servletContext = new MockServletContext("src/main/webapp", new FileSystemResourceLoader());
	private final ContextLoaderListener contextLoader = new ContextLoaderListener();
	private final RequestContextListener requestContext = new RequestContextListener();
	private final SessionUnregistrationListener listener = new SessionUnregistrationListener();
	private final DefaultSessionRegistrationFilter filter = new DefaultSessionRegistrationFilter();
	/**
	 * The container id ends in !node1, but the expected managed id is just abc.
	 */
	private final MockHttpSession session = new MockHttpSession(servletContext, "abc!node1");
	private final HttpManagedSessionId id = new HttpManagedSessionId("abc");
	private WebApplicationContext context;
	private SessionManager manager;
	private SessionsInformationHolder holder;

	@Before
	public void start() throws Exception {
		// Loads the root context and publishes it under the root attribute, from which the manager
		// and holder beans are fetched.
		contextLoader.contextInitialized(new ServletContextEvent(servletContext));
		context = (WebApplicationContext) servletContext.getAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE);
		manager = (SessionManager) context.getBean("sessionManager");
		holder = (SessionsInformationHolder) context.getBean("sessionsInformationHolder");
		filter.init(new MockFilterConfig(servletContext));
	}

	/**
	 * Closing the context after each test keeps tests from sharing beans or sessions.
	 */
	@After
	public void stop() {
		contextLoader.contextDestroyed(new ServletContextEvent(servletContext));
	}

	private void request() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest(servletContext, "GET", "/");
		request.setSession(session);
		ServletRequestEvent event = new ServletRequestEvent(servletContext, request);
		// Binds the request to this thread for Spring. The finally block unbinds it even when the
		// filter throws, so no request stays bound after the call.
		requestContext.requestInitialized(event);
		try {
			filter.doFilter(request, new MockHttpServletResponse(), new MockFilterChain());
		} finally {
			requestContext.requestDestroyed(event);
		}
	}

	@Test
	public void filterRegistersASessionOnceUnderItsStrippedId() throws Exception {
		request();
		assertEquals(id, session.getAttribute("managed_session_id"));
		ManagedSessionData data = manager.getManagedSession(id);
		assertEquals("http://localhost/;jsessionid=abc!node1", data.getEncodedUrl());
		assertEquals(LogLevel.DEBUG, data.getLogLevel());
		Date start = data.getSessionStartTime();
		assertNotNull(start);
		// The MDC session id must be gone once the request ends.
		assertNull(MDC.get("sessionId"));

		request();
		// The second request finds the id held, so the start time object stays the same and no
		// second entry appears.
		assertSame(start, manager.getManagedSession(id).getSessionStartTime());
		assertEquals(1, manager.getSessionsCount());
	}

	@Test
	public void listenerTracksTheSessionAndUnregistersItWhenDestroyed() throws Exception {
		// The listener records the created session in the holder under abc.
		listener.sessionCreated(new HttpSessionEvent(session));
		assertSame(session, holder.getSession("abc"));
		request();

		// Ending the session removes it both from the manager and from the holder.
		listener.sessionDestroyed(new HttpSessionEvent(session));
		assertEquals(0, manager.getSessionsCount());
		assertNull(holder.getSession("abc"));
	}

	@Test
	public void holderKeepsEverySessionAddedFromConcurrentThreads() throws Exception {
		Thread[] threads = new Thread[4];
		for (int t = 0; t < threads.length; t++) {
			// Thread t adds keys s(t*20000) to s(t*20000+19999). For example, thread 2 covers
			// s40000 to s59999, so the 80000 keys never overlap.
			final int first = t * 20000;
			threads[t] = new Thread(() -> {
				for (int i = first; i < first + 20000; i++) {
					holder.addSesion("s" + i, session);
				}
			});
			threads[t].start();
		}
		// Joining makes the reads below wait until every writer is done and see its writes.
		for (Thread thread : threads) {
			thread.join();
		}
		for (int i = 0; i < threads.length * 20000; i++) {
			assertSame("s" + i, session, holder.getSession("s" + i));
		}
	}

	@Test
	public void failedUnregistrationIsQueuedAndRetriedUntilTheManagerWorks() throws Exception {
		request();
		final boolean[] down = {true};
		// Proxy over the real manager that throws while down[0] is true and passes every call
		// through once it is false.
		SessionManager flaky = (SessionManager) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {SessionManager.class},
				(proxy, method, args) -> {
					if (down[0]) {
						throw new IllegalStateException("down");
					}
					return method.invoke(manager, args);
				});
		// A child context whose sessionManager bean is the proxy, with other beans found in the
		// real context. It replaces the root attribute, so lookups through the servlet context get
		// the proxy.
		StaticWebApplicationContext failing = new StaticWebApplicationContext();
		failing.setParent(context);
		failing.getBeanFactory().registerSingleton("sessionManager", flaky);
		failing.refresh();
		servletContext.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, failing);
		// The holder also talks to the proxy, so its retries fail or succeed with it.
		holder.setSessionManager(flaky);

		// Unregistration fails while the manager is down, and the first retry fails too, so the
		// session stays held.
		listener.sessionDestroyed(new HttpSessionEvent(session));
		holder.handleFailedToUnregisterSessions();
		assertEquals(1, manager.getSessionsCount());
		down[0] = false;
		// With the manager up, the retry removes the session.
		holder.handleFailedToUnregisterSessions();
		assertEquals(0, manager.getSessionsCount());
	}
}
