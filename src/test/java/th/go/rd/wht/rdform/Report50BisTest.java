/*
 * Drives certificate creation in-process from the working folder. reported writes a sample return
 * along with the status and reference rows its earlier runs would leave, Report50BisCenter turns
 * it into PDF certificates, and the PDFs are read back with the PDF library's text extractor.
 * signer inserts signer 7 and a small drawn signature picture once for the class, and
 * removeSignature deletes the picture afterwards. The fund test calls the service steps one at a
 * time to check the rows that feed each certificate. All tests share one NID and REF, so each test
 * clears PDFs and work tables before use.
 */
package th.go.rd.wht.rdform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import th.go.rd.wht.rdform.connection.SQLiteConnection;
import th.go.rd.wht.rdform.log.LoggerSQLite;
import th.go.rd.wht.rdform.report50Bis.FundDetail;
import th.go.rd.wht.rdform.report50Bis.Report50BisCenter;
import th.go.rd.wht.rdform.report50Bis.dto.PndDetDTO;
import th.go.rd.wht.rdform.report50Bis.service.PND1AReport50Bis;
import th.go.rd.wht.rdform.report50Bis.service.PND50BisService;
import th.go.rd.wht.rdform.svs.bean.Pnd1ADetBean;
import th.go.rd.wht.rdform.svs.bean.Pnd1ADetTaxBean;
import th.go.rd.wht.rdform.svs.bean.Pnd1AMasBean;
import th.go.rd.wht.rdform.utils.FileUtils;
import th.go.rd.wht.rdform.utils.ResourcesFactory;

/**
 * Withholding-tax certificates (Report50BisCenter and its runners, FundDetail), run in-process
 * from home/; the runners open the PDF folder, so this needs a display (xvfb-run).
 */
class Report50BisTest {

    private static final String NID = ReturnFiles.NID;
    private static final String REF = "25691201000000000042";
    private static final File SIGNATURE = new File("signature/h5-test.png");

