/*
 * Lombok @Data bean holding a title code, a taxpayer type and a description.
 */
package th.go.rd.wht.rdform.report.dto;

import lombok.Data;

/**
 * One row of RDBTITLE.
 */
@Data
public class RdbTitleDTO {
    private String titleCode;
    private String taxpayerType;
    private String description;
}
