package th.go.rd.wht.rdform;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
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
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import th.go.rd.wht.rdform.utils.CertUtil;
import th.go.rd.wht.rdform.utils.SignUtils;

/**
 * A signed and encrypted set made with SignUtils opens with the other half of each key (the keys
 * of stubs/makekeys.sh).
 */
class SignUtilsTest {

    @TempDir
    Path dir;

    @Test
    void setDecryptsAndVerifiesWithTheOtherHalfOfEachKey() throws Exception {
        PrivateKey serverKey = serverKey();
        String sym = dir.resolve("set.sym").toString();
        SignUtils.GenSessionKey(sym);
        byte[] key = Files.readAllBytes(Paths.get(sym));
        assertEquals(16, key.length);
        assertArrayEquals(key, rsaDecrypt(serverKey, SignUtils.encryptHeader("key/whtcas.cer", sym)));

        // longer than one RSA block, in UTF-8
        String text = "ข้อมูลภาษีหัก ณ ที่จ่าย|".repeat(20);
        assertArrayEquals(text.getBytes(StandardCharsets.UTF_8), rsaDecrypt(serverKey, SignUtils.encryptWithServerPubKey("key/whtcas.crt", text)));

        Path plain = Files.writeString(dir.resolve("set02.txt"), text);
        String enc = dir.resolve("set02.enc").toString();
        byte[] encBytes = SignUtils.encryptFile(plain.toString(), sym, enc, false);
        assertArrayEquals(encBytes, Files.readAllBytes(Paths.get(enc)));
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(encBytes, 0, 16));
        assertEquals(text, new String(aes.doFinal(encBytes, 16, encBytes.length - 16), StandardCharsets.UTF_8));

        X509Certificate client = CertUtil.getCert("key/client.cer");
        String signAlg = CertUtil.getCertSignAlgName(client);
        assertEquals("SHA256withRSA", signAlg);
        assertEquals(20, CertUtil.getCertSerialNumber(client).length());
        byte[] digest = SignUtils.HashingFile(encBytes, signAlg);
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(encBytes), digest);
        String sig = dir.resolve("set.sig").toString();
        SignUtils.signDigest("key/client.p12", "client-pass", digest, sig, signAlg);
        Signature verify = Signature.getInstance(signAlg);
        verify.initVerify(client);
        verify.update(digest);
        assertTrue(verify.verify(SignUtils.readFiletoByteArray(new java.io.File(sig))));
    }

    /** The stand-in's private key, made by stubs/makekeys.sh. */
    static PrivateKey serverKey() throws Exception {
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getMimeDecoder()
                .decode(Files.readString(Paths.get("../stubs/data/server.key")).replaceAll("-----[A-Z ]+-----", ""))));
    }

    static byte[] rsaDecrypt(PrivateKey key, byte[] data) throws Exception {
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int off = 0; off < data.length; off += 256) {
            out.write(rsa.doFinal(Arrays.copyOfRange(data, off, off + 256)));
        }
        return out.toByteArray();
    }
}
