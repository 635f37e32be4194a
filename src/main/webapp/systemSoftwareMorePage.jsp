<%-- The firmware details page. --%>
<%@ page contentType="text/html;charset=UTF-8" import="java.util.Locale, com.cymelia.epo.DataManager, com.cymelia.epo.helper.FirmwareInfo, com.cymelia.epo.helper.LocaleHelper, com.mcafee.orion.core.servlet.util.UserUtil, org.apache.commons.lang.StringEscapeUtils" %>
<%
	FirmwareInfo info = (FirmwareInfo) request.getAttribute("softwareInfo");
	Locale locale = DataManager.getInstance().getUserLocale(UserUtil.getOrionUser(request));
%>
<html>
<head><title><%= LocaleHelper.getLocalizedText("XeroxMFP.systemSoftware", locale) %></title></head>
<body>
<p><%= LocaleHelper.getLocalizedText("XeroxMFP.systemSoftware", locale) %>: <%= request.getAttribute("systemSoftware") %></p>
<p><%= LocaleHelper.getLocalizedText("XeroxMFP.systemSoftware.status", locale) %>: <%= request.getAttribute("softwareStatus") %></p>
<% if (info != null) { %>
<p>Available version: <%= StringEscapeUtils.escapeHtml(info.getVersion()) %></p>
<p>Release date: <%= StringEscapeUtils.escapeHtml(info.getReleaseDate()) %></p>
<p>Size: <%= StringEscapeUtils.escapeHtml(info.getFileSize()) %></p>
<p><a href="<%= StringEscapeUtils.escapeHtml(info.getFilePath()) %>">Download</a></p>
<% } %>
</body>
</html>
