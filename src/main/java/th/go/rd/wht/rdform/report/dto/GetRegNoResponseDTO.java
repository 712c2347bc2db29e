/*
 * Lombok @Data bean holding the two name parts of a lookup answer.
 */
package th.go.rd.wht.rdform.report.dto;

import lombok.Data;

/**
 * The registered title and first name of a registration reference number.
 */
@Data
public class GetRegNoResponseDTO {
    private String titleName;
    private String first_name;
}
