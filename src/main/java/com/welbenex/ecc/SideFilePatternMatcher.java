package com.welbenex.ecc;

import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonObject;
import javax.json.JsonReader;

/**
 * Side file pattern matcher with method overloading support. Supports both
 * custom wildcard (% and *) and regex pattern matching.
 * 
 * <p>
 * This class matches dataset/variable names against patterns read from a JSON
 * side file, where each pattern is mapped to a key name.
 * 
 * <h3>Side File Format:</h3>
 * 
 * <pre>
 * [
 *   {
 *     "prefix": "PROD.APP.LOAD",
 *     "regex": "^PROD\\.APP\\.LOAD\\.(?!EXCLUDE|TEMP)...",
 *     "cn": "number",
 *     "racfPattern": "PROD.APP.LOAD.**.&(N).*",
 *     "comment": "Optional description"
 *   }
 * ]
 * </pre>
 * 
 * <h3>Fields:</h3>
 * <ul>
 * <li><b>prefix:</b> An entry is only tested if the upper-cased name starts
 * with this prefix.</li>
 * <li><b>regex:</b> Pattern used in regex mode; required when regex mode is
 * enabled.</li>
 * <li><b>racfPattern:</b> RACF-style pattern used in custom wildcard mode and
 * for RACF sorting. Defaults to cn if missing.</li>
 * <li><b>cn:</b> The key name returned when the pattern matches.</li>
 * <li><b>comment:</b> Optional description.</li>
 * </ul>
 * 
 * <h3>Matching Modes:</h3>
 * <ul>
 * <li><b>Custom wildcard mode (default):</b> Matches racfPattern, where %
 * matches one character other than a dot, * matches characters within a
 * qualifier and ** matches across qualifiers</li>
 * <li><b>Regex mode:</b> Uses the regex pattern</li>
 * </ul>
 */
public class SideFilePatternMatcher {

	/**
	 * All state is static, so one loaded side file is shared by every caller. Null means nothing
	 * is loaded: the find methods then throw IllegalStateException, and clear() returns to this
	 * state.
	 */
	private static List<PatternEntry> patterns = null;
	private static boolean useRegex = false;
	/**
	 * The sort order decides which entry wins when only the first match is requested. Setting this
	 * before loadSideFile takes effect at load, and setting it afterwards re-sorts the loaded
	 * list.
	 */
	private static boolean useRacfSorting = false; // Default to prefix-length sorting

	/**
	 * Holds the information of one side file pattern entry.
	 */
	public static class PatternEntry {
		public final String prefix;
		public final Pattern regex;
		public final String cn;
		public final String racfPattern; // RACF pattern for custom matching and sorting
		public final String comment;

		/**
		 * A null or empty regex leaves regex null, and in regex mode such an entry never matches.
		 * An invalid regex makes Pattern.compile throw PatternSyntaxException, which is unchecked
		 * and passes straight out of loadSideFile.
		 */
		public PatternEntry(String prefix, String regex, String cn, String racfPattern, String comment) {
			this.prefix = prefix;
			// Pre-compile regex pattern
			this.regex = (regex != null && !regex.isEmpty()) ? Pattern.compile(regex) : null;
			this.cn = cn;
			this.racfPattern = racfPattern;
			// An empty comment is stored as null so that toString leaves the comment out.
			this.comment = (comment != null && !comment.isEmpty()) ? comment : null;
		}

		@Override
		public String toString() {
			if (comment != null) {
				return String.format("PatternEntry{prefix='%s', racf='%s', cn='%s', comment='%s'}",
						prefix, racfPattern, cn, comment);
			}
			return String.format("PatternEntry{prefix='%s', racf='%s', cn='%s'}", prefix, racfPattern, cn);
		}
	}

