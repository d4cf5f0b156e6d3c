package com.welbenex.ecs.libcall;

/**
 * Immutable result of an MQ call that works on a connection: the handle and the codes.
 */
public class MQBasicStruct {

	public final int handle;
	public final int completionCode;
	public final int reasonCode;

	public MQBasicStruct(int handle, int completionCode, int reasonCode) {
		this.handle = handle;
		this.completionCode = completionCode;
		this.reasonCode = reasonCode;
	}
}
