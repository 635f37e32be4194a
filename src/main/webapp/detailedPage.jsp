<%-- The device details page: property groups, ports and system software. --%>
<%@ page contentType="text/html;charset=UTF-8" import="java.util.*, java.net.URLEncoder, com.cymelia.epo.uiAction.XeroxPropertyInfo, org.apache.commons.lang.StringEscapeUtils" %>
<%!
	static String esc(Object value) {
		return value == null ? "" : StringEscapeUtils.escapeHtml(value.toString());
	}
	static String enc(Object value) throws java.io.UnsupportedEncodingException {
		return URLEncoder.encode(value == null ? "" : value.toString(), "UTF-8");
	}
%>
<html>
<head><title>Device Details</title></head>
<body>
<% for (String group : new String[] { "fundamentalSettings", "securitySettings", "xeroxSettings", "listeningPorts", "disallowedPorts" }) {
	List<XeroxPropertyInfo> rows = (List<XeroxPropertyInfo>) request.getAttribute(group);
	if (rows == null) continue; %>
<h3><%= group %></h3>
<table id="<%= group %>">
	<% for (XeroxPropertyInfo row : rows) { %>
	<tr><td><%= esc(row.getName()) %></td><td><%= esc(row.getValue()) %></td><td><%= esc(row.getProtocol()) %></td><td><%= esc(row.getService()) %></td></tr>
	<% } %>
</table>
<% } %>
<p>Software: <%= esc(request.getAttribute("systemSoftware")) %>, <%= esc(request.getAttribute("softwareStatus")) %>
<% if (Integer.valueOf(2).equals(request.getAttribute("softwareStatusCode"))) { %>
	<a href="showSystemSoftwareMore.do?deviceModel=<%= enc(request.getAttribute("deviceModel")) %>&amp;systemSoftware=<%= enc(request.getAttribute("systemSoftware")) %>&amp;softwareStatusCode=2&amp;softwareStatus=<%= enc(request.getAttribute("softwareStatus")) %>">More</a>
<% } %>
</p>
<p><a href="backToExtensionHome.do">Back</a></p>
</body>
</html>
