/*
 * Command-line entry point that takes one text-file name, splits it on underscores into seven
 * fields, and hands the type, identifier, send number, format and csv folder to the matching
 * per-type runner. Before dispatching, it looks up the file's status in LoggerSQLite and runs only
 * when a Convert, Upload or Report step has completed. Log output goes to a file under log/ that
 * is attached to the shared root logger, so the runner's messages land in the same file.
 * getRegisterName is separate: it posts an identifier as JSON to a REST service and builds a
 * display name from the title description, first name and surname.
 */
package th.go.rd.wht.rdform.Process;

import com.google.gson.Gson;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.api.client.config.DefaultClientConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.SimpleLayout;

import th.go.rd.wht.rdform.log.LoggerSQLite;
import th.go.rd.wht.rdform.report.dto.NidDataDTO;
import th.go.rd.wht.rdform.report.dto.RdbTitleDTO;
import th.go.rd.wht.rdform.report.service.ReportFunctionService;
import th.go.rd.wht.rdform.utils.FileUtils;
import th.go.rd.wht.rdform.utils.PndTypeEnum;
import th.go.rd.wht.rdform.utils.ProductInfo;
import th.go.rd.wht.rdform.utils.ResourcesFactory;

public class ProcessRunCenter {

    /**
     * The root logger is shared with the runners, which also call Logger.getRootLogger(), so the
     * appender added in main applies to them too.
     */
    private static final Logger logger = Logger.getRootLogger();

    /**
     * @param args the command line arguments
     */
    // args[0] = filename
    public static void main(String[] args) {
        String pndType = "";
        String fileFormat = "csv";
        String nid = "";
        String noOfSend = "";
        String pathFile = "";
        String[] fileNamePattern = null;

        try {
            SimpleLayout layout = new SimpleLayout();
            // args[0] is read before the length check, so running with no argument throws
            // ArrayIndexOutOfBoundsException and reaches the incorrect-parameter handler. The log
            // opens in append mode; an IOException while opening it is reported as file not found.
            FileAppender appender = new FileAppender(layout, "log/" + args[0].replace(".txt", ".log"), true);
            // This replaces the SimpleLayout just passed in, so each log line holds only the
            // message and a newline.
            appender.setLayout(new PatternLayout("%m%n"));
            logger.addAppender(appender);

            logger.info("----------------- [" + ProductInfo.getProductVersion() + "] Start Process Run --------------------");

            if (args.length == 1) {
                // For example, "PND1_x_a_b_c_d_05.txt" yields seven fields: field 0 is "PND1",
                // field 1 is "x" and field 6 is "05.txt".
                fileNamePattern = args[0].split("\\_");
                if (fileNamePattern.length != 7) {
                    System.out.println(FileUtils.getMsgIncorrectFileName(args[0]));
                    // Exit code 3 is used both for a wrong field count and for a wrong argument
                    // count.
                    System.exit(3);
                }
                // Only the last field carries the extension, so it is stripped before that field
                // is read as the send number.
                fileNamePattern[6] = fileNamePattern[6].replace(".txt", "");

                pndType = fileNamePattern[0];
                nid = fileNamePattern[1];
                noOfSend = fileNamePattern[6];
                // A send number below 10 loses its zero padding, so "05" and "5" become "5", and
                // "12" stays as is. A non-numeric field throws NumberFormatException.
                if (Integer.parseInt(noOfSend) < 10) {
                    noOfSend = String.valueOf(Integer.parseInt(noOfSend));
                }
                // The relative folder the runner reads its csv files from, such as "csv/PND1/".
                pathFile = "csv/" + pndType + "/";

            } else {
                System.out.println(FileUtils.getMsgIncorrectParam());
                System.exit(3);
            }

            logger.info(">>> Validate File Name");
            logger.info("Pnd Type :: " + pndType);
            logger.info("National Identifier :: " + nid);
            logger.info("Number of send :: " + noOfSend);
            logger.info("File Format :: " + fileFormat);
            logger.info("Path :: " + pathFile);

            String fileStatus = null;
            try {
                // The status key is the file name without ".txt". If the lookup throws, fileStatus
                // stays null and the run is skipped below.
                fileStatus = LoggerSQLite.getFileStatus(args[0].replace(".txt", ""));
                logger.info("fileStatus :: " + fileStatus);
            } catch (Exception ex) {
                logger.error("Cannot Get FileStatus :" + ex);
            }

            // Any other status, including null, only logs a hint and ends normally without
            // dispatching.
            if ("Convert|Complete".equals(fileStatus) || "Upload|Complete".equals(fileStatus) || "Report|Complete".equals(fileStatus)) {
                sendToTargetProcessRun(pndType, nid, noOfSend, fileFormat, pathFile, args[0]);
            } else {
                logger.info("Please, To Convert file before this process.");
            }
            logger.info("----------------- [" + ProductInfo.getProductVersion() + "] End Process Run --------------------");
        } catch (ArrayIndexOutOfBoundsException ex) {
            logger.error(FileUtils.getMsgIncorrectParam());
        } catch (IOException ex) {
            logger.error("File Not Found:" + args[0]);
        } catch (IndexOutOfBoundsException | NumberFormatException ex) {
            // Catches the remaining index errors, and a send number that is not a number.
            logger.error(FileUtils.getMsgIncorrectFileName(args[0]));
        }
    }

