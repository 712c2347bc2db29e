/*
 * Sends files and extraction requests as JSON over HTTP with a Jersey client, to an endpoint whose
 * base address is read from config/config.xml. Each static operation builds a request DTO and
 * fills it with values that SignUtils encrypts with the server public key and that are then
 * Base64-encoded. It serializes the DTO with Gson, posts it through a new client that the finally
 * block closes, and parses the JSON reply into a response DTO. retryUpload reads pending file
 * parts from the log table, sends them one at a time, and marks each accepted part as done.
 */
package th.go.rd.wht.rdform.webservice;

import com.google.gson.Gson;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientHandlerException;
import com.sun.jersey.api.client.UniformInterfaceException;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.api.client.config.DefaultClientConfig;

import java.io.File;
import java.util.ArrayList;

import org.apache.log4j.Logger;

import sun.misc.BASE64Encoder;

import th.go.rd.wht.rdform.log.LoggerFileManage;
import th.go.rd.wht.rdform.log.dto.LoggerFileDTO;
import th.go.rd.wht.rdform.utils.ResourcesFactory;
import th.go.rd.wht.rdform.utils.SignUtils;
import th.go.rd.wht.rdform.webservice.dto.ExtractFileRequestDTO;
import th.go.rd.wht.rdform.webservice.dto.ExtractFileResponseDTO;
import th.go.rd.wht.rdform.webservice.dto.UploadFileRequestDTO;
import th.go.rd.wht.rdform.webservice.dto.UploadFileResponseDTO;

public class UploadFileRestClient  {
	
	static final Logger logger = Logger.getLogger(UploadFileRestClient.class);
	/**
	 * Static initializers run in the order they are written, so this field must stay above
	 * BASE_URI, which reads it while the class loads.
	 */
	static final ResourcesFactory resource = new ResourcesFactory("config/config.xml");
	private final WebResource webResource;
	private final Client client;
	private static final String BASE_URI = resource.getPathWebServiceHome()+"/rest/uploadservice/upload";
	/**
	 * Only saveToServer sends this value as the request version; the retry and extract requests
	 * leave version unset.
	 */
	private static String clientVersion = "1.5";
	
	public UploadFileRestClient() {
		ClientConfig config = new DefaultClientConfig();
        client = Client.create(config);
        webResource = client.resource(BASE_URI);
    }

    /**
     * Targets an explicit address instead of the configured upload URI.
     */
    public UploadFileRestClient(String uri) {
        ClientConfig config = new DefaultClientConfig();
        client = Client.create(config);
        webResource = client.resource(uri);
    }

    /**
     * Performs a GET that accepts application/json and returns the raw response body as a String.
     */
    public String getXml() throws UniformInterfaceException {
        WebResource resource = webResource;
        return resource.accept(new String[]{"application/json"}).get(String.class);
    }

    /**
     * The static methods pass an already serialized Gson string with String.class, so they parse
     * the reply themselves rather than relying on Jersey.
     */
    public <T> T saveFile(Class<T> responseType, Object requestEntity) throws UniformInterfaceException {
        return webResource.type("application/json").post(responseType, requestEntity);
    }
    
    public void putXml(Object requestEntity) throws UniformInterfaceException {
        webResource.type("application/json").put(requestEntity);
    }

    /**
     * Releases the client's resources; this instance cannot send anything afterwards.
     */
    public void close() {
        client.destroy();
    }
    
