package com.welbenex.ecs.exec;

public class ThreadQueueMessage {
	ThreadQueueMessage (String message, ThreadQueue messageSender) {
		object = message;
		sender = messageSender;
		}
	private String object;
	private ThreadQueue sender;
	public ThreadQueue getSender () { return sender; }
	/**
	 * Never returns null; a null payload reads as "" with size 0.
	 */
	public String getData () { return (object != null) ? object : ""; }
	public int getSize () { return (object != null) ? object.length() : 0; }
	}
