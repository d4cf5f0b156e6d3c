package com.welbenex.etp.transaction.env.ejb;

import com.welbenex.etp.transaction.link.CommArea;

/**
 * The remote view of a transaction system's LINK dispatcher, looked up by JNDI as
 * "ETPSYSL_&lt;sysid&gt;Remote".
 */
public interface LinkDispatcherRemote {

	/** LINKs to the program with the commarea and answers the commarea it gives back. */
	CommArea link(String transid, String programName, CommArea commArea, String userid, boolean syncOnReturn);
}
