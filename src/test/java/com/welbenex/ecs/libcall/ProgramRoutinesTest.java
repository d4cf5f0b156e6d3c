/*
 * Drives the runtime's program, system and abend routines by CALLing them by name from TESTPGM.
 * Its paragraph 0 runs a lambda that each test supplies, and its paragraph 1 prints PROCEDURE RAN
 * and sets the return code, so it can serve as an exit or error procedure. run installs the
 * lambda, performs the program and returns its captured DISPLAY output. start turns JVM exit off
 * before each test and end turns it on again. One test starts TESTPGM.main in a child JVM to read
 * real exit codes.
 */
package com.welbenex.ecs.libcall;

import static com.welbenex.ecs.libcall.CoreRoutinesTest.bytes;
import static com.welbenex.ecs.libcall.CoreRoutinesTest.field;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welbenex.ecs.exec.BinaryRev;
import com.welbenex.ecs.exec.Captured;
import com.welbenex.ecs.exec.CobolBaseExt;
import com.welbenex.ecs.exec.DataPointer;
import com.welbenex.ecs.exec.Memory;
import com.welbenex.ecs.exec.Numeric;
import com.welbenex.ecs.exec.ProcedurePointer;
import com.welbenex.ecs.exec.RuntimeEnvironment;
import com.welbenex.ecs.exec.Shutdown;
import com.welbenex.ecs.exec.Variable;
import com.welbenex.ecs.exec.Version;
import com.welbenex.ecs.exec.parameterList;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The program, system and abend routines, CALLed by name from a running program. The run unit may
 * not end this JVM (RuntimeEnvironment.canJVMExit), so HH, HS and the abends return; one test runs
 * a program in a JVM of its own to see the exit code.
 */
class ProgramRoutinesTest {

	/** A program in the compiler's form: paragraph 0 runs the test's CALLs, paragraph 1 is an exit or error procedure. */
	public static class TESTPGM extends CobolBaseExt {
		private static final long serialVersionUID = 1L;
		public final Wrk wrk = new Wrk();
		Runnable body;
		int procedureReturnCode;

		public static class Wrk {
			public Variable WS_TEXT = field("DUMPED TEXT");
		}

		@Override
		public void perform(int entryNumber, int endNumber) {
			// Entry 1 is the paragraph that procedure() points at, so installed exit and error
			// procedures land here; endNumber is not used.
			if (entryNumber == 1) {
				print("PROCEDURE RAN");
				_context.setReturnCode(procedureReturnCode);
			} else {
				body.run();
			}
		}

		@Override
		public void call(parameterList param) {
			call();
		}

		/**
		 * Passes every argument BY REFERENCE and lets the context resolve the routine by name,
		 * then reads back the integer the routine returned, which is what the tests assert on;
		 * tests pass plain ints and strings alongside fields.
		 */
		int call(String name, Object... params) {
			boolean[] byRef = new boolean[params.length];
			Arrays.fill(byRef, true);
			_context.call(name, byRef, params);
			return _context.getReturnInt();
		}

		/**
		 * Points at paragraph 1 of this program in its own context; CBL_EXIT_PROC and
		 * CBL_ERROR_PROC take it as the procedure.
		 */
		ProcedurePointer procedure() {
			return new ProcedurePointer(this, _context, 1);
		}

		/** Installs the procedure and CALLs the abend routine args[0] with code args[1]. */
		public static void main(String[] args) {
			TESTPGM program = new TESTPGM();
			program.setup(null);
			// Installs paragraph 1 as exit procedure first, then CALLs the abend named in args[0]
			// with the code from args[1] and a zero second argument; the child-JVM test expects
			// the exit code to equal that code.
			program.body = () -> {
				program.call("CBL_EXIT_PROC", 0, program.procedure());
				program.call(args[0], number(Integer.parseInt(args[1])), number(0));
			};
			program.run();
		}
	}

	private final TESTPGM program = new TESTPGM();

	@BeforeEach
	void start() {
		RuntimeEnvironment.setCanJVMExit(false);
		program.setup(null);
	}

	@AfterEach
	void end() {
		RuntimeEnvironment.setCanJVMExit(true);
	}

	/** Runs the body as paragraph 0 of the program and answers what the run DISPLAYed. */
	private String run(Runnable body) {
		program.body = body;
		return Captured.run(() -> program.run(-1, 0)).out();
	}

