package com.welbenex.ecs.api;

import com.welbenex.ecs.exec.EzasoketContext;

/**
 * The environment of a running program, as a called routine sees it.
 */
public interface IProgramEnvironment {

	/** The sockets state (EZASOKET) of this program. */
	public EzasoketContext getEzasoketContext();

	/** Sets the condition code of the run (CONDITION_CODE). */
	public void setCC(int code);

	/** True when the program runs inside a transaction environment. */
	public boolean isExecutingInTransactionEnvironment();

	/** The JMS connection kept under a queue manager name (null for the default one). */
	public Object getJMSConnection(String queueManagerName);

	public void setJMSConnection(String queueManagerName, Object connection);
}
