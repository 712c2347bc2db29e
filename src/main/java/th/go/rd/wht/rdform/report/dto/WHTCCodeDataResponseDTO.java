/*
 * Lombok @Data bean. Its field WHTCCode gets the Lombok accessors getWHTCCode and setWHTCCode.
 */
package th.go.rd.wht.rdform.report.dto;

import lombok.Data;

/**
 * A return's form code, WHTC code, reference number and the name of its WHTC code file.
 */
@Data
public class WHTCCodeDataResponseDTO {
    private String formCode;
    private String WHTCCode;
    private String refDocNo;
    private String fileName;
}
