/*
 * Fixed status text for a form. It returns the string and location given at construction, and a
 * display length equal to the string's length, or 0 when the string is null. Every attribute and
 * colour flag answers false.
 */
package com.welbenex.term;

import java.awt.Point;

public class FormStatus implements Text {
	private String displayValue;
	private Point location;

	public FormStatus(String displayValue, Point location) {
		this.displayValue = displayValue;
		this.location = location;
	}
	public int getDisplayLength() {
		if (displayValue == null) return 0;
		return displayValue.length();
	}
	public String getDisplayValue() { return displayValue; }
	public Point getLocation() { return location; }
	public boolean isNonDisplay() { return false; }
	public boolean isReversedImage() { return false; }
	public boolean isHighIntensity() { return false; }
	public boolean isLowIntensity() { return false; }
	public boolean isUnderlined() { return false; }
	public boolean isBlink() { return false; }
	public boolean isBlueColor() { return false; }
	public boolean isPinkColor() { return false; }
	public boolean isYellowColor() { return false; }
	public boolean isTurquoiseColor() { return false; }
	public boolean isRedColor() { return false; }
	public boolean isWhiteColor() { return false; }
	public boolean isGreenColor() { return false; }
	public boolean isColumnSeparator() { return false; }
}
