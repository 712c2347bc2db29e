/*
 * Command-line tool that fetches the WHTC code file for one document into a per-document export
 * folder. It attaches a file appender to the root logger and then branches on the number of
 * arguments. One argument is a URL-encoded refDocNo that is decoded and looked up with
 * getWHTCCodedata. Two arguments, a form code and a WHTC code, are looked up with getRefDocNoData.
 * A third argument replaces the configured export base folder. Each branch creates
 * "<base><refDocNo>/" and passes the looked-up data to getwhtCcodeFile, then logs the message it
 * returns. Any other argument count logs a warning and exits with status 3.
 */
package th.go.rd.wht.rdform.report.Process;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.SimpleLayout;

import th.go.rd.wht.rdform.report.dto.WHTCCodeDataResponseDTO;
import th.go.rd.wht.rdform.utils.FileUtils;
import th.go.rd.wht.rdform.utils.ProductInfo;
import th.go.rd.wht.rdform.utils.ResourcesFactory;
import th.go.rd.wht.rdform.utils.ResourcesUtils;

public class DownloadWHTCCode {

    private static final Logger logger = Logger.getRootLogger();

    public static void main(String[] args) {
        String formCode = "";
        String whtcCode = "";
        String refDocNo = "";

        try {
            // Reading args[0] first means a run with no arguments throws
            // ArrayIndexOutOfBoundsException, which is handled by the first catch rather than the
            // else branch. This line goes only to appenders that already exist.
            logger.info(args[0]);

            SimpleLayout layout = new SimpleLayout();
            // The appender is opened in append mode, so entries build up across runs. The
            // PatternLayout set next replaces SimpleLayout, so only the message and a newline are
            // written.
            FileAppender appender = new FileAppender(layout, "log/download_whtccode.log", true);
            appender.setLayout(new PatternLayout("%m%n"));
            // Because the appender is added to the root logger, every root-logger message from
            // this process also goes to this file.
            logger.addAppender(appender);
            logger.info("----------------- [" + ProductInfo.getProductVersion() + "] Start Download WHTCCode --------------------");

            if (args.length == 1) {
                // the single argument is a URL-encoded refDocNo
                refDocNo = decodeValue(args[0].trim(),"TIS-620");
                ResourcesFactory config = new ResourcesFactory("config/config.xml");
                WHTCCodeDataResponseDTO data = ProcessReportCenter.getWHTCCodedata(refDocNo);
                // No separator is inserted between the parts, so the export base is joined
                // straight to the refDocNo, followed by "/".
                String pathSaveRDX = ResourcesUtils.getPathExportRDX(config, data.getFormCode()) + data.getRefDocNo() + "/";
                File tempFol = new File(pathSaveRDX);
                // mkdirs also creates any missing parent folders; its result is not checked.
                if (!tempFol.exists()) {
                    tempFol.mkdirs();
                }

                String msg = ProcessReportCenter.getwhtCcodeFile(data.getFormCode(), data.getRefDocNo(), data.getWHTCCode(), pathSaveRDX, data.getFileName());
                logger.info(msg);

            } else if (args.length == 2) {
                formCode = args[0].trim();
                whtcCode = args[1].trim();
                ResourcesFactory config = new ResourcesFactory("config/config.xml");
                WHTCCodeDataResponseDTO data = ProcessReportCenter.getRefDocNoData(formCode, whtcCode);
                String pathSaveRDX = ResourcesUtils.getPathExportRDX(config, data.getFormCode()) + data.getRefDocNo() + "/";
                File tempFol = new File(pathSaveRDX);
                if (!tempFol.exists()) {
                    tempFol.mkdirs();
                }

                String msg = ProcessReportCenter.getwhtCcodeFile(data.getFormCode(), data.getRefDocNo(), data.getWHTCCode(), pathSaveRDX, data.getFileName());
                logger.info(msg);

            } else if (args.length == 3) {
                formCode = args[0].trim();
                whtcCode = args[1].trim();
                // No config is loaded in this branch because the caller supplies the base folder.
                WHTCCodeDataResponseDTO data = ProcessReportCenter.getRefDocNoData(formCode, whtcCode);
                // The folder is trimmed and its spaces become underscores, and no separator is
                // added: "C:/my out" with refDocNo "R1" gives "C:/my_outR1/", while "C:/my out/"
                // gives "C:/my_out/R1/".
                String pathSaveRDX = args[2].trim().replace(" ", "_") + data.getRefDocNo() + "/";
                File tempFol = new File(pathSaveRDX);
                if (!tempFol.exists()) {
                    tempFol.mkdirs();
                }
                String msg = ProcessReportCenter.getwhtCcodeFile(data.getFormCode(), data.getRefDocNo(), data.getWHTCCode(), pathSaveRDX, data.getFileName());
                logger.info(msg);

            } else {
                logger.warn(FileUtils.getMsgIncorrectParam());
                // System.exit does not return, so the finally block's end banner is not logged for
                // a wrong argument count.
                System.exit(3);
            }

        } catch (ArrayIndexOutOfBoundsException ex) {
            logger.error("Exception : " + FileUtils.getMsgIncorrectParam());
        } catch (IOException e) {
            // whtcCode is still empty when the one-argument branch fails, so the logged name is
            // blank there.
            logger.error("File Not Found:" + whtcCode);
        } catch (IndexOutOfBoundsException e) {
            logger.error("Exception : " + FileUtils.getMsgIncorrectFileName(whtcCode));
        } finally {
            logger.info("----------------- [" + ProductInfo.getProductVersion() + "] End Download WHTCCode --------------------");
        }
    }
    
    /**
     * An unsupported charset name is turned into an unchecked exception so callers need no throws
     * clause.
     */
    private static String decodeValue(String value,String enc) {
        try {
            return URLDecoder.decode(value, enc);
        } catch (UnsupportedEncodingException ex) {
            throw new RuntimeException(ex.getCause());
        }
    }

    /**
     * Percent-encodes a value in the given charset; it is the inverse of decodeValue.
     */
    private static String encodeValue(String value,String enc) {
        try {
            return URLEncoder.encode(value, enc);
        } catch (UnsupportedEncodingException ex) {
            throw new RuntimeException(ex.getCause());
        }
    }
}
