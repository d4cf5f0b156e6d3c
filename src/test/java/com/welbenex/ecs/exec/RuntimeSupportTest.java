/*
 * Exercises the runtime support classes the way compiled programs call them, mostly on items
 * declared at byte offsets of one shared Memory, so a move into one item shows up in the raw bytes
 * the assertions read back. The first three declare arguments are memory, offset and length. The
 * seventh to ninth arguments link an item into a group tree, as the group tests wire them.
 * Switches, caching modes, window placement and the object registry keep static state or JVM
 * system properties. That state stays set for the rest of the run, so a test reads whatever
 * earlier calls left behind.
 */
package com.welbenex.ecs.exec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.image.PixelGrabber;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Properties;
import org.junit.jupiter.api.Test;

/** The runtime's support classes as compiled programs use them. */
class RuntimeSupportTest {

	/**
	 * Declares an alphanumeric item named F of the given length at a byte offset of memory. The
	 * flags argument carries attributes such as Variable.JUSTIFIED.
	 */
	private static Variable field(Memory memory, int address, int length, int flags) {
		return new Variable().declare(memory, address, length, "F", null, null, null, null, null, flags);
	}

	/**
	 * Declares an unsigned display numeric whose digit count equals its byte length, with no
	 * decimal places. It is cast to Numeric, as the Unstring receivers, counters and pointers
	 * need.
	 */
	private static Numeric numeric(Memory memory, int address, int length) {
		return (Numeric) new Display().declare(memory, address, length, "N", length, 0, null, null, null, 0);
	}

	@Test
	void bitmaskOperatorsOnBytesLongsAndNumerics() {
		assertEquals((byte) 0b1000, Bitmask.andByte((byte) 0b1100, (byte) 0b1010));
		// The expected bytes match ~a | b for impByte (~1100 | 1010 = 11111011 in the low byte)
		// and ~(a ^ b) for eqByte (~0110 = 11111001).
		assertEquals((byte) 0b11111011, Bitmask.impByte((byte) 0b1100, (byte) 0b1010));
		assertEquals((byte) 0b11111001, Bitmask.eqByte((byte) 0b1100, (byte) 0b1010));
		assertEquals(6L, Bitmask.xorLong(12, 10));
		assertEquals(14, Bitmask.or(new Numeric(12), new Numeric(10)).toLong());
		// not works on the whole two's-complement value: ~12 = -13.
		assertEquals(-13, Bitmask.not(new Numeric(12)).toLong());
	}

	@Test
	void figurativesFillTheItemAndNumericMovesKeepTheirSignRules() {
		Memory memory = new Memory(15);
		Variable text = new Variable().declare(memory, 0, 8, "WS-TEXT", null, null, null, null, null, 0);
		Variable number = new Display().declare(memory, 8, 5, "WS-NUM", 5, 0, null, null, null, Numeric.SIGNED);
		Variable comp = new Binary().declare(memory, 13, 2, "WS-COMP", 4, 0, null, null, null, 0);
		// Each figurative is matched by index to one character of the expected string below and
		// must fill all 8 bytes of the item.
		Variable[] figuratives = { CobolBaseExt.SPACES, CobolBaseExt.HIGH_VALUES, CobolBaseExt.LOW_VALUES,
				CobolBaseExt.QUOTES, CobolBaseExt.AQUOTES };
		for (int i = 0; i < figuratives.length; i++) {
			text.move(figuratives[i]);
			assertEquals(String.valueOf(" \u00FF\0\"'".charAt(i)).repeat(8), text.toText());
		}
		// A numeric-to-alphanumeric move copies the digits without the sign, left-aligned and
		// space-padded: -13 in five digits gives 00013 and three spaces.
		number.move(-13);
		text.move(number);
		assertEquals("00013   ", text.toText());
		// WS-COMP is declared without Numeric.SIGNED, so the negative value is stored as its
		// magnitude, 7.
		comp.move(-7);
		assertEquals(7, comp.toLong());
	}

	@Test
	void aBinaryItemMovesItsPictureDigitsWithoutTheSignToAnAlphanumericItem() {
		Memory memory = new Memory(12);
		Variable text = new Variable().declare(memory, 0, 8, "WS-TEXT", null, null, null, null, null, 0);
		Variable signed = new Binary().declare(memory, 8, 2, "WS-SCOMP", 4, 0, null, null, null, Numeric.SIGNED);
		Variable unsigned = new Binary().declare(memory, 10, 2, "WS-COMP", 4, 0, null, null, null, 0);
		// The four-digit picture, not the two-byte storage, sets how many digits are moved: -13
		// becomes 0013 with the sign dropped, followed by four spaces.
		signed.move(-13);
		text.move(signed);
		assertEquals("0013    ", text.toText());
		unsigned.move(42);
		text.move(unsigned);
		assertEquals("0042    ", text.toText());
	}

