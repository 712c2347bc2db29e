/*
 * Each writeControlFile method builds a base name from the master bean's nid, branch, a form id,
 * year, month and form type, then writes one control file. Its first line holds the master's field
 * values followed by the detail counts, and one line follows per summary bean when there is a
 * summary list. The insert methods add one row per sent or generated return to the SQLite table
 * SWC_REFDOCNO, opening and closing their own connection each time. WriteControlFileList names the
 * control file first and then the data files.
 */
package th.go.rd.wht.rdform.utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

import th.go.rd.wht.rdform.connection.SQLiteConnection;
import th.go.rd.wht.rdform.svs.bean.*;

/**
 * The control file of a return (<base>01.txt, next to its data files), the one-file PND1 data
 * writer, the control list of the upload set and the SWC_REFDOCNO rows of a return sent.
 * <base> is built as in the data file writers of SVSUtilsMultiDatafiles.
 */
public class SVSUtils {

    /** The tax month as two digits; "00" when empty or "0". */
    public static String chkTaxMonthForFileName(String taxMonth) {
        // The value is only trimmed; a value longer than two characters or not numeric is returned
        // as it is, so "3" gives "03" and " 12 " gives "12".
        String month = taxMonth == null ? "" : taxMonth.trim();
        if (month.isEmpty() || month.equals("0")) {
            return "00";
        }
        return month.length() == 1 ? "0" + month : month;
    }

    /**
     * Appends the PND1 rows to data file 02 (base name from the master's nid) and returns its path,
     * or null when there is nothing to write. Line format and numbering as
     * SVSUtilsMultiDatafiles.writeDataFilePND1Multifiles.
     */
    public static String writeDataFilePND1(String pathCreate, Pnd1MasBean masBean, ArrayList<Pnd1DetBean> det, ArrayList<Pnd1DetTaxBean> detTax, int tmpPageNo, int tmpSeqNo) throws Exception {
        // This always uses file number 2 and the master's own nid, while writeControlFilePND1
        // takes the sender's nid for its base name.
        return SVSUtilsMultiDatafiles.writeDataFilePND1Multifiles(pathCreate, masBean.getNid(), masBean, det, detTax, 2, tmpPageNo, tmpSeqNo);
    }

    public static String writeControlFilePND1(String pathCreate, String senderNid, Pnd1MasBean masBean, ArrayList<Pnd1SumBean> sum, int countDet, int countDetTax) throws Exception {
        // The base name uses senderNid, not the master's nid, while the first line still holds the
        // master's values.
        return writeControlFile(pathCreate, base(senderNid, masBean.getBranchNo(), "100", masBean.getTaxYear(), chkTaxMonthForFileName(masBean.getTaxMonth()), masBean.getFormType()),
                masBean, sum, countDet, countDetTax);
    }

    public static String writeControlFilePND1A(String pathCreate, Pnd1AMasBean masBean, ArrayList<Pnd1ASumBean> sum, int countDet, int countDetTax) throws Exception {
        // A yearly form: the month part of the base name is always "00".
        return writeControlFile(pathCreate, base(masBean.getNid(), masBean.getBranchNo(), "110", masBean.getTaxYear(), "00", masBean.getFormType()),
                masBean, sum, countDet, countDetTax);
    }

    public static String writeControlFilePND1AS(String pathCreate, Pnd1ASMasBean masBean, ArrayList<Pnd1ASSumBean> sum, int countDet, int countDetTax) throws Exception {
        return writeControlFile(pathCreate, base(masBean.getNid(), masBean.getBranchNo(), "111", masBean.getTaxYear(), "00", masBean.getFormType()),
                masBean, sum, countDet, countDetTax);
    }

    public static String writeControlFilePND2(String pathCreate, Pnd2MasBean masBean, ArrayList<Pnd2SumBean> sum, int countDet, int countDetTax) throws Exception {
        return writeControlFile(pathCreate, base(masBean.getNid(), masBean.getBranchNo(), "200", masBean.getTaxYear(), chkTaxMonthForFileName(masBean.getTaxMonth()), masBean.getFormType()),
                masBean, sum, countDet, countDetTax);
    }

