<%-- The firmware details page. --%>
<%@ page contentType="text/html;charset=UTF-8" import="com.cymelia.epo.helper.FirmwareInfo, org.apache.commons.lang.StringEscapeUtils" %>
<% FirmwareInfo info = (FirmwareInfo) request.getAttribute("softwareInfo"); %>
<html>
<head><title>System Software</title></head>
<body>
<p>Software: <%= request.getAttribute("systemSoftware") %></p>
<p>Status: <%= request.getAttribute("softwareStatus") %></p>
<% if (info != null) { %>
<p>Available version: <%= StringEscapeUtils.escapeHtml(info.getVersion()) %></p>
<p>Release date: <%= StringEscapeUtils.escapeHtml(info.getReleaseDate()) %></p>
<p>Size: <%= StringEscapeUtils.escapeHtml(info.getFileSize()) %></p>
<p><a href="<%= StringEscapeUtils.escapeHtml(info.getFilePath()) %>">Download</a></p>
<% } %>
</body>
</html>
