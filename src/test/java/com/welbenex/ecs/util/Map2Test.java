package com.welbenex.ecs.util;

import static org.junit.jupiter.api.Assertions.*;

import com.welbenex.ecs.exec.Captured;

import java.util.ConcurrentModificationException;

import org.junit.jupiter.api.Test;

class Map2Test {

	@Test
	void mainPrintsListingsThenMapListAbendEnds() {
		// mapListAbend removes an entry while it iterates the map: the listings come first
		String s = Captured.run(() -> assertThrows(ConcurrentModificationException.class, () -> Map2.main(new String[0])))
				.out();
		assertTrue(s.contains("key1 : value12\n"), s);
		assertTrue(s.contains("key3 : value31 | value32 | value33 | "), s);
		assertTrue(s.contains("Test KVV with null input: \nnull"), s);
	}
}
