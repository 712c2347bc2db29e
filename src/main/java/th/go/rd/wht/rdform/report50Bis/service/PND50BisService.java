/*
 * Writes a return's rows into the work tables of its form family and keeps the certificate and
 * fund tables of the same database. Every insert method maps one bean type onto a fixed column
 * list through insert, which opens a connection, batches the rows and commits; the two delete
 * methods clear a family and the shared certificate tables before a new load. The form code
 * literal and tax month written into MAS here are what the certificate build later reads back and
 * matches against FUND_DETAIL.
 */
package th.go.rd.wht.rdform.report50Bis.service;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import th.go.rd.wht.rdform.connection.SQLiteConnection;
import th.go.rd.wht.rdform.svs.bean.*;
import th.go.rd.wht.rdform.utils.ResourcesFactory;

/**
 * The store side of the withholding-tax certificates (log.db): loads a return's MAS, SUM, DET and
 * DET_TAX rows into the work tables of its form family (TMP_PND12_* for PND1A, PND1AS, PND2 and
 * PND2A, TMP_PND353_* for PND3 and PND53), reads the certificate table TMP_TAX50BIS, and keeps the
 * fund amounts of the fund files.
 */
public class PND50BisService {

    /**
     * Table prefixes; the suffixes _MAS, _SUM, _DET and _DET_TAX are added where a table is named,
     * here and in PND1AReport50Bis.
     */
    static final String PND12 = "TMP_PND12";
    static final String PND353 = "TMP_PND353";

    /**
     * The column lists fix the order each insert lambda must give its values in; insert counts the
     * commas to know how many placeholders to write.
     */
    private static final String MAS_COLS = "NID, BRANCH_NO, TAX_YEAR, TAX_MONTH, FORM_TYPE, FORM_CODE, TOT_NUM, TOT_AMT, TOT_TAX";
    private static final String SUM_COLS = "INC_TYPE, TOT_NUM, TOT_AMT, TOT_TAX";
    private static final String DET_COLS = "SEQ_NO, NID_WHLD, TIN_WHLD, BRANCH_NO_WHLD, ACC_NO, TITLE_NAME, FNAME_WHLD, SNAME_WHLD,"
            + " BUILD_NAME, VILLAGE_NAME, FLOOR_NO, ROOM_NO, ADD_NO, MOO_NO, SOI, YAEK, STREET_NAME, TAMBON, AMPHUR, PROVINCE, POSTAL_CODE";
    private static final String DET_TAX_COLS = "REF_SEQ_NO, SEQ_NO, INC_TYPE, INC_DESC, PAID_DATE, TAX_RATE, PAID_AMT, TAX_AMT, PAY_CON";

    /**
     * Built once when the class is loaded and shared by every connection opened here.
     */
    private static final ResourcesFactory config = new ResourcesFactory("config/config.xml");

    /**
     * A new connection on each call; every caller here closes it with try-with-resources.
     */
    static Connection open() throws Exception {
        return SQLiteConnection.getConnection(config.getDBName());
    }

    /** Clears the PND1A/PND1AS/PND2/PND2A work tables and the certificate tables. */
    public static void deletePND12() throws Exception {
        // Clearing either family also empties TMP_TAX50BIS and TMP_TAX50BIS_INC, which both
        // families share, so certificates built from the other family are lost too.
        clear(PND12 + "_MAS", PND12 + "_SUM", PND12 + "_DET", PND12 + "_DET_TAX");
    }

    /** Clears the PND3/PND53 work tables and the certificate tables. */
    public static void deletePND353() throws Exception {
        // No _SUM table is cleared for this family, in line with no SUM rows being loaded for PND3
        // or PND53 here.
        clear(PND353 + "_MAS", PND353 + "_DET", PND353 + "_DET_TAX");
    }

    private static void clear(String... tables) throws Exception {
        try (Connection con = open(); Statement stmt = con.createStatement()) {
            // All deletes run in one transaction and become visible together at the commit.
            con.setAutoCommit(false);
            for (String table : tables) {
                stmt.executeUpdate("DELETE FROM " + table);
            }
            stmt.executeUpdate("DELETE FROM TMP_TAX50BIS");
            stmt.executeUpdate("DELETE FROM TMP_TAX50BIS_INC");
            con.commit();
        }
    }

