/*
 * Turns withholding-tax form beans into pipe-delimited data files encoded as TIS-620, then
 * encrypts, signs, zips, splits and uploads a numbered set of those files. The form writers other
 * than the DB01 one pair each detail bean with its tax beans by walking both lists in step. They
 * number lines into pages and records, starting from counters passed in, and leave the final
 * counters in FileUtils.lastPageNo and FileUtils.lastSeqNo. Files open in append mode and are
 * named by a running index, so several writer calls can fill files before an upload method
 * processes those from 02 up to the index it is given. Each upload method then runs key
 * generation, encryption, control-list building, zipping, chunk upload, remote extraction and a
 * final summary post, in that order.
 */
package th.go.rd.wht.rdform.utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.logging.Level;

import org.apache.log4j.Logger;

import th.go.rd.wht.rdform.log.LoggerSQLite;
import th.go.rd.wht.rdform.svs.bean.Db01DetBean;
import th.go.rd.wht.rdform.svs.bean.Db01MasBean;
import th.go.rd.wht.rdform.svs.bean.Pnd1ADetBean;
import th.go.rd.wht.rdform.svs.bean.Pnd1ADetTaxBean;
import th.go.rd.wht.rdform.svs.bean.Pnd1AMasBean;
import th.go.rd.wht.rdform.svs.bean.Pnd1ASDetBean;
import th.go.rd.wht.rdform.svs.bean.Pnd1ASDetTaxBean;
import th.go.rd.wht.rdform.svs.bean.Pnd1ASMasBean;
import th.go.rd.wht.rdform.svs.bean.Pnd1DetBean;
import th.go.rd.wht.rdform.svs.bean.Pnd1DetTaxBean;
import th.go.rd.wht.rdform.svs.bean.Pnd1MasBean;
import th.go.rd.wht.rdform.svs.bean.Pnd2ADetBean;
import th.go.rd.wht.rdform.svs.bean.Pnd2ADetTaxBean;
import th.go.rd.wht.rdform.svs.bean.Pnd2AMasBean;
import th.go.rd.wht.rdform.svs.bean.Pnd2DetBean;
import th.go.rd.wht.rdform.svs.bean.Pnd2DetTaxBean;
import th.go.rd.wht.rdform.svs.bean.Pnd2MasBean;
import th.go.rd.wht.rdform.svs.bean.Pnd3DetBean;
import th.go.rd.wht.rdform.svs.bean.Pnd3DetTaxBean;
import th.go.rd.wht.rdform.svs.bean.Pnd3MasBean;
import th.go.rd.wht.rdform.svs.bean.Pnd53DetBean;
import th.go.rd.wht.rdform.svs.bean.Pnd53DetTaxBean;
import th.go.rd.wht.rdform.svs.bean.Pnd53MasBean;
import th.go.rd.wht.rdform.svs.bean.WhtForm;
import th.go.rd.wht.rdform.webservice.ExtractFileRestClient;
import th.go.rd.wht.rdform.webservice.SFTPFileUploadClient;
import th.go.rd.wht.rdform.webservice.UploadFileRestClient;
import th.go.rd.wht.rdform.webservice.dto.UploadFileResponseDTO;

/**
 * Holds static helpers only. It reuses chkTaxMonthForFileName and WriteControlFileList from
 * SVSUtils, and it shares page and record counters with FileUtils through static fields, so those
 * fields reflect whichever writer call ran last.
 */
public class SVSUtilsMultiDatafiles extends SVSUtils {

    static final Logger logger = Logger.getLogger(SVSUtilsMultiDatafiles.class);

    /**
     * Writes one PND1 data file (form code 100, with a month in the name) and returns its path, or
     * null when the master bean is null or either list is empty. For each detail bean it writes
     * one line per tax bean whose ref seq equals the detail's seq no, continuing page and record
     * numbering from tmpPageNo and tmpSeqNo. Tax beans must be grouped and ordered like the detail
     * beans, because a shared cursor only moves forward. Any exception deletes the target file and
     * is rethrown.
     */
    public static String writeDataFilePND1Multifiles(String pathCreate,
            String senderNid, Pnd1MasBean masBean,
            ArrayList<Pnd1DetBean> arrdetBean,
            ArrayList<Pnd1DetTaxBean> arrdetTaxBean,
            int dataFilesIndex, int tmpPageNo, int tmpSeqNo) throws Exception {
        // Stays null until the output file is open, which lets the catch block tell whether there
        // is a file to delete.
        String ret = null;
        FileOutputStream outputStream = null;
        BufferedWriter bw = null;
        String pipe = "|";
        String fileName = "";
        // Cursor into arrdetTaxBean shared by all detail beans; each inner loop resumes here, and
        // it only grows, by one for each written line.
        int detTaxIndex = 0;
        try {
            // With a null master bean or an empty list nothing is created and null is returned; a
            // null list instead throws a NullPointerException here, which the catch logs and
            // rethrows.
            if (null != masBean
                    && arrdetBean.size() > 0
                    && arrdetTaxBean.size() > 0) {
                File testExist = new File(pathCreate);
                //create folder name if not exist.
                if (!testExist.exists()) {
                    // The result of mkdirs is not checked; if the folder still cannot be created,
                    // opening the stream below throws and the catch handles it.
                    testExist.mkdirs();
                }
                // The name is the sender NID, branch number, "00", form code 100, tax year, the
                // month text from chkTaxMonthForFileName and form type, e.g.
                // <nid><branch>00100<year><month><type>. Unlike the other writers, the NID comes
                // from the senderNid argument, not from the master bean.
                fileName = senderNid
                        + masBean.getBranchNo()
                        + "00"
                        + "100" // id - pnd1 = 100
                        + masBean.getTaxYear() + chkTaxMonthForFileName(masBean.getTaxMonth())
                        + masBean.getFormType();
                // Counters start from the caller's values, so numbering runs on from where an
                // earlier call left it rather than restarting at page tmpPageNo record 1.
                int pageNo = tmpPageNo;
                int recordSeq = tmpSeqNo;
                // Indexes below 10 get a leading zero, so 3 becomes "03" and 12 stays "12"; an
                // index of 100 or more gives three digits, which the upload methods account for
                // when stripping it.
                String runningData = (dataFilesIndex < 10) ? "0" + dataFilesIndex : "" + dataFilesIndex;
                // The second argument opens in append mode, so a repeat call with the same index
                // adds lines after those already in the file instead of replacing them.
                outputStream = new FileOutputStream(pathCreate
                        + System.getProperty("file.separator")
                        + fileName + runningData + ".txt", true);
                // Lines are encoded as TIS-620; OutputStreamWriter writes the charset's
                // replacement byte for characters it cannot map rather than failing.
                bw = new BufferedWriter(new OutputStreamWriter(outputStream, "TIS-620"));
                // Set before any row is written; a failure later throws instead of returning it.
                ret = pathCreate + System.getProperty("file.separator") + fileName + runningData + ".txt";

                // Detail beans drive the outer loop; a detail with no matching tax bean at the
                // cursor writes no line but still rewrites the shared counters below.
                for (int i = 0; i < arrdetBean.size(); i++) {
                    Pnd1DetBean detBean = arrdetBean.get(i);

                    for (int j = detTaxIndex; j < arrdetTaxBean.size(); j++) {
                        Pnd1DetTaxBean detTaxBean = arrdetTaxBean.get(j);

                        // The paid date must be "year-month-day" in digits; fewer than three parts
                        // or non-digits throw and abort the whole file. It is parsed before the
                        // match test below, so the first tax bean of the next group is parsed as
                        // well before the loop breaks.
                        String[] dtm = detTaxBean.getPaidDate().split("-");
                        int year = Integer.parseInt(dtm[0]);
                        int month = Integer.parseInt(dtm[1]);
                        int date = Integer.parseInt(dtm[2]);

                        // The 'e' year type is passed to Day as it stands; Day supplies the day,
                        // month and getYearThai values that make up the date column.
                        Day day = new Day(year, month, date, 'e');

                        // A tax bean for another detail ends this detail's lines and leaves the
                        // cursor on it for the next detail. Example: details with seq 1 and 2 and
                        // tax beans referring to 1, 1, 2 give two lines for detail 1, a break at
                        // index 2, then one line for detail 2. A tax bean whose ref seq matches no
                        // later detail stops every later line from being written.
                        if (!detBean.getSeqNo().equals(detTaxBean.getRefSeqNo())) {
                            break;
                        }
                            // Incremented before writing, so the first line after a start at
                            // tmpSeqNo 0 carries record 1.
                            recordSeq = recordSeq + 1;
                            // Columns are detail fields, then ref seq, tax seq and income type,
                            // then the date as two-digit day and month followed directly by the
                            // getYearThai value with no pipe between them, then rate, paid amount,
                            // tax amount, pay condition, page and record. A null field prints as
                            // the text "null" through string concatenation.
                            bw.append(detBean.getSeqNo() + pipe
                                    + detBean.getNidWhld() + pipe
                                    + detBean.getTinWhld() + pipe
                                    + detBean.getBranchNoWhld() + pipe
                                    + detBean.getTitleName() + pipe
                                    + detBean.getFnameWhld() + pipe
                                    + detBean.getSnameWhld() + pipe
                                    + detBean.getBuildName() + pipe
                                    + detBean.getVillageName() + pipe
                                    + detBean.getFloorNo() + pipe
                                    + detBean.getRoomNo() + pipe
                                    + detBean.getAddNo() + pipe
                                    + detBean.getMooNo() + pipe
                                    + detBean.getSoi() + pipe
                                    + detBean.getYaek() + pipe
                                    + detBean.getStreetName() + pipe
                                    + detBean.getTambon() + pipe
                                    + detBean.getAmphur() + pipe
                                    + detBean.getProvince() + pipe
                                    + detBean.getPostalCode() + pipe
                                    + detTaxBean.getRefSeqNo() + pipe
                                    + detTaxBean.getSeqNo() + pipe
                                    + detTaxBean.getIncTypePnd1() + pipe
                                    + ((day.getDay() < 10) ? "0" + (Integer.toString(day.getDay())) : Integer.toString(day.getDay()))
                                    + ((day.getMonth() < 10) ? "0" + (Integer.toString(day.getMonth())) : Integer.toString(day.getMonth()))
                                    + day.getYearThai() + pipe
                                    + detTaxBean.getTaxRate() + pipe
                                    + detTaxBean.getPaidAmt() + pipe
                                    + detTaxBean.getTaxAmt() + pipe
                                    + detTaxBean.getPayCon() + pipe
                                    + pageNo + pipe
                                    + recordSeq
                                    + "");
                            // newLine uses the platform line separator, so line endings differ
                            // between Windows and other systems.
                            bw.newLine();

                            // Eight lines per page: the eighth line keeps record 8, then the
                            // counter resets and the page advances. Example: starting at page 2,
                            // record 6, three lines get 2/7, 2/8 and 3/1.
                            if (recordSeq == 8) {
                                recordSeq = 0;
                                pageNo = pageNo + 1;
                            }
                            // The cursor moves only after a line is written, so it always points
                            // at the first unwritten tax bean.
                            detTaxIndex++;
                        }
                    // Written after every detail bean, so after the loop the static fields hold
                    // the final page and record; when the guard skips writing they keep whatever
                    // an earlier call left there.
                    FileUtils.lastPageNo = pageNo;
                    FileUtils.lastSeqNo = recordSeq;
                }

                // Closing the BufferedWriter also closes the file stream beneath it; the second
                // close on the stream then has no effect.
                bw.flush();
                bw.close();
                outputStream.close();
            }

        } catch (Exception ex) {
            // Every failure, including a malformed paid date or a failed write, is logged with
            // the folder and rethrown.
            logger.error("[E0038] Folder [ " + pathCreate + " ]");
            // The partly written file goes, or the next run would append to what is left of it.
            if (outputStream != null) outputStream.close();
            // Because the file was opened for appending, this delete also drops lines written to
            // the same running index by earlier calls.
            if (ret != null) new File(ret).delete();
            throw ex;
        }

        // Returns the path even when no line was written, since the file is created as soon as the
        // stream opens.
        return ret;
    }

