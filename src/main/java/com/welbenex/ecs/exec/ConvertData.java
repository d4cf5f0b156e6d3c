package com.welbenex.ecs.exec;

/**
 * Converts between System/370 hexadecimal floating point bit patterns (sign bit, 7-bit excess-64
 * base-16 exponent, fraction) and IEEE 754 bit patterns, and packs ints and longs to and from byte
 * arrays.
 */
public class ConvertData {

  private static final int fMAXIEEEi  = 0x7f7fffff;
  private static final int fMAX370i   = 0x7fffffff;
  private static final long dMAX370l  = 0x7fffffffffffffffl;

  /**
   * 370 single to IEEE single. Example: 0x41100000 gives e=1 and f=0x80000 after halving. Then
   * e=4, and four normalising shifts bring e to 0, so the result is 127<<23 = 0x3F800000 (1.0).
   */
  public static final int f370toIEEE(int src) {

    // Positive and negative zero come back unchanged, keeping the sign bit.
    if ((src & 0x7fffffff) == 0) // zero--no need to do anything!
      return src;

    int s = src & 0x80000000;
    int e = ((src & 0x7f000000) >> 24) - 64;
    int f = (src & 0xffffff);
    // Halving puts the binary point just above bit 23, so each normalising shift below lowers the
    // binary exponent by exactly one.
    f >>= 1;

    // One hex exponent step is four binary steps.
    if (e >= 0)
      e <<= 2;
    else
      e = -((-e) << 2);
    // A zero fraction would never reach bit 23, so the loop is skipped for it.
    if (f != 0) {
      while ((f & 0x800000l) == 0) {
        f <<= 1;
        --e;
      }
    }
    // Bit 23 is the implicit leading 1 of the IEEE format and is not stored.
    f &= 0x7fffff;
    e += 127;
    {
      int dst;
      // Too large an exponent gives the largest finite single with the input's sign, not infinity.
      // Too small gives signed zero, as no denormals are produced.
      if (e >= 255) {
        dst = (s | fMAXIEEEi);
      }
      else if (e <= 0) {
        dst = (s);
      }
      else 
        dst = (s | e << 23 | f);
      return dst;
    }
  }
  /**
   * Same conversion for doubles, with a 56-bit hex fraction, a 52-bit IEEE fraction and bias 1023.
   * Example: 0x4110000000000000 gives 0x3FF0000000000000 (1.0).
   */
  public static final long d370toIEEE(long src) {
    // Only the high word is tested: anything whose high 32 bits are zero apart from the sign is
    // returned unchanged, whatever its low word holds.
    if ((src & 0x7fffffff00000000l) == 0) // zero--no need to do anything!
      return src;
    long s;
    long e;
    long f;
    {
      s = src & 0x8000000000000000l;
        e = ((src & 0x7f00000000000000l) >> 56) - 64;
        // Shifting right four places puts the binary point just above bit 52, as halving does in
        // the single case; the lowest four fraction bits are discarded.
        f = (src & 0x00ffffffffffffffl) >> 4;
      if (e >= 0)
        e <<= 2;
      else
        e = -((-e) << 2);
      // Normalisation runs only when a fraction bit above bit 31 is set, which also keeps the loop
      // from spinning on a zero fraction.
      if ((f & 0xffffffff00000000l) != 0) {
        while ((f & 0x0010000000000000l) == 0) {
          f <<= 1;
          --e;
        }
      }
      f &= 0x000fffffffffffffl;
      e += 1023;
      {
        long dst;
        if (e >= 2047) {
          dst = (s | dMAX370l);
        }
        else if (e <= 0) {
          // Exponents at or below zero give signed zero.
          dst = (s);
        }
        else 
          dst = (s | e << 52 | f);
        return dst;
      }
    }
  }

