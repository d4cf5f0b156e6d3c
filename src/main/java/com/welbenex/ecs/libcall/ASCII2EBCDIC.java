/*
 * Library call that converts the text in parameter 0 with String2.asciiToEbcdic, writes the result
 * into parameter 1 and also returns it as a Variable.
 */
package com.welbenex.ecs.libcall;

import com.welbenex.ecs.exec.ICallableProgramGiving;
import com.welbenex.ecs.exec.Variable;
import com.welbenex.ecs.exec.parameterList;
import com.welbenex.ecs.util.String2;

public class ASCII2EBCDIC implements ICallableProgramGiving
{
    @Override
    public Object callGiving(final parameterList param)
    {
        // A null list or fewer than two parameters returns null and converts nothing, which is
        // where both argument-less call forms end.
        if ((param == null) || (param.size() < 2))
            return null;
        final String ascii = param.getString(0);
        final String ebcdic = String2.asciiToEbcdic(ascii);
        param.set(1, ebcdic);
        return new Variable(ebcdic);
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
