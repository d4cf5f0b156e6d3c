/*
 * Runs a remote program over HTTP for a COBOL caller. call builds a parameter map, resolves the
 * endpoint and authorization for the APPLID, and turns the commarea into a String. It then posts a
 * form body and reads the whole response. The response is split into a 20-byte return-code group,
 * an optional message and the reply commarea, which are written back into the caller's variables.
 * The instance fields carry state between these steps within one call. Any I/O failure is logged
 * and rethrown as a RuntimeException.
 */
package com.welbenex.ecs.libcall;

import com.welbenex.ecs.api.ICallTarget2;
import com.welbenex.ecs.api.IProgramEnvironment;
import com.welbenex.ecs.exec.Binary;
import com.welbenex.ecs.exec.Context;
import com.welbenex.ecs.exec.DataPointer;
import com.welbenex.ecs.exec.LogSetup;
import com.welbenex.ecs.exec.Memory;
import com.welbenex.ecs.exec.RuntimeEnvironment;
import com.welbenex.ecs.exec.UnbufferedMemory;
import com.welbenex.ecs.exec.Variable;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;

/**
* Calls a remote CICS program over HTTP.
* <p>
* The endpoint and the basic authorization string are looked up per APPLID
* under the keys &lt;APPLID&gt;_URL and &lt;APPLID&gt;_BASICAUTHSTRING.
*/
public class DFHXCIS implements ICallTarget2 {
	/**
	 * Both suffixes are appended to the upper-cased APPLID, so APPLID "cics1" looks up "CICS1_URL"
	 * and "CICS1_BASICAUTHSTRING".
	 */
	public static final String ENDPOINT_URL_PARAM = "_URL";
	public static final String BASICAUTHSTRING_PARAM = "_BASICAUTHSTRING";
	/**
	 * Set at the start of each call and read by later steps, so one instance holds the state of
	 * the call in progress.
	 */
	private String applidEndpoint;
	private String applidBasicAuth;

	private String commArea;
	/**
	 * Null when COMMAREA was passed as a String; otherwise the caller's variable, which receives
	 * the reply commarea.
	 */
	private Variable commAreaVar;