    /** The REF_DOC_NO of the newest SWC_REFDOCNO row of the MAS file and tax year, or "". */
    public static String getRefDocNo(String masFileName, String taxYear) throws Exception {
        // ORDER BY ROWID DESC takes the row inserted last, so the latest row for the same file and
        // year wins over earlier ones.
        String sql = "SELECT REF_DOC_NO FROM SWC_REFDOCNO WHERE FILENAME = ? AND TAX_YEAR = ? ORDER BY ROWID DESC LIMIT 1";
        try (Connection con = open(); PreparedStatement stmt = con.prepareStatement(sql)) {
            stmt.setString(1, masFileName);
            stmt.setString(2, taxYear);
            try (ResultSet rs = stmt.executeQuery()) {
                // No row and a NULL REF_DOC_NO both give "".
                return rs.next() && rs.getString(1) != null ? rs.getString(1) : "";
            }
        }
    }

    /** The payees of the certificate table, in certificate order. */
    public static ArrayList<String> getNidWhldFromTmpTax() throws Exception {
        // The order is CERT_NO, the same order certificates() pages through.
        ArrayList<String> nids = new ArrayList<String>();
        try (Connection con = open();
                PreparedStatement stmt = con.prepareStatement("SELECT NID_WHLD FROM TMP_TAX50BIS ORDER BY CERT_NO");
                ResultSet rs = stmt.executeQuery()) {
            while (rs.next()) {
                nids.add(rs.getString(1));
            }
        }
        return nids;
    }

    /**
     * Stores the rows of one fund file for the payer nid and the form; a new load of the same file
     * replaces the earlier one. The tax year is the last part of the file name.
     */
    public static void insertDataFund(ArrayList<FundDetailBean> rows, String formCodeTh, String nid, String fileName) throws Exception {
        // The tax year is the text after the last '_' with ".csv" removed, and a name with no '_'
        // gives the whole name without ".csv". It must equal the TAX_YEAR stored in MAS, and
        // formCodeTh the form code literal stored there, for the fund amounts to reach a
        // certificate.
        String taxYear = fileName.substring(fileName.lastIndexOf('_') + 1).replace(".csv", "");
        try (Connection con = open();
                PreparedStatement del = con.prepareStatement("DELETE FROM FUND_DETAIL WHERE FILE_NAME = ?");
                PreparedStatement ins = con.prepareStatement("INSERT INTO FUND_DETAIL (FILE_NAME, FORM_CODE, NID, TAX_YEAR, NID_WHLD,"
                        + " GOV_PENSION_FUND, SOCIAL_SECURITY_FUND, PROVIDENT_FUND) VALUES (?, ?, ?, ?, ?, ?, ?, ?)")) {
            // The delete and the inserts share one transaction, so a reload of a file name
            // replaces its rows at the commit; other files with the same payer, form and year are
            // kept and later summed with it.
            con.setAutoCommit(false);
            del.setString(1, fileName);
            del.executeUpdate();
            for (FundDetailBean row : rows) {
                // Values follow the INSERT column list; the payer nid, form code and tax year are
                // the same on every row.
                String[] values = {fileName, formCodeTh, nid, taxYear, row.getNidWhld(), row.getGovPensionFund(),
                        row.getSocialSecurityFund(), row.getProvidentFund()};
                for (int i = 0; i < values.length; i++) {
                    ins.setString(i + 1, values[i]);
                }
                ins.addBatch();
            }
            ins.executeBatch();
            con.commit();
        }
    }

    /** Inserts the rows into the table's columns in one batch. */
    private static <T> void insert(String table, String columns, List<T> rows, Function<T, String[]> values) throws Exception {
        // One placeholder per comma-separated column, e.g. nine for MAS_COLS: "?" followed by
        // eight ", ?".
        String marks = "?" + ", ?".repeat(columns.split(",").length - 1);
        try (Connection con = open();
                PreparedStatement stmt = con.prepareStatement("INSERT INTO " + table + " (" + columns + ") VALUES (" + marks + ")")) {
            // All rows go in one batch and one commit; an empty list commits nothing new.
            con.setAutoCommit(false);
            for (T row : rows) {
                // The array must give one value per column in the order of the column list; every
                // value is bound as a string.
                String[] v = values.apply(row);
                for (int i = 0; i < v.length; i++) {
                    stmt.setString(i + 1, v[i]);
                }
                stmt.addBatch();
            }
            stmt.executeBatch();
            con.commit();
        }
    }

