/*
 * Checks that SideFilePatternMatcher maps a data set name to the cn of each side-file entry whose
 * RACF pattern or regex matches it, with lower-case names matched too. Each test writes its JSON
 * to a temp file through side and loads it. The matcher keeps its state in static members, so the
 * first test turns RACF sorting off and clears it in finally, and the second clears it before the
 * bad load. After that clear and the failed load, matching throws IllegalStateException.
 */
package com.welbenex.ecc;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SideFilePatternMatcherTest {
	@TempDir Path dir;

	private String side(String json) throws Exception {
		return Files.writeString(dir.resolve("side.json"), json).toString();
	}

	@Test
	void mapsNamesByRacfPatternInPriorityOrder() throws Exception {
		SideFilePatternMatcher.setUseRacfSorting(true);
		try {
			SideFilePatternMatcher.loadSideFile(side("[{\"prefix\":\"PROD\",\"cn\":\"deep\",\"racfPattern\":\"PROD.**\"},"
					+ "{\"prefix\":\"PROD\",\"cn\":\"one\",\"racfPattern\":\"PROD.*\"},"
					+ "{\"prefix\":\"PROD\",\"cn\":\"pct\",\"racfPattern\":\"PROD.A%C\"}]"));
			// With RACF sorting the most specific pattern wins: prod.abc also fits PROD.* and
			// PROD.**, yet only pct is answered. Passing true, as below, answers every match in
			// that order.
			assertEquals(List.of("pct"), SideFilePatternMatcher.findMatchingPattern("prod.abc"));
			// APP fails A%C because its third character is P, not C, so the single-qualifier
			// PROD.* comes next.
			assertEquals(List.of("one"), SideFilePatternMatcher.findMatchingPattern("PROD.APP"));
			// Two qualifiers after PROD fit only PROD.**.
			assertEquals(List.of("deep"), SideFilePatternMatcher.findMatchingPattern("PROD.APP.LOAD"));
			assertEquals(List.of("pct", "one", "deep"), SideFilePatternMatcher.findMatchingPattern("PROD.AXC", true));
			assertNull(SideFilePatternMatcher.findFirstMatchingPattern("TEST.APP"));
		} finally {
			SideFilePatternMatcher.setUseRacfSorting(false);
			SideFilePatternMatcher.clear();
		}
	}

	@Test
	void mapsByRegexAndRejectsBadJson() throws Exception {
		SideFilePatternMatcher.loadSideFile(side("[{\"prefix\":\"A\",\"cn\":\"k\",\"regex\":\"^A\\\\.(?!TMP)\\\\w+$\"}]"), true);
		// The lower-case name still matches the upper-case regex, while the negative lookahead
		// keeps A.TMP out.
		assertEquals(List.of("k"), SideFilePatternMatcher.findMatchingPattern("a.data"));
		assertTrue(SideFilePatternMatcher.findMatchingPattern("A.TMP").isEmpty());
		SideFilePatternMatcher.clear();
		assertThrows(javax.json.JsonException.class, () -> SideFilePatternMatcher.loadSideFile(side("[{\"prefix\":")));
		assertThrows(IllegalStateException.class, () -> SideFilePatternMatcher.findMatchingPattern("A.B"));
	}
}
