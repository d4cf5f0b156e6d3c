package com.welbenex.ecs.exec;

/**
 * Stand-in for a program's EZASOKET sockets state (the host's TCP/IP socket interface, not in
 * this runtime). It holds no host entry, since no EZASOKET GETHOSTBYNAME fills one here.
 */
public class EzasoketContext {

	/**
	 * EZACIC08: the next alias and address of the host entry. With none held, RETURN-CODE (the
	 * 13th parameter) is set to -1, which is also the answer.
	 */
	public int getNextHostEnt(Object[] params) {
		if (params[12] instanceof Variable) {
			((Variable) params[12]).fromInt(-1);
		}
		return -1;
	}
}
