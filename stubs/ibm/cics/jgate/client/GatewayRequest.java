package ibm.cics.jgate.client;

/** Stand-in for the CICS Transaction Gateway's request type: what JavaGateway.flow() carries out. */
public abstract class GatewayRequest {

	/** Carries out the request on the server side of the stand-in gateway. */
	abstract void execute();
}
