/*
 * Reads delimited text files into bean lists by reflection. The bean class comes from the file
 * name, and each column fills the next declared field. All public readers feed one private reader,
 * varying only how many non-blank rows it skips, how many beans it returns, and which rows it
 * keeps. Chunked callers page through a file by calling again with a later start, each time
 * reading from the top. The rest are stateless helpers over bytes and files that build the zips
 * and chunks of an upload. The static fields are shared by every caller in the JVM.
 */
package th.go.rd.wht.rdform.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Reads the converted CSV files of a return into beans, and the byte, split, zip and delete
 * helpers of the upload. The bean of a CSV comes from its file name: <TYPE>_MAS_, _DET_,
 * _DET_TAX_ or _SUM_ give svs.bean.<Type><Kind>Bean (PND3A uses the Pnd3 beans), FUND_ gives
 * FundDetailBean. Columns fill the bean's fields in declaration order.
 */
public class FileUtils {
    /** The most rows one chunked read returns. */
    public static int maxArrayRecord;
    /** Page and record number the last data file writer stopped at. */
    public static int lastPageNo;
    /**
     * Nothing here sets it, so it stays 0 until other code assigns it.
     */
    public static int lastSeqNo;

    /**
     * Class.forName builds names from this prefix, so the beans must stay in this package, under
     * these exact class names.
     */
    private static final String BEAN_PACKAGE = "th.go.rd.wht.rdform.svs.bean.";

    /** All rows of the file. */
    public static <T> ArrayList<T> readTextDelimitedtoArrayList(String path, String delim) throws Exception {
        // Integer.MAX_VALUE as the limit means the read stops only at the end of the file.
        return read(new File(path), delim, 0, Integer.MAX_VALUE, null);
    }

    /** At most maxArrayRecord rows, from row startRecord (0-based) on. */
    public static <T> ArrayList<T> readTextDelimitedtoArrayList(String path, String delim, int startRecord) throws Exception {
        // Reads at most maxArrayRecord beans; left at its default 0, the loop never runs and the
        // result is empty.
        return read(new File(path), delim, startRecord, maxArrayRecord, null);
    }

    /** All DET_TAX rows of the given DET rows: those whose refSeqNo (first column) is one of their seqNo. */
    public static <T> ArrayList<T> readTextDelimitedRefSeqNotoArrayList(String path, String delim, ArrayList<?> arrDetBean) throws Exception {
        // A set makes each row's check a single lookup. It holds the exact seqNo text, so "01" in
        // a DET row does not match "1" in a DET_TAX row.
        Set<String> seqNos = new HashSet<String>();
        for (Object det : arrDetBean) {
            // Read through reflection so that any DET bean with a String getSeqNo can be passed.
            seqNos.add((String) det.getClass().getMethod("getSeqNo").invoke(det));
        }
        return read(new File(path), delim, 0, Integer.MAX_VALUE, cols -> seqNos.contains(cols[0]));
    }

    /** At most maxArrayRecord rows whose FORM_SEQ (first column) is at least startSeq. */
    public static <T> ArrayList<T> readTextDelimitedSeqNotoArrayList(File file, String delim, int startSeq) throws Exception {
        // Every row is tested, so a row whose first column is not an integer, such as a header,
        // throws NumberFormatException. With startSeq 101, rows 1 to 100 are dropped, and the read
        // stops after maxArrayRecord kept rows.
        return read(file, delim, 0, maxArrayRecord, cols -> Integer.parseInt(cols[0].trim()) >= startSeq);
    }

    /** At most maxArrayRecord DB01 rows from row number start (1-based; 0 also means the first row) on. */
    public static <T> ArrayList<T> readTextDB01DelimitedSeqNotoArrayList(File file, String delim, int start) throws Exception {
        // Converts the 1-based start to a skip count: start 501 skips 500 rows, while start 1 and
        // start 0 both skip none.
        return read(file, delim, Math.max(start - 1, 0), maxArrayRecord, null);
    }

