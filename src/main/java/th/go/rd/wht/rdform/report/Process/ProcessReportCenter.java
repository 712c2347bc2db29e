/*
 * Runs the report step for one uploaded text file named on the command line, then downloads a
 * related file from a remote signing service. main splits the file name on underscores into seven
 * parts and takes the form type, identifier and send number from them. It checks the file's status
 * in the local SQLite log and only then calls sendToTargetProcessReport, which runs a
 * form-specific report class, parses the space-separated text it returns, looks up the matching
 * record and downloads its file through getwhtCcodeFile. The other static methods are separate
 * JSON lookups that each read a base URL from config/config.xml and, on failure, log to the root
 * logger and the SQLite log and return their starting value.
 */
package th.go.rd.wht.rdform.report.Process;

import com.google.gson.Gson;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientHandlerException;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.api.client.config.DefaultClientConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.logging.Level;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.SimpleLayout;

import sun.misc.BASE64Encoder;

import th.go.rd.wht.rdform.log.LoggerSQLite;
import th.go.rd.wht.rdform.report.dto.GetRegNoRequestDTO;
import th.go.rd.wht.rdform.report.dto.GetRegNoResponseDTO;
import th.go.rd.wht.rdform.report.dto.GetWhtCcodeRequestDTO;
import th.go.rd.wht.rdform.report.dto.NidDataDTO;
import th.go.rd.wht.rdform.report.dto.RdbTitleDTO;
import th.go.rd.wht.rdform.report.dto.ResRequestDTO;
import th.go.rd.wht.rdform.report.dto.ResResponseDTO;
import th.go.rd.wht.rdform.report.dto.WHTCCodeDataRequestDTO;
import th.go.rd.wht.rdform.report.dto.WHTCCodeDataResponseDTO;
import th.go.rd.wht.rdform.report.service.ReportFunctionService;
import th.go.rd.wht.rdform.utils.FileUtils;
import th.go.rd.wht.rdform.utils.PndTypeEnum;
import th.go.rd.wht.rdform.utils.ProductInfo;
import th.go.rd.wht.rdform.utils.ResourcesFactory;
import th.go.rd.wht.rdform.webservice.RequestNewCert;

public class ProcessReportCenter {
    /**
     * The root logger is process-wide, so the file appender main adds to it also receives every
     * later message logged to the root by this class or any other code.
     */
    private final static Logger logger = Logger.getRootLogger();

