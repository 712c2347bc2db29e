/*
 * Starts the service with Jobs.standIn in each test and checks the code it answers.
 * RequestNewCert.saveDataToServer gives M0000 for the configured credentials and E0101 for a wrong
 * password. An upload run while config.xml holds a wrong password ends as Upload|Error, with E0101
 * in the run log and as the newest LOG_ERROR code.
 */
package th.go.rd.wht.rdform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.Test;

import th.go.rd.wht.rdform.RequestCert.RequestDto;
import th.go.rd.wht.rdform.log.LoggerSQLite;
import th.go.rd.wht.rdform.utils.CertUtil;
import th.go.rd.wht.rdform.webservice.RequestNewCert;

/**
 * Requests the service stand-in answers with a refusal or a message code: a certificate request
 * (RequestNewCert) and an upload with a password the service does not know.
 */
class ServiceRequestsIT {

    @Test
    void certificateRequestAnswersTheServiceCode() throws Exception {
        Jobs.standIn();
        RequestDto req = new RequestDto();
        req.setRegRefNo("25690101000000000001");
        req.setNid("0105500000013");
        req.setSerialNo(CertUtil.getCertSerialNumber(CertUtil.getCert("key/client.cer")));
        req.setCauseFlag("2");
        // nanoTime makes the cause unique, so the last line of cert-requests.txt can be tied to
        // this request.
        req.setCause("ใบรับรองสูญหาย " + System.nanoTime());
        req.setPassphase("new-pass");
        req.setEmail("rdtest@localhost");
        req.setUsername("rdtest");
        req.setPassword("rdtest-pass");

        assertEquals("M0000", RequestNewCert.saveDataToServer(req));
        List<String> kept = Files.readAllLines(Paths.get("../stubs/data/cert-requests.txt"), StandardCharsets.UTF_8);
        assertTrue(kept.get(kept.size() - 1).contains(req.getCause()), kept.get(kept.size() - 1));

        req.setPassword("wrong-pass");
        assertEquals("E0101", RequestNewCert.saveDataToServer(req));
    }

    @Test
    void uploadWithRefusedPasswordEndsInUploadError() throws Exception {
        Jobs.standIn();
        String name = ReturnFiles.write("PND53", 1);
        Path config = Paths.get("config/config.xml");
        String xml = Files.readString(config, StandardCharsets.UTF_8);
        // This is the highest error id before the run, so the last query sees only the errors this
        // run logs. It is null on an empty table, which the query turns into 0.
        String lastError = Jobs.query("SELECT MAX(ID) FROM LOG_ERROR");
        // The old log is removed so that the check below reads only this run.
        Files.deleteIfExists(Jobs.log(name));
        try {
            // The edit takes effect only if config.xml holds exactly this password element, and
            // finally puts the file back however the run ends.
            Files.writeString(config, xml.replace("<password>rdtest-pass</password>", "<password>wrong-pass</password>"), StandardCharsets.UTF_8);
            Jobs.run("th.go.rd.wht.rdform.Process.ProcessRunCenter", name);
        } finally {
            Files.writeString(config, xml, StandardCharsets.UTF_8);
        }
        assertEquals("Upload|Error", LoggerSQLite.getFileStatus(name.replace(".txt", "")));
        assertTrue(Files.readString(Jobs.log(name)).contains("E0101"));
        assertEquals("E0101", Jobs.query("SELECT CODE FROM LOG_ERROR WHERE ID > ? ORDER BY ID DESC LIMIT 1",
                lastError == null ? "0" : lastError));
    }
}
