/*
 * Sends file-extraction requests to a remote REST service and turns its JSON reply into an
 * ExtractFileResponseDTO. The static helpers encrypt each request field with the server public key
 * through SignUtils, Base64-encode it, and fill a request DTO. Gson serialises the DTO, which is
 * POSTed through a short-lived instance of this class; the client is destroyed right after. A
 * reply whose errorCode is not "0" becomes an exception whose message is "code,message". Instances
 * wrap one Jersey Client and one WebResource; close() must be called to release the client.
 */
package th.go.rd.wht.rdform.webservice;

import com.google.gson.Gson;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.UniformInterfaceException;
import com.sun.jersey.api.client.WebResource;

import org.apache.log4j.Logger;

import th.go.rd.wht.rdform.utils.ResourcesFactory;
import th.go.rd.wht.rdform.webservice.dto.ExtractFileRangeRdfRequestDTO;
import th.go.rd.wht.rdform.webservice.dto.ExtractFileRequestDTO;
import th.go.rd.wht.rdform.webservice.dto.ExtractFileResponseDTO;

/**
 * Jersey REST client for the extract service [rest/extractservice/extract].
 */
public class ExtractFileRestClient {
	static final Logger logger = Logger.getLogger(UploadFileRestClient.class);
	/**
	 * Must stay declared before BASE_URI: static fields initialise in source order, and BASE_URI
	 * reads from this factory.
	 */
	static final ResourcesFactory resource = new ResourcesFactory("config/config.xml");
	private WebResource webResource;
	private Client client;
	/**
	 * Resolved once at class load from config/config.xml and shared by every instance built with
	 * the no-argument constructor.
	 */
	private static final String BASE_URI = resource.getPathWebServiceHome()+"/rest/extractservice/extract";

	public ExtractFileRestClient() {
		com.sun.jersey.api.client.config.ClientConfig config = new com.sun.jersey.api.client.config.DefaultClientConfig();
		client = Client.create(config);
		webResource = client.resource(BASE_URI);
	}

	/**
	 * Targets the given URI instead of BASE_URI; extractFileByRangeRdf uses this form.
	 */
	public ExtractFileRestClient(String uri) {
		com.sun.jersey.api.client.config.ClientConfig config = new com.sun.jersey.api.client.config.DefaultClientConfig();
		client = Client.create(config);
		webResource = client.resource(uri);
	}

	/**
	 * Plain GET asking for JSON and reading the body as a String; Jersey raises
	 * UniformInterfaceException when the status is 300 or above.
	 */
	public String getXml() throws UniformInterfaceException {
		WebResource resource = webResource;
		return resource.accept(new String[] { javax.ws.rs.core.MediaType.APPLICATION_JSON }).get(String.class);
	}

	/**
	 * POSTs the entity as application/json and lets Jersey read the reply body into responseType;
	 * the static helpers pass a JSON String and ask for String back.
	 */
	public <T> T extractFile(Class<T> responseType, Object requestEntity) throws UniformInterfaceException {
		return webResource.type(javax.ws.rs.core.MediaType.APPLICATION_JSON).post(responseType, requestEntity);
	}

	public void putXml(Object requestEntity) throws UniformInterfaceException {
		webResource.type(javax.ws.rs.core.MediaType.APPLICATION_JSON).put(requestEntity);
	}

	/**
	 * Destroys the underlying Client, so the instance cannot be used afterwards.
	 */
	public void close() {
		client.destroy();
	}
	