    /**
     * args[0] is the input file name and the optional args[1] is the print-detail flag. The
     * process exits with status 3 when there are not one or two arguments, or when the name does
     * not split into exactly seven parts.
     */
    public static void main(String[] args) {
        String pndType = "";
        String nid = "";
        String noOfSend = "";
        String fileFormat = "csv";
        String fileNamePattern[] = null;
        String printFlag = "";

        try {
            SimpleLayout layout = new SimpleLayout();
            // The log file is the input name with .txt swapped for .log under the log folder,
            // opened in append mode. With no arguments, reading args[0] here throws before any
            // appender exists, so that error goes only to whatever the root logger already had.
            FileAppender fa = new FileAppender(layout, "log/" + args[0].replace(".txt", ".log"), true);
            PatternLayout layout_byLine = new PatternLayout("%m%n");
            // Replaces the SimpleLayout given to the constructor, so each entry is written as the
            // bare message and a line break with no level prefix.
            fa.setLayout(layout_byLine);

            logger.addAppender(fa);
            logger.info("----------------- [" + ProductInfo.getProductVersion() + "] Start Process Report --------------------");

            if (args.length == 1 || args.length == 2) {
                // split takes a regex, and the escaped underscore matches a plain '_'. A name such
                // as A_B_C_D_E_F_G.txt gives seven parts: the form type first, the identifier
                // second, and the send number with the extension last.
                fileNamePattern = args[0].split("\\_");
                if (fileNamePattern.length != 7) {
                    logger.info(FileUtils.getMsgIncorrectFileName(args[0]));
                    System.exit(3);
                }
                // Only the last part carries the extension, so stripping .txt there leaves the
                // bare send number, for example "G.txt" becomes "G".
                fileNamePattern[6] = fileNamePattern[6].replace(".txt", "");
                pndType = fileNamePattern[0];
                nid = fileNamePattern[1];
                noOfSend = fileNamePattern[6];
                // Send numbers below 10 lose their zero padding, so "05" and "5" become "5". Values
                // of 10 and up are kept as written.
                if (Integer.parseInt(noOfSend) < 10) {
                    noOfSend = String.valueOf(Integer.parseInt(noOfSend));
                }

                // A second argument becomes the print flag for every form type except DB01, which
                // always gets "N". For other types given only one argument, the flag stays empty.
                if (args.length == 2 && !"DB01".equals(pndType)) {
                    printFlag = args[1];
                } else if ("DB01".equals(pndType)) {
                    printFlag = "N";
                }
            } else {
                logger.info(FileUtils.getMsgIncorrectParam());
                System.exit(3);
            }

            logger.info("Pnd Type :: " + pndType);
            logger.info("National Identifier :: " + nid);
            logger.info("Number of send :: " + noOfSend);
            logger.info("File Format :: " + fileFormat);
            logger.info("Print detail flag :: " + printFlag);

            // the report runs only for files that were uploaded (or already reported)
            String fileStatus = null;
            try {
                // The status key is the file name without .txt. A failed lookup only logs and
                // leaves the status null, which the check below treats like a file that was never
                // uploaded.
                fileStatus = LoggerSQLite.getFileStatus(args[0].replace(".txt", ""));
                logger.info("fileStatus :: " + fileStatus);
            } catch (Exception ex) {
                logger.error("Cannot Get FileStatus :" + ex.getMessage());
            }
            // The three accepted values let a file be reported again after an earlier report,
            // whether that report completed or failed.
            if ("Upload|Complete".equals(fileStatus) || "Report|Complete".equals(fileStatus) || "Report|Error".equals(fileStatus)) {
                sendToTargetProcessReport(pndType, nid, noOfSend, fileFormat, printFlag, args[0]);
            } else {
                logger.info("Please, To Upload file [" + args[0] + "] before this process.");
            }

            logger.info("----------------- [" + ProductInfo.getProductVersion() + "] End Process Report --------------------");
        } catch (ArrayIndexOutOfBoundsException ex) {
            logger.error("Exception : " + FileUtils.getMsgIncorrectParam());
        } catch (IOException ex) {
            logger.error("File Not Found:" + args[0]);
        } catch (IndexOutOfBoundsException | NumberFormatException ex) {
            // Catches the remaining index errors, and a send number that is not a number.
            logger.error("Exception : " + FileUtils.getMsgIncorrectFileName(args[0]));
        }
    }

