/*
 * Builds the Swing panel that hosts a given GUITerm in its window.
 */
package com.welbenex.term;

import java.awt.Container;

class GUITermJFC {

	public Container createPanelForWindow(GUITerm term) {
		return new GUITermJFCPanel(term);
	}
}
