/*
 * Library call that renders the text in parameter 0 as hex through String2.stringToHex, stores it
 * in parameter 1 and returns it as a Variable.
 */
package com.welbenex.ecs.libcall;

import com.welbenex.ecs.exec.ICallableProgramGiving;
import com.welbenex.ecs.exec.Variable;
import com.welbenex.ecs.exec.parameterList;
import com.welbenex.ecs.util.String2;

public class ASCII2HEX implements ICallableProgramGiving
{
    @Override
    public Object callGiving(final parameterList param)
    {
        // Three or more parameters select the separator overload, with the separator taken from
        // parameter 2; any further parameters are ignored.
        if ((param != null) && (param.size() >= 3))
        {
            final String ascii = param.getString(0);
            final String separator = param.getString(2);
            final String hex = String2.stringToHex(ascii, separator);
            param.set(1, hex);
            return new Variable(hex);
        }
        // Exactly two parameters use the form without a separator; a null list or fewer than two
        // parameters returns null and changes nothing.
        if ((param != null) && (param.size() == 2))
        {
            final String ascii = param.getString(0);
            final String hex = String2.stringToHex(ascii);
            param.set(1, hex);
            return new Variable(hex);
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
