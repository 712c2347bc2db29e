/*
 * Produces the master PDF for a DB01 withholding-tax submission and records the outcome. main
 * takes the PND type, NID, send number and file format, plus an optional sixth argument naming the
 * source text file. It sets up the proxy and asks DB01Report for a reference document number and a
 * certificate status. When a refDocNo exists and the status is "0", it reads the master rows,
 * splits the sender NID and branch into single-character parameters and renders the PDF from the
 * master template. It then stores the response data and opens the output folder. A non-zero status
 * only updates the stored certificate status. Either way the process status goes to the SQLite
 * log, and the method returns "refDocNo whtCcode pdfPath".
 */
package th.go.rd.wht.rdform.report.Process;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

import th.go.rd.wht.rdform.log.LoggerSQLite;
import th.go.rd.wht.rdform.report.dto.PndDto;
import th.go.rd.wht.rdform.report.service.DB01Report;
import th.go.rd.wht.rdform.report.service.ReportFunctionService;
import th.go.rd.wht.rdform.svs.bean.Db01MasBean;
import th.go.rd.wht.rdform.utils.ProxySetting;
import th.go.rd.wht.rdform.utils.ReportUtils;
import th.go.rd.wht.rdform.utils.ResourcesFactory;
import th.go.rd.wht.rdform.utils.ResourcesUtils;
import th.go.rd.wht.rdform.utils.SVSFilesCreatorUtils;
import th.go.rd.wht.rdform.utils.Tools;
import th.go.rd.wht.rdform.webservice.dto.GetRefDocNoResponseDTO;

public class ProcessDB01Report {

    private static final Logger logger = Logger.getRootLogger();

