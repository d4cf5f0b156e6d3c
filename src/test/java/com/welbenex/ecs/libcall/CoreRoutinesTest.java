/*
 * Calls each routine through RoutineCaller.run on fields built here, then checks the changed bytes
 * or text and the returned status; field is static so the other routine tests import it to build
 * their arguments.
 */
package com.welbenex.ecs.libcall;

import static com.welbenex.ecs.libcall.RoutineCaller.run;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.welbenex.ecs.exec.Captured;
import com.welbenex.ecs.exec.Memory;
import com.welbenex.ecs.exec.Variable;

import org.junit.jupiter.api.Test;

/** The bit, case, charset and DISPLAY routines, each reached through CALL by name on the caller's fields. */
class CoreRoutinesTest {

	static Variable field(String text) {
		Variable v = new Variable();
		v.declare(new Memory(text.length()), 0, text.length(), "F", null, null, null, null, null, 0);
		v.move(text);
		return v;
	}

	static Variable bytes(int... values) {
		byte[] b = new byte[values.length];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) values[i];
		}
		Variable v = field(" ".repeat(b.length));
		v.move(b);
		return v;
	}

	private static void assertBytes(Variable v, int... expected) {
		assertArrayEquals(bytes(expected).getBytes(), v.getBytes());
	}

	@Test
	void bitRoutinesWorkOnTheSmallestOfTheLengthsAndTheCount() {
		Variable target = bytes(0xFF, 0xFF);
		// The 3-byte source meets the 2-byte target, so only 2 bytes change: FF FF AND 0F F0 gives
		// 0F F0.
		run("CBL_AND", bytes(0x0F, 0xF0, 0x00), target);
		assertBytes(target, 0x0F, 0xF0);
		// A count of 1 limits OR to the first byte: 0F OR 30 is 3F, and F0 stays.
		run("CBL_OR", bytes(0x30, 0x01), target, 1);
		assertBytes(target, 0x3F, 0xF0);
		run("CBL_XOR", bytes(0xFF, 0xFF), target);
		assertBytes(target, 0xC0, 0x0F);
		run("CBL_EQ", bytes(0xC0, 0x00), target);
		assertBytes(target, 0xFF, 0xF0);
		run("CBL_IMP", bytes(0x0F, 0x0F), target);
		assertBytes(target, 0xFF, 0xF0);
		run("CBL_NOT", target, 1);
		assertBytes(target, 0x00, 0xF0);
	}

	@Test
	void caseFoldingReportsItsStatus() {
		Variable text = field("abcdef");
		assertEquals(0, run("CBL_TOUPPER", text, 3));
		assertEquals("ABCdef", text.toText());
		// The hyphen spelling reaches the same routine; a count of 99 on the 6-byte field still
		// folds all of it but returns 3.
		assertEquals(3, run("CBL-TOUPPER", text, 99));
		assertEquals("ABCDEF", text.toText());
		// An extra argument returns 2 and a non-numeric count 1; with no count the whole field is
		// lowered and 0 returned.
		assertEquals(2, run("CBL_TOLOWER", text, 1, 2));
		assertEquals(1, run("CBL_TOLOWER", text, "x"));
		assertEquals(0, run("CBL_TOLOWER", text));
		assertEquals("abcdef", text.toText());
	}

	@Test
	void charsetAndNumberConversions() {
		Variable ebcdic = field("  ");
		run("ASCII2EBCDIC", field("A1"), ebcdic);
		assertBytes(ebcdic, 0xC1, 0xF1);
		Variable ascii = field("  ");
		run("EBCDIC2ASCII", ebcdic, ascii);
		assertEquals("A1", ascii.toText());

		Variable hex = field("      ");
		run("ASCII2HEX", field("AB"), hex, field(","));
		assertEquals("41,42 ", hex.toText());
		Variable back = field("  ");
		run("HEX2ASCII", back, field("4142"));
		assertEquals("AB", back.toText());

		Variable octal = field("      ");
		// The two bytes read as one number, 1*256+2 = 258, which is 402 in octal, zero-filled to
		// six digits.
		run("ASCII2OCTAL", bytes(1, 2), octal);
		assertEquals("000402", octal.toText());
		Variable twoBytes = field("  ");
		// Octal 14 is 12, which lands right-aligned in the 2-byte target as 00 0C.
		run("OCTAL2ASCII", twoBytes, field(" 014"));
		assertBytes(twoBytes, 0x00, 0x0C);

		Variable text = field("AB");
		run("_CODESET", 3, 0, text);
		assertBytes(text, 0xC1, 0xC2);
		run("_CODESET", 0, 1, text);
		assertBytes(text, 'A', ' ');
	}

	@Test
	void displayReplacesWhatCannotBeShown() {
		String out = Captured.run(() -> {
			run("DISPLAY", field("a\tb\n"));
			run("DISPLAY", field("a\tb\n"), field("#"), field("crlf-is-new-line"));
		}).out();
		String nl = System.lineSeparator();
		// Plain DISPLAY shows each tab and newline as ^; with # and crlf-is-new-line the tab
		// becomes # and the newline is kept; each DISPLAY then ends with the platform line
		// separator.
		assertEquals("a^b^" + nl + "a#b\n" + nl, out);
	}
}