	@Test
	void initializeOfAGroupSetsEachItemAsItsOwnInitializeDoes() {
		Memory memory = new Memory(9);
		Variable group = new Variable();
		Variable text = new Variable();
		Variable number = new Display();
		Variable comp = new Binary();
		// The group names its first member, and each member names its group and the next member,
		// with null ending the chain.
		group.declare(memory, 0, 9, "WS-GROUP", null, null, null, text, null, 0);
		text.declare(memory, 0, 3, "WS-TEXT", null, null, group, null, number, 0);
		number.declare(memory, 3, 4, "WS-NUM", 4, 0, group, null, comp, 0);
		comp.declare(memory, 7, 2, "WS-COMP", 4, 0, group, null, null, 0);
		// Fills all nine bytes with letters first, so that each member's reset is visible.
		group.move("ABCDEFGHI");
		group.init();
		// Only the first seven bytes are text; the last two hold WS-COMP in binary and are checked
		// through toLong instead.
		assertEquals("   0000", group.toText().substring(0, 7));
		assertEquals(0, comp.toLong());
	}

	@Test
	void systemSwitchesComeFromSettingsAndLinkedSwitchesFollowThem() {
		// Switch settings come from system properties named s plus the switch number, so "yes"
		// reads as on and "0" as off. These properties stay set for the JVM.
		System.setProperty("s8", "yes");
		System.setProperty("s9", "0");
		assertTrue(Switch.getSwitch(8));
		assertFalse(Switch.getSwitch(9));
		// This Switch tests switch 9 for being off (second argument false), so it reads true while
		// s9 is 0, and setTrue keeps switch 9 off.
		Switch offStatus = new Switch(Switch.SYSTEM_SWITCH_9, false);
		assertTrue(offStatus.isTrue());
		offStatus.setTrue();
		assertFalse(Switch.getSwitch(9));
		// The test expects switch 0 and switch 10 to read the same state, while switch 31, never
		// set, reads false.
		Switch.setSwitch(0, true);
		assertTrue(Switch.getSwitch(10));
		assertFalse(Switch.getSwitch(31));
	}

	@Test
	void convertDataTurnsFloatsBetween370AndIeeeAndPacksBytes() {
		// In the 370 single format the top byte holds the sign and a base-16 exponent biased by
		// 64, and the rest is a hex fraction. Here 0x41 gives 16^1 and 0x100000 gives 1/16, so
		// 0x41100000 is 1.0.
		assertEquals(Float.floatToIntBits(1.0f), ConvertData.f370toIEEE(0x41100000));
		assertEquals(0xC1100000, ConvertData.fIEEEto370(Float.floatToIntBits(-1.0f)));
		long ieee = Double.doubleToLongBits(-118.625);
		// Worked value: 118.625 is hex 76.A, or 0.76A x 16^2, so the exponent byte is 64 + 2 =
		// 0x42. The sign bit turns it into 0xC2, and the fraction digits 76A follow.
		assertEquals(0xC276A00000000000L, ConvertData.dIEEEto370(ieee));
		assertEquals(ieee, ConvertData.d370toIEEE(0xC276A00000000000L));
		// bytesToInt treats the first byte as the least significant, whatever the platform. The
		// native pair below follows ByteOrder.nativeOrder() instead.
		assertEquals(0x04030201, ConvertData.bytesToInt(new byte[] { 1, 2, 3, 4 }));
		byte[] native4 = ConvertData.nativeIntToBytes(0x01020304);
		assertEquals(ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN ? 4 : 1, native4[0]);
		assertEquals(0x01020304, ConvertData.nativeBytesToInt(native4));
	}

