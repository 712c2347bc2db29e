/*
 * Runs the packaged program as separate processes from the working folder and checks what a user
 * sees: the version text from the jar manifest, a connection check through a given proxy, and the
 * encrypted, signed PND1 set that CreateSVSPND1 writes. ReturnFiles writes the sample return,
 * createSvs runs the job, and LoggerSQLite and Jobs.query read back the status and reference rows.
 * The set is then opened with standard JCA classes: data unwraps the session key with the local
 * service's private key and decrypts data file 02, and verifies checks the client signatures. BASE
 * is built from today's date, so the set must be made and read on the same day.
 */
package th.go.rd.wht.rdform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

import th.go.rd.wht.rdform.log.LoggerSQLite;
import th.go.rd.wht.rdform.utils.CertUtil;

/**
 * The jobs started from home/ through ../rdform: the version, the connection check, and the
 * offline signed and encrypted set of CreateSVSPND1.
 */
class ProgramIT {

    @Test
    void versionComesFromTheJarAndTheConnectionCheckUsesTheGivenProxy() throws Exception {
        // Both manifest lines must appear in this order, separated by a plain newline.
        assertTrue(Jobs.run("info").contains("App-Version:1.5.0\nService-Pack:1\n"));
        assertTrue(Jobs.run("th.go.rd.wht.rdform.utils.ProductInfo").contains("App-Name:RDForm 1"));
        // from the class folder there is no manifest to read
        Process fromClasses = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", "../target/classes", "info").redirectErrorStream(true).start();
        // readAllBytes returns only when the child closes its output, so no waitFor is needed; the
        // bytes are decoded with the platform charset.
        String classes = new String(fromClasses.getInputStream().readAllBytes());
        assertTrue(classes.startsWith("App-Version:null"), classes);

        Jobs.standIn();
        String out = Jobs.run("TestConnection", "Y", "localhost", "18080", "N", "-", "-");
        // The whole output is passed as the failure message so a failing run can be read.
        assertTrue(out.startsWith("[Start] TestConnection") && out.trim().endsWith("[End] TestConnection"), out);
        // the proxy on this machine was asked, not the service's own host
        assertFalse(out.contains("UnknownHostException"), out);
    }

    @Test
    void createSvsLeavesASetThatOpensWithTheServiceKeyAndVerifiesWithTheClientCertificate() throws Exception {
        // 81000 income rows, more than one read of the runner takes (80000)
        String name = ReturnFiles.write("PND1", 54000).replace(".txt", "");
        // The largest ROWID before the run lets the count below see only the rows this run adds;
        // IFNULL gives 0 on an empty table.
        String lastRow = Jobs.query("SELECT IFNULL(MAX(ROWID), 0) FROM SWC_REFDOCNO");
        String out = createSvs(name, "");
        assertEquals("CreateSVS|Complete", LoggerSQLite.getFileStatus(name), out);
        // one offline reference row per CSV file
        assertEquals("4", Jobs.query("SELECT COUNT(*) FROM SWC_REFDOCNO WHERE ROWID > ? AND FORM_CODE = 'PND1' AND ONLINE_FLAG = 0", lastRow));
        // Every line of the tax CSV must come back as one line of decrypted data file 02, so no
        // row is lost when the runner reads in several passes.
        assertEquals(Files.readAllLines(TAX).size(), data().split("\n").length);

        X509Certificate client = CertUtil.getCert("key/client.cer");
        // The .cts signature covers the .cte file and the .sig signature covers data file 02.
        assertTrue(verifies(client, Files.readAllBytes(Paths.get(BASE + ".cte")), BASE + ".cts"));
        assertTrue(verifies(client, Files.readAllBytes(Paths.get(BASE + "02.enc")), BASE + ".sig"));
    }

    @Test
    void aPaidDateInAnotherFormatEndsTheRunInErrorAndLeavesNothingForTheNextRun() throws Exception {
        String name = ReturnFiles.write("PND1", 300).replace(".txt", "");
        List<String> rows = Files.readAllLines(TAX);
        String last = rows.get(rows.size() - 1);
        // Only the last row's date is changed, so the job reaches it after handling the earlier
        // rows.
        rows.set(rows.size() - 1, last.replace("2026-12-", "2026/12/"));
        Files.write(TAX, rows);
        String out = createSvs(name, "");
        assertEquals("CreateSVS|Error", LoggerSQLite.getFileStatus(name), out);

        // Restoring the row and running again shows the failed run left nothing that makes the
        // second set differ from the CSV.
        rows.set(rows.size() - 1, last);
        Files.write(TAX, rows);
        out = createSvs(name, "");
        assertEquals("CreateSVS|Complete", LoggerSQLite.getFileStatus(name), out);
        assertEquals(rows.size(), data().split("\n").length);
    }

