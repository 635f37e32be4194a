/* Stand-in for the vendor's support site: an HTTPS server on loopback, reached through a tunnelling
 * (CONNECT) proxy that the host's proxy setting points at. It serves files from a folder keyed by
 * the request's host, path and query ("/" answers 200). Its certificate is a self-signed one that
 * the JDK's keytool makes at start, and the JVM's default TLS context trusts it alone. */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class SupportSite {
	private static final char[] PASSWORD = "changeit".toCharArray();

	private final HttpsServer server;
	private final ServerSocket proxy;
	private final File root;

	public SupportSite(File root) throws Exception {
		this.root = root;
		SSLContext context = SSLContext.getInstance("TLS");
		KeyStore keyStore = certificate();
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, PASSWORD);
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(keyStore);
		context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
		SSLContext.setDefault(context);

		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(context));
		server.createContext("/", this::serve);
		server.start();
		proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		daemon(this::accept);
	}

	/** Makes a key pair and self-signed certificate for the site's host names with keytool. */
	private static KeyStore certificate() throws Exception {
		File file = File.createTempFile("supportSite", ".p12");
		file.delete();
		file.deleteOnExit();
		Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
				"-genkeypair", "-keystore", file.getPath(), "-storetype", "PKCS12", "-storepass", new String(PASSWORD),
				"-alias", "site", "-keyalg", "RSA", "-validity", "2", "-dname", "CN=www.support.vendor.example",
				"-ext", "SAN=dns:www.support.vendor.example,dns:support.vendor.example").inheritIO().start();
		if (keytool.waitFor() != 0)
			throw new IOException("keytool failed");
		return KeyStore.getInstance(file, PASSWORD);
	}

	/** Points the JVM's proxy setting, which the host answers with, at this site's proxy. */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", proxy.getInetAddress().getHostAddress());
		System.setProperty("http.proxyPort", String.valueOf(proxy.getLocalPort()));
	}

	private static void daemon(Runnable runnable) {
		Thread thread = new Thread(runnable, "support-site");
		thread.setDaemon(true);
		thread.start();
	}

	private void accept() {
		while (true) {
			try {
				Socket client = proxy.accept();
				daemon(() -> tunnel(client));
			} catch (IOException e) {
				return;
			}
		}
	}

	/** Answers a CONNECT with 200, whatever host it names, and joins the client to the HTTPS server. */
	private void tunnel(Socket client) {
		try (Socket site = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort()); client) {
			InputStream in = client.getInputStream();
			StringBuilder head = new StringBuilder();
			while (head.indexOf("\r\n\r\n") < 0) {
				int b = in.read();
				if (b < 0)
					return;
				head.append((char) b);
			}
			OutputStream out = client.getOutputStream();
			if (!head.toString().startsWith("CONNECT ")) {
				out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes());
				return;
			}
			out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes());
			out.flush();
			daemon(() -> {
				try {
					site.getInputStream().transferTo(out);
					client.shutdownOutput();
				} catch (IOException e) {
					// one side closed
				}
			});
			in.transferTo(site.getOutputStream());
		} catch (IOException e) {
			// one side closed
		}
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
