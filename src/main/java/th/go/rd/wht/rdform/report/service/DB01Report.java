package th.go.rd.wht.rdform.report.service;

import java.util.ArrayList;

import th.go.rd.wht.rdform.report.dto.PndDto;
import th.go.rd.wht.rdform.svs.bean.Db01MasBean;
import th.go.rd.wht.rdform.webservice.dto.GetRefDocNoResponseDTO;

public class DB01Report {
    public DB01Report(String fileFormat, String nid, String noOfSend) { throw new UnsupportedOperationException("TODO"); }
    public GetRefDocNoResponseDTO preparePrintReport() throws Exception { throw new UnsupportedOperationException("TODO"); }
    public ArrayList<Db01MasBean> retrieveMasReport() throws Exception { throw new UnsupportedOperationException("TODO"); }
    public ArrayList<PndDto> getMas(ArrayList<Db01MasBean> masList) throws Exception { throw new UnsupportedOperationException("TODO"); }
}
