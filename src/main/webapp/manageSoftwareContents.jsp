<%-- Remove firmware files from the firmware folder. --%>
<%@ page contentType="text/html;charset=UTF-8" import="com.cymelia.epo.ui.XeroxSelectBeans, org.apache.commons.lang.StringEscapeUtils" %>
<% XeroxSelectBeans firmwareList = (XeroxSelectBeans) request.getAttribute("firmwareList"); %>
<html>
<body>
<form id="files">
<% for (Object bean : firmwareList.getBeans()) { String value = StringEscapeUtils.escapeHtml(firmwareList.getValue(bean)); %>
	<label><input type="checkbox" name="file" value="<%= value %>"> <%= StringEscapeUtils.escapeHtml(firmwareList.getLabel(bean)) %></label><br>
<% } %>
</form>
<button onclick="removeFiles()">Remove</button>
<div id="result"></div>
<script>
function removeFiles() {
	var names = Array.from(document.querySelectorAll('#files input:checked')).map(function (c) { return c.value; });
	fetch('removeSoftwareFromServer.do', {method: 'POST', body: new URLSearchParams({selectedFileNames: names.join(',')})})
		.then(function (r) { return r.text(); })
		.then(function (html) { document.getElementById('result').innerHTML = html; });
}
</script>
</body>
</html>
