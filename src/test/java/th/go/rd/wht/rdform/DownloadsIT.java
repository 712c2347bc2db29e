/*
 * Runs job classes by name through Jobs.run, then checks their printed output and the files they
 * leave. The template test first removes the zip from ../stubs/data/download to reach the error
 * path, then serves the zip and compares every unpacked entry byte for byte. The WHTC test uploads
 * a PND3 return, reads the newest PND_ID for the test NID, and asks for the code file in both
 * ways.
 */
package th.go.rd.wht.rdform;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;

import th.go.rd.wht.rdform.log.LoggerSQLite;

/**
 * What the jobs download from the service stand-in: the template zip of the service pack
 * (DownloadTemplate), and the WHTC code file of an uploaded return by its refDocNo and by form
 * code and WHTC code (DownloadWHTCCode).
 */
class DownloadsIT {

    /**
     * Captures the saved file's path; .+ is greedy but stops at the line end, so the match ends
     * before the last " Success" on that line.
     */
    private static final Pattern SAVED = Pattern.compile("Download WHTCCode file (.+) Success");

    @Test
    void templateZipIsUnpackedIntoTemplateOnlyWhenTheServiceHasIt() throws Exception {
        Jobs.standIn();
        Path zip;
        // Takes the first built template zip in ../target; if there is none, next() throws
        // NoSuchElementException and the test fails there.
        try (DirectoryStream<Path> built = Files.newDirectoryStream(Paths.get("../target"), "swc_gui_template_*.zip")) {
            zip = built.iterator().next();
        }
        Path served = Paths.get("../stubs/data/download").resolve(zip.getFileName());
        // Without the served file, the job must print its error message.
        Files.deleteIfExists(served);
        assertTrue(Jobs.run("th.go.rd.wht.rdform.report.Download.DownloadTemplate").contains("Download Template is Error"));

        Files.createDirectories(served.getParent());
        Files.copy(zip, served);
        try (ZipFile z = new ZipFile(zip.toFile())) {
            for (ZipEntry e : Collections.list(z.entries())) {
                // Deleting the old template files makes the byte comparison prove that this run
                // wrote them.
                Files.deleteIfExists(Paths.get("template", e.getName()));
            }
            String out = Jobs.run("th.go.rd.wht.rdform.report.Download.DownloadTemplate");
            assertTrue(out.contains("Download Template file"), out);
            for (ZipEntry e : Collections.list(z.entries())) {
                assertArrayEquals(z.getInputStream(e).readAllBytes(), Files.readAllBytes(Paths.get("template", e.getName())), e.getName());
            }
        }
        // Any file in the working folder whose name ends with the zip's name counts as a leftover
        // download.
        try (DirectoryStream<Path> left = Files.newDirectoryStream(Paths.get("."), "*" + zip.getFileName())) {
            assertFalse(left.iterator().hasNext(), "the downloaded zip is removed");
        }
    }

    @Test
    void whtcCodeFileOfAnUploadedReturnByRefDocNoAndByFormCode() throws Exception {
        Jobs.standIn();
        String name = ReturnFiles.write("PND3", 2);
        Jobs.run("th.go.rd.wht.rdform.Process.ProcessRunCenter", name);
        assertEquals("Upload|Complete", LoggerSQLite.getFileStatus(name.replace(".txt", "")));
        String[] pndId = Jobs.query("SELECT PND_ID FROM SWC_REFDOCNO WHERE NID = ? AND FORM_CODE = 'PND3' ORDER BY ROWID DESC LIMIT 1",
                ReturnFiles.NID).split(":");
        // PND_ID is refDocNo:PIN:totNum:totAmt:totTax, as SVSUtils.insertSwcRefDocNoData builds
        // it, so parts 0 and 1 are the reference number and the PIN.
        String refDocNo = pndId[0], pin = pndId[1];

        // One run uses the reference number alone and one uses the form code plus the PIN; both
        // must save a file naming all three values.
        for (String[] args : new String[][] {{refDocNo}, {"PND3", pin}}) {
            String out = Jobs.run("th.go.rd.wht.rdform.report.Process.DownloadWHTCCode", args);
            Matcher saved = SAVED.matcher(out);
            assertTrue(saved.find(), out);
            String whtc = new String(Files.readAllBytes(Paths.get(saved.group(1))), StandardCharsets.UTF_8);
            assertTrue(whtc.contains("refDocNo=" + refDocNo) && whtc.contains("pin=" + pin) && whtc.contains("formCode=PND3"), whtc);
        }
    }
}