  /**
   * IEEE single to 370 single. Example: 0x3F800000 has e=0 and f=0x01000000 once the implicit 1 is
   * restored. The carry test makes f=0x100000 and e=1, giving 65<<24 | 0x100000 = 0x41100000.
   */
  public static final int fIEEEto370(int src) {
    if ((src & 0x7fffffffl) == 0) // zero--no need to do anything!
      return src;
    int s = src & (0x80000000);
    int e = ((src & 0x7f800000) >> 23) - 127;
    int f = (src & 0x007fffff);
    // The fraction moves to bits 1..23 with the implicit 1 at bit 24, leaving room for the left
    // shift below.
    f <<= 1;
    f |= 0x01000000L;
    // The binary exponent splits into a hex exponent and a 0-3 bit shift: 2^e = 16^(e/4) *
    // 2^(e%4). For negative e the split is taken on the magnitude, e.g. -5 gives hex exponent -1
    // and a right shift of 1.
    if (e >= 0) {
      f <<= (e & 0x03);
      e >>= 2;
    }
    else {
      f >>= ((-e) & 0x03);
      e = -((-e) >> 2);
    }
    // A bit at or above 24 means the fraction is 1 or more in 370 terms, so one hex digit moves
    // into the exponent. Bits shifted out are truncated, not rounded.
    if ((f & 0x0f000000) != 0) {
      f >>= 4;
      e += 1;
    }
    e += 64;

    {
      int dst;
      // Out of range exponents clamp to the largest 370 magnitude with the input's sign, or to
      // signed zero.
      if (e > 127) {
        dst = (s | fMAX370i);
      }
      else if (e < 0) {
        dst = (s);
      }
      else
        dst = (s | e << 24 | f);
      return dst;
    }
  }
  /**
   * Same conversion for doubles, with the implicit 1 at bit 56. Example: 0x3FF0000000000000 gives
   * 0x4110000000000000. Double exponents reach past the 7-bit hex range, so both clamps below can
   * fire.
   */
  public static final long dIEEEto370(long src) {
    if ((src & 0x7fffffffffffffffl) == 0) // zero--no need to do anything!
      return src;
    long s = src & (0x8000000000000000l);
    long e = ((src & 0x7ff0000000000000l) >> 52) - 1023;
    long f = (src & 0x000fffffffffffffl);
    f <<= 4;
    f |= 0x0100000000000000L;
    if (e >= 0) {
      f <<= (int)(e & 0x3);
      e >>= 2;
    }
    else {
      f >>= (int)((-e) & 0x03);
      e = -((-e) >> 2);
    }
    if ((f & 0x0f00000000000000l) != 0) {
      f >>= 4;
      e += 1;
    }
    e += 64;

    {
      long dst;
      if (e > 127) {
        dst = (s | dMAX370l);
      }
      else if (e < 0) {
        dst = (s);
      }
      else
        dst = (s | e << 56 | f);
      return dst;
    }
  }

  /**
   * Read once when the class loads; only the native* methods depend on it.
   */
  private static boolean LITTLE_ENDIAN = RuntimeEnvironment.isLittleEndian();

  /**
   * Always little endian whatever the platform, with data[0] as the low byte. Needs at least four
   * bytes; any beyond those are ignored. Masking with 0xFF stops each byte from sign extending.
   */
  public static final int bytesToInt(byte data[]) {
    return ((data[3] & 0xFF) << 24) | ((data[2] & 0xFF) << 16) |
           ((data[1] & 0xFF) << 8) | ((data[0] & 0xFF));
  }   

  public static final int bytesToInt(byte data[], int offset) {
    return ((data[3+offset] & 0xFF) << 24) | ((data[2+offset] & 0xFF) << 16) |
           ((data[1+offset] & 0xFF) << 8) | ((data[0+offset] & 0xFF));
  }   

  /**
   * Inverse of bytesToInt: little endian, with data[0] lowest.
   */
  public static final byte[] intToBytes(int number) {
    byte data[] = new byte[4];
    data[0] = (byte)( number        & 0xFF);
    data[1] = (byte)((number >> 8)  & 0xFF);
    data[2] = (byte)((number >> 16) & 0xFF);
    data[3] = (byte)((number >> 24) & 0xFF);
    return data;
  }

