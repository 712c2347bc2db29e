/*
 * Holds the PND1A master row; WhtFormMapper copies its sender, year and totals into a WhtForm with
 * tax month 00.
 */
package th.go.rd.wht.rdform.svs.bean;

import lombok.Data;

/**
 * One row of a PND1A_MAS_&lt;nid&gt;_&lt;noOfSend&gt;.csv file; the fields are its columns, in order.
 */
@Data
public class Pnd1AMasBean {
    private String nid;
    private String branchNo;
    private String taxYear;
    private String formType;
    private String totNum;
    private String totAmt;
    private String totTax;
}
