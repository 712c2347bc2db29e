package th.go.rd.wht.rdform.utils;

import java.io.IOException;

public class CompressorUtils {
    public static void unZip2Directory(String zipFile, String folder) throws IOException { throw new UnsupportedOperationException("TODO"); }
}
