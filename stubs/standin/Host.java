/* Stand-in for the host console: prepares the work folder, the database and the bean factory
 * that the console would give the extension, and destroys the beans on stop. */
package standin;

import com.mcafee.epo.core.services.EPOProxyService;
import com.mcafee.orion.core.OrionCore;
import com.mcafee.orion.core.cmd.CommandInvoker;
import com.mcafee.orion.core.config.LocaleService;
import com.mcafee.orion.core.db.base.Database;
import com.mcafee.orion.scheduler.InternalTaskEngine;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.Statement;
import java.util.stream.Stream;

import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.core.io.ClassPathResource;

public class Host {
	public final File work;
	public final File webapp;
	public final Database database;
	public final InternalTaskEngine engine = new InternalTaskEngine();
	public final DefaultListableBeanFactory beans = new DefaultListableBeanFactory();

	/** Lays out work/webapp (the extension's webapp and the client stand-ins) beside work/firmware. */
	public Host(File work) throws Exception {
		this.work = work.getAbsoluteFile();
		webapp = new File(this.work, "webapp");
		copy(Path.of("src/main/webapp"), webapp.toPath());
		copy(Path.of("stubs/xeroxClients"), new File(webapp, "xeroxClients").toPath());
		new File(this.work, "firmware").mkdirs();
		File devices = new File(this.work, "devices.txt");
		if (!devices.exists())
			Files.copy(Path.of("stubs/devices.txt"), devices.toPath());

		database = new Database("jdbc:h2:" + new File(this.work, "db").getPath() + ";MODE=MSSQLServer;AUTO_SERVER=TRUE");
		try (Connection connection = database.getConnection(null); Statement statement = connection.createStatement()) {
			statement.execute(new String(new ClassPathResource("XeroxMFP-schema.sql").getInputStream().readAllBytes(), StandardCharsets.UTF_8));
			connection.commit();
		}

		beans.registerSingleton("core.database", database);
		beans.registerSingleton("scheduler.engine", engine);
		beans.registerSingleton("epo.proxyService", new EPOProxyService());
		beans.registerSingleton("core.locale.service", new LocaleService());
		beans.registerSingleton("core.webAppPath", webapp.getPath() + File.separator);
		new XmlBeanDefinitionReader(beans).loadBeanDefinitions(new ClassPathResource("XeroxMFP-beans.xml"));
		OrionCore.setCommandInvoker(new CommandInvoker(beans));
	}

	/** Builds the extension's beans, which starts it. */
	public void start() {
		beans.preInstantiateSingletons();
	}

	public void stop() {
		beans.destroySingletons();
		engine.shutdown();
	}

	private static void copy(Path from, Path to) throws IOException {
		try (Stream<Path> paths = Files.walk(from)) {
			for (Path path : (Iterable<Path>) paths::iterator) {
				Path target = to.resolve(from.relativize(path).toString());
				if (Files.isDirectory(path))
					Files.createDirectories(target);
				else
					Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
			}
		}
	}
}