    // Skips `skip` non-blank rows, then fills beans from the rows that pass `keep`, up to `max`.
    @SuppressWarnings("unchecked")
    private static <T> ArrayList<T> read(File file, String delim, int skip, int max, Predicate<String[]> keep) throws Exception {
        Class<?> beanClass = beanClass(file.getName());
        ArrayList<Field> fields = beanFields(beanClass);
        ArrayList<T> rows = new ArrayList<T>();
        int row = 0;
        try (BufferedReader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            String line;
            // The size is checked before readLine, so no line is consumed once the limit is
            // reached.
            while (rows.size() < max && (line = reader.readLine()) != null) {
                // Because of the short-circuit, blank lines are neither counted nor returned.
                // Skipped rows are counted before the keep filter, so skip counts raw rows, not
                // kept ones.
                if (line.isEmpty() || row++ < skip) {
                    continue;
                }
                // delim is a regular expression, so a pipe must be passed as "\\|". The limit of
                // -1 keeps trailing empty columns: "a|b||" gives four columns, not two.
                String[] cols = line.split(delim, -1);
                if (keep != null && !keep.test(cols)) {
                    continue;
                }
                // Needs a no-argument constructor, which these beans have because they declare
                // none.
                Object bean = beanClass.getDeclaredConstructor().newInstance();
                for (int i = 0; i < fields.size(); i++) {
                    // Missing trailing columns become empty strings, and extra columns are
                    // ignored.
                    fields.get(i).set(bean, i < cols.length ? cols[i] : "");
                }
                rows.add((T) bean);
            }
        }
        return rows;
    }

