/*
 * Hosts a CharvaTerm in a Swing panel. While a term is set, painting, preferred size, size and
 * addNotify are passed on to it. Colour changes are snapped to the nearest palette entry and
 * stored on the term. The panel keeps focus traversal inside itself and consumes arrow and Tab
 * keys. The term can be given to the constructor or set later with setCharvaTerm.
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

class CharvaTermJFCPanel extends JPanel {
	CharvaTerm term = null;

	public CharvaTermJFCPanel() {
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
	
	public CharvaTermJFCPanel(CharvaTerm aTerm) {
		super();
		this.term = aTerm;
		setOpaque(false);
		// The base setter is called directly so this start-up black stays on the panel and is not
		// pushed into the term's defaults by the override below.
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
	 * Answering true makes the panel a focus cycle root, so traversal cycles within it.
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
		// Any other key, or an exception while checking the key code, falls through to the normal
		// Swing handling.
		super.processComponentKeyEvent(event);
	}
	
	public void setCharvaTerm(CharvaTerm aTerm) {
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
			// The colour is reduced to the closest palette index. That index becomes the term's
			// default background, with -1 passed in the foreground slot.
			int colorIndex = ScreenProperty.getClosestColorIndex(c);
			term.setDefaultColors(-1, colorIndex);
			Color paletteColor = ScreenProperty.getColorObject(colorIndex);
			// If the palette has no Color for the index, the default is already set but bgc and
			// the panel colour stay unchanged.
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
		// The term draws after the base class, so its text lands on top.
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
	 * Reports the term's size rather than the panel's own bounds, so layout sees the terminal's
	 * dimensions.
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
		if (term != null) term.addNotify();
	}

}
