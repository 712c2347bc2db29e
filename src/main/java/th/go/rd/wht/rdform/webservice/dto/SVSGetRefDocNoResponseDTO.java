/*
 * Status, error and payload of one response line, each kept as plain text.
 */
package th.go.rd.wht.rdform.webservice.dto;

import lombok.Data;

/**
 * One JSON line of the service's getRefDocNo path service.
 */
@Data
public class SVSGetRefDocNoResponseDTO {
    private String responseStatus;
    private String responseError;
    private String responseData;
}
