package th.go.rd.wht.rdform.report50Bis.service;

import java.util.ArrayList;

import th.go.rd.wht.rdform.report50Bis.dto.PndDetDTO;
import th.go.rd.wht.rdform.report50Bis.dto.SignatureDTO;

public class PND1AReport50Bis {
    public static void processingBis50() throws Exception { throw new UnsupportedOperationException("TODO"); }
    public static void processingBis50Pnd353() throws Exception { throw new UnsupportedOperationException("TODO"); }
    public ArrayList<PndDetDTO> setDetailReport50Bis(String formCodeTh, String refDocNo, int startRow, int endRow, int pageSize) throws Exception { throw new UnsupportedOperationException("TODO"); }
    public ArrayList<PndDetDTO> setDetailReportPND353Bis(String formCodeTh, String refDocNo, int startRow, int endRow, int pageSize) throws Exception { throw new UnsupportedOperationException("TODO"); }
    public ArrayList<SignatureDTO> getDataSignature(String signId) throws Exception { throw new UnsupportedOperationException("TODO"); }
}
