/*
 * Maps a DB01 master bean onto the return row that ReturnReport prints.
 */
package th.go.rd.wht.rdform.report.service;

import th.go.rd.wht.rdform.report.dto.PndDto;
import th.go.rd.wht.rdform.svs.bean.Db01MasBean;

/**
 * The DB01 return report: its master row holds YEAR and PERIOD, the deposit and interest totals.
 */
public class DB01Report extends ReturnReport<Db01MasBean> {

    public DB01Report(String fileFormat, String nid, String noOfSend) {
        super("DB01", fileFormat, nid, noOfSend);
    }

    @Override
    protected PndDto toPndDto(Db01MasBean m) {
        // PERIOD fills the tax month slot. Unlike the PND forms, DB01 also sets totInt, from
        // TOT_INT.
        PndDto dto = pndDto(m.getNID(), m.getBRANCH_NO(), m.getYEAR(), m.getPERIOD(), m.getFORM_TYPE(), m.getTOT_NUM(), m.getTOT_AMT(), m.getTOT_TAX());
        dto.setTotInt(m.getTOT_INT());
        return dto;
    }
}