	/**
	 * Load patterns from a JSON side file containing a flat array of pattern
	 * objects.
	 * 
	 * @param sideFilePath path to the side file
	 * @param useRegexMode whether to use regex patterns (true) or custom wildcard
	 *                     matching (false)
	 * @throws IOException if file cannot be read, or if regex mode is enabled and
	 *                     an entry has no regex
	 */
	public static void loadSideFile(String sideFilePath, boolean useRegexMode) throws IOException {
		// The bytes are decoded with the platform default charset, and readArray requires the
		// top-level JSON value to be an array.
		String content = new String(Files.readAllBytes(java.nio.file.Paths.get(sideFilePath)));
		JsonReader reader = Json.createReader(new StringReader(content));
		JsonArray array = reader.readArray();
		reader.close();

		// The list and mode are replaced before the entries are checked. An entry without a regex
		// in regex mode therefore aborts with patterns holding the entries read so far, unsorted,
		// and useRegex already changed.
		patterns = new ArrayList<PatternEntry>();
		useRegex = useRegexMode;

		for (int i = 0; i < array.size(); i++) {
			JsonObject obj = array.getJsonObject(i);
			// getString without a default throws if the key is missing or not a string, so prefix
			// and cn are required in every entry.
			String prefix = obj.getString("prefix");
			String regexPattern = obj.getString("regex", "");
			String cn = obj.getString("cn");
			// Without racfPattern, cn itself is the wildcard pattern in custom mode, e.g. cn
			// "PROD.APP.LOAD" then matches only that exact name.
			String racfPattern = obj.getString("racfPattern", cn); // Default to cn if missing
			String comment = obj.getString("comment", "");

			// Validation
			if (useRegexMode && (regexPattern == null || regexPattern.isEmpty())) {
				throw new IOException("Regex mode enabled but pattern entry missing regex field: " + cn);
			}

			patterns.add(new PatternEntry(prefix, regexPattern, cn, racfPattern, comment));
		}

		// Apply selected sorting algorithm
		if (useRacfSorting) {
			// Collections.sort is stable, so entries that compare equal keep their file order.
			Collections.sort(patterns, new RacfPatternComparator());
		} else {
			Collections.sort(patterns, new PrefixLengthComparator());
		}

		String matchingMode = useRegexMode ? "regex" : "custom";
		String sortingMode = useRacfSorting ? "RACF" : "prefix-length";
		System.out.println("Loaded " + patterns.size() + " pattern(s) from side file ("
				+ matchingMode + " matching, " + sortingMode + " sorting)");
	}

	/**
	 * Load patterns from a JSON side file using custom wildcard matching (default).
	 * Use loadSideFile(path, true) for regex-based matching.
	 * 
	 * @param sideFilePath path to the side file
	 * @throws IOException if file cannot be read
	 */
	public static void loadSideFile(String sideFilePath) throws IOException {
		loadSideFile(sideFilePath, false); // Default to custom wildcard matching
	}