	@Test
	void parseIntReadsHexBinaryOctalAndDecimalForms() {
		// Surrounding blanks are trimmed. A 0x prefix or h suffix means hex, % or a B suffix means
		// binary, and a leading 0 or an o suffix means octal (010 = 8, 17o = 1*8 + 7 = 15);
		// anything else is decimal.
		assertEquals(31, ConvertData.parseInt(" 0x1F "));
		assertEquals(31, ConvertData.parseInt("1Fh"));
		assertEquals(5, ConvertData.parseInt("%101"));
		assertEquals(5, ConvertData.parseInt("101B"));
		assertEquals(8, ConvertData.parseInt("010"));
		assertEquals(15, ConvertData.parseInt("17o"));
		assertEquals(-42, ConvertData.parseInt("-42"));
		// 09 fails because the leading zero selects octal, where 9 is no digit; 0xG1 holds a
		// non-hex digit, and a blank string holds no digits at all.
		assertThrows(NumberFormatException.class, () -> ConvertData.parseInt("09"));
		assertThrows(NumberFormatException.class, () -> ConvertData.parseInt("0xG1"));
		assertThrows(NumberFormatException.class, () -> ConvertData.parseInt(" "));
	}

	@Test
	void codepageNamesChooseTheirCollation() {
		// 500 selects the same collation as 037, and null falls back to 037.
		assertEquals(Codepage.CODEPAGE_277, Codepage.parseCodepage("277"));
		assertEquals(Codepage.CODEPAGE_037, Codepage.parseCodepage("500"));
		assertEquals(Codepage.CODEPAGE_037, Codepage.parseCodepage(null));
		// The collation string is indexed by byte value, one character for each of the 256 codes,
		// so 0x5B maps to $ in 037 but to Å in 277.
		String ebcdic037 = CodePageCollation.getCodepageCollation(Codepage.parseCodepage(null));
		assertEquals(256, ebcdic037.length());
		assertEquals('A', ebcdic037.charAt(0xC1));
		assertEquals('$', ebcdic037.charAt(0x5B));
		assertEquals('\u00c5', CodePageCollation.getCodepageCollation(Codepage.CODEPAGE_277).charAt(0x5B));
	}

	@Test
	void cachingModesStopChangingOnceForbidden() {
		// The caching flags are static. Once forbidCaching runs, disableCaching leaves disabled
		// and alwaysFlush as they were, and nothing in this class undoes the forbid.
		Cache.disableCaching();
		assertTrue(Cache.alwaysFlush);
		// enableCaching(true) clears the alwaysFlush that disableCaching set.
		Cache.enableCaching(true);
		assertTrue(Cache.enabled);
		assertFalse(Cache.alwaysFlush);
		Cache.forbidCaching();
		Cache.disableCaching();
		assertFalse(Cache.disabled);
		assertFalse(Cache.alwaysFlush);
	}

	@Test
	void tilerStaggersNewWindowsFromTheLastPlace() {
		// Placement is static: the next location is the last one handed out plus 20 pixels right
		// and down, so these two calls must run back to back.
		Point first = Tiler.getNextLocation(300, 200, null);
		Point second = Tiler.getNextLocation(300, 200);
		assertEquals(new Point(first.x + 20, first.y + 20), second);
		// The four-argument form places the window at the given x, and the following call staggers
		// from that place: 5 + 20 = 25.
		assertEquals(5, Tiler.getNextLocation(300, 200, 5, 0).x);
		assertEquals(25, Tiler.getNextLocation(300, 200).x);
	}

	@Test
	void stringToIconPaintsPixelsByCharacter() throws Exception {
		// Successive setPixels calls fill successive rows of the 2x2 icon, one character per
		// pixel. PixelGrabber returns the pixels row by row, and the trailing 0 is a fully
		// transparent pixel.
		StringToIcon icon = new StringToIcon(2, 2);
		icon.setPixels("rW");
		// \u00ff upper-cases to \u0178: its low byte picks the colour.
		icon.setPixels(" \u00ff");
		int[] pixels = new int[4];
		new PixelGrabber(icon.createImage(), 0, 0, 2, 2, pixels, 0, 2).grabPixels();
		assertEquals(Color.red.getRGB(), pixels[0]);
		assertEquals(Color.white.getRGB(), pixels[1]);
		assertEquals(Color.black.getRGB(), pixels[2]);
		assertEquals(0, pixels[3]);
	}

	@Test
	void objectRegistryMakesAnObjectOfTheRecordedClassOnDemand() {
		// Without the create flag, an unrecorded name gives null. With true, an ArrayList is made
		// from the given class and kept under the name until remove drops it.
		assertNull(ObjectRegistry.get("LIST", ArrayList.class));
		Object made = ObjectRegistry.get("LIST", ArrayList.class, true);
		assertTrue(made instanceof ArrayList);
		assertSame(made, ObjectRegistry.get("LIST"));
		ObjectRegistry.remove("LIST");
		assertNull(ObjectRegistry.get("LIST", ArrayList.class, false));
		assertNull(ObjectRegistry.get("NEVER-RECORDED"));
	}

