package com.welbenex.ecs.exec;

import java.awt.Component;
import java.awt.Frame;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.logging.Level;

/**
 * Runtime helpers used by generated programs.
 */
public class Utilities {

	/** This runtime does not run under a CICS region. */
	public static boolean isCurrentEnviromentCICS() {
		return false;
	}

	/** The URL an applet was loaded from; null, as programs here run as applications. */
	public static java.net.URL getCodeBase() {
		return null;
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

	/** Copies the file source to dest, replacing dest; false (and a warning) when it cannot. */
	public static boolean copy(String source, String dest) {
		try {
			Files.copy(Path.of(source), Path.of(dest), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException | RuntimeException e) {
			LogSetup.LOGGER.log(Level.WARNING, "cannot copy " + source + " to " + dest + ": " + e, e);
			return false;
		}
	}
}
