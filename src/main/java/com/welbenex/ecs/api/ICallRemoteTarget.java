package com.welbenex.ecs.api;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * A program that another host offers to CALL over RMI, bound by its name in that host's RMI
 * registry. It takes the USING list as serializable values and answers the CALL's result.
 */
public interface ICallRemoteTarget extends Remote {

	public Object call(Object[] params) throws RemoteException;
}