    /**
     * This method returns a String, so it is called as an ordinary method and not as a JVM launch
     * entry point. At least four arguments are required, and the missing-index exception is thrown
     * before the try block, so it reaches the caller. args[4] is never read.
     */
    public static String main(String[] args) {

        String refDocNo = "";
        String whtCcode = "";
        ResourcesFactory config = new ResourcesFactory("config/config.xml");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        logger.info("# Start Time : " + sdf.format(Calendar.getInstance().getTime()));

        String pndType = args[0];
        String nid = args[1];
        String noOfSend = args[2];
        String fileFormat = args[3];
        // The file label defaults to the PND type; a sixth argument overrides it with every ".txt"
        // removed, so "PND3_01.txt" becomes "PND3_01".
        String fileTextName = pndType;
        if (args.length >= 6) {
            fileTextName = args[5].replace(".txt", "");
        }

        // The PDF path is resolved outside the try block so it is returned even when the report
        // fails.
        String pathSavePDF = ResourcesUtils.getPathExportPdf(config, pndType);
        String regRefNo = config.getRegRefNo();

        try {
            // The proxy is configured before any DB01Report call.
            ProxySetting.setUpProxy();
            DB01Report db01Report = new DB01Report(fileFormat, nid, noOfSend);
            GetRefDocNoResponseDTO svsResponseData = db01Report.preparePrintReport();

            // A PDF is produced only when a refDocNo came back and the certificate status is
            // exactly "0".
            if (svsResponseData.getRefDocNo() != null && svsResponseData.getCertErrorStatus().equals("0")) {
                ArrayList<Db01MasBean> masList = db01Report.retrieveMasReport();
                
                String nid1 = "";
                String nid2 = "";
                String nid3 = "";
                String nid4 = "";
                String nid5 = "";
                String nid6 = "";
                String nid7 = "";
                String nid8 = "";
                String nid9 = "";
                String nid10 = "";
                String nid11 = "";
                String nid12 = "";
                String nid13 = "";
                String branchNo1 = "";
                String branchNo2 = "";
                String branchNo3 = "";
                String branchNo4 = "";
                String branchNo5 = "";
                String branchNo6 = "";
                
                // The first master row supplies the sender NID and branch; an empty list throws
                // here and is handled by the catch below as a report error.
                String branchNo = masList.get(0).getSENDER_BRANCH();
                String whtNid = masList.get(0).getSENDER_NID();
                // Only a 13-character NID is split into one character per parameter:
                // "1234567890123" gives nid1 "1" through nid13 "3". Any other length leaves all
                // thirteen empty.
                if (whtNid.length() == 13) {
                    nid1 = whtNid.substring(0, 1);
                    nid2 = whtNid.substring(1, 2);
                    nid3 = whtNid.substring(2, 3);
                    nid4 = whtNid.substring(3, 4);
                    nid5 = whtNid.substring(4, 5);
                    nid6 = whtNid.substring(5, 6);
                    nid7 = whtNid.substring(6, 7);
                    nid8 = whtNid.substring(7, 8);
                    nid9 = whtNid.substring(8, 9);
                    nid10 = whtNid.substring(9, 10);
                    nid11 = whtNid.substring(10, 11);
                    nid12 = whtNid.substring(11, 12);
                    nid13 = whtNid.substring(12, 13);
                }
                // A 6-character branch such as "000001" gives branchNo1 to branchNo5 "0" and
                // branchNo6 "1"; any other length leaves all six empty.
                if(branchNo.length() == 6){
                    branchNo1 = branchNo.substring(0, 1);
                    branchNo2 = branchNo.substring(1, 2);
                    branchNo3 = branchNo.substring(2, 3);
                    branchNo4 = branchNo.substring(3, 4);
                    branchNo5 = branchNo.substring(4, 5);
                    branchNo6 = branchNo.substring(5, 6);
                }
                // The formatted refDocNo is the one put into the report and returned to the
                // caller.
                refDocNo = Tools.refDocNoFormatToFormal(svsResponseData.getRefDocNo());
                whtCcode = svsResponseData.getWhtCcode();
                ArrayList<PndDto> listM = db01Report.getMas(masList);
                Map<String, Object> parameters = new HashMap<String, Object>();
                parameters.put("refDocNo", refDocNo);
                parameters.put("regRefNo", Tools.regNoFormatToFormal(regRefNo));
                parameters.put("whtCcode", whtCcode);
                parameters.put("nid1", nid1);
                parameters.put("nid2", nid2);
                parameters.put("nid3", nid3);
                parameters.put("nid4", nid4);
                parameters.put("nid5", nid5);
                parameters.put("nid6", nid6);
                parameters.put("nid7", nid7);
                parameters.put("nid8", nid8);
                parameters.put("nid9", nid9);
                parameters.put("nid10", nid10);
                parameters.put("nid11", nid11);
                parameters.put("nid12", nid12);
                parameters.put("nid13", nid13);
                parameters.put("branchNo1", branchNo1);
                parameters.put("branchNo2", branchNo2);
                parameters.put("branchNo3", branchNo3);
                parameters.put("branchNo4", branchNo4);
                parameters.put("branchNo5", branchNo5);
                parameters.put("branchNo6", branchNo6);
                
                String masPdfName = fileTextName + "_MAS";
                File masTemplate = new File(ResourcesUtils.getPathSourceFileTemplateMas(config, pndType));
                // The first row's NoOfAttchElec is "1" only when the refDocNo is the empty string,
                // and "-" otherwise.
                if(("").equals(svsResponseData.getRefDocNo())) listM.get(0).setNoOfAttchElec("1");
                else  listM.get(0).setNoOfAttchElec("-");
                
                logger.info(">>> Create Master PDF");

                ReportUtils.createReport(pathSavePDF, masPdfName, masTemplate, parameters, listM);

                // The stored record is updated only after the PDF is created, using the tax month
                // and year from the first row; if createReport throws, this update is skipped.
                ReportFunctionService.updateSwcRefdocNoData(svsResponseData, fileFormat, nid, pndType, listM.get(0).getTaxMonth(), listM.get(0).getTaxYear(), noOfSend);

                SVSFilesCreatorUtils.openExplorer(pathSavePDF);

            } else if (svsResponseData.getCertErrorStatus() != null && !svsResponseData.getCertErrorStatus().equals("0")) {
                ReportFunctionService.updateCerStatData("1", fileFormat, nid, noOfSend, pndType);
            }

            // The label is empty only when pndType is empty and no sixth argument was given, or
            // when that argument was just ".txt". In that case no process status is written.
            if (!("").equals(fileTextName)) {
                LoggerSQLite.InsertProcess(fileTextName, "Report|Complete");
                LoggerSQLite.InsertProcess(fileTextName + "_PDF", pathSavePDF, "Report|Complete");
            }

            logger.info("SWC Report Complete");
            logger.info("# End Time : " + sdf.format(Calendar.getInstance().getTime()));
        } catch (Exception ex) {
            try {
                if (!("").equals(fileTextName)) {
                    LoggerSQLite.InsertProcess(fileTextName, "Report|Error");
                }
            } catch (Exception e) {
                logger.error("Cannot update FileStatus");
            }
            logger.error("<< Exception while create DB01 report >>" + ex.getMessage());
        }

        // Values not yet set stay empty, so a failure before the SVS response leaves the result as
        // "  " followed by the path.
        return refDocNo + " " + whtCcode + " " + pathSavePDF;
    }

}
