/*
 * Calls ETP_LINK through RoutineCaller.giving, whose result text is SUCCESS or a FAIL message, and
 * checks that LINKEE hands the commarea back in upper case.
 */
package com.welbenex.ecs.libcall;

import static com.welbenex.ecs.libcall.CoreRoutinesTest.field;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** ETP_LINK LINKs through JNDI to the in-process EJB stand-in, which runs the program on the commarea. */
class ETP_LINKTest {

	private static final String FACTORY = "java.naming.factory.initial=com.welbenex.ejb.LinkContextFactory";

	@Test
	void theCommareaComesBackAsTheProgramLeftIt() {
		var commarea = field("order 42  ");
		// The fourth field carries the JNDI factory as a key=value setting, and the sysid may have
		// a leading blank.
		assertEquals("SUCCESS", RoutineCaller.giving("ETP_LINK", field("LINKEE"), field(" SYS2"), commarea, field(FACTORY)).toString());
		assertEquals("ORDER 42  ", commarea.toText());
	}

	@Test
	void programAndSysidAloneAreEnoughButOneParameterFails() {
		System.setProperty("java.naming.factory.initial", "com.welbenex.ejb.LinkContextFactory");
		try {
			assertEquals("SUCCESS", RoutineCaller.giving("ETP_LINK", field("LINKEE"), field("SYS2")).toString());
		} finally {
			System.clearProperty("java.naming.factory.initial");
		}
		// This one-parameter call runs after the property is cleared and fails on the parameter
		// count.
		assertTrue(RoutineCaller.giving("ETP_LINK", field("LINKEE")).toString().startsWith("FAIL. At least 2 parameters"));
	}
}
