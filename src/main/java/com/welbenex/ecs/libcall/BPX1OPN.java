/*
 * Library call that registers a file's trimmed path under a new integer handle in static maps
 * shared with BPX1RED, BPX1WRT and BPX1CLO. It creates a missing file, refuses a directory, and
 * writes the handle to parameter 4 and the status to parameter 5.
 */
package com.welbenex.ecs.libcall;

import com.welbenex.ecs.exec.ICallableProgramGiving;
import com.welbenex.ecs.exec.Variable;
import com.welbenex.ecs.exec.parameterList;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Open a file and store file handle and status in variables
 */
public class BPX1OPN implements ICallableProgramGiving
{

    /**
     * Maps each handle to its path; shared by every caller in the JVM.
     */
    public static Map<Integer, String> fileHandles = new ConcurrentHashMap<>();
    /**
     * Maps each handle to the number of lines BPX1RED has already returned; it starts at 0 on
     * open.
     */
    public static Map<Integer, AtomicInteger> filesReadCount = new ConcurrentHashMap<>();
    /**
     * Incremented before each use, so the first handle issued is 2.
     */
    private static AtomicInteger lastFileHandle = new AtomicInteger(1);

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
        final int currentHandle = lastFileHandle.incrementAndGet();
        final String path = param.getVariable(1).toString().trim();
        try
        {
            // a directory sets the status code to -1; a missing file is created
            final File file = new File(path);
            // A directory returns early with -1 in parameter 5 and no handle registered, although
            // a handle number has already been used up.
            if (file.isDirectory())
            {
                statusCode = -1;
                param.set(5, statusCode);
                return new Variable(Integer.valueOf(0));
            }
            // A failure while creating the file is ignored, so the handle is still registered and
            // the problem only shows on a later read or write.
            if (!file.isFile())
            {
                file.createNewFile();
            }
        }
        catch (final Exception e)
        {
        }
        BPX1OPN.fileHandles.put(currentHandle, path);
        BPX1OPN.filesReadCount.put(currentHandle, new AtomicInteger(0));
        try
        {
            param.set(4, currentHandle);
            param.set(5, statusCode);
        }
        catch (final Exception e)
        {
            statusCode = 0;
        }
        return new Variable(Integer.valueOf(statusCode));
    }
}
