package com.welbenex.ecs.libcall;

import com.welbenex.ecs.exec.Binary;
import com.welbenex.ecs.exec.Numeric;
import com.welbenex.ecs.exec.RuntimeEnvironment;
import com.welbenex.ecs.exec.Variable;
import com.welbenex.ecs.exec.basicFile;
import com.welbenex.ecs.exec.parameterList;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parameters are the file spec, the mode, the actual spec (a 2-byte length followed by a 256-byte
 * buffer), the exit flag and the path flag.
 */
public class CBL_LOCATE_FILE extends DefaultCall {
	/**
	 * Only the first $NAME in the spec is resolved, and names contain letters and digits only.
	 */
	private static String ENV_VAR_PATTERN = "\\$([A-Za-z0-9]+)";
	private Variable pathFlag;

	Numeric status = new Numeric(0);

	public Object callGiving(parameterList param) {
		status = new Numeric(0);
		String userFileSpec = param.getString(0);

		// { sub Windows path where fwdslash is required by all Java APIs }
		userFileSpec = userFileSpec.replaceAll("\\\\+", "\\/");
		// CBL_LOCATE_FILE mode
		int userMode = param.getInt(1);
		// actual file spec: 2-byte length followed by a 256-byte buffer
		Variable actualFileSpec = param.getVariable(2);
		Variable bufferLen = new Binary();
		bufferLen.declare(new Variable(actualFileSpec.getMemory(), actualFileSpec.getAddress(), 2));
		Variable buffer = new Variable(bufferLen.getMemory(), bufferLen.getAddress() + bufferLen.getLength(), 256);

		// exit flag
		Variable exitFlag = param.getVariable(3);
		// Both flags are cleared first, so they read 0 unless a lookup below sets them.
		exitFlag.move(0);
		// path flag
		pathFlag = param.getVariable(4);
		pathFlag.move(0);

		String resolvedPath = resolveEnvVariables(ENV_VAR_PATTERN, userFileSpec);
		String foundPath = "";

		// Mode 0 prefers the first directory where the file exists and sets the exit flag to 3;
		// otherwise it falls back to the first directory. Mode 1 takes the first directory without
		// checking. Other modes leave the result empty.
		switch(userMode) {
			// resolve-fname
			case 0:
				// find the env var path
				if (resolvedPath != null && !resolvedPath.equals("")) {
					// search for existing file information
					foundPath = findFile(resolvedPath, ENV_VAR_PATTERN, userFileSpec, false);

					if (foundPath.equals("")) {
						// existing file not found, use the first path
						foundPath = findFile(resolvedPath, ENV_VAR_PATTERN, userFileSpec, true);
					} else {
						// existing file found
						exitFlag.move(3);
					}
				}
				break;
			// no-resolve-fname
			case 1:
				// find the env var path
				if (resolvedPath != null && !resolvedPath.equals("")) {
					foundPath = findFile(resolvedPath, ENV_VAR_PATTERN, userFileSpec, true);
				}
				break;
		}

		// The buffer and the length field are written before the size check. A result longer than
		// 256 sets status 3.
		buffer.move(foundPath);
		bufferLen.move(foundPath.length());

		// 256 max
		if (foundPath.length() > 256) {
			status.move(3);
		}
		return status;
	}

	private String resolveEnvVariables(String pattern, String text) {
		// The variable name is uppercased before lookup, so "$home" looks up HOME.
		Pattern expr = Pattern.compile(pattern);
		Matcher matcher = expr.matcher(text);

		// if there is an environment variable........
		if (matcher.find()) {
			// this bind value
			String val = matcher.group(1).toUpperCase();
			// start with env-var bind in Environment map
			String resolvedVar = RuntimeEnvironment.getGlobalParameter(val);
			// no bind for the environment variable
			if (resolvedVar == null) {
				// check expanded set var aliases
				resolvedVar = basicFile.resolveExpandedAlias(val);
				// Alias text has the form NAME=value, and only the part after the first '=' is
				// kept. For example, "A=b=c" yields "b=c" and "A=" yields "".
				if (resolvedVar != null) {
					// set var explicitly set, use just the environment variable value
					resolvedVar = resolvedVar.split("=", 2)[1];
				}
			}
			if (resolvedVar != null) {
				// specify that the pattern has been changed
				pathFlag.move(1);
				// sub Windows path where fwdslash is required by all Java APIs
				return resolvedVar.replaceAll("\\\\+", "\\/");
			}
			// An unresolved variable sets status 1 and returns null. Both modes are then skipped,
			// and the buffer receives an empty string.
			status.move(1);
			return null;
		}
		return text;
	}

	private String findFile(String resolvedPath, String pattern, String userFileSpec, boolean returnDefault) {
		String returnPathOfFirst = "";
		// we have the resolvedFileSpec
		String[] ddPath = resolvedPath.split(File.pathSeparator);

		// The resolved value may list several directories separated by the platform path
		// separator, and each one replaces $NAME. For example, "$DD/a.dat" with DD set to "/x:/y"
		// tries "/x/a.dat" and then "/y/a.dat".
		for (String dd : ddPath) {
			// start with the most basic filespec
			String fileToSearch = userFileSpec.replaceAll(pattern, dd).trim();
			File f = new File(fileToSearch);

			// we only want the first result back
			if (returnDefault && returnPathOfFirst.equals("")) {
				// With returnDefault set, the first candidate is kept whether or not it exists.
				returnPathOfFirst = fileToSearch;
			}
			// return the first true file path
			if (!returnDefault && f.exists()) {
				return fileToSearch;
			}
		}
		return returnPathOfFirst;
	}
}
