/*
 * Carries one return's header, with every value as a string except the list of detail lines.
 */
package th.go.rd.wht.rdform.svs.bean;

import java.util.ArrayList;

import lombok.Data;

/**
 * The summary of one return that the upload posts to the revenue service, which answers with the
 * reference number and PIN it gave the return.
 */
@Data
public class WhtForm {
    /**
     * WhtFormMapper fills every field from here through totTax except senderName.
     */
    private String refRegNo;
    private String formCode;
    private String senderTin;
    private String senderBranch;
    private String senderName;
    private String formType;
    private String taxYear;
    private String taxMonth;
    private String totNum;
    private String totAmt;
    private String totTax;
    private String refDocNo;
    private String pin;
    private ArrayList<WhtFormDetail> whtFormDetail;
}
