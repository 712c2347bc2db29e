/*
 * Checks FileUtils against small files written in a JUnit temporary folder. The readers choose the
 * bean type from the file name, so PND3A rows come back as Pnd3DetTaxBean and an unknown form name
 * fails with ClassNotFoundException. maxArrayRecord is a static field that caps every chunked
 * read, so each test sets it before reading, and the value stays for later tests in the same JVM.
 */
package th.go.rd.wht.rdform;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import th.go.rd.wht.rdform.svs.bean.Db01DetBean;
import th.go.rd.wht.rdform.svs.bean.Pnd1DetBean;
import th.go.rd.wht.rdform.svs.bean.Pnd1DetTaxBean;
import th.go.rd.wht.rdform.svs.bean.Pnd3DetTaxBean;
import th.go.rd.wht.rdform.utils.FileUtils;

/**
 * Reading the CSVs of a return into beans in chunks, and the split and zip of the upload set.
 */
class FileUtilsTest {

    @TempDir
    Path dir;

    @Test
    void rowReadersReturnChunksFromTheStartRow() throws Exception {
        // Five rows with seqNo 1 to 5 and the name field last; the third field is left empty.
        File det = write("PND1_DET_0105500000013_1.csv", rows(5, i -> i + "|31000000000" + i + "||000000|003|ชื่อ" + i));
        // a trailing empty field is kept, a missing column is ""
        File tax = write("PND1_DET_TAX_0105500000013_1.csv", List.of("1|1|401N|2026-12-01|5|1000.00|50.00|"));
        // Caps each chunked read at two rows; the overload without a start row ignores the cap and
        // returns all five.
        FileUtils.maxArrayRecord = 2;

        ArrayList<Pnd1DetBean> all = FileUtils.readTextDelimitedtoArrayList(det.getPath(), "\\|");
        assertEquals(5, all.size());
        assertEquals("ชื่อ5", all.get(4).getFnameWhld());
        assertEquals("", all.get(4).getSnameWhld());
        // Start 3 skips three rows and the cap keeps two, giving rows 4 and 5; start 0 gives rows
        // 1 and 2, and start 5 gives nothing.
        ArrayList<Pnd1DetBean> chunk = FileUtils.readTextDelimitedtoArrayList(det.getPath(), "\\|", 3);
        assertEquals(List.of("4", "5"), seqNos(chunk));
        assertEquals(List.of("1", "2"), seqNos(FileUtils.readTextDelimitedtoArrayList(det.getPath(), "\\|", 0)));
        assertEquals(0, FileUtils.readTextDelimitedtoArrayList(det.getPath(), "\\|", 5).size());

        ArrayList<Pnd1DetTaxBean> taxRows = FileUtils.readTextDelimitedtoArrayList(tax.getPath(), "\\|");
        assertEquals("401N", taxRows.get(0).getIncTypePnd1());
        assertEquals("", taxRows.get(0).getPayCon());

        // DB01: 1-based start row, 0 also meaning the first
        File db01 = write("DB01_DET_0105500000013_1.csv", rows(3, i -> "300000000000" + i + "||ACC" + i));
        // For DB01 the start is a row number counted from 1, with 0 treated as 1; start 3 returns
        // only the third row, within the cap of two.
        assertEquals(List.of("ACC1", "ACC2"), accounts(FileUtils.readTextDB01DelimitedSeqNotoArrayList(db01, "\\|", 0)));
        assertEquals(List.of("ACC1", "ACC2"), accounts(FileUtils.readTextDB01DelimitedSeqNotoArrayList(db01, "\\|", 1)));
        assertEquals(List.of("ACC3"), accounts(FileUtils.readTextDB01DelimitedSeqNotoArrayList(db01, "\\|", 3)));
    }