    /**
     * Writes a PND1A data file (form code 110) the way the PND1 writer does, with these
     * differences: the NID comes from the master bean, the month part of the name is fixed at
     * "00", and a page holds seven lines. It returns the path, or null when the guard skips
     * writing.
     */
    public static String writeDataFilePND1AMultifiles(String pathCreate,
            Pnd1AMasBean masBean, ArrayList<Pnd1ADetBean> arrdetBean, ArrayList<Pnd1ADetTaxBean> arrdetTaxBean,
            int dataFilesIndex, int tmpPageNo, int tmpSeqNo) throws Exception {
        String ret = null;
        FileOutputStream outputStream = null;
        BufferedWriter bw = null;
        String pipe = "|";
        String fileName = "";
        int detTaxIndex = 0;
        try {
            if (null != masBean
                    && arrdetBean.size() > 0
                    && arrdetTaxBean.size() > 0) {

                File testExist = new File(pathCreate);
                //create folder name if not exist.
                if (!testExist.exists()) {
                    testExist.mkdirs();
                }

                //create target
                fileName = masBean.getNid() + masBean.getBranchNo() + "00" + "110"
                        + masBean.getTaxYear() + "00" + masBean.getFormType(); // id - pnd1_A = 110
                int pageNo = tmpPageNo;
                int recordSeq = tmpSeqNo;
                // The file opened is the name built above, e.g. <nid><branch>00110<year>00<type>,
                // followed by this two-digit index and ".txt".
                String runningData = (dataFilesIndex < 10) ? "0" + dataFilesIndex : "" + dataFilesIndex;
                outputStream = new FileOutputStream(pathCreate
                        + System.getProperty("file.separator")
                        + fileName + runningData + ".txt", true);
                bw = new BufferedWriter(new OutputStreamWriter(outputStream, "TIS-620"));
                ret = pathCreate + System.getProperty("file.separator") + fileName + runningData + ".txt";

                for (int i = 0; i < arrdetBean.size(); i++) {
                    Pnd1ADetBean detBean = arrdetBean.get(i);

                    for (int j = detTaxIndex; j < arrdetTaxBean.size(); j++) {
                        Pnd1ADetTaxBean detTaxBean = arrdetTaxBean.get(j);

                        // As in the PND1 writer, the date is parsed before the ref seq test, so a
                        // malformed date on the next group's first tax bean aborts this file too.
                        String[] dtm = detTaxBean.getPaidDate().split("-");
                        int year = Integer.parseInt(dtm[0]);
                        int month = Integer.parseInt(dtm[1]);
                        int date = Integer.parseInt(dtm[2]);

                        Day day = new Day(year, month, date, 'e');

                        // Breaks on the first tax bean of another detail; tax beans must follow
                        // the detail order for any of them to be written.
                        if (!detBean.getSeqNo().equals(detTaxBean.getRefSeqNo())) {
                            break;
                        }
                            recordSeq = recordSeq + 1;
                            bw.append(detBean.getSeqNo() + pipe
                                    + detBean.getNidWhld() + pipe
                                    + detBean.getTinWhld() + pipe
                                    + detBean.getBranchNoWhld() + pipe
                                    + detBean.getTitleName() + pipe
                                    + detBean.getFnameWhld() + pipe
                                    + detBean.getSnameWhld() + pipe
                                    + detBean.getBuildName() + pipe
                                    + detBean.getVillageName() + pipe
                                    + detBean.getFloorNo() + pipe
                                    + detBean.getRoomNo() + pipe
                                    + detBean.getAddNo() + pipe
                                    + detBean.getMooNo() + pipe
                                    + detBean.getSoi() + pipe
                                    + detBean.getYaek() + pipe
                                    + detBean.getStreetName() + pipe
                                    + detBean.getTambon() + pipe
                                    + detBean.getAmphur() + pipe
                                    + detBean.getProvince() + pipe
                                    + detBean.getPostalCode() + pipe
                                    + detTaxBean.getRefSeqNo() + pipe
                                    + detTaxBean.getSeqNo() + pipe
                                    + detTaxBean.getIncTypePnd1() + pipe
                                    + ((day.getDay() < 10) ? "0" + (Integer.toString(day.getDay())) : Integer.toString(day.getDay()))
                                    + ((day.getMonth() < 10) ? "0" + (Integer.toString(day.getMonth())) : Integer.toString(day.getMonth()))
                                    + day.getYearThai() + pipe
                                    + detTaxBean.getTaxRate() + pipe
                                    + detTaxBean.getPaidAmt() + pipe
                                    + detTaxBean.getTaxAmt() + pipe
                                    + detTaxBean.getPayCon() + pipe
                                    + pageNo + pipe
                                    + recordSeq
                                    + "");
                            bw.newLine();

                            // Seven lines per page: starting at page 1, record 5, four lines get
                            // 1/6, 1/7, 2/1 and 2/2.
                            if (recordSeq == 7) {
                                recordSeq = 0;
                                pageNo = pageNo + 1;
                            }
                            detTaxIndex++;
                        }
                    // These static fields are the only place the next page and record survive the
                    // call; the return value carries just the path.
                    FileUtils.lastPageNo = pageNo;
                    FileUtils.lastSeqNo = recordSeq;
                }

                bw.flush();
                bw.close();
                outputStream.close();
            }

        } catch (Exception ex) {
            logger.error("[E0038] Folder [ " + pathCreate + " ]");
            // The partly written file goes, or the next run would append to what is left of it.
            if (outputStream != null) outputStream.close();
            // Deletes the whole appended file, including lines from earlier calls with the same
            // running index.
            if (ret != null) new File(ret).delete();
            throw ex;
        }

        // Null only when the guard skipped writing; otherwise the path of a file that exists even
        // if no line matched.
        return ret;
    }

    /**
     * Writes a PND1AS data file (form code 111) with "00" in the month position like PND1A and
     * eight lines per page like PND1. Pairing, numbering, the shared counters and failure handling
     * follow the PND1 writer.
     */
    public static String writeDataFilePND1ASMultifiles(String pathCreate,
            Pnd1ASMasBean masBean, ArrayList<Pnd1ASDetBean> arrdetBean, ArrayList<Pnd1ASDetTaxBean> arrdetTaxBean,
            int dataFilesIndex, int tmpPageNo, int tmpSeqNo) throws Exception {
        String ret = null;
        FileOutputStream fout = null;
        BufferedWriter bw = null;
        String pipe = "|";
        String fileName = "";
        int detTaxIndex = 0;
        try {
            if (null != masBean
                    && arrdetBean.size() > 0
                    && arrdetTaxBean.size() > 0) {
                File testExist = new File(pathCreate);
                //create folder name if not exist.
                if (!testExist.exists()) {
                    testExist.mkdirs();
                }

                //create target
                fileName = masBean.getNid() + masBean.getBranchNo() + "00" + "111"
                        + masBean.getTaxYear() + "00" + masBean.getFormType(); // id - pnd1_AS = 111
                int pageNo = tmpPageNo;
                int recordSeq = tmpSeqNo;
                // Combined with the name above, index 1 opens
                // <nid><branch>00111<year>00<type>01.txt in pathCreate.
                String runningData = (dataFilesIndex < 10) ? "0" + dataFilesIndex : "" + dataFilesIndex;
                // Append mode, as in the other writers: lines from an earlier call with the same
                // index stay and new lines follow them.
                fout = new FileOutputStream(pathCreate + System.getProperty("file.separator") + fileName + runningData + ".txt", true);
                bw = new BufferedWriter(new OutputStreamWriter(fout, "TIS-620"));
                ret = pathCreate + System.getProperty("file.separator") + fileName + runningData + ".txt";

                for (int i = 0; i < arrdetBean.size(); i++) {
                    Pnd1ASDetBean detBean = arrdetBean.get(i);

                    for (int j = detTaxIndex; j < arrdetTaxBean.size(); j++) {
                        Pnd1ASDetTaxBean detTaxBean = arrdetTaxBean.get(j);

                        // Parsed ahead of the ref seq test, so every tax bean reached, including
                        // the one that ends a group, needs a "year-month-day" date.
                        String[] dtm = detTaxBean.getPaidDate().split("-");
                        int year = Integer.parseInt(dtm[0]);
                        int month = Integer.parseInt(dtm[1]);
                        int date = Integer.parseInt(dtm[2]);

                        Day day = new Day(year, month, date, 'e');

                        // The first mismatch ends this detail; the cursor stays on that tax bean
                        // for the next detail bean.
                        if (!detBean.getSeqNo().equals(detTaxBean.getRefSeqNo())) {
                            break;
                        }
                            recordSeq = recordSeq + 1;
                            bw.append(detBean.getSeqNo() + pipe
                                    + detBean.getNidWhld() + pipe
                                    + detBean.getTinWhld() + pipe
                                    + detBean.getBranchNoWhld() + pipe
                                    + detBean.getTitleName() + pipe
                                    + detBean.getFnameWhld() + pipe
                                    + detBean.getSnameWhld() + pipe
                                    + detBean.getBuildName() + pipe
                                    + detBean.getVillageName() + pipe
                                    + detBean.getFloorNo() + pipe
                                    + detBean.getRoomNo() + pipe
                                    + detBean.getAddNo() + pipe
                                    + detBean.getMooNo() + pipe
                                    + detBean.getSoi() + pipe
                                    + detBean.getYaek() + pipe
                                    + detBean.getStreetName() + pipe
                                    + detBean.getTambon() + pipe
                                    + detBean.getAmphur() + pipe
                                    + detBean.getProvince() + pipe
                                    + detBean.getPostalCode() + pipe
                                    + detTaxBean.getRefSeqNo() + pipe
                                    + detTaxBean.getSeqNo() + pipe
                                    + detTaxBean.getIncTypePnd1() + pipe
                                    + ((day.getDay() < 10) ? "0" + (Integer.toString(day.getDay())) : Integer.toString(day.getDay()))
                                    + ((day.getMonth() < 10) ? "0" + (Integer.toString(day.getMonth())) : Integer.toString(day.getMonth()))
                                    + day.getYearThai() + pipe
                                    + detTaxBean.getTaxRate() + pipe
                                    + detTaxBean.getPaidAmt() + pipe
                                    + detTaxBean.getTaxAmt() + pipe
                                    + detTaxBean.getPayCon() + pipe
                                    + pageNo + pipe
                                    + recordSeq
                                    + "");
                            bw.newLine();

                            // Eight per page: a start at page 1, record 0, with ten lines ends
                            // with page 2, record 2 saved in FileUtils.
                            if (recordSeq == 8) {
                                recordSeq = 0;
                                pageNo = pageNo + 1;
                            }
                            detTaxIndex++;
                        }
                    // Updated per detail bean, so a detail with no lines rewrites the same values.
                    FileUtils.lastPageNo = pageNo;
                    FileUtils.lastSeqNo = recordSeq;
                }
                bw.flush();
                bw.close();
                fout.close();
            }

        } catch (Exception ex) {
            logger.error("[E0038] Folder [ " + pathCreate + " ]");
            // The partly written file goes, or the next run would append to what is left of it.
            if (fout != null) fout.close();
            // Nothing is deleted when the failure came before the file was opened, since ret is
            // still null then.
            if (ret != null) new File(ret).delete();
            throw ex;
        }

        // Null when the guard skipped writing, otherwise the file path.
        return ret;
    }