    /**
     * Each runner receives the same six-element array in this order: type, identifier, send
     * number, format, folder and file name. A pndType that is not a PndTypeEnum constant makes
     * valueOf throw IllegalArgumentException, and none of main's catch clauses handle that
     * exception. A constant with no case here does nothing.
     */
    public static void sendToTargetProcessRun(String pndType, String nid, String noOfSend, String fileFormat, String pathFile, String fileName) {
        // The extension-free name is what runners such as ProcessRunDB01 use as the key when they
        // record Upload status.
        String fileNameWithOutExtension = fileName.replace(".txt", "");
        switch (PndTypeEnum.valueOf(pndType)) {
            case PND1:
                ProcessRunPND1.main(new String[]{pndType, nid, noOfSend, fileFormat, pathFile, fileNameWithOutExtension});
                break;
            case PND1A:
                ProcessRunPND1A.main(new String[]{pndType, nid, noOfSend, fileFormat, pathFile, fileNameWithOutExtension});
                break;
            case PND1AS:
                ProcessRunPND1AS.main(new String[]{pndType, nid, noOfSend, fileFormat, pathFile, fileNameWithOutExtension});
                break;
            case PND2:
                ProcessRunPND2.main(new String[]{pndType, nid, noOfSend, fileFormat, pathFile, fileNameWithOutExtension});
                break;
            case PND2A:
                ProcessRunPND2A.main(new String[]{pndType, nid, noOfSend, fileFormat, pathFile, fileNameWithOutExtension});
                break;
            case PND3:
                ProcessRunPND3.main(new String[]{pndType, nid, noOfSend, fileFormat, pathFile, fileNameWithOutExtension});
                break;
            case PND3A:
                ProcessRunPND3A.main(new String[]{pndType, nid, noOfSend, fileFormat, pathFile, fileNameWithOutExtension});
                break;
            case PND53:
                ProcessRunPND53.main(new String[]{pndType, nid, noOfSend, fileFormat, pathFile, fileNameWithOutExtension});
                break;
            case DB01:
                ProcessRunDB01.main(new String[]{pndType, nid, noOfSend, fileFormat, pathFile, fileNameWithOutExtension});
                break;
        }

    }

    /**
     * ret starts as a newly built DTO, so when the service call fails, the name is still built
     * from that object rather than from null.
     */
    public static String getRegisterName(String nid) {
        NidDataDTO ret = new NidDataDTO();
        // The configuration file is read again on every call to obtain the web home URL.
        ResourcesFactory resource = new ResourcesFactory("config/config.xml");
        String serviceUrl = resource.getPathWebHome() + "/rest/signservice/getNidData";
        try {
            ClientConfig config = new DefaultClientConfig();
            Client client = Client.create(config);
            WebResource webResource = client.resource(serviceUrl);

            Gson gson = new Gson();
            NidDataDTO req = new NidDataDTO();
            req.setNid(nid);
            // The request body is a JSON-serialised NidDataDTO carrying only the identifier, and
            // the response text is parsed back into the same type.
            String strRet = webResource.type("application/json").post(String.class, gson.toJson(req));
            logger.info("WS response <<" + strRet);
            ret = gson.fromJson(strRet, NidDataDTO.class);

        } catch (Exception ex) {
            logger.error("<< Error while getRegisterName >>");
            try {
                logger.error(ex);
                // Error code E0028 is logged to SQLite. If that logging also fails, the failure
                // goes to java.util.logging instead.
                LoggerSQLite.log("E0028", "Cannot connect to SVS regno service");
            } catch (Exception e) {
                java.util.logging.Logger.getLogger(FileUtils.class.getName()).log(Level.SEVERE, null, e);
            }
        }

        String RegisterName = "";

        if (ret.getTitle() != null) {
            String TITLE_CODE = ret.getTitle();
            boolean notFound = true;
            // The raw list is scanned linearly and each element is cast to RdbTitleDTO. The scan
            // stops at the first code match, and if nothing matches, titleDesc stays "".
            ArrayList titleCodeList = ReportFunctionService.getTitleName();

            String titleDesc = "";
            for (int i = 0; i < titleCodeList.size() && notFound; i++) {
                RdbTitleDTO rdbTitleDTO = (RdbTitleDTO) titleCodeList.get(i);
                if (rdbTitleDTO.getTitleCode().equals(TITLE_CODE)) {
                    titleDesc = rdbTitleDTO.getDescription();
                    notFound = false;
                }
            }
            RegisterName = titleDesc;

        }
        if (ret.getFirstName() != null) {
            // Every part after the title is prefixed with a space. A title "Mr", first name "A"
            // and surname "B" give "Mr A B", and with no title the result is " A B".
            RegisterName += " " + ret.getFirstName();
        }

        if (ret.getSurName() != null) {
            RegisterName += " " + ret.getSurName();
        }
        logger.info("Sender Name: " + RegisterName);

        return RegisterName;
    }
}
