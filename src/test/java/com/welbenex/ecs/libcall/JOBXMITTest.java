/*
 * Drives JOBXMIT through RoutineCaller.run against a SubmitServer on a loopback port and compares
 * the decks it received. Records added by one call are kept for later calls until a submit sends
 * them, so each test relies on the order of its calls.
 */
package com.welbenex.ecs.libcall;

import static com.welbenex.ecs.libcall.CoreRoutinesTest.field;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.welbenex.ebp.SubmitServer;

import java.util.List;
import org.junit.jupiter.api.Test;

/** JOBXMIT builds a job deck record by record and submits it to the job-entry stand-in on loopback. */
class JOBXMITTest {

	@Test
	void theDeckIsSubmittedAtEof() throws Exception {
		SubmitServer server = new SubmitServer(0);
		try {
			String url = "http://127.0.0.1:" + server.getPort() + "/ebp";
			// Trailing blanks and the newline are dropped from the record.
			assertEquals(0, RoutineCaller.run("JOBXMIT", field("ADDREC"), field("//JOB1 JOB  \n")));
			assertEquals(0, RoutineCaller.run("JOBXMIT", field("ADDSUB"), field("//S1 EXEC PGM=IEFBR14"), field(url)));
			assertEquals(0, RoutineCaller.run("JOBXMIT", field("ADDSUB"), field("/*EOF"), field(url)));
			assertEquals(List.of("//JOB1 JOB" + System.lineSeparator() + "//S1 EXEC PGM=IEFBR14"), server.getDecks());
		} finally {
			server.stop();
		}
	}

	@Test
	void eachSubmitSendsOnlyTheRecordsAddedSinceTheLastOne() throws Exception {
		SubmitServer server = new SubmitServer(0);
		try {
			String url = "http://127.0.0.1:" + server.getPort() + "/ebp";
			assertEquals(0, RoutineCaller.run("JOBXMIT", field("ADDREC"), field("//JOB1 JOB")));
			assertEquals(0, RoutineCaller.run("JOBXMIT", field("SUBMIT"), field(url)));
			assertEquals(0, RoutineCaller.run("JOBXMIT", field("ADDREC"), field("//JOB2 JOB")));
			assertEquals(0, RoutineCaller.run("JOBXMIT", field("SUBMIT"), field(url)));
			assertEquals(List.of("//JOB1 JOB", "//JOB2 JOB"), server.getDecks());
		} finally {
			server.stop();
		}
	}

	@Test
	void anEmptyDeckGives4AndAFailedSubmit16() throws Exception {
		SubmitServer server = new SubmitServer(0);
		String url = "http://127.0.0.1:" + server.getPort() + "/ebp/submit";
		server.stop();
		// The server is stopped before use: SUBMIT with nothing added returns 4, and a submit that
		// cannot reach it returns 16.
		assertEquals(4, RoutineCaller.run("JOBXMIT", field("SUBMIT"), field(url)));
		assertEquals(0, RoutineCaller.run("JOBXMIT", field("ADDREC"), field("//JOB2 JOB")));
		assertEquals(16, RoutineCaller.run("JOBXMIT", field("ADDSUB"), field("/*EOF"), field(url)));
	}
}
