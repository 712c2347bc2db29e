/*
 * Carries one certificate from its TMP_TAX50BIS row and TMP_TAX50BIS_INC rows to the template;
 * Lombok's @Data gives the getters and setters the report code fills it through.
 */
package th.go.rd.wht.rdform.report50Bis.dto;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * One withholding-tax certificate as the template SVSR019 prints it: payer, payee, the income rows
 * with their totals, and the fund amounts of the payee.
 */
@Data
public class PndDetDTO {
    private String formCode;
    private String refDocNo;
    private Integer certNo;
    private String taxYear;
    private String payerNid;
    private String payerBranch;
    private String payerName;
    private String nidWhld;
    private String payeeName;
    private String payeeAddress;
    /**
     * Starts as an empty list so each income row can be added through getIncomes() without a null
     * check.
     */
    private List<Income> incomes = new ArrayList<Income>();
    /**
     * Amounts are Double rather than double so a NULL column stays null instead of 0.
     */
    private Double totPaid;
    private Double totTax;
    private Double govPensionFund;
    private Double socialSecurityFund;
    private Double providentFund;

    /**
     * One income row: the paid amount and tax of one income type paid on one date.
     */
    @Data
    public static class Income {
        private String incType;
        private String incDesc;
        private String paidDate;
        private Double paidAmt;
        private Double taxAmt;
    }
}
