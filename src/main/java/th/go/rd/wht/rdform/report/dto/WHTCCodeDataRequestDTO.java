/*
 * Lombok @Data bean holding the keys of both lookups alongside username, password and version;
 * keys not used can stay null.
 */
package th.go.rd.wht.rdform.report.dto;

import lombok.Data;

/**
 * Looks up a return's WHTC code data by reference number, or by form code and WHTC code.
 */
@Data
public class WHTCCodeDataRequestDTO {
    private String regRefNo;
    private String refDocNo;
    private String formCode;
    private String whtcCode;
    private String username;
    private String password;
    private String version;
}
