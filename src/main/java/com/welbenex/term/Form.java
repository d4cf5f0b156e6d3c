/*
 * Holds a form's fields and static text and drives field-by-field input through the abstract
 * readField and waitForTerminator. Both kinds of element use a signed index. Positive values
 * follow array order, while zero and negatives follow screen order: by y, then by x. The screen
 * order is built lazily as a sorted copy and dropped whenever setFields or setText replaces the
 * array. readFields picks a start field, then feeds each index readField returns back into it
 * until a terminator arrives.
 */
package com.welbenex.term;

import java.awt.Dimension;
import java.awt.Point;

public abstract class Form {
	private Field[] fields;
	private Field[] fieldsInScreenOrder;
	private Text[] text;
	private Text[] textInScreenOrder;
	/**
	 * The cursor starts at (0,0) and the display size defaults to 80 by 24.
	 */
	private Point cursorLocation = new Point(0,0);
	private Dimension displaySize = new Dimension(80, 24);
	private Text status;

	public Field[] getFields() {
		return fields;
	}
	public void setFields(Field[] fields) {
		this.fields = fields;
		this.fieldsInScreenOrder = null;
	}

	public int getNumberOfFields() {
		Field[] f = getFields();
		if (f == null) return 0;
		return f.length;
	}

	/**
	 * Bubble sort in place, by y then by x. Only strictly smaller positions swap, so equal ones
	 * keep their order, and the same array comes back.
	 */
	private Text[] sortByScreenOrder(Text[] txts) {
		if (txts == null) return null;
		int n = txts.length;
		Text t1, t2;
		Point p1, p2;
		for (int i = 0; i < (n-1); i++) {
			for (int j = 0; j < n-1-i; j++) {
				t1 = txts[j+1];
				p1 = t1.getLocation();
				t2 = txts[j];
				p2 = t2.getLocation();
				if (p1.y < p2.y || (p1.y == p2.y && p1.x < p2.x)) {
					txts[j+1] = t2;
					txts[j] = t1;
				}
			}
		}
		return txts;
	}

	public Field getField(int idx) {
		int i;
		// Example: getField(2) is fields[1], getField(0) and getField(-1) are both the first field
		// in screen order, and getField(-3) is the third; any index out of range gives null.
		if (idx > 0) {
			if (fields == null) return null;
			try {
				return fields[idx-1];
			}
			catch (Exception e) {
				return null;
			}
		}
		else if (idx == 0) {
			i = 1;
		}
		else {
			i = -idx;
		}
		if (fieldsInScreenOrder == null) {
			if (fields == null) return null;
			int n = fields.length;
			if (n == 0) return null;
			fieldsInScreenOrder = new Field[n];
			System.arraycopy(fields, 0, fieldsInScreenOrder, 0, n);
			// The cast holds because the copy was created as a Field array and the sort returns
			// that same array.
			fieldsInScreenOrder = (Field[]) sortByScreenOrder(fieldsInScreenOrder);
		}
		try {
			return fieldsInScreenOrder[i-1];
		}
		catch (Exception e) {
			return null;
		}
	}

	public Field getField(Point p) {
		int idx = getFieldIndex(p);
		if (idx == 0) return null;
		return getField(idx);
	}

	public int getFieldIndex(Point p) {
		int n = getNumberOfFields();
		Field f;
		Point fp;
		int flen;
		// Scans in screen order and returns the negative index of the field covering p, or 0. A
		// field at x 10 with length 5 covers x 10 to 14 on its row. The scan gives up at the first
		// field on a later row, or at the first on p's row that starts right of p.
		for (int i = -1; i >= -n; i--) {
			f = getField(i);
			fp = f.getLocation();
			if (fp.y < p.y) continue;
			if (fp.y > p.y) return 0;
			if (fp.x > p.x) return 0;
			flen = f.getDisplayLength();
			if (fp.x + flen > p.x) {
				return i;
			}
		}
		return 0;
	}

	public void clearFieldErrors() {
		int n = getNumberOfFields();
		for (int i = 1; i <= n; i++) {
			Field f = getField(i);
			f.setError(false);
		}
	}

