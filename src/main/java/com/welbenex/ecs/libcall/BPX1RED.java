/*
 * Library call that hands back the next line of a file opened through BPX1OPN, copying it into the
 * caller's buffer. It reports the length in parameter 4 and the status in parameter 5. The
 * per-handle counter in BPX1OPN.filesReadCount picks the line, so successive calls walk the file
 * one line at a time.
 */
package com.welbenex.ecs.libcall;

import com.welbenex.ecs.exec.DataPointer;
import com.welbenex.ecs.exec.ICallableProgramGiving;
import com.welbenex.ecs.exec.Memory;
import com.welbenex.ecs.exec.UnbufferedMemory;
import com.welbenex.ecs.exec.Variable;
import com.welbenex.ecs.exec.parameterList;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Read data from a file
 */
public class BPX1RED implements ICallableProgramGiving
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
        int readBytes = -1;
        try
        {
            final int fileHandle = param.getVariable(0).toInt();
            final String path = BPX1OPN.fileHandles.get(fileHandle);
            final int dataSize = param.getVariable(3).toInt();
            String lineRead = null;
            final AtomicInteger readLinesPerFile = BPX1OPN.filesReadCount.get(fileHandle);
            try
            {
                // The whole file is re-read as UTF-8 on every call. Each line gets the platform
                // line separator back, so a returned line keeps its terminator unless it is
                // truncated.
                final List<String> lines = Files.readAllLines(Path.of(path), StandardCharsets.UTF_8);
                for (int i = 0; i < lines.size(); i++)
                {
                    final String line = lines.get(i);
                    lines.set(i, line + System.lineSeparator());
                }
                if (lines.size() > readLinesPerFile.get())
                {
                    lineRead = lines.get(readLinesPerFile.getAndIncrement());
                    if (lineRead.length() > dataSize && dataSize != 0)
                    {
                        lineRead = lineRead.substring(0, dataSize);
                    }
                    readBytes = lineRead.length();
                }
                else
                {
                    // Past the last line the call reports 0 bytes with status 0 and leaves the
                    // buffer untouched.
                    readBytes = 0;
                    lineRead = null;
                    statusCode = 0;
                }
            }
            catch (final Exception e)
            {
                // An unknown handle, whose path or counter is null, or an unreadable file ends
                // here with -1 for both length and status.
                statusCode = -1;
                readBytes = -1;

            }
            if (lineRead != null)
            {
                final Variable ws_record = new Variable();
                // A dataSize-byte Variable (the line's length when dataSize is 0) is pointed at the
                // caller's buffer in parameter 1, so move copies the line into that buffer.
                final Memory _memory = new UnbufferedMemory(Math.max(dataSize, readBytes), "getmem.Wrk");
                _memory.alwaysFlush = true;
                ws_record.declare(_memory, 0, Math.max(dataSize, readBytes), "WS-RECORD", null, null, null, null, null, 0);
                ws_record.setAddressToPointer((DataPointer)param.getVariable(1));
                ws_record.move(lineRead);
            }
        }
        catch (final Exception e)
        {
            statusCode = -1;
            readBytes = -1;
        }
        // Both outputs are written even after a failure, and the returned Variable is 0 in every
        // case.
        param.set(4, readBytes);
        param.set(5, statusCode);
        return new Variable(Integer.valueOf(0));
    }

}
