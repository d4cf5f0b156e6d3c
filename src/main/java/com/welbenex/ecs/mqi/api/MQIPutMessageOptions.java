package com.welbenex.ecs.mqi.api;

/**
 * Put-message options (MQPMO): MQPMO_SYNCPOINT (2) puts the message in the unit of work.
 */
public class MQIPutMessageOptions {

	public static final int MQPMO_SYNCPOINT = 0x0002;

	private int options;

	public int getOptions() {
		return options;
	}

	public void setOptions(int options) {
		this.options = options;
	}
}
