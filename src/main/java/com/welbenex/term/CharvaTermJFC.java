/*
 * Builds the Swing panel that hosts a given CharvaTerm in its window.
 */
package com.welbenex.term;

import java.awt.Container;

class CharvaTermJFC {

	public Container createPanelForWindow(CharvaTerm term) {
		return new CharvaTermJFCPanel(term);
	}
}
