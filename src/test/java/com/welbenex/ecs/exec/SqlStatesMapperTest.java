/*
 * Checks SQL state mapping against a real duplicate-key SQLException, raised once by an in-memory
 * H2 database. Each test points the SQLCODESTATEMAPPER system property at a tab-separated mapping
 * file and calls initialize so the mapper reads it. It then looks up errors by exception, code or
 * state. The property is cleared after every test, so no test reads another's file. A source
 * message template gets its ${n} values from the parts of the exception text matched by the row's
 * target message.
 */
package com.welbenex.ecs.exec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** SQL code, state and message translation of an H2 error through the mapping file. */
class SqlStatesMapperTest {

	/**
	 * Set by the second insert of key 1, which breaks the primary key; if no exception came, it
	 * stays null.
	 */
	static SQLException duplicate;

	@BeforeAll
	static void provokeDuplicateKey() throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:h2:mem:mapper"); Statement st = c.createStatement()) {
			st.execute("CREATE TABLE T (ID INT CONSTRAINT T_PK PRIMARY KEY)");
			st.execute("INSERT INTO T VALUES (1)");
			try {
				st.execute("INSERT INTO T VALUES (1)");
			} catch (SQLException e) {
				duplicate = e;
			}
		}
	}

	@AfterEach
	void clear() {
		System.clearProperty(SqlStatesFileMapper.SQLCODESTATEMAPPER);
	}

	@Test
	void fileMapperTranslatesTheErrorWithItsQuotedValue(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("states.tsv");
		// The columns are source code, source state, source message, target code, target state and
		// target message; the second row has no source code.
		Files.writeString(file, "# code\tstate\tmessage\ttarget code\ttarget state\ttarget message\n"
				+ "\t01000\tNO CODE\t\t01000\tWarning\n"
				+ "-803\t23505\tDUPLICATE KEY ${1}\t\t23505\tUnique index or primary key violation: \"${1}\"\n"
				+ "-911\t40001\tDEADLOCK ON ${1}\t\t40001\tDeadlock detected on resource ${1}\n");
		System.setProperty(SqlStatesFileMapper.SQLCODESTATEMAPPER, file.toString());
		SqlStatesFileMapper mapper = new SqlStatesFileMapper();
		mapper.initialize();
		// Trace: H2's text has the form Unique index or primary key violation: "…", so ${1} takes
		// the quoted value and fills DUPLICATE KEY ${1}. startsWith allows for whatever H2 places
		// after that value.
		SqlStateMap map = mapper.getMessage(duplicate);
		assertEquals(-803, map.getSourcecode());
		assertTrue(map.getSourceMessage().startsWith("DUPLICATE KEY PUBLIC.T_PK PRIMARY KEY ON PUBLIC.T(ID)"), map.getSourceMessage());
		assertEquals("23505", mapper.getStateMap(-803).getSourceState());
		assertEquals("DEADLOCK ON ACCT", mapper.getMessage(new SQLException("Deadlock detected on resource ACCT", "40001")).getSourceMessage());
		assertNull(mapper.getStateMap(-1));
		// Code 1403 has no row in this file, yet the lookup resolves; SqlStateOracle2DB2Mapper
		// gives target code 100 for it.
		assertEquals("02000", mapper.getStateFromErrorCode(1403).getTargetState());
		assertEquals(100, new SqlStateOracle2DB2Mapper().getStateFromErrorCode(1403).getTargetcode());
	}

	@Test
	void placeholderValuesAreReadInTheirOrderOrLeftUnread(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("states.tsv");
		// The target message names ${2} before ${1}. Matching Value too long for table T1 column
		// NAME sets ${2}=T1 and ${1}=NAME, which fill the source template in its own order.
		Files.writeString(file, "-302\t22001\tVALUE TOO LONG FOR ${1} IN ${2}\t\t22001\tValue too long for table ${2} column ${1}\n"
				+ "-204\t42704\tOBJECT ${1} TYPE ${2}\t\t42704\tObject ${1} of type ${2} not found\n");
		System.setProperty(SqlStatesFileMapper.SQLCODESTATEMAPPER, file.toString());
		SqlStatesFileMapper mapper = new SqlStatesFileMapper();
		mapper.initialize();
		assertEquals("VALUE TOO LONG FOR NAME IN T1",
				mapper.getMessage(new SQLException("Value too long for table T1 column NAME", "22001")).getSourceMessage());
		// When the exception text does not match the target message, or is null, the source
		// template comes back with its placeholders unfilled.
		assertEquals("OBJECT ${1} TYPE ${2}", mapper.getMessage(new SQLException("Object T1 not found in schema PUBLIC", "42704")).getSourceMessage());
		assertEquals("OBJECT ${1} TYPE ${2}", mapper.getMessage(new SQLException(null, "42704")).getSourceMessage());
	}

	@Test
	void fileMapperV2ReadsTheClassPathAndMatchesTheVerb() {
		// V2 reads the same property but loads sqlstates.tsv from the class path. Both insert and
		// INSERT find the 23505 entry, and with no exception the template is left unfilled.
		System.setProperty(SqlStatesFileMapper.SQLCODESTATEMAPPER, "sqlstates.tsv");
		SqlStatesFileMapperV2 mapper = new SqlStatesFileMapperV2();
		mapper.initialize();
		assertTrue(mapper.getMappedMessageFromState("23505", duplicate, "insert").startsWith("DUPLICATE KEY PUBLIC.T_PK"));
		assertEquals("DUPLICATE KEY ${1}", mapper.getMappedMessageFromState("23505", null, "INSERT"));
	}

	@Test
	void aMissingFileLeavesTheMapperEmpty() {
		// An unreadable path leaves the mapper without rows, so lookups give null rather than
		// throwing.
		System.setProperty(SqlStatesFileMapper.SQLCODESTATEMAPPER, "no/such/file.tsv");
		SqlStatesFileMapper mapper = new SqlStatesFileMapper();
		mapper.initialize();
		assertNull(mapper.getMessage(duplicate));
		assertNull(mapper.getStateFromErrorCode(99999));
	}
}
