/*
 * Builds one signed upload part by hand, registers it in LOG_FILE with status '1', and calls
 * retryUpload against the local service on port 18080. The first call has a wrong password and
 * must leave the part pending. The second has the right one and must move the row to status '2'. A
 * third call, for a row naming a file that does not exist, must report failure and leave that row
 * pending. All rows share the zip path, which is how both retryUpload and the pending query find
 * them.
 */
package th.go.rd.wht.rdform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import th.go.rd.wht.rdform.connection.SQLiteConnection;
import th.go.rd.wht.rdform.log.LoggerFileManage;
import th.go.rd.wht.rdform.utils.CertUtil;
import th.go.rd.wht.rdform.utils.SignUtils;
import th.go.rd.wht.rdform.webservice.UploadFileRestClient;

/**
 * retryUpload resends the pending parts of the file-part table to the service stand-in and marks
 * the accepted ones; a rejected part, or one that cannot be read, stays pending.
 */
class RetryUploadIT {

    @TempDir
    Path dir;

    @Test
    void pendingPartIsResentAndMarkedOnlyWhenAccepted() throws Exception {
        Jobs.standIn();
        // The signing algorithm comes from the client certificate, so the hash and the signature
        // below use the same one.
        String signAlg = CertUtil.getCertSignAlgName(CertUtil.getCert("key/client.cer"));
        String zip = Files.write(dir.resolve("RETRY_1.zip"), new byte[]{1}).toString();
        String sym = dir.resolve("RETRY.sym").toString();
        SignUtils.GenSessionKey(sym);
        byte[] chunk = "part of an encrypted zip".getBytes();
        // The millisecond time in the part name keeps it distinct across runs.
        String part = Files.write(dir.resolve("RETRY(" + System.currentTimeMillis() + ")_1.rdf"), chunk).toString();
        String sig = part.replace(".rdf", ".sig");
        SignUtils.signDigest("key/client.p12", "client-pass", SignUtils.HashingFile(chunk, signAlg), sig, signAlg);
        pending(zip, part, sig);
        // Selects this zip's rows that still have the pending status '1'.
        String pending = " WHERE FILENAME = '" + zip + "' AND FILESTATUS = '1'";

        assertFalse(UploadFileRestClient.retryUpload(zip, "key/whtcas.cer", sym, "rdtest", "wrong-pass"));
        assertEquals(1, LoggerFileManage.selectWhere(pending).size());

        assertTrue(UploadFileRestClient.retryUpload(zip, "key/whtcas.cer", sym, "rdtest", "rdtest-pass"));
        assertEquals(0, LoggerFileManage.selectWhere(pending).size());
        // An accepted part's row ends with status '2'.
        assertEquals("2", LoggerFileManage.selectWhere(" WHERE FILENAME = '" + zip + "'").get(0).getFileStatus());

        // a pending part whose file is gone is not resent
        pending(zip, part.replace(".rdf", "-gone.rdf"), sig);
        assertFalse(UploadFileRestClient.retryUpload(zip, "key/whtcas.cer", sym, "rdtest", "rdtest-pass"));
        assertEquals(1, LoggerFileManage.selectWhere(pending).size());
    }

    private static void pending(String zip, String part, String sig) throws Exception {
        try (Connection con = SQLiteConnection.getConnection("log.db");
                PreparedStatement stmt = con.prepareStatement("INSERT INTO LOG_FILE VALUES (?, ?, ?, '1')")) {
            stmt.setString(1, zip);
            stmt.setString(2, part);
            stmt.setString(3, sig);
            stmt.executeUpdate();
        }
    }
}
