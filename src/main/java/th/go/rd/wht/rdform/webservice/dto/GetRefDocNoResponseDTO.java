/*
 * Response of the reference-number call: two result fields and two certificate status fields, all
 * text.
 */
package th.go.rd.wht.rdform.webservice.dto;

import lombok.Data;

/**
 * The reference number and PIN (whtCcode) of a return, and the status of the certificate that asked.
 */
@Data
public class GetRefDocNoResponseDTO {
    private String refDocNo;
    private String whtCcode;
    private String certErrorStatus;
    private String certErrorMessage;
}
