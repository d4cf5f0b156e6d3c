/*
 * Runs queries on in-memory H2 to check the pagination clause and the limit and offset binding of
 * three DBMS dialects, and StatementRegistry's tracking, duplicate registration and closing of
 * statements.
 */
package com.welbenex.ecs.isamsql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

/** Pagination per dialect and statement leak tracking, on H2. */
class StatementsTest {

	/**
	 * Selects IDs above 1 from a table holding 1 to 9 and joins them as digits; a limit of 3 and
	 * an offset of 2 skip 2 and 3 and yield "456".
	 */
	static String page(Connection c, DBMS dbms) throws Exception {
		StringBuilder ids = new StringBuilder();
		try (PreparedStatement ps = c.prepareStatement("SELECT ID FROM T WHERE ID > ? ORDER BY ID" + dbms.getPaginationClause())) {
			ps.setInt(1, 1);
			dbms.SetLimitandOffset(ps, 3, 2);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					ids.append(rs.getInt(1));
				}
			}
		}
		return ids.toString();
	}

	@Test
	void paginationClausesBindLimitAndOffset() throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:h2:mem:pages"); Statement st = c.createStatement()) {
			st.execute("CREATE TABLE T (ID INT)");
			st.execute("INSERT INTO T SELECT X FROM SYSTEM_RANGE(1, 9)");
			assertEquals("456", page(c, DBMS.POSTGRESQL));
			assertEquals("456", page(c, DBMS.MYSQL));
			assertEquals("456", page(c, DBMS.SQLSERVER));
			assertFalse(DBMS.DB2.supportsPagination());
		}
	}

	@Test
	void registryClosesLeakedStatementsUnlessTrackingIsOff() throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:h2:mem:leaks")) {
			StatementRegistry registry = new StatementRegistry("VDB1");
			Statement closed = c.createStatement();
			PreparedStatement leaked = c.prepareStatement("SELECT 1");
			assertTrue(registry.register(closed));
			assertTrue(registry.register(leaked));
			// Registering the same statement twice returns false the second time;
			// closeAllStatements then closes and counts only the one still registered.
			assertFalse(registry.register(leaked));
			closed.close();
			assertTrue(registry.unregister(closed));
			assertEquals(1, registry.closeAllStatements());
			assertTrue(leaked.isClosed());
			assertEquals(0, registry.getActiveStatementCount());

			// The tracking setting is read when the registry is made, so clearing the property
			// right after still leaves VDB2 untracked: register gives false and the count -1.
			System.setProperty("vdb.statement.tracking", "off");
			StatementRegistry off = new StatementRegistry("VDB2");
			System.clearProperty("vdb.statement.tracking");
			assertFalse(off.register(c.createStatement()));
			assertEquals(-1, off.getActiveStatementCount());
		}
	}
}
