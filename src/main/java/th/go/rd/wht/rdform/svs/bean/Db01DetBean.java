/*
 * Holds one deposit detail row of a DB01 file as plain strings; FileUtils fills the fields in
 * declaration order, so their order here is the order of the CSV columns.
 */
package th.go.rd.wht.rdform.svs.bean;

import lombok.Data;

/**
 * One row of a DB01_DET_&lt;nid&gt;_&lt;noOfSend&gt;.csv file; the fields are its columns, in order.
 */
@Data
public class Db01DetBean {
    private String NID_WHLD;
    private String BRANCH_NO_WHLD;
    private String ACCOUNT_NO;
    private String TITLE_NAME;
    private String FNAME_WHLD;
    private String SNAME_WHLD;
    private String DEPOSIT_AMT;
    private String INTEREST_AMT;
    private String TAX_AMT;
}
