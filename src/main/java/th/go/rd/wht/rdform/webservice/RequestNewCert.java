/*
 * Submits a certificate request to the sign service. saveDataToServer copies a RequestDto into a
 * JSONObject and encodes its text with Encrypt into a string of decimal digits. It waits briefly,
 * then sends that digit string as the tail of the URL path in a GET under the configured web home
 * and returns the plain-text reply as the message code. A Jersey ClientHandlerException becomes an
 * "E0028" exception. The Client is always destroyed in finally.
 */
package th.go.rd.wht.rdform.webservice;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientHandlerException;
import com.sun.jersey.api.client.UniformInterfaceException;
import com.sun.jersey.api.client.WebResource;

import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

import th.go.rd.wht.rdform.RequestCert.RequestDto;
import th.go.rd.wht.rdform.utils.ResourcesFactory;

public class RequestNewCert {
	static final Logger logger = Logger.getLogger(RequestNewCert.class);
	static final ResourcesFactory resource = new ResourcesFactory("config/config.xml");
	WebResource webResource;
	private final Client client;
	/**
	 * Appended under "rest" and directly followed by the encoded payload, so the payload forms the
	 * last path segment.
	 */
	static final String restPathReCert = "/signservice/requestCert/";

	public RequestNewCert() {
		com.sun.jersey.api.client.config.ClientConfig config = new com.sun.jersey.api.client.config.DefaultClientConfig();
		client = Client.create(config);
		// Rooted at the web home, not the web-service home used by the other clients.
		webResource = client.resource(resource.getPathWebHome());		
	}
	
	/**
	 * Builds rest/ followed by requestCert+requestEntity on the base resource, then GETs it as
	 * text/plain. With restPathReCert the encoded digits end the path.
	 */
	public String saveData(String requestCert, String requestEntity) throws UniformInterfaceException {
		WebResource resource = webResource;
		resource = resource.path("rest").path(requestCert+requestEntity);
		return resource.accept(new String[] { javax.ws.rs.core.MediaType.TEXT_PLAIN }).get(String.class);
	}
	
	public RequestNewCert(String uri) {
		com.sun.jersey.api.client.config.ClientConfig config = new com.sun.jersey.api.client.config.DefaultClientConfig();
		client = Client.create(config);
		webResource = client.resource(uri);
	}

	/**
	 * Alternative POST form sending the entity as text/plain; saveDataToServer uses the GET
	 * variant instead.
	 */
	public <T> T saveData(Class<T> responseType, Object requestEntity) throws UniformInterfaceException {
		return webResource.type(javax.ws.rs.core.MediaType.TEXT_PLAIN).post(responseType, requestEntity);
	}
	
	public void close() {
		client.destroy();
	}

	/**
	 * The returned string is the server's plain-text reply. Failures surface as exceptions whose
	 * messages begin with a code such as E0036 or E0028.
	 */
	public static String saveDataToServer(RequestDto requestDto) throws Exception {
		JSONObject JSONData = setDataToJson(requestDto);
				
		RequestNewCert client = new RequestNewCert();
		String jsonEncode = Encrypt(JSONData.toString());
		logger.info("WS request >> regRefNo="+requestDto.getRegRefNo());
		String msgCode="";
		try {
			// Sleeps 100 ms; false comes back only if the thread was interrupted, which turns into
			// the E0036 exception.
			boolean check = client.delay(100);
			if (!check) { 
				msgCode="E0036";	
				throw new  Exception("E0036,Unable to connect SVS request certificate service");
			}	
			msgCode = client.saveData(restPathReCert, jsonEncode);
		}catch (ClientHandlerException cex) {
			System.out.println("<< Exception RequestCertificate >> E0028,Connection timed out : "+cex);
			throw new Exception("E0028,Connection timed out", cex);
		} catch (Exception e) {
			System.out.println("<< Exception RequestCertificate >>"+e);
			throw e;
		} finally {
			client.close();
		}
		return msgCode;		
	}
	
	/**
	 * A JSONException is printed and swallowed, so the caller still gets whatever keys were added
	 * before the failure.
	 */
	private static JSONObject setDataToJson(RequestDto requestDto){
		JSONObject JSONData = new JSONObject();		
		try {
			JSONData.put("regRefNo", requestDto.getRegRefNo());
			JSONData.put("nid", requestDto.getNid());			
			JSONData.put("caSerial", requestDto.getSerialNo());			
			JSONData.put("causeFlag", requestDto.getCauseFlag());			
			JSONData.put("cause", requestDto.getCause());			
			JSONData.put("passphase", requestDto.getPassphase());			
			JSONData.put("email", requestDto.getEmail());			
			JSONData.put("userId", requestDto.getUsername());			
			JSONData.put("password", requestDto.getPassword());			
			// Fixed origin marker sent with every request.
			JSONData.put("comeFrom", "SWC");			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return JSONData;
	}
	
	/**
	 * Restores the interrupt flag before returning false, so callers further up can still see the
	 * interruption.
	 */
	public boolean delay(int timeout){
		try {
		    Thread.sleep(timeout);
		}
		catch(InterruptedException ex) {
		    Thread.currentThread().interrupt();
		    return false;
		}
		return true;
	}
	
	/**
	 * Converts Thai characters to single-byte codes, then writes every character as four decimal
	 * digits followed by a four-digit checksum. Null returns null, and an empty string returns ""
	 * because both parts stay empty.
	 */
	public static String Encrypt(String message) {
        String lValue = "";
        String sEncrypt = "";
        String dValue = "";
        String sSumChk = "";
        int i=0;
        int iLength=0;
        int iLen=0;
        long dSumChk = 0;
        if((message!=null) && (message.compareTo("")!=0)){
        	char[] sMessage = (UnicodeToMS874Me(message)).toCharArray();
        	
        	iLength = sMessage.length;
        	
            // each character becomes its zero-padded 4-digit code, followed by a checksum
            for(i=0;i < iLength;i++){
            	lValue = (int) sMessage[i] + "";
            	dSumChk = dSumChk + sMessage[i];
            	iLen = lValue.length();
            	// Prepending "0000" and cutting off the original length keeps exactly the last
            	// four digits. Code 65 gives "000065".substring(2) = "0065", and a code of 5
            	// digits or more loses its leading digits.
            	dValue = ("0000"+lValue).substring(iLen);
            	
            	sEncrypt = sEncrypt + dValue;
            }
            
            // Same last-four-digit padding applied to the sum of codes. For "AB", 65+66 = 131
            // gives "0131", so the result is "006500660131", while a sum of 12345 yields "2345".
            iLen = (dSumChk + "").length();
            sSumChk = ("0000"+dSumChk).substring(iLen);
        }
        
        sEncrypt = sEncrypt + sSumChk;
        if (message==null){
            sEncrypt=null;
        }
        return(sEncrypt);
    }

    /**
     * Only characters from U+0E01 to U+0E5B change; everything else passes through. Null becomes
     * "".
     */
    private static String UnicodeToMS874Me(String s) {
    	 if (s == null) return "";
         StringBuffer stringbuffer = new StringBuffer(s);
         for (int i = 0; i < s.length(); i++) {
        	 // U+0E01 is 3585, and 3585 − 3424 = 161; U+0E5B (3675) maps to 251.
        	 char c = stringbuffer.charAt(i);
             // Thai Unicode block to MS-874 single-byte range
             if ('\u0E01' <= c && c <= '\u0E5B') stringbuffer.setCharAt(i, (char) (c - 3424));
         }
         return stringbuffer.toString();
    }
}
