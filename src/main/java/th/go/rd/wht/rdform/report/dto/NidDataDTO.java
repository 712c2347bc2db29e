/*
 * Lombok @Data bean holding one taxpayer's nid, title code and two name parts.
 */
package th.go.rd.wht.rdform.report.dto;

import lombok.Data;

/**
 * A taxpayer's title code and name by national identifier.
 */
@Data
public class NidDataDTO {
    private String nid;
    private String title;
    private String firstName;
    private String surName;
}