	@Test
	void unstringSplitsAtDelimitersWithCountsTallyAndPointer() {
		// Layout of the bytes: source 0-9, first 10-14, its delimiter 15, its count 16-17, second
		// 18-22, third 23-24, pointer 25-26 and tally 27-28.
		Memory memory = new Memory(30);
		Variable source = field(memory, 0, 10, 0);
		source.move("ONE,TWO,,3");
		Variable first = field(memory, 10, 5, 0);
		Variable delimiter = field(memory, 15, 1, 0);
		Numeric count = numeric(memory, 16, 2);
		Variable second = field(memory, 18, 5, 0);
		Numeric third = numeric(memory, 23, 2);
		Numeric pointer = numeric(memory, 25, 2);
		Numeric tally = numeric(memory, 27, 2);
		pointer.move(1);
		tally.move(10);
		// delimitedAll treats the two commas of ,, as one delimiter, so the fields are ONE, TWO
		// and 3, and the two-digit third shows 3 as 03. The count gets ONE's length, 3. The
		// pointer ends one past the last byte read (10 + 1 = 11), and tally adds the three fields
		// to its start (10 + 3 = 13).
		boolean overflow = Unstring.unstring(source, pointer, tally).delimitedAll(",")
				.into(first, delimiter, count).into(second).into(third).end();
		assertFalse(overflow);
		assertEquals("ONE  ,03TWO  03", new String(memory.getBytes(10, 15)));
		assertEquals(11, pointer.toLong());
		assertEquals(13, tally.toLong());
	}

	@Test
	void unstringKeepsTheRightmostCharactersOfANumericOrJustifiedField() {
		Memory memory = new Memory(13);
		Variable source = field(memory, 0, 7, 0);
		source.move("1234567");
		Numeric number = numeric(memory, 7, 3);
		Variable justified = field(memory, 10, 3, Variable.JUSTIFIED);
		// No comma occurs, so all seven characters go to each receiver. Both the numeric field and
		// the justified field keep the rightmost three, 567; pointer and tally may be null.
		Unstring.unstring(source, null, null).delimited(",").into(number).end();
		Unstring.unstring(source, null, null).delimited(",").into(justified, null, null).end();
		assertEquals(567, number.toLong());
		assertEquals("567", justified.toText());
	}

	@Test
	void unstringWithAPointerBelowOneOverflowsAndFillsNothing() {
		Memory memory = new Memory(10);
		Variable source = field(memory, 0, 5, 0);
		source.move("AB,CD");
		Variable target = field(memory, 5, 3, 0);
		target.move("XYZ");
		Numeric pointer = numeric(memory, 8, 2);
		// A pointer of 0 lies before the first character, so end() reports overflow (true) and the
		// receiver keeps XYZ.
		pointer.move(0);
		assertTrue(Unstring.unstring(source, pointer, null).delimited(",").into(target).end());
		assertEquals("XYZ", target.toText());
	}

	@Test
	void unstringFillsEmptyFieldsMatchesByteDelimitersSkipsTheExcessAndOverflows() {
		Memory memory = new Memory(37);
		Variable source = field(memory, 0, 20, 0);
		// The 20-byte source holds RED, GREEN and BLUEBERRY, split by the single byte 0xFF, which
		// is doubled between GREEN and BLUEBERRY.
		source.move("RED\u00ffGREEN\u00ff\u00ffBLUEBERRY");
		Variable first = field(memory, 20, 5, 0);
		Variable second = field(memory, 25, 5, 0);
		Variable third = field(memory, 30, 5, 0);
		third.move("OLD");
		// With delimited rather than delimitedAll, the doubled delimiter yields an empty third
		// field that blanks OLD. The fourth receiver, first again, takes BLUEBERRY cut to BLUEB,
		// and a truncated field is not an overflow.
		assertFalse(Unstring.unstring(source, null, null).delimited(new byte[] { (byte) 0xFF })
				.into(first, null, null).into(second, null, null).into(third, null, null).into(first, null, null)
				.end());
		assertEquals("BLUEBGREEN     ", new String(memory.getBytes(20, 15)));
		// name reuses source bytes 0-12. With only two words, third is never reached and keeps
		// OLD, SMITHSON is cut to SMITH, and tally counts 2.
		Variable name = field(memory, 0, 13, 0);
		name.move("JOHN SMITHSON");
		third.move("OLD");
		Numeric tally = numeric(memory, 35, 2);
		tally.move(0);
		assertFalse(Unstring.unstring(name, null, tally).delimited(" ").into(first).into(second).into(third)
				.end());
		assertEquals("JOHN SMITHOLD  ", new String(memory.getBytes(20, 15)));
		assertEquals(2, tally.toLong());
		Variable letters = field(memory, 0, 5, 0);
		letters.move("A,B,C");
		// Three fields into two receivers leave C unread, which end() reports as overflow.
		assertTrue(Unstring.unstring(letters, null, null).delimited(",").into(first).into(second).end());
	}

