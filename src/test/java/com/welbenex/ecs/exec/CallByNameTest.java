/*
 * Checks CALL by name through Context. HELLO is loaded once for the thread into
 * instancesLoadMap_TL and loaded afresh after CANCEL, and an unknown name raises IPCException. An
 * unhandled error run in a separate JVM ends with exit code 10 and a report that an SMAP file maps
 * back to the COBOL line. It also checks that UnwindException without a context answers the
 * target's entry number, and that Version prints its lines and a licence refusal.
 */
package com.welbenex.ecs.exec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** CALL by name of a compiled program, CANCEL, an unknown name, the runtime error report and Version. */
class CallByNameTest {

	@Test
	void callRunsACompiledProgramOnceAThreadUntilCancelled() throws Exception {
		Context context = new Context(null, "TESTPGM");
		context.call("HELLO", new boolean[0], new Object[0]);
		Object hello = Context.instancesLoadMap_TL.get().get("HELLO");
		// ws_text is read by reflection; the 20-character padded greeting shows that the program
		// ran.
		assertEquals("HELLO, WORLD        ", hello.getClass().getField("ws_text").get(hello).toString());
		context.call("HELLO", new boolean[0], new Object[0]);
		// A second CALL on the same thread finds the same instance in the map instead of loading a
		// new one.
		assertEquals(hello, Context.instancesLoadMap_TL.get().get("HELLO"));
		context.cancel("HELLO");
		assertFalse(Context.instancesLoadMap_TL.get().containsKey("HELLO"));
		context.call("HELLO", new boolean[0], new Object[0]);
		assertNotSame(hello, Context.instancesLoadMap_TL.get().get("HELLO"));
	}

	@Test
	void anUnknownNameRaisesIPCException() {
		IPCException e = assertThrows(IPCException.class,
				() -> new Context(null, "TESTPGM").call(" NO-SUCH-PROGRAM ", new boolean[0], new Object[0]));
		assertTrue(e.getMessage().contains("NO-SUCH-PROGRAM"));
	}

	/**
	 * Starts CALLER in a new JVM on this test's class path, with input from /dev/null and output
	 * and error sent to files in dir. SMAP_DIR points at dir, where the test has written
	 * CALLER.java.smap. The run must end within 60 seconds.
	 */
	private static Process runCaller(Path dir, List<String> options) throws Exception {
		List<String> command = new java.util.ArrayList<>(List.of(
				System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
				"-cp", System.getProperty("java.class.path")));
		command.addAll(options);
		command.add("CALLER");
		ProcessBuilder builder = new ProcessBuilder(command).redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")))
				.redirectOutput(dir.resolve("out").toFile()).redirectError(dir.resolve("err").toFile());
		builder.environment().put("SMAP_DIR", dir.toString());
		Process process = builder.start();
		assertTrue(process.waitFor(60, TimeUnit.SECONDS), "the run must end");
		return process;
	}

	@Test
	void anUnhandledErrorEndsTheRunWithTheReport(@TempDir Path dir) throws Exception {
		List<String> source = Files.readAllLines(Path.of("src/test/java/CALLER.java"));
		int javaLine = 1;
		// Counts up to the 1-based Java line that holds CALL "NOPE", so the SMAP ties exactly that
		// line to the COBOL source.
		while (!source.get(javaLine - 1).contains("CALL \"NOPE\"")) {
			javaLine++;
		}
		Files.writeString(dir.resolve("CALLER.java.smap"),
				"SMAP\nCALLER.java\nCOBOL\n*S COBOL\n*L\n7!#1:" + javaLine + ",0~\n*E\n*F\n1 CALLER.cbl\n*E\n");

		// With COBOL-EXCEPTION=E the report goes to standard error, naming NOPE and the mapped
		// location.
		Process answered = runCaller(dir, List.of("-DCOBOL-EXCEPTION=E"));
		assertEquals(10, answered.exitValue(), Files.readString(dir.resolve("err")));
		String err = Files.readString(dir.resolve("err"), StandardCharsets.ISO_8859_1);
		assertTrue(err.contains("Program not found: NOPE"), err);
		assertTrue(err.contains("==>CALLER.cbl::7::./CALLER.cbl"), err);

		// Without the option, the run writes Error calling program to standard output instead and
		// still exits with 10.
		Process closedInput = runCaller(dir, List.of());
		assertEquals(10, closedInput.exitValue());
		assertTrue(Files.readString(dir.resolve("out")).contains("Error calling program"));
	}

	@Test
	void unwindWithoutAContextResumesInTheTargetProgram() {
		Object program = new Object();
		// With a null context, unwind answers the pointer's entry number, 5, because the pointer's
		// program is the one passed in.
		assertEquals(5, new UnwindException(new ProcedurePointer(program, null, 5)).unwind(null, program));
	}

	@Test
	void versionPrintsItsLinesAndTheRefusedLicence() {
		Captured printed = Captured.run(() -> Version.main(new String[0]));
		// \R splits on any line break, so the line checks hold whatever separator the platform
		// writes.
		String[] lines = printed.out().split("\\R");
		assertEquals(Version.getVersion(), lines[0]);
		assertTrue(lines[1].startsWith("Copyright"));
		assertTrue(lines[2].startsWith("Build "));
		assertTrue(printed.err().contains("refused"), printed.err());
	}
}
