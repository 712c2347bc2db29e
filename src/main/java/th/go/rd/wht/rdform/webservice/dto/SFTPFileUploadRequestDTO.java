/*
 * Single-field request body; Lombok @Data generates its accessors.
 */
package th.go.rd.wht.rdform.webservice.dto;

import lombok.Data;

/**
 * Registers an unpacked upload by its file name.
 */
@Data
public class SFTPFileUploadRequestDTO {
    private String fileName;
}
