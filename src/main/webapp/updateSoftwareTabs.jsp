<%-- The software update tabs; each tab's contents open in the frame below. --%>
<%@ page contentType="text/html;charset=UTF-8" import="java.util.List" %>
<% List<String> tabs = (List<String>) request.getAttribute("tabInfo"); %>
<html>
<head><title>Software Update</title></head>
<body>
<p>
<% for (String tab : tabs) { %>
	<a href="update<%= tab %>.do?nextTab=<%= tab %>" target="tab"><%= tab %></a>
<% } %>
	| <a href="backToExtensionHome.do">Back</a>
</p>
<iframe name="tab" src="display<%= tabs.get(0) %>.do" width="100%" height="400"></iframe>
</body>
</html>