	/**
	 * Custom pattern matching with % (single char), * (characters within a
	 * qualifier) and ** (any characters) wildcards.
	 * 
	 * @param text    the text to match against
	 * @param pattern the pattern with wildcards
	 * @return true if text matches pattern
	 */
	private static boolean customMatch(String text, String pattern) {
		// The whole text must be consumed for a match. Example: "PROD.*.LOAD" matches
		// "PROD.APP.LOAD" but not "PROD.APP.X.LOAD", while "PROD.**.LOAD" matches both.
		int textIndex = 0;
		int patternIndex = 0;

		while (patternIndex < pattern.length()) {
			if (patternIndex < pattern.length() - 1 &&
					pattern.charAt(patternIndex) == '*' &&
					pattern.charAt(patternIndex + 1) == '*') {

				// Skip the ** and look at what follows
				patternIndex += 2;

				// If ** is at the end, match everything
				if (patternIndex >= pattern.length()) {
					// A trailing ** accepts any rest of the text, including none, so "PROD.**"
					// matches both "PROD." and "PROD.A.B".
					return true;
				}

				String remainingPattern = pattern.substring(patternIndex);
				String remainingText = text.substring(textIndex);

				// Try the rest of the pattern against every suffix of the remaining text
				if (remainingPattern.startsWith(".")) {
					// Every split point of the remaining text is tried, including the empty
					// suffix, so each extra ** in a pattern multiplies the backtracking work.
					for (int i = 0; i <= remainingText.length(); i++) {
						String textSegment = remainingText.substring(i);
						if (customMatch(textSegment, remainingPattern)) {
							return true;
						}
					}
					return false;
				} else {
					// Can cross dot boundaries
					for (int i = 0; i <= remainingText.length(); i++) {
						String textSegment = remainingText.substring(i);
						if (customMatch(textSegment, remainingPattern)) {
							return true;
						}
					}
					return false;
				}
			} else if (pattern.charAt(patternIndex) == '%') {
				// Count consecutive % characters
				int percentCount = 0;
				// Each % takes exactly one non-dot character, so "A%%" matches "ABC" but not "A.C"
				// or "AB".
				int tempPatternIndex = patternIndex;
				while (tempPatternIndex < pattern.length() && pattern.charAt(tempPatternIndex) == '%') {
					percentCount++;
					tempPatternIndex++;
				}

				// QUALIFIER BOUNDARY RULE: % wildcards cannot match dots
				
				if (textIndex + percentCount > text.length())
					return false;

				// Check if any of the % positions would match a dot
				for (int i = 0; i < percentCount; i++) {
					if (text.charAt(textIndex + i) == '.') {
						return false;
					}
				}

				// Consume the % wildcards
				textIndex += percentCount;
				patternIndex += percentCount;
			} else if (pattern.charAt(patternIndex) == '*') {
				// Handle single * wildcard (already handled ** above)
				patternIndex++; // Move past the * character

				// If * is at the end, match until end of qualifier
				if (patternIndex >= pattern.length()) {
					// Match until end of qualifier (no dots)
					while (textIndex < text.length() && text.charAt(textIndex) != '.') {
						textIndex++;
					}
					// The loop then ends and the final length check applies, so "A.*" matches
					// "A.B" but not "A.B.C".
					continue;
				}

				// Handle special case: "*." should match the rest of the current qualifier
				if (pattern.charAt(patternIndex) == '.') {
					// Skip to next qualifier boundary
					while (textIndex < text.length() && text.charAt(textIndex) != '.') {
						textIndex++;
					}
					// Continue processing the dot in the pattern
					continue;
				}

				// A * may match zero or more characters of the current qualifier. The rest of the
				// pattern is retried at each position holding the next pattern character, so "A*B"
				// matches "AB" and "AXB" but not "A.B".
				char nextChar = pattern.charAt(patternIndex);
				// Try to match any number of characters, but respect qualifier boundaries (dots)
				while (textIndex < text.length() && text.charAt(textIndex) != '.') {
					if (text.charAt(textIndex) == nextChar) {
						if (customMatch(text.substring(textIndex), pattern.substring(patternIndex))) {
							return true;
						}
					}
					textIndex++;
				}
				return false;
			} else {
				// Regular character matching
				if (textIndex >= text.length())
					return false;
				if (pattern.charAt(patternIndex) != text.charAt(textIndex))
					return false;
				patternIndex++;
				textIndex++;
			}
		}

		// Unconsumed text fails the match, so pattern "PROD" does not match "PROD.X".
		return textIndex == text.length();
	}

	/**
	 * Find matching patterns in the side file for the given name.
	 * 
	 * @param name     dataset name, variable name, or other identifier to test
	 *                 against patterns
	 * @param allMatch if true, return all matches; if false, return first match
	 *                 only
	 * @return list of key names for all matching patterns (empty list if no
	 *         matches)
	 * @throws IllegalStateException if side file not loaded
	 */
	public static List<String> findMatchingPattern(String name, boolean allMatch) {
		if (patterns == null) {
			throw new IllegalStateException("Side file not loaded. Call loadSideFile() first.");
		}

		List<String> matches = new ArrayList<String>();
		// Name, prefix and racfPattern are upper-cased, so custom matching ignores case. The regex
		// is not upper-cased, so it must be written for upper-case input.
		String upperName = name.toUpperCase();

		for (PatternEntry entry : patterns) {
			// The prefix is a filter in both modes: an entry whose prefix does not match is never
			// tested, whatever its pattern.
			if (upperName.startsWith(entry.prefix.toUpperCase())) {
				boolean isMatch;

				if (useRegex) {
					// Use regex matching
					isMatch = (entry.regex != null) && entry.regex.matcher(upperName).matches();
				} else {
					// Use custom wildcard matching against racfPattern field
					isMatch = customMatch(upperName, entry.racfPattern.toUpperCase());
				}

				if (isMatch) {
					matches.add(entry.cn); // Return key name (cn field)
					// The first match in sorted order wins, so the active comparator decides which
					// key is returned.
					if (!allMatch) {
						break; // Found first match, stop searching
					}
				}
			}
		}

		return matches;
	}

