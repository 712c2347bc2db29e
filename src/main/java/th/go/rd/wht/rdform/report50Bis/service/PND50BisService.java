package th.go.rd.wht.rdform.report50Bis.service;

import java.util.ArrayList;

import th.go.rd.wht.rdform.svs.bean.*;

public class PND50BisService {
    public static void deletePND12() throws Exception { throw new UnsupportedOperationException("TODO"); }
    public static void deletePND353() throws Exception { throw new UnsupportedOperationException("TODO"); }
    public static String getRefDocNo(String masFileName, String taxYear) throws Exception { throw new UnsupportedOperationException("TODO"); }
    public static ArrayList<String> getNidWhldFromTmpTax() throws Exception { throw new UnsupportedOperationException("TODO"); }
    public static void insertDataFund(ArrayList<FundDetailBean> rows, String formCodeTh, String nid, String fileName) throws Exception { throw new UnsupportedOperationException("TODO"); }
    public static void insertPND1AMasBis(Pnd1AMasBean m) throws Exception { throw new UnsupportedOperationException("TODO"); }
    public static void insertPND1ASumBis(ArrayList<Pnd1ASumBean> l) throws Exception { throw new UnsupportedOperationException("TODO"); }
    public static void insertPND1ADetBis(ArrayList<Pnd1ADetBean> l) throws Exception { throw new UnsupportedOperationException("TODO"); }
    public static void insertPND1ADetTaxBis(ArrayList<Pnd1ADetTaxBean> l) throws Exception { throw new UnsupportedOperationException("TODO"); }
    public static void insertPND1ASMasBis(Pnd1ASMasBean m) throws Exception { throw new UnsupportedOperationException("TODO"); }
    public static void insertPND1ASSumBis(ArrayList<Pnd1ASSumBean> l) throws Exception { throw new UnsupportedOperationException("TODO"); }
    public static void insertPND1ASDetBis(ArrayList<Pnd1ASDetBean> l) throws Exception { throw new UnsupportedOperationException("TODO"); }
    public static void insertPND1ASDetTaxBis(ArrayList<Pnd1ASDetTaxBean> l) throws Exception { throw new UnsupportedOperationException("TODO"); }
    public static void insertPND2MasBis(Pnd2MasBean m) throws Exception { throw new UnsupportedOperationException("TODO"); }
    public static void insertPND2SumBis(ArrayList<Pnd2SumBean> l) throws Exception { throw new UnsupportedOperationException("TODO"); }
    public static void insertPND2DetBis(ArrayList<Pnd2DetBean> l) throws Exception { throw new UnsupportedOperationException("TODO"); }
    public static void insertPND2DetTaxBis(ArrayList<Pnd2DetTaxBean> l) throws Exception { throw new UnsupportedOperationException("TODO"); }
    public static void insertPND2AMasBis(Pnd2AMasBean m) throws Exception { throw new UnsupportedOperationException("TODO"); }
    public static void insertPND2ASumBis(ArrayList<Pnd2ASumBean> l) throws Exception { throw new UnsupportedOperationException("TODO"); }
    public static void insertPND2ADetBis(ArrayList<Pnd2ADetBean> l) throws Exception { throw new UnsupportedOperationException("TODO"); }
    public static void insertPND2ADetTaxBis(ArrayList<Pnd2ADetTaxBean> l) throws Exception { throw new UnsupportedOperationException("TODO"); }
    public static void insertPND3MasBis(Pnd3MasBean m) throws Exception { throw new UnsupportedOperationException("TODO"); }
    public static void insertPND3DetBis(ArrayList<Pnd3DetBean> l) throws Exception { throw new UnsupportedOperationException("TODO"); }
    public static void insertPND3DetTaxBis(ArrayList<Pnd3DetTaxBean> l) throws Exception { throw new UnsupportedOperationException("TODO"); }
    public static void insertPND53MasBis(Pnd53MasBean m) throws Exception { throw new UnsupportedOperationException("TODO"); }
    public static void insertPND53DetBis(ArrayList<Pnd53DetBean> l) throws Exception { throw new UnsupportedOperationException("TODO"); }
    public static void insertPND53DetTaxBis(ArrayList<Pnd53DetTaxBean> l) throws Exception { throw new UnsupportedOperationException("TODO"); }
}
