/*
 * Runs XA transactions through XAEnvironment with the Bitronix transaction manager, over an H2 XA
 * data source declared in a resources file in a temporary folder. The test points the transaction
 * logs into that folder and initialises the environment from the file. It then commits, rolls back
 * and commits again, counting ORDERS rows to see which work survived.
 */
package com.welbenex.ecs.exec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bitronix.tm.TransactionManagerServices;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** XA transactions over the data sources named in the configuration file, on an H2 XA data source. */
class XAEnvironmentTest {

	/**
	 * Counts the rows of ORDERS on the given connection, to show which inserts survived.
	 */
	private static int count(Connection connection) throws Exception {
		try (Statement statement = connection.createStatement();
				ResultSet rows = statement.executeQuery("SELECT COUNT(*) FROM ORDERS")) {
			rows.next();
			return rows.getInt(1);
		}
	}

	@Test
	void workIsKeptOnCommitAndUndoneOnRollback(@TempDir Path dir) throws Exception {
		Path config = dir.resolve("resources.properties");
		// DB_CLOSE_DELAY=-1 keeps the in-memory H2 database alive after its last connection
		// closes, so the table outlives each try block.
		Files.writeString(config, "resource.ds1.className=org.h2.jdbcx.JdbcDataSource\n"
				+ "resource.ds1.uniqueName=jdbc/orders\n"
				+ "resource.ds1.maxPoolSize=2\n"
				+ "resource.ds1.driverProperties.URL=jdbc:h2:mem:xaorders;DB_CLOSE_DELAY=-1\n"
				+ "resource.ds1.driverProperties.user=sa\n");
		TransactionManagerServices.getConfiguration().setLogPart1Filename(dir.resolve("btm1.tlog").toString());
		TransactionManagerServices.getConfiguration().setLogPart2Filename(dir.resolve("btm2.tlog").toString());
		assertFalse(XAEnvironment.isTransactionManaged());
		XAEnvironment.initExternal(config.toString(), "xa-test");
		assertTrue(XAEnvironment.isTransactionManaged());
		assertNull(XAEnvironment.getConnection("jdbc/none"));

		XAEnvironment.begin();
		try (Connection connection = XAEnvironment.getConnection("jdbc/orders")) {
			connection.createStatement().execute("CREATE TABLE ORDERS (ID INT)");
		}
		XAEnvironment.commit();
		// No begin precedes this insert or the next, yet rollback undoes this one, so the test
		// expects a transaction to be in force after commit and after rollback.
		try (Connection connection = XAEnvironment.getConnection("jdbc/orders")) {
			connection.createStatement().execute("INSERT INTO ORDERS VALUES (1)");
		}
		XAEnvironment.rollback();
		try (Connection connection = XAEnvironment.getConnection("jdbc/orders")) {
			assertEquals(0, count(connection));
			connection.createStatement().execute("INSERT INTO ORDERS VALUES (2)");
		}
		XAEnvironment.commit();
		// getConnections maps unique names to pooled connections. One row remains: the committed
		// insert of 2.
		Connection pooled = (Connection) XAEnvironment.getConnections().get("jdbc/orders");
		assertEquals(1, count(pooled));
		pooled.close();
		XAEnvironment.shutdown();
		XAEnvironment.closeXADataSources();
	}
}
