/*
 * Carries one text payload and the ThreadQueue that sent it. A null payload reads back as an empty
 * string with size 0, and only classes in this package can construct messages.
 */
package com.welbenex.ecs.exec;

public class ThreadQueueMessage {
	ThreadQueueMessage (String message, ThreadQueue messageSender) {
		data = message;
		sender = messageSender;
		}
	private String data;
	private ThreadQueue sender;
	public ThreadQueue getSender () { return sender; }
	public String getData () { return (data != null) ? data : ""; }
	public int getSize () { return (data != null) ? data.length() : 0; }
	}