    /**
     * fileName arrives with its .txt extension and is passed on without it. The result of the
     * final download is not returned; it only shows up in the log.
     */
    public static void sendToTargetProcessReport(String pndType, String nid, String noOfSend, String fileFormat, String printDetOption, String fileName) {
        fileName = fileName.replace(".txt", "");
        String regex = "-";
        String replacement = "";

        String resultData = "";

        // PndTypeEnum.valueOf throws IllegalArgumentException for a type that is not a constant
        // name, and none of main's handlers catch that. A constant with no case here leaves
        // resultData empty.
        switch (PndTypeEnum.valueOf(pndType)) {
            case PND1:
                // Each report class receives the same six-element argument array and returns the
                // text that is parsed below.
                resultData = ProcessPND1Report.main(new String[]{pndType, nid, noOfSend, fileFormat, printDetOption, fileName});
                break;
            case PND1A:
                resultData = ProcessPND1AReport.main(new String[]{pndType, nid, noOfSend, fileFormat, printDetOption, fileName});
                break;
            case PND1AS:
                resultData = ProcessPND1ASReport.main(new String[]{pndType, nid, noOfSend, fileFormat, printDetOption, fileName});
                break;
            case PND2:
                resultData = ProcessPND2Report.main(new String[]{pndType, nid, noOfSend, fileFormat, printDetOption, fileName});
                break;
            case PND2A:
                resultData = ProcessPND2AReport.main(new String[]{pndType, nid, noOfSend, fileFormat, printDetOption, fileName});
                break;
            case PND3:
                resultData = ProcessPND3Report.main(new String[]{pndType, nid, noOfSend, fileFormat, printDetOption, fileName});
                break;
            case PND3A:
                resultData = ProcessPND3AReport.main(new String[]{pndType, nid, noOfSend, fileFormat, printDetOption, fileName});
                break;
            case PND53:
                resultData = ProcessPND53Report.main(new String[]{pndType, nid, noOfSend, fileFormat, printDetOption, fileName});
                break;
            case DB01:
                resultData = ProcessDB01Report.main(new String[]{pndType, nid, noOfSend, fileFormat, printDetOption, fileName});
                break;
            default:
                break;
        }

        String refDocNo = "";
        String whtCcode = "";
        String pathSavePDF = "";
        // Exactly three space-separated fields give reference number, code and save folder. For
        // example, "0123-456 ABC out" gives refDocNo "0123456", whtCcode "ABC" and folder "out",
        // with every backslash removed from the folder. Any other count uses the whole text, with
        // dashes removed, as the reference number. An empty result splits into one empty element
        // and gives an empty reference.
        String[] resultArr = resultData.split(" ");

        if (resultArr.length == 3) {
            refDocNo = resultArr[0].replace(regex, replacement);
            whtCcode = resultArr[1];
            pathSavePDF = resultArr[2].replace("\\", "");
        } else {
            refDocNo = resultData.replace(regex, replacement);
        }

        // fetch the WHTCCode info, then download its file
        WHTCCodeDataResponseDTO data = getWHTCCodedata(refDocNo);

        // The file name comes from the fetched record. When getWHTCCodedata fails early, this is
        // the default value of the DTO it started with.
        getwhtCcodeFile(pndType, refDocNo, whtCcode, pathSavePDF, data.getFileName());
    }

