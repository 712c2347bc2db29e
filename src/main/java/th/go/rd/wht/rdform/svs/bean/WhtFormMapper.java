/*
 * Turns each master-row bean into a WhtForm through one shared private builder. Each public
 * overload only picks that bean's getters and the tax month, and passes them in a fixed order. The
 * pndType argument becomes the form code, and the master's NID becomes the sender TIN. Callers get
 * a new form each time; senderName, refDocNo, pin and the detail list stay unset.
 */
package th.go.rd.wht.rdform.svs.bean;

/**
 * Builds the WhtForm summary of a return from its master row: sender, period and totals. Annual
 * forms (PND1A, PND1AS, PND2A, PND3A) have tax month "00".
 */
public class WhtFormMapper {

    /**
     * Monthly form: the master's own tax month is passed through unchanged.
     */
    public static WhtForm setWhtForm(Pnd1MasBean mas, String pndType, String refRegNo) {
        return form(refRegNo, pndType, mas.getNid(), mas.getBranchNo(), mas.getFormType(), mas.getTaxYear(), mas.getTaxMonth(), mas.getTotNum(), mas.getTotAmt(), mas.getTotTax());
    }

    /**
     * Annual form: the constant month replaces any month in the row, since this master has none.
     */
    public static WhtForm setWhtForm(Pnd1AMasBean mas, String pndType, String refRegNo) {
        return form(refRegNo, pndType, mas.getNid(), mas.getBranchNo(), mas.getFormType(), mas.getTaxYear(), "00", mas.getTotNum(), mas.getTotAmt(), mas.getTotTax());
    }

    public static WhtForm setWhtForm(Pnd1ASMasBean mas, String pndType, String refRegNo) {
        return form(refRegNo, pndType, mas.getNid(), mas.getBranchNo(), mas.getFormType(), mas.getTaxYear(), "00", mas.getTotNum(), mas.getTotAmt(), mas.getTotTax());
    }

    public static WhtForm setWhtForm(Pnd2MasBean mas, String pndType, String refRegNo) {
        return form(refRegNo, pndType, mas.getNid(), mas.getBranchNo(), mas.getFormType(), mas.getTaxYear(), mas.getTaxMonth(), mas.getTotNum(), mas.getTotAmt(), mas.getTotTax());
    }

    public static WhtForm setWhtForm(Pnd2AMasBean mas, String pndType, String refRegNo) {
        return form(refRegNo, pndType, mas.getNid(), mas.getBranchNo(), mas.getFormType(), mas.getTaxYear(), "00", mas.getTotNum(), mas.getTotAmt(), mas.getTotTax());
    }

    /** PND3 and PND3A (annual) share this master. */
    public static WhtForm setWhtForm(Pnd3MasBean mas, String pndType, String refRegNo) {
        // The match on "PND3A" is case-sensitive, so "pnd3a" keeps the row's TAX_MONTH; NO_OF_CASE
        // and GTOT_TAX fill the count and tax slots.
        return form(refRegNo, pndType, mas.getNID(), mas.getBRANCH_NO(), mas.getFORM_TYPE(), mas.getTAX_YEAR(),
                "PND3A".equals(pndType) ? "00" : mas.getTAX_MONTH(), mas.getNO_OF_CASE(), mas.getTOT_AMT(), mas.getGTOT_TAX());
    }

    public static WhtForm setWhtForm(Pnd53MasBean mas, String pndType, String refRegNo) {
        // PND53 has no annual branch, so its TAX_MONTH is always passed through.
        return form(refRegNo, pndType, mas.getNID(), mas.getBRANCH_NO(), mas.getFORM_TYPE(), mas.getTAX_YEAR(), mas.getTAX_MONTH(), mas.getNO_OF_CASE(), mas.getTOT_AMT(), mas.getGTOT_TAX());
    }

    public static WhtForm setWhtForm(Db01MasBean mas, String pndType, String refRegNo) {
        // DB01 names its period differently, so YEAR and PERIOD go into the tax year and tax month
        // slots.
        return form(refRegNo, pndType, mas.getNID(), mas.getBRANCH_NO(), mas.getFORM_TYPE(), mas.getYEAR(), mas.getPERIOD(), mas.getTOT_NUM(), mas.getTOT_AMT(), mas.getTOT_TAX());
    }

    /**
     * The parameter order must match every caller above; since all parameters are Strings, a swap
     * would still compile and silently misfile values.
     */
    private static WhtForm form(String refRegNo, String formCode, String nid, String branch, String formType, String taxYear, String taxMonth,
            String totNum, String totAmt, String totTax) {
        WhtForm form = new WhtForm();
        form.setRefRegNo(refRegNo);
        form.setFormCode(formCode);
        form.setSenderTin(nid);
        form.setSenderBranch(branch);
        form.setFormType(formType);
        form.setTaxYear(taxYear);
        form.setTaxMonth(taxMonth);
        form.setTotNum(totNum);
        form.setTotAmt(totAmt);
        form.setTotTax(totTax);
        return form;
    }
}
