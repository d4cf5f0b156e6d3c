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
	
	String rpname = pname.trim();
	String host=null;
	int p = rpname.indexOf('@');

	if (p >= 0)
	    {
	    // Any ":port" stays in the host, as in "PROG@srv:1099".
	    host = rpname.substring(p+1).trim();
	    rpname = rpname.substring(0,p);
	    }
	else
	    {
	    p = rpname.indexOf(':');
	    if (p >= 0)
		{
		host = rpname.substring(0,p);
		rpname = rpname.substring(p+1);
		}
	    
	    p = rpname.lastIndexOf(':');
	    if (p >= 0)
		{
		String nhost = rpname.substring(p);
		rpname = rpname.substring(0,p);
		host += nhost;
		}
	    }
	    	    
	// the host part of an 'rmi:' name starts with '//'
	
	if (host != null && !host.startsWith("//"))
	    {
	    host = "//" + host;
	    }

	rpname = rpname.trim();

	String remaddr = null;
	
	if (host != null)
	    {
	    remaddr = "rmi:" + host + "/" + rpname;
	    }
	else
	    {
	    remaddr = "rmi:" + rpname;
	    }

	    // Lookup and call failures propagate to the caller.
	    ICallRemoteTarget callable = (ICallRemoteTarget)Naming.lookup(remaddr);
	    Object ret = callable.call(params.toSerializableArray());

	    return ret;


	    }
    }