    /**
     * A missing file fails with E0038 and a transport failure becomes E0028; any other exception
     * is printed and rethrown unchanged.
     */
    public static UploadFileResponseDTO saveToServer(String filePath,String pathServerPubKey,String pathSessionKey,String pathSign,String username,String password,String certName, String serialNumber) throws Exception{

		File file = null;
		UploadFileResponseDTO ret = null;
		try {
			//upload file
			file = new File(filePath);
			
			// Checked before any key, signature or file is read, so a bad path fails without
			// touching the other inputs.
			if(!file.exists()){		
				throw new Exception("E0038,File [ "+file.getName()+" ]");
			}
			
			// Placeholder only; on success it is replaced by the parsed server reply.
			ret = new UploadFileResponseDTO(); 
			UploadFileRequestDTO req = new UploadFileRequestDTO();	
			BASE64Encoder encoder = new BASE64Encoder();
			
			// Only the base name is encrypted, so the server never receives the local directory
			// path.
			req.setFileName(encoder.encodeBuffer(SignUtils.encryptWithServerPubKey(pathServerPubKey,file.getName())));
			
			byte[] bFile = SignUtils.readFiletoByteArray(file);
			// The signature comes from its own path and is sent as stored, Base64-encoded but not
			// encrypted.
			byte[] sign = SignUtils.readFiletoByteArray(new File(pathSign));
						
			req.setHeader(encoder.encodeBuffer(SignUtils.encryptHeader(pathServerPubKey,pathSessionKey)));
			req.setFile(encoder.encodeBuffer(bFile));
			req.setSign(encoder.encodeBuffer(sign));
			req.setUsername(encoder.encodeBuffer(SignUtils.encryptWithServerPubKey(pathServerPubKey,username)));
			req.setPassword(encoder.encodeBuffer(SignUtils.encryptWithServerPubKey(pathServerPubKey,password)));
			req.setCertName(encoder.encodeBuffer(SignUtils.encryptWithServerPubKey(pathServerPubKey,certName)));
			req.setVersion(clientVersion);
			// The CA serial is sent in plain text, unlike the credential fields above.
			req.setCaSerial(serialNumber);

			Gson gson = new Gson(); 
			UploadFileRestClient client = new UploadFileRestClient();
			try {
				// Pauses 100 ms; delay returns false only if the thread is interrupted, which is
				// reported as E0036.
				if (!client.delay(100)){
					throw new Exception("E0036,Unable to connect SVS upload service");
				}
				
				String strRet = client.saveFile(String.class,gson.toJson(req));
				ret = gson.fromJson(strRet, UploadFileResponseDTO.class);
			} finally {
				client.close();
			}
			
		} catch (ClientHandlerException cex) {
			System.out.println("<< Exception UploadFile >>"+cex);
			throw new Exception("E0028,Connection timed out", cex);
		} catch (Exception e) {
			System.out.println("<< Exception UploadFile >>"+e);
			throw e;
		} 
		return ret;
    }
    
