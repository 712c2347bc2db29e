/*
 * Request body for the reference-number call, carrying the return's identity, its totals, and the
 * caller's certificate and login. Every field is text, with accessors generated by Lombok @Data.
 */
package th.go.rd.wht.rdform.webservice.dto;

import lombok.Data;

/**
 * Asks the service for the reference number of an uploaded return.
 */
@Data
public class GetRefDocNoRequestDTO {
    private String nid;
    private String formCode;
    private String formType;
    private String taxYear;
    private String taxMonth;
    private String certSerial;
    private String certName;
    private String refDocNo;
    private String whtCcode;
    private String totNum;
    private String totAmt;
    private String totTax;
    private String username;
    private String password;
    private String version;
}
