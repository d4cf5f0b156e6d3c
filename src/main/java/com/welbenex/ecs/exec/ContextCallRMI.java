/*
 * Turns a program target into an RMI URL, looks it up through java.rmi.Naming and passes the
 * parameters to it as a serializable array, returning the remote call's result.
 */
package com.welbenex.ecs.exec;

import com.welbenex.ecs.api.ICallRemoteTarget;

import java.rmi.Naming;

public class ContextCallRMI implements IContextCall
    {

    public ContextCallRMI()
	{
	}

    public Object call(String pname, int callingConvention, parameterList params, Object optionalResult)
	throws Throwable
	{
	/**
	 * The target is given as program@host[:port]
	 * or as host:program[:port].
	 */
	
	String program = pname.trim();
	String host=null;
	int sep = program.indexOf('@');

	// In the program@host form any port stays in the host part, e.g. PAY@srv:1099 gives host
	// srv:1099 and program PAY.
	if (sep >= 0)
	    {
	    host = program.substring(sep+1).trim();
	    program = program.substring(0,sep);
	    }
	else
	    {
	    sep = program.indexOf(':');
	    if (sep >= 0)
		{
		host = program.substring(0,sep);
		program = program.substring(sep+1);
		}
	    
	    // Takes a trailing :port off the program and appends it to the host.
	    sep = program.lastIndexOf(':');
	    if (sep >= 0)
		{
		String port = program.substring(sep);
		program = program.substring(0,sep);
		host += port;
		}
	    }
	    	    
	// the host part of an 'rmi:' name starts with '//'
	
	if (host != null && !host.startsWith("//"))
	    {
	    host = "//" + host;
	    }

	program = program.trim();

	String url = null;
	
	if (host != null)
	    {
	    url = "rmi:" + host + "/" + program;
	    }
	else
	    {
	    url = "rmi:" + program;
	    }

	    ICallRemoteTarget callable = (ICallRemoteTarget)Naming.lookup(url);
	    return callable.call(params.toSerializableArray());


	    }
    }
