/*
 * Holds the master row of a DB01 return as strings; WhtFormMapper takes YEAR and PERIOD as the tax
 * year and month, and TOT_NUM, TOT_AMT and TOT_TAX as the totals.
 */
package th.go.rd.wht.rdform.svs.bean;

import lombok.Data;

/**
 * One row of a DB01_MAS_&lt;nid&gt;_&lt;noOfSend&gt;.csv file; the fields are its columns, in order.
 */
@Data
public class Db01MasBean {
    private String NID;
    private String BRANCH_NO;
    private String YEAR;
    private String PERIOD;
    private String FORM_TYPE;
    private String SENDER_NID;
    private String SENDER_BRANCH;
    private String TOT_NUM;
    private String TOT_AMT;
    private String TOT_INT;
    private String TOT_TAX;
}
