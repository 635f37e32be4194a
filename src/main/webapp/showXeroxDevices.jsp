<%-- The device page: option tree, device table, refresh, provisioning, software update, errors. --%>
<%@ page contentType="text/html;charset=UTF-8" import="java.util.*, com.cymelia.epo.DataManager, com.cymelia.epo.helper.LocaleHelper, com.cymelia.epo.uiAction.*, com.mcafee.orion.core.auth.OrionUser, com.mcafee.orion.core.data.DataSourceFilter, com.mcafee.orion.core.servlet.util.UserUtil, com.mcafee.orion.core.ui.control.*, com.mcafee.orion.core.ui.control.table.TableCellRendererImpl, org.apache.commons.lang.StringEscapeUtils" %>
<%
	OrionUser user = UserUtil.getOrionUser(request);
	Locale locale = DataManager.getInstance().getUserLocale(user);
	DeviceMapperDataSource dataSource = (DeviceMapperDataSource) user.getAttribute("xeroxDeviceDataSource");
	TableCellRendererImpl renderer = (TableCellRendererImpl) user.getAttribute((String) request.getAttribute("cellRendererAttr"));
	TreeDataProvider options = (TreeDataProvider) user.getAttribute("optionLister");
	// What the host's table control does with the page's filter, search and sort parameters
	if (dataSource != null) {
		if (request.getParameter("filter") != null)
			dataSource.setFilter(request.getParameter("filter"));
		if (request.getParameter("search") != null)
			dataSource.setSearchString(request.getParameter("search"));
		if (request.getParameter("sortColumn") != null)
			dataSource.setSortColumn(request.getParameter("sortColumn"), "1".equals(request.getParameter("sortOrder")) ? 1 : 0);
	}
%>
<html>
<head><title><%= LocaleHelper.getLocalizedText("XeroxMFP.deviceTableTitle", locale) %></title></head>
<body>
<ul>
<% if (options != null) for (TreeControlNode node : options.getRoot().getChildren()) { %>
	<li><a href="activateMenuItem.do"><%= StringEscapeUtils.escapeHtml(node.getLabel()) %></a></li>
<% } %>
</ul>
<div id="errors"></div>
<% if (dataSource != null) { %>
<form method="get" action="executeShow.do">
	<select name="filter">
	<% for (DataSourceFilter filter : dataSource.getFilters()) { %>
		<option value="<%= filter.getId() %>" <%= filter == dataSource.getFilter() ? "selected" : "" %>><%= filter.getName() %></option>
	<% } %>
	</select>
	<input name="search" value="<%= StringEscapeUtils.escapeHtml(dataSource.getSearchString()) %>">
	<input type="submit" value="Search">
	<button type="button" onclick="refreshTable()">Refresh</button>
</form>
<form id="devices" method="post" action="getSelectedDevices.do">
<input type="hidden" name="datasourceAttr" value="xeroxDeviceDataSource">
<table border="1" cellspacing="0">
	<tr><th></th>
	<% for (String column : dataSource.getDisplayedColumns()) {
		int order = column.equals(dataSource.getSortColumn()) && dataSource.getSortOrder() == 0 ? 1 : 0; %>
		<th><a href="executeShow.do?sortColumn=<%= column %>&amp;sortOrder=<%= order %>"><%= LocaleHelper.getLocalizedText("XeroxMFP." + column, locale) %></a></th>
	<% } %>
	<th></th></tr>
	<% for (DeviceActionItem item : dataSource.get()) { String uid = StringEscapeUtils.escapeHtml(dataSource.getUID(item)); %>
	<tr><td><input type="checkbox" name="UIDs" value="<%= uid %>"></td>
		<% for (String column : dataSource.getDisplayedColumns()) { %>
		<td><%= renderer.formatCell(dataSource.getDisplayAdapter(null), column, item) %></td>
		<% } %>
		<td><a href="showMFPDetails.do?uid=<%= java.net.URLEncoder.encode(dataSource.getUID(item), "UTF-8") %>">Details</a></td></tr>
	<% } %>
</table>
<p>
	User <input name="userName"> Password <input name="password" type="password">
	Device user <input name="deviceUserName"> Device password <input name="devicePassword" type="password">
	<select name="selectionType"><option>SINGLE</option><option>MULTIPLE</option><option>ALL</option></select>
	<button type="button" onclick="provision()">Provision</button>
	<input type="submit" value="Update Software">
</p>
</form>
<div id="provisionResult"></div>
<% } %>
<script>
function post(action, body) {
	return fetch(action, {method: 'POST', body: body}).then(function (r) { return r.text(); });
}
function refreshTable() {
	post('updateDeviceTableData.do').then(function () { location.href = 'executeShow.do'; });
}
function provision() {
	var form = new URLSearchParams(new FormData(document.getElementById('devices')));
	post('prepProvisionData.do', form).then(function (text) {
		if (text) { document.getElementById('provisionResult').textContent = text; return; }
		post('executeProvision.do').then(function (html) { document.getElementById('provisionResult').innerHTML = html; });
	});
}
post('getErrors.do').then(function (text) {
	if (text) document.getElementById('errors').innerHTML = text.replace(/&/g, '&amp;').replace(/</g, '&lt;')
		+ ' <a href="#" onclick="post(\'cleanUpErrors.do\').then(function () { location.reload(); }); return false;">OK</a>';
});
</script>
</body>
</html>
