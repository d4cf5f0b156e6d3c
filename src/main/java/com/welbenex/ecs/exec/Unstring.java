/*
 * Splits a source field into receiving fields in three steps. unstring() captures the source text
 * and converts the 1-based pointer to an index. Each delimited() or delimitedAll() call marks
 * delimiter positions in delimitedVersion. Each into() then copies the unmarked run that starts at
 * pointer and moves pointer past the delimiter that ends it. end() settles overflow and writes the
 * pointer and tally back. Every into() call builds its field in one static scratch buffer, so that
 * work runs under the class lock.
 */
package com.welbenex.ecs.exec;

import java.nio.charset.StandardCharsets;

@SuppressWarnings("unused")
public class Unstring {
    /**
     * A 0-based index into value and delimitedVersion. It is -1 when the incoming pointer was
     * below 1, and into() leaves a -1 or out-of-range pointer alone.
     */
    public int pointer;
    public int tally;
    public String value;
    public boolean overflow;
    public int delimitedSize;
    /**
     * Holds one marker per position: 0 for a plain character, '+' for the first character of a
     * delimiter, '=' for its other characters, and '_' for a delimiter that delimitedAll found
     * directly after another.
     */
    public char[] delimitedVersion;
    public boolean delimiterFound;

    private boolean international;
    private Variable pointerVar;
    private Numeric tallyVar;
    /**
     * Scratch buffer shared by every instance, used under the class lock. It is grown when too
     * small and never shrunk.
     */
    private static char[] tempUnstringChar = new char[0];

