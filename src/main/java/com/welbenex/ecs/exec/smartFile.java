package com.welbenex.ecs.exec;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * File-name mapping for the file routines.
 */
public class smartFile {

	private static final Pattern LEADING_NAME = Pattern.compile("^\\$([A-Za-z0-9_]+)");

	/**
	 * The file a COBOL name stands for: cut at the first NUL, trimmed, and a leading $NAME
	 * replaced by the setting NAME (else its alias, see basicFile), when there is one.
	 */
	public static String convertFilename(String name) {
		int nul = name.indexOf(0);
		String file = (nul >= 0 ? name.substring(0, nul) : name).trim();
		Matcher m = LEADING_NAME.matcher(file);
		if (m.find()) {
			String value = RuntimeEnvironment.getGlobalParameter(m.group(1));
			if (value == null) {
				value = basicFile.resolveExpandedAlias(m.group(1));
				value = value == null ? null : value.substring(value.indexOf('=') + 1);
			}
			if (value != null) {
				file = value.trim() + file.substring(m.end());
			}
		}
		return file;
	}
}
