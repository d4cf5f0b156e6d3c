package com.welbenex.security;

import java.util.Set;
import java.util.regex.Pattern;

/**
 * Helpers for building and validating subprocess commands.
 *
 * <p>Validation rejects shell metacharacters and can require the executable
 * to appear in an explicit allow-list.</p>
 */
public final class SafeCommand {

    /**
     * Only these characters are rejected. Spaces, quotes and glob characters pass.
     */
    private static final Pattern SHELL_META =
            Pattern.compile("[;|&$`<>()\\n\\r]");

    private SafeCommand() {
    }

    /** Builds an argv array from an executable and non-null arguments. */
    public static String[] argv(String executable, String... args) {
        if (executable == null || executable.isEmpty()) {
            throw new IllegalArgumentException("command executable is null or empty");
        }
        // A null varargs array is treated as no arguments, so the result always has at least the
        // executable.
        String[] argv = new String[1 + (args == null ? 0 : args.length)];
        argv[0] = executable;
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                if (args[i] == null) {
                    throw new IllegalArgumentException("command argument " + i + " is null");
                }
                argv[i + 1] = args[i];
            }
        }
        return argv;
    }

    /** Requires an executable to match an allow-listed path or basename. */
    public static String requireAllowed(String executable, Set<String> allowlist) {
        if (executable == null || executable.isEmpty()) {
            throw new IllegalArgumentException("command executable is null or empty");
        }
        if (allowlist == null || allowlist.isEmpty()) {
            throw new IllegalArgumentException("command allowlist is null or empty");
        }
        // Both the full string and its basename are checked. For example, "/usr/bin/tar" passes
        // when the allow-list holds only "tar".
        if (!allowlist.contains(executable) && !allowlist.contains(basename(executable))) {
            throw new IllegalArgumentException("command executable is not in the allowlist: " + executable);
        }
        // The input is returned unchanged so the call can be nested inside argv(...).
        return executable;
    }

    /** Rejects null, empty, or arguments containing shell metacharacters. */
    public static String requireNoShellMeta(String argument) {
        if (argument == null || argument.isEmpty()) {
            throw new IllegalArgumentException("command argument is null or empty");
        }
        if (SHELL_META.matcher(argument).find()) {
            throw new IllegalArgumentException("command argument contains shell metacharacters: " + argument);
        }
        return argument;
    }

    private static String basename(String path) {
        // Both separators count and the later one wins, so "C:\tools/run.sh" gives "run.sh". A
        // trailing separator gives an empty basename.
        int slash = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        return slash >= 0 ? path.substring(slash + 1) : path;
    }

}