    /**
     * Same pairing and numbering as the PND1 writer, with an account number column and seven rows
     * per page. As in PND1, failures are logged and then rethrown.
     */
    public static String writeDataFilePND2Multifiles(String pathCreate,
            Pnd2MasBean masBean, ArrayList<Pnd2DetBean> arrdetBean, ArrayList<Pnd2DetTaxBean> arrdetTaxBean,
            int dataFilesIndex, int tmpPageNo, int tmpSeqNo) throws Exception {
        // Stays null until the file is open; on success it is returned from inside the try, so a
        // null result means the guard skipped writing.
        String ret = null;
        FileOutputStream fout = null;
        BufferedWriter bw = null;
        String pipe = "|";
        String fileName = "";
        int detTaxIndex = 0;

        try {
            if (null != masBean
                    && arrdetBean.size() > 0
                    && arrdetTaxBean.size() > 0) {
                File testExist = new File(pathCreate);
                //create folder name if not exist.
                if (!testExist.exists()) {
                    testExist.mkdirs();
                }

                //create target
                fileName = masBean.getNid() + masBean.getBranchNo() + "00" + "200"
                        + masBean.getTaxYear() + chkTaxMonthForFileName(masBean.getTaxMonth()) + masBean.getFormType(); // id - pnd2 = 200
                int pageNo = tmpPageNo;
                int recordSeq = tmpSeqNo;
                // The file is <nid><branch>00200<year><month><type> plus this index and ".txt",
                // the monthly layout PND1 uses but with code 200.
                String runningData = (dataFilesIndex < 10) ? "0" + dataFilesIndex : "" + dataFilesIndex;
                fout = new FileOutputStream(pathCreate + System.getProperty("file.separator") + fileName + runningData + ".txt", true);
                bw = new BufferedWriter(new OutputStreamWriter(fout, "TIS-620"));
                ret = pathCreate + System.getProperty("file.separator") + fileName + runningData + ".txt";

                for (int i = 0; i < arrdetBean.size(); i++) {
                    Pnd2DetBean detBean = arrdetBean.get(i);

                    for (int j = detTaxIndex; j < arrdetTaxBean.size(); j++) {
                        Pnd2DetTaxBean detTaxBean = arrdetTaxBean.get(j);
                        // Unlike the PND1 writer, this test comes before the date is parsed, so
                        // only tax beans that belong to this detail need a valid paid date.
                        if (!detBean.getSeqNo().equals(detTaxBean.getRefSeqNo())) {
                            break;
                        }
                            // Counted before the line is written, so record numbers on a page run
                            // from 1 to 7.
                            recordSeq = recordSeq + 1;
                            String[] dtm = detTaxBean.getPaidDate().split("-");
                            int year = Integer.parseInt(dtm[0]);
                            int month = Integer.parseInt(dtm[1]);
                            int date = Integer.parseInt(dtm[2]);

                            Day day = new Day(year, month, date, 'e');
                            // Same column order as PND1, with the account number after the branch
                            // number and the PND2 income type in place of the PND1 one.
                            bw.append(detBean.getSeqNo() + pipe
                                    + detBean.getNidWhld() + pipe
                                    + detBean.getTinWhld() + pipe
                                    + detBean.getBranchNoWhld() + pipe
                                    + detBean.getAccNo() + pipe
                                    + detBean.getTitleName() + pipe
                                    + detBean.getFnameWhld() + pipe
                                    + detBean.getSnameWhld() + pipe
                                    + detBean.getBuildName() + pipe
                                    + detBean.getVillageName() + pipe
                                    + detBean.getFloorNo() + pipe
                                    + detBean.getRoomNo() + pipe
                                    + detBean.getAddNo() + pipe
                                    + detBean.getMooNo() + pipe
                                    + detBean.getSoi() + pipe
                                    + detBean.getYaek() + pipe
                                    + detBean.getStreetName() + pipe
                                    + detBean.getTambon() + pipe
                                    + detBean.getAmphur() + pipe
                                    + detBean.getProvince() + pipe
                                    + detBean.getPostalCode() + pipe
                                    + detTaxBean.getRefSeqNo() + pipe
                                    + detTaxBean.getSeqNo() + pipe
                                    + detTaxBean.getIncTypePnd2() + pipe
                                    + ((day.getDay() < 10) ? "0" + (Integer.toString(day.getDay())) : Integer.toString(day.getDay()))
                                    + ((day.getMonth() < 10) ? "0" + (Integer.toString(day.getMonth())) : Integer.toString(day.getMonth()))
                                    + day.getYearThai() + pipe
                                    + detTaxBean.getTaxRate() + pipe
                                    + detTaxBean.getPaidAmt() + pipe
                                    + detTaxBean.getTaxAmt() + pipe
                                    + detTaxBean.getPayCon() + pipe
                                    + pageNo + pipe
                                    + recordSeq
                                    + "");
                            bw.newLine();

                            // Example: starting at page 3, record 6, two lines get 3/7 and 4/1.
                            if (recordSeq == 7) {
                                recordSeq = 0;
                                pageNo = pageNo + 1;
                            }
                            detTaxIndex++;
                        }
                    // The counters after the last detail stay here for the caller; the return
                    // value holds only the path.
                    FileUtils.lastPageNo = pageNo;
                    FileUtils.lastSeqNo = recordSeq;
                }
                bw.flush();
                bw.close();
                fout.close();
            }

            return ret;
        } catch (Exception ex) {
            logger.error("[E0038] Folder [ " + pathCreate + " ]");
            // The partly written file goes, or the next run would append to what is left of it.
            if (fout != null) fout.close();
            // Same append-mode deletion as the other writers: earlier lines with this running
            // index go too.
            if (ret != null) new File(ret).delete();
            throw ex;
        }
    }

    /**
     * Writes a PND2A data file (form code 210, "00" in the month position) with the PND2 columns
     * and five lines per page. Like the PND1 writer, it parses each paid date before the ref seq
     * test. It returns the path, or null when the guard skips writing; failures delete the file
     * and are rethrown.
     */
    public static String writeDataFilePND2AMultifiles(String pathCreate,
            Pnd2AMasBean masBean, ArrayList<Pnd2ADetBean> arrdetBean, ArrayList<Pnd2ADetTaxBean> arrdetTaxBean,
            int dataFilesIndex, int tmpPageNo, int tmpSeqNo) throws Exception {
        String ret = null;
        FileOutputStream fout = null;
        BufferedWriter bw = null;
        String pipe = "|";
        String fileName = "";
        int detTaxIndex = 0;

        try {
            if (null != masBean
                    && arrdetBean.size() > 0
                    && arrdetTaxBean.size() > 0) {
                File testExist = new File(pathCreate);
                //create folder name if not exist.
                if (!testExist.exists()) {
                    testExist.mkdirs();
                }

                //create target
                fileName = masBean.getNid() + masBean.getBranchNo() + "00" + "210"
                        + masBean.getTaxYear() + "00" + masBean.getFormType(); // id - pnd2_A = 210
                int pageNo = tmpPageNo;
                int recordSeq = tmpSeqNo;
                // The file is <nid><branch>00210<year>00<type> plus this index and ".txt".
                String runningData = (dataFilesIndex < 10) ? "0" + dataFilesIndex : "" + dataFilesIndex;
                fout = new FileOutputStream(pathCreate + System.getProperty("file.separator") + fileName + runningData + ".txt", true);
                bw = new BufferedWriter(new OutputStreamWriter(fout, "TIS-620"));
                ret = pathCreate + System.getProperty("file.separator") + fileName + runningData + ".txt";

                for (int i = 0; i < arrdetBean.size(); i++) {
                    Pnd2ADetBean detBean = arrdetBean.get(i);

                    for (int j = detTaxIndex; j < arrdetTaxBean.size(); j++) {
                        Pnd2ADetTaxBean detTaxBean = arrdetTaxBean.get(j);

                        String[] dtm = detTaxBean.getPaidDate().split("-");
                        int year = Integer.parseInt(dtm[0]);
                        int month = Integer.parseInt(dtm[1]);
                        int date = Integer.parseInt(dtm[2]);

                        Day day = new Day(year, month, date, 'e');

                        // Tax beans are consumed in order; this break hands the remaining ones to
                        // the next detail bean.
                        if (!detBean.getSeqNo().equals(detTaxBean.getRefSeqNo())) {
                            break;
                        }
                            recordSeq = recordSeq + 1;
                            bw.append(detBean.getSeqNo() + pipe
                                    + detBean.getNidWhld() + pipe
                                    + detBean.getTinWhld() + pipe
                                    + detBean.getBranchNoWhld() + pipe
                                    + detBean.getAccNo() + pipe
                                    + detBean.getTitleName() + pipe
                                    + detBean.getFnameWhld() + pipe
                                    + detBean.getSnameWhld() + pipe
                                    + detBean.getBuildName() + pipe
                                    + detBean.getVillageName() + pipe
                                    + detBean.getFloorNo() + pipe
                                    + detBean.getRoomNo() + pipe
                                    + detBean.getAddNo() + pipe
                                    + detBean.getMooNo() + pipe
                                    + detBean.getSoi() + pipe
                                    + detBean.getYaek() + pipe
                                    + detBean.getStreetName() + pipe
                                    + detBean.getTambon() + pipe
                                    + detBean.getAmphur() + pipe
                                    + detBean.getProvince() + pipe
                                    + detBean.getPostalCode() + pipe
                                    + detTaxBean.getRefSeqNo() + pipe
                                    + detTaxBean.getSeqNo() + pipe
                                    + detTaxBean.getIncTypePnd2() + pipe
                                    + ((day.getDay() < 10) ? "0" + (Integer.toString(day.getDay())) : Integer.toString(day.getDay()))
                                    + ((day.getMonth() < 10) ? "0" + (Integer.toString(day.getMonth())) : Integer.toString(day.getMonth()))
                                    + day.getYearThai() + pipe
                                    + detTaxBean.getTaxRate() + pipe
                                    + detTaxBean.getPaidAmt() + pipe
                                    + detTaxBean.getTaxAmt() + pipe
                                    + detTaxBean.getPayCon() + pipe
                                    + pageNo + pipe
                                    + recordSeq
                                    + "");
                            bw.newLine();

                            // Five lines per page: page 1, record 4, followed by three lines gives
                            // 1/5, 2/1 and 2/2.
                            if (recordSeq == 5) {
                                recordSeq = 0;
                                pageNo = pageNo + 1;
                            }
                            detTaxIndex++;
                        }
                    // The final values after the last detail are left here for the caller,
                    // alongside the returned path.
                    FileUtils.lastPageNo = pageNo;
                    FileUtils.lastSeqNo = recordSeq;
                }
                bw.flush();
                bw.close();
                fout.close();
            }

            return ret;
        } catch (Exception ex) {
            logger.error("[E0038] Folder [ " + pathCreate + " ]");
            // The partly written file goes, or the next run would append to what is left of it.
            if (fout != null) fout.close();
            // The file is deleted only when it had been opened, that is, when ret holds its path.
            if (ret != null) new File(ret).delete();
            throw ex;
        }
    }