    public static String writeControlFilePND2A(String pathCreate, Pnd2AMasBean masBean, ArrayList<Pnd2ASumBean> sum, int countDet, int countDetTax) throws Exception {
        return writeControlFile(pathCreate, base(masBean.getNid(), masBean.getBranchNo(), "210", masBean.getTaxYear(), "00", masBean.getFormType()),
                masBean, sum, countDet, countDetTax);
    }

    public static String writeControlFilePND3(String pathCreate, Pnd3MasBean masBean, int countDet, int countDetTax) throws Exception {
        return writeControlFile(pathCreate, base(masBean.getNID(), masBean.getBRANCH_NO(), "300", masBean.getTAX_YEAR(), chkTaxMonthForFileName(masBean.getTAX_MONTH()), masBean.getFORM_TYPE()),
                masBean, null, countDet, countDetTax);
    }

    public static String writeControlFilePND3A(String pathCreate, Pnd3MasBean masBean, int countDet, int countDetTax) throws Exception {
        return writeControlFile(pathCreate, base(masBean.getNID(), masBean.getBRANCH_NO(), "310", masBean.getTAX_YEAR(), "00", masBean.getFORM_TYPE()),
                masBean, null, countDet, countDetTax);
    }

    public static String writeControlFilePND53(String pathCreate, Pnd53MasBean masBean, int countDet, int countDetTax) throws Exception {
        return writeControlFile(pathCreate, base(masBean.getNID(), masBean.getBRANCH_NO(), "530", masBean.getTAX_YEAR(), chkTaxMonthForFileName(masBean.getTAX_MONTH()), masBean.getFORM_TYPE()),
                masBean, null, countDet, countDetTax);
    }

    public static String writeControlFileDB01(String pathCreate, Db01MasBean masBean, int countDet) throws Exception {
        // PERIOD goes into the month position unchanged, not padded as the tax months are, and
        // only the detail count follows the master's values.
        return writeControlFile(pathCreate, base(masBean.getNID(), masBean.getBRANCH_NO(), "001", masBean.getYEAR(), masBean.getPERIOD(), masBean.getFORM_TYPE()),
                masBean, null, countDet);
    }

    /** The control list: the encrypted control file's name, then each name of fileList, one a line. */
    public static void WriteControlFileList(String encCtlFile, String[] fileList, String out) throws Exception {
        List<String> names = new ArrayList<String>();
        // Only the last path element is kept, so the list holds bare names; a name repeated in
        // fileList is listed twice.
        names.add(new File(encCtlFile).getName());
        for (String file : fileList) {
            // Null entries are skipped rather than written.
            if (file != null) {
                names.add(new File(file).getName());
            }
        }
        // Overwrites out, one name per line in UTF-8, with a line separator after the last name
        // too.
        Files.write(new File(out).toPath(), names, StandardCharsets.UTF_8);
    }

    /** Records a return sent online: PND_ID refDocNo:PIN:totNum:totAmt:totTax of whtForm, ONLINE_FLAG 1. */
    public static void insertSwcRefDocNoData(WhtForm whtForm, String nid, String taxYear, String taxMonth, String formType, String zipName, String fileName, String pndType, String fileFormat) throws Exception {
        // The five parts are joined with ':'; a null part appears as the text null.
        String pndId = whtForm.getRefDocNo() + ":" + whtForm.getPin() + ":" + whtForm.getTotNum() + ":" + whtForm.getTotAmt() + ":" + whtForm.getTotTax();
        insertSwcRefDocNo(nid, taxYear, taxMonth, formType, zipName, fileName, pndType, fileFormat, pndId, 1);
    }

    /** Records a return made into files without upload: PND_ID "". */
    public static void insertSwcRefDocNoData(String nid, String taxYear, String taxMonth, String formType, String zipName, String fileName, String pndType, String fileFormat, int onlineFlag) throws Exception {
        // The caller chooses onlineFlag here, unlike the WhtForm overload, which always stores 1.
        insertSwcRefDocNo(nid, taxYear, taxMonth, formType, zipName, fileName, pndType, fileFormat, "", onlineFlag);
    }

