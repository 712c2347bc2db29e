/*
 * Lombok @Data bean wrapping one string, str.
 */
package th.go.rd.wht.rdform.report.dto;

import lombok.Data;

/**
 * A string the service answers.
 */
@Data
public class ResResponseDTO {
    private String str;
}
