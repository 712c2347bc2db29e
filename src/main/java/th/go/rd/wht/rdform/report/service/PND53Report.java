/*
 * Maps the PND53 beans, whose getters use column-style names, onto the return row and detail rows
 * of PndReport.
 */
package th.go.rd.wht.rdform.report.service;

import th.go.rd.wht.rdform.report.dto.PndDetDto;
import th.go.rd.wht.rdform.report.dto.PndDto;
import th.go.rd.wht.rdform.svs.bean.Pnd53MasBean;
import th.go.rd.wht.rdform.svs.bean.Pnd53DetBean;
import th.go.rd.wht.rdform.svs.bean.Pnd53DetTaxBean;

/**
 * The PND53 return report.
 */
public class PND53Report extends PndReport<Pnd53MasBean, Pnd53DetBean, Pnd53DetTaxBean> {

    public PND53Report(String fileFormat, String nid, String noOfSend) {
        // pndType is fixed to "PND53" here, whatever the runner received as args[0].
        super("PND53", fileFormat, nid, noOfSend);
    }

    @Override
    protected PndDto toPndDto(Pnd53MasBean m) {
        // NO_OF_CASE fills the count and GTOT_TAX the total tax, while totInt stays unset.
        return pndDto(m.getNID(), m.getBRANCH_NO(), m.getTAX_YEAR(), m.getTAX_MONTH(), m.getFORM_TYPE(), m.getNO_OF_CASE(), m.getTOT_AMT(), m.getGTOT_TAX());
    }

    @Override
    protected PndDetDto payee(Pnd53DetBean d) {
        // FORM_SEQ is the key that links a payee to its income rows.
        return payee(d.getFORM_SEQ(), d.getNID_WHLD(), d.getFNAME_WHLD(), d.getSNAME_WHLD());
    }

    @Override
    protected String payeeSeqNo(Pnd53DetTaxBean t) {
        return t.getFORM_SEQ();
    }

    @Override
    protected String paidAmt(Pnd53DetTaxBean t) {
        // This text must parse as a BigDecimal when PndReport sums it.
        return t.getPAID_AMT();
    }

    @Override
    protected String taxAmt(Pnd53DetTaxBean t) {
        return t.getTAX_AMT();
    }
}
