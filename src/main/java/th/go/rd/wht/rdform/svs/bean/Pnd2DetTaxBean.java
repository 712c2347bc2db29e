/*
 * Holds one income line of a PND2 payee as strings, in column order.
 */
package th.go.rd.wht.rdform.svs.bean;

import lombok.Data;

/**
 * One row of a PND2_DET_TAX_&lt;nid&gt;_&lt;noOfSend&gt;.csv file; the fields are its columns, in order.
 */
@Data
public class Pnd2DetTaxBean {
    /**
     * First column, so the DET_TAX filter in FileUtils matches it as exact text against a DET
     * row's seqNo.
     */
    private String refSeqNo;
    private String seqNo;
    private String incTypePnd2;
    private String paidDate;
    private String taxRate;
    private String paidAmt;
    private String taxAmt;
    private String payCon;
}
