/* Stand-in for the vendor's support site: an HTTP server on loopback, reached as the proxy, that
 * serves files from a folder keyed by the request's host, path and query ("/" answers 200). */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;

public class SupportSite {
	private final HttpServer server;
	private final File root;

	public SupportSite(File root) throws IOException {
		this.root = root;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::serve);
		server.start();
	}

	/** Points the JVM's proxy setting, which the host answers with, at this site. */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", server.getAddress().getHostString());
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	private void serve(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
		String path = uri.getRawPath();
		byte[] body = "OK".getBytes();
		int status = 200;
		if (path != null && !path.isEmpty() && !"/".equals(path)) {
			File file = new File(root, host + path + (uri.getRawQuery() != null ? "@" + uri.getRawQuery() : ""));
			if (file.isFile()) {
				body = Files.readAllBytes(file.toPath());
			} else {
				body = "Not found".getBytes();
				status = 404;
			}
		}
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
