/*
 * Request body for extracting one uploaded part named by fileNo; Lombok @Data supplies accessors,
 * equals and toString.
 */
package th.go.rd.wht.rdform.webservice.dto;

import lombok.Data;

/**
 * Asks the service to unpack an uploaded file; every field is encrypted with the service's public key, then Base64.
 */
@Data
public class ExtractFileRequestDTO {
    private String fileName;
    private String filePartName;
    private String fileNo;
    private String symPass;
}
