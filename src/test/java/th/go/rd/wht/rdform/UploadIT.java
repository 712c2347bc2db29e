/*
 * Writes a large sample return for each PND1- and PND2-family form and raises fileSize in
 * config.xml only for the run. It then checks that ProcessRunCenter ends with Upload|Complete,
 * printing the run log if it does not.
 */
package th.go.rd.wht.rdform;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import th.go.rd.wht.rdform.log.LoggerSQLite;

/**
 * The upload of a return through ProcessRunCenter to the service stand-in, which checks the
 * control file's counts of details and income rows against the data files.
 */
class UploadIT {

    @ParameterizedTest
    @ValueSource(strings = { "PND1", "PND1A", "PND1AS", "PND2", "PND2A" })
    void moreIncomeRowsThanOneReadTakesAreAllUploaded(String type) throws Exception {
        Jobs.standIn();
        // 81000 income rows, more than one read of the runner takes (80000)
        String name = ReturnFiles.write(type, 54000);
        Path config = Paths.get("config/config.xml");
        String xml = Files.readString(config, StandardCharsets.UTF_8);
        try {
            // chunks of 4 MB rather than 1 kB, for some 16 MB of data
            Files.writeString(config, xml.replace("<fileSize>1</fileSize>", "<fileSize>4096</fileSize>"), StandardCharsets.UTF_8);
            Jobs.run("th.go.rd.wht.rdform.Process.ProcessRunCenter", name);
        } finally {
            // Puts the original config back even when the run throws.
            Files.writeString(config, xml, StandardCharsets.UTF_8);
        }
        assertEquals("Upload|Complete", LoggerSQLite.getFileStatus(name.replace(".txt", "")), Files.readString(Jobs.log(name)));
    }
}
