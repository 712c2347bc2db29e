/*
 * Maps masters with setWhtForm and checks that both PND1A, with no month set, and PND3A, whose
 * master holds 12, give tax month 00.
 */
package th.go.rd.wht.rdform;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import th.go.rd.wht.rdform.svs.bean.Pnd1AMasBean;
import th.go.rd.wht.rdform.svs.bean.Pnd3MasBean;
import th.go.rd.wht.rdform.svs.bean.WhtFormMapper;

/**
 * The WhtForm summary the upload posts: annual forms have tax month "00".
 */
class WhtFormMapperTest {

    @Test
    void annualFormsPostMonthZero() {
        Pnd1AMasBean pnd1a = new Pnd1AMasBean();
        pnd1a.setNid("0105500000013");
        pnd1a.setTaxYear("2569");
        assertEquals("00", WhtFormMapper.setWhtForm(pnd1a, "PND1A", "R").getTaxMonth());

        // PND3 and the annual PND3A share one master
        Pnd3MasBean pnd3 = new Pnd3MasBean();
        pnd3.setTAX_MONTH("12");
        // The form name passed, not the master's TAX_MONTH, decides the 00.
        assertEquals("00", WhtFormMapper.setWhtForm(pnd3, "PND3A", "R").getTaxMonth());
    }
}
