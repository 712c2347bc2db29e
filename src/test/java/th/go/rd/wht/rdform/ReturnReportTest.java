/*
 * Logs a made-up return as converted but never uploaded and runs ProcessReportCenter on it. It
 * then checks that the run's log asks for the upload first and that the status stays at
 * Convert|Complete.
 */
package th.go.rd.wht.rdform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import th.go.rd.wht.rdform.log.LoggerSQLite;
import th.go.rd.wht.rdform.report.Process.ProcessReportCenter;

/**
 * ProcessReportCenter reports only a return that was uploaded.
 */
class ReturnReportTest {

    @Test
    void returnNotUploadedIsNotReported() throws Exception {
        // a nid of its own, converted but not uploaded
        String name = "PND1_" + System.currentTimeMillis() + "_000000_2569_12_00_01";
        LoggerSQLite.InsertProcess(name, "Convert|Complete");
        ProcessReportCenter.main(new String[] { name + ".txt", "Y" });
        String log = Files.readString(Jobs.log(name));
        assertTrue(log.contains("Please, To Upload file [" + name + ".txt] before this process."), log);
        assertEquals("Convert|Complete", LoggerSQLite.getFileStatus(name));
    }
}
