package com.welbenex.term;

import java.awt.Color;

/**
 * <B>ScreenProperty</B>
 * Screen attribute flags, color indexes and the default color
 * palette used by the screen handlers.
 *******************************************************************/
public class ScreenProperty
{

    /**
     * The default prompt char for format fields.
     **/
    public static final char DEFAULT_PROMPT_CHAR = '_';

    /**
     * Blanks the screen.
     */
    public static final int BLANK_SCREEN = 1;

    /**
     * Blanks the current line.
     */
    public static final int BLANK_LINE = 2;

    /**
     * Automatic field termination.
     */
    public static final int AUTO = 4;

    /**
     * The field is secure; its contents are not echoed.
     */
    public static final int SECURE = 8;

    /**
     * Required inputs must contain data to accept the input value.
     */
    public static final int REQUIRED = 16;

    /**
     * The field must be completely filled.
     */
    public static final int FULL = 32;

    /**
     * Sound the bell.
     */
    public static final int BELL = 64;

    /**
     * Use the blink attribute on the output channel during screen
     * action.
     */
    public static final int BLINK = 128;

    /**
     * Erases the rest of the current line from the current column.
     */
    public static final int ERASE_EOL = 256;

    /**
     * Erases the rest of the current screen from the current column.
     */
    public static final int ERASE_EOS = 512;

    /**
     * Highlights the output channel attributes.
     */
    public static final int HIGHLIGHT = 1024;

    /**
     * Lowlights the output channel attributes.
     */
    public static final int LOWLIGHT = 2048;

    /**
     * Set the output channel attributes to reverse video.
     */
    public static final int REVERSE_VIDEO = 4096;

    /**
     * Set the output channel attributes to underline.
     */
    public static final int UNDERLINE = 8192;

    /**
     * The line position is relative.
     */
    public static final int LINEREL = 16384;

    /**
     * The column position is relative.
     */
    public static final int COLREL = 32768;

    public static final int RESERVED = 65536;

    /**
     * A USING component is provided.
     */
    public static final int USING = 131072;

    /**
     * A FROM component is provided.
     */
    public static final int FROM = 262144;

    /**
     * The FROM component is a literal.
     */
    public static final int FROM_LIT = 524288;

    /**
     * A "to value" follows the "from value".
     */
    public static final int FROM_TO = 1048576;

    /**
     * A SIZE component is provided.
     */
    public static final int SIZE = 2097152;

    /**
     * Bits 22 and 23. DEFAULT_STRING and DEFAULT_ID reuse these same bits, so a set bit cannot
     * tell the two meanings apart within one flag word.
     */
    public static final int BGCOLORSETMASK = 4194304;
    public static final int FGCOLORSETMASK = 8388608;
    public static final int DEFAULT_STRING = BGCOLORSETMASK;
    public static final int DEFAULT_ID = FGCOLORSETMASK;

    /**
     * Set the output channel attributes to overline.
     */
    public static final int OVERLINE = 16777216;

    /**
     * Fill right justified values with spaces in the "left" side of the fill edit
     */
    public static final int SPACE_FILL = 33554432;

    /**
     * Fill right justified values with zeros in the "left" side of the fill edit
     */
    public static final int ZERO_FILL = 67108864;

    /**
     * A POSITION component is provided.
     */
    public static final int POSITION = 134217728;

    /**
     * Fill grid/tablular values with grid lines.
     */
    public static final int GRID = 268435456;
    /**
     * Alias of GRID; both names test the same bit.
     */
    public static final int GRIDLINE = GRID;

    /**
     * Input is an expected operation.
     */
    public static final int INPUT_CAPABLE = 536870912;

    /**
     * Draw a line on the left side.
     */
    public static final int LEFTLINE = 1073741824;

    /**
     * All flags that can iterate to inner groups.
     */
    public static final int GROUP_PASSDOWN = BLINK|HIGHLIGHT|LOWLIGHT|REVERSE_VIDEO|UNDERLINE|OVERLINE|GRID|LEFTLINE;

    /****
     * ADDITIONAL INFORMATION
     ****/
    /**
     * The field is updateable
     */
    public static final int ADDITIONAL_UPDATE = 1;

    /**
     * The field is skipped when tabbing
     */
    public static final int ADDITIONAL_NO_TAB = 2;