    @Test
    void withNoPassphraseInTheSettingsItIsReadFromTheInputAndAWrongOneLeavesNothingForTheNextRun() throws Exception {
        String name = ReturnFiles.write("PND1", 300).replace(".txt", "");
        Path config = Paths.get("config/config.xml");
        // The settings are restored in finally, so a failing assertion does not leave an empty
        // passphrase for later tests.
        String xml = Files.readString(config, StandardCharsets.UTF_8);
        String wrong, right;
        try {
            Files.writeString(config, xml.replace("<passphase>client-pass</passphase>", "<passphase></passphase>"), StandardCharsets.UTF_8);
            // Each answer ends with a newline, as a typed answer would.
            wrong = createSvs(name, "wrong-pass\n");
            assertEquals("CreateSVS|Error", LoggerSQLite.getFileStatus(name), wrong);
            right = createSvs(name, "client-pass\n");
        } finally {
            Files.writeString(config, xml, StandardCharsets.UTF_8);
        }
        assertEquals("CreateSVS|Complete", LoggerSQLite.getFileStatus(name), right);
        assertEquals(Files.readAllLines(TAX).size(), data().split("\n").length);
    }

    /**
     * ReturnFiles.write rewrites this CSV, so each test reads it only after writing its own
     * return.
     */
    private static final Path TAX = Paths.get("csv", "PND1", "PND1_DET_TAX_" + ReturnFiles.NID + "_1.csv");
    /** The base name of the PND1 sample set made today. */
    private static final String BASE = Paths.get("svs", "PND1", new SimpleDateFormat("yyyyMMdd").format(new Date()))
            .resolve(ReturnFiles.NID + ReturnFiles.BRANCH + "00100" + ReturnFiles.TAX_YEAR + "1200").toString();

    private static String createSvs(String name, String input) throws Exception {
        // name is the return name without ".txt", the same key used for the status check.
        return Jobs.runWithInput(input, "th.go.rd.wht.rdform.CreateSVS.CreateSVSPND1", "PND1", ReturnFiles.NID, "1", "csv", "csv/PND1/", "N", name);
    }

    /** Data file 02 of the set, opened with the session key that the stand-in's key opens. */
    private static String data() throws Exception {
        // The .sym file holds the session key encrypted for the service; rsaDecrypt unwraps it
        // with the matching private key.
        byte[] key = rsaDecrypt(serverKey(), Files.readAllBytes(Paths.get(BASE + ".sym")));
        byte[] data = Files.readAllBytes(Paths.get(BASE + "02.enc"));
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The first 16 bytes of the .enc file are the CBC initialisation vector and the rest is
        // ciphertext.
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(data, 0, 16));
        // The plaintext is decoded as TIS-620, the Thai single-byte charset.
        return new String(aes.doFinal(data, 16, data.length - 16), "TIS-620");
    }

    /** The client signs the SHA-256 digest of what it signs. */
    private static boolean verifies(X509Certificate cert, byte[] signed, String sigFile) throws Exception {
        Signature verify = Signature.getInstance("SHA256withRSA");
        verify.initVerify(cert);
        // The digest is computed here and then hashed again inside SHA256withRSA, which matches a
        // signer that signs the digest bytes and not the file.
        verify.update(MessageDigest.getInstance("SHA-256").digest(signed));
        return verify.verify(Files.readAllBytes(Paths.get(sigFile)));
    }

    /** The stand-in's private key, made by stubs/makekeys.sh. */
    private static PrivateKey serverKey() throws Exception {
        // Removing the PEM header and footer lines and letting the MIME decoder skip line breaks
        // leaves the PKCS#8 DER bytes.
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getMimeDecoder()
                .decode(Files.readString(Paths.get("../stubs/data/server.key")).replaceAll("-----[A-Z ]+-----", ""))));
    }

    private static byte[] rsaDecrypt(PrivateKey key, byte[] data) throws Exception {
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Each 256-byte block is one RSA ciphertext, and the plaintexts are joined in order; for
        // example, a 256-byte .sym gives a single block.
        for (int off = 0; off < data.length; off += 256) {
            out.write(rsa.doFinal(Arrays.copyOfRange(data, off, off + 256)));
        }
        return out.toByteArray();
    }
}
