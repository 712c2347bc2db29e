package th.go.rd.wht.rdform.utils;

import java.io.File;
import java.util.ArrayList;

public class FileUtils {
    public static int maxArrayRecord;
    public static int lastPageNo;
    public static int lastSeqNo;
    public static <T> ArrayList<T> readTextDelimitedtoArrayList(String path, String delim) throws Exception { throw new UnsupportedOperationException("TODO"); }
    public static <T> ArrayList<T> readTextDelimitedtoArrayList(String path, String delim, int startRecord) throws Exception { throw new UnsupportedOperationException("TODO"); }
    public static <T> ArrayList<T> readTextDelimitedSeqNotoArrayList(File file, String delim, int startSeq) throws Exception { throw new UnsupportedOperationException("TODO"); }
    public static <T> ArrayList<T> readTextDB01DelimitedSeqNotoArrayList(File file, String delim, int start) throws Exception { throw new UnsupportedOperationException("TODO"); }
    public static String getMsgIncorrectFileName(String fileName) { throw new UnsupportedOperationException("TODO"); }
    public static String getMsgIncorrectParam() { throw new UnsupportedOperationException("TODO"); }
    public static byte[] readFiletoByteArray(File file) throws Exception { throw new UnsupportedOperationException("TODO"); }
    public static void writeByteToFile(byte[] data, String path, boolean append) throws Exception { throw new UnsupportedOperationException("TODO"); }
    public static byte[] appendByteArray(byte[] first, byte[] second) { throw new UnsupportedOperationException("TODO"); }
    public static ArrayList<byte[]> splitFile(byte[] data, int sizekB) { throw new UnsupportedOperationException("TODO"); }
    public static String zipFolder(String svsFolder, String zipFolder, String zipName, int index) throws Exception { throw new UnsupportedOperationException("TODO"); }
    public static void deleteFileAndDirectory(File file) { throw new UnsupportedOperationException("TODO"); }
}