    /**
     * Writes a PND3 data file (form code 300, with a month in the name), where one form can have
     * several tax lines. Detail and tax beans are matched on FORM_SEQ, and the record number
     * counts forms rather than lines: all lines of one form share a record number, and six forms
     * fill a page. It returns two slots: the file path (null when the guard skips writing) and, as
     * text, how many tax beans were written.
     */
    public static String[] writeDataFilePND3Multifiles(String pathCreate,
            Pnd3MasBean masBean, ArrayList<Pnd3DetBean> arrDetBean, ArrayList<Pnd3DetTaxBean> arrDetTaxBean, int dataFilesIndex,
            int tmpPageNo, int tmpSeqNo) throws Exception {
        // Slot 0 gets the path once the file is open; slot 1 is filled only after a run without
        // exceptions.
        String[] ret = new String[2];
        FileOutputStream fout = null;
        BufferedWriter bw = null;
        String pipe = "|";
        String fileName = "";
        int detTaxIndex = 0;

        try {
            if (null != masBean
                    && arrDetBean.size() > 0
                    && arrDetTaxBean.size() > 0) {

                File testExist = new File(pathCreate);
                //create folder name if not exist.
                if (!testExist.exists()) {
                    testExist.mkdirs();
                }

                //create target
                fileName = masBean.getNID() + masBean.getBRANCH_NO() + "00" + "300"
                        + masBean.getTAX_YEAR() + chkTaxMonthForFileName(masBean.getTAX_MONTH()) + masBean.getFORM_TYPE(); // id - pnd3 = 300
                int pageNo = tmpPageNo;
                int recordSeq = tmpSeqNo;
                // Form seq of the last written line. It is "0" at the start of every call, so the
                // first form always counts as new unless its FORM_SEQ is "0", and a form whose
                // lines span two calls is counted again in the second.
                String tmpFormSeq = "0";

                // The file is <nid><branch>00300<year><month><type> plus this index and ".txt".
                String runningData = (dataFilesIndex < 10) ? "0" + dataFilesIndex : "" + dataFilesIndex;
                fout = new FileOutputStream(pathCreate + System.getProperty("file.separator") + fileName + runningData + ".txt", true);
                bw = new BufferedWriter(new OutputStreamWriter(fout, "TIS-620"));
                ret[0] = pathCreate + System.getProperty("file.separator") + fileName + runningData + ".txt";

                for (int i = 0; i < arrDetBean.size(); i++) {
                    Pnd3DetBean detBean = arrDetBean.get(i);
                    for (int j = detTaxIndex; j < arrDetTaxBean.size(); j++) {
                        Pnd3DetTaxBean detTaxBean = arrDetTaxBean.get(j);
                        // The paid date is parsed before the FORM_SEQ test, so it must be valid on
                        // every tax bean the loop reaches, including the one that ends a group.
                        String[] dtm = detTaxBean.getPAID_DATE().split("-");
                        int year = Integer.parseInt(dtm[0]);
                        int month = Integer.parseInt(dtm[1]);
                        int date = Integer.parseInt(dtm[2]);
                        Day day = new Day(year, month, date, 'e');
                        // Matches on FORM_SEQ instead of a ref seq; the first tax bean of another
                        // form stops this detail and stays under the cursor.
                        if (!detBean.getFORM_SEQ().equals(detTaxBean.getFORM_SEQ())) {
                            break;
                        }
                        // rows of the same form share one record number
                        if (!detBean.getFORM_SEQ().equals(tmpFormSeq)) {
                            // Six forms per page: a new form after the sixth starts the next page.
                            if (recordSeq == 6) {
                                recordSeq = 0;
                                pageNo = pageNo + 1;
                            }
                            // The check comes before the increment, so the sixth form keeps record
                            // 6 and the page turns only when a seventh form arrives. Example:
                            // starting at page 1, record 5, form A with two lines gets 1/6 on
                            // both, form B gets 2/1 and form C 2/2. The saved record can therefore
                            // be 6.
                            recordSeq = recordSeq + 1;
                        }
                        // Columns are the detail fields, then FORM_SEQ and INC_SEQ, then the date
                        // as two-digit day and month joined to the getYearThai value, then income
                        // type code and description, rate, paid amount, tax amount, pay condition,
                        // page and record.
                        bw.append(detBean.getFORM_SEQ() + pipe
                                + detBean.getNID_WHLD() + pipe
                                + detBean.getTIN_WHLD() + pipe
                                + detBean.getBRANCH_NO_WHLD() + pipe
                                + detBean.getTITLE_NAME() + pipe
                                + detBean.getFNAME_WHLD() + pipe
                                + detBean.getSNAME_WHLD() + pipe
                                + detBean.getBUILD_NAME() + pipe
                                + detBean.getVILLAGE_NAME() + pipe
                                + detBean.getFLOOR_NO() + pipe
                                + detBean.getROOM_NO() + pipe
                                + detBean.getADD_NO() + pipe
                                + detBean.getMOO_NO() + pipe
                                + detBean.getSOI() + pipe
                                + detBean.getYAEK() + pipe
                                + detBean.getSTREET_NAME() + pipe
                                + detBean.getTAMBON() + pipe
                                + detBean.getAMPHUR() + pipe
                                + detBean.getPROVINCE() + pipe
                                + detBean.getPOSTAL_CODE() + pipe
                                + detTaxBean.getFORM_SEQ() + pipe
                                + detTaxBean.getINC_SEQ() + pipe
                                + ((day.getDay() < 10) ? "0" + (Integer.toString(day.getDay())) : Integer.toString(day.getDay()))
                                + ((day.getMonth() < 10) ? "0" + (Integer.toString(day.getMonth())) : Integer.toString(day.getMonth()))
                                + day.getYearThai() + pipe
                                + detTaxBean.getINC_TYPE_CODE() + pipe
                                + detTaxBean.getINC_TYPE_DESC() + pipe
                                + detTaxBean.getTAX_RATE() + pipe
                                + detTaxBean.getPAID_AMT() + pipe
                                + detTaxBean.getTAX_AMT() + pipe
                                + detTaxBean.getPAY_CON() + pipe
                                + pageNo + pipe
                                + recordSeq
                                + "");
                        bw.newLine();
                        // Counted per line, so slot 1 of the result is the number of tax beans
                        // consumed.
                        detTaxIndex++;
                        // Remembered after the line is written, so the next line of the same form
                        // keeps the record number.
                        tmpFormSeq = detBean.getFORM_SEQ();
                    }
                    // Refreshed after each detail bean, so the static fields end with the counters
                    // of the last written line.
                    FileUtils.lastPageNo = pageNo;
                    FileUtils.lastSeqNo = recordSeq;
                }

                bw.flush();
                bw.close();
                fout.close();
            }

        } catch (Exception ex) {
            logger.error("[E0038] Folder [ " + pathCreate + " ]");
            // The partly written file goes, or the next run would append to what is left of it.
            if (fout != null) fout.close();
            // The delete runs only once the path was set, and it takes earlier appended lines with
            // it.
            if (ret[0] != null) new File(ret[0]).delete();
            throw ex;
        }
        // "0" when the guard skipped writing. Example: three forms with 2, 1 and 4 lines, all
        // matched, give "7".
        ret[1] = String.valueOf(detTaxIndex);
        return ret;
    }

