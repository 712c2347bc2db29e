/*
 * Lombok @Data bean pairing a reg_ref_no with username, password and a version string.
 */
package th.go.rd.wht.rdform.report.dto;

import lombok.Data;

/**
 * Looks up the registered name of a registration reference number.
 */
@Data
public class GetRegNoRequestDTO {
    private String reg_ref_no;
    private String username;
    private String password;
    private String version;
}
