/*
 * Loads a certificate from a path and reads two of its values as strings. Each failure is turned
 * into an IllegalArgumentException that carries a code and a message.
 */
package th.go.rd.wht.rdform.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * Reads an X.509 certificate (PEM or DER) and the parts of it the upload sends: serial and
 * signature algorithm.
 */
public class CertUtil {

    /**
     * Throws an unchecked "E0038,File [ path ]" when the file is missing and "E0030,Invalid
     * certificate file" when it holds no certificate.
     */
    public static X509Certificate getCert(String path) {
        // isFile is false for a folder too, so a folder path also gives E0038.
        if (!new File(path).isFile()) {
            throw new IllegalArgumentException("E0038,File [ " + path + " ]");
        }
        try (InputStream in = new FileInputStream(path)) {
            // Only the first certificate in the stream is read.
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
        } catch (Exception ex) {
            // Every failure is wrapped here, including a certificate of a type other than X.509
            // failing the cast.
            throw new IllegalArgumentException("E0030,Invalid certificate file", ex);
        }
    }

    /** The serial in upper-case hex, without leading zeros. */
    public static String getCertSerialNumber(X509Certificate cert) {
        // For example, serial 0x00A1 prints as "A1", because BigInteger.toString(16) drops leading
        // zeros.
        return cert.getSerialNumber().toString(16).toUpperCase();
    }

    /** e.g. SHA256withRSA */
    public static String getCertSignAlgName(X509Certificate cert) {
        return cert.getSigAlgName();
    }
}
