package com.welbenex.ecs.jfc;

import javax.swing.JInternalFrame;

/**
 * A window of the run unit's GUI. One bound to its thread is destroyed when that thread ends
 * through ThreadQueue.die().
 */
public class LWindow extends JInternalFrame {

	private static final long serialVersionUID = 1L;

	private final boolean bindToThread;

	public LWindow(boolean bindToThread) {
		this.bindToThread = bindToThread;
	}

	public boolean isBindToThread() {
		return bindToThread;
	}
}
