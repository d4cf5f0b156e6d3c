/*
 * Calls CBLTDLI with a GU function, a PCB and a blank field while capturing standard error, and
 * expects return code 196 with a message naming the missing jar.
 */
package com.welbenex.ecs.libcall;

import static com.welbenex.ecs.libcall.CoreRoutinesTest.field;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welbenex.ecs.exec.Captured;

import org.junit.jupiter.api.Test;

/** CBLTDLI without the IMS emulation on the class path. */
class CBLTDLITest {

	@Test
	void withoutTheImsEmulationTheCallReportsItAndGives196() {
		String err = Captured.run(
				() -> assertEquals(196, RoutineCaller.run("CBLTDLI", field("GU  "), field("PCB"), field("          ")))).err();
		assertTrue(err.contains("etrans.jar must be on classpath"), err);
	}
}
