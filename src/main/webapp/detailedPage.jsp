<%-- The device details page: property groups, ports and system software. --%>
<%@ page contentType="text/html;charset=UTF-8" import="java.util.*, java.net.URLEncoder, com.cymelia.epo.DataManager, com.cymelia.epo.helper.LocaleHelper, com.cymelia.epo.uiAction.XeroxPropertyInfo, com.mcafee.orion.core.servlet.util.UserUtil, org.apache.commons.lang.StringEscapeUtils" %>
<%!
	static String esc(Object value) {
		return value == null ? "" : StringEscapeUtils.escapeHtml(value.toString());
	}
	static String enc(Object value) throws java.io.UnsupportedEncodingException {
		return URLEncoder.encode(value == null ? "" : value.toString(), "UTF-8");
	}
%>
<% Locale locale = DataManager.getInstance().getUserLocale(UserUtil.getOrionUser(request)); %>
<html>
<head><title><%= LocaleHelper.getLocalizedText("XeroxMFP.device.details.title", locale) %></title></head>
<body>
<% String[][] groups = { { "fundamentalSettings", "fundamental" }, { "securitySettings", "standardSec" }, { "xeroxSettings", "xeroxSettings" },
		{ "listeningPorts", "listeningPorts" }, { "disallowedPorts", "disallowedPorts" } };
for (String[] group : groups) {
	List<XeroxPropertyInfo> rows = (List<XeroxPropertyInfo>) request.getAttribute(group[0]);
	if (rows == null) continue; %>
<h3><%= LocaleHelper.getLocalizedText("XeroxMFP.device.details.group." + group[1], locale) %></h3>
<table id="<%= group[0] %>">
	<% for (XeroxPropertyInfo row : rows) { %>
	<tr><td><%= esc(row.getName()) %></td><td><%= esc(row.getValue()) %></td><td><%= esc(row.getProtocol()) %></td><td><%= esc(row.getService()) %></td></tr>
	<% } %>
</table>
<% } %>
<p><%= LocaleHelper.getLocalizedText("XeroxMFP.systemSoftware", locale) %>: <%= esc(request.getAttribute("systemSoftware")) %>, <%= esc(request.getAttribute("softwareStatus")) %>
<% if (Integer.valueOf(2).equals(request.getAttribute("softwareStatusCode"))) { %>
	<a href="showSystemSoftwareMore.do?deviceModel=<%= enc(request.getAttribute("deviceModel")) %>&amp;systemSoftware=<%= enc(request.getAttribute("systemSoftware")) %>&amp;softwareStatusCode=2&amp;softwareStatus=<%= enc(request.getAttribute("softwareStatus")) %>"><%= LocaleHelper.getLocalizedText("XeroxMFP.systemSoftware.more", locale) %></a>
<% } %>
</p>
<p><a href="backToExtensionHome.do">Back</a></p>
</body>
</html>
