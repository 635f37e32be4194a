/* Stand-in for the host console's start: brings up the support-site and printer stand-ins, the
 * host with the extension, and embedded Tomcat serving /XeroxMFP on the port given.
 * Usage: HostStart PORT [WORK_FOLDER] */
package standin;

import java.io.File;
import java.nio.file.Files;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;

public class HostStart {
	public static void main(String[] args) throws Exception {
		File work = new File(args.length > 1 ? args[1] : "target/host").getAbsoluteFile();
		new SupportSite(new File("stubs/supportSite")).useAsProxy();
		Host host = new Host(work);
		for (String line : Files.readAllLines(new File(work, "devices.txt").toPath())) {
			String[] fields = line.split("\\|");
			if (fields.length > 3 && fields[3].startsWith("127."))
				new Printer(fields[3], new File(work, "printers"));
		}
		host.start();

		Tomcat tomcat = new Tomcat();
		tomcat.setPort(Integer.parseInt(args[0]));
		tomcat.setBaseDir(new File(work, "tomcat").getPath());
		tomcat.getConnector();
		Context context = tomcat.addWebapp("/XeroxMFP", host.webapp.getPath());
		context.setParentClassLoader(HostStart.class.getClassLoader());
		Tomcat.addServlet(context, "actions", new ActionServlet(host.beans));
		context.addServletMappingDecoded("*.do", "actions");
		tomcat.start();
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			host.stop();
			try {
				tomcat.stop();
			} catch (Exception e) {
				// stopping anyway
			}
		}));
		System.out.println("Device page: http://localhost:" + args[0] + "/XeroxMFP/executeShow.do");
		tomcat.getServer().await();
	}
}