    @BeforeAll
    static void signer() throws Exception {
        // INSERT OR REPLACE lets reruns replace signer 7's row instead of failing on a duplicate
        // key.
        sql("INSERT OR REPLACE INTO SWC_SIGNATURE VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                "7", "Mr.", "Somchai", "Signer", "Tax Manager", SIGNATURE.getName(), "15", "December", "2569");
        SIGNATURE.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
        image.getGraphics().drawLine(5, 30, 115, 10);
        ImageIO.write(image, "png", SIGNATURE);
    }

    @AfterAll
    static void removeSignature() {
        SIGNATURE.delete();
    }

    @ParameterizedTest
    @ValueSource(strings = {"PND1A", "PND53"})
    void aReportedReturnGetsOneSignedCertificatePerPayee(String type) throws Exception {
        String name = reported(type, 3);
        // Only the log text written during this call is checked.
        String log = newLog(name, () -> Report50BisCenter.main(new String[]{name, "7"}));

        assertTrue(log.contains("SWC Withholding Tax Certificate Complete") && !log.contains("Exception while create WTC"), log);
        // Three payees fit in one PDF, one page each, so a second PDF must not exist.
        List<String> pages = pdfPages(name, 1);
        assertEquals(3, pages.size());
        assertFalse(pdf(name, 2).exists());
        // payee 2: income rows 1,000.00 x 2 + 500.00; PND1A 401S 5% and 4012 3%, PND53 6 3% and 8 2%
        String second = pages.get(1);
        String payee = type.equals("PND53") ? "0000000000002" : "3000000000002";
        assertTrue(second.contains(payee) && second.contains(NID) && second.contains("4,500.00"), second);
        // PND1A: 2,500.00 at 3% is 75.00 and 2,000.00 at 5% is 100.00, total 175.00. PND53:
        // 2,500.00 at 2% is 50.00 and 2,000.00 at 3% is 60.00, total 110.00.
        assertTrue(second.contains(type.equals("PND53") ? "110.00" : "175.00"), second);
        // REF is printed in five groups of four digits; the signer's title, names, position and
        // date come from the row that signer inserted.
        assertTrue(second.contains("2569-1201-0000-0000-0042") && second.contains("Mr.Somchai Signer")
                && second.contains("Tax Manager") && second.contains("15 December 2569"), second);
        assertEquals("Report|Complete", LoggerSQLite.getFileStatus(name.replace(".txt", "")));
    }

    @Test
    void certificateRowsSumIncomeByTypeAndDateAndCarryTheLatestFundLoad() throws Exception {
        ReturnFiles.write("PND1A", 3);
        String fund = "FUND_PND1A_" + NID + "_2569.csv";
        File file = new File("transform/PND1A/" + fund);
        file.getParentFile().mkdirs();
        // The first load has a row for payee 3 that the second load no longer has.
        Files.writeString(file.toPath(), "3000000000002|1.00|2.00|3.00\n3000000000003|9|9|9\n");
        FundDetail.main(new String[]{fund});
        // a second load of the same file replaces the first
        Files.writeString(file.toPath(), "3000000000002|1200.50|750.00|3000.00\n");
        FundDetail.main(new String[]{fund});

        String csv = "csv/PND1A/PND1A_%s_" + NID + "_1.csv";
        // Empties the work tables first, so rows left by other tests do not join this return's
        // rows.
        PND50BisService.deletePND12();
        PND50BisService.insertPND1AMasBis(FileUtils.<Pnd1AMasBean>readTextDelimitedtoArrayList(String.format(csv, "MAS"), "\\|").get(0));
        PND50BisService.insertPND1ADetBis(FileUtils.<Pnd1ADetBean>readTextDelimitedtoArrayList(String.format(csv, "DET"), "\\|"));
        PND50BisService.insertPND1ADetTaxBis(FileUtils.<Pnd1ADetTaxBean>readTextDelimitedtoArrayList(String.format(csv, "DET_TAX"), "\\|"));
        PND1AReport50Bis.processingBis50();
        // All three payees reach the temporary tax table, in ascending NID order.
        assertEquals(List.of("3000000000001", "3000000000002", "3000000000003"), PND50BisService.getNidWhldFromTmpTax());

        // a sub-district's former name, no longer in use, is not printed
        sql("INSERT INTO RDBMOI SELECT ?, ?, '0' WHERE NOT EXISTS (SELECT 1 FROM RDBMOI WHERE MOI_CODE = ? AND INUSE = '0')",
                "100101", "พระราชวังเดิม", "100101");
        List<PndDetDTO> rows = new PND1AReport50Bis().setDetailReport50Bis("ภงด1ก", REF, 2, 3, 500);
        assertEquals(2, rows.size());
        PndDetDTO second = rows.get(0);
        assertEquals("นายสมชาย ทดสอบ2", second.getPayeeName());
        assertEquals("2/1 ถนนราชดำเนิน ตำบล/แขวงพระบรมมหาราชวัง อำเภอ/เขตพระนคร กรุงเทพมหานคร 10200", second.getPayeeAddress());
        assertEquals(NID, second.getPayerNid());
        assertEquals(2, second.getIncomes().size());
        PndDetDTO.Income income = second.getIncomes().get(0);
        assertEquals("4012", income.getIncType());
        assertEquals("03/12/2569", income.getPaidDate());
        assertTrue(income.getIncDesc().endsWith("40 (1)"));
        // The 4012 row sums income of the same type and date: 1,000.00 + 1,000.00 + 500.00 =
        // 2,500.00, with 75.00 tax at 3%.
        assertEquals(List.of(2500.0, 75.0), List.of(income.getPaidAmt(), income.getTaxAmt()));
        assertEquals(List.of(4500.0, 175.0), List.of(second.getTotPaid(), second.getTotTax()));
        // The amounts are those of the second load, which shows it replaced the first.
        assertEquals(List.of(1200.5, 750.0, 3000.0),
                List.of(second.getGovPensionFund(), second.getSocialSecurityFund(), second.getProvidentFund()));
        // The other row's payee has no row in the second load, so its fund field stays null.
        assertNull(rows.get(1).getGovPensionFund());
    }

    @Test
    void morePayeesThanAPdfHoldsGoOnInTheNextPdf() throws Exception {
        String name = reported("PND3", 501);
        // signer 0: no signer, its default picture is missing and stays blank
        Report50BisCenter.main(new String[]{name, "0"});

        // 500 pages fill the first PDF and payee 501 goes alone into the second.
        assertEquals(500, pdfPages(name, 1).size());
        List<String> last = pdfPages(name, 2);
        assertEquals(1, last.size());
        assertTrue(last.get(0).contains("3000000000501"), last.get(0));
        assertFalse(pdf(name, 3).exists());
        // the run clears its work tables
        assertEquals(List.of(), PND50BisService.getNidWhldFromTmpTax());
    }

    @Test
    void aReturnNotReportedYetGetsNoCertificate() throws Exception {
        String name = ReturnFiles.write("PND2", 1);
        // Deleted first so a PDF from an earlier run cannot make the final check pass.
        pdf(name, 1).delete();
        String log = newLog(name, () -> Report50BisCenter.main(new String[]{name, "0"}));

        assertTrue(log.contains("Please, get report file [" + name + "] before this process."));
        assertFalse(pdf(name, 1).exists());
    }

    /** Writes the return and leaves what its upload and report runs leave: the status and REF_DOC_NO. */
    private static String reported(String type, int payees) throws Exception {
        String name = ReturnFiles.write(type, payees);
        LoggerSQLite.InsertProcess(name.replace(".txt", ""), "Report|Complete");
        sql("INSERT INTO SWC_REFDOCNO (FILENAME, NID, TAX_YEAR, FORM_CODE, FORMAT, NO_OF_SEND, REF_DOC_NO) VALUES (?, ?, ?, ?, ?, ?, ?)",
                type + "_MAS_" + NID + "_1.csv", NID, ReturnFiles.TAX_YEAR, type, "csv", "1", REF);
        // PDFs 1 to 3 are cleared, which covers the largest case here: 501 payees in two PDFs.
        for (int i = 1; i <= 3; i++) {
            pdf(name, i).delete();
        }
        return name;
    }

    /** What the run adds to the log of the return (other jobs of the same return log there too). */
    private static String newLog(String name, Runnable run) throws Exception {
        File log = Jobs.log(name).toFile();
        // The log's length before the run marks where the new text starts; a log that does not
        // exist yet gives 0.
        long start = log.length();
        run.run();
        byte[] text = Files.readAllBytes(log.toPath());
        return new String(text, (int) start, text.length - (int) start, StandardCharsets.UTF_8);
    }

    private static File pdf(String name, int n) {
        // The date folder uses the pattern from the settings, so it matches the folder a run
        // writes to on the same day.
        String day = new SimpleDateFormat(new ResourcesFactory("config/config.xml").getFormatFolderName()).format(new Date());
        // The form type is the part of the name before the first underscore, for example PND3 from
        // "PND3_...".
        return new File("pdf/" + name.split("_")[0] + "/" + day + "/" + name.replace(".txt", "") + "_WTC" + n + ".pdf");
    }

    private static List<String> pdfPages(String name, int n) throws Exception {
        List<String> pages = new ArrayList<>();
        // Reader pages are 1-based, and the reader is closed even if extraction fails.
        PdfReader reader = new PdfReader(pdf(name, n).getPath());
        try {
            PdfTextExtractor text = new PdfTextExtractor(reader);
            for (int p = 1; p <= reader.getNumberOfPages(); p++) {
                pages.add(text.getTextFromPage(p));
            }
        } finally {
            reader.close();
        }
        return pages;
    }

    private static void sql(String sql, String... values) throws Exception {
        // Opens the database named in the settings rather than a fixed file.
        try (Connection con = SQLiteConnection.getConnection(new ResourcesFactory("config/config.xml").getDBName());
                PreparedStatement stmt = con.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                stmt.setString(i + 1, values[i]);
            }
            stmt.executeUpdate();
        }
    }
}
