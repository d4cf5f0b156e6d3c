/*
 * Feeds text into Swing text components the way typing would, through the caret and
 * replaceSelection, and checks what SJCustomDocument keeps: column limits, case and character
 * filters, edit masks and the automatic move to the next field. The last test only lays out an
 * empty SJTabbedPane.
 */
package com.welbenex.ecs.jfc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.MouseEvent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;
import org.junit.jupiter.api.Test;

/**
 * Typed text goes through SJCustomDocument's filters into a JTextField and a terminal field; an
 * SJTabbedPane without tabs can be laid out.
 */
class SJCustomDocumentTest {

	static {
		// Set in a static block so it takes effect before the tests create any AWT component.
		System.setProperty("java.awt.headless", "true");
	}

	private static void type(JTextComponent field, int offset, String keys) {
		field.setCaretPosition(offset);
		field.replaceSelection(keys);
	}

	@Test
	void aJTextFieldKeepsToItsColumnsDroppingTrailingBlanksFirst() {
		JTextField field = new JTextField(5);
		field.setDocument(new SJCustomDocument(field));
		// "ab   " fills all 5 columns; inserting "x" at 2 drops one trailing blank to give "abx
		// ", "yz" takes the last two, and "q" finds no blank to drop and is refused.
		field.setText("ab   ");
		type(field, 2, "x");
		assertEquals("abx  ", field.getText());
		type(field, 3, "yz");
		assertEquals("abxyz", field.getText());
		type(field, 5, "q");
		assertEquals("abxyz", field.getText());
	}

	@Test
	void aTerminalFieldAppliesCaseAllowedAndExcludedCharacters() {
		SJTextArea field = new SJTextArea();
		field.setForceUppercase(true);
		field.setIncludeChars("ABC123");
		field.setExcludeChars("2");
		// Of "a1x2b", case forcing gives "A1X2B", "X" is not among the included characters and "2"
		// is excluded, leaving "A1B".
		type(field, 0, "a1x2b");
		assertEquals("A1B", field.getText());
		type(field, 3, "zz");
		assertEquals("A1B", field.getText(), "nothing left after the filters inserts nothing");
	}

	@Test
	void anEditMaskInsertsLiteralsTakesDigitsAndOnlyEditsAtTheEnd() throws Exception {
		SJTextArea field = new SJTextArea();
		field.setMask("##-##");
		field.setDataBufferLength(5);
		// The mask puts the literal "-" after the second digit, so typing "3" at 2 gives "12-3";
		// later "456" at 3 fills the two remaining digits and drops the rest.
		type(field, 0, "12");
		type(field, 2, "3");
		assertEquals("12-3", field.getText());
		type(field, 4, "x");
		assertEquals("12-3", field.getText(), "a letter where the mask wants a digit");
		type(field, 1, "9");
		assertEquals("12-3", field.getText(), "no insert inside masked text");
		field.getDocument().remove(1, 1);
		assertEquals("12-3", field.getText(), "no delete inside masked text");
		field.getDocument().remove(3, 1);
		assertEquals("12-", field.getText());
		type(field, 3, "456");
		assertEquals("12-45", field.getText(), "cut at the mask's length");
	}

	@Test
	void theLastCharacterOfAnAutoFieldMovesFocusOnUnlessTheFieldIsInError() {
		int[] skips = {0};
		SJTextArea field = new SJTextArea() {
			public void transferFocus() {
				skips[0]++;
			}
		};
		// With a buffer length of 3, only the character that fills the field calls transferFocus,
		// counted here by the override.
		field.setAuto(true);
		field.setDataBufferLength(3);
		type(field, 0, "a");
		type(field, 1, "b");
		assertEquals(0, skips[0]);
		type(field, 2, "c");
		assertEquals(1, skips[0]);

		field.setText("ab");
		field.setError(true);
		type(field, 2, "c");
		assertEquals(1, skips[0]);

		// a mouse release clears the error of a field with style 65536
		field.setStyle(65536);
		((java.awt.event.MouseListener) field.getCaret()).mouseReleased(
				new MouseEvent(field, MouseEvent.MOUSE_RELEASED, 0, 0, 1, 1, 1, false));
		assertFalse(field.getError());
	}

	@Test
	void aTabbedPaneWithoutTabsCanBeLaidOut() {
		JPanel panel = new JPanel();
		panel.add(new SJTabbedPane());
		assertTrue(panel.getPreferredSize().width > 0);
	}
}
