/*
 * Builds a COBOL program object whose memory holds an ECI parameter block and a commarea, runs it
 * so paragraph 0 calls CICSEXTERNALCALL, and checks the return code, abend code and commarea the
 * call leaves. Asynchronous calls are expected to run paragraph 1 through the block's callback
 * pointer, which copies the commarea into WS-SEEN. The gateway setting is set for the whole class
 * and removed after it.
 */
package com.welbenex.ecs.libcall;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.welbenex.ecs.exec.Binary;
import com.welbenex.ecs.exec.CobolBaseExt;
import com.welbenex.ecs.exec.Memory;
import com.welbenex.ecs.exec.Numeric;
import com.welbenex.ecs.exec.ProcedurePointer;
import com.welbenex.ecs.exec.RuntimeEnvironment;
import com.welbenex.ecs.exec.Variable;
import com.welbenex.ecs.exec.parameterList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** CICSEXTERNALCALL flows an ECI request through the gateway stand-in (CICS_CLIENT) to a program run by name. */
class CICSEXTERNALCALLTest {

	/**
	 * A program with an ECI parameter block; paragraph 0 CALLs, paragraph 1 is the reply callback.
	 * Its storage ends with the commarea (size 120) or with WS-SEEN right after it (size 140).
	 */
	static class EciProgram extends CobolBaseExt {
		private static final long serialVersionUID = 1L;
		final Memory mem;
		final Variable parms = new Variable(), commarea = new Variable(), seen = new Variable();
		final Binary callType = new Binary(), length = new Binary(), rc = new Binary();
		final Variable program = new Variable(), abend = new Variable();

		EciProgram(String name, int type, int size) {
			mem = new Memory(size);
			mem.fill((byte) ' ');
			// The ECI block: text items, signed binary items and two pointers (zero length, at what they point to).
			String[] names = { "CALL-TYPE", "PROGRAM", "USERID", "PASSWORD", "TRANSID", "ABEND-CODE", "COMMAREA",
					"COMMAREA-LENGTH", "TIMEOUT", "SYS-RETURN-CODE", "EXTEND-MODE", "WINDOW-HANDLE", "HWND",
					"MESSAGE-QUALIFIER", "LUW-TOKEN", "SYSID", "VERSION", "SYSTEM-NAME", "CALLBACK" };
			// The sizes add up to 84, the length of ECI-PARMS; the two zero sizes belong to the
			// commarea and callback pointers.
			int[] sizes = { 4, 8, 8, 8, 4, 4, 0, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 8, 0 };
			Variable[] items = new Variable[names.length];
			for (int i = 0; i < items.length; i++) {
				// Four-byte items are binary except TRANSID, ABEND-CODE and SYSID, at indices 4, 5
				// and 15, which stay text.
				items[i] = sizes[i] == 4 && i != 4 && i != 5 && i != 15 ? new Binary() : new Variable();
			}
			items[0] = callType;
			items[1] = program;
			items[5] = abend;
			items[7] = length;
			items[9] = rc;
			items[18] = new ProcedurePointer(this, null, 1); // to paragraph 1
			// Offsets count down from 84, so CALL-TYPE lands at 0, PROGRAM at 4 and SYSTEM-NAME at
			// 76; zero-length items sit at 100, where the commarea starts, and each item names the
			// next as its sibling.
			for (int i = items.length - 1, at = 84; i >= 0; i--) {
				at -= sizes[i];
				items[i].declare(mem, sizes[i] == 0 ? 100 : at, sizes[i], "ECI-" + names[i], sizes[i] == 4 ? 9 : null, 0,
						parms, null, i + 1 < items.length ? items[i + 1] : null, items[i] instanceof Binary ? Numeric.SIGNED : 0);
			}
			parms.declare(mem, 0, 84, "ECI-PARMS", null, null, null, items[0], null, 0);
			commarea.declare(mem, 100, 20, "WS-COMMAREA", null, null, null, null, null, 0);
			seen.declare(mem, 120, 20, "WS-SEEN", null, null, null, null, null, 0);
			callType.fromInt(type);
			program.move(name);
			length.fromInt(20);
			commarea.move("order 42");
			// rc starts at 99 so each test can tell that the call wrote a return code.
			rc.fromInt(99);
		}

		@Override
		public void perform(int entryNumber, int endNumber) {
			switch (entryNumber) {
			case 0:
				_context.call("CICSEXTERNALCALL", new boolean[] { true }, new Object[] { parms });
				break;
			case 1:
				// Records what the commarea held when the callback ran.
				seen.move(commarea);
			}
		}

		@Override
		public void call(parameterList param) {
			call();
		}

		EciProgram runs() {
			setup(null);
			run(-1, 0);
			return this;
		}
	}

	@BeforeAll
	static void gateway() {
		RuntimeEnvironment.setGlobalParameter("CICS_CLIENT", "tcp://127.0.0.1:2006");
	}

	@AfterAll
	static void noGateway() {
		RuntimeEnvironment.setGlobalParameter("CICS_CLIENT", null);
	}

	@Test
	void anAsynchronousCallRunsTheProgramAndTheCallbackSeesItsReply() {
		EciProgram p = new EciProgram("LINKEE", CICSEXTERNALCALL.C_ECI_ASYNC, 140).runs();
		assertEquals(0, p.rc.toInt());
		// The linked program returned the commarea in upper case, and the callback saw that reply.
		assertEquals("ORDER 42            ", p.commarea.toText());
		assertEquals("ORDER 42            ", p.seen.toText());
	}

	@Test
	void anUnknownProgramGivesTheAbendReturnCode() {
		EciProgram p = new EciProgram("NOSUCHPG", CICSEXTERNALCALL.C_ECI_SYNC, 120).runs();
		assertEquals(-7, p.rc.toInt());
		assertEquals("AEI0", p.abend.toText());
		// An unknown program leaves the commarea as sent.
		assertEquals("order 42            ", p.commarea.toText());
	}

	@Test
	void anAsynchronousCallWithoutACommareaStillRunsTheCallback() {
		EciProgram p = new EciProgram("LINKEE", CICSEXTERNALCALL.C_ECI_ASYNC, 140);
		p.length.fromInt(0);
		p.runs();
		assertEquals(0, p.rc.toInt());
		// With a commarea length of 0 nothing comes back, so WS-SEEN holds the request text, yet
		// rc 0 and the copy show the call and its callback still ran.
		assertEquals("order 42            ", p.seen.toText());
	}

	@Test
	void anUnreachableGatewayGivesTheNoCicsReturnCode() {
		RuntimeEnvironment.setGlobalParameter("CICS_CLIENT", null);
		try {
			EciProgram p = new EciProgram("LINKEE", CICSEXTERNALCALL.C_ECI_SYNC, 120).runs();
			assertEquals(CICSEXTERNALCALL.ECI_ERR_NO_CICS, p.rc.toInt());
			assertEquals("order 42            ", p.commarea.toText());
		} finally {
			// Restores the gateway setting so later tests in the class still reach it.
			gateway();
		}
	}
}
