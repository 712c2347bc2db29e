/*
 * Command-line entry point that builds withholding-tax certificate PDFs for one PND2 submission,
 * named by pndType, nid and noOfSend. It empties the work tables and loads the PND2 MAS, SUM, DET
 * and DET_TAX pipe-delimited CSV files through PND50BisService. PND1AReport50Bis.processingBis50
 * is then run over that data. The entries from getNidWhldFromTmpTax are split into chunks of
 * PAGE_OF_PDF, each rendered as a separate PDF from the SVSR019 template, and the tables are
 * emptied again at the end. On any exception the run stops, logs the message and marks
 * fileTextName as failed in the SQLite process log.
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
import th.go.rd.wht.rdform.svs.bean.Pnd2DetBean;
import th.go.rd.wht.rdform.svs.bean.Pnd2DetTaxBean;
import th.go.rd.wht.rdform.svs.bean.Pnd2MasBean;
import th.go.rd.wht.rdform.svs.bean.Pnd2SumBean;
import th.go.rd.wht.rdform.utils.FileUtils;
import th.go.rd.wht.rdform.utils.ProxySetting;
import th.go.rd.wht.rdform.utils.ReportUtils;
import th.go.rd.wht.rdform.utils.ResourcesFactory;
import th.go.rd.wht.rdform.utils.ResourcesUtils;
import th.go.rd.wht.rdform.utils.SVSFilesCreatorUtils;
import th.go.rd.wht.rdform.utils.Tools;

public class Report50BisPND2 {

	private static final Logger logger = Logger.getRootLogger();
	/**
	 * Chunk size: it fixes how many PDFs are made and which rows each one covers.
	 */
	private static int PAGE_OF_PDF = 500;
	
	public static void main(String[] args) {
		ResourcesFactory config = new ResourcesFactory("config/config.xml");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		logger.info("# Start Time : " + sdf.format(Calendar.getInstance().getTime()));
		
		// All eight arguments are read outside the try block, so a short argument list throws
		// before the error handling below.
		String pndType = args[0];
		String nid = args[1];
		String noOfSend = args[2];
		String fileFormat = args[3];
		String option = args[4];
		String fileTextName = args[5];
		String signId = args[6];
		String taxYear = args[7];
		
		String pathSavePDF = ResourcesUtils.getPathExportPdf(config, pndType);
		// Reassigned in the loop to fileTextName_WTC plus the chunk number, so the chunks are
		// written as separate files.
		String masPdfName = fileTextName+"_WTC";
		String refDocNo = "";
		File masTemplate = new File(ResourcesUtils.getPathSourceFileTemplateMas(config, "SVSR019"));
		Map<String, Object> parameters = new HashMap<String, Object>();
		try {	

			ProxySetting.setUpProxy();
			// Looked up by the MAS file name and tax year once, then used for every chunk.
			refDocNo = PND50BisService.getRefDocNo("PND2_MAS_" + nid + "_" + noOfSend + ".csv", taxYear);
			//pnd_type, nid, running_no, file_format, option1, file_text_name
			PND1AReport50Bis pnd1aReportServ = new PND1AReport50Bis();
			String filePath = config.getPathImportCSV() + File.separator + pndType +File.separator;
			String pathFileMas = filePath +  "PND2_MAS_" + nid + "_" + noOfSend + ".csv";
			String pathFileDet = filePath +  "PND2_DET_" + nid + "_" + noOfSend + ".csv";
			String pathFileDetTax = filePath +  "PND2_DET_TAX" + "_" + nid + "_" + noOfSend + ".csv";
			String pathFileSum = filePath + "PND2_SUM_" + nid + "_" + noOfSend + ".csv";
		
			ResourcesUtils.getPathExportSVS(config, pndType);
		
			// Empties the shared tables before loading, because a run that failed earlier skipped
			// the delete at the end and may have left its rows.
			PND50BisService.deletePND12();
			
			logger.info(">>Read data and create bean.");
			// Step 1 main file (MAS)
			ArrayList<Pnd2MasBean> arrMasBean = FileUtils.readTextDelimitedtoArrayList(pathFileMas, "\\|");
			// Only row 0 of the MAS file is inserted; an empty file throws here and ends up in the
			// catch block.
			Pnd2MasBean pnd2MasBean = arrMasBean.get(0);
			PND50BisService.insertPND2MasBis(pnd2MasBean);
			//	Step 2 summary file (SUM)
			ArrayList<Pnd2SumBean> arrSumBean = FileUtils.readTextDelimitedtoArrayList(pathFileSum, "\\|");
			PND50BisService.insertPND2SumBis(arrSumBean);
			//	Step 2 Detail file (DET)
			ArrayList<Pnd2DetBean> arrDetBean = FileUtils.readTextDelimitedtoArrayList(pathFileDet, "\\|");
			PND50BisService.insertPND2DetBis(arrDetBean);
			//Step 2-1 Detail TAX
			ArrayList<Pnd2DetTaxBean> arrDetTaxBean = FileUtils.readTextDelimitedtoArrayList(pathFileDetTax, "\\|");
			PND50BisService.insertPND2DetTaxBis(arrDetTaxBean);
			//ATT and CTL option 1 or3 only, NOT reading
			logger.info(">>> Calculating Tax PND2... ");
			//Calculate ใบรับรองภงด.2
			PND1AReport50Bis.processingBis50();
			
			ArrayList<PndDetDTO> listDet = new ArrayList<PndDetDTO>();
			logger.info(">>>> Create Withholding Tax Certificate PDF");
			
			ArrayList<SignatureDTO> listSign = new ArrayList<SignatureDTO>();
			int pdfFile = 1; 
			int startRow = 1;
			int endRow = PAGE_OF_PDF;
			
			//กรณีข้อมูลมีหารเศษลงตัว
			ArrayList<String> tmpNid = PND50BisService.getNidWhldFromTmpTax();
			int countTmpNid = tmpNid.size();
			int maxPdfFile = 0;
			int tmpModNid = 0 ;
			// ceil turns a partial last chunk into one more file: 1001 entries give 3 files, with
			// tmpModNid=1.
			maxPdfFile = (int) Math.ceil((double)countTmpNid/PAGE_OF_PDF);
			logger.info(">> Total File: " + maxPdfFile);
			tmpModNid =countTmpNid%PAGE_OF_PDF;
			// With one partial chunk its end is the real count, e.g. 37 entries give rows 1-37;
			// exactly 500 entries keep endRow at 500.
			if (maxPdfFile ==1 && tmpModNid!=0){
				endRow=tmpModNid;
			}
			// The body runs at least once, so zero entries still produce one request for rows
			// 1-500 while the log reports 0 files.
			do{
				logger.info("Create pdf file = " + pdfFile + "/" + maxPdfFile);
				masPdfName = fileTextName+"_WTC"+pdfFile;
			//กรณีไม่เท่ากับ 1 ช่วง พิมพ์ที 
			if (pdfFile > 1 && pdfFile < maxPdfFile) {
				// A middle chunk continues from the last endRow, e.g. file 2 covers 501-1000.
				startRow = endRow + 1;
				endRow += PAGE_OF_PDF;
			}
			//กรณีเป็น ช่วง สุดท้าย พิมพ์ที
			if (pdfFile > 1 && pdfFile == maxPdfFile) {
				startRow = endRow + 1;
				// The last chunk adds just the remainder, or a full 500 rows when the count
				// divides evenly; 1001 entries end with rows 1001-1001.
				endRow += tmpModNid == 0 ? PAGE_OF_PDF : tmpModNid;
			}
			
			String signPic = "default.png";
			String signFullname = "";
			String signJobPosition = "";
			String issueDate = "";
			String issueMonth = "";
			String issueYear = "";
			// Set Signature
			if (!"0".equals(signId)) {
				listSign = pnd1aReportServ.getDataSignature(signId);
				if (listSign.size() > 0) {
					signPic = Tools
							.chkNull(listSign.get(0).getFileName());
					if (signPic.equals("")) {
						signPic = "default.png";
					}
					// The title is joined to the first name directly, with a space only before the
					// surname.
					signFullname = listSign.get(0).getTitleName()
							+ listSign.get(0).getFirstName() + " "
							+ listSign.get(0).getSurName();
					signJobPosition = listSign.get(0).getJobPosition();
					issueDate = listSign.get(0).getIssueDate();
					issueMonth = listSign.get(0).getIssueMonth();
					issueYear = listSign.get(0).getIssueYear();
				}
			}
			// Set Parameters
			parameters.put("pageLast", endRow);
			// Every key in the shared map is rewritten on each pass, so no values carry over
			// between chunks; pageLast above is the chunk's absolute last row.
			parameters.put("signaturePic", signPic);
			parameters.put("signFullname", signFullname);
			parameters.put("signJobPosition", signJobPosition);
			parameters.put("issueDate", issueDate);
			parameters.put("issueMonth", issueMonth);
			parameters.put("issueYear", issueYear);
			// Gets this chunk's detail rows between startRow and endRow, and the list becomes the
			// report's data source.
			listDet = pnd1aReportServ.setDetailReport50Bis("\u0e20\u0e07\u0e142", refDocNo, startRow, endRow,PAGE_OF_PDF);
			// The logged size shows how many rows this chunk actually returned.
			logger.info("Detail: "+ listDet.size() + " Row");
			ReportUtils.createReport(pathSavePDF, masPdfName, masTemplate, parameters, listDet);
				
			}while(++pdfFile <= maxPdfFile);
			SVSFilesCreatorUtils.openExplorer(pathSavePDF);
			//delete data
			logger.info(">> Delete data and bean ");
			// Runs only after every chunk succeeded; on failure the next run's initial delete does
			// the cleanup.
			PND50BisService.deletePND12();
			logger.info("SWC Withholding Tax Certificate Complete");
			logger.info("# End Time : " + sdf.format(Calendar.getInstance().getTime()));
			
		} catch (Exception ex) {
			//save error to database
			try {
				// The error status is saved under fileTextName only when it is non-empty, and a
				// failure of that save is logged without hiding the original error.
				if(!"".equals(fileTextName)) {
					LoggerSQLite.InsertProcess(fileTextName, "Report|Error");
				}
			}catch(Exception e) {
				logger.error("Cannot update FileStatus");
			}
			logger.error("<< Exception while create WTC report >> , " + ex.getMessage());
			
		}
	}
}
