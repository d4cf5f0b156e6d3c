/*
 * Library call that packs the first two characters of parameter 0 into one value. It writes that
 * value's octal digits into parameter 1, padded on the left with zeros to parameter 1's size, and
 * returns them.
 */
package com.welbenex.ecs.libcall;

import com.welbenex.ecs.exec.ICallableProgramGiving;
import com.welbenex.ecs.exec.Variable;
import com.welbenex.ecs.exec.parameterList;

public class ASCII2OCTAL implements ICallableProgramGiving
{
    @Override
    public Object callGiving(final parameterList param)
    {
        if ((param == null) || (param.size() < 2))
            return null;
        final int destLength = param.getSize(1);
        final String ascii = param.getString(0);
        int value = 0;
        char lowByte = 0;
        char highByte = 0;
        // A short or null string leaves the unread characters at 0, so "A" gives 65 << 8 = 16640
        // and null gives 0.
        try
        {
            highByte = ascii.charAt(0);
            lowByte = ascii.charAt(1);
        }
        catch (final Exception e)
        {
        }
        // Example: "AB" gives (65 << 8) | 66 = 16706, which is octal "40502", padded to "040502"
        // for a six-byte parameter 1; a longer result is not cut here.
        value = (highByte << 8) | lowByte;
        try
        {
            String resultString = Integer.toString(value, 8);
            int count = destLength - resultString.length();
            while (count > 0)
            {
                resultString = "0" + resultString;
                count--;
            }
            param.set(1, resultString);
            return new Variable(resultString);
        }
        catch (final Throwable t)
        {
        }
        return null;
    }

    @Override
    public Object callGiving()
    {
        return callGiving(null);
    }

    @Override
    public void call()
    {
        call(null);
    }

    @Override
    public void call(final parameterList param)
    {
        callGiving(param);
    }

    @Override
    public void cancel()
    {

    }

    @Override
    public String redirectCall()
    {
        return null;
    }
}
