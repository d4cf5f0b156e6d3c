package com.welbenex.ecs.libcall;

import static com.welbenex.ecs.libcall.CoreRoutinesTest.field;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

/** CBLTDLI without the IMS emulation on the class path. */
class CBLTDLITest {

	@Test
	void withoutTheImsEmulationTheCallReportsItAndGives196() {
		PrintStream saved = System.err;
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		System.setErr(new PrintStream(err, true));
		try {
			assertEquals(196, RoutineCaller.run("CBLTDLI", field("GU  "), field("PCB"), field("          ")));
		} finally {
			System.setErr(saved);
		}
		assertTrue(err.toString().contains("etrans.jar must be on classpath"), err.toString());
	}
}
