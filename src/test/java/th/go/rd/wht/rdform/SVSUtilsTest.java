/*
 * Calls the SVSUtils and SVSUtilsMultiDatafiles writers with hand-built beans into a temporary
 * folder. It reads the files back as TIS-620 and checks the file names, the last two fields of
 * each line (page and record number) and the control lines. A data file's name matches its control
 * file's except that it ends in 02.txt where the control file ends in 01.txt. The PND1 test also
 * reads the static FileUtils.lastPageNo and lastSeqNo, which the writer leaves behind and a caller
 * hands to its next call so that paging carries on.
 */
package th.go.rd.wht.rdform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import th.go.rd.wht.rdform.svs.bean.Db01DetBean;
import th.go.rd.wht.rdform.svs.bean.Db01MasBean;
import th.go.rd.wht.rdform.svs.bean.Pnd1DetBean;
import th.go.rd.wht.rdform.svs.bean.Pnd1DetTaxBean;
import th.go.rd.wht.rdform.svs.bean.Pnd1MasBean;
import th.go.rd.wht.rdform.svs.bean.Pnd1SumBean;
import th.go.rd.wht.rdform.svs.bean.Pnd3DetBean;
import th.go.rd.wht.rdform.svs.bean.Pnd3DetTaxBean;
import th.go.rd.wht.rdform.svs.bean.Pnd3MasBean;
import th.go.rd.wht.rdform.svs.bean.Pnd53DetBean;
import th.go.rd.wht.rdform.svs.bean.Pnd53DetTaxBean;
import th.go.rd.wht.rdform.svs.bean.Pnd53MasBean;
import th.go.rd.wht.rdform.utils.FileUtils;
import th.go.rd.wht.rdform.utils.SVSUtils;
import th.go.rd.wht.rdform.utils.SVSUtilsMultiDatafiles;

/**
 * The data and control files of a return.
 */
class SVSUtilsTest {

    /**
     * The charset used to read the written files, Thai text included.
     */
    private static final Charset TIS620 = Charset.forName("TIS-620");

    /**
     * JUnit makes a new empty folder for each test.
     */
    @TempDir
    Path dir;

    @Test
    void pnd1PagesAndRecordsRunOnAcrossWriterCalls() throws Exception {
        Pnd1MasBean mas = pnd1Mas("1");
        // 3 payees with 2 income rows each, then 2 more: eight rows a page
        String first = SVSUtils.writeDataFilePND1(dir.toString(), mas, det(1, 3), tax(1, 3), 1, 0);
        assertEquals(1, FileUtils.lastPageNo);
        assertEquals(6, FileUtils.lastSeqNo);
        // Carrying on from record 6, four more rows become records 7 and 8 and then records 1 and
        // 2 of page 2. They are appended to the same file, whose name is returned again.
        String second = SVSUtils.writeDataFilePND1(dir.toString(), mas, det(4, 5), tax(4, 5), FileUtils.lastPageNo, FileUtils.lastSeqNo);
        assertEquals(first, second);
        assertEquals(dir + "/" + "0105500000013000000001002569010002.txt", first);
        assertEquals(List.of("1|1", "1|2", "1|3", "1|4", "1|5", "1|6", "1|7", "1|8", "2|1", "2|2"), pageAndRecord(first));
        // The tenth line is payee 5's second row. Its date 2026-12-05 is written as 05122569, the
        // year plus 543.
        assertEquals("5|2|401N|05122569|5|1000.00|50.00|1|2|2", tail(Files.readAllLines(Paths.get(first), TIS620).get(9), 10));
        assertEquals(2, FileUtils.lastPageNo);
        assertEquals(2, FileUtils.lastSeqNo);
        // nothing left to write ends the caller's loop
        assertNull(SVSUtils.writeDataFilePND1(dir.toString(), mas, new ArrayList<>(), tax(6, 6), 2, 2));
    }

    @Test
    void pnd53SixFormsAPageWhateverTheirIncomeRows() throws Exception {
        Pnd53MasBean mas = new Pnd53MasBean();
        mas.setNID("0105500000013");
        mas.setBRANCH_NO("000000");
        mas.setTAX_YEAR("2569");
        mas.setTAX_MONTH("12");
        mas.setFORM_TYPE("00");
        ArrayList<Pnd53DetBean> det = new ArrayList<>();
        ArrayList<Pnd53DetTaxBean> tax = new ArrayList<>();
        // seven payees, the sixth with two income rows
        for (int i = 1; i <= 7; i++) {
            Pnd53DetBean d = new Pnd53DetBean();
            d.setFORM_SEQ("" + i);
            det.add(d);
            for (int k = 1; k <= (i == 6 ? 2 : 1); k++) {
                Pnd53DetTaxBean t = new Pnd53DetTaxBean();
                t.setFORM_SEQ("" + i);
                t.setINC_SEQ("" + k);
                t.setPAID_DATE("2026-12-01");
                tax.add(t);
            }
        }
        // The writer returns an array of paths, and the first is the data file checked here.
        String data = SVSUtilsMultiDatafiles.writeDataFilePND53Multifiles(dir.toString(), mas, det, tax, 2, 1, 0)[0];
        assertEquals(List.of("1|1", "1|2", "1|3", "1|4", "1|5", "1|6", "1|6", "2|1"), pageAndRecord(data));
    }

