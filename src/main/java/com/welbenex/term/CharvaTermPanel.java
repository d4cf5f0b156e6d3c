/*
 * Hosts a CharvaTerm in a plain AWT Panel. Colour changes are snapped to the nearest palette entry
 * and stored on the term. Painting, preferred size, size and addNotify are passed on to the term.
 */
package com.welbenex.term;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Panel;

class CharvaTermPanel extends Panel {
	CharvaTerm term = null;

	public CharvaTermPanel(CharvaTerm aTerm) {
		super();
		this.term = aTerm;
	}
	
	public void setCharvaTerm(CharvaTerm aTerm) {
		term = aTerm;
	}
	
	public boolean isFocusTraversable() {
		return true;
	}
	
	public void setBackground(Color c) {
		if (c == null) return;
		if (term == null) {
			super.setBackground(c);
		}
		else {
			// The closest palette index becomes the term's default background, with -1 in the
			// foreground slot. Only a palette Color found for it is copied into bgc and the panel.
			int colorIndex = ScreenProperty.getClosestColorIndex(c);
			term.setDefaultColors(-1, colorIndex);
			Color paletteColor = ScreenProperty.getColorObject(colorIndex);
			if (paletteColor != null) {
				term.bgc = paletteColor;
				super.setBackground(paletteColor);
			}
		}
	}
	
	public void setForeground(Color c) {
		if (c == null) return;
		if (term == null) {
			super.setForeground(c);
		}
		else {
			int colorIndex = ScreenProperty.getClosestColorIndex(c);
			term.setDefaultColors(colorIndex, -1);
			Color paletteColor = ScreenProperty.getColorObject(colorIndex);
			if (paletteColor != null) {
				term.fgc = paletteColor;
				super.setForeground(paletteColor);
			}
		}
	}

	public void update(Graphics g) {
		// Goes straight to paint, so every update runs the base paint and then the terminal
		// drawing.
		paint(g);
	}
	
	public void paint(Graphics g) {
		if (g == null) return;
		try {
			super.paint(g);
		}
		catch (Throwable t) { return; } // skip the terminal paint if the base paint fails
		if (term != null) term.paint(g);
	}
	
	public Dimension getPreferredSize() {
		if (term == null) {
			return super.getPreferredSize();
		}
		else {
			return term.getPreferredSize();
		}
	}
	
	/**
	 * While a term is set, the term's size is reported instead of the panel's own bounds.
	 */
	public Dimension getSize() {
		if (term == null) {
			return super.getSize();
		}
		else {
			return term.getSize();
		}
	}

	public void addNotify() {
		super.addNotify();
		term.addNotify();
	}

}
