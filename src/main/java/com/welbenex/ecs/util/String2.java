/*
 * Converts strings for display and tracing: it replaces nonprintable characters, writes
 * per-character hex dumps, moves text between IBM-1047 EBCDIC bytes and ISO-8859-1 characters, and
 * turns a decimal string into an unpointed digit string with a fixed number of decimals. The
 * display and literal helpers all go through the three-argument makeDisplayable, and the EBCDIC
 * converters use stringToHex for their finer-level log lines.
 */
package com.welbenex.ecs.util;

import com.welbenex.ecs.exec.LogSetup;

import java.io.UnsupportedEncodingException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class String2 {

	/**
	 * Logger used for the finer-level trace written by the two EBCDIC converters.
	 */
	public static Logger logger = Logger.getLogger("com.welbenex");
	
    public String2() {
        
    }

    
    public static String makeDisplayable(String str) {
        return makeDisplayable(str,"^", "crlf-is-nondisplayable");
    }

    
    public static String makeDisplayable(String str, String nondisplay) {
        return makeDisplayable(str,nondisplay, "crlf-is-nondisplayable");
    }
    
    
    /**
     * Only the first character of nondisplay is used, so an empty string throws. The flag is
     * trimmed and compared without case, and only "crlf-is-new-line" keeps CR and LF; any other
     * value, including the default "crlf-is-nondisplayable", replaces them too. Characters below
     * 0x20 or above 0x7f are replaced, so "A\tB" becomes "A^B" while DEL (0x7f) is kept.
     */
    public static String makeDisplayable(String str, String nondisplay, String crlfIsNewLineFlag) {
        char nondisplayChar = nondisplay.charAt(0);
        char[] chars = new char[str.length()];
        str.getChars(0, str.length(), chars, 0);

        for (int i = 0; i < chars.length; i++) {
            // replace control and non-ASCII characters; CR/LF are kept when the flag is "crlf-is-new-line"
            
            if ( (chars[i] < 0x20) || ( chars[i] > 0x7f) ) {
              if ( !"crlf-is-new-line".equalsIgnoreCase (crlfIsNewLineFlag.trim()) || (chars[i] != 0x0a && chars[i] != 0x0d ) ) 
                  chars[i] = nondisplayChar;
            }
        }
        return new String(chars);
    }

    
    public static void display(String str) {
        System.out.println(makeDisplayable(str));
    }
    

    public static void display(String str, String nondisplay) {
        System.out.println(makeDisplayable(str, nondisplay));
    }

    
    public static void display(String str, String nondisplay, String crlfIsNewLineFlag) {
        System.out.println(makeDisplayable(str, nondisplay, crlfIsNewLineFlag));
    }
    
    
    public static String stringToHex(String str) {
       return stringToHex(str, "");
    }
    
    
    /**
     * Each char becomes Integer.toHexString of its code, padded to two digits only when it is one
     * digit long, so chars above 0xff give three or four digits. The separator goes between values
     * and not after the last one, so "AB" with ", " gives "41, 42", and an empty input gives "".
     */
    public static String stringToHex(String str, String separator) {
        StringBuffer sb = new StringBuffer();
        int ch;
        String hex;
        int lastChar = str.length() - 1;
                
        for(int i=0;i < str.length() ;i++) {
            ch = str.charAt(i);
            hex = Integer.toHexString(ch);
            if (hex.length() == 1) {
                hex = "0" + hex;
            }
            sb.append(hex);
            if (i != lastChar) {
                sb.append(separator);
            }
        }
        return sb.toString().trim();
    }

    
    /**
     * Puts the literal between each pair of characters, so "abc" with "-" gives "a-b-c", then
     * trims the result and replaces nonprintable characters with "^".
     */
    public static String insertLiteral(String str, String literal) {
        StringBuffer sb = new StringBuffer();
        char ch;
        int lastChar = str.length() - 1;
        
        for(int i=0;i < str.length(); i++) {
            ch = str.charAt(i);
            sb.append(ch);
            if ( i != lastChar) {
                sb.append(literal);
            }
        }
        return makeDisplayable(sb.toString().trim());
    }

    
    public static String asciiToEbcdic(String ascii) {
        String ebcdic = null;
        try {
            // The result holds one char per EBCDIC byte, because each byte is read back as
            // ISO-8859-1. If the charset is unsupported a warning is logged and null is returned.
            byte[] aBytes = ascii.getBytes("IBM-1047");
            ebcdic = new String(aBytes, "ISO-8859-1");
            if (LogSetup.IS_LOGGING) {
                logger.finer ("Create string from ISO-8859-1(ascii) & convert to ebcdic: " + ebcdic + ". \nhex=" + stringToHex(ebcdic, ", "));
            }
            
        } catch (UnsupportedEncodingException e) {
            LogSetup.LOGGER.log(Level.WARNING, e.getMessage(), e);
        }
        return ebcdic;
   }

    public static String ebcdicToAscii(String ebcdic) {
        byte [] eBytes = null;
        String ascii = null;
        try {
            // Reverses asciiToEbcdic: each char is taken as one byte through ISO-8859-1 and the
            // bytes are decoded as IBM-1047. It returns null when a charset is unsupported.
            eBytes = ebcdic.getBytes("ISO-8859-1");
            ascii = new String(eBytes, "IBM-1047");
            if (LogSetup.IS_LOGGING) {
                logger.finer ("Create string from IBM-1047(ebcdic) & convert to ascii: " + ascii + ". \nhex=" + stringToHex(ascii, ", "));
            }
        } catch (UnsupportedEncodingException e) {
            LogSetup.LOGGER.log(Level.WARNING, e.getMessage(), e);
        }
        return ascii;
   }

    
    /**
     * @param decimal The decimal string to convert.
     * @param place The decimal place of the number.
     * @return The resulting number string.
     *      decimalStringToFullDecStringNoPoint("1",2); -> "100" (without quotes).
     *      decimalStringToFullDecStringNoPoint("100",2); -> "10000" (without quotes).
     * @throws IllegalArgumentException if place is a negative value.
     */
    public static String decimalStringToFullDecStringNoPoint(String decimal, int place) {
        String result = decimal;
        int decimalPointIndex = 0;
        int length = 0;
        int realPlace;
        int diff = 0;
        int run = 0;
        
        // A negative place is printed to standard output and then rejected before any parsing.
        if (place < 0) {
            System.out.println ("decimalStringToFullDecStringNoPoint(): place < 0");
            throw new IllegalArgumentException("place=" + place + ". place should be >= zero. ");
        }
        
        decimalPointIndex = decimal.lastIndexOf('.');
        // Without a point one is appended, so the count of decimals is 0 and the same padding
        // logic applies, for example "1" with place 2 gives "1.00" and then "100".
        if (decimalPointIndex == -1) {
            result = result + ".";
            decimalPointIndex = result.lastIndexOf('.');
        }
        length = result.length();
        // Decimals present equal the characters after the last point, for example "1.234" has
        // length 5 and the point at 3, giving 1.
        realPlace = length - decimalPointIndex -1;
        
        diff = place - realPlace;
        
        // pad with zeros or cut digits until the number of decimals matches place
        if (diff > 0) {
            run = diff;
            while (run-- > 0) {
                result = result + "0";
            }
        }
        else if (diff < 0) {
            run = diff;
            // Extra decimals are cut, not rounded, for example "1.234" with place 1 drops two
            // characters to "1.2", which becomes "12".
            while (run++ < 0) {
                length--;
                result = result.substring(0, length);
            }
        }
        
        // Only the first point is removed, which joins the integer and fraction digits.
        result = result.replaceFirst("\\.", "");
        return result;
    }
    
    
}