    /**
     * Resends the logged parts of a file that are still pending. Returns false when the server
     * answers an error code other than "0" or a part cannot be read, encrypted or posted. A missing
     * file or no pending parts leave it true.
     */
    public static boolean retryUpload(String filePath,String pathServerPubKey,String pathSessionKey,String username,String password) {
    	File file = null;
		boolean ret = true;
		try {
			//upload file
			file = new File(filePath);
			
			if(file.exists()){			
				// FILESTATUS '1' selects the parts of this exact path that are still pending.
				ArrayList<LoggerFileDTO> arrFile = LoggerFileManage.selectWhere(" WHERE FILENAME = '"+escapeSql(filePath)+"' AND FILESTATUS = '1'");
				if(arrFile.size() > 0){
					for (int i = 0; i < arrFile.size(); i++) {
						LoggerFileDTO logDto = arrFile.get(i);
						UploadFileResponseDTO retJson = new UploadFileResponseDTO(); 
						UploadFileRequestDTO req = new UploadFileRequestDTO();	
						BASE64Encoder encoder = new BASE64Encoder();
						
						// Each logged row names its own part file and signature file, so every
						// part is read and signed separately.
						File tempFile = new File(logDto.getFilePartName());
						req.setFileName(encoder.encodeBuffer(SignUtils.encryptWithServerPubKey(pathServerPubKey,tempFile.getName())));
						
						byte[] bFile = SignUtils.readFiletoByteArray(tempFile);
						byte[] sign = SignUtils.readFiletoByteArray(new File(logDto.getFileSign()));
									
						req.setHeader(encoder.encodeBuffer(SignUtils.encryptHeader(pathServerPubKey,pathSessionKey)));
						req.setFile(encoder.encodeBuffer(bFile));
						req.setSign(encoder.encodeBuffer(sign));
						req.setUsername(encoder.encodeBuffer(SignUtils.encryptWithServerPubKey(pathServerPubKey,username)));
						req.setPassword(encoder.encodeBuffer(SignUtils.encryptWithServerPubKey(pathServerPubKey,password)));
	
						Gson gson = new Gson(); 
						UploadFileRestClient client = new UploadFileRestClient();
						String strRet;
						try {
							strRet = client.saveFile(String.class,gson.toJson(req));
						} finally {
							client.close();
						}
						System.out.println("strRet >>"+strRet);
						retJson = gson.fromJson(strRet, UploadFileResponseDTO.class);
						// Stopping at the first rejection leaves this part and all later parts at
						// status '1' for the next retry.
						if(!retJson.getErrorCode().equals("0")){
							ret = false;
							break;
						} else {
							// Status '2' marks the part as sent; the update is matched on file
							// name, part name and signature path together.
							logDto.setFileStatus("2");
							LoggerFileManage.update(logDto,
									" WHERE FILENAME = '"+escapeSql(logDto.getFileName())+"'"
									+" AND FILEPARTNAME = '"+escapeSql(logDto.getFilePartName())+"'"
									+" AND FILESIGN= '"+escapeSql(logDto.getFileSign())+"'");
							continue;
						}
					}
				}
			} else {
				System.out.println("[E0038] File [ "+file.getName()+" ]");
			}
		} catch (Exception e) {
			System.out.println("<< Exception UploadFile >>"+e);
			e.printStackTrace();
			ret = false;
		} 
		return ret;
	}
	
    /**
     * Sends the file name twice, encrypted, as both fileName and fileNo, with the session-key
     * header as symPass. A failure of a later step is printed and rethrown.
     */
    public static ExtractFileResponseDTO extractFile(String fileName, String pathServerPubKey, String pathSessionKey, String pathSign) throws Exception {
		File file = null;
		ExtractFileResponseDTO ret = null;
		try {			
			file = new File(fileName);
			ret = new ExtractFileResponseDTO(); 
			ExtractFileRequestDTO req = new ExtractFileRequestDTO();	
			BASE64Encoder encoder = new BASE64Encoder();
			
			req.setFileName(encoder.encodeBuffer(SignUtils.encryptWithServerPubKey(pathServerPubKey,file.getName())));
			req.setFileNo(encoder.encodeBuffer(SignUtils.encryptWithServerPubKey(pathServerPubKey,file.getName())));
			req.setSymPass(encoder.encodeBuffer(SignUtils.encryptHeader(pathServerPubKey,pathSessionKey)));
			
			Gson gson = new Gson(); 
			UploadFileRestClient client = new UploadFileRestClient();
			try {
				String strRet = client.saveFile(String.class,gson.toJson(req));
				ret = gson.fromJson(strRet, ExtractFileResponseDTO.class);
			} finally {
				client.close();
			}
		} catch (Exception e) {
			System.out.println("<< Exception UploadFile >>"+e);
			e.printStackTrace();
			throw e;
		} 
		return ret;
	}
    
    /**
     * Sleeps for timeout milliseconds and returns true; it returns false only when interrupted.
     */
    public boolean delay(int timeout) {
    	try {
			Thread.sleep(timeout);
		} catch (InterruptedException ex) {
			// Restores the interrupt flag cleared by sleep so that code further up the stack can
			// still see it.
			Thread.currentThread().interrupt();
			return false;
		}
    	return true;
    }

    // Doubles single quotes so a value can sit inside a quoted SQL literal
    private static String escapeSql(String value) {
    	return value == null ? null : value.replace("'", "''");
    }
	
}
