package com.welbenex.ecs.exec;

/**
*The <code>CompD2</code> provides the logic for
*Comp-D2 usage, a non-standard Mainframe
*construct that behaves like Display
*data except that each digit is stored
*as its binary value (0-9) and the sign
*byte is 0x0C (positive) or 0x0D (negative).
*/

public class CompD2 extends BignumType implements Cloneable, comparableByteArray
{

private static boolean displayInternal = false;
static
{
String displaytype = RuntimeEnvironment.getGlobalParameter("display.d");
if ( displaytype != null && displaytype.length() > 0 )
    {
    displaytype = displaytype.toUpperCase();
    if ( displaytype.charAt(0) == 'I' )
        {
        displayInternal = true;
        }
    }
}

public static final String positiveDigits = new StringBuffer(10)
    .append('\u0000').append('\u0001').append('\u0002').append('\u0003')
    .append('\u0004').append('\u0005').append('\u0006').append('\u0007')
    .append('\u0008').append('\u0009').toString();
public static final String unsignedDigits = positiveDigits;
public static final String negativeDigits = positiveDigits;

public final String getClassName()
{
return "com.welbenex.ecs.exec.CompD2";
}

public final String getUsage()
{
return "CompD2";
}

public static final char positiveChar = '\f';
public static final char negativeChar = '\r';
public static final char decimalChar  = '.';

public static final byte positiveByte = 0x0c;
public static final byte negativeByte = 0x0d;
public static final byte decimalByte  = '.';

public static final char positiveArray[] = new char[10];
public static final char unsignedArray[] = new char[10];
public static final char negativeArray[] = new char[10];
public static final byte positiveByteArray[] = new byte[10];
public static final byte unsignedByteArray[] = new byte[10];
public static final byte negativeByteArray[] = new byte[10];

private static final char indexPositive[] = new char[256];
private static final char indexNegative[] = new char[256];

static
{
setDatatype();
}

/**
*Call this function to set the application
*specific information for the data class.
*This includes:
*
*<br>Digit arrays for each sign convention.
*<br>Lookup tables from stored digit to character digit.
*/
public static void setDatatype()
{
int length,i;

for (i = 0; i < 256; i++)
    {
    indexPositive[i] = '\u0000';
    indexNegative[i] = '\u0000';
    }
length = positiveDigits.length();
for (i = 0; i < length; i++)
    {
    indexPositive[positiveDigits.charAt(i)] = (char) (i + 48);
    positiveArray[i] = positiveDigits.charAt(i);
    positiveByteArray[i] = (byte) positiveDigits.charAt(i);
    }
length = unsignedDigits.length();
for (i = 0; i < length; i++)
    {
    indexPositive[unsignedDigits.charAt(i)] = (char) (i + 48);
    unsignedArray[i] = unsignedDigits.charAt(i);
    unsignedByteArray[i] = (byte) unsignedDigits.charAt(i);
    }
length = negativeDigits.length();
for (i = 0; i < length; i++)
    {
    indexNegative[negativeDigits.charAt(i)] = (char) (i + 48);
    negativeArray[i] = negativeDigits.charAt(i);
    negativeByteArray[i] = (byte) negativeDigits.charAt(i);
    }
}

/**
*Call this function to ensure the ODO parent 
*correctly has the size for this component.
*/
public final Numeric odoNumeric()
{
Variable odo = findOdo();
if (odo != null)
    {
    int newsize;
    newsize = odo.itemSize * odo.occurs();
    odo = odo.parent;
    newsize -= odo.itemSize;	// Note how much group has changed.
    odo.itemSize += newsize;
    odo = odo.parent;
    while (odo != null)	// Ensure all parent groups know their new size.
	{
	newsize *= odo.maxIndex;
	odo.itemSize += newsize;
	odo = odo.parent;
	}
    }
return this;
}


public CompD2()
{
super();
}

public CompD2(VarInit pic)
{
super(pic);
}

public int getUsageNumber()
{
return 35;
}

public final void fillFromMemoryNow()
{
try {
numericString = null;
int startpos = pointerAddress;
long l=0;
boolean isplus=true;	// Default, unsigned, and positive
int digits = 0;
int i=0;
int c;
i = 0;
while (i < this.length())
    {
    switch (this.pointerMemory.getByte(startpos++))
	{
	case 0:	// Skip leading zero bytes.
	    i++;
	    break;
	default:
	    startpos--;
	    digits = this.length() - i;	// Remaining digits. (we don't know zero suppression yet)
	    while (i < this.length())
		{
		c = this.pointerMemory.getByte(startpos++);
		switch (c)
		    {
		    case 0: l *= 10; break;
		    case 1: l *= 10; l += 1; break;
		    case 2: l *= 10; l += 2; break;
		    case 3: l *= 10; l += 3; break;
		    case 4: l *= 10; l += 4; break;
		    case 5: l *= 10; l += 5; break;
		    case 6: l *= 10; l += 6; break;
		    case 7: l *= 10; l += 7; break;
		    case 8: l *= 10; l += 8; break;
		    case 9: l *= 10; l += 9; break;
		    case 13:
			isplus = false;
			digits--;	// Not a digit we'll count.
			break;
		    default:
			digits--;	// Not a digit we'll count.
			break;
		    }
		i++;
		}
	    }
    }
if (this.scale > 0 && this.place==0)
    {
    l *= BignumUtils.powTen(this.scale);
    }
this.value = BignumUtils.newBignum((isplus?l:(-l)), this.place, digits);
} catch (Exception e) {
    CobolException.runtimeError("Error in Comp-D2 retrieval of " + getQualifiedCobolName(), e);
    }
}

public final void flushToMemoryNow()
{
try {
int bigPlace;
long myLong;
if (this.scale > 0 && this.place==0)
    {
    bigPlace = this.scale;
    }
else
    {
    bigPlace = this.place;
    }

myLong = value.getLong(bigPlace);
int startPos = pointerAddress;
int endPos = startPos + length(this.pointerMemory.getTopOfMemory() - startPos);
long l = myLong;

boolean isPlus = true;
if (l < 0)
    {
    isPlus = false;
    l = (-l);
    }
switch (signPosition)
    {
    case 0:	// unsigned
	while (endPos > startPos)
	    {
	    this.pointerMemory.setByte(--endPos, unsignedByteArray[(int) (l%10)]);
	    l /= 10;
	    }
	break;
    case 2:	// sign carried in the first byte
	startPos++;
	while (endPos > startPos)
	    {
	    this.pointerMemory.setByte(--endPos, unsignedByteArray[(int) (l%10)]);
	    l /= 10;
	    }
	this.pointerMemory.setByte(--startPos, isPlus ? positiveByteArray[(int) (l%10)] : negativeByteArray[(int) (l%10)]);
	break;
    case 3:	// sign carried in the last byte
	this.pointerMemory.setByte(--endPos, isPlus ? positiveByteArray[(int) (l%10)] : negativeByteArray[(int) (l%10)]);
	l /= 10;
	while (endPos > startPos)
	    {
	    this.pointerMemory.setByte(--endPos, unsignedByteArray[(int) (l%10)]);
	    l /= 10;
	    }
	break;
    case 4:	// separate sign byte first
	this.pointerMemory.setByte(startPos++, (isPlus ? positiveByte : negativeByte));
	while (endPos > startPos)
	    {
	    this.pointerMemory.setByte(--endPos, unsignedByteArray[(int) (l%10)]);
	    l /= 10;
	    }
	break;
    case 5:	// separate sign byte last
	this.pointerMemory.setByte(--endPos, (isPlus ? positiveByte : negativeByte));
	while (endPos > startPos)
	    {
	    this.pointerMemory.setByte(--endPos, unsignedByteArray[(int) (l%10)]);
	    l /= 10;
	    }
	break;
    }
} catch (Exception e) {
    CobolException.runtimeError("Error in COMP-D2 storage of " + getQualifiedCobolName(), e);
    }
}

public final String toNumericString()
{
if (!this.dirty)
   {
   this.updateFromMemory(false);
   }
if (numericString != null)
   {
   return numericString;
   }
String s = this.value.toString();
int len = this.length();
if (signPosition == 4
    || signPosition == 5)
    {
    len--;
    }
if (s.charAt(0) == '-')
    {
    len++;
    int pad = len - s.length();
    if (pad > 0)
	{
	char buf[] = new char[len];
	buf[0] = '-';
	int slen = s.length();
	int soff = pad + 1;
	int i;
	for (i = 1; i <= pad; i++)
	    {
	    buf[i] = '0';
	    }
	for (i = 1; i < slen; i++)
	    {
	    buf[soff++] = s.charAt(i);
	    }
	if (alwaysFlush)
	    {
	    return new String(buf);
	    }
	numericString = new String(buf);	// for next time
	return numericString;
	}
    }
else
    {
    int pad = len - s.length();
    if (pad > 0)
	{
	int slen = s.length();
	char buf[] = new char[len];
	int soff = pad;
	int i;
	for (i = 0; i < pad; i++)
	    {
	    buf[i] = '0';
	    }
	for (i = 0; i < slen; i++)
	    {
	    buf[soff++] = s.charAt(i);
	    }
	if (alwaysFlush)
	    {
	    return new String(buf);
	    }
	numericString = new String(buf);	// for next time
	return numericString;
	}
    }
numericString = s;
return s;
}

public final String toDisplayString()
{
if (displayInternal)
    {
    return this.toString();
    }
else
    {
    return super.toDisplayString();
    }
}

public final String toInspectString()
{
if (!this.dirty)
   {
   this.updateFromMemory(false);
   }
return this.value.toString();	// Not numericString!
}

public final int getAcceptSize()
{
int len = this.length();
if (signPosition == 2
    || signPosition == 3)
    {
    len++;
    }
if (this.place > 0)
    {
    len++;
    }
return len;
}

public final void calcStoreSize()
{
storeSize = this.length();
if (signPosition == 4
    || signPosition == 5)
    {
    storeSize--;
    }
}

public int getType()
{
return getBasicType(912);
}
}