	/**
	 * Each of the three text fields is encrypted with the key at pathServerPubKey, while the
	 * session key goes through encryptHeader into symPass. The request is sent to BASE_URI.
	 */
	public static ExtractFileResponseDTO extractFile(String fileName
			, String filePartName
			, String fileNo
			, String pathServerPubKey
			, String pathSessionKey)throws Exception {
		ExtractFileResponseDTO ret = null;
		ret = new ExtractFileResponseDTO();
		
		ExtractFileRequestDTO req = new ExtractFileRequestDTO();
		
		// encodeBuffer can break its output into lines, so the encoded fields may carry line
		// separators inside the JSON strings.
		sun.misc.BASE64Encoder encoder = new sun.misc.BASE64Encoder();
		req.setFilePartName(encoder.encodeBuffer(th.go.rd.wht.rdform.utils.SignUtils.encryptWithServerPubKey(pathServerPubKey, filePartName)));
		req.setFileName(encoder.encodeBuffer(th.go.rd.wht.rdform.utils.SignUtils.encryptWithServerPubKey(pathServerPubKey, fileName)));
		req.setFileNo(encoder.encodeBuffer(th.go.rd.wht.rdform.utils.SignUtils.encryptWithServerPubKey(pathServerPubKey, fileNo)));
		System.out.println("<< pathSessionKey >>");
		req.setSymPass(encoder.encodeBuffer(th.go.rd.wht.rdform.utils.SignUtils.encryptHeader(pathServerPubKey,pathSessionKey)));
		
		Gson gson = new Gson();
		ExtractFileRestClient client = new ExtractFileRestClient();
		try {
			// The DTO is serialised to a JSON String first, so Jersey posts that text as-is
			// instead of mapping the object itself.
			String strRet = client.extractFile(String.class, gson.toJson(req));
			ret = gson.fromJson(strRet, ExtractFileResponseDTO.class);
		} finally {
			// Runs even when the POST throws, so each call creates and destroys exactly one
			// Client.
			client.close();
		}

		// Only "0" counts as success; for example, code "E01" with message "x" becomes an
		// exception reading "E01,x".
		if(!ret.getErrorCode().equals("0")){
			throw new Exception(ret.getErrorCode()+","+ret.getErrorMsg());
		}
		return ret;
	}
	
	/**
	 * Same flow as extractFile, but sends startNo and endNo instead of fileNo. It posts to the
	 * caller's EXTRACT_URI, not BASE_URI.
	 */
	public static ExtractFileResponseDTO extractFileByRangeRdf(String fileName
			, String filePartName
			, String startNo
			, String endNo
			, String EXTRACT_URI
			, String pathServerPubKey
			, String pathSessionKey)throws Exception {
		ExtractFileResponseDTO ret = null;
		try {
			ret = new ExtractFileResponseDTO();
			
			ExtractFileRangeRdfRequestDTO req = new ExtractFileRangeRdfRequestDTO();
			
			sun.misc.BASE64Encoder encoder = new sun.misc.BASE64Encoder();
			req.setFilePartName(encoder.encodeBuffer(th.go.rd.wht.rdform.utils.SignUtils.encryptWithServerPubKey(pathServerPubKey, filePartName)));
			req.setFileName(encoder.encodeBuffer(th.go.rd.wht.rdform.utils.SignUtils.encryptWithServerPubKey(pathServerPubKey, fileName)));
			req.setStartNo(encoder.encodeBuffer(th.go.rd.wht.rdform.utils.SignUtils.encryptWithServerPubKey(pathServerPubKey, startNo)));
			req.setEndNo(encoder.encodeBuffer(th.go.rd.wht.rdform.utils.SignUtils.encryptWithServerPubKey(pathServerPubKey, endNo)));
			req.setSymPass(encoder.encodeBuffer(th.go.rd.wht.rdform.utils.SignUtils.encryptHeader(pathServerPubKey,pathSessionKey)));
			
			
			Gson gson = new Gson();
			ExtractFileRestClient client = new ExtractFileRestClient(EXTRACT_URI);
			try {
				String strRet = client.extractFile(String.class, gson.toJson(req));
				ret = gson.fromJson(strRet, ExtractFileResponseDTO.class);
			} finally {
				client.close();
			}

			if(!ret.getErrorCode().equals("0")){
				throw new Exception(ret.getErrorCode()+","+ret.getErrorMsg());
			}
		} catch (Exception e) {
			// Prints and rethrows every failure unchanged, including the error-code exception
			// raised just above.
			System.out.println("<< Exception extractFile >>"+e);
			throw e;
		}
		return ret;
	}
}
