/*
 * Maps the PND1 beans onto the return row and the detail rows of PndReport.
 */
package th.go.rd.wht.rdform.report.service;

import th.go.rd.wht.rdform.report.dto.PndDetDto;
import th.go.rd.wht.rdform.report.dto.PndDto;
import th.go.rd.wht.rdform.svs.bean.Pnd1MasBean;
import th.go.rd.wht.rdform.svs.bean.Pnd1DetBean;
import th.go.rd.wht.rdform.svs.bean.Pnd1DetTaxBean;

/**
 * The PND1 return report.
 */
public class PND1Report extends PndReport<Pnd1MasBean, Pnd1DetBean, Pnd1DetTaxBean> {

    public PND1Report(String fileFormat, String nid, String noOfSend) {
        // pndType is fixed to "PND1" here, whatever the runner received as args[0].
        super("PND1", fileFormat, nid, noOfSend);
    }

    @Override
    protected PndDto toPndDto(Pnd1MasBean m) {
        // Unlike PND1A, this form takes the month from the bean. totInt stays unset for the
        // template.
        return pndDto(m.getNid(), m.getBranchNo(), m.getTaxYear(), m.getTaxMonth(), m.getFormType(), m.getTotNum(), m.getTotAmt(), m.getTotTax());
    }

    @Override
    protected PndDetDto payee(Pnd1DetBean d) {
        // The payee's seqNo comes from getSeqNo and must equal getRefSeqNo on its income rows.
        return payee(d.getSeqNo(), d.getNidWhld(), d.getFnameWhld(), d.getSnameWhld());
    }

    @Override
    protected String payeeSeqNo(Pnd1DetTaxBean t) {
        return t.getRefSeqNo();
    }

    @Override
    protected String paidAmt(Pnd1DetTaxBean t) {
        // This text must parse as a BigDecimal when PndReport sums it.
        return t.getPaidAmt();
    }

    @Override
    protected String taxAmt(Pnd1DetTaxBean t) {
        return t.getTaxAmt();
    }
}