  /**
   * Little endian like bytesToInt; needs at least eight bytes.
   */
  public static final long bytesToLong(byte data[]) {
    return ((data[7] & 0xFFl) << 56) | ((data[6] & 0xFFl) << 48) |
             ((data[5] & 0xFFl) << 40) | ((data[4] & 0xFFl) << 32) |
             ((data[3] & 0xFFl) << 24) | ((data[2] & 0xFFl) << 16) |
             ((data[1] & 0xFFl) << 8)  | ((data[0] & 0xFFl));
  }
  public static final byte[] longToBytes(long number) {
    byte data[] = new byte[8];
    data[0] = (byte)( number        & 0xFFL);
    data[1] = (byte)((number >> 8)  & 0xFFL);
    data[2] = (byte)((number >> 16) & 0xFFL);
    data[3] = (byte)((number >> 24) & 0xFFL);
    data[4] = (byte)((number >> 32) & 0xFFL);
    data[5] = (byte)((number >> 40) & 0xFFL);
    data[6] = (byte)((number >> 48) & 0xFFL);
    data[7] = (byte)((number >> 56) & 0xFFL);

    return data;
  }   

  public static final int nativeBytesToInt(byte data[]) {
    // The byte array is read in the platform's native byte order: on a little
    // endian machine the low order byte is data[0], otherwise it is data[3].

    if (LITTLE_ENDIAN)
      return ((data[3] & 0xFF) << 24) | ((data[2] & 0xFF) << 16) |
           ((data[1] & 0xFF) << 8) | ((data[0] & 0xFF));
    else
      return ((data[0] & 0xFF) << 24) | ((data[1] & 0xFF) << 16) |
           ((data[2] & 0xFF) << 8) | ((data[3] & 0xFF));
  }   

  public static final int nativeBytesToInt(byte data[], int offset) {
    // The byte array is read in the platform's native byte order: on a little
    // endian machine the low order byte is data[offset], otherwise data[offset+3].

    if (LITTLE_ENDIAN) {
		return ((data[3+offset] & 0xFF) << 24) | ((data[2+offset] & 0xFF) << 16) |
           ((data[1+offset] & 0xFF) << 8) | ((data[0+offset] & 0xFF));
    }
    else
      return ((data[0+offset] & 0xFF) << 24) | ((data[1+offset] & 0xFF) << 16) |
           ((data[2+offset] & 0xFF) << 8) | ((data[3+offset] & 0xFF));
  }   

  public static final byte[] nativeIntToBytes(int number) {
    // The bytes are returned in the platform's native byte order: on a little
    // endian machine the lowest order byte is the FIRST byte of the array,
    // otherwise it is the LAST byte.
    byte data[] = new byte[4];
    if (LITTLE_ENDIAN) {
      data[0] = (byte)( number        & 0xFF);
      data[1] = (byte)((number >> 8)  & 0xFF);
      data[2] = (byte)((number >> 16) & 0xFF);
      data[3] = (byte)((number >> 24) & 0xFF);
    }
    else {
      data[0] = (byte)((number >> 24) & 0xFF);
      data[1] = (byte)((number >> 16) & 0xFF);
      data[2] = (byte)((number >> 8)  & 0xFF);
      data[3] = (byte)( number        & 0xFF);
    }

    return data;
  }

  /**
   * Only the low count bytes of number are kept. With count above 8 the extra high-order bytes
   * copy the sign, because >> is arithmetic. A count of 0 gives an empty array.
   */
  public static final byte[] nativeLongToGivenBytes(long number, int count) {
    // At entry, the given number is assumed to be in "native order", i.e.
    // least significant byte down to most significant byte from bit 0 up.
    // We return the result as an array of bytes (bytes[0] to bytes[count-1]).

    byte data[] = new byte[count];

    for (int i = 0; i < count; ++i) {

      if (LITTLE_ENDIAN) {
        data[i] = (byte)( 0x00000000000000FF & ( number ));
        number >>= 8;
      }
      else {
        data[count-i-1] = (byte)( 0x00000000000000FF & ( number ));
        number >>= 8;
      }
    }
    return data;
  }

