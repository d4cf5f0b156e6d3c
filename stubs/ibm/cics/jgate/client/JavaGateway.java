package ibm.cics.jgate.client;

import java.io.IOException;

/**
 * Stand-in for the CICS Transaction Gateway connection (not served): the region it reaches runs
 * in process, so the URL is only required, not dialled.
 */
public class JavaGateway {

	private String url;
	private boolean open;

	public void setURL(String url) {
		this.url = url;
	}

	public void open() throws IOException {
		if (url == null || url.isBlank()) {
			throw new IOException("No gateway URL");
		}
		open = true;
	}

	/** Carries out the request and returns when its reply is in it. */
	public void flow(GatewayRequest request) throws IOException {
		if (!open) {
			throw new IOException("Gateway not open");
		}
		request.execute();
	}

	/** Closes the connection; a closed gateway flows no further request until opened again. */
	public void close() throws IOException {
		open = false;
	}
}
