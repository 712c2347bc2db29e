/*
 * Asks a remote REST service to upload files over SFTP and parses its JSON reply into
 * SFTPFileUploadResponseDTO. Each static helper fills a request DTO, serialises it with Gson, and
 * POSTs it through a short-lived instance of this class that is closed in finally. A reply whose
 * errorCode is not "0" becomes an exception reading "code,message". On success the multi-file
 * helpers copy the server-assigned pin and refDocNo back into the caller's WhtForm. Instances hold
 * one Jersey Client and its WebResource until close() destroys them.
 */
package th.go.rd.wht.rdform.webservice;

import com.google.gson.Gson;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.UniformInterfaceException;
import com.sun.jersey.api.client.WebResource;

import org.apache.log4j.Logger;

import th.go.rd.wht.rdform.svs.bean.WhtForm;
import th.go.rd.wht.rdform.utils.ResourcesFactory;
import th.go.rd.wht.rdform.webservice.dto.SFTPFileUploadRequestDTO;
import th.go.rd.wht.rdform.webservice.dto.SFTPFileUploadResponseDTO;
import th.go.rd.wht.rdform.webservice.dto.SFTPUploadMutilDataFileRequestDTO;

/**
 * Jersey REST client for the SFTP upload service [rest/sftpservice/upload].
 */
public class SFTPFileUploadClient {
	static final Logger logger = Logger.getLogger(SFTPFileUploadClient.class);
	static final ResourcesFactory resource = new ResourcesFactory("config/config.xml");
	private final WebResource webResource;
	private final Client client;
	private static String clientVersion = "1.5";
	/**
	 * Built at class load from the config factory declared just above, which must stay first in
	 * source order.
	 */
	private static final String BASE_URI = resource.getPathWebServiceHome() + "/rest/sftpservice/upload";

	public SFTPFileUploadClient() {
		com.sun.jersey.api.client.config.ClientConfig config = new com.sun.jersey.api.client.config.DefaultClientConfig();
		client = Client.create(config);
		webResource = client.resource(BASE_URI);
	}

	public SFTPFileUploadClient(String uri) {
		com.sun.jersey.api.client.config.ClientConfig config = new com.sun.jersey.api.client.config.DefaultClientConfig();
		client = Client.create(config);
		webResource = client.resource(uri);
	}

	public String getXml() throws UniformInterfaceException {
		WebResource resource = webResource;
		return resource.accept(new String[] { javax.ws.rs.core.MediaType.APPLICATION_JSON }).get(String.class);
	}

	/**
	 * Sends the entity as application/json and reads the reply into responseType; the helpers send
	 * and receive JSON Strings.
	 */
	public <T> T upload(Class<T> responseType, Object requestEntity) throws UniformInterfaceException {
		return webResource.type(javax.ws.rs.core.MediaType.APPLICATION_JSON).post(responseType, requestEntity);
	}

	public void putXml(Object requestEntity) throws UniformInterfaceException {
		webResource.type(javax.ws.rs.core.MediaType.APPLICATION_JSON).put(requestEntity);
	}

	public void close() {
		client.destroy();
	}

	/**
	 * Posts only the file name, unencrypted, to BASE_URI.
	 */
	public static SFTPFileUploadResponseDTO upload(String fileName) throws Exception {
		SFTPFileUploadResponseDTO ret = null;
		ret = new SFTPFileUploadResponseDTO();

		SFTPFileUploadRequestDTO req = new SFTPFileUploadRequestDTO();
		req.setFileName(fileName);

		Gson gson = new Gson();
		SFTPFileUploadClient client = new SFTPFileUploadClient();
		try {
			String strRet = client.upload(String.class, gson.toJson(req));
			ret = gson.fromJson(strRet, SFTPFileUploadResponseDTO.class);
		} finally {
			// Runs whether or not the POST throws, so each call releases its Client.
			client.close();
		}

		// Any code other than "0", such as "E5" with message "m", becomes the exception "E5,m".
		if (!ret.getErrorCode().equals("0")) {
			throw new Exception(ret.getErrorCode() + "," + ret.getErrorMsg());
		}
		return ret;
	}

