/*
 * Starts a link server on a loopback port for each test and points CICSA_URL at it. Each test then
 * CALLs DFHXCIS with nine fields and reads the 20-byte return code block as big-endian ints at
 * offsets 0 and 12. stop clears the property before stopping the server, so no later test sees it.
 */
package com.welbenex.ecs.libcall;

import static com.welbenex.ecs.libcall.CoreRoutinesTest.field;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.welbenex.cics.RemoteLinkServer;
import com.welbenex.ecs.exec.Variable;

import java.nio.ByteBuffer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** DFHXCIS LINKs over HTTP to the region stand-in on loopback named by the CICSA_URL setting. */
class DFHXCISTest {

	private RemoteLinkServer region;
	/**
	 * JUnit builds a new instance for each test, so every test starts from the lowercase commarea.
	 */
	private final Variable commarea = field("order 42  ");
	private final Variable retcode = field(" ".repeat(20));

	@BeforeEach
	void start() throws Exception {
		region = new RemoteLinkServer(0, "/exci");
		System.setProperty("CICSA_URL", "http://127.0.0.1:" + region.getPort() + "/exci");
	}

	@AfterEach
	void stop() {
		System.clearProperty("CICSA_URL");
		region.stop();
	}

	/** CALL "DFHXCIS" USING APPLID (PIC X(8)) COMMAREA DATALENGTH LENGTH LINK PROGRAM RETCODE SYNCONRETURN TRANSID. */
	private int link(String program) {
		return RoutineCaller.run("DFHXCIS", field("cicsa   "), commarea, field("10"), field("10"), field("Y"),
				field(program), retcode, field("Y"), field("TRN1"));
	}

	@Test
	void theCommareaComesBackAsTheRemoteProgramLeftIt() {
		assertEquals(0, link("LINKEE"));
		assertEquals("ORDER 42  ", commarea.toText());
		ByteBuffer block = ByteBuffer.wrap(retcode.getBytes());
		assertEquals(0, block.getInt(0));
		assertEquals(0, block.getInt(12));
	}

	@Test
	void anUnknownProgramComesBackInTheReturnCodeBlock() {
		// An unknown program still returns 0 from the CALL; the error and the length of its
		// message text (26) sit in the block, and the commarea is left as sent.
		assertEquals(0, link("NOSUCHPG"));
		ByteBuffer block = ByteBuffer.wrap(retcode.getBytes());
		assertEquals(RemoteLinkServer.PGMIDERR, block.getInt(0));
		assertEquals("PROGRAM NOSUCHPG NOT FOUND".length(), block.getInt(12));
		assertEquals("order 42  ", commarea.toText());
	}
}
