/*
 * Holds the PND53 master row; WhtFormMapper uses NO_OF_CASE as the item count and GTOT_TAX as the
 * total tax.
 */
package th.go.rd.wht.rdform.svs.bean;

import lombok.Data;

/**
 * One row of a PND53_MAS_&lt;nid&gt;_&lt;noOfSend&gt;.csv file; the fields are its columns, in order.
 */
@Data
public class Pnd53MasBean {
    private String NID;
    private String BRANCH_NO;
    private String TAX_YEAR;
    private String TAX_MONTH;
    private String FORM_TYPE;
    private String SECTION3;
    private String SECTION65;
    private String SECTION69;
    private String NO_OF_CASE;
    private String TOT_AMT;
    private String GTOT_TAX;
}
