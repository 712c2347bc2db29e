/*
 * Holds one payee row of a PND2A return, with an account number after the branch, as strings that
 * FileUtils fills in field order.
 */
package th.go.rd.wht.rdform.svs.bean;

import lombok.Data;

/**
 * One row of a PND2A_DET_&lt;nid&gt;_&lt;noOfSend&gt;.csv file; the fields are its columns, in order.
 */
@Data
public class Pnd2ADetBean {
    /**
     * Numeric text: DET_TAX rows point back to it through refSeqNo, and the FileUtils filter
     * compares it as exact text.
     */
    private String seqNo;
    private String nidWhld;
    private String tinWhld;
    private String branchNoWhld;
    private String accNo;
    private String titleName;
    private String fnameWhld;
    private String snameWhld;
    private String buildName;
    private String villageName;
    private String floorNo;
    private String roomNo;
    private String addNo;
    private String mooNo;
    private String soi;
    private String yaek;
    private String streetName;
    private String tambon;
    private String amphur;
    private String province;
    private String postalCode;
}
