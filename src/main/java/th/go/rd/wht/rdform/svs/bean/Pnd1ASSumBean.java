/*
 * Holds one income-type total of a PND1AS return, read by FileUtils as strings in column order.
 */
package th.go.rd.wht.rdform.svs.bean;

import lombok.Data;

/**
 * One row of a PND1AS_SUM_&lt;nid&gt;_&lt;noOfSend&gt;.csv file; the fields are its columns, in order.
 */
@Data
public class Pnd1ASSumBean {
    private String incType;
    private String totNum;
    private String totAmt;
    private String totTax;
}
