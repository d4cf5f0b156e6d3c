/*
 * VSAM part of a host reply; CBIndexedFile reads fh, rc, eof and data, with data[0] holding one
 * record as hex.
 */
package com.welbenex.ecs.mfc;

public class VsamResp {
	public String cmd;
	public int fh;
	public String dsn;
	public String vsamtype;
	public String modeflag;
	public String acc;
	public String state;
	public String rls;
	public int maxreclen;
	public int keypos;
	public int keylen;
	public int rc;
	public Object[] data;
	public int numrecs;

	public String eof;
	public String rba;
}
