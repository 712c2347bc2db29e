/*
 * Fills the certificate tables from a loaded return, then reads them back a window at a time.
 * process runs in one transaction: it reads the payer from the family's MAS table, writes one
 * TMP_TAX50BIS row per DET row with the payee's full name and address, sums the DET_TAX rows into
 * TMP_TAX50BIS_INC, fills missing income descriptions, and sets each certificate's totals and fund
 * amounts. certificates and getDataSignature open their own connections, so process must have
 * committed before a window is read.
 */
package th.go.rd.wht.rdform.report50Bis.service;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.LocalDate;
import java.util.ArrayList;

import th.go.rd.wht.rdform.Process.ProcessRunCenter;
import th.go.rd.wht.rdform.report.service.ReportFunctionService;
import th.go.rd.wht.rdform.report50Bis.dto.PndDetDTO;
import th.go.rd.wht.rdform.report50Bis.dto.SignatureDTO;
import th.go.rd.wht.rdform.utils.Tools;

/**
 * Builds the withholding-tax certificates of the return loaded in the work tables: one row per
 * payee in TMP_TAX50BIS with its income rows in TMP_TAX50BIS_INC, then hands them to the template
 * as PndDetDTO, a window of rows per PDF.
 */
public class PND1AReport50Bis {

    /** The certificates of a PND1A, PND1AS, PND2 or PND2A return. */
    public static void processingBis50() throws Exception {
        process(PND50BisService.PND12);
    }

    /** The certificates of a PND3 or PND53 return. */
    public static void processingBis50Pnd353() throws Exception {
        process(PND50BisService.PND353);
    }