    /**
     * The relative column is negative.
     */
    public static final int ADDITIONAL_COLRELMINUS = 4;

    /**
     * The relative line is negative.
     */
    public static final int ADDITIONAL_LINERELMINUS = 8;

    /**
     * The column (for horizontal) indicates that this is expressed
     * in pixels.
     */
    public static final int ADDITIONAL_COLPIXELS = 16;

    /**
     * The line (for vertical) indicates that this is expressed
     * in pixels.
     */
    public static final int ADDITIONAL_LINEPIXELS = 32;

    /**
     *  The field is not updateable.
     **/
    public static final int ADDITIONAL_NO_UPDATE = 64;

    /**
     * Palette indexes into color[]; each bright index is its base index + 8 (RED 4, BRIGHT_RED
     * 12). BROWN shares YELLOW's slot.
     */
    public static final int BLACK   = 0;
    public static final int BLUE    = 1;
    public static final int GREEN   = 2;
    public static final int CYAN    = 3; 
    public static final int RED     = 4; 
    public static final int MAGENTA = 5; 
    public static final int YELLOW  = 6; 
    public static final int BROWN   = YELLOW; 
    public static final int WHITE   = 7;
    public static final int BRIGHT_BLACK   = 8;
    public static final int BRIGHT_BLUE    = 9;
    public static final int BRIGHT_GREEN   = 10;
    public static final int BRIGHT_CYAN    = 11; 
    public static final int BRIGHT_RED     = 12; 
    public static final int BRIGHT_MAGENTA = 13; 
    public static final int BRIGHT_YELLOW  = 14; 
    public static final int BRIGHT_BROWN   = BRIGHT_YELLOW; 
    public static final int BRIGHT_WHITE   = 15;

    /**
     * DEFPOS and DEFCOL use -1 to mean "use the default". ZERO through WGRY are 0-255 channel
     * intensities used only to build the palette below.
     */
    public static final int DEFPOS = -1;
    public static final int DEFCOL = -1;
    public static final int ZERO   =  0;
    public static final int HALF   = 64;
    public static final int NORM   = 128;
    public static final int BRIT   = 208;
    public static final int LITE   = 240;
    public static final int PURE   = 255;
    public static final int WGRY   = 192;

    /**
     * Each entry packs 0xRRGGBB, and its position must match the index constants. E.g. BLUE is new
     * Color(208) = (0,0,208); BRIGHT BLUE is 128<<16|128<<8|255 = (128,128,255). The array is
     * final but its entries are not, so setColor changes the palette for every caller in the
     * process.
     */
    public static final Color color[] = {
        new Color (ZERO << 16  | ZERO << 8 | ZERO),      // BLACK
        new Color (BRIT),                                // BLUE
        new Color (BRIT << 8),                           // GREEN
        new Color (BRIT << 8  | BRIT),                   // CYAN
        new Color (BRIT << 16),                          // RED
        new Color (BRIT << 16 | BRIT),                   // MAGENTA
        new Color (BRIT << 16 | BRIT << 8),              // YELLOW (BROWN)
        new Color (LITE << 16 | LITE << 8 | LITE),       // WHITE
        new Color (WGRY << 16 | WGRY << 8 | WGRY),       // BRIGHT BLACK
        new Color (NORM << 16 | NORM << 8 | PURE),       // BRIGHT BLUE
        new Color (NORM << 16 | PURE << 8 | NORM),       // BRIGHT GREEN
        new Color (NORM << 16 | PURE << 8 | PURE),       // BRIGHT CYAN
        new Color (PURE << 16 | NORM << 8 | NORM),       // BRIGHT RED
        new Color (PURE << 16 | NORM << 8 | PURE),       // BRIGHT MAGENTA
        new Color (PURE << 16 | PURE << 8 | NORM),       // BRIGHT YELLOW (BROWN)
        new Color (PURE << 16 | PURE << 8 | PURE)        // BRIGHT WHITE
    };

    /**
     * A static method to override a color specification
     *
     * @param index     the color constant index to modify
     * @param clr       the color definition for the color constant index
     */
    static public void setColor(int index, Color clr)
    {
        // Replaces the entry process-wide; an index outside 0-15 throws
        // ArrayIndexOutOfBoundsException.
        color[index] = clr;
    }

