/*
 * Generates withholding tax certificate PDFs for the PND3 form from three pipe-delimited CSV files
 * (master, detail, detail tax) named from the form type, nid and send number. The rows are
 * inserted through PND50BisService, processed by the PND3-specific tax step, and then paged out by
 * the count of ids in the temp tax table. Each batch of up to PAGE_OF_PDF rows becomes a numbered
 * PDF built from the SVSR019 template. The tables are cleared both before loading and after the
 * last PDF. Exceptions are recorded under fileTextName and are not rethrown.
 */
package th.go.rd.wht.rdform.report50Bis;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

import th.go.rd.wht.rdform.log.LoggerSQLite;
import th.go.rd.wht.rdform.report50Bis.dto.PndDetDTO;
import th.go.rd.wht.rdform.report50Bis.dto.SignatureDTO;
import th.go.rd.wht.rdform.report50Bis.service.PND1AReport50Bis;
import th.go.rd.wht.rdform.report50Bis.service.PND50BisService;
import th.go.rd.wht.rdform.svs.bean.Pnd3DetBean;
import th.go.rd.wht.rdform.svs.bean.Pnd3DetTaxBean;
import th.go.rd.wht.rdform.svs.bean.Pnd3MasBean;
import th.go.rd.wht.rdform.utils.FileUtils;
import th.go.rd.wht.rdform.utils.ProxySetting;
import th.go.rd.wht.rdform.utils.ReportUtils;
import th.go.rd.wht.rdform.utils.ResourcesFactory;
import th.go.rd.wht.rdform.utils.ResourcesUtils;
import th.go.rd.wht.rdform.utils.SVSFilesCreatorUtils;
import th.go.rd.wht.rdform.utils.Tools;

public class Report50BisPND3 {

	private static final Logger logger = Logger.getRootLogger();
	/**
	 * Batch size per PDF; it drives the file count and the batch bounds, and it is passed to the
	 * detail query.
	 */
	private static int PAGE_OF_PDF = 500;

