package com.welbenex.ecs.jfc;

/**
 * The input rules of a field built for a terminal screen, read by SJCustomDocument as text is
 * typed into the field.
 */
interface TerminalAttribute
{
    /** Only these characters are accepted; null or empty accepts all. */
    String getIncludeChars();

    /** These characters are dropped; null or empty drops none. */
    String getExcludeChars();

    /** Edit mask: '#' a digit, '?' any character, anything else a literal; null or empty for none. */
    String getMask();

    boolean isForceUppercase();

    boolean isForceLowercase();

    /** The most characters the field holds, or 0 to use its column count. */
    int getDataBufferLength();

    int getColumns();

    /** Focus moves on when the last character of the field is typed. */
    boolean getAuto();

    /** The field has failed an edit. */
    boolean getError();
}
