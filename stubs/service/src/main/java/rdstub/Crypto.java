// Stands in for the revenue service (WHTSVSWS and WHTSVSOnline), which is not reachable here.
package rdstub;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The service's side of the client's crypto: RSA/ECB/PKCS1Padding with the service's private key
 * in blocks of the key's size, AES/CBC/PKCS5Padding with the 16-byte IV in front, and signatures
 * made over the digest of the signed bytes.
 */
final class Crypto {

    private final PrivateKey key;
    private final int block;

    Crypto(Path pkcs8Pem) throws Exception {
        String pem = new String(Files.readAllBytes(pkcs8Pem), StandardCharsets.US_ASCII)
                .replaceAll("-----[A-Z ]+-----", "");
        key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(pem)));
        block = (((RSAPrivateKey) key).getModulus().bitLength() + 7) / 8;
    }

    byte[] rsa(byte[] in) throws RevenueService.Refusal {
        try {
            if (in.length == 0 || in.length % block != 0) {
                throw new GeneralSecurityException(in.length + " bytes are no whole RSA blocks");
            }
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.DECRYPT_MODE, key);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int off = 0; off < in.length; off += block) {
                out.writeBytes(c.doFinal(in, off, block));
            }
            return out.toByteArray();
        } catch (GeneralSecurityException e) {
            throw new RevenueService.Refusal("E0202", "cannot decrypt with the service key: " + e.getMessage());
        }
    }

    /** A JSON field that holds Base64 (MIME) of RSA cipher text of a UTF-8 string. */
    String rsaText(String base64) throws RevenueService.Refusal {
        return new String(rsa(b64(base64)), StandardCharsets.UTF_8);
    }

    /** The 16-byte AES session key that RSA cipher text wraps. */
    byte[] sessionKey(byte[] wrapped) throws RevenueService.Refusal {
        byte[] k = rsa(wrapped);
        if (k.length != 16) {
            throw new RevenueService.Refusal("E0202", "session key of " + k.length + " bytes");
        }
        return k;
    }

    static byte[] b64(String s) throws RevenueService.Refusal {
        try {
            return Base64.getMimeDecoder().decode(s == null ? "" : s);
        } catch (IllegalArgumentException e) {
            throw new RevenueService.Refusal("E0100", "bad Base64: " + e.getMessage());
        }
    }

    static byte[] aes(byte[] key, byte[] in) throws RevenueService.Refusal {
        try {
            if (in.length < 32) {
                throw new GeneralSecurityException("too short");
            }
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(Arrays.copyOf(in, 16)));
            return c.doFinal(in, 16, in.length - 16);
        } catch (GeneralSecurityException e) {
            throw new RevenueService.Refusal("E0202", "cannot decrypt with the session key: " + e.getMessage());
        }
    }

    static X509Certificate cert(Path file) throws Exception {
        try (InputStream in = Files.newInputStream(file)) {
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
    }

    /** Whether sig is the certificate's signature (its signature algorithm) over the digest of content. */
    static boolean signedDigest(X509Certificate cert, byte[] content, byte[] sig) throws Exception {
        String alg = cert.getSigAlgName();
        String digest = alg.substring(0, alg.toUpperCase().indexOf("WITH")).replace("SHA", "SHA-");
        Signature s = Signature.getInstance(alg);
        s.initVerify(cert.getPublicKey());
        s.update(MessageDigest.getInstance(digest).digest(content));
        try {
            return s.verify(sig);
        } catch (GeneralSecurityException e) {
            return false;
        }
    }
}
