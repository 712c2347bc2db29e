/*
 * Holds one income-type or section line of a WhtForm.
 */
package th.go.rd.wht.rdform.svs.bean;

import lombok.Data;

/**
 * One income type line of a WhtForm: count, amount and tax of the PND1/PND1A/PND1AS/PND2/PND2A
 * returns, or the section totals of the PND3/PND3A/PND53 master row.
 */
@Data
public class WhtFormDetail {
    private String incTypePnd;
    /**
     * Boxed, so it stays null until set, while incAmt and taxAmt start at 0.0.
     */
    private Integer numItem;
    private double incAmt;
    private double taxAmt;
    private String SECTION3;
    private String SECTION48;
    private String SECTION50;
    private String SECTION65;
    private String SECTION69;
}
