/*
 * Response of the extract call, read through the accessors that Lombok @Data generates.
 */
package th.go.rd.wht.rdform.webservice.dto;

import lombok.Data;

/**
 * The extract service's answer: errorCode "0" or an error code and message.
 */
@Data
public class ExtractFileResponseDTO {
    private String errorCode;
    private String errorMsg;
}