    @Test
    void formSequenceReaderStartsAtTheGivenFormAndPnd3aUsesThePnd3Beans() throws Exception {
        // forms 1..3 with two income rows each
        File tax = write("PND3A_DET_TAX_0105500000013_1.csv",
                rows(6, i -> ((i + 1) / 2) + "|" + (2 - i % 2) + "|2026-12-01|5|ค่าเช่า|5|100.00|5.00|1"));
        // Row i above has form (i + 1) / 2 and income 2 - i % 2, so rows 1 to 6 give 1:1, 1:2,
        // 2:1, 2:2, 3:1 and 3:2; each read now takes at most three rows.
        FileUtils.maxArrayRecord = 3;
        // Reading starts at the first row of form 2, and the cap of three cuts form 3 after its
        // first income row.
        ArrayList<Pnd3DetTaxBean> rows = FileUtils.readTextDelimitedSeqNotoArrayList(tax, "\\|", 2);
        assertEquals(List.of("2:1", "2:2", "3:1"), rows.stream().map(r -> r.getFORM_SEQ() + ":" + r.getINC_SEQ()).collect(Collectors.toList()));
        assertEquals("ค่าเช่า", rows.get(0).getINC_TYPE_DESC());
        // A form number beyond the last form gives an empty list, not an error.
        assertEquals(0, FileUtils.readTextDelimitedSeqNotoArrayList(tax, "\\|", 4).size());
        // a name that names no bean
        File odd = write("PND9_DET_0105500000013_1.csv", List.of("1"));
        assertThrows(ClassNotFoundException.class, () -> FileUtils.readTextDelimitedtoArrayList(odd.getPath(), "\\|"));
    }

    @Test
    void uploadSetIsSplitAndZippedByDataFile() throws Exception {
        // 1500 and 1100 bytes are joined into 2600; splitFile with 1 makes 1024-byte chunks, and
        // 2600 - 2048 leaves 552 for the last chunk.
        byte[] data = FileUtils.appendByteArray(new byte[1500], new byte[1100]);
        ArrayList<byte[]> chunks = FileUtils.splitFile(data, 1);
        assertEquals(List.of(1024, 1024, 552), chunks.stream().map(c -> c.length).collect(Collectors.toList()));
        // Byte 2000 falls in the second chunk at 2000 - 1024 = 976, which checks that each chunk
        // carries the bytes at its offset.
        data[2000] = 7;
        assertEquals(7, FileUtils.splitFile(data, 1).get(1)[2000 - 1024]);

        String base = "0105500000013000000003002569120";
        Path svs = Files.createDirectories(dir.resolve("svs"));
        // Each file holds its own suffix as content, so an entry's bytes show which file it came
        // from.
        for (String name : new String[] { ".sym", "_temp.sym", ".sig", ".ser", ".cte", ".cts", "01.enc", "02.enc", "03.enc" }) {
            FileUtils.writeByteToFile(name.getBytes(), svs.resolve(base + name).toString(), false);
        }
        String zips = dir.resolve("zip").toString();
        // With 2, the zip holds the header files and data files 01 and 02 in that order and leaves
        // out _temp.sym; the returned path is the zip folder plus the given name.
        String first = FileUtils.zipFolder(svs.toString(), zips, "/" + base + "(2026-12-01 10-00-00.000)_1.zip", 2);
        assertEquals(zips + "/" + base + "(2026-12-01 10-00-00.000)_1.zip", first);
        assertEquals(List.of(".sym", ".sig", ".ser", ".cte", ".cts", "01.enc", "02.enc"), entries(first, base));
        // With 3, only data file 03 goes in, without the header files already placed in the first
        // zip.
        String second = FileUtils.zipFolder(svs.toString(), zips, "/" + base + "(2026-12-01 10-00-00.000)_2.zip", 3);
        assertEquals(List.of("03.enc"), entries(second, base));
        try (ZipFile zip = new ZipFile(second)) {
            assertArrayEquals("03.enc".getBytes(), zip.getInputStream(zip.getEntry(base + "03.enc")).readAllBytes());
        }

        // Removes the folder together with the files in it.
        FileUtils.deleteFileAndDirectory(svs.toFile());
        assertFalse(svs.toFile().exists());
    }

    private File write(String name, List<String> lines) throws Exception {
        return Files.write(dir.resolve(name), lines, StandardCharsets.UTF_8).toFile();
    }

    private static List<String> rows(int count, java.util.function.IntFunction<String> row) {
        return IntStream.rangeClosed(1, count).mapToObj(row).collect(Collectors.toList());
    }

    private static List<String> seqNos(ArrayList<Pnd1DetBean> rows) {
        return rows.stream().map(Pnd1DetBean::getSeqNo).collect(Collectors.toList());
    }

    private static List<String> accounts(ArrayList<Db01DetBean> rows) {
        return rows.stream().map(Db01DetBean::getACCOUNT_NO).collect(Collectors.toList());
    }

    private static List<String> entries(String zipPath, String base) throws Exception {
        try (ZipFile zip = new ZipFile(zipPath)) {
            // Entry names are file names without folders, so cutting the base leaves the suffixes
            // compared above.
            return zip.stream().map(ZipEntry::getName).map(n -> n.substring(base.length())).collect(Collectors.toList());
        }
    }
}
