package com.welbenex.ecs.mfc;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.welbenex.ecs.exec.PropertiesUtil;

/**
 * Sends requests as JSON to a host web service and returns the raw JSON reply.
 */
public class HostWsAgt {
	/**
	 * One HTTP client for each agent, reused across calls.
	 */
	private Client wsclient = Client.create();
	public ObjectMapper wsmap = new ObjectMapper();
	private String wsUrl;
	
	/**
	 * The base URL is the cburl system property, else cburl in deploy.properties on the
	 * classpath, else the built-in gateway address.
	 */
	public HostWsAgt () {
		setWsUrl("https://host-gateway.example/rta2/rest/zdata");
		String url = System.getProperty("cburl");
		if (url == null) {
			try {
				url = PropertiesUtil.loadProperties("deploy.properties").getProperty("cburl");
			} catch (IllegalArgumentException e) {
				// No readable deploy.properties: the built-in address stays.
			}
		}
		if (url != null)
			setWsUrl(url);
	}
	
	/**
	 * baseUrl is the base URL, and each call appends its resource, e.g. "/vsam".
	 */
	public HostWsAgt(String baseUrl) {
		setWsUrl(baseUrl);
	}
	
	/**
	 * Never throws. A status other than 200, or any exception, becomes a JSON body with rc and
	 * message but no session. Response.session then stays -1, and callers set status 90.
	 */
	public String callMfZ(Object request, String resource) {
		try {
		    ClientResponse resp = wsclient.resource(getWsUrl() + resource)
					.type("application/json; charset=utf-8")
					.post(ClientResponse.class, wsmap.writeValueAsString(request));
			if (resp.getStatus() == 200) {
				return resp.getEntity(String.class);
			} else {
			 return "{ \"rc\" : "+resp.getStatus()+", \"message\" : [ \"RunTime Adaptor http response status code: "+resp.getStatus()+"\" ] }";
			}
		} catch (Exception e) {
		System.out.println(e.toString());  
		 return "{ \"rc\" : 500, \"message\" : [ \"RunTime Adaptor exception.\" ] }";
		}
	
	}

	private String getWsUrl() {
		return wsUrl;
	}

	private void setWsUrl(String wsurl) {
		this.wsUrl = wsurl;
	}
}