    // PND1A
    public static void insertPND1AMasBis(Pnd1AMasBean m) throws Exception {
        // Annual form: tax month is written as "0", and FORM_CODE gets the form's Thai code, which
        // the certificate build reads back.
        insert(PND12 + "_MAS", MAS_COLS, List.of(m), b -> new String[]{b.getNid(), b.getBranchNo(), b.getTaxYear(), "0",
                b.getFormType(), "ภงด1ก", b.getTotNum(), b.getTotAmt(), b.getTotTax()});
    }

    public static void insertPND1ASumBis(ArrayList<Pnd1ASumBean> l) throws Exception {
        insert(PND12 + "_SUM", SUM_COLS, l, b -> new String[]{b.getIncType(), b.getTotNum(), b.getTotAmt(), b.getTotTax()});
    }

    public static void insertPND1ADetBis(ArrayList<Pnd1ADetBean> l) throws Exception {
        // ACC_NO is null for this form; the rest follows DET_COLS, with building and village
        // before floor, room and house number.
        insert(PND12 + "_DET", DET_COLS, l, b -> new String[]{b.getSeqNo(), b.getNidWhld(), b.getTinWhld(), b.getBranchNoWhld(), null,
                b.getTitleName(), b.getFnameWhld(), b.getSnameWhld(), b.getBuildName(), b.getVillageName(), b.getFloorNo(),
                b.getRoomNo(), b.getAddNo(), b.getMooNo(), b.getSoi(), b.getYaek(), b.getStreetName(), b.getTambon(),
                b.getAmphur(), b.getProvince(), b.getPostalCode()});
    }

    public static void insertPND1ADetTaxBis(ArrayList<Pnd1ADetTaxBean> l) throws Exception {
        // INC_DESC is left null so describeIncomeTypes fills it from the income code; REF_SEQ_NO
        // must equal the SEQ_NO of the payee's DET row to join.
        insert(PND12 + "_DET_TAX", DET_TAX_COLS, l, b -> new String[]{b.getRefSeqNo(), b.getSeqNo(), b.getIncTypePnd1(), null,
                b.getPaidDate(), b.getTaxRate(), b.getPaidAmt(), b.getTaxAmt(), b.getPayCon()});
    }

    // PND1AS
    public static void insertPND1ASMasBis(Pnd1ASMasBean m) throws Exception {
        // Same layout as PND1A with its own form code; PND1AS rows share the TMP_PND12 tables.
        insert(PND12 + "_MAS", MAS_COLS, List.of(m), b -> new String[]{b.getNid(), b.getBranchNo(), b.getTaxYear(), "0",
                b.getFormType(), "ภงด1กพ", b.getTotNum(), b.getTotAmt(), b.getTotTax()});
    }

    public static void insertPND1ASSumBis(ArrayList<Pnd1ASSumBean> l) throws Exception {
        insert(PND12 + "_SUM", SUM_COLS, l, b -> new String[]{b.getIncType(), b.getTotNum(), b.getTotAmt(), b.getTotTax()});
    }

    public static void insertPND1ASDetBis(ArrayList<Pnd1ASDetBean> l) throws Exception {
        insert(PND12 + "_DET", DET_COLS, l, b -> new String[]{b.getSeqNo(), b.getNidWhld(), b.getTinWhld(), b.getBranchNoWhld(), null,
                b.getTitleName(), b.getFnameWhld(), b.getSnameWhld(), b.getBuildName(), b.getVillageName(), b.getFloorNo(),
                b.getRoomNo(), b.getAddNo(), b.getMooNo(), b.getSoi(), b.getYaek(), b.getStreetName(), b.getTambon(),
                b.getAmphur(), b.getProvince(), b.getPostalCode()});
    }

