/*
 * Library call that closes a handle issued by BPX1OPN by removing it from BPX1OPN's shared path
 * and read-count maps, then writes status 0 to parameter 4.
 */
package com.welbenex.ecs.libcall;

import com.welbenex.ecs.exec.ICallableProgramGiving;
import com.welbenex.ecs.exec.Variable;
import com.welbenex.ecs.exec.parameterList;

public class BPX1CLO implements ICallableProgramGiving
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
            final int fileHandle = param.getVariable(0).toInt();
            // Removing an unknown handle does nothing, so a second close still reports 0. Later
            // BPX1RED or BPX1WRT calls with this handle find no path and report failure.
            BPX1OPN.fileHandles.remove(fileHandle);
            BPX1OPN.filesReadCount.remove(fileHandle);
            param.set(4, statusCode);
        }
        catch (final Exception e)
        {
            statusCode = 0;
        }
        return new Variable(Integer.valueOf(statusCode));
    }

}