    /**
     * family is one of the two table prefixes of PND50BisService and is pasted into every table
     * name below.
     */
    private static void process(String family) throws Exception {
        try (Connection con = PND50BisService.open()) {
            String payerNid = "", payerBranch = "", taxYear = "", formCode = "";
            try (PreparedStatement stmt = con.prepareStatement("SELECT NID, BRANCH_NO, TAX_YEAR, FORM_CODE FROM " + family + "_MAS");
                    ResultSet rs = stmt.executeQuery()) {
                // Only the first MAS row is read; with no row, all four payer values stay empty
                // strings.
                if (rs.next()) {
                    payerNid = Tools.chkNull(rs.getString(1));
                    payerBranch = Tools.chkNull(rs.getString(2));
                    taxYear = Tools.chkNull(rs.getString(3));
                    formCode = rs.getString(4);
                }
            }
            // the payer's name as the service registers it, else the nid
            String payerName = ProcessRunCenter.getRegisterName(payerNid).trim();
            if (payerName.isEmpty()) {
                payerName = payerNid;
            }

            // Autocommit is turned off only after the MAS read, so the certificate rows, income
            // rows, descriptions and totals written below are committed together at the end.
            con.setAutoCommit(false);
            // Columns are read by position below: 4 is the title text, looked up in RDBTITLE by
            // code and left as the stored title when no code matches, 7 to 15 the address parts
            // from ADD_NO to STREET_NAME, 16 to 18 TAMBON, AMPHUR and PROVINCE, 19 the postal
            // code.
            String det = "SELECT SEQ_NO, NID_WHLD, TIN_WHLD, COALESCE((SELECT DESCRIPTION FROM RDBTITLE WHERE TITLE_CODE = d.TITLE_NAME"
                    + " LIMIT 1), d.TITLE_NAME), FNAME_WHLD, SNAME_WHLD, ADD_NO, MOO_NO, BUILD_NAME, FLOOR_NO, ROOM_NO, VILLAGE_NAME,"
                    + " SOI, YAEK, STREET_NAME, TAMBON, AMPHUR, PROVINCE, POSTAL_CODE FROM " + family + "_DET d ORDER BY SEQ_NO";
            // CERT_NO is not given here; the income insert and the totals below rely on the table
            // assigning it to each row.
            String ins = "INSERT INTO TMP_TAX50BIS (SEQ_NO, NID_WHLD, TIN_WHLD, PAYEE_NAME, PAYEE_ADDRESS, PAYER_NID, PAYER_BRANCH,"
                    + " PAYER_NAME, FORM_CODE, TAX_YEAR) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
            try (PreparedStatement stmt = con.prepareStatement(det); ResultSet rs = stmt.executeQuery();
                    PreparedStatement insert = con.prepareStatement(ins)) {
                while (rs.next()) {
                    // The title is joined to the first name with no space, then a space and the
                    // surname; title "X", first name "A" and surname "B" give "XA B", and trim
                    // drops the trailing space when the surname is empty.
                    String name = (Tools.chkNull(rs.getString(4)) + Tools.chkNull(rs.getString(5)) + " "
                            + Tools.chkNull(rs.getString(6))).trim();
                    // Two parts joined by a space: the first built by genFullAddress from columns
                    // 7 to 15 and the postal code, the second by genFullAddress2 from the street,
                    // the three area values after moiName, and the postal code.
                    String address = ReportFunctionService.genFullAddress(rs.getString(7), rs.getString(8), rs.getString(9),
                            rs.getString(10), rs.getString(11), rs.getString(12), rs.getString(13), rs.getString(14),
                            rs.getString(15), null, rs.getString(19))
                            + " " + ReportFunctionService.genFullAddress2(rs.getString(15), moiName(con, rs.getString(16)),
                                    moiName(con, rs.getString(17)), moiName(con, rs.getString(18)), Tools.chkNull(rs.getString(19)));
                    // The array is in the order of the INSERT column list; the payer values are
                    // the same on every row.
                    String[] values = {rs.getString(1), rs.getString(2), rs.getString(3), name, address.trim(), payerNid,
                            payerBranch, payerName, formCode, taxYear};
                    for (int i = 0; i < values.length; i++) {
                        insert.setString(i + 1, values[i]);
                    }
                    insert.addBatch();
                }
                // One batch for all payees; an empty DET table runs an empty batch and leaves no
                // certificates.
                insert.executeBatch();
            }
            // the income rows: paid amount and tax by income type and paid date
            try (Statement stmt = con.createStatement()) {
                // DET_TAX rows reach a certificate through REF_SEQ_NO = SEQ_NO, and rows with the
                // same type, description and paid date are summed into one income row, e.g.
                // 1000.00 and 500.25 become 1500.25; a DET_TAX row with no matching DET row gives
                // no income row.
                stmt.executeUpdate("INSERT INTO TMP_TAX50BIS_INC (CERT_NO, INC_TYPE, INC_DESC, PAID_DATE, PAID_AMT, TAX_AMT)"
                        + " SELECT c.CERT_NO, t.INC_TYPE, t.INC_DESC, t.PAID_DATE, ROUND(SUM(t.PAID_AMT), 2), ROUND(SUM(t.TAX_AMT), 2)"
                        + " FROM TMP_TAX50BIS c JOIN " + family + "_DET_TAX t ON t.REF_SEQ_NO = c.SEQ_NO"
                        + " GROUP BY c.CERT_NO, t.INC_TYPE, t.INC_DESC, t.PAID_DATE");
                // Must follow the insert above, since it only sees income rows already written.
                describeIncomeTypes(con);
                // totals, and the fund amounts loaded for the payee by this payer for this form and year
                String fund = "(SELECT ROUND(SUM(f.%1$s), 2) FROM FUND_DETAIL f WHERE f.NID_WHLD = c.NID_WHLD"
                        + " AND f.NID = c.PAYER_NID AND f.FORM_CODE = c.FORM_CODE AND f.TAX_YEAR = c.TAX_YEAR)";
                // The totals are rounded sums of the already rounded income rows, and a
                // certificate with no income rows gets NULL totals. Each fund amount adds up every
                // FUND_DETAIL row with the same payee, payer, form code and tax year, so rows of
                // every fund file with those keys count, and it is NULL when there is none.
                stmt.executeUpdate("UPDATE TMP_TAX50BIS AS c SET"
                        + " TOT_PAID = (SELECT ROUND(SUM(PAID_AMT), 2) FROM TMP_TAX50BIS_INC i WHERE i.CERT_NO = c.CERT_NO),"
                        + " TOT_TAX = (SELECT ROUND(SUM(TAX_AMT), 2) FROM TMP_TAX50BIS_INC i WHERE i.CERT_NO = c.CERT_NO),"
                        + " GOV_PENSION_FUND = " + String.format(fund, "GOV_PENSION_FUND") + ","
                        + " SOCIAL_SECURITY_FUND = " + String.format(fund, "SOCIAL_SECURITY_FUND") + ","
                        + " PROVIDENT_FUND = " + String.format(fund, "PROVIDENT_FUND"));
            }
            con.commit();
        }
    }