	/** A PIC S9(4) field holding the value. */
	static Numeric number(int value) {
		Numeric n = new Numeric();
		n.declare(new Memory(4), 0, 4, "N", 4, 0, null, null, null, Numeric.SIGNED);
		n.fromInt(value);
		return n;
	}

	@Test
	void exitProceduresRunOnceWhenHhOrHsEndsTheRun() {
		String out = run(() -> {
			ProcedurePointer procedure = program.procedure();
			// Function 0 with the pointer answers 0, function 2 with the same pointer answers 64,
			// and function 0 without a pointer answers 1.
			assertEquals(0, program.call("CBL_EXIT_PROC", 0, procedure));
			assertEquals(64, program.call("CBL_EXIT_PROC", 2, procedure));
			assertEquals(1, program.call("CBL_EXIT_PROC", 0));
			assertEquals(0, program.call("HH"));
			assertEquals(0, program.call("HS"));
			Variable group = new Variable();
			// A group whose first child is the procedure pointer: CBL_EXIT_PROC finds the pointer
			// inside it and answers 0.
			group.declare(new Memory(4), 0, 4, "G", null, null, null, procedure, null, 0);
			assertEquals(0, program.call("CBL_EXIT_PROC", 0, group));
			program.call("CBL_EXIT_PROC", 1, procedure);
			program.call("HS");
		});
		// split with limit -1 keeps trailing empty pieces, so pieces minus one counts every
		// occurrence: output ending in one PROCEDURE RAN splits into two pieces, giving 1, so
		// across HH and both HS calls the procedure ran once.
		assertEquals(1, out.split("PROCEDURE RAN", -1).length - 1, out);
	}

	@Test
	void anErrorProcedureThatAsksToGoOnEndsTheRuntimeError() {
		program.procedureReturnCode = 1;
		ProcedurePointer procedure = program.procedure();
		run(() -> assertEquals(1, program.call("CBL_ERROR_PROC", 0, field("not a pointer"))));
		program.body = () -> {
			program.call("CBL_ERROR_PROC", 0, procedure);
			// The test expects this CALL to raise the runtime error that makes the installed error
			// procedure print its line; the no-argument run is used here, not the run helper.
			program.call("NOPE");
		};
		String out = Captured.run(program::run).out();
		assertTrue(out.contains("PROCEDURE RAN"), out);
		run(() -> assertEquals(0, program.call("CBL_ERROR_PROC", 1, procedure)));
		assertFalse(Shutdown.performErrorProcedures());
	}

	@Test
	void abendsReportTheirCodeAndIlboabn0DumpsTheCaller(@TempDir Path dir) throws Exception {
		File indicator = dir.resolve("abend").toFile();
		// Names the file the abend routines write their code to; after the run it holds 222, the
		// code of ILBOABN0, the last abend CALLed. It is cleared in finally so later tests do not
		// see it.
		System.setProperty("ABEND-INDICATOR", indicator.getPath());
		String text;
		try {
			text = run(() -> {
				// CEE3ABD answers the code it was given, 200, but 100 comes back as 255; a missing
				// second argument, or ILBOABN0 with no argument, throws.
				assertEquals(200, program.call("CEE3ABD", number(200), number(0)));
				assertEquals(255, program.call("CEE3ABD", number(100), number(0)));
				assertEquals(222, program.call("ILBOABN0", number(222)));
				assertThrows(RuntimeException.class, () -> program.call("CEE3ABD", number(1)));
				assertThrows(RuntimeException.class, () -> program.call("ILBOABN0"));
			});
		} finally {
			System.clearProperty("ABEND-INDICATOR");
		}
		assertEquals("222", Files.readString(indicator.toPath()));
		// The code is shown in four digits, 200 as 0200, and the dump lists working storage with
		// the value of WS_TEXT.
		assertTrue(text.contains("ABEND CODE=0200") && text.contains("TERMINATING EXECUTION"), text);
		assertTrue(text.contains("WORKING-STORAGE SECTION:") && text.contains("DUMPED TEXT"), text);
	}

