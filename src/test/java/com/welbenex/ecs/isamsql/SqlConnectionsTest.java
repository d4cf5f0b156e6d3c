/*
 * Checks how SqlConnections turns sql.<name>.* settings into open JDBC connections.
 * storeConnectionInfo reads the settings, openConnections opens each entry and records failures in
 * a shared error text, and closeConnections closes and empties a list. Entries that cannot open
 * are left out of the returned map rather than failing the call.
 */
package com.welbenex.ecs.isamsql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.TreeMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** JDBC connections from the sql.<name>.* settings (deploy_settings on the class path, then -D). */
class SqlConnectionsTest {

	@AfterEach
	void clear() {
		for (String key : new String[] { "sql.sysdb.url", "sql.sysdb.autocommit", "sql.sysdb.useBatchInsert",
				"sql.filedb.isolation", "sql.file.useBatchInsert", "jdbc.drivers" }) {
			System.clearProperty(key);
		}
	}

	@Test
	void settingsFileAndSystemPropertiesOpenConnections() throws Exception {
		System.setProperty("sql.sysdb.url", "jdbc:h2:mem:sysdb");
		System.setProperty("sql.sysdb.autocommit", "no");
		System.setProperty("sql.sysdb.useBatchInsert", "true");
		// The isolation "UR" given for filedb is expected to come out as
		// TRANSACTION_REPEATABLE_READ on the H2 connection, and autocommit "no" as false.
		System.setProperty("sql.filedb.isolation", "UR");
		SqlConnections settings = new SqlConnections();
		settings.storeConnectionInfo();
		TreeMap<String, SqlConnectionInfo> infos = new TreeMap<>();
		infos.put("filedb", settings.getConnections().get("filedb"));
		infos.put("sysdb", settings.getConnections().get("sysdb"));
		TreeMap<String, Connection> conns = SqlConnections.openConnections(infos);
		assertEquals("", SqlConnections.getConnectionErrors());
		assertEquals(Connection.TRANSACTION_REPEATABLE_READ, conns.get("filedb").getTransactionIsolation());
		assertFalse(conns.get("sysdb").getAutoCommit());
		// useBatchInsert set for sysdb shows up afterwards as the system property
		// sql.file.useBatchInsert.
		assertEquals("true", System.getProperty("sql.file.useBatchInsert"));
		ArrayList<Connection> open = new ArrayList<>(conns.values());
		SqlConnections.closeConnections(open);
		assertTrue(open.isEmpty());
		assertTrue(conns.get("sysdb").isClosed());
	}

	@Test
	void detailedLoggingMasksThePasswords(@TempDir Path dir) throws Exception {
		Path config = dir.resolve("logging.properties");
		Files.writeString(config, "handlers=java.util.logging.ConsoleHandler\njava.util.logging.ConsoleHandler.level=FINER\n"
				+ "com.welbenex.level=FINER\n");
		Path main = dir.resolve("Settings.java");
		// The child JVM runs this one source file directly with the test's class path, so
		// storeConnectionInfo logs at FINER through a console handler into the output read below.
		Files.writeString(main, "class Settings { public static void main(String[] a) {"
				+ " new com.welbenex.ecs.isamsql.SqlConnections().storeConnectionInfo(); } }");
		Process run = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-Djava.util.logging.config.file=" + config, "-Dsql.sysdb.password=S3cret", "-cp",
				System.getProperty("java.class.path"), main.toString()).redirectErrorStream(true).start();
		// All output is read before waitFor so the child cannot stall on a full pipe; the same
		// text is the message of each failed check.
		String out = new String(run.getInputStream().readAllBytes());
		assertEquals(0, run.waitFor(), out);
		assertTrue(out.contains("sql.sysdb.password=********"), out);
		assertFalse(out.contains("S3cret"), out);
	}

	@Test
	void badEntriesAreReportedAndLeftOut() {
		SqlConnections settings = new SqlConnections();
		// Three bad entries: no URL at all, a driver class that does not exist, and a URL no
		// driver accepts. Only "nodriver" ends up open, as its H2 URL still connects, yet its
		// missing driver is still reported.
		settings.addConnection("nourl", null, null, null, null, null, null, null, null, null, null);
		settings.addConnection("nodriver", "sa", "", "no.such.Driver", "jdbc:h2:mem:nodriver", null, null, null, null,
				null, null);
		settings.addConnection("badurl", "sa", "", null, "jdbc:nosuch:x", null, null, null, null, null, null);
		TreeMap<String, Connection> conns = SqlConnections.openConnections(new TreeMap<>(settings.getConnections()));
		assertEquals("[nodriver]", conns.keySet().toString());
		String errors = SqlConnections.getConnectionErrors();
		assertTrue(errors.contains("nourl connection information"), errors);
		assertTrue(errors.contains("nodriver driver 'no.such.Driver' not found"), errors);
		assertTrue(errors.contains("badurl could not connect"), errors);
		SqlConnections.closeConnections(new ArrayList<>(conns.values()));
	}
}