  public static final long nativeBytesToLong(byte data[]) {
    // The byte array is read in the platform's native byte order: on a little
    // endian machine the low order byte is data[0], otherwise it is the last byte.

    long number = 0x0000000000000000;
    // Any length is accepted and bytes are zero extended. With more than eight bytes only the
    // eight lowest-order ones survive the shifts, and an empty array gives 0.
    int len = data.length;

    if (LITTLE_ENDIAN) {
      // Reading from the last byte first leaves data[0] in the lowest position.
      for (int i = 0; i < len; ++i) {
        number <<= 8;
        number |= (data[len-i-1] & 0xFFL);
      }
    }
    else {
      for (int i = 0; i < len; ++i) {
        number <<= 8;
        number |= (data[i] & 0xFFL);
      }
    }

    return number;
  }

  public static final byte[] nativeLongToBytes(long number) {
    // The bytes are returned in the platform's native byte order: on a little
    // endian machine the lowest order byte is the FIRST byte of the 8 byte array,
    // otherwise it is the LAST byte.

    byte data[] = new byte[8];

    if (LITTLE_ENDIAN) {
      data[0] = (byte)( number        & 0xFFL);
      data[1] = (byte)((number >> 8)  & 0xFFL);
      data[2] = (byte)((number >> 16) & 0xFFL);
      data[3] = (byte)((number >> 24) & 0xFFL);
      data[4] = (byte)((number >> 32) & 0xFFL);
      data[5] = (byte)((number >> 40) & 0xFFL);
      data[6] = (byte)((number >> 48) & 0xFFL);
      data[7] = (byte)((number >> 56) & 0xFFL);
    }
    else {
      data[7] = (byte)( number        & 0xFFL);
      data[6] = (byte)((number >> 8)  & 0xFFL);
      data[5] = (byte)((number >> 16) & 0xFFL);
      data[4] = (byte)((number >> 24) & 0xFFL);
      data[3] = (byte)((number >> 32) & 0xFFL);
      data[2] = (byte)((number >> 40) & 0xFFL);
      data[1] = (byte)((number >> 48) & 0xFFL);
      data[0] = (byte)((number >> 56) & 0xFFL);
    }

    return data;
  }