    public static void insertPND1ASDetTaxBis(ArrayList<Pnd1ASDetTaxBean> l) throws Exception {
        insert(PND12 + "_DET_TAX", DET_TAX_COLS, l, b -> new String[]{b.getRefSeqNo(), b.getSeqNo(), b.getIncTypePnd1(), null,
                b.getPaidDate(), b.getTaxRate(), b.getPaidAmt(), b.getTaxAmt(), b.getPayCon()});
    }

    // PND2
    public static void insertPND2MasBis(Pnd2MasBean m) throws Exception {
        // The only form of its family that keeps its own tax month.
        insert(PND12 + "_MAS", MAS_COLS, List.of(m), b -> new String[]{b.getNid(), b.getBranchNo(), b.getTaxYear(), b.getTaxMonth(),
                b.getFormType(), "ภงด2", b.getTotNum(), b.getTotAmt(), b.getTotTax()});
    }

    public static void insertPND2SumBis(ArrayList<Pnd2SumBean> l) throws Exception {
        insert(PND12 + "_SUM", SUM_COLS, l, b -> new String[]{b.getIncType(), b.getTotNum(), b.getTotAmt(), b.getTotTax()});
    }

    public static void insertPND2DetBis(ArrayList<Pnd2DetBean> l) throws Exception {
        // Unlike PND1A and PND1AS, PND2 carries the payee's account number into ACC_NO.
        insert(PND12 + "_DET", DET_COLS, l, b -> new String[]{b.getSeqNo(), b.getNidWhld(), b.getTinWhld(), b.getBranchNoWhld(),
                b.getAccNo(), b.getTitleName(), b.getFnameWhld(), b.getSnameWhld(), b.getBuildName(), b.getVillageName(),
                b.getFloorNo(), b.getRoomNo(), b.getAddNo(), b.getMooNo(), b.getSoi(), b.getYaek(), b.getStreetName(),
                b.getTambon(), b.getAmphur(), b.getProvince(), b.getPostalCode()});
    }

    public static void insertPND2DetTaxBis(ArrayList<Pnd2DetTaxBean> l) throws Exception {
        insert(PND12 + "_DET_TAX", DET_TAX_COLS, l, b -> new String[]{b.getRefSeqNo(), b.getSeqNo(), b.getIncTypePnd2(), null,
                b.getPaidDate(), b.getTaxRate(), b.getPaidAmt(), b.getTaxAmt(), b.getPayCon()});
    }

    // PND2A
    public static void insertPND2AMasBis(Pnd2AMasBean m) throws Exception {
        // Annual, so tax month "0" as for PND1A.
        insert(PND12 + "_MAS", MAS_COLS, List.of(m), b -> new String[]{b.getNid(), b.getBranchNo(), b.getTaxYear(), "0",
                b.getFormType(), "ภงด2ก", b.getTotNum(), b.getTotAmt(), b.getTotTax()});
    }

    public static void insertPND2ASumBis(ArrayList<Pnd2ASumBean> l) throws Exception {
        insert(PND12 + "_SUM", SUM_COLS, l, b -> new String[]{b.getIncType(), b.getTotNum(), b.getTotAmt(), b.getTotTax()});
    }

    public static void insertPND2ADetBis(ArrayList<Pnd2ADetBean> l) throws Exception {
        insert(PND12 + "_DET", DET_COLS, l, b -> new String[]{b.getSeqNo(), b.getNidWhld(), b.getTinWhld(), b.getBranchNoWhld(),
                b.getAccNo(), b.getTitleName(), b.getFnameWhld(), b.getSnameWhld(), b.getBuildName(), b.getVillageName(),
                b.getFloorNo(), b.getRoomNo(), b.getAddNo(), b.getMooNo(), b.getSoi(), b.getYaek(), b.getStreetName(),
                b.getTambon(), b.getAmphur(), b.getProvince(), b.getPostalCode()});
    }

    public static void insertPND2ADetTaxBis(ArrayList<Pnd2ADetTaxBean> l) throws Exception {
        insert(PND12 + "_DET_TAX", DET_TAX_COLS, l, b -> new String[]{b.getRefSeqNo(), b.getSeqNo(), b.getIncTypePnd2(), null,
                b.getPaidDate(), b.getTaxRate(), b.getPaidAmt(), b.getTaxAmt(), b.getPayCon()});
    }

