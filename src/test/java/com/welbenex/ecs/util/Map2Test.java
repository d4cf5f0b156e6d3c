package com.welbenex.ecs.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ConcurrentModificationException;

import org.junit.jupiter.api.Test;

class Map2Test {

	@Test
	void mainPrintsListingsThenMapListAbendEnds() {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			// mapListAbend removes an entry while it iterates the map: the listings come first
			assertThrows(ConcurrentModificationException.class, () -> Map2.main(new String[0]));
		} finally {
			System.setOut(out);
		}
		String s = buf.toString();
		assertTrue(s.contains("key1 : value12\n"), s);
		assertTrue(s.contains("key3 : value31 | value32 | value33 | "), s);
		assertTrue(s.contains("Test KVV with null input: \nnull"), s);
	}
}
