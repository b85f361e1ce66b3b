<%@ page import="com.soltario.session.ManagedSessionData, com.soltario.session.facade.SessionManagerFacade, org.springframework.web.context.support.WebApplicationContextUtils" %>
<%
	if (request.getParameter("logout") != null) {
		session.invalidate();
	}
	SessionManagerFacade facade = (SessionManagerFacade) WebApplicationContextUtils.getRequiredWebApplicationContext(application).getBean("sessionManagerFacade");
%>
<html><body>
<p>Sessions: <%= facade.getSessionsCount() %></p>
<table>
	<tr><th>Id</th><th>Encoded URL</th><th>Start time</th><th>Log level</th></tr>
<% for (ManagedSessionData data : facade.getManagedSessions()) { %>
	<tr><td><%= data.getId() %></td><td><%= data.getEncodedUrl() %></td><td><%= data.getSessionStartTime() %></td><td><%= data.getLogLevel() %></td></tr>
<% } %>
</table>
</body></html>
