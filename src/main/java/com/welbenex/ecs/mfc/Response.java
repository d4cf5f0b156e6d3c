/*
 * JSON reply from the host service; session defaults to -1 when absent.
 */
package com.welbenex.ecs.mfc;

public class Response {
	public int rc;
	public String agentVersion;
	public String[] message;
	public int session = -1;
	public VsamResp vsamresp;

}
