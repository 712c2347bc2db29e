package th.go.rd.wht.rdform.utils;

public class Tools {
    public static String chkNull(String value) { throw new UnsupportedOperationException("TODO"); }
    public static String regNoFormatToFormal(String regNo) { throw new UnsupportedOperationException("TODO"); }
    public static String refDocNoFormatToFormal(String refDocNo) { throw new UnsupportedOperationException("TODO"); }
}
