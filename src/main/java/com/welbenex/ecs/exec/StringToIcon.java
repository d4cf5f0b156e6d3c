/*
 * Renders small images from text: each character of a row string is looked up in a shared
 * 256-entry color table and stored as an ARGB int in a pixel buffer, which createImage passes to
 * the AWT toolkit. Rows are filled by setPixels, either at a given row or at the row after the
 * last auto-filled one.
 */
package com.welbenex.ecs.exec;

import java.awt.Color;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.MemoryImageSource;

@SuppressWarnings("all") 
public class StringToIcon {

    /**
     * Indexed by the low 8 bits of a character; a character with no entry maps to 0, which is a
     * fully transparent pixel in the default ARGB model used by MemoryImageSource.
     */
    private static final int[] colorMapping = new int[256];
    public static void setColor(char colorChar, Color color) {
        setColor(colorChar,color.getRGB());
    }
    /**
     * The table is static, so a change affects every instance rendered afterwards.
     */
    public static void setColor(char colorChar, int rgb) {
        colorMapping[colorChar&0xFF]=rgb;
    }
    
    static {
    	colorMapping[' '] = Color.black.getRGB();
    	colorMapping['A'] = (new Color( 23,  2,253)).getRGB();
    	colorMapping['B'] = (new Color( 81, 67,252)).getRGB();
    	colorMapping['C'] = (new Color(205,201,252)).getRGB();
    	colorMapping['D'] = (new Color(239,237,253)).getRGB();
    	colorMapping['E'] = (new Color(138,128,252)).getRGB();
    	colorMapping['<'] = Color.darkGray.getRGB();
    	colorMapping['|'] = Color.gray.getRGB();
    	colorMapping['G'] = Color.green.getRGB();
    	colorMapping['>'] = Color.lightGray.getRGB();
    	colorMapping['M'] = Color.magenta.getRGB();
    	colorMapping['O'] = Color.orange.getRGB();
    	colorMapping['P'] = Color.pink.getRGB();
    	colorMapping['R'] = Color.red.getRGB();
    	colorMapping['W'] = Color.white.getRGB();
    	colorMapping['Y'] = Color.yellow.getRGB();
    	colorMapping['V'] = new Color(128,0,128).getRGB();
    }

    public StringToIcon() {
        width  = 0;
        height = 0;
    }
    
    /**
     * Non-positive sizes leave the buffer null, so createImage returns null.
     */
    public StringToIcon(int width, int height) {
        if ((width > 0) && (height > 0)) {
            this.width  = width;
            this.height = height;
            pixelBuffer = new int[width*height];
        }
    }
    
    /**
     * Starts at -1 so the first setPixels(String) call fills row 0.
     */
    private int buildLine=-1;
    private int width;
    private int height;
    private int pixelBuffer[];
    
    public Image createImage() {
        if (pixelBuffer == null) {
            return null;
        }
        MemoryImageSource mis = new MemoryImageSource(width, height, pixelBuffer, 0, width);
        return Toolkit.getDefaultToolkit().createImage(mis);
    }

    public void setPixels(String pixels) {
        buildLine++;
        setPixels(buildLine,pixels);
    }
    
    public void setPixels(int buildLine,String pixels) {
        if (pixels==null) {
            return;
        }
        // Row r starts at r*width; with width 8, row 2 starts at index 16. A string shorter than
        // width leaves the rest of the row unchanged, and a longer one is cut at width.
        int offset = buildLine * this.width;
        int size = this.width;
        if (pixels.length() < size) {
        	size = pixels.length();
        }
        for (int i=0; i<size; i++) {
            // Upper-casing first means 'a' and 'A' give the same color.
            pixelBuffer[offset+i] = colorMapping[Character.toUpperCase(pixels.charAt(i))&0xFF];
        }
    }
}
