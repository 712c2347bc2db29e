/*
 * Maps the PND2A beans onto the return row and the detail rows of PndReport.
 */
package th.go.rd.wht.rdform.report.service;

import th.go.rd.wht.rdform.report.dto.PndDetDto;
import th.go.rd.wht.rdform.report.dto.PndDto;
import th.go.rd.wht.rdform.svs.bean.Pnd2AMasBean;
import th.go.rd.wht.rdform.svs.bean.Pnd2ADetBean;
import th.go.rd.wht.rdform.svs.bean.Pnd2ADetTaxBean;

/**
 * The PND2A return report; annual, so tax month "0" as its upload recorded.
 */
public class PND2AReport extends PndReport<Pnd2AMasBean, Pnd2ADetBean, Pnd2ADetTaxBean> {

    public PND2AReport(String fileFormat, String nid, String noOfSend) {
        // pndType is fixed to "PND2A" here, whatever the runner received as args[0].
        super("PND2A", fileFormat, nid, noOfSend);
    }

    @Override
    protected PndDto toPndDto(Pnd2AMasBean m) {
        // The bean's own month is not read, and totInt stays unset for the template.
        return pndDto(m.getNid(), m.getBranchNo(), m.getTaxYear(), "0", m.getFormType(), m.getTotNum(), m.getTotAmt(), m.getTotTax());
    }

    @Override
    protected PndDetDto payee(Pnd2ADetBean d) {
        // The payee's seqNo comes from getSeqNo and must equal getRefSeqNo on its income rows.
        return payee(d.getSeqNo(), d.getNidWhld(), d.getFnameWhld(), d.getSnameWhld());
    }

    @Override
    protected String payeeSeqNo(Pnd2ADetTaxBean t) {
        return t.getRefSeqNo();
    }

    @Override
    protected String paidAmt(Pnd2ADetTaxBean t) {
        // This text must parse as a BigDecimal when PndReport sums it.
        return t.getPaidAmt();
    }

    @Override
    protected String taxAmt(Pnd2ADetTaxBean t) {
        return t.getTaxAmt();
    }
}