	/**
	 * Convenience overload for backward compatibility - defaults to allMatch=false
	 * (first match only)
	 */
	public static List<String> findMatchingPattern(String name) {
		return findMatchingPattern(name, false);
	}

	/**
	 * Legacy method - kept for backward compatibility, delegates to
	 * findMatchingPattern(String, boolean).
	 * 
	 * @deprecated Use findMatchingPattern(String, boolean)
	 */
	@Deprecated
	public static List<String> findMatchingPatterns(String name, boolean allMatch) {
		return findMatchingPattern(name, allMatch);
	}

	/**
	 * Legacy method for single pattern - kept for backward compatibility
	 * 
	 * @deprecated Use findMatchingPattern()
	 */
	@Deprecated
	public static String findFirstMatchingPattern(String name) {
		List<String> matches = findMatchingPattern(name, false);
		// Null, not an empty string, when nothing matches.
		return matches.isEmpty() ? null : matches.get(0);
	}

	/**
	 * Get detailed information about all matching patterns.
	 * 
	 * @param name dataset name, variable name, or other identifier
	 * @return List of PatternEntry objects for all matches
	 * @throws IllegalStateException if side file not loaded
	 */
	public static List<PatternEntry> findMatchingPatternsDetailed(String name) {
		if (patterns == null) {
			throw new IllegalStateException("Side file not loaded. Call loadSideFile() first.");
		}

		// Always collects every match. The returned entries are the loaded objects themselves.
		List<PatternEntry> matches = new ArrayList<>();
		String upperName = name.toUpperCase();

		for (PatternEntry entry : patterns) {
			if (upperName.startsWith(entry.prefix.toUpperCase())) {
				boolean isMatch;

				if (useRegex) {
					isMatch = (entry.regex != null) && entry.regex.matcher(upperName).matches();
				} else {
					isMatch = customMatch(upperName, entry.racfPattern.toUpperCase());
				}

				if (isMatch) {
					matches.add(entry);
				}
			}
		}

		return matches;
	}

	/**
	 * Check if the side file has been loaded
	 */
	public static boolean isLoaded() {
		return patterns != null;
	}

	/**
	 * Get the number of loaded patterns
	 */
	public static int getPatternCount() {
		return patterns == null ? 0 : patterns.size();
	}

	/**
	 * Clear/unload the current side file
	 */
	public static void clear() {
		// The regex and sorting flags are kept, so isUsingRegex still reports the last loaded
		// mode.
		patterns = null;
	}

	/**
	 * Check if side file is using regex mode
	 */
	public static boolean isUsingRegex() {
		return useRegex;
	}