    /**
     * Writes a PND3A data file (form code 310, "00" in the month position) from PND3 beans. It
     * uses the same FORM_SEQ pairing, per-form record numbers, six forms per page and two-slot
     * result as the PND3 writer.
     */
    public static String[] writeDataFilePND3AMultifiles(String pathCreate,
            Pnd3MasBean masBean, ArrayList<Pnd3DetBean> arrDetBean,
            ArrayList<Pnd3DetTaxBean> arrDetTaxBean,
            int dataFilesIndex, int tmpPageNo, int tmpSeqNo) throws Exception {
        String[] ret = new String[2];
        FileOutputStream fout = null;
        BufferedWriter bw = null;
        String pipe = "|";
        String fileName = "";
        int detTaxIndex = 0;

        try {
            if (null != masBean
                    && arrDetBean.size() > 0
                    && arrDetTaxBean.size() > 0) {

                File testExist = new File(pathCreate);
                //create folder name if not exist.
                if (!testExist.exists()) {
                    testExist.mkdirs();
                }

                //create target
                fileName = masBean.getNID() + masBean.getBRANCH_NO() + "00" + "310"
                        + masBean.getTAX_YEAR() + "00" + masBean.getFORM_TYPE(); // id - pnd3_A = 310
                int pageNo = tmpPageNo;
                int recordSeq = tmpSeqNo;
                // Reset to "0" on every call, as in the PND3 writer; numbering across calls
                // carries over only through tmpPageNo and tmpSeqNo.
                String tmpFormSeq = "0";
                // The file is <nid><branch>00310<year>00<type> plus this index and ".txt".
                String runningData = (dataFilesIndex < 10) ? "0" + dataFilesIndex : "" + dataFilesIndex;
                fout = new FileOutputStream(pathCreate + System.getProperty("file.separator") + fileName + runningData + ".txt", true);
                bw = new BufferedWriter(new OutputStreamWriter(fout, "TIS-620"));
                ret[0] = pathCreate + System.getProperty("file.separator") + fileName + runningData + ".txt";

                for (int i = 0; i < arrDetBean.size(); i++) {
                    Pnd3DetBean detBean = arrDetBean.get(i);
                    for (int j = detTaxIndex; j < arrDetTaxBean.size(); j++) {
                        Pnd3DetTaxBean detTaxBean = arrDetTaxBean.get(j);
                        String[] dtm = detTaxBean.getPAID_DATE().split("-");
                        int year = Integer.parseInt(dtm[0]);
                        int month = Integer.parseInt(dtm[1]);
                        int date = Integer.parseInt(dtm[2]);
                        Day day = new Day(year, month, date, 'e');
                        // Stops at the first tax bean of a different form; tax beans must be
                        // ordered by form in the same order as the detail beans.
                        if (!detBean.getFORM_SEQ().equals(detTaxBean.getFORM_SEQ())) {
                            break;
                        }
                        if (!detBean.getFORM_SEQ().equals(tmpFormSeq)) {
                            // Six forms per page: a new form after the sixth starts the next page.
                            if (recordSeq == 6) {
                                recordSeq = 0;
                                pageNo = pageNo + 1;
                            }
                            // Only a change of FORM_SEQ advances the record. Example: with the
                            // record at 6, a new form resets it to 0, turns the page, and then
                            // counts 1.
                            recordSeq = recordSeq + 1;
                        }
                        bw.append(detBean.getFORM_SEQ() + pipe
                                + detBean.getNID_WHLD() + pipe
                                + detBean.getTIN_WHLD() + pipe
                                + detBean.getBRANCH_NO_WHLD() + pipe
                                + detBean.getTITLE_NAME() + pipe
                                + detBean.getFNAME_WHLD() + pipe
                                + detBean.getSNAME_WHLD() + pipe
                                + detBean.getBUILD_NAME() + pipe
                                + detBean.getVILLAGE_NAME() + pipe
                                + detBean.getFLOOR_NO() + pipe
                                + detBean.getROOM_NO() + pipe
                                + detBean.getADD_NO() + pipe
                                + detBean.getMOO_NO() + pipe
                                + detBean.getSOI() + pipe
                                + detBean.getYAEK() + pipe
                                + detBean.getSTREET_NAME() + pipe
                                + detBean.getTAMBON() + pipe
                                + detBean.getAMPHUR() + pipe
                                + detBean.getPROVINCE() + pipe
                                + detBean.getPOSTAL_CODE() + pipe
                                + detTaxBean.getFORM_SEQ() + pipe
                                + detTaxBean.getINC_SEQ() + pipe
                                + ((day.getDay() < 10) ? "0" + (Integer.toString(day.getDay())) : Integer.toString(day.getDay()))
                                + ((day.getMonth() < 10) ? "0" + (Integer.toString(day.getMonth())) : Integer.toString(day.getMonth()))
                                + day.getYearThai() + pipe
                                + detTaxBean.getINC_TYPE_CODE() + pipe
                                + detTaxBean.getINC_TYPE_DESC() + pipe
                                + detTaxBean.getTAX_RATE() + pipe
                                + detTaxBean.getPAID_AMT() + pipe
                                + detTaxBean.getTAX_AMT() + pipe
                                + detTaxBean.getPAY_CON() + pipe
                                + pageNo + pipe
                                + recordSeq
                                + "");
                        bw.newLine();

                        // Counts written lines; the total is returned in slot 1.
                        detTaxIndex++;
                        // Compared at the next line to decide whether a new form starts.
                        tmpFormSeq = detBean.getFORM_SEQ();
                    }

                    FileUtils.lastPageNo = pageNo;
                    FileUtils.lastSeqNo = recordSeq;
                }

                bw.flush();
                bw.close();
                fout.close();
            }

        } catch (Exception ex) {
            logger.error("[E0038] Folder [ " + pathCreate + " ]");
            // The partly written file goes, or the next run would append to what is left of it.
            if (fout != null) fout.close();
            // As in the other writers, the delete drops the whole appended file.
            if (ret[0] != null) new File(ret[0]).delete();
            throw ex;
        }
        // Lets the caller see how many tax beans this file took.
        ret[1] = String.valueOf(detTaxIndex);
        return ret;
    }

    /**
     * Writes a PND53 data file (form code 530, with a month in the name) structured like the PND3
     * writer. It uses FORM_SEQ pairing, one record number per form, six forms per page and the
     * shared static counters, and it returns the path plus the count of tax beans written.
     */
    public static String[] writeDataFilePND53Multifiles(String pathCreate,
            Pnd53MasBean masBean, ArrayList<Pnd53DetBean> arrDetBean, ArrayList<Pnd53DetTaxBean> arrDetTaxBean, int dataFilesIndex,
            int tmpPageNo, int tmpSeqNo) throws Exception {
        String[] ret = new String[2];
        FileOutputStream fout = null;
        BufferedWriter bw = null;
        String pipe = "|";
        String fileName = "";
        int detTaxIndex = 0;

        try {
            if (null != masBean
                    && arrDetBean.size() > 0
                    && arrDetTaxBean.size() > 0) {

                File testExist = new File(pathCreate);
                //create folder name if not exist.
                if (!testExist.exists()) {
                    testExist.mkdirs();
                }

                //create target
                fileName = masBean.getNID() + masBean.getBRANCH_NO() + "00" + "530"
                        + masBean.getTAX_YEAR() + chkTaxMonthForFileName(masBean.getTAX_MONTH()) + masBean.getFORM_TYPE(); // id - pnd53 = 530
                int pageNo = tmpPageNo;
                int recordSeq = tmpSeqNo;
                // "0" at every call, so the first form met always starts a new record.
                String tmpFormSeq = "0";

                // The file is <nid><branch>00530<year><month><type> plus this index and ".txt",
                // with the month text from chkTaxMonthForFileName.
                String runningData = (dataFilesIndex < 10) ? "0" + dataFilesIndex : "" + dataFilesIndex;
                fout = new FileOutputStream(pathCreate + System.getProperty("file.separator") + fileName + runningData + ".txt", true);
                bw = new BufferedWriter(new OutputStreamWriter(fout, "TIS-620"));
                ret[0] = pathCreate + System.getProperty("file.separator") + fileName + runningData + ".txt";

                for (int i = 0; i < arrDetBean.size(); i++) {
                    Pnd53DetBean detBean = arrDetBean.get(i);
                    for (int j = detTaxIndex; j < arrDetTaxBean.size(); j++) {
                        Pnd53DetTaxBean detTaxBean = arrDetTaxBean.get(j);
                        // Parsed before the FORM_SEQ test; a malformed date on any tax bean
                        // reached aborts and deletes the file.
                        String[] dtm = detTaxBean.getPAID_DATE().split("-");
                        int year = Integer.parseInt(dtm[0]);
                        int month = Integer.parseInt(dtm[1]);
                        int date = Integer.parseInt(dtm[2]);
                        Day day = new Day(year, month, date, 'e');
                        if (!detBean.getFORM_SEQ().equals(detTaxBean.getFORM_SEQ())) {
                            break;
                        }
                        // Example: with tmpSeqNo 3, four forms get records 4, 5 and 6, and then 1
                        // on the next page.
                        if (!detBean.getFORM_SEQ().equals(tmpFormSeq)) {
                            // Six forms per page: a new form after the sixth starts the next page.
                            if (recordSeq == 6) {
                                recordSeq = 0;
                                pageNo = pageNo + 1;
                            }
                            recordSeq = recordSeq + 1;
                        }
                        bw.append(detBean.getFORM_SEQ() + pipe
                                + detBean.getNID_WHLD() + pipe
                                + detBean.getTIN_WHLD() + pipe
                                + detBean.getBRANCH_NO_WHLD() + pipe
                                + detBean.getTITLE_NAME() + pipe
                                + detBean.getFNAME_WHLD() + pipe
                                + detBean.getSNAME_WHLD() + pipe
                                + detBean.getBUILD_NAME() + pipe
                                + detBean.getVILLAGE_NAME() + pipe
                                + detBean.getFLOOR_NO() + pipe
                                + detBean.getROOM_NO() + pipe
                                + detBean.getADD_NO() + pipe
                                + detBean.getMOO_NO() + pipe
                                + detBean.getSOI() + pipe
                                + detBean.getYAEK() + pipe
                                + detBean.getSTREET_NAME() + pipe
                                + detBean.getTAMBON() + pipe
                                + detBean.getAMPHUR() + pipe
                                + detBean.getPROVINCE() + pipe
                                + detBean.getPOSTAL_CODE() + pipe
                                + detTaxBean.getFORM_SEQ() + pipe
                                + detTaxBean.getINC_SEQ() + pipe
                                + ((day.getDay() < 10) ? "0" + (Integer.toString(day.getDay())) : Integer.toString(day.getDay()))
                                + ((day.getMonth() < 10) ? "0" + (Integer.toString(day.getMonth())) : Integer.toString(day.getMonth()))
                                + day.getYearThai() + pipe
                                + detTaxBean.getINC_TYPE_CODE() + pipe
                                + detTaxBean.getINC_TYPE_DESC() + pipe
                                + detTaxBean.getTAX_RATE() + pipe
                                + detTaxBean.getPAID_AMT() + pipe
                                + detTaxBean.getTAX_AMT() + pipe
                                + detTaxBean.getPAY_CON() + pipe
                                + pageNo + pipe
                                + recordSeq
                                + "");
                        bw.newLine();

                        // One step per written line, so the cursor always sits on the first
                        // unwritten tax bean.
                        detTaxIndex++;
                        tmpFormSeq = detBean.getFORM_SEQ();
                    }
                    // Rewritten after each detail bean, so the saved values are those of the last
                    // line written.
                    FileUtils.lastPageNo = pageNo;
                    FileUtils.lastSeqNo = recordSeq;
                }

                bw.flush();
                bw.close();
                fout.close();
            }

        } catch (Exception ex) {
            logger.error("[E0038] Folder [ " + pathCreate + " ]");
            // The partly written file goes, or the next run would append to what is left of it.
            if (fout != null) fout.close();
            // Removes the file only when it was opened.
            if (ret[0] != null) new File(ret[0]).delete();
            throw ex;
        }
        // The count is set only when no exception occurred.
        ret[1] = String.valueOf(detTaxIndex);
        return ret;
    }

