/*
 * Lombok @Data bean in which every field is text, so totals reach the template as the strings the
 * beans held.
 */
package th.go.rd.wht.rdform.report.dto;

import lombok.Data;

/**
 * One row of a return PDF (the template <TYPE>.jasper): the values of one master row as the
 * template prints them. Annual forms carry tax month "0", as their upload recorded it.
 */
@Data
public class PndDto {
    private String nid;
    private String branchNo;
    private String taxYear;
    private String taxMonth;
    private String formType;
    private String totNum;
    private String totAmt;
    private String totInt;
    private String totTax;
    /**
     * ReturnReportRun sets this field on the first row only, to "1" or "-".
     */
    private String noOfAttchElec;
}