	@Test
	void unstringsOnTwoThreadsKeepTheirOwnFieldData() throws Exception {
		Memory small = new Memory(8);
		Variable smallSource = field(small, 0, 4, 0);
		smallSource.move("AAAA");
		Variable smallTarget = field(small, 4, 4, 0);
		Unstring.unstring(smallSource, null, null).delimited(" ").into(smallTarget).end();
		// Blanks the target, so that AAAA at the end can only come from the other thread's run.
		smallTarget.move("");
		Thread other = new Thread(() -> Unstring.unstring(smallSource, null, null).delimited(" ").into(smallTarget).end());
		// A source larger than any before grows the scratch buffer; the other unstring runs while
		// this one moves its field.
		Memory big = new Memory(1 << 16);
		Variable bigSource = field(big, 0, (1 << 16) - 4, 0);
		bigSource.move("BBBB");
		Variable bigTarget = new Variable() {
			@Override
			public void move(char[] chars, int length) {
				// Starts the other thread only once the big unstring is already moving data into
				// its receiver. The join waits at most 300 ms, so this move goes on even if the
				// other run has not finished.
				other.start();
				try {
					other.join(300);
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
				super.move(chars, length);
			}
		}.declare(big, (1 << 16) - 4, 4, "T", null, null, null, null, null, 0);
		Unstring.unstring(bigSource, null, null).delimited(" ").into(bigTarget).end();
		// Waits for the other run, which may still be going after the 300 ms bound.
		other.join();
		assertEquals("BBBB", bigTarget.toText());
		assertEquals("AAAA", smallTarget.toText());
	}

	@Test
	void consoleDialogsReadOneLineEachAndTakeEndOfInputAsNoOrCancel() {
		// Runs only headless, the case in which this test feeds the dialogs through System.in; the
		// saved stream is restored in finally.
		assumeTrue(GraphicsEnvironment.isHeadless());
		InputStream saved = System.in;
		System.setIn(new ByteArrayInputStream("maybe\nyes\n".getBytes()));
		try {
			// The preemptive timeout turns a dialog that keeps waiting for input into a failure
			// rather than a hang.
			Captured.run(() -> assertTimeoutPreemptively(Duration.ofSeconds(5), () -> {
				assertTrue(Dialog.showYesNoDialog("T", "Go on?"));
				assertFalse(Dialog.showYesNoDialog("T", "Go on?"));
				assertEquals(0, Dialog.showYesNoCancelDialog("T", "Go on?"));
			}));
		} finally {
			System.setIn(saved);
		}
	}

	@Test
	void objectConverterMapsAGroupToDottedKeysAndBack() {
		Memory memory = new Memory(4);
		Variable group = new Variable();
		Variable b = new Variable();
		Variable c = new Variable();
		// Group A covers B at bytes 0-1 and C at bytes 2-3. getProperties yields one key per
		// elementary item, named by its dotted path from the group.
		group.declare(memory, 0, 4, "A", null, null, null, b, null, 0);
		b.declare(memory, 0, 2, "B", null, null, group, null, c, 0);
		c.declare(memory, 2, 2, "C", null, null, group, null, null, 0);
		group.move("XXYY");
		ObjectConverter converter = new ObjectConverter();
		Properties properties = converter.getProperties(group);
		assertEquals(2, properties.size());
		assertEquals("YY", properties.getProperty("A.C"));
		// A.C is removed before setProperties, so C keeps YY: an absent key leaves its field as it
		// was.
		properties.setProperty("A.B", "QQ");
		properties.remove("A.C");
		converter.setProperties(group, properties);
		assertEquals("QQYY", group.toText());
	}
}
