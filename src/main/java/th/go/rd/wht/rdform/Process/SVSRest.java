/*
 * Fetches a reference document number from a REST endpoint as a standalone check. It builds a GET
 * path from fixed registration, tax type, year, month and form values and sends it through a
 * DefaultHttpClient. Each response line is parsed as JSON into SVSGetRefDocNoResponseDTO, and the
 * raw line, status, trimmed reference number and error field are printed.
 */
package th.go.rd.wht.rdform.Process;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import th.go.rd.wht.rdform.webservice.dto.SVSGetRefDocNoResponseDTO;

public class SVSRest {
	
	public static void main(String[] args) throws ClientProtocolException, IOException {
		HttpClient client = new DefaultHttpClient();

		String RefDocNo = "";
		String RestUrl = "https://whtwss.rd.go.th";

		String regRefNo  	= "25570201400000000002";
		String taxType 		= "100";
		String taxYear 		= "2555";
		String taxMonth 		= "01";
		String formType 		= "00";

		// Each value follows its segment name in the path and is appended as-is, without URL
		// encoding.
		HttpGet request = new HttpGet(RestUrl + "/WHTSVSWS/rest/ws/getRefDocNo/regRefNo/"
									+ regRefNo + "/taxType/" + taxType + "/taxYear/"
									+ taxYear + "/taxMonth/" + taxMonth + "/formType/"
									+ formType);

		HttpResponse response = client.execute(request);
		BufferedReader rd = new BufferedReader(new InputStreamReader(
				response.getEntity().getContent()));

		String line = "";

		// Each line read is printed, then treated as one complete JSON document of its own.
		while ((line = rd.readLine()) != null) {
			System.out.println(line);
			
			Gson gson = new Gson();
			SVSGetRefDocNoResponseDTO ret = gson.fromJson(line, SVSGetRefDocNoResponseDTO.class);
			
			String responseStatus 		= ret.getResponseStatus();
			String responseError 		= ret.getResponseError();
			RefDocNo 					= ret.getResponseData();	
			
			RefDocNo = RefDocNo.trim();

			System.out.println("Status=" + responseStatus);
			System.out.println("RefDocNo=" + RefDocNo);
			System.out.println("hasError=" + responseError);
		}
	}
}
