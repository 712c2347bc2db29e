/*
 * Maps the PND2 beans onto the return row and the detail rows of PndReport.
 */
package th.go.rd.wht.rdform.report.service;

import th.go.rd.wht.rdform.report.dto.PndDetDto;
import th.go.rd.wht.rdform.report.dto.PndDto;
import th.go.rd.wht.rdform.svs.bean.Pnd2MasBean;
import th.go.rd.wht.rdform.svs.bean.Pnd2DetBean;
import th.go.rd.wht.rdform.svs.bean.Pnd2DetTaxBean;

/**
 * The PND2 return report.
 */
public class PND2Report extends PndReport<Pnd2MasBean, Pnd2DetBean, Pnd2DetTaxBean> {

    public PND2Report(String fileFormat, String nid, String noOfSend) {
        // pndType is fixed to "PND2" here, whatever the runner received as args[0].
        super("PND2", fileFormat, nid, noOfSend);
    }

    @Override
    protected PndDto toPndDto(Pnd2MasBean m) {
        // Unlike PND2A, this form takes the month from the bean. totInt stays unset for the
        // template.
        return pndDto(m.getNid(), m.getBranchNo(), m.getTaxYear(), m.getTaxMonth(), m.getFormType(), m.getTotNum(), m.getTotAmt(), m.getTotTax());
    }

    @Override
    protected PndDetDto payee(Pnd2DetBean d) {
        // The payee's seqNo comes from getSeqNo and must equal getRefSeqNo on its income rows.
        return payee(d.getSeqNo(), d.getNidWhld(), d.getFnameWhld(), d.getSnameWhld());
    }

    @Override
    protected String payeeSeqNo(Pnd2DetTaxBean t) {
        return t.getRefSeqNo();
    }

    @Override
    protected String paidAmt(Pnd2DetTaxBean t) {
        // This text must parse as a BigDecimal when PndReport sums it.
        return t.getPaidAmt();
    }

    @Override
    protected String taxAmt(Pnd2DetTaxBean t) {
        return t.getTaxAmt();
    }
}
