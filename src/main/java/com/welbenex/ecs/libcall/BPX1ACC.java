/*
 * Library call that checks whether the trimmed path in parameter 1 names a regular file that is
 * both readable and writable. It writes 0 to parameter 3 if so and -1 if not.
 */
package com.welbenex.ecs.libcall;

import com.welbenex.ecs.exec.ICallableProgramGiving;
import com.welbenex.ecs.exec.Variable;
import com.welbenex.ecs.exec.parameterList;

import java.io.File;

/**
 * Check accessibility of a unix file path
 */
public class BPX1ACC implements ICallableProgramGiving
{
    @Override
    public void call() throws Throwable
    {

    }

    @Override
    public void call(final parameterList param) throws Throwable
    {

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

    @Override
    public Object callGiving() throws Throwable
    {
        return null;
    }

    @Override
    public Object callGiving(final parameterList param) throws Throwable
    {

        int statusCode = 0;
        try
        {
            final String path = param.getVariable(1).toString().trim();
            final File file = new File(path);
            // the path must be a regular file that is readable and writable
            if (!(file.isFile() && file.canRead() && file.canWrite()))
            {
                statusCode = -1;
            }
            param.set(3, statusCode);
        }
        catch (final Exception e)
        {
            // A failure while reading the path or setting parameter 3 leaves parameter 3 as it
            // was.
            statusCode = 0;
        }
        statusCode = 0;
        // The returned Variable holds 0 whatever the check found, so callers read the outcome from
        // parameter 3.
        return new Variable(Integer.valueOf(statusCode));
    }
}
