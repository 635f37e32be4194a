<%-- Upload a firmware zip and send its .dlm file to the selected devices. --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<html>
<body>
<%@ include file="selectedDevices.jspf" %>
<form id="upload" onsubmit="return upload()">
	<input type="file" name="newFirmware"> <input type="submit" value="Upload and Update">
</form>
<script>
function upload() {
	fetch('updateSoftware.do', {method: 'POST', body: new FormData(document.getElementById('upload'))})
		.then(function (r) { return r.text(); })
		.then(function (text) {
			// successful, failed and unknown devices, each "name|ip|..." or "empty"
			var groups = text.split(','), labels = ['Successful', 'Failed', 'Unknown'], out = text;
			if (groups.length == 3) {
				out = groups.map(function (g, i) { return labels[i] + ': ' + (g == 'empty' ? '-' : g.split('|').join(' ')); }).join('\n');
			}
			document.getElementById('result').innerText = out;
		});
	return false;
}
</script>
</body>
</html>
