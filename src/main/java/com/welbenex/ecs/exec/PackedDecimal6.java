/*
 * Writes and reads a packed decimal field, two digit nibbles per byte, at pointerAddress in
 * pointerMemory. calcPadding decides whether an extra nibble precedes the digits; flushToMemoryNow
 * turns the current value into text and writes its digits high nibble first, placing the sign
 * first or last by signPosition, and fillFromMemoryNow walks the same bytes back into digit text
 * with a point. Both rely on picLength, place, scale, signPosition and usePadding describing the
 * same layout. initData overwrites the sign byte after the inherited initialisation.
 */
package com.welbenex.ecs.exec;

/**
 * An implementation of a packed decimal COBOL format
 * We use this class to access the memory of type 'S9(5)...'
 */
public final class PackedDecimal6 extends PackedDecimal implements
    Cloneable, comparableByteArray {

  @Override
  public final String getClassName() {
    return "com.welbenex.ecs.exec.PackedDecimal6";
  }

  @Override
  public final String getUsage() {
    return "PackedDecimal6";
  }
  
  public PackedDecimal6() {
    super();
  }
  
  public PackedDecimal6(VarInit pic) {
    super(pic);
  }
  
  /**
   * Padding is set when the digits plus an optional sign nibble would be odd, so the nibbles fill
   * whole bytes: 5 unsigned digits get a pad (6 nibbles), 4 signed digits get one too (pad, sign,
   * 4 digits). This method only sets the flag, never clears it.
   */
  protected final void calcPadding(){
    if ((picLength & 0x01) == 1){  
      if (signPosition == 0) {  // odd length
        usePadding = true;
      }
    }
    else {  // even length
      if (signPosition != 0) {
        usePadding = true;
      }
    }    
  }

  public final void flushToMemoryNow() {
    try {
      // place is saved because the scale step below lowers it for the duration of the write; it is
      // put back at the end.
      byte bufferPlace = place;
      Bignum storeValue = value;
      // With a positive scale the value is shifted by scale digits, to the right when place is
      // positive, with place reduced to match, and to the left otherwise.
      if (scale > 0) {
        if (place > 0) {
          storeValue = value.movePointRight(scale);
          place -= scale;
        }
        else {
          storeValue = value.movePointLeft(scale);
        }
      }
      boolean negative = false;
      String absbuffer = storeValue.toString();
      int length = absbuffer.length();
      // The text is reduced to unsigned digits and an optional point: "0." and "-0." lose their
      // zero so the point sits at index 0, and a minus only sets negative; "-0.5" becomes ".5"
      // with negative true.
      if (length > 2 && absbuffer.startsWith("0.")) {
        absbuffer = absbuffer.substring(1);
        length--;
      }
      else if (length > 1 && absbuffer.charAt(0) == '-') {
        negative = true;
        if (length > 3 && absbuffer.startsWith("-0.")) {
          absbuffer = absbuffer.substring(2);
          length -= 2;
        }
        else {
          absbuffer = absbuffer.substring(1);
          length--;
        }
      }
      byte byteLow = 0x0e;
      byte byteHigh = 0x0e;
      int store = 0;
      boolean storingNibble = false;
      int decimal = absbuffer.indexOf('.');
      if (decimal < 0) {
        decimal = length;
      }
      int rightMost = this.picLength;
      // load is the text index of the first digit to write, lining the point up with place:
      // picLength 5, place 2 and "3.4" give decimal 1 and load -2, so the loop writes 0,0,3,4,0;
      // indices below zero or past the end give '0'.
      int load = decimal - (rightMost - place);
      boolean leading = signPosition == 2 || signPosition == 4;
      boolean trailing = signPosition == 3 || signPosition == 5;
      // A leading sign takes the first high nibble, so the next nibble goes into the low half.
      if (leading) {
        byteLow = charToNibble(negative ? '-' : '+');
        storingNibble = true;
      }
      // The pad nibble goes before the digits; when a leading sign already holds the high half,
      // the pad becomes a zero low half and that first byte is written at once.
      if (usePadding) {
        if (!storingNibble) {
          byteLow = 0x30;
        }
        else {
          byteHigh = 0;
          pointerMemory.setByte(pointerAddress + store, (byte)((byteLow << 4) | byteHigh));
          store++;
        }
        storingNibble = !storingNibble;
      }
      // Digits alternate between the high half, held in byteLow, and the low half, held in
      // byteHigh; a byte is written only once its low half is set.
      for (int i = 0; i < this.picLength; i++) {
        char c;
        if (load >= 0) {
          // Steps over the point so it never becomes a nibble.
          if (load == decimal) {
            load++;
          }
          c = (load >= length ? '0' : absbuffer.charAt(load));
        }
        else {
          c = '0';
        }
        if (!storingNibble) {
        
          byteLow = charToNibble(c);
        }
        else {
          byteHigh = charToNibble(c);
          pointerMemory.setByte(pointerAddress + store, (byte)((byteLow << 4) | byteHigh));
          store++;
        }
        storingNibble = !storingNibble;
        load++;
      }
      // An odd nibble count leaves a high half pending: its low half takes a trailing sign, else
      // 0x0f when signPosition is 0 and 0x0e otherwise.
      if (storingNibble) {
        if (trailing) {
          byteHigh = (negative ? charToNibble('-') : charToNibble('+'));
        }
        else {
          byteHigh = (signPosition == 0 ? (byte)0x0f : 0x0e);
        }
        pointerMemory.setByte(pointerAddress + store, (byte)((byteLow << 4) | byteHigh));
      }
      else if (trailing) {
        byteLow = (negative ? charToNibble('-') : charToNibble('+'));
        byteHigh = 0x0e;
        pointerMemory.setByte(pointerAddress + store, (byte)(byteHigh | (byteLow << 4)));
      }
      place = bufferPlace;
    }
    catch (Exception e) {
      CobolException.runtimeError("Error in PACKED-DECIMAL-6 storage of " + getQualifiedCobolName(), e);
    }
  }  
  
  /**
   * Digits map to 0 to 9, '+' to 15 and '-' to 13; any other character gives 14.
   */
  protected byte charToNibble(char c) {
    switch(c) {
    case '0': return (byte)0;
    case '1': return (byte)1;
    case '2': return (byte)2;
    case '3': return (byte)3;
    case '4': return (byte)4;
    case '5': return (byte)5;
    case '6': return (byte)6;
    case '7': return (byte)7;
    case '8': return (byte)8;
    case '9': return (byte)9;
    case '+': return (byte)15;
    case '-': return (byte)13;
  }
  return (byte)14;    

 }   
  
  /**
   * 12 gives '+', 11 gives PD_NUMPROCB2 and 13 gives '-'; any other non-digit, 15 included, gives
   * a space.
   */
  protected char nibbleToChar(byte b) {
    switch(b) {
    case 0: return '0';
    case 1: return '1';
    case 2: return '2';
    case 3: return '3';
    case 4: return '4';
    case 5: return '5';
    case 6: return '6';
    case 7: return '7';
    case 8: return '8';
    case 9: return '9';
    case 12: return '+';
    case 11: return PD_NUMPROCB2;
    case 13: return '-';
    }
    return ' '; 
  }  
  
  
  public final void fillFromMemoryNow() {
    try {
      byte temporaryPlace = place;
      // temporaryPlace repeats the place reduction applied when a scaled value was written.
      if (scale > 0 && place > 0) {
        temporaryPlace -= scale;
      }
      boolean negative = false;
      boolean decimalFound = false;
      boolean digitFound = false;
      int load = 0;
      byte lowNibble = 0;
      // decimal counts the digit nibbles before the point, one more when a pad nibble comes first.
      int decimal = this.picLength - temporaryPlace;
      if (usePadding) {
        decimal++;
      }
      int itemSizeTimes2 = itemSize * 2;
      int resultCounter = 0;
      // fillArray is made once per instance and reused; it holds the leading slot, two digits per
      // byte and the point.
      if (fillArray == null) {
        fillArray = new char[itemSizeTimes2 + 4];
      }
      // Slot 0 holds '0' and becomes '-' once any nibble tests negative.
      fillArray[resultCounter++] = '0';
      byte nibble;
      for (int i = 0; i < itemSizeTimes2; i++) {
        // Even steps read the next byte and split it; odd steps use the saved low half.
        if ((i & 1) == 0) {
          nibble = pointerMemory.getByte(pointerAddress + load);
          load++;
          lowNibble = (byte)(nibble & 0xf);
          nibble = (byte)((nibble >> 4) & 0xf);
        }
        else {
          nibble = lowNibble;
        }
        if (isSignNegative(nibble)) {
          negative = true;
        }
        else if (nibble == 0x0e && !decimalFound && usePadding) {
          decimal++;
        }
        // The point goes in once the digits copied equal decimal: with picLength 5, place 2 and no
        // padding, after the third digit.
        if ((resultCounter - 1) == decimal) {
          decimalFound = true;
          fillArray[resultCounter++] = '.';
        }
        if (nibble >= 0 && nibble <= 9) {
          fillArray[resultCounter++] = (char)('0' + nibble);
          digitFound = true;
        }
      }
      // A point is always present, at the end if the loop never reached decimal.
      if (!decimalFound) {
        fillArray[resultCounter++] = '.';
      }
      if (negative) {
        fillArray[0] = '-';
      }
      // With no digit nibble at all the value becomes a fresh Bignum flagged as not numeric.
      if (!digitFound) {
        if (LogSetup.IS_LOGGING_INFO) {
          LogSetup.LOGGER.info("No digit found in move to numeric string using 0");
        }
        value = BignumUtils.newBignum();
        value.setiAmNotNumeric(true);
        dirty = false;
      }
      else {
        value = BignumUtils.newBignum(fillArray, resultCounter);
      }
      numericString = null;
      // Undoes the scale shift made when the value was written.
      if (scale > 0) {
        value.movingPoint(scale,temporaryPlace);
      }
    }
    catch (Exception e) {
      CobolException.runtimeError("Error in PACKED-DECIMAL-6 retrieval of " + getQualifiedCobolName(), e);
    }  
  }  
  
  
  @Override
  public int getArgumentType() {
    return 10;
  }

  @Override
  public int getType() {
    return getBasicType(720);
  }
  
  @Override
  public void initData() {
    // end is taken before super.initData(); the sign byte is then written whole, 0x0c in the last
    // byte for a trailing sign or the first for a leading one, and 0x0f in the last byte when
    // unsigned.
    int end = pointerAddress + length();
    super.initData();
    if (signPosition == 3 || signPosition == 5) {
      pointerMemory.setByte(end - 1, (byte)0x0c);
    }
    else if (signPosition == 2 || signPosition == 4) {
      pointerMemory.setByte(pointerAddress, (byte)0x0c);
    }
    else if (signPosition == 0) {
      
      pointerMemory.setByte(end - 1, (byte)0x0f);
    } 
  }
  
}