	public int getFirstFieldWithError() {
		int n = getNumberOfFields();
		for (int i = -1; i >= -n; i--) {
			Field f = getField(i);
			if (f.isError()) {
				return i;
			}
		}
		return 0;
	}

	public Text[] getText() {
		return text;
	}
	public void setText(Text[] text) {
		this.text = text;
		this.textInScreenOrder = null;
	}

	public int getNumberOfTextElements() {
		Text[] t = getText();
		if (t == null) return 0;
		return t.length;
	}

	public Text getText(int idx) {
		int i;
		if (idx > 0) {
			if (text == null) return null;
			try {
				return text[idx-1];
			}
			catch (Exception e) {
				return null;
			}
		}
		else if (idx == 0) {
			i = 1;
		}
		else {
			i = -idx;
		}
		if (textInScreenOrder == null) {
			if (text == null) return null;
			int n = text.length;
			if (n == 0) return null;
			textInScreenOrder = new Text[n];
			System.arraycopy(text, 0, textInScreenOrder, 0, n);
			textInScreenOrder = sortByScreenOrder(textInScreenOrder);
		}
		try {
			return textInScreenOrder[i-1];
		}
		catch (Exception e) {
			return null;
		}
	}

	public Text getText(Point p) {
		int n = getNumberOfTextElements();
		Text t;
		Point tp;
		int tlen;
		// Same scan as getFieldIndex, but over the text elements, returning the element itself or
		// null.
		for (int i = 1; i <= n; i++) {
			t = getText(-i);
			tp = t.getLocation();
			if (tp.y < p.y) continue;
			if (tp.y > p.y) return null;
			if (tp.x > p.x) return null;
			tlen = t.getDisplayLength();
			if (tp.x + tlen > p.x) {
				return t;
			}
		}
		return null;
	}

	public Point getCursorLocation() { return cursorLocation; }
	public void setCursorLocation(Point p) { this.cursorLocation = p; }

	public Dimension getDisplaySize() { return displaySize; }
	public void setDisplaySize(Dimension displaySize) { this.displaySize = displaySize; }

	public void setStatus(Text status) { this.status = status; }
	public Text getStatus() { return status; }

	public abstract void showForm(boolean showBeeps, boolean showPF, Text[] forBeep, Text[] forPF, Text forWarn);
	protected abstract int readField(int fieldIdx, Object[] dataAreas) throws FieldException;
	protected abstract Object waitForTerminator(Object[] dataAreas);

	/**
	 * Starts at the first field in error, else the field under the cursor, else -1, which is the
	 * first field in screen order; each of these is a screen-order index.
	 */
	protected int getStartingFieldForRead() {
		int i = getFirstFieldWithError();
		if (i < 0) return i;
		Field cursorField = getField(getCursorLocation());
		if (cursorField != null) {
			int n = getNumberOfFields();
			for (i = -1; i >= -n; i--) {
				if (getField(i) == cursorField) return i;
			}
		}
		return -1;
	}

	public int getNumberOfEditableFields() {
		int n = 0;
		int nf = getNumberOfFields();
		Field f;
		for (int i = 1; i <= nf; i++) {
			f = getField(i);
			if (f.isEditable()) {
				// A field counts only if it is editable and its display length is above zero.
				if (f.getDisplayLength() > 0) {
					n++;
				}
			}
		}
		return n;
	}

	public Object readFields(Object[] dataAreas) {
		if (getNumberOfEditableFields() == 0) return waitForTerminator(dataAreas);
		int fieldIdx = getStartingFieldForRead();
		setCursorLocation(getField(fieldIdx).getLocation());
		// readField returns the next index to read. A FieldException without a terminator leaves
		// fieldIdx as it was, so the same field is read again; only a pressed terminator leaves
		// the loop.
		while (true) {
			try {
				fieldIdx = readField(fieldIdx, dataAreas);
			}
			catch (FieldException fe) {
				if (fe.getTerminatorPressed()) {
					return fe.getTerminator();
				}
			}
		}
	}
}