  /**
   * Hex is tested before binary, so "0x1B" stays hex while "11B" is binary. A leading 0 means
   * octal, so "010" is 8 and "09" throws. Non-decimal digits build up in int arithmetic with no
   * overflow check, so "0xFFFFFFFF" returns -1. A minus sign is accepted only on the plain decimal
   * path.
   */
  public static int parseInt(String value) throws NumberFormatException {
    /**
    * Returns the Integer value of the string.
    * This method (parseInt) uses Integer.parseInt() method to return the
    *  correct value of the passed string. The passed string is 'null checked'
    *  (i.e. if it is null, then an exception is thrown) and it is 'space filtered'
    *  (i.e. trimmed for spaces, so that parseInt() doesn't fail if the passed string
    *  contains a space.)
    * We further extend Integer.parseInt() by allowing a hex number to be passed
    *  which is preceded by $, or 0x, or suffixed by H.   Also, binary (base 2) may
    *  be passed.  This is represented by a string starting with 0B, % or suffixed by
    *  B.  Octal (base 8) is represented by an integer starting with 0 or &, or
    *  suffixed by O.
    * @param value java.lang.String
    * @return int
    * @exception java.lang.NumberFormatException
    */
    if (value == null)
      throw new NumberFormatException("Null string=" + value);

    int result = 0;

    value = value.trim();  // remove leading/trailing whitespace
    int valueLength = value.length();

    if (valueLength == 0) {
      throw new NumberFormatException("Null or zero length string=" + value);
    }
    else {
      boolean opt1 = false;  // could be 0x or 0X prefix
      boolean opt2 = false;  // could be h or H suffix
      boolean opt3 = false;  // could be $ prefix

      char c1 = value.charAt(0);
      char c2;
      if (valueLength > 1)
        c2 = value.charAt(1);
      else
        c2 = ' ';
      char ce = value.charAt(valueLength-1);

      // || stops at the first true test, so only one flag is set. For example, "$1Fh" takes the
      // h-suffix path, and its $ is then rejected as a digit.
      if (  ((opt1 = (c1 == '0') && ((c2 == 'x') || (c2 == 'X')))  // 0x or 0X prefix
           ) 
        || (opt2 = ((ce == 'h') || (ce == 'H')))    // h or H suffix
        || (opt3 = (c1 == '$'))                // $ prefix
         ) {

	  int i = 0;

      // A prefix or suffix with no digits, such as "0x" or "h", skips the loop and returns 0.
      if (opt1)       // 0x or 0X prefix
    	  i = 2;
      else if (opt3)  // $ prefix
    	  i = 1;
      else if (opt2)  // h or H suffix
        valueLength -= 1;  // ignore suffix

      char c;
      while (i < valueLength) {
        c = value.charAt(i);
        switch (c) {
          case '0':
          case '1':
          case '2':
          case '3':
          case '4':
          case '5':
          case '6':
          case '7':
          case '8':
          case '9':
            result = (result * 16) + (c - '0');
            break;
          case 'A':
          case 'B':
          case 'C':
          case 'D':
          case 'E':
          case 'F':
            result = (result * 16) + (c - 'A' + 10);
            break;
          case 'a':
          case 'b':
          case 'c':
          case 'd':
          case 'e':
          case 'f':
            result = (result * 16) + (c - 'a' + 10);
            break;
          default:
            throw new NumberFormatException("Bad hex value=" + value);
        }
        ++i;
      }

      }  // 0x or 0X prefix, or h or H suffix, or $ prefix
      else if (  ((opt1 = (c1 == '0') && ((c2 == 'b') || (c2 == 'B')))  // 0B or 0b prefix
           )
        || (opt2 = (c1 == '%'))    // % prefix
           || (opt3 = ((ce == 'b') || (ce == 'B')))  // b or B suffix
         ) {

    	  int i = 0;

        if (opt1)       // 0B or 0b prefix
        	i = 2;
        else if (opt2)  // % prefix
          i = 1;
        else if (opt3)  // B or b suffix
          valueLength -= 1;

        char c;
        while (i < valueLength) {
          c = value.charAt(i);
          switch (c) {
            case '0':
            case '1':
              result = (result * 2) + (c - '0');
              break;
            default:
              throw new NumberFormatException("Bad binary value=" + value);
          }
          ++i;
        }
      }  // 0B or 0b prefix, or % prefix, or
         // B or b suffix

      else {
        opt1 = false;  // could be preceded by a 0 or &
        opt2 = false;  // could be suffixed by o or O
        opt3 = false;  // could be preceded by a # -- we discard this quietly

        if (  ((opt1 = (c1 == '0')) ||
               (opt1 = (c1 == '&')) || 
               (opt2 = ((ce == 'o') || (ce == 'O'))))     // o or O suffix
           ) {
          int i = 0;
          if (opt1)       // 0 or & prefix
            i = 1;
          else if (opt2)  // O or o suffix
            valueLength -= 1;

          char c;
          while (i < valueLength) {
            c = value.charAt(i);
            switch (c) {
              case '0':
              case '1':
              case '2':
              case '3':
              case '4':
              case '5':
              case '6':
              case '7':
                result = (result * 8) + (c - '0');
                break;
              default:
                throw new NumberFormatException("Bad octal value=" + value);
            }
            ++i;
          }
        }  // 0 or &  prefix, or o or O suffix
        else {
          // Whatever remains is left to Integer.parseInt, so a lone # throws there.
          if (c1 == '#')       // we quietly remove the # if it exists
            value = value.substring(1);

          // we still do the null check & call the regular Integer.parseInt()
          // method because it wouldn't be consistent to allow an int value
          // to be passed without a prefix/suffix

          result = Integer.parseInt(value);
        }  // finally allow an integer to be passed

      }  // not hex or binary, but maybe octal? prefixed by 0/&, suffixed by o/O, or plain/#

    }  // not null, but of length > 0

    // At this point, we've either recognized an integer value to be returned,
    // OR we have thrown a NumberFormatException.
    return result;
  }
  
  /**
   * Decimal only. Unlike parseInt, a blank or empty string gives 0; null still throws.
   */
  public static int parseDecimal(String value) throws NumberFormatException {

    if (value == null) {
      throw new NumberFormatException("Null string=" + value);
    }

    value = value.trim();  // remove leading/trailing whitespace
    int valueLength = value.length();

    if (valueLength == 0) {
      return 0;
    }

    return Integer.parseInt(value);
  }
 
}
