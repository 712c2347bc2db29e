/*
 * Holds one income line of a PND53 payee as strings, in column order.
 */
package th.go.rd.wht.rdform.svs.bean;

import lombok.Data;

/**
 * One row of a PND53_DET_TAX_&lt;nid&gt;_&lt;noOfSend&gt;.csv file; the fields are its columns, in order.
 */
@Data
public class Pnd53DetTaxBean {
    /**
     * Ties the line to its payee row through the same FORM_SEQ; as the first column, it also
     * drives the chunked start filter.
     */
    private String FORM_SEQ;
    private String INC_SEQ;
    private String PAID_DATE;
    private String INC_TYPE_CODE;
    private String INC_TYPE_DESC;
    private String TAX_RATE;
    private String PAID_AMT;
    private String TAX_AMT;
    private String PAY_CON;
}
