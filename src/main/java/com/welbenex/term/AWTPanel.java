package com.welbenex.term;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Panel;

/**
 * AWT panel with no layout manager whose size and colors come from the handler once one is set.
 */
class AWTPanel extends Panel {
	private GFXHandler term = null;
	
	public AWTPanel(GFXHandler aTerm) {
		term = aTerm;
		setLayout(null);
	}

	public void setBackground(Color c) {
		// Ignored; the colors are taken from the handler in addNotify.
	}

	public void setForeground(Color c) {
		// Ignored; the colors are taken from the handler in addNotify.
	}
	
	/**
	 * The colors go through super because this class's own setters ignore them. The handler is
	 * notified first so its colors are set before they are read.
	 */
	public void addNotify() {
		super.addNotify();
		if (term != null) {
			term.addNotify();
			super.setForeground(term.curFG);
			super.setBackground(term.curBG);
		}
	}
	
	public Dimension getPreferredSize() {
		if (term == null) {
			return super.getPreferredSize();
		}
		else {
			return term.getPreferredSize();
		}
	}
	
	public Dimension getSize() {
		if (term == null) {
			return super.getSize();
		}
		else {
			return term.getSize();
		}
	}
}
