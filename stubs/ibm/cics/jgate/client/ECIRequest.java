package ibm.cics.jgate.client;

import com.welbenex.ecs.exec.Context;
import com.welbenex.ecs.exec.IPCException;
import com.welbenex.ecs.exec.Memory;
import com.welbenex.ecs.exec.Variable;

/**
 * Stand-in for the CICS Transaction Gateway's ECI request (the gateway and CICS are not served).
 * Flowed through the stand-in JavaGateway it runs the program of that name by CALL, in process,
 * on the first Commarea_Length bytes of the commarea, and sets the return code: 0, or
 * ECI_ERR_TRANSACTION_ABEND with abend code AEI0 (PGMIDERR) when no program has the name.
 */
public class ECIRequest extends GatewayRequest {

	public static final int ECI_NO_ERROR = 0;
	public static final int ECI_ERR_TRANSACTION_ABEND = -7;
	public static final int ECI_ASYNC = 2;

	public String Abend_Code;
	public int Message_Qualifier;
	public int Luw_Token;

	private final int callType;
	private final String program;
	private final byte[] commarea;
	private final int commareaLength;
	private final int extendMode;
	private final Callbackable callback;
	private int rc;

	public ECIRequest(int callType, String server, String userid, String password, String program, String transid,
			byte[] commarea, int commareaLength, int extendMode, int luwToken, int messageQualifier,
			Callbackable callback) {
		this.callType = callType;
		this.program = program;
		this.commarea = commarea;
		this.commareaLength = commarea == null ? 0 : Math.min(commareaLength, commarea.length);
		this.extendMode = extendMode;
		this.Luw_Token = luwToken;
		this.Message_Qualifier = messageQualifier;
		this.callback = callback;
	}

	@Override
	void execute() {
		Variable area = new Variable(new Memory(commarea == null ? new byte[0] : commarea), 0, commareaLength);
		try {
			new Context(null, "CICS").call(program.trim(), new boolean[] { true }, new Object[] { area });
			rc = ECI_NO_ERROR;
			Abend_Code = null;
		} catch (IPCException e) {
			rc = ECI_ERR_TRANSACTION_ABEND;
			Abend_Code = "AEI0";
		}
		if (callType == ECI_ASYNC && callback != null) {
			callback.setResults(this);
			callback.run();
		}
	}

	public int getRc() {
		return rc;
	}

	public int getExtendMode() {
		return extendMode;
	}
}
