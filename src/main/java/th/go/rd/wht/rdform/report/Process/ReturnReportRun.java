/*
 * Drives one report run for the PND runners. It reads config/config.xml for the export folder and
 * regRefNo, then asks the report for the upload's refDocNo and certificate status. Only with a
 * refDocNo and status "0" does it fill the master rows and template parameters, write the PDFs,
 * update the record and open the folder; any other status marks the certificate status "1"
 * instead. Status rows go to log.db, and any exception inside the run is caught and logged as
 * Report|Error, never thrown.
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
import th.go.rd.wht.rdform.report.service.PndReport;
import th.go.rd.wht.rdform.report.service.ReportFunctionService;
import th.go.rd.wht.rdform.report.service.ReturnReport;
import th.go.rd.wht.rdform.utils.ProxySetting;
import th.go.rd.wht.rdform.utils.ReportUtils;
import th.go.rd.wht.rdform.utils.ResourcesFactory;
import th.go.rd.wht.rdform.utils.ResourcesUtils;
import th.go.rd.wht.rdform.utils.SVSFilesCreatorUtils;
import th.go.rd.wht.rdform.utils.Tools;
import th.go.rd.wht.rdform.webservice.dto.GetRefDocNoResponseDTO;

/**
 * The flow of the eight PND report runners, as ProcessDB01Report does it for DB01: the refDocNo and
 * certificate status of the upload, the return PDF &lt;name&gt;_MAS and, with print flag "Y", the
 * detail PDF &lt;name&gt;_DET, the record update and the status Report|Complete or Report|Error.
 */
final class ReturnReportRun {

    /**
     * This is the root log4j logger, so messages go wherever the root appenders send them.
     */
    private static final Logger logger = Logger.getRootLogger();

    private ReturnReportRun() {
    }

    /**
     * args are pndType, nid, noOfSend, fileFormat and the print flag; with six arguments, args[5]
     * names the PDFs and status rows. Returns "refDocNo whtCcode pathSavePDF", both codes empty
     * without a report.
     */
    static String main(String[] args, PndReport<?, ?, ?> report) {

        String refDocNo = "";
        String whtCcode = "";
        ResourcesFactory config = new ResourcesFactory("config/config.xml");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        logger.info("# Start Time : " + sdf.format(Calendar.getInstance().getTime()));

        String pndType = args[0];
        String nid = args[1];
        String noOfSend = args[2];
        String fileFormat = args[3];
        String printFlag = args[4];
        // With five arguments, the PDFs and status rows are named after pndType; for example
        // "PND1" gives PND1_MAS.
        String fileTextName = pndType;
        if (args.length >= 6) {
            // Every ".txt" in the name is removed, so "PND1_X.txt" gives PND1_X_MAS and
            // PND1_X_DET.
            fileTextName = args[5].replace(".txt", "");
        }

        String pathSavePDF = ResourcesUtils.getPathExportPdf(config, pndType);
        String regRefNo = config.getRegRefNo();

        try {
            ProxySetting.setUpProxy();
            GetRefDocNoResponseDTO svsResponseData = report.preparePrintReport();

            // A report is made only when a refDocNo came back and the certificate status is "0".
            if (svsResponseData.getRefDocNo() != null && svsResponseData.getCertErrorStatus().equals("0")) {
                // The master rows are read before the PDFs because the first row supplies nid,
                // branchNo, tax month and year. An empty list throws, and the run ends as
                // Report|Error.
                ArrayList<PndDto> listM = masRows(report);
                refDocNo = Tools.refDocNoFormatToFormal(svsResponseData.getRefDocNo());
                whtCcode = svsResponseData.getWhtCcode();

                // Both templates receive the same parameters.
                Map<String, Object> parameters = new HashMap<String, Object>();
                parameters.put("refDocNo", refDocNo);
                parameters.put("regRefNo", Tools.regNoFormatToFormal(regRefNo));
                parameters.put("whtCcode", whtCcode);
                // A nid that is not exactly 13 characters leaves nid1 to nid13 blank.
                putDigits(parameters, "nid", listM.get(0).getNid(), 13);
                putDigits(parameters, "branchNo", listM.get(0).getBranchNo(), 6);
                // As for DB01: an empty refDocNo marks one electronic attachment, any other "-".
                listM.get(0).setNoOfAttchElec(("").equals(svsResponseData.getRefDocNo()) ? "1" : "-");

                logger.info(">>> Create Master PDF");
                ReportUtils.createReport(pathSavePDF, fileTextName + "_MAS",
                        new File(ResourcesUtils.getPathSourceFileTemplateMas(config, pndType)), parameters, listM);
                if ("Y".equals(printFlag)) {
                    logger.info(">>> Create Detail PDF");
                    ReportUtils.createReport(pathSavePDF, fileTextName + "_DET",
                            new File(ResourcesUtils.getPathSourceFileTemplateDet(config, pndType)), parameters, report.retrieveDetReport());
                }

                // The record is updated only after the PDFs were created.
                ReportFunctionService.updateSwcRefdocNoData(svsResponseData, fileFormat, nid, pndType, listM.get(0).getTaxMonth(), listM.get(0).getTaxYear(), noOfSend);

                // The folder opens only after the record update has succeeded.
                SVSFilesCreatorUtils.openExplorer(pathSavePDF);

            } else if (svsResponseData.getCertErrorStatus() != null && !svsResponseData.getCertErrorStatus().equals("0")) {
                // No report is made on this path, so refDocNo and whtCcode stay empty in the
                // result.
                ReportFunctionService.updateCerStatData("1", fileFormat, nid, noOfSend, pndType);
            }

            // This step runs after either branch, and also when neither applied, so
            // Report|Complete only means that nothing threw. The _PDF row also carries the export
            // folder.
            if (!("").equals(fileTextName)) {
                LoggerSQLite.InsertProcess(fileTextName, "Report|Complete");
                LoggerSQLite.InsertProcess(fileTextName + "_PDF", pathSavePDF, "Report|Complete");
            }

            logger.info("SWC Report Complete");
            logger.info("# End Time : " + sdf.format(Calendar.getInstance().getTime()));
        } catch (Exception ex) {
            try {
                // Only the error status is written here. A failure to write it is logged and
                // swallowed, so the method still returns.
                if (!("").equals(fileTextName)) {
                    LoggerSQLite.InsertProcess(fileTextName, "Report|Error");
                }
            } catch (Exception e) {
                logger.error("Cannot update FileStatus");
            }
            logger.error("<< Exception while create " + pndType + " report >>" + ex.getMessage());
        }

        // Values set before an exception are kept, so a refDocNo can come back even though the
        // PDFs or the record update failed. With no report, the result is two spaces followed by
        // the folder.
        return refDocNo + " " + whtCcode + " " + pathSavePDF;
    }

    /**
     * This helper names the row type M of the wildcard report, so the list from retrieveMasReport
     * can be handed to getMas of that same report.
     */
    private static <M> ArrayList<PndDto> masRows(ReturnReport<M> report) throws Exception {
        return report.getMas(report.retrieveMasReport());
    }

    /**
     * One parameter per character, name1..name&lt;length&gt;, e.g. "000001" gives branchNo6 "1"; a value
     * of any other length leaves them all blank.
     */
    private static void putDigits(Map<String, Object> parameters, String name, String value, int length) {
        // Every position from 1 to length gets an entry, so the template never finds one missing.
        for (int i = 0; i < length; i++) {
            parameters.put(name + (i + 1), value != null && value.length() == length ? value.substring(i, i + 1) : "");
        }
    }
}
