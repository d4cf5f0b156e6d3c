/*
 * Checks KeyValue equality against other values, raw char, code and modifier triples, and a
 * synthetic AWT key event. Also checks ScreenProperty's parsing of colour names and numbers, its
 * mapping of an RGB colour to the nearest index, and its lookup from index to Color, where 16 is
 * already out of range.
 */
package com.welbenex.term;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.event.KeyEvent;
import javax.swing.JPanel;
import org.junit.jupiter.api.Test;

/** KeyValue matching and ScreenProperty colour names and nearest colour. */
class KeysAndColoursTest {

	@Test
	void keyValuesMatchByCodeAndModifiersAndTypedCharsByChar() {
		KeyValue shift1 = new KeyValue('!', KeyEvent.VK_1, KeyValue.SHIFT);
		assertTrue(shift1.equals(KeyEvent.CHAR_UNDEFINED, KeyEvent.VK_F13, 0), "F13 is shift+1");
		// Shift plus the code 11 above VK_1 matches F24, which is 11 above F13, so shifted codes
		// from VK_1 upward map onto F13 onward by the same offset.
		assertTrue(new KeyValue(KeyEvent.VK_1 + 11, KeyValue.SHIFT).equals(new KeyValue(KeyEvent.VK_F24, 0)));
		assertFalse(shift1.equals(KeyEvent.CHAR_UNDEFINED, KeyEvent.VK_F14, 0));
		// The mapping holds only with no modifier on the F-key side; adding CTRL breaks the match.
		assertFalse(shift1.equals(KeyEvent.CHAR_UNDEFINED, KeyEvent.VK_F13, KeyValue.CTRL));

		KeyValue enter = new KeyValue('\r', KeyEvent.VK_ENTER, 0);
		assertTrue(enter.equals('x', KeyEvent.VK_ENTER, 0), "with a key code the char is not compared");
		assertFalse(enter.equals('\r', KeyEvent.VK_ENTER, KeyValue.SHIFT));
		// With key code 0 the value is a typed character and is matched on the char alone.
		KeyValue typedA = new KeyValue('a', 0, 0);
		assertTrue(typedA.equals('a', 0, 0));
		assertFalse(typedA.equals('b', 0, 0));
		assertFalse(typedA.equals((KeyValue) null));

		KeyEvent ctrlShiftA = new KeyEvent(new JPanel(), KeyEvent.KEY_PRESSED, 0,
				KeyEvent.SHIFT_DOWN_MASK | KeyEvent.CTRL_DOWN_MASK, KeyEvent.VK_A, 'A');
		// The AWT masks SHIFT_DOWN_MASK and CTRL_DOWN_MASK are matched against KeyValue's own
		// SHIFT and CTRL flags, so leaving out CTRL fails.
		assertTrue(new KeyValue('A', KeyEvent.VK_A, KeyValue.SHIFT | KeyValue.CTRL).equals(ctrlShiftA));
		assertFalse(new KeyValue('A', KeyEvent.VK_A, KeyValue.SHIFT).equals(ctrlShiftA));
	}

	@Test
	void colourNamesAndNumbersParseAndAColourMapsToTheNearestIndex() {
		assertEquals(ScreenProperty.BRIGHT_RED, ScreenProperty.getColorFromString("Bright-Red"));
		// A name is accepted in mixed case with a hyphen, and brown gives the same index as
		// YELLOW.
		assertEquals(ScreenProperty.YELLOW, ScreenProperty.getColorFromString("brown"));
		// Numbers are trimmed; 12 is in range but 16 is not, and a name with trailing digits or
		// null also gives -1.
		assertEquals(12, ScreenProperty.getColorFromString(" 12 "));
		assertEquals(-1, ScreenProperty.getColorFromString("16"));
		assertEquals(-1, ScreenProperty.getColorFromString("red2"));
		assertEquals(-1, ScreenProperty.getColorFromString(null));

		// Dark red 200,0,0 lands on RED rather than BRIGHT_RED, near-white on BRIGHT_WHITE, and a
		// dark grey-blue on BLACK.
		assertEquals(ScreenProperty.RED, ScreenProperty.getClosestColorIndex(new Color(200, 0, 0)));
		assertEquals(ScreenProperty.BRIGHT_WHITE, ScreenProperty.getClosestColorIndex(new Color(250, 250, 250)));
		assertEquals(ScreenProperty.BLACK, ScreenProperty.getClosestColorIndex(new Color(20, 20, 30)));
		assertEquals(new Color(128, 128, 255), ScreenProperty.getColorObject(ScreenProperty.BRIGHT_BLUE));
		assertNull(ScreenProperty.getColorObject(16));
	}
}