    /**
     * A static method to convert a string to it's color index.
     * If the string is not a valid color (color name or number from 0-15)
     * then it returns -1.
     *
     * @param str       the color name or number
     *
     * @return the color constant index for the string passed.
     */
    static public final int getColorFromString(String str)
    {
        // Names are case-insensitive, and bright names use a hyphen ("bright-red"). Any other
        // string is trimmed and parsed as a number: " 12 " gives 12, "16" gives -1, and "red2"
        // fails to parse and gives -1.
        if (str == null) {
            return -1;
        } else if (str.equalsIgnoreCase("BLACK")) {
            return BLACK;
        } else if (str.equalsIgnoreCase("BLUE")) {
            return BLUE;
        } else if (str.equalsIgnoreCase("GREEN")) {
            return GREEN;
        } else if (str.equalsIgnoreCase("CYAN")) {
            return CYAN;
        } else if (str.equalsIgnoreCase("RED")) {
            return RED;
        } else if (str.equalsIgnoreCase("MAGENTA")) {
            return MAGENTA;
        } else if (str.equalsIgnoreCase("YELLOW")) {
            return YELLOW;
        } else if (str.equalsIgnoreCase("BROWN")) {
            return BROWN;
        } else if (str.equalsIgnoreCase("WHITE")) {
            return WHITE;
        } else if (str.equalsIgnoreCase("BRIGHT-BLACK")) {
            return BRIGHT_BLACK;
        } else if (str.equalsIgnoreCase("BRIGHT-BLUE")) {
            return BRIGHT_BLUE;
        } else if (str.equalsIgnoreCase("BRIGHT-GREEN")) {
            return BRIGHT_GREEN;
        } else if (str.equalsIgnoreCase("BRIGHT-CYAN")) {
            return BRIGHT_CYAN;
        } else if (str.equalsIgnoreCase("BRIGHT-RED")) {
            return BRIGHT_RED;
        } else if (str.equalsIgnoreCase("BRIGHT-MAGENTA")) {
            return BRIGHT_MAGENTA;
        } else if (str.equalsIgnoreCase("BRIGHT-YELLOW")) {
            return BRIGHT_YELLOW;
        } else if (str.equalsIgnoreCase("BRIGHT-BROWN")) {
            return BRIGHT_BROWN;
        } else if (str.equalsIgnoreCase("BRIGHT-WHITE")) {
            return  BRIGHT_WHITE;
        } else {
            try {
                int num = Integer.parseInt(str.trim());
                if ((num < 0) || (num > 15)) {
                    return -1;
                } else {
                    return num;
                }
            } catch (Exception ex) {
                return -1;
            }
        }
    }

    /**
     * A static method to convert a color to its closest matching color
     * index given the run-time default palette.
     *
     * @param clr       the color to map
     *
     * @return the value of the color's representation on the current palette.
     */
    static public final int getClosestColorIndex(Color clr)
    {
        // -1 marks "nothing chosen yet", so the first entry is taken even though dist starts at 0.
        // The strict < keeps the lower index on a tie. A null clr throws NullPointerException.
        int indx                = -1;
        int r1, g1, b1, r2, g2, b2;
        
        r1 = clr.getRed();
        g1 = clr.getGreen();
        b1 = clr.getBlue();

        double dist = 0;
        for (int i = 0; i < color.length; i++) {
           Color c1 = color[i];
           r2 = c1.getRed();
           b2 = c1.getBlue();
           g2 = c1.getGreen();

           // distance squared
           int rdiff = r2 - r1;
           int bdiff = b2 - b1;
           int gdiff = g2 - g1;
           // Squared distance keeps the same ordering as true distance without a sqrt. The maximum
           // is 3*255*255 = 195075. E.g. (200,0,0) against RED (208,0,0) gives 64.
           double dist2 = rdiff*rdiff + bdiff*bdiff + gdiff*gdiff;
           if ((indx == -1) || (dist2 < dist)) {
               indx = i;
               dist = dist2;
           }
        }
        return indx;
    }

    /**
     * A static method to return a color object given it's index (0-15)
     *
     * @param indx      the color index
     *
     * @return the value of the color on the current palette.
     */
    static public final Color getColorObject(int indx)
    {
        // Out-of-range indexes return null rather than throwing, so callers must null-check.
        if ((indx < 0) || (indx > 15))
            return null;
        else 
            return color[indx];
    }
}