    // PND3
    public static void insertPND3MasBis(Pnd3MasBean m) throws Exception {
        // TOT_NUM comes from NO_OF_CASE and TOT_TAX from GTOT_TAX; the tax month is kept.
        insert(PND353 + "_MAS", MAS_COLS, List.of(m), b -> new String[]{b.getNID(), b.getBRANCH_NO(), b.getTAX_YEAR(),
                b.getTAX_MONTH(), b.getFORM_TYPE(), "ภงด3", b.getNO_OF_CASE(), b.getTOT_AMT(), b.getGTOT_TAX()});
    }

    public static void insertPND3DetBis(ArrayList<Pnd3DetBean> l) throws Exception {
        // FORM_SEQ becomes SEQ_NO, the key the DET_TAX rows point back to.
        insert(PND353 + "_DET", DET_COLS, l, b -> new String[]{b.getFORM_SEQ(), b.getNID_WHLD(), b.getTIN_WHLD(),
                b.getBRANCH_NO_WHLD(), null, b.getTITLE_NAME(), b.getFNAME_WHLD(), b.getSNAME_WHLD(), b.getBUILD_NAME(),
                b.getVILLAGE_NAME(), b.getFLOOR_NO(), b.getROOM_NO(), b.getADD_NO(), b.getMOO_NO(), b.getSOI(), b.getYAEK(),
                b.getSTREET_NAME(), b.getTAMBON(), b.getAMPHUR(), b.getPROVINCE(), b.getPOSTAL_CODE()});
    }

    public static void insertPND3DetTaxBis(ArrayList<Pnd3DetTaxBean> l) throws Exception {
        // REF_SEQ_NO is FORM_SEQ and SEQ_NO is INC_SEQ; the form's own description goes to
        // INC_DESC, so describeIncomeTypes leaves these rows alone unless it is empty.
        insert(PND353 + "_DET_TAX", DET_TAX_COLS, l, b -> new String[]{b.getFORM_SEQ(), b.getINC_SEQ(), b.getINC_TYPE_CODE(),
                b.getINC_TYPE_DESC(), b.getPAID_DATE(), b.getTAX_RATE(), b.getPAID_AMT(), b.getTAX_AMT(), b.getPAY_CON()});
    }

    // PND53
    public static void insertPND53MasBis(Pnd53MasBean m) throws Exception {
        // Same mapping as PND3 into the TMP_PND353 tables, told apart only by the form code.
        insert(PND353 + "_MAS", MAS_COLS, List.of(m), b -> new String[]{b.getNID(), b.getBRANCH_NO(), b.getTAX_YEAR(),
                b.getTAX_MONTH(), b.getFORM_TYPE(), "ภงด53", b.getNO_OF_CASE(), b.getTOT_AMT(), b.getGTOT_TAX()});
    }

    public static void insertPND53DetBis(ArrayList<Pnd53DetBean> l) throws Exception {
        insert(PND353 + "_DET", DET_COLS, l, b -> new String[]{b.getFORM_SEQ(), b.getNID_WHLD(), b.getTIN_WHLD(),
                b.getBRANCH_NO_WHLD(), null, b.getTITLE_NAME(), b.getFNAME_WHLD(), b.getSNAME_WHLD(), b.getBUILD_NAME(),
                b.getVILLAGE_NAME(), b.getFLOOR_NO(), b.getROOM_NO(), b.getADD_NO(), b.getMOO_NO(), b.getSOI(), b.getYAEK(),
                b.getSTREET_NAME(), b.getTAMBON(), b.getAMPHUR(), b.getPROVINCE(), b.getPOSTAL_CODE()});
    }

    public static void insertPND53DetTaxBis(ArrayList<Pnd53DetTaxBean> l) throws Exception {
        // Clearing with deletePND353 empties the rows of both PND3 and PND53.
        insert(PND353 + "_DET_TAX", DET_TAX_COLS, l, b -> new String[]{b.getFORM_SEQ(), b.getINC_SEQ(), b.getINC_TYPE_CODE(),
                b.getINC_TYPE_DESC(), b.getPAID_DATE(), b.getTAX_RATE(), b.getPAID_AMT(), b.getTAX_AMT(), b.getPAY_CON()});
    }
}
