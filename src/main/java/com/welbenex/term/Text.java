package com.welbenex.term;

import java.awt.Point;

/**
 * A piece of text on a form: where it starts on the screen and how many columns it covers.
 */
public interface Text
{
	Point getLocation();
	int getDisplayLength();
}
