/*
 * Tests Form's reading order with stub fields and a stub form. TestForm records the name of each
 * field that readFields hands it, so a test can compare that list with the expected screen order.
 * The tests cover ordering by row, starting at an error field or the cursor field, finding a field
 * by point, and the wait for a terminator when no field is editable.
 */
package com.welbenex.term;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/** A form reads its fields in screen order, starting at a field in error or under the cursor. */
class FormTest {

	/** A field as a generated form holds it. */
	static class TestField implements Field {
		final String name;
		final Point location;
		final int length;
		/**
		 * Left mutable so a test can make a field read-only; the second test clears it on all
		 * three fields.
		 */
		boolean editable = true;
		boolean error;
		TestField(String name, int x, int y, int length) {
			this.name = name;
			this.location = new Point(x, y);
			this.length = length;
		}
		public Point getLocation() { return location; }
		public int getDisplayLength() { return length; }
		public boolean isDirty() { return false; }
		public void setDirty(boolean b) { }
		public boolean isError() { return error; }
		public void setError(boolean b) { error = b; }
		public boolean isSecure() { return false; }
		public boolean isAuto() { return false; }
		public boolean isForceUpperCase() { return false; }
		public boolean isEditable() { return editable; }
		public boolean isRequired() { return false; }
		public String getEditMask() { return null; }
		public String getAllowChars() { return null; }
		public void setValue(String aValue) { }
		public String getErrorMessage() { return null; }
	}

	/** Reads each field once, in the order readFields asks, and ends with ENTER after the last. */
	static class TestForm extends Form {
		final List<String> read = new ArrayList<>();
		TestForm(Field... fields) { setFields(fields); }
		public void showForm(boolean showBeeps, boolean showPF, Text[] forBeep, Text[] forPF, Text forWarn) { }
		protected int readField(int fieldIdx, Object[] dataAreas) throws FieldException {
			read.add(((TestField) getField(fieldIdx)).name);
			// The returned index and the thrown exception hand control back to readFields; the
			// ENTER terminator becomes the value readFields returns, as the first test checks.
			if (fieldIdx > -getNumberOfFields()) return fieldIdx - 1;
			throw new FieldException() {
				public boolean getTerminatorPressed() { return true; }
				public Object getTerminator() { return "ENTER"; }
			};
		}
		/**
		 * The WAITED marker lets the last assertion tell that readFields waited for a key instead
		 * of reading a field.
		 */
		protected Object waitForTerminator(Object[] dataAreas) { return "WAITED"; }
	}

	@Test
	void fieldsAreReadInScreenOrder() {
		// The row-0 field is declared last, so a result in row order shows that readFields sorts
		// by y rather than following declaration order.
		TestField r1 = new TestField("r1", 5, 1, 4), r2 = new TestField("r2", 5, 2, 4),
				r3 = new TestField("r3", 5, 3, 4), r0 = new TestField("r0", 5, 0, 4);
		TestForm form = new TestForm(r1, r2, r3, r0);
		assertEquals("ENTER", form.readFields(null));
		assertEquals(List.of("r0", "r1", "r2", "r3"), form.read);
		// r3 starts at x 5 with length 4, so it covers x 5 to 8 on row 3; x 8 is its last cell and
		// x 9 lies just past it.
		assertSame(r3, form.getField(new Point(8, 3)));
		assertNull(form.getField(new Point(9, 3)));
		assertSame(r1, form.getField(1), "declaration order stays");
	}

	@Test
	void readingStartsAtAFieldInErrorElseUnderTheCursor() {
		// a and b share row 0 at x 0 and x 10, and c is on row 1; the cursor at x 11 lies inside
		// b, which covers x 10 to 12.
		TestField a = new TestField("a", 0, 0, 3), b = new TestField("b", 10, 0, 3), c = new TestField("c", 0, 1, 3);
		TestForm form = new TestForm(c, b, a);
		form.setCursorLocation(new Point(11, 0));
		form.readFields(null);
		// Reading starts at b under the cursor and continues in screen order to c, so a, earlier
		// on row 0, is not read.
		assertEquals(List.of("b", "c"), form.read);

		form.read.clear();
		// A field in error wins over the cursor; c is last in screen order, so it is the only
		// field read.
		c.setError(true);
		form.readFields(null);
		assertEquals(List.of("c"), form.read);
		form.clearFieldErrors();
		// Once cleared, no field is in error and getFirstFieldWithError answers 0.
		assertEquals(0, form.getFirstFieldWithError());

		a.editable = b.editable = c.editable = false;
		assertEquals("WAITED", form.readFields(null));
	}
}
