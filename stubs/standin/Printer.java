/* Stand-in for a printer: listens on a device's loopback address and the raw printing port, and
 * stores each file it receives as <folder>/<ip>/received-<n>.dlm. */
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class Printer {
	public static final int RAW_PORT = 9100;

	private final ServerSocket serverSocket = new ServerSocket();
	private final File folder;

	public Printer(String ip, File folder) throws IOException {
		this.folder = new File(folder, ip);
		this.folder.mkdirs();
		serverSocket.bind(new InetSocketAddress(InetAddress.getByName(ip), RAW_PORT));
		Thread thread = new Thread(this::listen, "printer-" + ip);
		thread.setDaemon(true);
		thread.start();
	}

	private void listen() {
		int received = 0;
		while (!serverSocket.isClosed()) {
			try (Socket socket = serverSocket.accept(); InputStream in = socket.getInputStream()) {
				File part = new File(folder, "receiving.part");
				Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
				Files.move(part.toPath(), new File(folder, "received-" + (++received) + ".dlm").toPath());
			} catch (IOException e) {
				// closed, or the sender broke off
			}
		}
	}
}