	@Test
	void anAbendEndsTheJvmWithItsCodeAfterTheExitProcedures(@TempDir Path dir) throws Exception {
		String[][] runs = {{"CEE3ABD", "200", "200"}, {"ILBOABN0", "150", "150"}};
		for (String[] abend : runs) {
			Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
					System.getProperty("java.class.path"), TESTPGM.class.getName(), abend[0], abend[1])
					.redirectOutput(dir.resolve("out").toFile()).redirectError(dir.resolve("err").toFile()).start();
			assertTrue(process.waitFor(60, TimeUnit.SECONDS));
			assertEquals(Integer.parseInt(abend[2]), process.exitValue(), Files.readString(dir.resolve("err")));
			// The exit procedure's line must follow the termination message directly, so the
			// procedures run after the abend reports.
			assertTrue(Files.readString(dir.resolve("out")).contains("TERMINATING EXECUTION\nPROCEDURE RAN"));
		}
	}

	@Test
	void hwWaitsTenthsOfASecond() {
		run(() -> {
			long start = System.nanoTime();
			assertEquals(0, program.call("HW", 2));
			assertTrue(System.nanoTime() - start >= 200_000_000L);
		});
	}

	@Test
	void systemRunsACommandWithTheSymbolsSetSystemWide() {
		run(() -> {
			assertEquals(3, program.call("SYSTEM", "exit 3"));
			assertEquals(-1, program.call("SYSTEM"));
			// Scope 2 sets the symbol for commands that SYSTEM starts; the quoted shell test
			// succeeds, so the value reaches the shell as on, without the surrounding spaces.
			program.call("LIB$SET_SYMBOL", "SYSTEM_WIDE_SYM", "  on  ", 2);
			assertEquals(0, program.call("SYSTEM", "test \"$SYSTEM_WIDE_SYM\" = on"));
		});
		System.clearProperty("SYSTEM_WIDE_SYM");
	}

	@Test
	void symbolsAreReadBackWithLengthAndScope() {
		run(() -> {
			Variable data = field("xxxxxx");
			Numeric length = number(0), scope = number(0);
			program.call("LIB$SET_SYMBOL", "SESSION_SYM", "abc");
			// A symbol set without a scope reads back as scope 1; the value is blank-padded to the
			// six-byte field, and the length counts only its three characters.
			program.call("LIB$GET_SYMBOL", "SESSION_SYM", data, length, scope);
			assertEquals("abc   |3|1", data + "|" + length.toInt() + "|" + scope.toInt());
			program.call("LIB$GET_SYMBOL", "UNSET_SYM", data, length, scope);
			assertEquals("      |0|0", data + "|" + length.toInt() + "|" + scope.toInt());
		});
	}

	@Test
	void winRoutines() {
		run(() -> {
			Variable version = field("    ");
			RuntimeEnvironment.setGlobalParameter("OS.NAME", "Windows NT");
			RuntimeEnvironment.setGlobalParameter("OS.VERSION", "4.0");
			// With Windows NT 4.0 as the OS, the four-byte field gets 4, 0, 3, 2; the first two
			// match the version text.
			program.call("WIN$VERSION", version);
			assertArrayEquals(new byte[] { 4, 0, 3, 2 }, version.getBytes());
			assertEquals(0, program.call("WIN$PRINTER"));
			assertEquals(0, program.call("WIN$PRINTER", 1));
			assertEquals(0, program.call("WIN$PLAYSOUND", "no-such-sound.wav", 0));
		});
	}

	@Test
	void osInfoFillsTheBlock() {
		run(() -> {
			Variable block = field(" ".repeat(28));
			// A 28-byte block: the test checks byte 2, the country text from offset 9, byte 19,
			// and the major version at byte 21.
			assertEquals(0, program.call("CBL_GET_OS_INFO", block));
			byte[] b = block.getBytes();
			String country = System.getProperty("user.country", "unknown");
			assertEquals(0x80, b[2] & 0xFF);
			assertEquals(country, new String(b, 9, country.length()));
			assertEquals(9, b[19]);
			assertEquals(Version.getMajor(), b[21]);
			Variable group = new Variable();
			// A 28-byte group whose first child is a two-byte BinaryRev: here the same 9 is found
			// at byte 18 instead of 19.
			group.declare(new Memory(28), 0, 28, "G", null, null, null,
					new BinaryRev().declare(new Variable(new Memory(2), 0, 2)), null, 0);
			program.call("CBL_GET_OS_INFO", group);
			assertEquals(9, group.getBytes()[18]);
			assertEquals(1, program.call("CBL_GET_OS_INFO"));
		});
	}

	@Test
	void programInfoNamesTheCallerByItselfByNameAndByHandle() {
		run(() -> {
			Variable block = bytes(new int[20]);
			Variable name = field("          ");
			Numeric length = number(0);
			block.getMemory().setByte(7, (byte) 3);
			assertEquals(0, program.call("CBL_GET_PROGRAM_INFO", number(0), block, name, length));
			assertEquals("TESTPGM   |8", name + "|" + length.toInt());
			// Bytes 8 to 11 of the block hold the program's handle; looking the program up by its
			// lowercase name with function 1 must give the same four bytes.
			byte[] handle = Arrays.copyOfRange(block.getBytes(), 8, 12);
			assertEquals(1013, program.call("CBL_GET_PROGRAM_INFO", number(0), block, field("12345"), length));

			Variable other = bytes(new int[20]);
			other.getMemory().setByte(7, (byte) 1);
			assertEquals(0, program.call("CBL_GET_PROGRAM_INFO", number(1), other, field("testpgm"), number(7)));
			assertArrayEquals(handle, Arrays.copyOfRange(other.getBytes(), 8, 12));

			block.getMemory().setByte(7, (byte) 6);
			name.move("");
			assertEquals(0, program.call("CBL_GET_PROGRAM_INFO", number(2), block, name, length));
			// Function 2 reads the name through the handle left in the block, and this form ends
			// the name with a NUL byte before the padding.
			assertEquals("TESTPGM\0  |8", name + "|" + length.toInt());

			DataPointer pointer = new DataPointer();
			pointer.declare(new Variable(block.getMemory(), 8, 4));
			pointer.setPointerToAddress(field("0000000000"));
			assertEquals(500, program.call("CBL_GET_PROGRAM_INFO", number(2), block, name, length));

			RuntimeEnvironment.setGlobalParameter("DATATYPE-MF", "yes");
			try {
				Variable mf = bytes(new int[20]);
				mf.getMemory().setByte(4, (byte) 2);
				name.move("");
				assertEquals(0, program.call("CBL_GET_PROGRAM_INFO", number(0), mf, name, length));
				assertEquals("TESTPGM   ", name.toText());
			} finally {
				RuntimeEnvironment.setGlobalParameter("DATATYPE-MF", "no");
			}
		});
	}

	@Test
	void cee5infReportsBatch() {
		run(() -> {
			Variable info = bytes(9, 9, 9, 9);
			assertEquals(0, program.call("CEE5INF", info, 0, 0, 0, field("            ")));
			// The four 9s are all overwritten with 4, 0, 0, 0, and a call with only that field
			// answers 1.
			assertArrayEquals(new byte[] { 4, 0, 0, 0 }, info.getBytes());
			assertEquals(1, program.call("CEE5INF", info));
		});
	}

	@Test
	void ezacic08AsksTheProgramsSocketState() {
		run(() -> {
			Object[] params = new Object[13];
			Arrays.fill(params, 0);
			params[12] = number(0);
			// With twelve zeros and a numeric last argument, EZACIC08 answers -1 and stores -1 in
			// that last field; a single argument throws.
			assertEquals(-1, program.call("EZACIC08", params));
			assertEquals(-1, ((Numeric) params[12]).toInt());
			assertThrows(RuntimeException.class, () -> program.call("EZACIC08", 1));
		});
	}

	@Test
	void debugBreakYieldAndTheConditionCode() throws Exception {
		run(() -> {
			assertEquals(0, program.call("CBL_DEBUGBREAK"));
			assertEquals(0, program.call("CBL_YIELD_RUN_UNIT"));
			program._context.setCC(-1);
			assertEquals(-1, CONDITION_CODE.getConditionCodeValue());
		});
		int[] other = new int[1];
		// A new thread reads 0 (0 + 5 = 5 is asserted), not the -1 set during the run; join makes
		// its write visible before the check.
		Thread thread = new Thread(() -> other[0] = CONDITION_CODE.getConditionCodeValue() + 5);
		thread.start();
		thread.join();
		assertEquals(5, other[0]);
	}
}