	@SuppressWarnings("rawtypes")
	@Override
	public Object call(IProgramEnvironment programenvironment, boolean[] byReference, Object[] params) {
		// Never reassigned, so a completed call returns 0 and sets return code 0; failures surface
		// only as exceptions.
		int rc = 0;
		try {
			// Turn params into a helpful Map
			HashMap<String, Object> parms = storeParamsAsHashmap(params);
			
			// endpoint looked up under <APPLID>_URL
			applidEndpoint = getApplIDEndPoint(parms);
			// basic authorization string looked up under <APPLID>_BASICAUTHSTRING
			applidBasicAuth = getApplIDBasicAuthorization(parms);

			String progId = getProgId(parms);

			// use the runtime byte encoding, falling back to ISO-8859-1
			String encoding = (Variable.getByteEncoding() != null) ? Variable.getByteEncoding() :  "ISO-8859-1";
			// Must run before setCOBOLProgramReturnCodeMemoryStructures, because it sets
			// commAreaVar, which decides where the reply commarea is stored.
			commArea = setCommArea(parms, encoding);

			byte[] responseBytes = invokeEndpoint(parms, progId, encoding, commArea);

			setCOBOLProgramReturnCodeMemoryStructures(parms, encoding, responseBytes);
		
		} catch (MalformedURLException ex) {
			LogSetup.LOGGER.log(Level.WARNING, ex.getMessage(), ex);
			// Only the message is kept in the rethrown exception; the stack trace goes to the log
			// just above.
			throw new RuntimeException(ex.getMessage());
		} catch (IOException ex) {
			LogSetup.LOGGER.log(Level.WARNING, ex.getMessage(), ex);
			throw new RuntimeException(ex.getMessage());
		}

		if (programenvironment instanceof Context) {
			((Context)programenvironment).setReturnCode(rc);
		}
		return rc;
	} 
	/*
	 * Build the return code structure from the response and store it back to the calling COBOL program
	 */
	private void setCOBOLProgramReturnCodeMemoryStructures( HashMap<String, Object> parms, String encoding,
			byte[] responseBytes) throws UnsupportedEncodingException {
		// Lays out WSCC-RETCODE in 20 bytes of scratch memory: RESP at 0, RESP2 at 4, ABCODE at 8,
		// MSGLEN at 12 and MSGPTR at 16, each 4 bytes wide and chained as siblings under the group
		// declared last.
		Memory _memory = new UnbufferedMemory(20, "dfhxcis.Wrk");
		Binary wscc_resp_OF_wscc_retcode = new Binary();
		Binary wscc_resp2_OF_wscc_retcode = new Binary();
		Variable wscc_abcode_OF_wscc_retcode = new Variable();
		Binary wscc_msglen_OF_wscc_retcode = new Binary();
		DataPointer wscc_msgptr_OF_wscc_retcode = new DataPointer();
		Variable wscc_retcode = new Variable();
		wscc_resp_OF_wscc_retcode.declare(_memory, 0, 4, "WSCC-RESP", 8, null, wscc_retcode, null, wscc_resp2_OF_wscc_retcode, 67108864);
		wscc_resp2_OF_wscc_retcode.declare(_memory, 4, 4, "WSCC-RESP2", 8, null, wscc_retcode, null, wscc_abcode_OF_wscc_retcode, 67108864);
		wscc_abcode_OF_wscc_retcode.declare(_memory, 8, 4,"WSCC-ABCODE", null, null, wscc_retcode, null, wscc_msglen_OF_wscc_retcode, 0);
		wscc_msglen_OF_wscc_retcode.declare(_memory,12,4,"WSCC-MSGLEN",8, null, wscc_retcode, null, wscc_msgptr_OF_wscc_retcode, 67108864);
		wscc_msgptr_OF_wscc_retcode.declare(_memory,16,4,"WSCC-MSGPTR", null, null, wscc_retcode,  null, null, 0);
		wscc_retcode.declare(_memory,0, 20,"WSCC-RETCODE", null, null, null, wscc_resp_OF_wscc_retcode, null, 0);

		Memory msgmemory = new UnbufferedMemory(200, "dfhxcis.errmsg");
		Variable wscc_msg_area = new Variable();
		wscc_msg_area.declare(msgmemory,0,200,"WSCC-MSG-AREA",null, null, null, null, null, 0);
		// Offset where the reply commarea starts in the response; it stays 20 unless a message
		// follows the return-code group.
		int from = 20;
		byte[] msgBytes = null;
		Object retCodeParam = parms.get("RETCODE");
		Variable retCodeVar = null;
		// Only a Variable RETCODE receives the decoded group; for a String RETCODE, from stays 20,
		// so any message bytes end up at the front of the commarea.
		if (retCodeParam instanceof String) {
			String retCode = (String)retCodeParam;
			retCode = new String(Arrays.copyOfRange(responseBytes, 0, 20), encoding);
		}else{
			retCodeVar = (Variable)retCodeParam;
			// copyOfRange pads with zero bytes when the response is shorter than 20 bytes.
			wscc_retcode.fromByteArray(Arrays.copyOfRange(responseBytes, 0, 20));
			// The message, when its length is positive, is pointed at by WSCC-MSGPTR.
			if(wscc_msglen_OF_wscc_retcode.compare(0) > 0){
				// Example: MSGLEN 30 takes bytes 20 to 49 as the message, and the commarea then
				// starts at byte 50.
				msgBytes = Arrays.copyOfRange(responseBytes, 20, 20+wscc_msglen_OF_wscc_retcode.toInt());
				wscc_msg_area.fromByteArray(msgBytes);
				wscc_msgptr_OF_wscc_retcode.setPointerToAddress(wscc_msg_area);					
				from = 20+wscc_msglen_OF_wscc_retcode.toInt();
			}
			retCodeVar.move(wscc_retcode); // copy back to the caller's RETCODE argument
		}					
			
		// A Variable commarea is overwritten in place; for a String commarea only the commArea
		// field changes.
		if (commAreaVar != null) {
			commAreaVar.fromByteArray(Arrays.copyOfRange(responseBytes, from, responseBytes.length ));
		} else {
			commArea = new String(Arrays.copyOfRange(responseBytes, from, responseBytes.length ), encoding);
		}
	}

	private String setCommArea(HashMap<String, Object> parms, String encoding) throws UnsupportedEncodingException {
		Object commAreaParam = parms.get("COMMAREA");
		// Reset on every call so that a Variable left from an earlier call is never written to.
		commAreaVar = null;
		String commArea;
		if (commAreaParam instanceof String) {
			commArea = (String)commAreaParam;
		}else{
			commAreaVar = (Variable)commAreaParam;
			// Decoded with the same encoding that URLEncoder uses later, so under ISO-8859-1 each
			// byte maps to one character and back.
			commArea = new String(commAreaVar.getBytes(), encoding);
		}
		return commArea;
	}

	@SuppressWarnings("rawtypes")
	private String getProgId(HashMap<String, Object> parms) {
		String progId;
		Object programParam = parms.get("PROGRAM");
		if (programParam instanceof String) {
			progId = (String)programParam;
		}else{
			Variable v = (Variable)programParam;
			// Unlike APPLID, the text is used untrimmed, so trailing spaces are URL-encoded into
			// progId.
			progId = v.toText(); 
		}
		return progId;
	}