    /**
     * Income rows without a description (PND1A...PND2A codes such as 401N or 404A) take the text of
     * section 40(n) from MST_INCOME; other codes keep the code.
     */
    private static void describeIncomeTypes(Connection con) throws Exception {
        // Codes are collected first and updated one by one after the reading ResultSet is closed.
        ArrayList<String> codes = new ArrayList<String>();
        try (PreparedStatement stmt = con.prepareStatement(
                "SELECT DISTINCT INC_TYPE FROM TMP_TAX50BIS_INC WHERE COALESCE(INC_DESC, '') = ''");
                ResultSet rs = stmt.executeQuery()) {
            while (rs.next()) {
                codes.add(Tools.chkNull(rs.getString(1)));
            }
        }
        // The COALESCE on both sides lets a NULL INC_TYPE or INC_DESC be treated as "".
        try (PreparedStatement update = con.prepareStatement(
                "UPDATE TMP_TAX50BIS_INC SET INC_DESC = ? WHERE COALESCE(INC_TYPE, '') = ? AND COALESCE(INC_DESC, '') = ''")) {
            for (String code : codes) {
                String desc = code;
                // Only codes starting 401 to 408 are looked up, with the third character as the
                // number: "401N" asks getIncomeTypeDesc(40, 1) and "404A" asks (40, 4), while any
                // other code becomes its own description.
                if (code.matches("40[1-8].*")) {
                    desc = ReportFunctionService.getIncomeTypeDesc(40, code.charAt(2) - '0');
                }
                update.setString(1, desc);
                update.setString(2, code);
                update.executeUpdate();
            }
        }
    }

    // a subdistrict, district or province code as its name; a name stays as it is
    private static String moiName(Connection con, String value) {
        // The code goes through Tools.chkNull first; when the lookup gives "", the original value
        // is kept, so text already holding a name passes through.
        String name = ReportFunctionService.getMoiName(con, Tools.chkNull(value));
        return name.isEmpty() ? value : name;
    }

    /** The certificates startRow to endRow (1-based, at most pageSize) of a PND1A...PND2A return. */
    public ArrayList<PndDetDTO> setDetailReport50Bis(String formCodeTh, String refDocNo, int startRow, int endRow, int pageSize) throws Exception {
        // Both public entry points run the same query, since the certificate tables are shared by
        // both families.
        return certificates(formCodeTh, refDocNo, startRow, endRow, pageSize);
    }

    /** The certificates startRow to endRow (1-based, at most pageSize) of a PND3 or PND53 return. */
    public ArrayList<PndDetDTO> setDetailReportPND353Bis(String formCodeTh, String refDocNo, int startRow, int endRow, int pageSize) throws Exception {
        return certificates(formCodeTh, refDocNo, startRow, endRow, pageSize);
    }

