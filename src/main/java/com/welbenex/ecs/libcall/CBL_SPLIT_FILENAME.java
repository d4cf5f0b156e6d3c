package com.welbenex.ecs.libcall;

import com.welbenex.ecs.exec.ICallableProgramGiving;
import com.welbenex.ecs.exec.Variable;
import com.welbenex.ecs.exec.parameterList;

/**
 * Splits a filename into path, basename and extension.
 * <p>
 * Call:
 *     CALL "CBL_SPLIT_FILENAME" USING SJETA,
 *                                     FILENAME
 *                               GIVING OPERATION-STATUS
 * <p>
 * The first parameter must be at least 24 bytes. Byte 2 holds the input flags
 * (0x02 null terminated, 0x01 fold to upper case); byte 3 receives the content flags
 * and bytes 4 to 17 and 22 to 23 receive the two-byte start and length values.
 * Returns "0" on success and "4" otherwise.
 */
public class CBL_SPLIT_FILENAME implements ICallableProgramGiving {
    /**
     * Determine the file separator character based on the system being used
     *
     */
    private char getFileSeparator() {
        // We assume we're running on a win system if the os name contains win or dos
        String os = System.getProperty("os.name").toLowerCase();
        if (os.contains("win") || os.contains("dos")) {
            return '\\';
        } else {
            return '/';
        }
    }

    /**
     * Remove surrounding double quotes and trailing spaces from a string, or return null if
     * the string is null or empty afterwards
     *
     * @param str The string to trim
     * @return The trimmed string or null if the string is null or empty after trimming
     */
    private String trimToNull(String str) {
        if (str == null) {
            return null;
        }

        // Check if the string begins and ends with double quotes and if so remove them
        if (str.length() >= 2 && str.charAt(0) == '"' && str.charAt(str.length() - 1) == '"') {
            str = str.substring(1, str.length() - 1);
        }

        int end = str.length();
        while (end > 0 && str.charAt(end - 1) == ' ') {
            end--;
        }
        str = str.substring(0, end);
        return str.isEmpty() ? null : str;
    }

    /**
     * Split the filename into path, basename and extension using manual parsing
     * to avoid issues with special characters and periods in unexpected places
     *
     * @param filename The filename to split
     * @param separator The character used to separate path components
     * @return An array containing path, basename and extension components
     */
    private String[] splitFilename(String filename, char separator) {
        String path = null;
        String basename = filename;
        String extension = null;
        boolean endsWithPeriod = false;

        // Handle UNC paths (e.g., \\server\share\file.txt)
        boolean isUNC = filename.startsWith("\\\\") || filename.startsWith("//");

        // Find the last occurrence of the separator
        int lastSep = -1;
        // Both separators are searched from the end, whatever the platform, so mixed names split
        // at the last one. For example, "a/b\c.txt" gives path "a/b\".
        for (int i = filename.length() - 1; i >= 0; i--) {
            char c = filename.charAt(i);
            if (c == '/' || c == '\\') {
                lastSep = i;
                break;
            }
        }

        // Split into path and remaining part
        if (lastSep >= 0) {
            // For UNC paths the first leading character is replaced by a backslash
            if (isUNC) {
                // "//srv/share/f" gives path "\/srv/share/". Replacing the first character keeps
                // the path length equal to its place in the buffer, so the offsets computed later
                // still line up.
                path = "\\" + filename.substring(1, lastSep + 1);
            } else {
                path = filename.substring(0, lastSep + 1);
            }
            basename = filename.substring(lastSep + 1);
        }

        // Check if this is a hidden file (starts with a dot but is not "." or "..")
        boolean isHidden = basename.startsWith(".") && !basename.equals(".") && !basename.equals("..");

        // For normal files, look for extension
        if (!isHidden) {
            // Check for trailing period
            if (basename.endsWith(".")) {
                // For example, "file." gives basename "file", an empty extension and the flag set.
                // callGiving uses the flag to add the dropped period back into the offsets.
                endsWithPeriod = true;
                // A trailing period is removed and no extension is set
                basename = basename.substring(0, basename.length() - 1);
            } else {
                // Look for extension
                int lastDot = basename.lastIndexOf('.');
                // Only the last dot separates: "a.b.c" gives basename "a.b" and extension "c".
                if (lastDot >= 0) {
                    extension = basename.substring(lastDot + 1);
                    basename = basename.substring(0, lastDot);
                }
            }
        }

        // Overall return array: [path, basename, extension, endsWithPeriod]
        return new String[]{ path != null ? path : "", basename, extension != null ? extension : "", endsWithPeriod ? "true" : "false" };
    }

