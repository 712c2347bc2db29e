package th.go.rd.wht.rdform;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import th.go.rd.wht.rdform.svs.bean.Db01MasBean;
import th.go.rd.wht.rdform.svs.bean.Pnd1AMasBean;
import th.go.rd.wht.rdform.svs.bean.Pnd1MasBean;
import th.go.rd.wht.rdform.svs.bean.Pnd3MasBean;
import th.go.rd.wht.rdform.svs.bean.WhtForm;
import th.go.rd.wht.rdform.svs.bean.WhtFormMapper;

/**
 * The WhtForm summary the upload posts: sender, period and the master's totals.
 */
class WhtFormMapperTest {

    @Test
    void summaryTakesSenderPeriodAndTotalsFromTheMaster() {
        Pnd1MasBean pnd1 = new Pnd1MasBean();
        pnd1.setNid("0105500000013");
        pnd1.setBranchNo("000001");
        pnd1.setTaxYear("2569");
        pnd1.setTaxMonth("12");
        pnd1.setFormType("01");
        pnd1.setTotNum("4");
        pnd1.setTotAmt("8500.00");
        pnd1.setTotTax("315.00");
        pnd1.setGtotTax("320.00");
        assertEquals(List.of("R", "PND1", "0105500000013", "000001", "01", "2569", "12", "4", "8500.00", "315.00"),
                summary(WhtFormMapper.setWhtForm(pnd1, "PND1", "R")));

        Pnd1AMasBean pnd1a = new Pnd1AMasBean();
        pnd1a.setNid("0105500000013");
        pnd1a.setTaxYear("2569");
        assertEquals("00", WhtFormMapper.setWhtForm(pnd1a, "PND1A", "R").getTaxMonth());

        // PND3 and the annual PND3A share one master; the totals are NO_OF_CASE, TOT_AMT, GTOT_TAX
        Pnd3MasBean pnd3 = new Pnd3MasBean();
        pnd3.setNID("0105500000013");
        pnd3.setBRANCH_NO("000000");
        pnd3.setTAX_YEAR("2569");
        pnd3.setTAX_MONTH("12");
        pnd3.setFORM_TYPE("00");
        pnd3.setNO_OF_CASE("3");
        pnd3.setTOT_AMT("8500.00");
        pnd3.setGTOT_TAX("220.00");
        assertEquals(List.of("R", "PND3", "0105500000013", "000000", "00", "2569", "12", "3", "8500.00", "220.00"),
                summary(WhtFormMapper.setWhtForm(pnd3, "PND3", "R")));
        assertEquals("00", WhtFormMapper.setWhtForm(pnd3, "PND3A", "R").getTaxMonth());

        Db01MasBean db01 = new Db01MasBean();
        db01.setYEAR("2569");
        db01.setPERIOD("12");
        db01.setTOT_NUM("3");
        db01.setTOT_AMT("600000.00");
        db01.setTOT_TAX("900.00");
        WhtForm form = WhtFormMapper.setWhtForm(db01, "DB01", "R");
        assertEquals(List.of("2569", "12", "3", "600000.00", "900.00"),
                List.of(form.getTaxYear(), form.getTaxMonth(), form.getTotNum(), form.getTotAmt(), form.getTotTax()));
    }

    private static List<String> summary(WhtForm f) {
        return List.of(f.getRefRegNo(), f.getFormCode(), f.getSenderTin(), f.getSenderBranch(), f.getFormType(), f.getTaxYear(),
                f.getTaxMonth(), f.getTotNum(), f.getTotAmt(), f.getTotTax());
    }
}
