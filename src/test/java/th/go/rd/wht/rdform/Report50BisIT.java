/*
 * Runs FundDetail as a separate process because it ends the JVM on a badly shaped file name, which
 * would stop an in-process run. The log is then checked for the message that FileUtils builds for
 * that name.
 */
package th.go.rd.wht.rdform;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

import th.go.rd.wht.rdform.utils.FileUtils;

/**
 * FundDetail ends the program on a file name of another shape, so it runs through ../rdform.
 */
class Report50BisIT {

    @Test
    void aFundFileNameOfAnotherShapeIsRefused() throws Exception {
        String name = "FUND_PND1A_01_" + ReturnFiles.NID + "_2569.csv";
        // FundDetail logs to log/<argument> with ".csv" replaced by ".log"
        Path log = Paths.get("log", name.replace(".csv", ".log"));
        Files.deleteIfExists(log);
        Jobs.run("th.go.rd.wht.rdform.report50Bis.FundDetail", name);
        assertTrue(Files.readString(log).contains(FileUtils.getMsgIncorrectFileName(name)));
    }
}