    /**
     * A pointerVar of 3 gives index 2, or 4 for an international source. A value of 0 or less
     * collapses to -1. An index at or past itemSize sets overflow before any field is read. Marker
     * length comes from itemSize, not from the text length.
     */
    public static Unstring unstring(Variable source, Variable pointerVar, Numeric tallyVar) {
        Unstring result = new Unstring();
        result.pointerVar = pointerVar;
        result.tallyVar = tallyVar;
        int pointer = pointerVar != null ? pointerVar.toInt() - 1 : 0;
        boolean international = source.isInternational();
        int delimitedSize = source.itemSize;
        result.value = source.toString();
        result.delimitedSize = delimitedSize;
        result.delimitedVersion = new char[delimitedSize];
        if (international)
            pointer *= 2;
        if (pointer < 0) {
            pointer = -1;
        } else if (pointer >= delimitedSize) {
            result.overflow = true;
        }
        result.pointer = pointer;
        result.international = international;
        return result;
    }
    public Unstring delimited(byte[] delimiterBytes) {
        return delimited(new String(delimiterBytes, StandardCharsets.ISO_8859_1));
    }
    /**
     * Each search starts one past the previous match, so overlapping matches are marked too: "AA"
     * in "AAA" gives '+' at 0 and 1 and '=' at 2. Calling this again with another delimiter adds
     * to the existing marks.
     */
    public Unstring delimited(String delimiter) {
        int i = -1;
        int delimiterLength = delimiter.length();
        while ((i = value.indexOf(delimiter, i + 1)) >= 0) {
            int k = i;
            delimitedVersion[k++] = '+';
            for (int j = 1; j < delimiterLength; j++) {
                delimitedVersion[k++] = '=';
            }
        }
        return this;
    }
    /**
     * k holds the position just after the last marked match. A match that starts exactly there
     * continues a run and is marked all '_'. For example, "," in "A,,B" gives '+' at 1 and '_' at
     * 2, so the run reads as one delimiter.
     */
    public Unstring delimitedAll(String delimiter) {
        int i = -1;
        int j = 0;
        int k = -1;
        int delimiterLength = delimiter.length();
        while ((i = value.indexOf(delimiter, i + 1)) >= 0) {
            if (i == k) {
                for (j = 0; j < delimiterLength; j++) {
                    delimitedVersion[k++] = '_';
                }
            } else {
                k = i;
                delimitedVersion[k++] = '+';
                for (j = 1; j < delimiterLength; j++) {
                    delimitedVersion[k++] = '=';
                }
            }
        }
        return this;
    }
    /**
     * tally counts each call that finds pointer inside the source, even when the field turns out
     * empty. When signPosition is 4, copying starts at buffer slot 1. When it is 5, the field
     * holds one character fewer.
     */
    public Unstring into(Variable target, Variable delimiterTarget, Numeric countTarget) {
        int i = pointer;
        if (i >= 0 && i < delimitedSize) {
            tally++;
            int store = 0;
            int j = 0;
            int intoLength = target.itemSize;
            byte sign = target.signPosition;
            if (sign == 4) {
                store++;
            } else if (sign == 5) {
                intoLength--;
            }
            int unstringLen = intoLength > delimitedSize ? delimitedSize : intoLength;
            // unstringLen never exceeds delimitedSize, so the buffer always gets at least
            // delimitedSize slots. That is enough for the delimiter copy below.
            int arraySize = unstringLen;
            if (delimitedSize > arraySize) {
                arraySize = delimitedSize;
            }
            synchronized (Unstring.class) {
                if (tempUnstringChar.length < arraySize) {
                    tempUnstringChar = new char[arraySize];
                }
                int tempCount = 0;
                // Stops at the first marked position, at the end of the source, or when the
                // receiver is full.
                while (store < unstringLen && i < delimitedSize && delimitedVersion[i] == 0) {
                    tempUnstringChar[store++] = value.charAt(i++);
                    tempCount++;
                }
                // wastedChars counts the field characters that did not fit. delimiterFill records
                // where they start, for the right-justified refill.
                int wastedChars = 0;
                int delimiterFill = i;
                // Skip over non delimited characters
                while (i < delimitedSize && delimitedVersion[i] != '+') {
                    i++;
                    wastedChars++;
                }
                // Numeric and right-justified receivers keep the last characters instead of the
                // first. For example, "ABCDE" into 3 characters copies "ABC", with wastedChars 2
                // and shift 1. That moves "C" to slot 0, and the refill reads "DE" from the
                // source, giving "CDE".
                if (target.isTypeNumeric() || target.isJustRight()) {
                    int shift = store - wastedChars;
                    for (j = 0; j < shift; j++) {
                        tempUnstringChar[j] = tempUnstringChar[j + wastedChars];
                    }
                    if (shift < 0) {
                        // More characters were skipped than the field holds: keep the last ones.
                        delimiterFill -= shift;
                    }
                    // Go back and fill in the remaining character
                    while (j < store) {
                        tempUnstringChar[j] = value.charAt(delimiterFill++);
                        j++;
                    }
                }
                moveField(target, store);
                // Save the delimiter
                if (i < delimitedSize && delimitedVersion[i] == '+') {
                    delimiterFound = true;
                    if (delimiterTarget != null) {
                        int tempDelimiterCounter = 0;
                        do {
                            tempUnstringChar[tempDelimiterCounter++] = value.charAt(i++);
                        } while (i < delimitedSize && delimitedVersion[i] == '=');
                        while (i < delimitedSize && delimitedVersion[i] == '_') {
                            i++;
                        }
                        delimiterTarget.move(tempUnstringChar, tempDelimiterCounter);
                    } else {
                        // no targetDelimiter specified just skip past following delimiter characters
                        do {
                            i++;
                        } while (i < delimitedSize && delimitedVersion[i] == '=');
                        while (i < delimitedSize && delimitedVersion[i] == '_') {
                            i++;
                        }
                    }
                } else {
                    // No delimiter ended the field, so the field ran to the end of the source and
                    // delimiterTarget is cleared.
                    delimiterFound = false;
                    if (delimiterTarget != null) {
                        delimiterTarget.move("");
                    }
                }
                pointer = i;
                if (countTarget != null) {
                    // The count is the whole field length, copied plus dropped characters: 5 for
                    // "ABCDE" into a 3-character receiver.
                    countTarget.move(tempCount + wastedChars);
                }
            }
        }
        return this;
    }
    /**
     * Moves the field's characters to the receiver. An empty field is still moved: zeroes when the
     * type name is "NUMERIC", spaces otherwise.
     */
    private static void moveField(Variable target, int store) {
        if (store != 0) {
            target.move(tempUnstringChar, store);
        } else if (target.getTypeName().equals("NUMERIC")) {
            target.move(Variable.ZEROES);
        } else {
            target.move(Variable.SPACES);
        }
    }