    /**
     * POSTs form code, code and dash-free reference number as JSON to the zipFile endpoint. On
     * HTTP 200 it saves the body as fileName inside pathSavePDF, creating that folder when
     * missing. Returns a status message for success, a write failure, a non-200 reply or a caught
     * exception; nothing is thrown to the caller.
     */
    public static String getwhtCcodeFile(String pndType, String refDocNo, String whtCcode, String pathSavePDF, String fileName) {
        String msg = "";
        logger.info(pathSavePDF);
        ResourcesFactory resource = new ResourcesFactory("config/config.xml");
        // Uses the web-home base URL from the config, the same base as getRegisterName. The record
        // lookups further down use getPathWebServiceHome instead.
        String serviceUrl = resource.getPathWebHome() + "/rest/signservice/zipFile";

        try {
            Gson gson = new Gson();
            GetWhtCcodeRequestDTO req = new GetWhtCcodeRequestDTO();
            req.setFormCode(pndType);
            req.setWhtCCode(whtCcode);
            req.setRefDocNo(refDocNo.replace("-", ""));

            URL url = new URL(serviceUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            // doOutput must be true before getOutputStream is called, or that call throws
            // ProtocolException. Writing the body through that stream is what sends the POST.
            connection.setDoOutput(true);
            try (OutputStream os = connection.getOutputStream()) {
                byte[] input = gson.toJson(req).getBytes(StandardCharsets.UTF_8);
                os.write(input, 0, input.length);
            }
            // getResponseCode waits for the reply. The repeat call in the log line returns the
            // same cached code without a new request.
            int responseCode = connection.getResponseCode();
            logger.info("Status Code: " + connection.getResponseCode());
            if (responseCode == HttpURLConnection.HTTP_OK) {

                File file = new File(pathSavePDF);
                if (!file.exists()) {
                    // mkdirs also creates missing parent folders. A folder that cannot be created
                    // surfaces later, when opening the output file fails in the IOException
                    // handler below.
                    file.mkdirs();
                }

                // Concatenating a File with a String uses its path, so this is the folder path, a
                // separator and the name.
                String rdxFile = file + File.separator + fileName;

                //read response data using getInputStream()   
                // The whole response is buffered in memory before any file is created, so a failed
                // read leaves no partial file.
                ByteArrayOutputStream baos = new ByteArrayOutputStream(16384); // 16K
                // read returns how many bytes arrived, up to 512, and only that many are copied.
                // -1 marks the end of the body.
                byte[] buf = new byte[512];
                int len;
                try (InputStream in = connection.getInputStream()) {
                    while ((len = in.read(buf)) != -1) {
                        baos.write(buf, 0, len);
                    }
                }

                FileOutputStream fos = null;
                try {

                    // Canonical paths resolve ".." segments and links, so a name such as
                    // ../other.zip that points outside the folder fails this check. It is then
                    // reported as a download error and nothing is written.
                    if (!isInsideFolder(file, new File(file, fileName))) {
                        throw new IOException("Invalid WHTCCode file name: " + fileName);
                    }
                    fos = new FileOutputStream(new File(rdxFile));
                    baos.writeTo(fos);
                    logger.info("***** Download WHTCCode file : " + rdxFile);
                    msg = "Download WHTCCode file " + rdxFile + " Success";
                } catch (IOException ioe) {
                    logger.info("***** Download WHTCCode is Error");
                    msg = "Download WHTCCode file " + rdxFile + " Error";
                    ioe.printStackTrace();
                } finally {
                    if (fos != null) {
                        fos.close();
                    }
                }

            } else {
                logger.info("***** Download WHTCCode is Error");
                msg = "Download WHTCCode is Error";
            }

        } catch (Exception ex) {
            logger.error("<< Error while Download WHTCCode file >>");
            try {
                logger.error(ex);
                LoggerSQLite.log("E0028", "Cannot connect to SVS RefDocNo service");
                msg = "Cannot connect to SVS RefDocNo service";
            } catch (Exception e) {
                java.util.logging.Logger.getLogger(FileUtils.class.getName()).log(Level.SEVERE, null, e);
            }

        }
        return msg;
    }

    /**
     * Appends a trailing separator to the base so that a sibling folder sharing a prefix does not
     * pass. With base /data/out, the path /data/outside/f would match a bare prefix test but fails
     * against /data/out/. The folder itself also fails, because its canonical path lacks that
     * trailing separator.
     */
    private static boolean isInsideFolder(File folder, File target) throws IOException {
        String base = folder.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return target.getCanonicalPath().startsWith(base);
    }

    /**
     * Posts the string to the strencryption endpoint and returns the str field of the parsed
     * reply. When the call throws, it returns the str of the ResResponseDTO created at the start.
     */
    private static String strEncryption(String str) {
        ResResponseDTO ret = new ResResponseDTO();
        ResourcesFactory resource = new ResourcesFactory("config/config.xml");
        String serviceUrl = resource.getPathWebServiceHome() + "/rest/activezeroservice/strencryption";

        try {
            ClientConfig config = new DefaultClientConfig();
            Client client = Client.create(config);
            WebResource webResource = client.resource(serviceUrl);
            ResRequestDTO req = new ResRequestDTO();
            req.setStr(str);
            Gson gson = new Gson();
            String strRet = webResource.type("application/json")
                    .post(String.class, gson.toJson(req));
            ret = gson.fromJson(strRet, ResResponseDTO.class);
        } catch (Exception ex) {
            logger.error("<< Error while get the str Encryption >>");
            try {
                logger.error(ex);
                LoggerSQLite.log("E0028", "Cannot connect to SVS RefDocNo service");
            } catch (Exception e) {
                java.util.logging.Logger.getLogger(FileUtils.class.getName()).log(Level.SEVERE, null, e);
            }
        }
        return ret.getStr();
    }

    /**
     * Builds the same request body as getwhtCcodeFile. It posts that body through the Jersey
     * client to the WHTCcodeFile endpoint instead and returns the str field of the parsed
     * ResResponseDTO.
     */
    public static String getwhtCcodeData(String pndType, String refDocNo, String whtCcode, String pathSavePDF) {
        ResResponseDTO ret = new ResResponseDTO();
        ResourcesFactory resource = new ResourcesFactory("config/config.xml");
        String serviceUrl = resource.getPathWebHome() + "/rest/signservice/WHTCcodeFile";
        try {
            ClientConfig config = new DefaultClientConfig();
            Client client = Client.create(config);
            WebResource webResource = client.resource(serviceUrl);
            Gson gson = new Gson();

            GetWhtCcodeRequestDTO req = new GetWhtCcodeRequestDTO();
            req.setFormCode(pndType);
            req.setWhtCCode(whtCcode);
            req.setRefDocNo(refDocNo.replace("-", ""));
            // With String.class, post returns the body as text. For a status of 300 or more,
            // Jersey throws UniformInterfaceException, which the catch below handles like any
            // other failure.
            String strRet = webResource.type("application/json")
                    .post(String.class, gson.toJson(req));
            logger.info("WS response <<" + strRet);
            ret = gson.fromJson(strRet, ResResponseDTO.class);

        } catch (Exception ex) {
            logger.error("<< Error while get the str Encryption >>");
            try {
                logger.error(ex);
                LoggerSQLite.log("E0028", "Cannot connect to SVS RefDocNo service");
            } catch (Exception e) {
                java.util.logging.Logger.getLogger(FileUtils.class.getName()).log(Level.SEVERE, null, e);
            }

        }
        return ret.getStr();
    }

    /**
     * Sends the WHTCcodeFile request through RequestNewCert.saveData, but only when
     * client.delay(100) returns true; otherwise it sets msgCode to E0036. The code is only logged,
     * and the finally block closes the client on every path.
     */
    private static void saveDataToServer2(String pndType, String refDocNo, String whtCcode, String pathSavePDF) {
        Gson gson = new Gson();
        GetWhtCcodeRequestDTO req = new GetWhtCcodeRequestDTO();
        req.setFormCode(pndType);
        req.setWhtCCode(whtCcode);
        req.setRefDocNo(refDocNo.replace("-", ""));
        RequestNewCert client = new RequestNewCert();
        String jsonEncode = gson.toJson(req);
        logger.info("WS request >> " + gson.toJson(req));

        String msgCode = "";

        try {
            if (client.delay(100) == true) {
                msgCode = client.saveData("/signservice/WHTCcodeFile", jsonEncode);
                logger.info("[saveDataToServer] return msgCode << " + msgCode);
            } else {
                msgCode = "E0036";
                logger.info("E0036,Unable to connect SVS request certificate service");
            }
        } catch (ClientHandlerException cex) {
            // ClientHandlerException, Jersey's wrapper for transport errors, has to be caught
            // before the general Exception. Both are logged and not rethrown, so the caller cannot
            // see a failure.
            logger.info("<< Exception RequestCertificate >> E0028,Connection timed out : " + cex);
        } catch (Exception e) {
            logger.info("<< Exception RequestCertificate >>" + e);
        } finally {
            client.close();
        }

    }

    // Looks up the registered name (title, first name, surname) for a national identifier.
    public static String getRegisterName(String nid) {
        // Starting from an empty DTO lets the name assembly below run even after a failed call.
        NidDataDTO ret = new NidDataDTO();

        ResourcesFactory resource = new ResourcesFactory("config/config.xml");
        String serviceUrl = resource.getPathWebHome() + "/rest/signservice/getNidData";
        try {
            ClientConfig config = new DefaultClientConfig();
            Client client = Client.create(config);

            WebResource webResource = client.resource(serviceUrl);
            Gson gson = new Gson();

            NidDataDTO req = new NidDataDTO();
            req.setNid(nid);

            String strRet = webResource.type("application/json")
                    .post(String.class, gson.toJson(req));
            logger.info("WS response <<" + strRet);
            ret = gson.fromJson(strRet, NidDataDTO.class);
            logger.info("Nid:" + nid + " "
                    + "Name: " + ret.getTitle() + " " + ret.getFirstName() + " " + ret.getSurName());

        } catch (Exception ex) {
            logger.error("<< Error while getRegisterName >>");
            try {
                logger.error(ex);
                LoggerSQLite.log("E0028", "Cannot connect to SVS regno service");
            } catch (Exception e) {
                java.util.logging.Logger.getLogger(FileUtils.class.getName()).log(Level.SEVERE, null, e);
            }

        }

        String registerName = "";
        // The service returns a title code, which is translated through ReportFunctionService's
        // title list by a linear scan that stops at the first match. An unknown or missing title
        // leaves the title empty, so the name then starts with a space: no title, first name "A"
        // and surname "B" give " A B".
        if (ret.getTitle() != null) {
            String titleCode = ret.getTitle();
            boolean notFound = true;
            ArrayList titleCodeList = ReportFunctionService.getTitleName();
            String titleDesc = "";
            for (int i = 0; i < titleCodeList.size() && notFound; i++) {
                RdbTitleDTO rdbTitleDTO = (RdbTitleDTO) titleCodeList.get(i);
                if (rdbTitleDTO.getTitleCode().equals(titleCode)) {
                    titleDesc = rdbTitleDTO.getDescription();
                    notFound = false;
                }
            }
            registerName = titleDesc;
        }
        if (ret.getFirstName() != null) {
            registerName += " " + ret.getFirstName();
        }
        if (ret.getSurName() != null) {
            registerName += " " + ret.getSurName();
        }

        return registerName;
    }

    /**
     * Sends a registration reference number to the regno service along with the configured
     * credentials and client version. Returns the reply's title name and first name joined by a
     * space. Unlike getRegisterName, the title arrives as a name and is not looked up in a list.
     */
    public static String getRegisterNameByRegRefNo(String regRefNo) {
        GetRegNoResponseDTO ret = new GetRegNoResponseDTO();

        ResourcesFactory resource = new ResourcesFactory("config/config.xml");

        String serviceUrl = resource.getPathWebServiceHome() + "/rest/regnoservice/getregno";

        try {
            BASE64Encoder encode = new BASE64Encoder();
            ClientConfig config = new DefaultClientConfig();
            Client client = Client.create(config);

            WebResource webResource = client.resource(serviceUrl);
            Gson gson = new Gson();

            GetRegNoRequestDTO req = new GetRegNoRequestDTO();

            req.setReg_ref_no(regRefNo);

            // The configured username and password are converted to bytes with the platform
            // default charset and sent Base64-encoded.
            req.setUsername(new String(encode.encodeBuffer(resource.getUsername().getBytes())));
            req.setPassword(new String(encode.encodeBuffer(resource.getPassword().getBytes())));
            req.setVersion(ProductInfo.getVersion());

            String strRet = webResource.type("application/json")
                    .post(String.class, gson.toJson(req));
            logger.info("WS response <<" + strRet);
            ret = gson.fromJson(strRet, GetRegNoResponseDTO.class);
            logger.info("Status Code: " + ret.getTitleName() + " " + ret.getFirst_name());

        } catch (Exception ex) {
            logger.error("<< Error while getRegisterName >>");
            try {
                logger.error(ex);
                LoggerSQLite.log("E0028", "Cannot connect to SVS regno service");
            } catch (Exception e) {
                java.util.logging.Logger.getLogger(FileUtils.class.getName()).log(Level.SEVERE, null, e);
            }

        }

        return ret.getTitleName() + " " + ret.getFirst_name();
    }

    /**
     * Asks the whtccode service for the record that matches a reference number and returns the
     * parsed response. When an exception stops the call, it returns whatever ret holds at that
     * point.
     */
    public static WHTCCodeDataResponseDTO getWHTCCodedata(String refDocNo) {
        logger.info("refDocNo : " + refDocNo);
        WHTCCodeDataResponseDTO ret = new WHTCCodeDataResponseDTO();

        ResourcesFactory resource = new ResourcesFactory("config/config.xml");

        String serviceUrl = resource.getPathWebServiceHome() + "/rest/whtccodeservice/getwhtccodedata";

        try {
            BASE64Encoder encode = new BASE64Encoder();
            ClientConfig config = new DefaultClientConfig();
            Client client = Client.create(config);

            WebResource webResource = client.resource(serviceUrl);
            Gson gson = new Gson();

            WHTCCodeDataRequestDTO req = new WHTCCodeDataRequestDTO();

            // The registration reference number comes from the config, not from the caller. Only
            // refDocNo varies, and sendToTargetProcessReport has already removed its dashes.
            req.setRegRefNo(resource.getRegRefNo());
            req.setRefDocNo(refDocNo);
            req.setUsername(new String(encode.encodeBuffer(resource.getUsername().getBytes())));
            req.setPassword(new String(encode.encodeBuffer(resource.getPassword().getBytes())));
            req.setVersion(ProductInfo.getVersion());

            String strRet = webResource.type("application/json")
                    .post(String.class, gson.toJson(req));
            logger.info("WS response <<" + strRet);
            ret = gson.fromJson(strRet, WHTCCodeDataResponseDTO.class);
            logger.info("Status Code: " + ret.getFormCode() + " " + ret.getWHTCCode() + " " + ret.getRefDocNo());

        } catch (Exception ex) {
            logger.error("<< Error while getWHTCCodedata >>");
            try {
                logger.error(ex);
                LoggerSQLite.log("E0028", "Cannot connect to SVS regno service");
            } catch (Exception e) {
                java.util.logging.Logger.getLogger(FileUtils.class.getName()).log(Level.SEVERE, null, e);
            }

        }

        return ret;
    }

    /**
     * Posts a form code and code, instead of a reference number, to the getrefdocnodata endpoint.
     * It uses the same credentials, version and response type as getWHTCCodedata, and the same
     * fallback of returning ret's current value on failure.
     */
    public static WHTCCodeDataResponseDTO getRefDocNoData(String formCode, String whtcCode) {
        logger.info("formCode : " + formCode + "whtcCode : " + whtcCode);
        WHTCCodeDataResponseDTO ret = new WHTCCodeDataResponseDTO();

        ResourcesFactory resource = new ResourcesFactory("config/config.xml");

        String serviceUrl = resource.getPathWebServiceHome() + "/rest/whtccodeservice/getrefdocnodata";

        try {
            BASE64Encoder encode = new BASE64Encoder();
            ClientConfig config = new DefaultClientConfig();
            Client client = Client.create(config);

            WebResource webResource = client.resource(serviceUrl);
            Gson gson = new Gson();

            WHTCCodeDataRequestDTO req = new WHTCCodeDataRequestDTO();

            req.setRegRefNo(resource.getRegRefNo());
            req.setFormCode(formCode);
            req.setWhtcCode(whtcCode);
            req.setUsername(new String(encode.encodeBuffer(resource.getUsername().getBytes())));
            req.setPassword(new String(encode.encodeBuffer(resource.getPassword().getBytes())));
            req.setVersion(ProductInfo.getVersion());

            String strRet = webResource.type("application/json")
                    .post(String.class, gson.toJson(req));
            logger.info("WS response <<" + strRet);
            ret = gson.fromJson(strRet, WHTCCodeDataResponseDTO.class);
            logger.info("Status Code: " + ret.getFormCode() + " " + ret.getWHTCCode() + " " + ret.getRefDocNo());

        } catch (Exception ex) {
            logger.error("<< Error while getRefDocNoData >>");
            try {
                logger.error(ex);
                LoggerSQLite.log("E0028", "Cannot connect to SVS regno service");
            } catch (Exception e) {
                java.util.logging.Logger.getLogger(FileUtils.class.getName()).log(Level.SEVERE, null, e);
            }

        }

        return ret;
    }

}
