/*
 * Prepares the pieces of an upload: a random session key file, files encrypted with that key, the
 * key and short strings encrypted for the service's certificate, and a signature over a digest of
 * the data. GenSessionKey has to run first, because encryptFile and encryptHeader both read the
 * key file it writes. All methods share one SecureRandom, read whole files into memory and replace
 * any existing output file.
 */
package th.go.rd.wht.rdform.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.util.Collections;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The client's side of the upload crypto: an AES session key for the files, RSA with the
 * service's certificate for the key and the short fields, and signatures with the client's
 * PKCS#12 key.
 */
public class SignUtils {

    private static final SecureRandom RANDOM = new SecureRandom();

    /** Writes 16 random bytes (an AES-128 key) to path. */
    public static void GenSessionKey(String path) throws Exception {
        byte[] key = new byte[16];
        RANDOM.nextBytes(key);
        // Overwrites path, so a new call changes the key for every file encrypted afterwards.
        Files.write(Paths.get(path), key);
    }

    /**
     * AES/CBC/PKCS5Padding with the key in keyFile; the output is a random 16-byte IV followed by
     * the cipher text. Writes dst and returns its bytes. flag is not used (callers pass false).
     */
    public static byte[] encryptFile(String src, String keyFile, String dst, boolean flag) throws Exception {
        byte[] iv = new byte[16];
        // A fresh IV for each file means encrypting the same file twice gives different output;
        // decryption must take the first 16 bytes as the IV.
        RANDOM.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The key file must hold 16, 24 or 32 bytes; other lengths fail with InvalidKeyException.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Files.readAllBytes(Paths.get(keyFile)), "AES"),
                new IvParameterSpec(iv));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(iv);
        // Padding adds 1 to 16 bytes up to a multiple of 16, so 100 input bytes give 16 + 112 =
        // 128 output bytes, and 96 also give 16 + 112.
        out.write(cipher.doFinal(Files.readAllBytes(Paths.get(src))));
        byte[] enc = out.toByteArray();
        Files.write(Paths.get(dst), enc);
        return enc;
    }

    /**
     * RSA/ECB/PKCS1Padding with the certificate's public key, in blocks of (key bytes - 11); the
     * encrypted blocks are joined.
     */
    public static byte[] encryptWithServerPubKey(String certPath, byte[] data) throws Exception {
        RSAPublicKey key = (RSAPublicKey) CertUtil.getCert(certPath).getPublicKey();
        // PKCS#1 v1.5 padding takes 11 bytes per block: a 2048-bit key gives 256 - 11 = 245 data
        // bytes, so 500 bytes go as 245, 245 and 10 and come out as 3 x 256 = 768 bytes.
        int block = (key.getModulus().bitLength() + 7) / 8 - 11;
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Empty data gives an empty result, since the loop never runs.
        for (int off = 0; off < data.length; off += block) {
            out.write(cipher.doFinal(data, off, Math.min(block, data.length - off)));
        }
        return out.toByteArray();
    }

    public static byte[] encryptWithServerPubKey(String certPath, String data) throws Exception {
        // Strings are sent as UTF-8 bytes, so a non-ASCII character can take several bytes of a
        // block.
        return encryptWithServerPubKey(certPath, data.getBytes("UTF-8"));
    }

    /** The session key file, encrypted as encryptWithServerPubKey does. */
    public static byte[] encryptHeader(String certPath, String keyFile) throws Exception {
        return encryptWithServerPubKey(certPath, Files.readAllBytes(Paths.get(keyFile)));
    }

    /** The digest named in signAlg, e.g. SHA256withRSA -> SHA-256. */
    public static byte[] HashingFile(byte[] data, String signAlg) throws Exception {
        // signAlg must contain "with" in some case; without it, indexOf gives -1 and substring
        // throws. For SHA256withRSA the upper-case index is 6 and the prefix SHA256 becomes
        // SHA-256; SHA-1withRSA keeps its dash, and MD5withRSA stays MD5.
        String digest = signAlg.substring(0, signAlg.toUpperCase().indexOf("WITH")).toUpperCase();
        if (digest.startsWith("SHA") && !digest.contains("-")) {
            digest = "SHA-" + digest.substring(3);
        }
        return MessageDigest.getInstance(digest).digest(data);
    }

    /**
     * Signs the digest bytes with Signature(signAlg) and the private key of the PKCS#12 file;
     * writes the signature to outFile.
     */
    public static void signDigest(String p12Path, String passphrase, byte[] digest, String outFile, String signAlg) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(p12Path)) {
            // The same passphrase opens both the store and its key entry.
            store.load(in, passphrase.toCharArray());
        }
        PrivateKey key = null;
        for (String alias : Collections.list(store.aliases())) {
            // The first key entry in alias order is used; later ones are ignored.
            if (key == null && store.isKeyEntry(alias)) {
                key = (PrivateKey) store.getKey(alias, passphrase.toCharArray());
            }
        }
        if (key == null) {
            throw new Exception("E0030,Invalid certificate file");
        }
        Signature signature = Signature.getInstance(signAlg);
        signature.initSign(key);
        // The digest bytes are the signed message, so Signature hashes them again with signAlg's
        // own digest.
        signature.update(digest);
        // Only the raw signature bytes are written to outFile.
        Files.write(Paths.get(outFile), signature.sign());
    }

    public static byte[] readFiletoByteArray(File file) throws Exception {
        return Files.readAllBytes(file.toPath());
    }
}
