/*
 * Request body for one chunk upload. Every field is a String, so any binary value is sent already
 * encoded as text; Lombok @Data generates the accessors.
 */
package th.go.rd.wht.rdform.webservice.dto;

import lombok.Data;

/**
 * One chunk posted to the upload service: name, credentials and certificate name encrypted with the service's public key, then Base64.
 */
@Data
public class UploadFileRequestDTO {
    private String fileName;
    private String header;
    private String file;
    private String sign;
    private String username;
    private String password;
    private String certName;
    private String version;
    private String caSerial;
}