    /**
     * NO_OF_SEND is the text after the last '_' with its extension removed; a name without '_'
     * gives the whole name minus its extension. A null fileName throws NullPointerException before
     * any database work.
     */
    private static void insertSwcRefDocNo(String nid, String taxYear, String taxMonth, String formType, String zipName, String fileName, String pndType, String fileFormat, String pndId, int onlineFlag) throws Exception {
        // PND1_MAS_<nid>_1.csv -> "1"
        String noOfSend = fileName.substring(fileName.lastIndexOf('_') + 1).replaceFirst("\\.[^.]*$", "");
        String sql = "INSERT INTO SWC_REFDOCNO (FILENAME, ZIP_NAME, NID, TAX_YEAR, TAX_MONTH, FORM_TYPE, FORM_CODE, FORMAT, NO_OF_SEND, PND_ID, ONLINE_FLAG)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        // Opens a new connection for every row, to the database named in config/config.xml; the
        // connection and the statement are both closed even when the insert fails.
        try (Connection con = SQLiteConnection.getConnection(new ResourcesFactory("config/config.xml").getDBName());
                PreparedStatement stmt = con.prepareStatement(sql)) {
            // The order must match the column list: pndType fills FORM_CODE and fileFormat fills
            // FORMAT, and these ten are bound as text to parameters 1 to 10.
            String[] values = { fileName, zipName, nid, taxYear, taxMonth, formType, pndType, fileFormat, noOfSend, pndId };
            for (int i = 0; i < values.length; i++) {
                stmt.setString(i + 1, values[i]);
            }
            // ONLINE_FLAG, the eleventh placeholder, is the only integer parameter.
            stmt.setInt(11, onlineFlag);
            stmt.executeUpdate();
        }
    }

    private static String base(String nid, String branch, String formId, String year, String month, String formType) {
        // Plain concatenation with no separators, so readers depend on each part's fixed width.
        // For example, nid "N", branch "B", formId "300", year "Y", month "12" and formType "F"
        // give "NB00300Y12F"; a null part becomes the text null.
        return nid + branch + "00" + formId + year + month + formType;
    }

    // <base>01.txt in TIS-620: the master's values and the counts, then one line per SUM row.
    private static String writeControlFile(String pathCreate, String base, Object masBean, List<?> sum, int... counts) throws Exception {
        // Creates missing parent folders; an existing file of the same name is replaced, because
        // FileOutputStream truncates it.
        new File(pathCreate).mkdirs();
        String path = pathCreate + System.getProperty("file.separator") + base + "01.txt";
        // Characters that TIS-620 cannot encode are written as the charset's replacement byte, not
        // rejected.
        try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path), "TIS-620"))) {
            StringBuilder first = new StringBuilder(values(masBean));
            // Counts follow the master's values in argument order; for example, values "a|b" with
            // counts 3 and 7 give "a|b|3|7".
            for (int count : counts) {
                first.append('|').append(count);
            }
            bw.write(first.toString());
            bw.newLine();
            // A null summary list, as passed for PND3, PND3A, PND53 and DB01, leaves the file at
            // one line.
            if (sum != null) {
                for (Object row : sum) {
                    bw.write(values(row));
                    bw.newLine();
                }
            }
        }
        return path;
    }

    // The bean's field values in declaration order, '|'-separated.
    private static String values(Object bean) throws IllegalAccessException {
        StringJoiner line = new StringJoiner("|");
        // Fields come from FileUtils.beanFields of the runtime class; a null bean throws
        // NullPointerException here.
        for (Field field : FileUtils.beanFields(bean.getClass())) {
            Object value = field.get(bean);
            // Null fields become empty, so a bean with values 1, null and x gives "1||x".
            line.add(value == null ? "" : value.toString());
        }
        return line.toString();
    }
}
