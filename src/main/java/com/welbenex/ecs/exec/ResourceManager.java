package com.welbenex.ecs.exec;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The runtime's user-visible texts: from the resource bundle com.welbenex.ecs.exec.Messages
 * where one is on the class path (for the user's language), else the default given.
 */
public class ResourceManager {

	public static String get(String key, String defaultText) {
		try {
			return ResourceBundle.getBundle("com.welbenex.ecs.exec.Messages").getString(key);
		} catch (MissingResourceException e) {
			return defaultText;
		}
	}
}