    /** The instance fields of a bean in declaration order (its CSV columns), made accessible. */
    static ArrayList<Field> beanFields(Class<?> beanClass) {
        // Skipping static and synthetic fields leaves only the declared columns in the mapping.
        ArrayList<Field> fields = new ArrayList<Field>();
        for (Field field : beanClass.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static Class<?> beanClass(String fileName) throws ClassNotFoundException {
        // Checked first, because fund file names do not follow the TYPE_KIND pattern parsed below.
        if (fileName.startsWith("FUND_")) {
            return Class.forName(BEAN_PACKAGE + "FundDetailBean");
        }
        // "PND1A_DET_TAX_<nid>_01.csv" gives Pnd1ADetTaxBean; "PND3A_MAS_..." gives Pnd3MasBean;
        // "DB01_DET_..." gives Db01DetBean.
        String[] parts = fileName.split("_");
        // Fewer than three parts leave no room for the type and kind, so the name is rejected with
        // the usage message.
        if (parts.length < 3) {
            throw new IllegalArgumentException(getMsgIncorrectFileName(fileName));
        }
        String type = parts[0].toUpperCase();
        // Strips the first three characters of the type, so any other type prefix yields a class
        // name that fails in Class.forName with ClassNotFoundException.
        String prefix = type.equals("DB01") ? "Db01" : type.equals("PND3A") ? "Pnd3" : "Pnd" + type.substring(3);
        String kind = parts[1].toUpperCase();
        // DET followed by TAX becomes "DetTax"; any other kind is capitalised, so "SUM" becomes
        // "Sum" and "MAS" becomes "Mas".
        kind = kind.equals("DET") && parts[2].equalsIgnoreCase("TAX") ? "DetTax" : kind.charAt(0) + kind.substring(1).toLowerCase();
        return Class.forName(BEAN_PACKAGE + prefix + kind + "Bean");
    }

    public static String getMsgIncorrectFileName(String fileName) {
        // A null name gets the general message instead of throwing.
        if (fileName != null && fileName.startsWith("FUND_")) {
            return "Incorrect file name [" + fileName + "]: expected FUND_<TYPE>_<nid>_<taxYear>.csv,"
                    + " e.g. FUND_PND1A_0105500000013_2569.csv";
        }
        return "Incorrect file name [" + fileName + "]: expected seven parts split by '_',"
                + " <TYPE>_<nid>_<branch>_<taxYear>_<taxMonth>_<formType>_<noOfSend>.txt,"
                + " e.g. PND1_0105500000013_000000_2569_12_00_01.txt";
    }

    public static String getMsgIncorrectParam() {
        return "Incorrect parameters: expected the return's file name"
                + " <TYPE>_<nid>_<branch>_<taxYear>_<taxMonth>_<formType>_<noOfSend>.txt as the first argument,"
                + " followed only by the arguments the command takes (see README)";
    }

    public static byte[] readFiletoByteArray(File file) throws Exception {
        // Loads the whole file into memory.
        return Files.readAllBytes(file.toPath());
    }

    public static void writeByteToFile(byte[] data, String path, boolean append) throws Exception {
        // With append false, an existing file is truncated; either way, a missing file is created.
        try (FileOutputStream out = new FileOutputStream(path, append)) {
            out.write(data);
        }
    }

    public static byte[] appendByteArray(byte[] first, byte[] second) {
        // copyOf pads with zeros up to the total length, and the second array then overwrites the
        // tail: lengths 3 and 2 give 5.
        byte[] all = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, all, first.length, second.length);
        return all;
    }

    /** Chunks of sizekB kilobytes, in order; the last one holds the rest. */
    public static ArrayList<byte[]> splitFile(byte[] data, int sizekB) {
        // sizekB must be positive. For example, 2500 bytes at sizekB 1 give chunks of 1024, 1024
        // and 452 bytes, and empty data gives an empty list.
        int size = sizekB * 1024;
        ArrayList<byte[]> chunks = new ArrayList<byte[]>();
        for (int from = 0; from < data.length; from += size) {
            chunks.add(Arrays.copyOfRange(data, from, Math.min(from + size, data.length)));
        }
        return chunks;
    }

    /**
     * Writes zip index-1 of the upload set into zipFolder and returns its path. zipName is
     * "/<base>(<time>)_<index-1>.zip"; the zip holds <base><index>.enc of svsFolder, and zip 1 also
     * the session key, signatures, serial, control list and the encrypted control file.
     */
    public static String zipFolder(String svsFolder, String zipFolder, String zipName, int index) throws Exception {
        String name = new File(zipName).getName();
        // The name must contain '(', or substring throws; for example, "/ABC(123)_1.zip" gives
        // base "ABC".
        String base = name.substring(0, name.lastIndexOf('('));
        ArrayList<String> entries = new ArrayList<String>();
        // Only index 2 adds the shared files, along with part 01; so zip 1 holds parts 01 and 02.
        if (index == 2) {
            entries.addAll(Arrays.asList(base + ".sym", base + ".sig", base + ".ser", base + ".cte", base + ".cts", base + "01.enc"));
        }
        // Pads to two digits: index 3 gives "ABC03.enc" and index 12 gives "ABC12.enc".
        entries.add(base + (index < 10 ? "0" + index : "" + index) + ".enc");
        new File(zipFolder).mkdirs();
        // Joined by plain concatenation, so the leading '/' of zipName supplies the separator.
        String zipPath = zipFolder + zipName;
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipPath))) {
            for (String entry : entries) {
                zip.putNextEntry(new ZipEntry(entry));
                // Every listed entry must already exist in svsFolder, or the read throws and the
                // zip is left partly written.
                zip.write(readFiletoByteArray(new File(svsFolder, entry)));
                zip.closeEntry();
            }
        }
        return zipPath;
    }

    /** Deletes the file, or the folder with everything under it. */
    public static void deleteFileAndDirectory(File file) {
        // listFiles returns null for a plain file, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFileAndDirectory(child);
            }
        }
        // Runs after the children are deleted, because File.delete removes only an empty folder.
        file.delete();
    }
}