	/**
	 * Sends totals, the archive count, the registration reference, the certificate name, the whole
	 * WhtForm, chkBitData and numFile to the caller's uri. On success the caller's whtform is
	 * updated in place.
	 */
	public static SFTPFileUploadResponseDTO upload(String uri, String numZip, String fileName, String sendDate,
			double tot_num, double tot_amt, double gtot_tax, String refRegNo, String certName, WhtForm whtform,
			String chkBitData, int numFile) throws Exception {
		SFTPFileUploadResponseDTO ret = null;
		try {
			SFTPUploadMutilDataFileRequestDTO req = new SFTPUploadMutilDataFileRequestDTO();
			req.setFileName(fileName);
			req.setSendDate(sendDate);
			// Double.toString fixes the text format: 1500 becomes "1500.0", and values of 10^7 or
			// more use exponent form, so 12000000 becomes "1.2E7".
			req.setTot_num(Double.toString(tot_num));
			req.setTot_amt(Double.toString(tot_amt));
			req.setGtot_amt(Double.toString(gtot_tax));
			req.setNum_zip(numZip);
			req.setRefRegNo(refRegNo);
			req.setCertName(certName);
			req.setWhtForm(whtform);
			req.setChkBitData(chkBitData);
			req.setNumFile(numFile);

			Gson gson = new Gson();
			SFTPFileUploadClient client = new SFTPFileUploadClient(uri);
			try {
				String strRet = client.upload(String.class, gson.toJson(req));
				ret = gson.fromJson(strRet, SFTPFileUploadResponseDTO.class);
			} finally {
				client.close();
			}

			if (!ret.getErrorCode().equals("0")) {
				throw new Exception(ret.getErrorCode() + "," + ret.getErrorMsg());
			}

			// Mutates the argument, so callers see the server-assigned pin and refDocNo without
			// reading the returned DTO.
			whtform.setPin(ret.getWhtForm().getPin());
			whtform.setRefDocNo(ret.getWhtForm().getRefDocNo());
		} catch (Exception e) {
			// Logs and rethrows every failure, including the error-code exception.
			logger.error("<< Exception UploadFile >>" + e);
			throw e;
		}
		return ret;
	}

	/**
	 * String-typed variant that sends totals exactly as given and leaves chkBitData and numFile
	 * unset on the request.
	 */
	public static SFTPFileUploadResponseDTO uploadDB01(String uri, String numZip, String fileName, String sendDate
			, String tot_num, String tot_int, String gtot_tax, String refRegNo, String certName, WhtForm whtform)
					throws Exception {
		SFTPFileUploadResponseDTO ret = null;
		try {
			SFTPUploadMutilDataFileRequestDTO req = new SFTPUploadMutilDataFileRequestDTO();
			req.setFileName(fileName);
			req.setSendDate(sendDate);
			req.setTot_num(tot_num);
			// tot_int is stored in the tot_amt field of the request.
			req.setTot_amt(tot_int);
			req.setGtot_amt(gtot_tax);
			req.setNum_zip(numZip);
			req.setRefRegNo(refRegNo);
			req.setCertName(certName);
			req.setWhtForm(whtform);
			Gson gson = new Gson();
			SFTPFileUploadClient client = new SFTPFileUploadClient(uri);
			try {
				String strRet = client.upload(String.class, gson.toJson(req));
				ret = gson.fromJson(strRet, SFTPFileUploadResponseDTO.class);
			} finally {
				client.close();
			}

			if (!ret.getErrorCode().equals("0")) {
				throw new Exception(ret.getErrorCode() + "," + ret.getErrorMsg());
			}

			// Copies the same two server-assigned values back into the caller's whtform as the
			// double-based upload does.
			whtform.setPin(ret.getWhtForm().getPin());
			whtform.setRefDocNo(ret.getWhtForm().getRefDocNo());
		} catch (Exception e) {
			logger.error("<< Exception UploadFile >>" + e);
			throw e;
		}
		return ret;
	}

}
