package com.welbenex.ecs.mqi.api;

/**
 * The outcome of an MQI call: completion code (0 ok, 1 warning, 2 failed) and reason code.
 */
public class MQIResponse {

	private int code;
	private int reason;

	public MQIResponse() {
	}

	public MQIResponse(int code, int reason) {
		this.code = code;
		this.reason = reason;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public int getReason() {
		return reason;
	}

	public void setReason(int reason) {
		this.reason = reason;
	}
}
