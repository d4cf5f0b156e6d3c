package com.welbenex.ecs.exec;

import java.awt.Component;
import java.awt.Frame;

/**
 * Runtime helpers used by generated programs.
 */
public class Utilities {

	/** This runtime does not run under a CICS region. */
	public static boolean isCurrentEnviromentCICS() {
		return false;
	}

	/** A new frame for a program written as an applet; throws HeadlessException without a display. */
	public static Object getDefaultAppletFrame() {
		return new Frame();
	}

	/** Shows the applet's panel in the frame, as a stand-alone application would. */
	public static void initializeAppletAsApplication(Object panel, Object frame) {
		if (panel instanceof Component && frame instanceof Frame) {
			Frame f = (Frame) frame;
			f.add((Component) panel);
			f.pack();
			f.setVisible(true);
		}
	}
}
