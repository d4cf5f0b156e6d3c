/*
 * Checks SafeCommand: an allowed path with plain arguments becomes the argv array, while a
 * disallowed program, a shell metacharacter or a null argument throws IllegalArgumentException.
 */
package com.welbenex.security;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Set;

import org.junit.jupiter.api.Test;

class SafeCommandTest {
	@Test
	void buildsCheckedArgv() {
		// The full path passes against the bare name iconv in the allow set, and a space alone is
		// not a metacharacter.
		assertArrayEquals(new String[] { "/usr/bin/iconv", "-f", "a b" },
				SafeCommand.argv(SafeCommand.requireAllowed("/usr/bin/iconv", Set.of("iconv")), "-f",
						SafeCommand.requireNoShellMeta("a b")));
		assertThrows(IllegalArgumentException.class, () -> SafeCommand.requireAllowed("/bin/sh", Set.of("iconv")));
		assertThrows(IllegalArgumentException.class, () -> SafeCommand.requireNoShellMeta("x; rm -rf /"));
		assertThrows(IllegalArgumentException.class, () -> SafeCommand.argv("iconv", "-f", null));
	}
}