	@SuppressWarnings("rawtypes")
	private byte[] invokeEndpoint(HashMap<String, Object> parms, String progId, String encoding, String commArea)
			throws IOException {
		URL url = new URL(applidEndpoint);
		String baseAuthString = getApplIDBasicAuthorization(parms);
		HttpURLConnection conn = (HttpURLConnection)url.openConnection();
		// The header is sent only when a non-empty string is configured, and the stored value is
		// used as is after "Basic ".
		if(baseAuthString != null && !baseAuthString.isEmpty()){
			conn.setRequestProperty("Authorization", "Basic " + baseAuthString);
		}
		// Turning on output makes HttpURLConnection send the request as a POST with a body.
		conn.setDoOutput(true);
		conn.setRequestProperty("Accept", "application/json");
		StringBuilder sb = new StringBuilder();
		
		// Builds a form body such as progId=PROG1&exci=yes&syncOnReturn=yes&commarea=... followed
		// by the platform line separator.
		sb.append("progId=");
		sb.append(URLEncoder.encode(progId, encoding));
		sb.append("&exci=yes");
		// Tests only that the key is present, not its value; the positional form always puts this
		// key, so syncOnReturn=yes is then always sent.
		if (parms.containsKey("SYNCONRETURN")){
			sb.append("&syncOnReturn=yes");
		}
		sb.append("&commarea="); // pre-encoded with URLEncoder in the given encoding
		sb.append(URLEncoder.encode(commArea, encoding));
		sb.append(System.lineSeparator());
		// The writer uses the platform default charset, which leaves the body unchanged because
		// URLEncoder output is plain ASCII.
		BufferedWriter out = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream()));
		
        out.write(sb.toString());
        out.flush();
		out.close();
		// Reads the whole body in 1 KB chunks until end of stream; the bytes are returned
		// undecoded.
		BufferedInputStream in = new BufferedInputStream(conn.getInputStream());
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		byte[] buf = new byte[1024];
		int count;
		while( (count = in.read( buf  )) != -1){
		  baos.write(buf, 0, count);
		}
		byte[] responseBytes = baos.toByteArray();
		baos.close();
		in.close();
		return responseBytes;
	}

	@SuppressWarnings("unchecked")
	private HashMap<String, Object> storeParamsAsHashmap(Object[] params) {
		HashMap<String, Object> parms;
		if (params == null || params.length < 1) {
			throw new RuntimeException("Invalid number of parameters");
		}
		// A HashMap given as the first argument is used directly with the key names below, and any
		// other arguments are ignored.
		if (params[0] instanceof HashMap) {
			parms = (HashMap) params[0];
		}
		else {
			// The positional form needs at least nine arguments in the fixed order mapped below;
			// extra ones are ignored.
			if (params.length < 9) {
				throw new RuntimeException("Invalid number of parameters");
			}
			parms = new HashMap<String, Object>();
			parms.put ("APPLID", params[0]);
			parms.put ("COMMAREA", params[1]);
			parms.put ("DATALENGTH", params[2]);
			parms.put ("LENGTH", params[3]);
			parms.put ("LINK", params[4]);
			parms.put ("PROGRAM", params[5]);
			parms.put ("RETCODE", params[6]);
			parms.put ("SYNCONRETURN", params[7]);
			parms.put ("TRANSID", params[8]);
		}
		return parms;
	}

	@SuppressWarnings("rawtypes")
	private String getApplIDEndPoint(HashMap<String, Object> parms) {
		String applidEndpoint;
		Object applidParam = parms.get("APPLID");
		// A String APPLID is upper-cased but not trimmed, while a Variable APPLID is trimmed
		// first, so "cics1 " as a String would look up "CICS1 _URL".
		if(applidParam instanceof String){
			String applid = (String)applidParam;
			applidEndpoint = findProperty(applid.toUpperCase()+ENDPOINT_URL_PARAM);
		}else{
			Variable v = (Variable)applidParam;
			applidEndpoint = findProperty(v.toText().trim().toUpperCase()+ENDPOINT_URL_PARAM);
		}
		return applidEndpoint;
	}

	@SuppressWarnings("rawtypes")
	private String getApplIDBasicAuthorization(HashMap<String, Object> parms) {
		String applidBasicAuth;
		Object applidParam = parms.get("APPLID");
		if(applidParam instanceof String){
			String applid = (String)applidParam;
			applidBasicAuth = findProperty(applid.toUpperCase()+BASICAUTHSTRING_PARAM);
		}else{
			Variable v = (Variable)applidParam;
			applidBasicAuth = findProperty(v.toText().trim().toUpperCase()+BASICAUTHSTRING_PARAM);
		}
		return applidBasicAuth;
	}
	
	/*
	 * Look up the key in the Java system properties, then in the global parameters,
	 * then in a classpath file named "deploy.properties"
	 */
	private static String findProperty(String propKey) {
		// System properties are checked with an upper-cased key; the global-parameter and file
		// lookups use the key as given, which the callers have already upper-cased.
		String propValue = System.getProperty(propKey.toUpperCase());
		if (propValue == null)
		{
			propValue = RuntimeEnvironment.getGlobalParameter(propKey);
			if (propValue == null) 
			{
				// The file is opened and parsed again on every lookup that reaches this point; if
				// it is missing, a notice goes to stderr and null is returned.
				try (InputStream input = DFHXCIS.class.getClassLoader().getResourceAsStream("deploy.properties")) {
					Properties prop = new Properties();
					if (input == null) {
						System.err.println("Unable to find deploy.properties on classpath");
					} else {
						prop.load(input);
						// get the property value:
						propValue = prop.getProperty(propKey);
					}
				} catch (IOException ex) {
					LogSetup.LOGGER.log(Level.WARNING, ex.getMessage(), ex);
				}
			}
		}
		return propValue;
	}
}
