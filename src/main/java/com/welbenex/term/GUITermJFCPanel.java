/*
 * Hosts a GUITerm in a Swing panel. When a term is present, painting, preferred size, size and
 * addNotify go to it. Colour changes are snapped to the nearest palette index, and that index
 * becomes the term's default colour. The panel makes itself a focus cycle root and consumes arrow
 * and Tab keys. The term is given in the constructor or through setGUITerm.
 */
package com.welbenex.term;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FocusTraversalPolicy;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;

import javax.swing.JPanel;

class GUITermJFCPanel extends JPanel {
	GUITerm term = null;

	public GUITermJFCPanel() {
		super();
		setOpaque(false);
		super.setBackground(Color.black);
		setDoubleBuffered(true);
		requestFocusInWindow();
		FocusTraversalPolicy ftp = getFocusTraversalPolicy();
		if (ftp != null) {
			Component c = ftp.getDefaultComponent(this);
			if (c != null) c.requestFocus();
		}
	}
	
	public GUITermJFCPanel(GUITerm aTerm) {
		super();
		this.term = aTerm;
		setOpaque(false);
		// The base setter is used so this start-up black bypasses the palette override and leaves
		// the term's defaults alone.
		super.setBackground(Color.black);
		setDoubleBuffered(true);
		setRequestFocusEnabled(true);
		requestFocusInWindow();
		FocusTraversalPolicy ftp = getFocusTraversalPolicy();
		if (ftp != null) {
			Component c = ftp.getDefaultComponent(this);
			if (c != null) c.requestFocus();
		}
	}
	
	/**
	 * Answering true keeps focus traversal cycling inside the panel.
	 */
	public boolean isFocusCycleRoot() {
		return true;
	}
	
	public boolean isFocusTraversable() {
		return true;
	}
	
	public boolean isManagingFocus() {
		return true;
	}
	
	public boolean isOptimizedDrawingEnabled() {
		return true;
	}
	
	protected void processComponentKeyEvent(KeyEvent event) {
		try {
			// Swallow navigation keys so the terminal handles them itself
			switch (event.getKeyCode()) {
			case KeyEvent.VK_LEFT:
			case KeyEvent.VK_UP:
			case KeyEvent.VK_DOWN:
			case KeyEvent.VK_RIGHT:
			case KeyEvent.VK_TAB:
				event.consume();
				return;
			}
		}
		catch (Throwable t) {}
		// Keys other than arrows and Tab, or an exception while checking, reach the normal Swing
		// processing.
		super.processComponentKeyEvent(event);
	}
	
	public void setGUITerm(GUITerm aTerm) {
		term = aTerm;
	}
	
	public void paintImmediately(Rectangle r) {
		super.paintImmediately(r);
	}
	
	public void setBackground(Color c) {
		if (c == null) return;
		if (term == null) {
			super.setBackground(c);
		}
		else {
			// The closest palette index becomes the term's default background, with -1 in the
			// foreground slot.
			int colorIndex = ScreenProperty.getClosestColorIndex(c);
			term.setDefaultColors(-1, colorIndex);
			Color paletteColor = ScreenProperty.getColorObject(colorIndex);
			// With no palette Color for the index, the default is already changed but bgc and the
			// panel keep their previous colour.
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

	protected void paintComponent(Graphics g) {
		if (g == null) return;
		super.paintComponent(g);
		// The terminal paints after the base class so its content sits on top.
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
	 * While a term is set, its size is reported in place of the panel's bounds.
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