    @Override
    public Object callGiving(parameterList param) {

        // Offsets up to byte 23 are written back, so the block must hold 24 bytes. A null list or
        // fewer than two parameters returns "4".
        if (param == null || param.size() < 2 || param.getSize(0) < 24) {
            // Return in cases where the required parameters are missing or of incorrect size
            return new Variable("4");
        }

        try {
            // Get the parameter block and the filename as strings
            String sjp = param.getString(0);
            // The block is handled one char per byte. Flags come from char 2, and results go back
            // through setCharAt as values masked to 0..255.
            String splitBuffer = param.getString(1);

            // Get the flags from the parameter block
            int splitjoin_flg1 = sjp.charAt(2) & 0xFF;

            // Determine if the buffer is null terminated or not
            boolean nullTerminated = (splitjoin_flg1 & 0x02) == 0x02;

            // Determine if we should fold the case to upper
            boolean foldToUpperCase = (splitjoin_flg1 & 0x01) == 0x01;

            // Determine file separator character
            char fileSeparator = getFileSeparator();

            // If the string is null terminated, cut it before the first NUL character
            if (nullTerminated && splitBuffer != null) {
                // Text after the first NUL is dropped. A buffer with no NUL is kept whole, padding
                // included.
                int index = splitBuffer.indexOf(0);
                if (index >= 0) {
                    splitBuffer = splitBuffer.substring(0, index);
                }
            }

            // If the string is not null terminated and at least 2 characters long, trim it and remove surrounding quotes
            if (!nullTerminated && splitBuffer != null && splitBuffer.length() >= 2) {
                // Trim leading and trailing spaces
                splitBuffer = splitBuffer.trim();
                // Check if the string begins and ends with double quotes and if so remove them
                if (splitBuffer.charAt(0) == '"' && splitBuffer.charAt(splitBuffer.length() - 1) == '"') {
                    // A field of only spaces trims to empty, and charAt(0) then throws; the catch
                    // turns that into "4".
                    splitBuffer = splitBuffer.substring(1, splitBuffer.length() - 1);
                }
            }

            // Fold the case to all upper case if requested
            if (foldToUpperCase && splitBuffer != null) {
                // Folding happens before the split, so the returned buffer and every component are
                // upper case.
                splitBuffer = splitBuffer.toUpperCase();
            }

            // Split the filename into [path, basename, extension, endsWithPeriod]
            String[] components = splitFilename(splitBuffer, fileSeparator);
            String path = components[0];
            String basename = components[1];
            String extension = components[2];
            // The period flag travels as text in the fourth slot of the array.
            boolean endsWithPeriod = Boolean.parseBoolean(components[3]);

            // Intermediate variables:
            int path_strt = 1; // starts at 1
            // Starts are 1-based positions in the buffer. For example, "dir/name.txt" gives path
            // 1/4, basename 5/4, extension 10/3 and total 12.
            int path_len = path.length();
            int basename_strt = path_len + 1; // starts after the path
            int basename_len = basename.length();
            int extension_len = extension.length();
            int extension_strt;
            // If the filename ends with a period, the extension starts one position after the period and is empty
            if (endsWithPeriod) {
                // "dir/name." gives extension start 10 with length 0, just past the dropped
                // period.
                extension_strt = basename_strt + basename_len + 1;  // +1 for the period
                extension_len = 0;
            } else {
                // Without an extension or a period, the start falls right after the basename:
                // "dir/name" gives 9 with length 0.
                extension_strt = basename_strt + basename_len;
                if (!extension.isEmpty()) {
                    extension_strt += 1;  // +1 for the period
                }
            }

            // Each dropped period is added back, so the total matches the length of the processed
            // filename.
            int total_length = path.length() + basename.length();
            if (endsWithPeriod) {
                total_length += 1;  // +1 for the period
            } else if (!extension.isEmpty()) {
                total_length += extension.length() + 1;  // +1 for the period
            }

            // Determine the length of the first component of the filename: for UNC paths up to the
            // separator after the server name, otherwise up to (and including) the next '\', ':' or '/'
            int firstComponentLength;
            if (!path.isEmpty()) {
                // "//srv/share/f" gives 5, which covers the prefix and the server name up to the
                // next separator.
                if (splitBuffer.startsWith("\\\\") || splitBuffer.startsWith("//")) {
                    // Handle UNC paths
                    // The leading characters in the case of UNC only include the "//" or "\\" and not the next separator
                    // thus: //\test\... has LEN = 2 and not LEN = 3
                    int secondSep = -1;
                    for (int i = 2; i < splitBuffer.length(); i++) {
                        char c = splitBuffer.charAt(i);
                        if (c == '\\' || c == '/') {
                            secondSep = i;
                            break;
                        }
                    }
                    firstComponentLength = (secondSep >= 0) ? secondSep : path_len;
                } else {
                    // Handle local paths
                    int startSearch = 0;
                    // A leading separator or colon is skipped so the search does not stop at once.
                    // "/usr/bin/x" gives 5 and "C:\dir\f" gives 2.
                    if (path.charAt(0) == '\\' || path.charAt(0) == '/' || path.charAt(0) == ':') {
                        startSearch = 1;
                    }

                    int firstSep = -1;
                    for (int i = startSearch; i < splitBuffer.length(); i++) {
                        char c = splitBuffer.charAt(i);
                        if (c == '\\' || c == '/' || c == ':') {
                            firstSep = i;
                            break;
                        }
                    }

                    firstComponentLength = (firstSep >= 0) ? firstSep + 1 : path_len;
                    // This applies when the only separator is the leading one: "/file" gives 1.
                    if (startSearch == 1 && firstSep == -1) {
                        firstComponentLength = 1;
                    }
                }
            } else {
                // Without a path, the first component length is 0.
                firstComponentLength = path_len;
            }

            // Content flags: 0x04 contains a space, 0x02 wildcards in the path, 0x01 wildcards in the name
            int flg1 = 0;
            // First mark if the filename contains a space
            if (splitBuffer.contains(" ")) {
                flg1 = flg1 | 0x04;
            }
            // path may contain wildcards
            if (path.contains("*") || path.contains("?")) {
                flg1 = flg1 | 0x02;
            }
            // basename and extension may contain wild cards
            if (basename.contains("*") || basename.contains("?") || extension.contains("*") || extension.contains("?")) {
                flg1 = flg1 | 0x01;
            }

            // Build and set the return parameters
            StringBuilder newBuffer = new StringBuilder(splitBuffer);
            // A null-terminated name keeps its terminator in the caller's field.
            if (nullTerminated && newBuffer.length() < param.getSize(1)) {
                newBuffer.append('\0');
            }
            // The buffer is padded with spaces to the declared size of the second parameter, so
            // stripped quotes and spaces are blanked in the caller's field.
            while (newBuffer.length() < param.getSize(1)) {
                newBuffer.append(' ');
            }

            StringBuilder newSjp = new StringBuilder(sjp);
            // Each value is stored in two bytes, high byte first. For example, a total of 300 is
            // written as 1 and 44, and values above 65535 lose their high bits.
            newSjp.setCharAt(3, (char) flg1);
            newSjp.setCharAt(4, (char) ((path_strt >> 8) & 0xFF));
            newSjp.setCharAt(5, (char) (path_strt & 0xFF));
            newSjp.setCharAt(6, (char) ((path_len >> 8) & 0xFF));
            newSjp.setCharAt(7, (char) (path_len & 0xFF));
            newSjp.setCharAt(8, (char) ((basename_strt >> 8) & 0xFF));
            newSjp.setCharAt(9, (char) (basename_strt & 0xFF));
            newSjp.setCharAt(10, (char) ((basename_len >> 8) & 0xFF));
            newSjp.setCharAt(11, (char) (basename_len & 0xFF));
            newSjp.setCharAt(12, (char) ((extension_strt >> 8) & 0xFF));
            newSjp.setCharAt(13, (char) (extension_strt & 0xFF));
            newSjp.setCharAt(14, (char) ((extension_len >> 8) & 0xFF));
            newSjp.setCharAt(15, (char) (extension_len & 0xFF));
            newSjp.setCharAt(16, (char) ((total_length >> 8) & 0xFF));
            newSjp.setCharAt(17, (char) (total_length & 0xFF));
            newSjp.setCharAt(22, (char) ((firstComponentLength >> 8) & 0xFF));
            newSjp.setCharAt(23, (char) (firstComponentLength & 0xFF));

            // Both parameters are written only after every value has been computed. An earlier
            // exception returns "4" and leaves them as they were.
            param.set(0, newSjp.toString());
            param.set(1, newBuffer.toString());

            return new Variable("0");

        } catch (Exception e) {
            return new Variable("4");
        }
    }

    @Override
    public void call(parameterList param) {
        callGiving(param);
    }

    @Override
    public Object callGiving() {
        // The no-argument forms pass null, which the size check answers with "4".
        return callGiving(null);
    }

    @Override
    public void call() {
        call(null);
    }

    @Override
    public void cancel() {

    }

    @Override
    public String redirectCall() {
        return null;
    }

}
