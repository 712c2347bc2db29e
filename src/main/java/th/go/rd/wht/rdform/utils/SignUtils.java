package th.go.rd.wht.rdform.utils;

import java.io.File;

public class SignUtils {
    public static void GenSessionKey(String path) throws Exception { throw new UnsupportedOperationException("TODO"); }
    public static byte[] encryptFile(String src, String keyFile, String dst, boolean flag) throws Exception { throw new UnsupportedOperationException("TODO"); }
    public static byte[] encryptWithServerPubKey(String certPath, byte[] data) throws Exception { throw new UnsupportedOperationException("TODO"); }
    public static byte[] encryptWithServerPubKey(String certPath, String data) throws Exception { throw new UnsupportedOperationException("TODO"); }
    public static byte[] encryptHeader(String certPath, String keyFile) throws Exception { throw new UnsupportedOperationException("TODO"); }
    public static byte[] HashingFile(byte[] data, String signAlg) throws Exception { throw new UnsupportedOperationException("TODO"); }
    public static void signDigest(String p12Path, String passphrase, byte[] digest, String outFile, String signAlg) throws Exception { throw new UnsupportedOperationException("TODO"); }
    public static byte[] readFiletoByteArray(File file) throws Exception { throw new UnsupportedOperationException("TODO"); }
}
