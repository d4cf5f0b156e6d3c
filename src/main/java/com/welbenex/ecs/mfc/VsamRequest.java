/*
 * JSON body of one VSAM command; CBIndexedFile fills cmd, dsn, mode, key, keyfmt, count, recfmt,
 * locopt, session and fh.
 */
package com.welbenex.ecs.mfc;

public class VsamRequest {
		
	public String cmd;
	public String dsn;
	public String mode;
	
	public String key;
	public String keyfmt;
	public int count;
	public String recfmt;
	
	public String datatype;
	public String copyb;

	public String locopt;
	public int session;
	public int fh;


}
