/*
 * Library call that appends a record from the caller's buffer to the file behind a BPX1OPN handle.
 * The handle comes from parameter 0, the buffer pointer from parameter 1 and the length from
 * parameter 3; bytes written go to parameter 4.
 */
package com.welbenex.ecs.libcall;

import com.welbenex.ecs.exec.DataPointer;
import com.welbenex.ecs.exec.ICallableProgramGiving;
import com.welbenex.ecs.exec.Variable;
import com.welbenex.ecs.exec.parameterList;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

public class BPX1WRT implements ICallableProgramGiving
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
        try
        {
            final int fileHandle = param.getVariable(0).toInt();
            final String path = BPX1OPN.fileHandles.get(fileHandle);
            final int dataSize = param.getVariable(3).toInt();
            // A dataSize-byte Variable is re-addressed to the caller's buffer, so getBytes yields
            // that many bytes of the record; no line separator is added.
            final byte data[] = new byte[dataSize];
            final Variable record = new Variable(data);
            record.setAddressToPointer((DataPointer)param.getVariable(1));
            Files.write(Paths.get(path), record.getBytes(), StandardOpenOption.APPEND);
            param.set(4, dataSize);
        }
        catch (final Exception e)
        {
            // An unknown handle, a negative length or a write failure sets parameter 3 to 0 and
            // parameter 4 to -1.
            param.set(3, 0);
            param.set(4, -1);
        }
        return new Variable(Integer.valueOf(0));
    }
}
