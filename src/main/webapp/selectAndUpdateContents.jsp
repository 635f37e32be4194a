<%-- Send a firmware file from the firmware folder to the selected devices. --%>
<%@ page contentType="text/html;charset=UTF-8" import="com.cymelia.epo.ui.XeroxSelectBeans, org.apache.commons.lang.StringEscapeUtils" %>
<% XeroxSelectBeans firmwareList = (XeroxSelectBeans) request.getAttribute("firmwareList"); %>
<html>
<body>
<%@ include file="selectedDevices.jspf" %>
<select id="selectedFileName">
<% for (Object bean : firmwareList.getBeans()) { %>
	<option value="<%= StringEscapeUtils.escapeHtml(firmwareList.getValue(bean)) %>"><%= StringEscapeUtils.escapeHtml(firmwareList.getLabel(bean)) %></option>
<% } %>
</select>
<button onclick="update()">Update</button>
<script>
function update() {
	fetch('updateSoftwareFromServer.do', {method: 'POST', body: new URLSearchParams({selectedFileName: document.getElementById('selectedFileName').value})})
		.then(function (r) { return r.text(); })
		.then(function (html) { document.getElementById('result').innerHTML = html; });
}
</script>
</body>
</html>