    /**
     * Does the same as the three-argument into(), except that there is no delimiter or count
     * receiver to fill.
     */
    public Unstring into(Variable target) {
        int i = pointer;
        if (i >= 0 && i < delimitedSize) {
            tally++;
            int store = 0;
            int j = 0;
            int intoLength = target.itemSize;
            byte sign = target.signPosition;
            if (sign == 4) {
                store++;
            } else if (sign == 5) {
                intoLength--;
            }
            int unstringLen = intoLength > delimitedSize ? delimitedSize : intoLength;
            int arraySize = unstringLen;
            if (delimitedSize > arraySize) {
                arraySize = delimitedSize;
            }
            synchronized (Unstring.class) {
                if (tempUnstringChar.length < arraySize) {
                    tempUnstringChar = new char[arraySize];
                }

                while (store < unstringLen && i < delimitedSize && delimitedVersion[i] == 0) {
                    tempUnstringChar[store++] = value.charAt(i++);
                }
                int wastedChars = 0;
                int delimiterFill = i;
                // Skip over non delimited characters
                while (i < delimitedSize && delimitedVersion[i] != '+') {
                    i++;
                    wastedChars++;
                }
                if (target.isTypeNumeric() || target.isJustRight()) {
                    int shift = store - wastedChars;
                    for (j = 0; j < shift; j++) {
                        tempUnstringChar[j] = tempUnstringChar[j + wastedChars];
                    }
                    if (shift < 0) {
                        // More characters were skipped than the field holds: keep the last ones.
                        delimiterFill -= shift;
                    }
                    // Go back and fill in the remaining character
                    while (j < store) {
                        tempUnstringChar[j] = value.charAt(delimiterFill++);
                        j++;
                    }
                }
                moveField(target, store);
                // Skip past the delimiter
                if (i < delimitedSize && delimitedVersion[i] == '+') {
                    delimiterFound = true;
                    // no targetDelimiter specified just skip past following delimiter characters
                    do {
                        i++;
                    } while (i < delimitedSize && delimitedVersion[i] == '=');
                    while (i < delimitedSize && delimitedVersion[i] == '_') {
                        i++;
                    }
                } else {
                    delimiterFound = false;
                }
            }
            pointer = i;
        }
        return this;
    }
    /**
     * After a field that ended without a delimiter, any plain characters from pointer onward, or a
     * pointer short of the end, mean overflow. A pointer of -1 therefore always reports overflow
     * and writes 0 back. A pointer past the end is clamped: index 15 for a 10-position source
     * becomes 10, and pointerVar receives 11. The tally is added to tallyVar, not stored into it.
     */
    public boolean end() {
        // get to the end of the nonDelimitedValue
        if (!delimiterFound) {
            while (pointer >= 0 && pointer < delimitedSize && delimitedVersion[pointer] == 0) {
                overflow = true;
                pointer++;
            }
            if (pointer != delimitedSize) {
                overflow = true;
            }
        }
        if (pointer > delimitedSize) {
            pointer = delimitedSize;
        } else if (pointer < delimitedSize) {
            // An unexamined position left after the last field also counts as overflow.
            overflow = true;
        }
        if (international)
            pointer /= 2;
        if (tallyVar != null) {
            tallyVar.add(tally);
        }
        if (pointerVar != null) {
            pointerVar.move(pointer + 1);
        }
        return overflow;
    }
}
