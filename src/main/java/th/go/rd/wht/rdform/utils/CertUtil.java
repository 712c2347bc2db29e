package th.go.rd.wht.rdform.utils;

import java.security.cert.X509Certificate;

public class CertUtil {
    public static X509Certificate getCert(String path) { throw new UnsupportedOperationException("TODO"); }
    public static String getCertSerialNumber(X509Certificate cert) { throw new UnsupportedOperationException("TODO"); }
    public static String getCertSignAlgName(X509Certificate cert) { throw new UnsupportedOperationException("TODO"); }
}
