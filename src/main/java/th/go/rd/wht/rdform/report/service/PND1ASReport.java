/*
 * Maps the PND1AS beans onto the return row and the detail rows of PndReport.
 */
package th.go.rd.wht.rdform.report.service;

import th.go.rd.wht.rdform.report.dto.PndDetDto;
import th.go.rd.wht.rdform.report.dto.PndDto;
import th.go.rd.wht.rdform.svs.bean.Pnd1ASMasBean;
import th.go.rd.wht.rdform.svs.bean.Pnd1ASDetBean;
import th.go.rd.wht.rdform.svs.bean.Pnd1ASDetTaxBean;

/**
 * The PND1AS return report; annual, so tax month "0" as its upload recorded.
 */
public class PND1ASReport extends PndReport<Pnd1ASMasBean, Pnd1ASDetBean, Pnd1ASDetTaxBean> {

    public PND1ASReport(String fileFormat, String nid, String noOfSend) {
        // pndType is fixed to "PND1AS" here, whatever the runner received as args[0].
        super("PND1AS", fileFormat, nid, noOfSend);
    }

    @Override
    protected PndDto toPndDto(Pnd1ASMasBean m) {
        // The bean's own month is not read, and totInt stays unset for the template.
        return pndDto(m.getNid(), m.getBranchNo(), m.getTaxYear(), "0", m.getFormType(), m.getTotNum(), m.getTotAmt(), m.getTotTax());
    }

    @Override
    protected PndDetDto payee(Pnd1ASDetBean d) {
        // The payee's seqNo comes from getSeqNo and must equal getRefSeqNo on its income rows.
        return payee(d.getSeqNo(), d.getNidWhld(), d.getFnameWhld(), d.getSnameWhld());
    }

    @Override
    protected String payeeSeqNo(Pnd1ASDetTaxBean t) {
        return t.getRefSeqNo();
    }

    @Override
    protected String paidAmt(Pnd1ASDetTaxBean t) {
        // This text must parse as a BigDecimal when PndReport sums it.
        return t.getPaidAmt();
    }

    @Override
    protected String taxAmt(Pnd1ASDetTaxBean t) {
        return t.getTaxAmt();
    }
}
