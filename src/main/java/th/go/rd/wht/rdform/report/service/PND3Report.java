/*
 * Maps the PND3 beans, whose getters use column-style names, onto the return row and detail rows
 * for both PND3 and PND3A.
 */
package th.go.rd.wht.rdform.report.service;

import th.go.rd.wht.rdform.report.dto.PndDetDto;
import th.go.rd.wht.rdform.report.dto.PndDto;
import th.go.rd.wht.rdform.svs.bean.Pnd3DetBean;
import th.go.rd.wht.rdform.svs.bean.Pnd3DetTaxBean;
import th.go.rd.wht.rdform.svs.bean.Pnd3MasBean;

/**
 * The PND3 and PND3A return reports (both read the PND3 beans); PND3A is annual, so its tax month
 * is "0" as its upload recorded.
 */
public class PND3Report extends PndReport<Pnd3MasBean, Pnd3DetBean, Pnd3DetTaxBean> {

    /** pndType is "PND3" or "PND3A". */
    public PND3Report(String pndType, String fileFormat, String nid, String noOfSend) {
        // pndType is kept exactly as given, and toPndDto compares it later.
        super(pndType, fileFormat, nid, noOfSend);
    }

    @Override
    protected PndDto toPndDto(Pnd3MasBean m) {
        // Only the exact string "PND3A" sets the month to "0"; "PND3" or any other value takes
        // TAX_MONTH.
        String taxMonth = "PND3A".equals(pndType) ? "0" : m.getTAX_MONTH();
        // NO_OF_CASE fills the count and GTOT_TAX the total tax, while totInt stays unset.
        return pndDto(m.getNID(), m.getBRANCH_NO(), m.getTAX_YEAR(), taxMonth, m.getFORM_TYPE(), m.getNO_OF_CASE(), m.getTOT_AMT(), m.getGTOT_TAX());
    }

    @Override
    protected PndDetDto payee(Pnd3DetBean d) {
        // FORM_SEQ is the key that links a payee to its income rows.
        return payee(d.getFORM_SEQ(), d.getNID_WHLD(), d.getFNAME_WHLD(), d.getSNAME_WHLD());
    }

    @Override
    protected String payeeSeqNo(Pnd3DetTaxBean t) {
        return t.getFORM_SEQ();
    }

    @Override
    protected String paidAmt(Pnd3DetTaxBean t) {
        // This text must parse as a BigDecimal when PndReport sums it.
        return t.getPAID_AMT();
    }

    @Override
    protected String taxAmt(Pnd3DetTaxBean t) {
        return t.getTAX_AMT();
    }
}