	/**
	 * Comparator that sorts patterns by their first difference with RACF priority:
	 * 1. Non-wildcard characters sort before wildcards
	 * 2. Two non-wildcard characters compare by character value
	 * 3. If both patterns have a wildcard at the same position:
	 *    - % before *
	 *    - * before **
	 * 4. Otherwise longer patterns sort first
	 */
	private static class RacfPatternComparator implements Comparator<PatternEntry> {
		@Override
		public int compare(PatternEntry p1, PatternEntry p2) {
			String s1 = p1.racfPattern.toUpperCase();
			String s2 = p2.racfPattern.toUpperCase();

			// Example: "A.BC" sorts before "A.B%" (literal before wildcard), "A.B%" before "A.B*"
			// (% before *), and "A.BC" before "A.B" (longer first when no position differs).
			int minLen = Math.min(s1.length(), s2.length());

			for (int i = 0; i < minLen; i++) {
				char c1 = s1.charAt(i);
				char c2 = s2.charAt(i);

				// single * before ** where both have a * here
				if (c1 == '*' && c2 == '*') {
					boolean dbl1 = i + 1 < s1.length() && s1.charAt(i + 1) == '*';
					boolean dbl2 = i + 1 < s2.length() && s2.charAt(i + 1) == '*';
					if (dbl1 != dbl2) {
						return dbl1 ? 1 : -1;
					}
				}

				if (c1 != c2) {
					boolean isWild1 = (c1 == '%' || c1 == '*');
					boolean isWild2 = (c2 == '%' || c2 == '*');

					// Wildcard vs non-wildcard: non-wildcard wins
					if (!isWild1 && isWild2) {
						return -1;
					}
					if (isWild1 && !isWild2) {
						return 1;
					}

					// If neither is a wildcard, use regular character comparison
					if (!isWild1 || !isWild2) {
						return Character.compare(c1, c2);
					}

					// Both are wildcards - need to handle wildcard types
					boolean isDoubleStar1 = (c1 == '*' && i + 1 < s1.length() && s1.charAt(i + 1) == '*');
					boolean isDoubleStar2 = (c2 == '*' && i + 1 < s2.length() && s2.charAt(i + 1) == '*');

					// % before *
					if (c1 == '%' && c2 == '*') {
						return -1;
					}
					if (c1 == '*' && c2 == '%') {
						return 1;
					}

					// single * before **
					if (c1 == '*' && !isDoubleStar1 && isDoubleStar2) {
						return -1;
					}
					if (isDoubleStar1 && c2 == '*' && !isDoubleStar2) {
						return 1;
					}
				}
			}

			// If one is a prefix of the other, the longer one is more specific and wins
			return Integer.compare(s2.length(), s1.length());
		}
	}

	/**
	 * Sort patterns in RACF priority order: exact characters before wildcards, then
	 * by specificity. Public utility method for advanced usage scenarios.
	 * 
	 * @param patterns list of patterns to sort
	 * @return the same list sorted in RACF priority order
	 */
	public static List<PatternEntry> sortByRacfPriority(List<PatternEntry> patterns) {
		// Sorts the given list in place and returns it, so the list must be modifiable. A null,
		// empty or one-element list comes back untouched.
		if (patterns != null && patterns.size() > 1) {
			Collections.sort(patterns, new RacfPatternComparator());
		}
		return patterns;
	}

	/**
	 * Comparator that sorts longer prefixes first.
	 */
	private static class PrefixLengthComparator implements Comparator<PatternEntry> {
		@Override
		public int compare(PatternEntry p1, PatternEntry p2) {
			// Longest prefix first, so a more specific prefix is tried before a shorter one. Ties
			// keep file order.
			return Integer.compare(p2.prefix.length(), p1.prefix.length());
		}
	}

	
	/**
	 * Check if side file is using RACF sorting for pattern priority.
	 * 
	 * @return true if using RACF prioritization, false if using prefix-length
	 */
	public static boolean isUsingRacfSorting() {
		return useRacfSorting;
	}

	/**
	 * Toggle RACF sorting vs prefix-length sorting.
	 * Can be called dynamically - will re-sort existing patterns if loaded.
	 * 
	 * @param useRacf true to use RACF priority algorithm, false to use
	 *                prefix-length algorithm
	 */
	public static void setUseRacfSorting(boolean useRacf) {
		// Nothing happens when the flag is unchanged. Otherwise the loaded list is re-sorted in
		// place, which changes the key that first-match lookups return.
		if (useRacfSorting != useRacf) {
			useRacfSorting = useRacf;
			
			// Re-sort existing patterns if any are loaded
			if (patterns != null && !patterns.isEmpty()) {
				if (useRacfSorting) {
					Collections.sort(patterns, new RacfPatternComparator());
				} else {
					Collections.sort(patterns, new PrefixLengthComparator());
				}
				
				String sortingMode = useRacfSorting ? "RACF" : "prefix-length";
				System.out.println("Re-sorted " + patterns.size() + " pattern(s) using " + sortingMode + " algorithm");
			}
		}
	}

}
