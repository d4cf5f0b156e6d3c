package com.welbenex.ecs.libcall;

import com.welbenex.ecs.exec.ICallableProgramGiving;
import com.welbenex.ecs.exec.Variable;
import com.welbenex.ecs.exec.parameterList;

/**
 * it handles both UNIX and Windows path separators
 * UNC path prefixes
 * Hidden file (dot-prefixed) special case handling
 * Special directory names (., ..)
 */
public class CBL_JOIN_FILENAME implements ICallableProgramGiving {
	/**
	 * OS names containing "win" or "dos" give a backslash, and all others give a slash.
	 */
	private char getFileSeparator() {
		String os = System.getProperty("os.name").toLowerCase();
		return os.contains("win") || os.contains("dos") ? '\\' : '/';
	}

	private String normalizePath(String path, char fileSeparator) {
		if (path == null || path.isEmpty()) {
			return path;
		}

		// Handle UNC paths separately
		boolean isUNC = path.startsWith("\\\\") || path.startsWith("//");
		// The two-character UNC prefix is set aside so that the duplicate collapse below cannot
		// shrink it to one separator.
		String normalized = isUNC ? path.substring(0, 2) : path;
		path = isUNC ? path.substring(2) : path;

		// Normalize slashes
		for (int i = 0; i < path.length() - 1; i++) {
			char current = path.charAt(i);
			char next = path.charAt(i + 1);
			if ((current == '/' && next == '/') || 
				(current == '\\' && next == '\\')) {
				// One character of a same-character pair is dropped. The i-- re-examines this
				// position, so "a///b" ends as "a/b". A mixed pair such as "/\" is kept.
				path = path.substring(0, i) + path.substring(i + 1);
				i--; // recheck this position
			}
		}

		// Add back UNC prefix if needed
		if (isUNC) {
			normalized += path;
		} else {
			normalized = path;
		}

		// Ensure single trailing separator
		if (!normalized.isEmpty()) {
			char lastChar = normalized.charAt(normalized.length() - 1);
			// A path already ending in a separator or a drive colon is left alone. For example,
			// "C:" stays "C:", "dir/sub" becomes "dir/sub/", and "dir" becomes "dir/" on Unix,
			// "dir\" on Windows.
			if (lastChar != '/' && lastChar != '\\' && lastChar != ':') {
				// Use the last separator type found in the path, the system's by default
				char sep = fileSeparator;
				for (int i = normalized.length() - 1; i >= 0; i--) {
					char c = normalized.charAt(i);
					if (c == '/' || c == '\\') {
						sep = c;
						break;
					}
				}
				normalized += sep;
			}
		}

		return normalized;
	}

	private String handleQuotes(String str, boolean nullTerminated, boolean hasSpaces) {
		if (str == null || str.isEmpty()) {
			return str;
		}

		// Check if this is special system paths
		boolean isWindowsPath = str.contains(":") || str.startsWith("\\\\") || str.startsWith("//");
		boolean isUnixPath = str.startsWith("/");
		boolean isSystemPath = isWindowsPath || isUnixPath;

		// Add quotes in these cases:
		// 1. Not null-terminated filename
		// 2. User filename contains spaces
		// 3. Not a system path (Windows, UNC, or Unix)
		if (!nullTerminated && hasSpaces && !isSystemPath) {
			// All three conditions must hold, and any colon counts as a system path. A string
			// already quoted at both ends is returned unchanged.
			if (!str.startsWith("\"") || !str.endsWith("\"")) {
				return "\"" + str + "\"";
			}
		}

		return str;
	}

	private String trimToNull(String str) {
		if (str == null) return null;
		int end = str.length();
		// Only trailing spaces are removed, which is field padding. Leading spaces stay. An
		// all-space value becomes null, so that part is left out of the join.
		while (end > 0 && str.charAt(end - 1) == ' ') {
			end--;
		}
		str = str.substring(0, end);
		return str.isEmpty() ? null : str;
	}

	/**
	 * Results go into the three component fields. The path keeps its trailing separator, and the
	 * extension excludes the dot.
	 */
	private void parseFilename(String filename, char fileSeparator) {
		if (filename == null) {
			pathComponent = null;
			nameComponent = null;
			extComponent = null;
			return;
		}

		// Extract path using last separator (either Unix or Windows style)
		int lastSep = Math.max(
			filename.lastIndexOf('/'),
			filename.lastIndexOf('\\')
		);
		if (lastSep >= 0) {
			pathComponent = filename.substring(0, lastSep + 1);
			filename = filename.substring(lastSep + 1);
		} else {
			pathComponent = null;
		}

		// Check for leading dot (hidden file)
		boolean isHidden = filename.startsWith(".") && 
						 !filename.equals(".") && 
						 !filename.equals("..");

		// Handle special directory cases
		if (filename.equals(".") || filename.equals("..")) {
			nameComponent = filename;
			extComponent = null;
			return;
		}

		// For hidden files, find the second dot for extension
		if (isHidden) {
			// For a hidden name the first dot is part of the name. ".bashrc" has no extension, and
			// ".cfg.old.txt" splits into ".cfg" and "old.txt".
			int nextDot = filename.indexOf('.', 1);
			if (nextDot >= 0) {
				nameComponent = filename.substring(0, nextDot);
				extComponent = filename.substring(nextDot + 1);
			} else {
				nameComponent = filename;
				extComponent = null;
			}
		} else {
			// Normal case - find last dot for extension
			int lastDot = filename.lastIndexOf('.');
			if (lastDot >= 0) {
				// The last dot separates the extension, so "a.tar.gz" splits into "a.tar" and
				// "gz".
				nameComponent = filename.substring(0, lastDot);
				extComponent = filename.substring(lastDot + 1);
			} else {
				nameComponent = filename;
				extComponent = null;
			}
		}
	}