	public static void main(final String[] args) {

		// ********** 1.PREPARE CONFIG AND TEXT FILE **********
		final ResourcesFactory config = new ResourcesFactory("config/config.xml");
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		// ********** START PROCESS **********
		logger.info("# Start Time : " + sdf.format(Calendar.getInstance().getTime()));
		
		// Eight arguments are expected; a missing one throws outside the try block, so the
		// error-status record below is never written for it.
		final String pndType = args[0]; // form type
		final String nid = args[1]; // Nid
		final String noOfSend = args[2]; // NumberOfSend
		
		final String fileFormat = args[3];
		final String option = args[4];
		final String fileTextName = args[5];
		final String signId = args[6]; // sign Id running number
		final String taxYear = args[7];
		String pathSavePDF = ResourcesUtils.getPathExportPdf(config, pndType);
		String masPdfName = fileTextName + "_WTC";

		String refDocNo = "";

		final String tmpReportFileName = "SVSR019"; // File Template
		final File masTemplate = new File( ResourcesUtils.getPathSourceFileTemplateMas(config, tmpReportFileName) );
		
		final Map<String, Object> parameters = new HashMap<String, Object>();

		try {
			ProxySetting.setUpProxy();

			// Derived from the master file name and the tax year, and passed unchanged to every
			// batch's detail fetch.
			refDocNo = PND50BisService.getRefDocNo("PND3_MAS_" + nid + "_" + noOfSend + ".csv", taxYear);

			// ********** 2.READ DATA FROM TEXT **********
			final PND1AReport50Bis pnd1aReportServ = new PND1AReport50Bis();
			
			final String filePath = config.getPathImportCSV() + File.separator + pndType + File.separator;
			final String pathFileMas = filePath + "PND3_MAS_" + nid + "_" + noOfSend + ".csv";
			final String pathFileDet = filePath + "PND3_DET_" + nid + "_" + noOfSend + ".csv";
			final String pathFileDetTax = filePath + "PND3_DET_TAX_" + nid + "_" + noOfSend + ".csv";

			ResourcesUtils.getPathExportSVS(config, pndType);

			// ********** DELETE OLD TABLE **********
			PND50BisService.deletePND353();

			// The earlier delete means that only this run's rows are loaded and counted.
			logger.info(">> Read data and create bean.");
			final ArrayList<Pnd3MasBean> arrMasBean = FileUtils.readTextDelimitedtoArrayList(pathFileMas, "\\|");
			// Only the first master row is used. An empty master file throws on get(0), and the
			// catch block below handles it.
			final Pnd3MasBean pnd3MasBean = arrMasBean.get(0);
			PND50BisService.insertPND3MasBis(pnd3MasBean);

			final ArrayList<Pnd3DetBean> arrDetBean = FileUtils.readTextDelimitedtoArrayList(pathFileDet, "\\|");
			PND50BisService.insertPND3DetBis(arrDetBean);

			final ArrayList<Pnd3DetTaxBean> arrDetTaxBean = FileUtils.readTextDelimitedtoArrayList(pathFileDetTax,
					"\\|");
			PND50BisService.insertPND3DetTaxBis(arrDetTaxBean);

			logger.info(">>> Calculating Tax PND3... ");
			// Runs once all three inserts have finished.
			PND1AReport50Bis.processingBis50Pnd353();

			ArrayList<PndDetDTO> listDet = new ArrayList<PndDetDTO>();
			logger.info(">>>> Create Withholding Tax Certificate PDF");
			ArrayList<SignatureDTO> listSign = new ArrayList<SignatureDTO>();
			int pdfFile = 1;
			int startRow = 1;
			int endRow = PAGE_OF_PDF;
			// ********** Split the temp tax rows into PDF files of PAGE_OF_PDF rows,
			// computing StartRow and EndRow for each **********

			final ArrayList<String> tmpNid = PND50BisService.getNidWhldFromTmpTax();
			final int countTmpNid = tmpNid.size();
			int maxPdfFile = 0;
			int tmpModNid = 0;

			// Example: 501 rows give maxPdfFile 2 and tmpModNid 1, so the files cover rows 1-500
			// and 501-501. With 1500 rows there are 3 full files, because a remainder of 0 makes
			// the last file take a whole page.
			maxPdfFile = (int) Math.ceil((double) countTmpNid / PAGE_OF_PDF);
			tmpModNid = countTmpNid % PAGE_OF_PDF;
			
			// Only a lone partial file needs its end cut down here; 80 rows give the range 1-80.
			if (maxPdfFile == 1 && tmpModNid != 0) {
				endRow = tmpModNid;
			}
			
			// The loop body always runs once, even when no ids were found, and in that case it
			// uses the default range 1 to PAGE_OF_PDF.
			do {
				logger.info("Create pdf file = " + pdfFile + "/" + maxPdfFile);
				masPdfName = fileTextName + "_WTC" + pdfFile;
				// Files between the first and the last move forward by one full page; the last
				// file is handled separately so that it stops at the remainder.
				if (pdfFile > 1 && pdfFile < maxPdfFile) {
					startRow = endRow + 1;
					endRow = endRow + PAGE_OF_PDF;
				}
				if (pdfFile > 1 && pdfFile == maxPdfFile) {
					startRow = endRow + 1;
					// a full last file when the row count is an exact multiple of PAGE_OF_PDF
					endRow = endRow + (tmpModNid != 0 ? tmpModNid : PAGE_OF_PDF);
				}
				String signPic = "default.png";
				String signFullname = "";
				String signJobPosition = "";
				String issueDate = "";
				String issueMonth = "";
				String issueYear = "";

				// Unless the signer id is "0", the first signature record supplies the picture
				// (default.png when empty), the name, the position and the issue date parts.
				// Otherwise these stay at their defaults.
				if (!"0".equals(signId)) {
					listSign = pnd1aReportServ.getDataSignature(signId);
					if (listSign.size() > 0) {
						signPic = Tools.chkNull(listSign.get(0).getFileName());
						if (signPic.equals("")) {
							signPic = "default.png";
						}
						signFullname = listSign.get(0).getTitleName() + listSign.get(0).getFirstName() + " "
								+ listSign.get(0).getSurName();
						signJobPosition = listSign.get(0).getJobPosition();
						issueDate = listSign.get(0).getIssueDate();
						issueMonth = listSign.get(0).getIssueMonth();
						issueYear = listSign.get(0).getIssueYear();
					}
				}
				
				// Every key is overwritten on each pass, so the shared map carries only the
				// current batch's end row and signer values.
				parameters.put("pageLast", endRow);
				parameters.put("signaturePic", signPic);
				parameters.put("signFullname", signFullname);
				parameters.put("signJobPosition", signJobPosition);
				parameters.put("issueDate", issueDate);
				parameters.put("issueMonth", issueMonth);
				parameters.put("issueYear", issueYear);

				// Loads this batch's detail rows using the PND3 form label, the reference number
				// and the row bounds.
				listDet = pnd1aReportServ.setDetailReportPND353Bis("ภงด3", refDocNo,
						startRow, endRow, PAGE_OF_PDF);

				// The output file name carries the batch number, so batches never overwrite each
				// other.
				ReportUtils.createReport(pathSavePDF, masPdfName, masTemplate, parameters, listDet);
				pdfFile++;
			} while (pdfFile <= maxPdfFile);
			
			SVSFilesCreatorUtils.openExplorer(pathSavePDF);

			// Skipped after an exception, which leaves the loaded rows in place until the next run
			// clears them.
			logger.info(">> Delete data and bean ");
			// ********** DELETE OLD TABLE **********
			PND50BisService.deletePND353();
			
			logger.info("SWC Withholding Tax Certificate Complete");

			logger.info("# End Time : " + sdf.format(Calendar.getInstance().getTime()));
		} catch (final Exception ex) {
			try {
				// The status record is written only for a non-empty fileTextName. If recording
				// fails, that failure is logged and the original message is logged after it.
				if (!"".equals(fileTextName)) {
					LoggerSQLite.InsertProcess(fileTextName, "Report|Error");
				}
			} catch (final Exception e) {
				logger.error("Cannot update FileStatus");
			}

			logger.error("<< Exception while create WTC report >> , " + ex.getMessage());
		}
	}

}
