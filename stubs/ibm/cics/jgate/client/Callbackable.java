package ibm.cics.jgate.client;

/**
 * Stand-in for the CICS Transaction Gateway's reply callback (the gateway is not served): the
 * gateway hands it the completed request, then runs it.
 */
public interface Callbackable extends Runnable {

	void setResults(GatewayRequest request);
}
