/*
 * Immutable result of a connect call, holding the requested name, the handle (-1 when none was
 * made) and the manager's completion and reason codes.
 */
package com.welbenex.ecs.libcall;

public class MQCONNStruct
 	{

	public final String queueManagerName;
	public final int connectionHandle;
	public final int completionCode;
	public final int reasonCode;

	public MQCONNStruct(String queueManagerName,int connectionHandle,int completionCode,int reasonCode) {
		this.queueManagerName = queueManagerName;
		this.connectionHandle = connectionHandle;
		this.completionCode = completionCode;
		this.reasonCode = reasonCode;
	}
}