    /**
     * Writes a DB01 data file (form code 001) with one line per detail bean, and no tax list,
     * paging or shared counters. The name uses YEAR and PERIOD where the other writers use tax
     * year and month. It returns two slots: the first holds the path (null when the master bean is
     * null or the list is empty), and the second is never set here and stays null.
     */
    public static String[] writeDataFileDB01Multifiles(String pathCreate, Db01MasBean masBean,
            ArrayList<Db01DetBean> arrDetBean, int dataFilesIndex) throws Exception {
        String[] ret = new String[2];
        FileOutputStream fout = null;
        BufferedWriter bw = null;
        String pipe = "|";
        String fileName = "";
        try {
            if (null != masBean
                    && arrDetBean.size() > 0) {
                File testExist = new File(pathCreate);
                //create folder name if not exist.
                if (!testExist.exists()) {
                    testExist.mkdirs();
                }

                //create target
                fileName = masBean.getNID() + masBean.getBRANCH_NO() + "00" + "001"
                        + masBean.getYEAR() + masBean.getPERIOD() + masBean.getFORM_TYPE(); // id - db01 = 001
                // The file is <nid><branch>00001<year><period><type> plus this index and ".txt".
                String runningData = (dataFilesIndex < 10) ? "0" + dataFilesIndex : "" + dataFilesIndex;
                fout = new FileOutputStream(pathCreate + System.getProperty("file.separator") + fileName + runningData + ".txt", true);
                bw = new BufferedWriter(new OutputStreamWriter(fout, "TIS-620"));
                ret[0] = pathCreate + System.getProperty("file.separator") + fileName + runningData + ".txt";

                for (int i = 0; i < arrDetBean.size(); i++) {
                    Db01DetBean detBean = arrDetBean.get(i);
                    // Nine columns: NID_WHLD, BRANCH_NO_WHLD, ACCOUNT_NO, title, first and last
                    // name, deposit amount, interest amount and tax amount, with no page or record
                    // numbers.
                    bw.append(detBean.getNID_WHLD() + pipe
                            + detBean.getBRANCH_NO_WHLD() + pipe
                            + detBean.getACCOUNT_NO() + pipe
                            + detBean.getTITLE_NAME() + pipe
                            + detBean.getFNAME_WHLD() + pipe
                            + detBean.getSNAME_WHLD() + pipe
                            + detBean.getDEPOSIT_AMT() + pipe
                            + detBean.getINTEREST_AMT() + pipe
                            + detBean.getTAX_AMT());
                    bw.newLine();
                }

                bw.flush();
                bw.close();
                fout.close();
            }
        } catch (Exception ex) {
            logger.error("[E0038] Folder [ " + pathCreate + " ]");
            // The partly written file goes, or the next run would append to what is left of it.
            if (fout != null) fout.close();
            // As with the other writers, an opened file is deleted along with earlier lines
            // appended under the same index.
            if (ret[0] != null) new File(ret[0]).delete();
            throw ex;
        }
        return ret;
    }

    /**
     * Encrypts, signs, zips, splits and uploads the data files with running indexes 02 to
     * dataFilesIndex, together with the control file, then asks the server to extract each zip and
     * finally posts the totals. It returns the zip path without its "_N.zip" suffix. Every failure
     * inside the try is logged, passed to LoggerSQLite and rethrown, and pathSaveSvs is deleted
     * only after everything succeeds.
     */
    public static String createAndUploadSVSMutiDataFiles(ResourcesFactory resource, String senderNid,
            String svsDataFiles, String svsCtrlFile, String pathFolderZip, String pathSaveSvs,
            double tot_num, double tot_amt, double gtot_tax, int dataFilesIndex, String refRegNo, WhtForm whtForm, String chkBitData) throws Exception {

        String ret = null;
        // Taken once, the timestamp goes into every zip, chunk and signature name, so two runs
        // with the same control file produce different names. Its format contains no underscore,
        // which the split before step 5 relies on.
        SimpleDateFormat uniqueStartTime = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss.SSS");
        String uniqueStartTimeStr = uniqueStartTime.format(Calendar.getInstance().getTime());

        // Overwritten below with a name derived from the control file, so the configured session
        // key path is not used.
        String pathSessionKey = resource.getPathSessionKey();
        String pathServerPublicKey = resource.getPathServerKey() + resource.getServerPubKeyName();
        String pathClientPrivateKey = resource.getPathClientKey() + resource.getClientPriKeyName();
        String pathClientPublicKey = resource.getPathClientKey() + resource.getClientPubKeyName();
        String passphase = resource.getPassphase();
        String username = resource.getUsername();
        String password = resource.getPassword();
        // Parsed before the try block, so a non-numeric size setting throws to the caller without
        // the logging in the catch below.
        int maxSizekB = Integer.parseInt(resource.getFileSize());
        String EXTRACT_URI = resource.getPathWebServiceHome() + "/rest/extractservice/extract";
        String UPLOAD_URI = resource.getPathWebServiceHome() + "/rest/sftpservice/upload";
        // The year type 'e' is set as it stands; the date string sent with the final upload comes
        // from this Day.
        Day day = new Day();
        day.setYearType('e');
        String pathZip = "";

        try {
            // The certificate is read from the client public key path; its serial number goes with
            // each chunk upload and is stored encrypted in the .ser file.
            X509Certificate cert = CertUtil.getCert(pathClientPublicKey);
            String serialNumber = CertUtil.getCertSerialNumber(cert);

            logger.info("serial: " + serialNumber);

            // Only serial numbers of 20 or 38 characters pass. The "code,message" form matches
            // what the catch block splits on, so this failure is logged under code E0030.
            if (serialNumber.length() != 20 && serialNumber.length() != 38) {
                throw new Exception("E0030,Invalid certificate file");
            }

            // The certificate's signature algorithm is reused for every hash and signature below.
            String signAlg = CertUtil.getCertSignAlgName(cert);

            /** Step 2: Sign file ***/
            logger.info(">>> Sign file");

            // drop the last six characters of the control file name
            String svsCtrlFileListPatternName = svsCtrlFile.substring(0, svsCtrlFile.length() - 6);
            // Every derived file (.sym, _temp.sym, .sig, .ser, .ctl, .cte, .cts, .enc and the
            // chunk files) shares this stem, so files for one control file sit next to each other.
            pathSessionKey = svsCtrlFileListPatternName + ".sym";
            String temp_pathSessionKey = svsCtrlFileListPatternName + "_temp.sym";

            // A new session key is written to the .sym file and copied to _temp.sym. The copy is
            // never encrypted and is the key used for every symmetric encryption and for the
            // extract calls.
            SignUtils.GenSessionKey(pathSessionKey);

            FileUtils.writeByteToFile(FileUtils.readFiletoByteArray(new File(pathSessionKey)), temp_pathSessionKey, false);

            // The server-encrypted key is kept in memory until signing is done, when it overwrites
            // the .sym file.
            byte[] bSymKey = SignUtils.encryptWithServerPubKey(pathServerPublicKey, FileUtils.readFiletoByteArray(new File(temp_pathSessionKey)));

            // Six slots: .sym, the encrypted data file 02, its .sig, .ser, .cte and .cts. With
            // dataFilesIndex below 2, the data and .sig entries are never added and the last three
            // land in slots 1 to 3.
            String[] svsFileList = new String[6];
            int index = 0;
            svsFileList[index] = pathSessionKey;
            index++;

            // The control file is encrypted beside itself with ".txt" replaced by ".enc"; that
            // path is passed first when the control list is written below.
            SignUtils.encryptFile(svsCtrlFile, temp_pathSessionKey, svsCtrlFile.replace(".txt", ".enc"), false);

            // bAllFile only ever receives the bytes of file 02, so the .sig covers that file
            // alone.
            byte[] bAllFile = new byte[0];

            // strip the running number before ".txt"
            if(dataFilesIndex >= 10 && dataFilesIndex < 100){
                // The number of characters stripped follows the width of dataFilesIndex, so the
                // given data file path must carry a running number of that same width. Example:
                // with index 4, ".../NAME04.txt" becomes ".../NAME", to which each loop pass adds
                // "02" to "04" and ".txt".
                svsDataFiles = svsDataFiles.substring(0, svsDataFiles.indexOf(".txt") - 2);
            }else if(dataFilesIndex >= 100){
                svsDataFiles = svsDataFiles.substring(0, svsDataFiles.indexOf(".txt") - 3);
            }else{
                svsDataFiles = svsDataFiles.substring(0, svsDataFiles.indexOf(".txt") - 2);
            }

            // Walks from the highest index down to 02. Every file is encrypted to a sibling ".enc"
            // and its text file deleted, but only file 02 is entered in the list and signed.
            // Example: dataFilesIndex 4 encrypts 04, then 03, then 02.
            for(int i=dataFilesIndex;i>=2;i--){
                String runningData = (i < 10) ? "0" + i : "" + i;
                String targetEnc = svsDataFiles.concat(runningData + ".txt");
                byte[] bData = SignUtils.encryptFile(targetEnc, temp_pathSessionKey, targetEnc.replace(".txt", ".enc"), false);
                // the plain file goes once encrypted, so a failed run leaves none to append to
                File data = new File(targetEnc);
                data.delete();

                if (i == 2) { // first file for Sign, so it must be i = 2 
                    svsFileList[index] = targetEnc.replace(".txt", ".enc");
                    index++;
                    bAllFile = FileUtils.appendByteArray(bAllFile, bData);

                    // Signs the hash of file 02's encrypted bytes with the client private key and
                    // passphrase into stem.sig.
                    SignUtils.signDigest(pathClientPrivateKey, passphase, SignUtils.HashingFile(bAllFile, signAlg),
                            svsCtrlFileListPatternName + ".sig", signAlg);
                    svsFileList[index] = svsCtrlFileListPatternName + ".sig";
                    index++;
                }
            }
                    
            String pathSerial = svsCtrlFileListPatternName + ".ser";

            // The serial number is encrypted with the server public key and written as raw bytes
            // to .ser.
            byte[] bEncSerial = SignUtils.encryptWithServerPubKey(pathServerPublicKey, serialNumber.getBytes());
            FileOutputStream fout = new FileOutputStream(pathSerial);
            fout.write(bEncSerial);
            fout.flush();
            fout.close();

            svsFileList[index] = svsCtrlFileListPatternName + ".ser";
            index++;

            svsFileList[index] = svsCtrlFileListPatternName + ".cte";
            index++;

            svsFileList[index] = svsCtrlFileListPatternName + ".cts";
            index++;

            // Builds the .ctl file from the encrypted control file path and svsFileList; its
            // contents must be final before .cte and .cts are made from it.
            SVSUtils.WriteControlFileList(svsCtrlFile.replace(".txt", ".enc"), svsFileList, svsCtrlFileListPatternName + ".ctl");

            // The .ctl contents are encrypted with the server public key into .cte, and the .ctl
            // is deleted right after, so only the encrypted list remains on disk.
            byte[] bCTE = SignUtils.encryptWithServerPubKey(pathServerPublicKey, FileUtils.readFiletoByteArray(new File(svsCtrlFileListPatternName + ".ctl")));
            FileUtils.writeByteToFile(bCTE, svsCtrlFileListPatternName + ".cte", false);

            File deleteCtl = new File(svsCtrlFileListPatternName + ".ctl");
            deleteCtl.delete();

            // The .cts signature covers the hash of the encrypted .cte bytes, not of the
            // unencrypted list.
            SignUtils.signDigest(pathClientPrivateKey, passphase, SignUtils.HashingFile(bCTE, signAlg),
                    svsCtrlFileListPatternName + ".cts", signAlg);

            // Replaces the key in .sym with the server-encrypted one; from here on the unencrypted
            // key exists only in _temp.sym, and the .sym path is what each chunk upload sends.
            FileUtils.writeByteToFile(bSymKey, pathSessionKey, false);

            /*** zip files **********/
            logger.info(">>> zip files");

            // One zip per data file: data file i goes into zip "_" + (i - 1), so indexes 02 to N
            // become zips _1 to _(N-1). The name starts at the last "/" of the stem and carries
            // the timestamp; pathZip keeps only the path returned for the last zip.
            for (int i = 2; i < (dataFilesIndex + 1); i++) {
                String zipname = svsCtrlFileListPatternName.substring(svsCtrlFileListPatternName.lastIndexOf("/"),
                                svsCtrlFileListPatternName.length()) +
                                "(" + uniqueStartTimeStr + ")" + "_" + (i - 1) + ".zip";
                pathZip = FileUtils.zipFolder(pathSaveSvs,pathFolderZip,zipname,i);
            }

            /*
             * Step 3: encrypt and segment each zip file
             */
            int startRdf = 0;
            int endRdf = 0;
            // One [start, end] pair per zip; a dataFilesIndex of 0 gives a negative size and
            // throws here.
            int[][] rdfRangeArr = new int[dataFilesIndex - 1][2];

            logger.info(">>> Upload total files:" + (dataFilesIndex - 1));
            for (int j = 0; j < (dataFilesIndex - 1); j++) {

                // Each zip is encrypted with the _temp.sym key, and the same stem.enc output path
                // is named for every zip; the returned bytes are what gets split and sent.
                byte[] bEncFile = SignUtils.encryptFile(pathFolderZip 
                        + System.getProperty("file.separator")
                        + svsCtrlFileListPatternName.substring(svsCtrlFileListPatternName.lastIndexOf("/"),
                                svsCtrlFileListPatternName.length()) 
                        + "(" + uniqueStartTimeStr + ")" 
                        + "_" + (j+1) + ".zip", temp_pathSessionKey,
                        svsCtrlFileListPatternName + ".enc", false);

                // Split into pieces by maxSizekB; endRdf counts every piece so far across all
                // zips.
                ArrayList<byte[]> arrBytes = FileUtils.splitFile(bEncFile, maxSizekB);
                endRdf += arrBytes.size();

                logger.info("Upload :"+ (j+1) );

                if (arrBytes.size() > 0) {
                    for (int i = 0; i < arrBytes.size(); i++) {
                        // Chunk numbers start at 1 and run on across zips. Example: a first zip
                        // split into 3 pieces and a second into 2 gives chunks 1, 2, 3 and 4, 5,
                        // with ranges [0, 3] and [3, 5] stored below.
                        int sendRdfNo = startRdf + i + 1;

                        // Each piece is written as stem(timestamp)_N.rdf, next to its signature
                        // file, before the upload names both.
                        FileUtils.writeByteToFile(arrBytes.get(i),
                                svsCtrlFileListPatternName
                                + "(" + uniqueStartTimeStr + ")"
                                + "_" + sendRdfNo + ".rdf", false);

                        // The upload then sends the chunk, this signature, the encrypted session
                        // key file, the credentials, the client key name minus its last four
                        // characters, and the certificate serial.
                        SignUtils.signDigest(pathClientPrivateKey, passphase, SignUtils.HashingFile(arrBytes.get(i), signAlg),
                                svsCtrlFileListPatternName
                                + "(" + uniqueStartTimeStr + ")"
                                + "_" + sendRdfNo + ".sig", signAlg);

                        /** Step 4: Upload *
                         */
                        UploadFileResponseDTO response = UploadFileRestClient.saveToServer(
                                svsCtrlFileListPatternName
                                + "(" + uniqueStartTimeStr + ")"
                                + "_" + sendRdfNo + ".rdf",
                                pathServerPublicKey,
                                pathSessionKey,
                                svsCtrlFileListPatternName
                                + "(" + uniqueStartTimeStr + ")"
                                + "_" + sendRdfNo + ".sig",
                                username,
                                password,
                                resource.getClientPubKeyName().substring(0, resource.getClientPubKeyName().length() - 4),
                                serialNumber);

                        logger.info("Upload response :" + response.toString());

                        // Any error code other than "0" aborts the run as "code,message", which
                        // the catch records under that code; the zips and chunk files made so far
                        // stay on disk.
                        if (!response.getErrorCode().equals("0")) {
                            throw new Exception(response.getErrorCode() + "," + response.getErrorMsg());
                        }

                    }
                }
                // Start is the number of chunks sent before this zip and end the number after it,
                // so this zip's chunks are start + 1 through end.
                rdfRangeArr[j][0] = startRdf;
                rdfRangeArr[j][1] = endRdf;
                startRdf += arrBytes.size();

            }

            /** Step 5: Start extract at web service server *
             */
            pathZip = pathZip.substring(0, pathZip.indexOf("_"));
            // pathZip was cut at the first "_" in the last zip path, so that path must have no
            // underscore before the one preceding the zip number. With no zip made, the empty
            // pathZip makes that cut throw. Each pass rebuilds the name of zip _(i+1) and asks the
            // server to extract it from its chunk range.
            for (int i = 0; i < (dataFilesIndex - 1); i++) {

                String runningData = (i+1) + "";
                // The second argument is the stem's base name after the last file separator plus
                // the timestamp, the same prefix the chunks were uploaded under.
                ExtractFileRestClient.extractFileByRangeRdf(
                        new File(pathZip + "_" + runningData + ".zip").getName(),
                        svsCtrlFileListPatternName.substring(
                                svsCtrlFileListPatternName.lastIndexOf(System.getProperty("file.separator")) + 1,
                                svsCtrlFileListPatternName.length())
                        + "(" + uniqueStartTimeStr + ")",
                        Integer.toString(rdfRangeArr[i][0]),
                        Integer.toString(rdfRangeArr[i][1]),
                        EXTRACT_URI,
                        pathServerPublicKey,
                        temp_pathSessionKey);
            }

            // Counts every file and folder under pathSaveSvs, recursively, while it still exists;
            // the count goes with the final upload.
            int numFile = countFiles(new File(pathSaveSvs));
            // Posts the zip count (dataFilesIndex - 1), the zip base name, the Day date string,
            // the totals, refRegNo, the client key name minus four characters, whtForm, chkBitData
            // and the file count.
            SFTPFileUploadClient.upload(UPLOAD_URI,
                    String.valueOf(dataFilesIndex - 1), new File(pathZip).getName(),
                    day.toString("yyyy-mm-dd"), tot_num, tot_amt, gtot_tax, refRegNo,
                    resource.getClientPubKeyName().substring(0, resource.getClientPubKeyName().length() - 4), whtForm,
                    chkBitData, numFile);
            // Set only on full success; the delete below then removes the whole pathSaveSvs tree.
            ret = pathZip;
            FileUtils.deleteFileAndDirectory(new File(pathSaveSvs));
      
        } catch (Exception ex) {
            logger.error("<< Exception in class SVSUtils - createAndUploadSVSFile() >> " + ex.getMessage());
            try {
                logger.error(ex.getMessage());
                // A message counts as "code,text" when its part before the first comma is 5 or 6
                // characters long. Example: "E0030,Invalid certificate file" logs code E0030 with
                // the text after the comma; other messages log an empty code with ex.toString(). A
                // null message, or one of 5 or 6 characters without a comma, throws here and lands
                // in the inner catch.
                if(ex.getMessage().split(",")[0].length() != 5 && ex.getMessage().split(",")[0].length() != 6){
                    LoggerSQLite.log("", ex.toString());
                }else{
                    LoggerSQLite.log(ex.getMessage().split(",")[0], ex.getMessage().split(",")[1]);
                }
            } catch (Exception ex1) {
                // Failures of the SQLite logging go to java.util.logging and do not replace the
                // original exception, which is rethrown below.
                java.util.logging.Logger.getLogger(FileUtils.class.getName()).log(Level.SEVERE, null, ex1);
            }
            throw ex;
        }

        return ret;
    }

