/*
 * Lombok @Data bean holding the formCode, whtCCode and refDocNo of one request.
 */
package th.go.rd.wht.rdform.report.dto;

import lombok.Data;

/**
 * Asks for the WHTC code file of a return.
 */
@Data
public class GetWhtCcodeRequestDTO {
    private String formCode;
    private String whtCCode;
    private String refDocNo;
}
