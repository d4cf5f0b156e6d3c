/*
 * Request with source, input and a Filter created on construction, so filter starts non-null.
 */
package com.welbenex.ecs.mfc;

public class zDataRequest {
	public String source;
	public String in;
	public Filter filter;

	public zDataRequest() {
	    filter = new Filter();
	}

}
