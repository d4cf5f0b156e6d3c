package com.welbenex.ecs.exec;

import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

/**
 * Resources of the GUI system.
 */
public class GuiSystem {

	/** The image of that name: a resource on the class path, else a file. */
	public static Image getImage(String name) throws IOException {
		URL resource = GuiSystem.class.getClassLoader().getResource(name);
		return resource != null ? ImageIO.read(resource) : ImageIO.read(new File(name));
	}
}
