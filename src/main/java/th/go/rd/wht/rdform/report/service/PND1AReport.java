/*
 * Maps the PND1A beans onto the return row and the detail rows of PndReport.
 */
package th.go.rd.wht.rdform.report.service;

import th.go.rd.wht.rdform.report.dto.PndDetDto;
import th.go.rd.wht.rdform.report.dto.PndDto;
import th.go.rd.wht.rdform.svs.bean.Pnd1AMasBean;
import th.go.rd.wht.rdform.svs.bean.Pnd1ADetBean;
import th.go.rd.wht.rdform.svs.bean.Pnd1ADetTaxBean;

/**
 * The PND1A return report; annual, so tax month "0" as its upload recorded.
 */
public class PND1AReport extends PndReport<Pnd1AMasBean, Pnd1ADetBean, Pnd1ADetTaxBean> {

    public PND1AReport(String fileFormat, String nid, String noOfSend) {
        // pndType is fixed to "PND1A" here, whatever the runner received as args[0].
        super("PND1A", fileFormat, nid, noOfSend);
    }

    @Override
    protected PndDto toPndDto(Pnd1AMasBean m) {
        // The bean's own month is not read, and totInt stays unset for the template.
        return pndDto(m.getNid(), m.getBranchNo(), m.getTaxYear(), "0", m.getFormType(), m.getTotNum(), m.getTotAmt(), m.getTotTax());
    }

    @Override
    protected PndDetDto payee(Pnd1ADetBean d) {
        // The payee's seqNo comes from getSeqNo and must equal getRefSeqNo on its income rows.
        return payee(d.getSeqNo(), d.getNidWhld(), d.getFnameWhld(), d.getSnameWhld());
    }

    @Override
    protected String payeeSeqNo(Pnd1ADetTaxBean t) {
        return t.getRefSeqNo();
    }

    @Override
    protected String paidAmt(Pnd1ADetTaxBean t) {
        // This text must parse as a BigDecimal when PndReport sums it.
        return t.getPaidAmt();
    }

    @Override
    protected String taxAmt(Pnd1ADetTaxBean t) {
        return t.getTaxAmt();
    }
}
