package com.welbenex.ecs.libcall;

import com.welbenex.ecs.exec.ICallableProgramGiving;
import com.welbenex.ecs.exec.Variable;
import com.welbenex.ecs.exec.parameterList;
import com.welbenex.ecs.exec.smartFile;

import java.io.File;

/**
 * method implements the RENAME function.
 */
public class RENAME implements ICallableProgramGiving
{
	// method implements stub in ICallableProgramGiving. Returns null.
	public Object callGiving() {return null;}
	
	// call method. implemented as stub in ICallableProgramGiving
	public void call() {}
		
    /**
     * method to perform the call of a Callable program.
     * @param param the parameterList with two items. The target and 
     * new name of the file {@link java.io.File}
     * @return 0 if the file is renamed successfully. 1 if an excption occurs,
     * 2 if the file cannot be renamed, as when source file doesn't exist.
     */
    public Object callGiving(parameterList param) 
    {
        // Starts at 1 so an exception before a status is assigned reports 1.
        int statusCode = 1;
    	try
    	{ 
	    	if (param!=null && param.size() >= 2)
	    	{
	    		String oldFilename = param.getString(0);
	    		String newFilename = param.getString(1);
	    		oldFilename = smartFile.convertFilename(oldFilename);
	    		newFilename = smartFile.convertFilename(newFilename);
	    		File oldFile = new File(oldFilename);
	    		File newFile = new File(newFilename);
	    		// renameTo reports failure by returning false rather than throwing, which maps to
	    		// status 2.
	    		if (oldFile.renameTo(newFile))
	    			statusCode = 0;
	    		else
	    			statusCode = 2;
	    	} else
	    	{
	    		// Fewer than two parameters also gives status 2.
	    		statusCode = 2;
	    	}
    	} catch (Exception e) 
    	{
    		statusCode = 1;
    	}
    	// The status goes into the third parameter only when the caller passed one; the return
    	// value always carries it as text.
    	if ( param!=null && param.size() >= 3)
    	{
    		param.set(2, statusCode);
    	}
		return new Variable(String.valueOf(statusCode));
    }
        
    /**
     * method to perform the call of a Callable program.
     * @param param The parameterList to call with. This parameter may be null
     * @see com.welbenex.ecs.exec.ICallableProgram
     */
    public void call(parameterList param) 
    {
        callGiving (param);
    }
    
    /** 
     * method that redirects calls or returns null.
     */
    public String redirectCall() { return null;}
    
    /** method that performs clean-up on the class instance.
     * does nothing.
     */
    public void cancel() 
    {
        // does not have to do anything
    }
}
