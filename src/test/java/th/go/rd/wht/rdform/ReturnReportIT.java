/*
 * Runs a written sample return through a ProcessRunCenter upload and then ProcessReportCenter. It
 * checks the status log, the text of the PDFs and the SWC_REFDOCNO rows in log.db. Each test first
 * notes the highest ROWID, so that its queries see only the rows its own upload adds. It also
 * deletes the PDFs it expects, so that only this run can have made them. The refused-certificate
 * case adds a revoked line for the client certificate's serial to the registry file only while the
 * report runs, and puts the file back in finally even if main throws.
 */
package th.go.rd.wht.rdform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import th.go.rd.wht.rdform.Process.ProcessRunCenter;
import th.go.rd.wht.rdform.connection.SQLiteConnection;
import th.go.rd.wht.rdform.log.LoggerSQLite;
import th.go.rd.wht.rdform.report.Process.ProcessReportCenter;
import th.go.rd.wht.rdform.utils.CertUtil;
import th.go.rd.wht.rdform.utils.ResourcesFactory;
import th.go.rd.wht.rdform.utils.ResourcesUtils;
import th.go.rd.wht.rdform.utils.Tools;

/**
 * The return reports through ProcessReportCenter after an upload to the service stand-in: one form
 * of each family, and a certificate the service refuses.
 */
class ReturnReportIT {

    /**
     * Runs once before every test of the class.
     */
    @BeforeAll
    static void standIn() throws Exception {
        Jobs.standIn();
    }

    @ParameterizedTest
    @CsvSource({ "PND1, Y, 12", "PND2A, N, 0", "PND3A, Y, 0", "DB01, Y, 12" })
    void uploadedReturnIsPrintedAndItsRecordUpdated(String type, String printFlag, String taxMonth) throws Exception {
        long since = lastRow();
        String name = upload(type);
        String base = name.replace(".txt", "");
        // PND_ID holds refDocNo:PIN, and get(0) throws if the upload recorded no row.
        String[] pndId = column(since, type, "PND_ID").get(0).split(":");
        // For each form, the master's last field is its total tax, including the repeated one of
        // PND1.
        String[] mas = Files.readAllLines(Paths.get("csv", type, type + "_MAS_" + ReturnFiles.NID + "_1.csv")).get(0).split("\\|");
        File masPdf = pdf(type, base + "_MAS"), detPdf = pdf(type, base + "_DET");

        // The name keeps .txt, and the flag says whether to print the detail report.
        ProcessReportCenter.main(new String[] { name, printFlag });

        assertEquals("Report|Complete", LoggerSQLite.getFileStatus(base));
        String text = text(masPdf);
        // the refDocNo and PIN of the upload, the sender's digits and the master's totals
        assertTrue(text.contains(Tools.refDocNoFormatToFormal(pndId[0])), text);
        assertTrue(text.contains("PIN: " + pndId[1]), text);
        assertTrue(text.replaceAll("\\s", "").contains(ReturnFiles.NID), text);
        // The master's total is printed as written, e.g. 150.00, with no grouping.
        assertTrue(text.contains("Total tax: " + mas[mas.length - 1]), text);
        // DB01 prints no detail, whatever the flag
        boolean det = printFlag.equals("Y") && !type.equals("DB01");
        assertEquals(det, detPdf.exists());
        if (det) {
            // The detail PDF shows the total with grouping: 1234.50 becomes 1,234.50.
            assertTrue(text(detPdf).contains(String.format("%,.2f", Double.parseDouble(mas[mas.length - 1]))), text(detPdf));
        }
        // every row of the upload, found by the month it recorded, is marked printed
        assertEquals(List.of("1|0|" + pndId[0] + "|" + taxMonth), column(since, type, "PRINT_STATUS || '|' || CER_STAT || '|' || REF_DOC_NO || '|' || TAX_MONTH"));
    }

    @Test
    void refusedCertificateGivesNoReport() throws Exception {
        long since = lastRow();
        String name = upload("PND53");
        String base = name.replace(".txt", "");
        File masPdf = pdf("PND53", base + "_MAS");
        Path registry = Paths.get("../stubs/data/registry.txt");
        String kept = Files.readString(registry);
        String serial = CertUtil.getCertSerialNumber(CertUtil.getCert("key/client.cer"));
        Path log = Jobs.log(base);
        // This is the log length before the run, so the check below reads only the text this
        // report adds.
        int logged = Files.exists(log) ? Files.readString(log).length() : 0;
        try {
            Files.writeString(registry, kept + "\nrevoked|" + serial + "\n", StandardCharsets.UTF_8);
            ProcessReportCenter.main(new String[] { name, "Y" });
        } finally {
            Files.writeString(registry, kept, StandardCharsets.UTF_8);
        }
        assertEquals("Report|Error", LoggerSQLite.getFileStatus(base));
        assertFalse(masPdf.exists());
        // getSvsRefDocNo throws on the refused certificate, so the rows of the upload stay unprinted
        assertEquals(List.of("--"), column(since, "PND53", "IFNULL(PRINT_STATUS, '-') || IFNULL(CER_STAT, '-')"));
        assertTrue(Files.readString(log).substring(logged).contains("Certificate status incorrect"));
    }

    /** Writes a sample return, uploads it and returns its name. */
    private static String upload(String type) throws Exception {
        String name = ReturnFiles.write(type, 3);
        ProcessRunCenter.main(new String[] { name });
        assertEquals("Upload|Complete", LoggerSQLite.getFileStatus(name.replace(".txt", "")));
        return name;
    }

    private static long lastRow() throws Exception {
        // The since value -1 and the pattern "%" match every row of the sender. IFNULL gives 0
        // when the table has no rows, because MAX then returns null.
        return Long.parseLong(column(-1, "%", "IFNULL(MAX(ROWID), 0)").get(0));
    }

    /** The distinct values of expression over the rows of the sample return of type after ROWID since. */
    private static List<String> column(long since, String type, String expression) throws Exception {
        List<String> values = new ArrayList<>();
        try (Connection con = SQLiteConnection.getConnection("log.db");
                PreparedStatement stmt = con.prepareStatement("SELECT DISTINCT " + expression
                        + " FROM SWC_REFDOCNO WHERE ROWID > ? AND FORM_CODE LIKE ? AND NID = ?")) {
            stmt.setLong(1, since);
            stmt.setString(2, type);
            stmt.setString(3, ReturnFiles.NID);
            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    values.add(rs.getString(1));
                }
            }
        }
        return values;
    }

    /** The PDF a report of type writes today, removed first so that only this run can make it. */
    private static File pdf(String type, String name) {
        // The path is the export folder that config.xml gives for the type, followed by the file
        // name.
        File file = new File(ResourcesUtils.getPathExportPdf(new ResourcesFactory("config/config.xml"), type) + name + ".pdf");
        file.delete();
        return file;
    }

    private static String text(File pdf) throws Exception {
        PdfReader reader = new PdfReader(pdf.getPath());
        try {
            StringBuilder text = new StringBuilder();
            // PdfReader numbers pages from 1.
            for (int page = 1; page <= reader.getNumberOfPages(); page++) {
                text.append(new PdfTextExtractor(reader).getTextFromPage(page)).append('\n');
            }
            return text.toString();
        } finally {
            reader.close();
        }
    }
}
