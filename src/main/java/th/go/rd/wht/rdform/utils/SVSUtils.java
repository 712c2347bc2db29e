package th.go.rd.wht.rdform.utils;

import java.util.ArrayList;

import th.go.rd.wht.rdform.svs.bean.*;

public class SVSUtils {
    public static String chkTaxMonthForFileName(String taxMonth) { throw new UnsupportedOperationException("TODO"); }
    public static String writeDataFilePND1(String pathCreate, Pnd1MasBean masBean, ArrayList<Pnd1DetBean> det, ArrayList<Pnd1DetTaxBean> detTax, int tmpPageNo, int tmpSeqNo) { throw new UnsupportedOperationException("TODO"); }
    public static String writeControlFilePND1(String pathCreate, String senderNid, Pnd1MasBean masBean, ArrayList<Pnd1SumBean> sum, int countDet, int countDetTax) throws Exception { throw new UnsupportedOperationException("TODO"); }
    public static String writeControlFilePND1A(String pathCreate, Pnd1AMasBean masBean, ArrayList<Pnd1ASumBean> sum, int countDet, int countDetTax) throws Exception { throw new UnsupportedOperationException("TODO"); }
    public static String writeControlFilePND1AS(String pathCreate, Pnd1ASMasBean masBean, ArrayList<Pnd1ASSumBean> sum, int countDet, int countDetTax) throws Exception { throw new UnsupportedOperationException("TODO"); }
    public static String writeControlFilePND2(String pathCreate, Pnd2MasBean masBean, ArrayList<Pnd2SumBean> sum, int countDet, int countDetTax) throws Exception { throw new UnsupportedOperationException("TODO"); }
    public static String writeControlFilePND2A(String pathCreate, Pnd2AMasBean masBean, ArrayList<Pnd2ASumBean> sum, int countDet, int countDetTax) throws Exception { throw new UnsupportedOperationException("TODO"); }
    public static String writeControlFilePND3(String pathCreate, Pnd3MasBean masBean, int countDet, int countDetTax) throws Exception { throw new UnsupportedOperationException("TODO"); }
    public static String writeControlFilePND3A(String pathCreate, Pnd3MasBean masBean, int countDet, int countDetTax) throws Exception { throw new UnsupportedOperationException("TODO"); }
    public static String writeControlFilePND53(String pathCreate, Pnd53MasBean masBean, int countDet, int countDetTax) throws Exception { throw new UnsupportedOperationException("TODO"); }
    public static String writeControlFileDB01(String pathCreate, Db01MasBean masBean, int countDet) throws Exception { throw new UnsupportedOperationException("TODO"); }
    public static void WriteControlFileList(String encCtlFile, String[] fileList, String out) throws Exception { throw new UnsupportedOperationException("TODO"); }
    public static void insertSwcRefDocNoData(WhtForm whtForm, String nid, String taxYear, String taxMonth, String formType, String zipName, String fileName, String pndType, String fileFormat) throws Exception { throw new UnsupportedOperationException("TODO"); }
    public static void insertSwcRefDocNoData(String nid, String taxYear, String taxMonth, String formType, String zipName, String fileName, String pndType, String fileFormat, int onlineFlag) throws Exception { throw new UnsupportedOperationException("TODO"); }
}
