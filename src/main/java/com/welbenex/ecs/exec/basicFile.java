package com.welbenex.ecs.exec;

import java.util.Map;

/**
 * The file-name aliases of the run unit: the variables of the environment and the Java system
 * properties, found whatever the case of their names.
 */
public class basicFile {

	/** "NAME=value" for the variable or property of that name in any case, or null without one. */
	public static String resolveExpandedAlias(String name) {
		for (Map<?, ?> aliases : new Map<?, ?>[] { System.getenv(), System.getProperties() }) {
			for (Map.Entry<?, ?> alias : aliases.entrySet()) {
				if (String.valueOf(alias.getKey()).equalsIgnoreCase(name)) {
					return alias.getKey() + "=" + alias.getValue();
				}
			}
		}
		return null;
	}
}
