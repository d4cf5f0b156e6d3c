/*
 * Hands out screen positions for new windows. The first window is centred, and later ones step
 * down and right by a fixed stagger, wrapping to the corner when they would leave the screen. The
 * next position lives in static fields shared by all callers, while the Window overloads centre on
 * a parent without touching that state.
 */
package com.welbenex.ecs.exec;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;

/** Tiler is a class that provides a guide to making new windows be displayed in a tiled mode. */

public final class Tiler {
	
	/**
	 * Fallback size, used when the toolkit cannot report the screen, as in a headless environment.
	 */
	private static int screen_x = 640;
	private static int screen_y = 480;
	private static int stagger_x = 20;
	private static int stagger_y = 20;
	/**
	 * A value of -1 marks that no window has been placed yet.
	 */
	private static int x = -1;
	private static int y = -1;
	
	static {
		determineScreenSize ();
		}
	static void determineScreenSize () {
		try {
			Dimension dim = Toolkit.getDefaultToolkit ().getScreenSize ();
			screen_x = dim.width;
			screen_y = dim.height;
			}
		catch (Throwable t) {}
		}
	
	public static Point getNextLocation (int w, int h) { return getNextLocation (w, h, 0, 0); }
	/**
	 * Example on a 1024x768 screen with a 300x200 window: the size becomes 304x218, so the first
	 * call returns (360,275) and the next (380,295). A non-zero alterx or altery replaces that
	 * coordinate and is stored, so later staggering continues from it.
	 */
	public static Point getNextLocation (int w, int h, int alterx, int altery) {
		if (w < 50 || h < 50) {
			w = 320;  h = 200;
			}
		w = w + 4;
		h = h + 18;
		if (x < 0) {  // first window is centered on the screen
			x = (screen_x - w)/2;
			y = (screen_y - h)/2;
			}
		else {
			if (w < 128)
				w = 128;
			if (h < 64)
				h = 64;
			x += stagger_x;
			y += stagger_y;
			if (x + w > screen_x || y + h > screen_y) {
				x = 0;
				y = 0;
				}
			}
		if (alterx != 0)
			x = alterx;
		if (altery != 0)
			y = altery;
		return new Point (x,y);
		}
	
	public static Point getNextLocation (int w, int h, Window window) { return getNextLocation (w, h, window, 0, 0); }
	/**
	 * Example: a parent at (100,100) sized 800x600 has its centre at (500,400), so a 320x200
	 * window goes to (340,300). Here the alter offsets are measured from the parent's corner, not
	 * from the screen.
	 */
	public static Point getNextLocation (int w, int h, Window window, int alterx, int altery) {
		if (w < 50 || h < 50) {
			w = 320;  h = 200;
			}
		if (window == null) return getNextLocation (w, h, alterx, altery);
		int xp, yp, wp, hp;
		// getLocationOnScreen requires the parent to be showing, and the exception it throws
		// otherwise is not caught here.
		Point windowLocation = window.getLocationOnScreen ();
		xp = windowLocation.x;
		yp = windowLocation.y;
		Dimension windowDim = window.getSize ();
		wp = windowDim.width;
		hp = windowDim.height;
		int parentCenter_x = xp + (wp/2);
		int parentCenter_y = yp + (hp/2);
		// A parent centred off-screen falls back to plain tiling, and the alter offsets are
		// dropped.
		if (parentCenter_x < 0 || parentCenter_y < 0)
			return getNextLocation (w, h);
		int x = parentCenter_x - (w/2);
		int y = parentCenter_y - (h/2);
		if (x < 0) x = 0;
		if (y < 0) y = 0;
		if (alterx != 0)
			x = xp + alterx;
		if (altery != 0)
			y = yp + altery;
		return new Point (x,y);
		}
	
	}