    /**
     * Runs the same sequence as createAndUploadSVSMutiDataFiles for data files 02 to
     * dataFilesIndex: session key, encryption, control list, zips, chunk upload and extraction.
     * Totals arrive as strings, and the final call goes to SFTPFileUploadClient.uploadDB01, which
     * receives no chkBitData and no file count. It returns the zip path without its "_N.zip"
     * suffix and deletes pathSaveSvs on success; failures are logged the same way and rethrown.
     */
    public static String encryptDB01AndUploadMutiDataFiles(ResourcesFactory resource, String senderNid,
            String svsDataFiles, String svsCtrlFile, String pathFolderZip, String pathSaveSvs,
            String tot_num, String tot_amt, String tot_int, String tot_tax, int dataFilesIndex, String refRegNo, WhtForm whtForm) throws Exception {

        String ret = null;
        // One timestamp for the whole run keeps every zip, chunk and signature name of this run
        // distinct from other runs.
        SimpleDateFormat uniqueStartTime = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss.SSS");
        String uniqueStartTimeStr = uniqueStartTime.format(Calendar.getInstance().getTime());

        String pathSessionKey = resource.getPathSessionKey();
        String pathServerPublicKey = resource.getPathServerKey() + resource.getServerPubKeyName();
        String pathClientPrivateKey = resource.getPathClientKey() + resource.getClientPriKeyName();
        String pathClientPublicKey = resource.getPathClientKey() + resource.getClientPubKeyName();
        String passphase = resource.getPassphase();
        String username = resource.getUsername();
        String password = resource.getPassword();
        // Outside the try, so a bad size setting skips the SQLite logging below.
        int maxSizekB = Integer.parseInt(resource.getFileSize());
        String EXTRACT_URI = resource.getPathWebServiceHome() + "/rest/extractservice/extract";
        String UPLOAD_URI = resource.getPathWebServiceHome() + "/rest/sftpservice/upload";
        Day day = new Day();
        day.setYearType('e');
        String pathZip = "";

        try {
            X509Certificate cert = CertUtil.getCert(pathClientPublicKey);
            String serialNumber = CertUtil.getCertSerialNumber(cert);

            logger.info("serial: " + serialNumber);

            // Serial numbers other than 20 or 38 characters stop the run with code E0030 before
            // any file is touched.
            if (serialNumber.length() != 20 && serialNumber.length() != 38) {
                throw new Exception("E0030,Invalid certificate file");
            }

            String signAlg = CertUtil.getCertSignAlgName(cert);

            /** Step 2: Sign file ***/
            logger.info(">>> Sign file");

            // drop the last six characters of the control file name
            String svsCtrlFileListPatternName = svsCtrlFile.substring(0, svsCtrlFile.length() - 6);
            // All derived files take this stem; the configured session key path read above is
            // replaced.
            pathSessionKey = svsCtrlFileListPatternName + ".sym";
            String temp_pathSessionKey = svsCtrlFileListPatternName + "_temp.sym";

            // The _temp.sym copy stays unencrypted and serves every later encryption and the
            // extract calls.
            SignUtils.GenSessionKey(pathSessionKey);

            FileUtils.writeByteToFile(FileUtils.readFiletoByteArray(new File(pathSessionKey)), temp_pathSessionKey, false);

            byte[] bSymKey = SignUtils.encryptWithServerPubKey(pathServerPublicKey, FileUtils.readFiletoByteArray(new File(temp_pathSessionKey)));

            // Holds .sym, encrypted data file 02, .sig, .ser, .cte and .cts in that order when
            // dataFilesIndex is at least 2.
            String[] svsFileList = new String[6];
            int index = 0;
            svsFileList[index] = pathSessionKey;
            index++;

            SignUtils.encryptFile(svsCtrlFile, temp_pathSessionKey, svsCtrlFile.replace(".txt", ".enc"), false);

            byte[] bAllFile = new byte[0];

            // strip the running number before ".txt"
            if(dataFilesIndex >= 10 && dataFilesIndex < 100){
                // Strips two digits below 100 and three from 100 up, so the given path must carry
                // a running number as wide as dataFilesIndex.
                svsDataFiles = svsDataFiles.substring(0, svsDataFiles.indexOf(".txt") - 2);
            }else if(dataFilesIndex >= 100){
                svsDataFiles = svsDataFiles.substring(0, svsDataFiles.indexOf(".txt") - 3);
            }else{
                svsDataFiles = svsDataFiles.substring(0, svsDataFiles.indexOf(".txt") - 2);
            }

            // Every file from dataFilesIndex down to 02 is encrypted and its text file deleted;
            // only file 02 joins the list and is signed.
            for(int i=dataFilesIndex;i>=2;i--){
                String runningData = (i < 10) ? "0" + i : "" + i;
                String targetEnc = svsDataFiles.concat(runningData + ".txt");
                byte[] bData = SignUtils.encryptFile(targetEnc, temp_pathSessionKey, targetEnc.replace(".txt", ".enc"), false);
                // the plain file goes once encrypted, so a failed run leaves none to append to
                File data = new File(targetEnc);
                data.delete();

                if (i == 2) { // first file for Sign, so it must be i = 2 
                    svsFileList[index] = targetEnc.replace(".txt", ".enc");
                    index++;
                    bAllFile = FileUtils.appendByteArray(bAllFile, bData);

                    // The .sig is the signature over the hash of file 02's encrypted bytes alone.
                    SignUtils.signDigest(pathClientPrivateKey, passphase, SignUtils.HashingFile(bAllFile, signAlg),
                            svsCtrlFileListPatternName + ".sig", signAlg);
                    svsFileList[index] = svsCtrlFileListPatternName + ".sig";
                    index++;
                }
            }
                    
            String pathSerial = svsCtrlFileListPatternName + ".ser";

            // The certificate serial is stored encrypted with the server public key in .ser.
            byte[] bEncSerial = SignUtils.encryptWithServerPubKey(pathServerPublicKey, serialNumber.getBytes());
            FileOutputStream fout = new FileOutputStream(pathSerial);
            fout.write(bEncSerial);
            fout.flush();
            fout.close();

            svsFileList[index] = svsCtrlFileListPatternName + ".ser";
            index++;

            svsFileList[index] = svsCtrlFileListPatternName + ".cte";
            index++;

            svsFileList[index] = svsCtrlFileListPatternName + ".cts";
            index++;

            // The .ctl must be complete before it is encrypted into .cte and removed.
            SVSUtils.WriteControlFileList(svsCtrlFile.replace(".txt", ".enc"), svsFileList, svsCtrlFileListPatternName + ".ctl");

            // Only the encrypted list survives on disk; the .ctl is deleted right after.
            byte[] bCTE = SignUtils.encryptWithServerPubKey(pathServerPublicKey, FileUtils.readFiletoByteArray(new File(svsCtrlFileListPatternName + ".ctl")));
            FileUtils.writeByteToFile(bCTE, svsCtrlFileListPatternName + ".cte", false);

            File deleteCtl = new File(svsCtrlFileListPatternName + ".ctl");
            deleteCtl.delete();

            // Signs the encrypted list bytes, not the .ctl text.
            SignUtils.signDigest(pathClientPrivateKey, passphase, SignUtils.HashingFile(bCTE, signAlg),
                    svsCtrlFileListPatternName + ".cts", signAlg);

            // From here .sym holds the server-encrypted key, which each chunk upload refers to.
            FileUtils.writeByteToFile(bSymKey, pathSessionKey, false);

            /*** zip files **********/
            logger.info(">>> zip files");

            // Data file i becomes zip _(i - 1); pathZip ends up holding the path of the last one.
            for (int i = 2; i < (dataFilesIndex + 1); i++) {
                String zipname = svsCtrlFileListPatternName.substring(svsCtrlFileListPatternName.lastIndexOf("/"),
                                svsCtrlFileListPatternName.length()) +
                                "(" + uniqueStartTimeStr + ")" + "_" + (i - 1) + ".zip";
                pathZip = FileUtils.zipFolder(pathSaveSvs,pathFolderZip,zipname,i);
            }

            /*
             * Step 3: encrypt and segment each zip file
             */
            int startRdf = 0;
            int endRdf = 0;
            // Sized one pair per zip; a dataFilesIndex of 0 throws here.
            int[][] rdfRangeArr = new int[dataFilesIndex - 1][2];

            logger.info(">>> Upload total files:" + (dataFilesIndex - 1));
            for (int j = 0; j < (dataFilesIndex - 1); j++) {

                // Every zip is encrypted to the same stem.enc path; the returned bytes are split
                // and sent.
                byte[] bEncFile = SignUtils.encryptFile(pathFolderZip 
                        + System.getProperty("file.separator")
                        + svsCtrlFileListPatternName.substring(svsCtrlFileListPatternName.lastIndexOf("/"),
                                svsCtrlFileListPatternName.length()) 
                        + "(" + uniqueStartTimeStr + ")" 
                        + "_" + (j+1) + ".zip", temp_pathSessionKey,
                        svsCtrlFileListPatternName + ".enc", false);

                ArrayList<byte[]> arrBytes = FileUtils.splitFile(bEncFile, maxSizekB);
                endRdf += arrBytes.size();

                logger.info("Upload :"+ (j+1) );

                if (arrBytes.size() > 0) {
                    for (int i = 0; i < arrBytes.size(); i++) {
                        // Numbering continues across zips from 1, so zip ranges can be given as
                        // start and end counts.
                        int sendRdfNo = startRdf + i + 1;

                        FileUtils.writeByteToFile(arrBytes.get(i),
                                svsCtrlFileListPatternName
                                + "(" + uniqueStartTimeStr + ")"
                                + "_" + sendRdfNo + ".rdf", false);

                        SignUtils.signDigest(pathClientPrivateKey, passphase, SignUtils.HashingFile(arrBytes.get(i), signAlg),
                                svsCtrlFileListPatternName
                                + "(" + uniqueStartTimeStr + ")"
                                + "_" + sendRdfNo + ".sig", signAlg);

                        /** Step 4: Upload *
                         */
                        UploadFileResponseDTO response = UploadFileRestClient.saveToServer(
                                svsCtrlFileListPatternName
                                + "(" + uniqueStartTimeStr + ")"
                                + "_" + sendRdfNo + ".rdf",
                                pathServerPublicKey,
                                pathSessionKey,
                                svsCtrlFileListPatternName
                                + "(" + uniqueStartTimeStr + ")"
                                + "_" + sendRdfNo + ".sig",
                                username,
                                password,
                                resource.getClientPubKeyName().substring(0, resource.getClientPubKeyName().length() - 4),
                                serialNumber);

                        logger.info("Upload response :" + response.toString());

                        // A non-"0" error code becomes a "code,message" exception and ends the run
                        // before extraction.
                        if (!response.getErrorCode().equals("0")) {
                            throw new Exception(response.getErrorCode() + "," + response.getErrorMsg());
                        }

                    }
                }
                // Chunks of this zip are numbered start + 1 through end.
                rdfRangeArr[j][0] = startRdf;
                rdfRangeArr[j][1] = endRdf;
                startRdf += arrBytes.size();

            }

            /** Step 5: Start extract at web service server *
             */
            pathZip = pathZip.substring(0, pathZip.indexOf("_"));
            // As in the other upload method, pathZip was cut at its first underscore, and each zip
            // is extracted from its stored chunk range.
            for (int i = 0; i < (dataFilesIndex - 1); i++) {

                String runningData = (i+1) + "";
                ExtractFileRestClient.extractFileByRangeRdf(
                        new File(pathZip + "_" + runningData + ".zip").getName(),
                        svsCtrlFileListPatternName.substring(
                                svsCtrlFileListPatternName.lastIndexOf(System.getProperty("file.separator")) + 1,
                                svsCtrlFileListPatternName.length())
                        + "(" + uniqueStartTimeStr + ")",
                        Integer.toString(rdfRangeArr[i][0]),
                        Integer.toString(rdfRangeArr[i][1]),
                        EXTRACT_URI,
                        pathServerPublicKey,
                        temp_pathSessionKey);
            }

            // The DB01 summary carries tot_num, tot_int and tot_tax with the zip count, zip base
            // name, date, refRegNo, key name and form.
            SFTPFileUploadClient.uploadDB01(UPLOAD_URI,
                    String.valueOf(dataFilesIndex - 1), new File(pathZip).getName(),
                    day.toString("yyyy-mm-dd"), tot_num, tot_int, tot_tax, refRegNo,
                    resource.getClientPubKeyName().substring(0, resource.getClientPubKeyName().length() - 4), whtForm);
            ret = pathZip;
            // pathSaveSvs is removed only after the summary post returns.
            FileUtils.deleteFileAndDirectory(new File(pathSaveSvs));
        } catch (Exception ex) {
            logger.error("<< Exception in class SVSUtils - createAndUploadSVSFile() >> " + ex.getMessage());
            try {
                logger.error(ex.getMessage());
                // Same code parsing as the other upload method: a 5- or 6-character part before
                // the first comma is logged as the code.
                if(ex.getMessage().split(",")[0].length() != 5 && ex.getMessage().split(",")[0].length() != 6){
                    LoggerSQLite.log("", ex.toString());
                }else{
                    LoggerSQLite.log(ex.getMessage().split(",")[0], ex.getMessage().split(",")[1]);
                }
            } catch (Exception ex1) {
                java.util.logging.Logger.getLogger(FileUtils.class.getName()).log(Level.SEVERE, null, ex1);
            }
            throw ex;
        }

        return ret;
    }
    /**
     * Counts every entry under directory, folders included: each subfolder adds one for itself
     * plus its own count. Example: two files and one subfolder holding three files give 6.
     * listFiles returns null for a path that is not a readable directory, which makes the loop
     * throw a NullPointerException.
     */
    private static int countFiles(File directory) {
        int count = 0;
        for (File file : directory.listFiles()) {
            if (file.isDirectory()){
                count += countFiles(file);
            }
            count++;
        }
        return count;
    }
}