    @Test
    void controlFileSharesTheDataFileBaseAndCarriesTheCounts() throws Exception {
        String folder = dir.toString();
        Pnd1MasBean pnd1 = pnd1Mas("12");
        Pnd1SumBean sum = new Pnd1SumBean();
        sum.setIncType("401N");
        sum.setTotNum("2");
        sum.setTotAmt("2000.00");
        sum.setTotTax("100.00");
        String data = SVSUtilsMultiDatafiles.writeDataFilePND1Multifiles(folder, "0105500000013", pnd1, det(1, 1), tax(1, 1), 2, 1, 0);
        // The last two arguments end the master line (1|2 here). One line per SUM bean follows it.
        String ctl = SVSUtils.writeControlFilePND1(folder, "0105500000013", pnd1, new ArrayList<>(List.of(sum)), 1, 2);
        assertEquals(data.replace("02.txt", "01.txt"), ctl);
        assertEquals(List.of("0105500000013|000000|2569|12|00|1|2000.00|100.00|100.00|1|2", "401N|2|2000.00|100.00"),
                Files.readAllLines(Paths.get(ctl), TIS620));

        // annual PND3A: month "00" in the name whatever the master holds; no SUM rows
        Pnd3MasBean pnd3 = new Pnd3MasBean();
        pnd3.setNID("0105500000013");
        pnd3.setBRANCH_NO("000000");
        pnd3.setTAX_YEAR("2569");
        pnd3.setTAX_MONTH("12");
        pnd3.setFORM_TYPE("00");
        pnd3.setNO_OF_CASE("1");
        Pnd3DetBean det3 = new Pnd3DetBean();
        det3.setFORM_SEQ("1");
        det3.setTITLE_NAME("นาย");
        Pnd3DetTaxBean tax3 = new Pnd3DetTaxBean();
        tax3.setFORM_SEQ("1");
        tax3.setPAID_DATE("2026-12-01");
        data = SVSUtilsMultiDatafiles.writeDataFilePND3AMultifiles(folder, pnd3, new ArrayList<>(List.of(det3)), new ArrayList<>(List.of(tax3)), 2, 1, 0)[0];
        ctl = SVSUtils.writeControlFilePND3A(folder, pnd3, 1, 1);
        assertEquals(data.replace("02.txt", "01.txt"), ctl);
        assertEquals(folder + "/0105500000013000000003102569000001.txt", ctl);
        // The line still holds month 12, because only the name uses 00. The fields for totals this
        // master leaves unset are empty.
        assertEquals(List.of("0105500000013|000000|2569|12|00||||1|||1|1"), Files.readAllLines(Paths.get(ctl), TIS620));
        // the data file is TIS-620
        assertEquals("นาย", Files.readAllLines(Paths.get(data), TIS620).get(0).split("\\|")[4]);

        // DB01: YEAR and PERIOD in the name, the detail count only
        Db01MasBean db01 = new Db01MasBean();
        db01.setNID("0105500000013");
        db01.setBRANCH_NO("000000");
        db01.setYEAR("2569");
        db01.setPERIOD("12");
        db01.setFORM_TYPE("00");
        data = SVSUtilsMultiDatafiles.writeDataFileDB01Multifiles(folder, db01, new ArrayList<>(List.of(new Db01DetBean())), 2)[0];
        // The only count of the line is the detail count, after empty fields.
        ctl = SVSUtils.writeControlFileDB01(folder, db01, 1);
        assertEquals(data.replace("02.txt", "01.txt"), ctl);
        assertEquals(List.of("0105500000013|000000|2569|12|00|||||||1"), Files.readAllLines(Paths.get(ctl), TIS620));

        // chkTaxMonthForFileName turns null, "" and "0" into 00 and pads one digit to two: 1 gives
        // 01.
        assertEquals(List.of("00", "00", "00", "01", "12"),
                List.of(SVSUtils.chkTaxMonthForFileName(null), SVSUtils.chkTaxMonthForFileName(""), SVSUtils.chkTaxMonthForFileName("0"),
                        SVSUtils.chkTaxMonthForFileName("1"), SVSUtils.chkTaxMonthForFileName("12")));
    }

    private static Pnd1MasBean pnd1Mas(String month) {
        Pnd1MasBean mas = new Pnd1MasBean();
        mas.setNid("0105500000013");
        mas.setBranchNo("000000");
        mas.setTaxYear("2569");
        mas.setTaxMonth(month);
        mas.setFormType("00");
        // These master totals are one payee paid 2000.00 with 100.00 tax, the same figures the
        // control line shows.
        mas.setTotNum("1");
        mas.setTotAmt("2000.00");
        mas.setTotTax("100.00");
        mas.setGtotTax("100.00");
        return mas;
    }

    private static ArrayList<Pnd1DetBean> det(int from, int to) {
        ArrayList<Pnd1DetBean> rows = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            Pnd1DetBean det = new Pnd1DetBean();
            det.setSeqNo("" + i);
            rows.add(det);
        }
        return rows;
    }

    // two income rows a payee
    private static ArrayList<Pnd1DetTaxBean> tax(int from, int to) {
        ArrayList<Pnd1DetTaxBean> rows = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            for (int k = 1; k <= 2; k++) {
                Pnd1DetTaxBean tax = new Pnd1DetTaxBean();
                tax.setRefSeqNo("" + i);
                tax.setSeqNo("" + k);
                tax.setIncTypePnd1("401N");
                // The date is valid only for single-digit payees, and these tests use 1 to 6.
                tax.setPaidDate("2026-12-0" + i);
                tax.setTaxRate("5");
                tax.setPaidAmt("1000.00");
                tax.setTaxAmt("50.00");
                tax.setPayCon("1");
                rows.add(tax);
            }
        }
        return rows;
    }

    private static List<String> pageAndRecord(String path) throws Exception {
        return Files.readAllLines(Paths.get(path), TIS620).stream().map(l -> tail(l, 2)).collect(Collectors.toList());
    }

    private static String tail(String line, int fields) {
        // The limit -1 keeps trailing empty fields, so empty last fields still count.
        String[] parts = line.split("\\|", -1);
        return String.join("|", List.of(parts).subList(parts.length - fields, parts.length));
    }
}
