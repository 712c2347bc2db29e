/*
 * Calls the program's classes in-process and checks what they record in log.db. ProcessRunCenter
 * must refuse an upload until a convert status exists. Errors must be stored with their code. The
 * reference lookup functions must return rows from the schema. The error checks take the largest
 * LOG_ERROR id before the action and then join the rows written after it, so errors from earlier
 * runs do not disturb the comparison. The tests run from the working folder that holds config, log
 * and log.db.
 */
package th.go.rd.wht.rdform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import th.go.rd.wht.rdform.Process.ProcessRunCenter;
import th.go.rd.wht.rdform.log.LoggerSQLite;
import th.go.rd.wht.rdform.report.service.ReportFunctionService;
import th.go.rd.wht.rdform.utils.ResourcesFactory;
import th.go.rd.wht.rdform.utils.SVSFilesCreatorUtils;
import th.go.rd.wht.rdform.utils.SVSUtilsMultiDatafiles;

/**
 * log.db: the status gate of the upload, the error log, and the reference rows of the schema.
 */
class LogStoreTest {

    /**
     * JUnit makes this folder for each test and removes it afterwards; it holds the generated key
     * and certificate and the set paths.
     */
    @TempDir
    Path dir;

    @Test
    void uploadRunsOnlyAfterConvertAndTheNewestStatusCounts() throws Exception {
        // a nid of its own, so no status is recorded yet and no CSV exists
        String name = "PND3_" + System.currentTimeMillis() + "_000000_2569_12_00_01";
        Path log = Jobs.log(name);
        assertNull(LoggerSQLite.getFileStatus(name));
        ProcessRunCenter.main(new String[]{name + ".txt"});
        String text = Files.readString(log);
        assertTrue(text.contains("Please, To Convert file before this process."));
        // The runner's start marker must be missing, which shows the gate stopped before any
        // upload work.
        assertFalse(text.contains(">>> ProcessRunPND3"));

        // A newer row with a convert status opens the gate; the test relies on the newest row
        // being the one consulted.
        LoggerSQLite.InsertProcess(name, "Convert|Complete");
        ProcessRunCenter.main(new String[]{name + ".txt"});
        assertTrue(Files.readString(log).contains(">>> ProcessRunPND3"));
        // the runner finds no CSV and records its failure over the earlier status
        assertEquals("Upload|Error", LoggerSQLite.getFileStatus(name));
    }

    @Test
    void errorsAreLoggedWithTheirCode() throws Exception {
        String last = lastErrorId();
        // the logger must find log.db without the config it could not read
        assertNull(ResourcesFactory.getConfigXML("config/missing.xml"));
        assertEquals("E0038|File [ config/missing.xml ]", errorsAfter(last));

        // a client certificate whose serial has 4 hex digits stops both set builders
        Process openssl = new ProcessBuilder("openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-subj", "/CN=bad",
                "-set_serial", "4660", "-keyout", dir.resolve("bad.key").toString(), "-out", dir.resolve("bad.cer").toString())
                .redirectErrorStream(true).start();
        // A non-zero exit means the key or certificate was not written, and the checks below would
        // then test nothing.
        assertEquals(0, openssl.waitFor());
        ResourcesFactory resource = new ResourcesFactory("config/config.xml");
        // An empty home folder makes the certificate path exactly the temp folder followed by the
        // file name set below.
        resource.setPathHomeDir("");
        resource.setPathClientKey(dir + "/");
        resource.setClientPubKeyName("bad.cer");
        String svs = dir.resolve("svs").toString();
        // Taken after the setup, so only the errors of the two builder calls are compared.
        last = lastErrorId();
        Exception single = assertThrows(Exception.class, () -> SVSFilesCreatorUtils.createSVSFiles(resource,
                svs + "/X02.txt", svs + "/X01.txt", svs, svs, 1, 1, 1, "", 2));
        Exception multi = assertThrows(Exception.class, () -> SVSUtilsMultiDatafiles.createAndUploadSVSMutiDataFiles(resource,
                "0105500000013", svs + "/X02.txt", svs + "/X01.txt", svs, svs, 1, 1, 1, 2, "", null, "1"));
        assertEquals("E0030,Invalid certificate file", single.getMessage());
        assertEquals("E0030,Invalid certificate file", multi.getMessage());
        // Both builders log the same code, and the ORDER BY ID in errorsAfter puts them in call
        // order.
        assertEquals("E0030|Invalid certificate file, E0030|Invalid certificate file", errorsAfter(last));
    }

    @Test
    void referenceRowsAnswerTheGivenQueries() throws Exception {
        assertEquals("นาย", ReportFunctionService.fnGetTitleName("003"));
        assertEquals("กรุงเทพมหานคร", ReportFunctionService.getMoiName("10"));
        // the codes arrive as doubles, written 40.0 and 1.0 into the SQL
        assertTrue(ReportFunctionService.getIncomeTypeDesc(40, 1).contains("40 (1)"));
        assertEquals("ไม่ระบุประเภทเงินได้", ReportFunctionService.getIncomeTypeDesc(40, 9));
    }

    private static String lastErrorId() throws Exception {
        // IFNULL gives 0 on an empty table, so errorsAfter still gets a lower bound.
        return Jobs.query("SELECT IFNULL(MAX(ID), 0) FROM LOG_ERROR");
    }

    private static String errorsAfter(String id) throws Exception {
        // Joins the new rows as CODE|MESSAGE pairs separated by a comma and a space, in id order;
        // with no new rows GROUP_CONCAT gives null.
        return Jobs.query("SELECT GROUP_CONCAT(CODE || '|' || MESSAGE, ', ') FROM (SELECT CODE, MESSAGE FROM LOG_ERROR WHERE ID > ? ORDER BY ID)", id);
    }
}