	/**
	 * These fields carry parseFilename's output back to callGiving and persist between calls on
	 * the same instance.
	 */
	private String pathComponent = null;
	private String nameComponent = null;
	private String extComponent = null;

	@Override
	public Object callGiving(parameterList param) {
		// Requires five parameters: a split/join block of at least 24 bytes, the output buffer,
		// the path, the base name and the extension. Any exception below also returns "1".
		if (param == null || param.size() < 5 || param.getSize(0) < 24) {
			return new Variable("1");
		}

		try {
			// Get and parse the splitjoin-params
			String sjp = param.getString(0);
			// The flags are bytes 2 and 3 of the block, masked to 8 bits.
			int splitjoin_flg1 = sjp.charAt(2) & 0xFF;
			int splitjoin_flg2 = sjp.charAt(3) & 0xFF;

			// Determine filename mode, case, and quote handling from flags
			boolean nullTerminated = (splitjoin_flg1 & 0x02) == 0x02;
			boolean foldToUpperCase = (splitjoin_flg1 & 0x01) == 0x01;
			boolean hasSpaces = (splitjoin_flg2 & 0x04) == 0x04;

			// Get OS-specific file separator
			char fileSeparator = getFileSeparator();

			// Get input parameters
			String pathName = null;
			String baseName = null;
			String extensionName = null;

			String param2 = trimToNull(param.getString(2));
			String param3 = trimToNull(param.getString(3));

			// Path and base name given as the same full filename: split it
			if (param2 != null && param2.equals(param3)) {
				// When path and base name hold identical text, it is treated as one full filename
				// and split. Its own extension is then replaced by parameter 4, so "dir/a.txt"
				// with "cob" gives "dir/a.cob".
				parseFilename(param2, fileSeparator);
				pathName = pathComponent;
				baseName = nameComponent;
				extensionName = trimToNull(param.getString(4));
			} else {
				pathName = param2;
				baseName = param3;
				extensionName = trimToNull(param.getString(4));
			}

			// Null-terminated names: trim at first null byte
			if (nullTerminated) {
				// Cutting at the null character happens after trailing spaces have been trimmed.
				if (pathName != null) {
					int index = pathName.indexOf(0);
					if (index >= 0) {
						pathName = pathName.substring(0, index);
					}
				}
				if (baseName != null) {
					int index = baseName.indexOf(0);
					if (index >= 0) {
						baseName = baseName.substring(0, index);
					}
				}
				if (extensionName != null) {
					int index = extensionName.indexOf(0);
					if (index >= 0) {
						extensionName = extensionName.substring(0, index);
					}
				}
			}

			// Normalize path separators
			if (pathName != null) {
				pathName = normalizePath(pathName, fileSeparator);
			}

			// Build the result filename
			StringBuilder filename = new StringBuilder();

			// Add path if present
			if (pathName != null) {
				filename.append(pathName);
			}

			// Add base name if present
			if (baseName != null) {
				filename.append(baseName);
			}

			// Add extension if present
			if (extensionName != null) {
				// The dot is added only when an extension is present.
				filename.append('.');
				filename.append(extensionName);
			}

			String result = filename.toString();

			// Apply case folding if requested
			if (foldToUpperCase) {
				// Folding covers the whole joined result, including the path, and happens before
				// quoting.
				result = result.toUpperCase();
			}

			// Handle quotes based on mode
			result = handleQuotes(result, nullTerminated, hasSpaces);

			// Create a space-padded buffer
			char[] buffer = new char[param.getSize(1)];
			// The output is space-padded to the size of parameter 1.
			for (int i = 0; i < buffer.length; i++) {
				buffer[i] = ' ';
			}

			// Copy result into buffer
			result.getChars(0, Math.min(result.length(), buffer.length), buffer, 0);
			// A result longer than the buffer is truncated, but its full length is still stored in
			// the block.
			param.set(1, new String(buffer));

			// Update splitjoin-params with result length (big-endian)
			String totalLengthBytes = new StringBuffer(2)
				.append((char)(result.length() >> 8 & 0xFF))
				.append((char)(result.length() & 0xFF))
				.toString();
			// The result length goes big-endian into bytes 16 and 17 of the block. For example,
			// 300 is stored as 0x01 followed by 0x2C.
			sjp = sjp.substring(0, 16) + totalLengthBytes + sjp.substring(18);
			param.set(0, sjp);

			return new Variable("0");
		} catch (Exception e) {
			return new Variable("1");
		}
	}

	public void call(parameterList param) {
		callGiving(param);
	}

	public Object callGiving() {
		return callGiving(null);
	}

	public void call() {
		call(null);
	}

	public void cancel() {
	}

	public String redirectCall() {
		return null;
	}
}
