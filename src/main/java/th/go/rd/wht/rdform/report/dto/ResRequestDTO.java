/*
 * Lombok @Data bean wrapping one string, str.
 */
package th.go.rd.wht.rdform.report.dto;

import lombok.Data;

/**
 * A string sent to the service.
 */
@Data
public class ResRequestDTO {
    private String str;
}