    private ArrayList<PndDetDTO> certificates(String formCodeTh, String refDocNo, int startRow, int endRow, int pageSize) throws Exception {
        ArrayList<PndDetDTO> list = new ArrayList<PndDetDTO>();
        String sql = "SELECT CERT_NO, NID_WHLD, PAYEE_NAME, PAYEE_ADDRESS, PAYER_NID, PAYER_BRANCH, PAYER_NAME, TAX_YEAR, TOT_PAID,"
                + " TOT_TAX, GOV_PENSION_FUND, SOCIAL_SECURITY_FUND, PROVIDENT_FUND FROM TMP_TAX50BIS ORDER BY CERT_NO LIMIT ? OFFSET ?";
        try (Connection con = PND50BisService.open();
                PreparedStatement stmt = con.prepareStatement(sql);
                PreparedStatement inc = con.prepareStatement("SELECT INC_TYPE, INC_DESC, PAID_DATE, PAID_AMT, TAX_AMT"
                        + " FROM TMP_TAX50BIS_INC WHERE CERT_NO = ? ORDER BY PAID_DATE, INC_TYPE")) {
            // LIMIT is the window length capped at pageSize and never below 0, OFFSET is startRow
            // - 1; startRow 21, endRow 40 and pageSize 20 give LIMIT 20 OFFSET 20, the 21st to
            // 40th certificates by CERT_NO, and endRow below startRow gives an empty list.
            stmt.setInt(1, Math.max(0, Math.min(endRow - startRow + 1, pageSize)));
            stmt.setInt(2, startRow - 1);
            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    PndDetDTO dto = new PndDetDTO();
                    dto.setFormCode(formCodeTh);
                    // Every certificate of the window gets the same refDocNo, formatted again for
                    // each row.
                    dto.setRefDocNo(Tools.refDocNoFormatToFormal(refDocNo));
                    dto.setCertNo(rs.getInt("CERT_NO"));
                    dto.setNidWhld(rs.getString("NID_WHLD"));
                    dto.setPayeeName(rs.getString("PAYEE_NAME"));
                    dto.setPayeeAddress(rs.getString("PAYEE_ADDRESS"));
                    dto.setPayerNid(rs.getString("PAYER_NID"));
                    dto.setPayerBranch(rs.getString("PAYER_BRANCH"));
                    dto.setPayerName(rs.getString("PAYER_NAME"));
                    dto.setTaxYear(rs.getString("TAX_YEAR"));
                    dto.setTotPaid(amount(rs, "TOT_PAID"));
                    dto.setTotTax(amount(rs, "TOT_TAX"));
                    dto.setGovPensionFund(amount(rs, "GOV_PENSION_FUND"));
                    dto.setSocialSecurityFund(amount(rs, "SOCIAL_SECURITY_FUND"));
                    dto.setProvidentFund(amount(rs, "PROVIDENT_FUND"));
                    // The income statement is prepared once and rerun with each certificate's
                    // number.
                    inc.setInt(1, dto.getCertNo());
                    try (ResultSet irs = inc.executeQuery()) {
                        while (irs.next()) {
                            PndDetDTO.Income income = new PndDetDTO.Income();
                            income.setIncType(irs.getString("INC_TYPE"));
                            income.setIncDesc(irs.getString("INC_DESC"));
                            income.setPaidDate(thaiDate(irs.getString("PAID_DATE")));
                            income.setPaidAmt(amount(irs, "PAID_AMT"));
                            income.setTaxAmt(amount(irs, "TAX_AMT"));
                            dto.getIncomes().add(income);
                        }
                    }
                    list.add(dto);
                }
            }
        }
        return list;
    }

    private static Double amount(ResultSet rs, String column) throws Exception {
        double value = rs.getDouble(column);
        // getDouble gives 0 for SQL NULL, so wasNull is checked to return null and keep a missing
        // amount apart from a real 0.
        return rs.wasNull() ? null : value;
    }

    // yyyy-MM-dd (Christian era) as dd/MM/yyyy in the Thai era; other text stays as it is
    private static String thaiDate(String date) {
        try {
            LocalDate day = LocalDate.parse(Tools.chkNull(date));
            // The Thai-era year is the Christian-era year plus 543; day and month get two digits.
            return String.format("%02d/%02d/%d", day.getDayOfMonth(), day.getMonthValue(), day.getYear() + 543);
        } catch (Exception ex) {
            // Any text LocalDate.parse rejects, including an empty one, comes back exactly as
            // given, which may be null.
            return date;
        }
    }

    /** The signer kept under signId, as a list of one (empty when there is none). */
    public ArrayList<SignatureDTO> getDataSignature(String signId) throws Exception {
        ArrayList<SignatureDTO> list = new ArrayList<SignatureDTO>();
        String sql = "SELECT FILE_NAME, TITLE_NAME, FIRST_NAME, SUR_NAME, JOB_POSITION, ISSUE_DATE, ISSUE_MONTH, ISSUE_YEAR"
                + " FROM SWC_SIGNATURE WHERE ID = ?";
        try (Connection con = PND50BisService.open(); PreparedStatement stmt = con.prepareStatement(sql)) {
            stmt.setString(1, signId);
            try (ResultSet rs = stmt.executeQuery()) {
                // Each matching row adds one SignatureDTO, so an ID held by several rows gives
                // several entries; FILE_NAME is the only column not passed through Tools.chkNull.
                while (rs.next()) {
                    SignatureDTO sign = new SignatureDTO();
                    sign.setFileName(rs.getString("FILE_NAME"));
                    sign.setTitleName(Tools.chkNull(rs.getString("TITLE_NAME")));
                    sign.setFirstName(Tools.chkNull(rs.getString("FIRST_NAME")));
                    sign.setSurName(Tools.chkNull(rs.getString("SUR_NAME")));
                    sign.setJobPosition(Tools.chkNull(rs.getString("JOB_POSITION")));
                    sign.setIssueDate(Tools.chkNull(rs.getString("ISSUE_DATE")));
                    sign.setIssueMonth(Tools.chkNull(rs.getString("ISSUE_MONTH")));
                    sign.setIssueYear(Tools.chkNull(rs.getString("ISSUE_YEAR")));
                    list.add(sign);
                }
            }
        }
        return list;
    }
}
