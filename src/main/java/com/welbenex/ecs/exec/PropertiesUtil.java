package com.welbenex.ecs.exec;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads settings files from the class path.
 */
public class PropertiesUtil {

	private static final Pattern REFERENCE = Pattern.compile("\\$\\{([^}]+)}");

	/**
	 * The properties of the class path resource filename.
	 *
	 * @throws IllegalArgumentException when the resource is not found or cannot be read
	 */
	public static Properties loadProperties(String filename) {
		try (InputStream in = PropertiesUtil.class.getClassLoader().getResourceAsStream(filename)) {
			if (in == null) {
				throw new IllegalArgumentException(filename + " not found on the class path");
			}
			Properties props = new Properties();
			props.load(in);
			return props;
		} catch (IOException e) {
			throw new IllegalArgumentException(filename + " could not be read: " + e.getMessage(), e);
		}
	}

	/**
	 * A copy of props whose values have each ${name} swapped for the global parameter name
	 * (RuntimeEnvironment); a reference to an unset parameter stays as written.
	 */
	public static Properties swapProperties(Properties props) {
		Properties swapped = new Properties();
		for (String key : props.stringPropertyNames()) {
			Matcher m = REFERENCE.matcher(props.getProperty(key));
			StringBuilder sb = new StringBuilder();
			while (m.find()) {
				String value = RuntimeEnvironment.getGlobalParameter(m.group(1));
				m.appendReplacement(sb, Matcher.quoteReplacement(value != null ? value : m.group()));
			}
			m.appendTail(sb);
			swapped.setProperty(key, sb.toString());
		}
		return swapped;
	}
}
