/*
 * Command-line entry point that turns one PND1AS submission, found by pndType, nid and noOfSend,
 * into withholding-tax certificate PDFs. It clears the shared work tables through PND50BisService
 * and loads the MAS, SUM, DET and DET_TAX pipe-delimited CSV files into them. It then runs
 * PND1AReport50Bis.processingBis50 over the loaded data. The entries from getNidWhldFromTmpTax are
 * cut into chunks of PAGE_OF_PDF rows, and each chunk becomes one PDF built from the SVSR019
 * template. Afterwards it opens the output folder and clears the tables again, and any exception
 * on the way is logged and recorded against fileTextName.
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
import th.go.rd.wht.rdform.svs.bean.Pnd1ASDetBean;
import th.go.rd.wht.rdform.svs.bean.Pnd1ASDetTaxBean;
import th.go.rd.wht.rdform.svs.bean.Pnd1ASMasBean;
import th.go.rd.wht.rdform.svs.bean.Pnd1ASSumBean;
import th.go.rd.wht.rdform.utils.FileUtils;
import th.go.rd.wht.rdform.utils.ProxySetting;
import th.go.rd.wht.rdform.utils.ReportUtils;
import th.go.rd.wht.rdform.utils.ResourcesFactory;
import th.go.rd.wht.rdform.utils.ResourcesUtils;
import th.go.rd.wht.rdform.utils.SVSFilesCreatorUtils;
import th.go.rd.wht.rdform.utils.Tools;

public class Report50BisPND1AS {

	private static final Logger logger = Logger.getRootLogger();
	/**
	 * Rows per PDF: the number of chunks and each chunk's start and end row are all worked out
	 * from this value.
	 */
	private static int PAGE_OF_PDF = 500;
	
	public static void main(String[] args) {
		ResourcesFactory config = new ResourcesFactory("config/config.xml");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		logger.info("# Start Time : " + sdf.format(Calendar.getInstance().getTime()));
		
		// The eight positional arguments are read before the try block, so fewer than eight throws
		// out of main without reaching the error logging below.
		String pndType = args[0];
		String nid = args[1];
		String noOfSend = args[2];
		String fileFormat = args[3];
		String option = args[4];
		String fileTextName = args[5];
		String signId = args[6];
		String taxYear = args[7];
		
		String pathSavePDF = ResourcesUtils.getPathExportPdf(config, pndType);
		// Placeholder only; inside the loop the name gets a chunk number starting at 1, e.g.
		// fileTextName_WTC1, fileTextName_WTC2.
		String masPdfName = fileTextName+"_WTC";
		String refDocNo = "";
		File masTemplate = new File(ResourcesUtils.getPathSourceFileTemplateMas(config, "SVSR019"));
		Map<String, Object> parameters = new HashMap<String, Object>();
		try {	

			ProxySetting.setUpProxy();
			// The reference number is looked up by the MAS CSV file name and tax year, and the
			// same value is passed to every chunk.
			refDocNo = PND50BisService.getRefDocNo("PND1AS_MAS_" + nid + "_" + noOfSend + ".csv", taxYear);
			//pnd_type, nid, running_no, file_format, option1, file_text_name
			PND1AReport50Bis pnd1aReportServ = new PND1AReport50Bis();
			String filePath = config.getPathImportCSV() + File.separator + pndType + File.separator;
			String pathFileMas = filePath + "PND1AS_MAS_" + nid + "_" + noOfSend + ".csv";
			String pathFileDet = filePath + "PND1AS_DET_" + nid + "_" + noOfSend + ".csv";
			String pathFileDetTax = filePath + "PND1AS_DET_TAX" + "_" + nid + "_" + noOfSend + ".csv";
			String pathFileSum = filePath + "PND1AS_SUM_" + nid + "_" + noOfSend + ".csv";
		
			ResourcesUtils.getPathExportSVS(config, pndType);
		
			// Clearing first matters because the final delete is skipped when an exception occurs,
			// so rows left by an earlier failed run are removed here.
			PND50BisService.deletePND12();
			logger.info(">>Read data and create bean.");
			// Step 1 main file (MAS)
			ArrayList<Pnd1ASMasBean> arrMasBean = FileUtils.readTextDelimitedtoArrayList(pathFileMas, "\\|");
			// Only the first MAS row is stored; an empty MAS file throws
			// IndexOutOfBoundsException, which the catch below logs.
			Pnd1ASMasBean pnd1asMasBean = arrMasBean.get(0);
			PND50BisService.insertPND1ASMasBis(pnd1asMasBean);
			//	Step 2 summary file (SUM)
			ArrayList<Pnd1ASSumBean> arrSumBean = FileUtils.readTextDelimitedtoArrayList(pathFileSum, "\\|");
			PND50BisService.insertPND1ASSumBis(arrSumBean);
			//	Step 2 Detail file (DET)
			ArrayList<Pnd1ASDetBean> arrDetBean = FileUtils.readTextDelimitedtoArrayList(pathFileDet, "\\|");
			PND50BisService.insertPND1ASDetBis(arrDetBean);
			//Step 2-1 Detail TAX
			ArrayList<Pnd1ASDetTaxBean> arrDetTaxBean = FileUtils.readTextDelimitedtoArrayList(pathFileDetTax, "\\|");
			PND50BisService.insertPND1ASDetTaxBis(arrDetTaxBean);
			//	ATT and CTL option 1 or3 only, NOT reading
			logger.info(">>> Calculating Tax PND1AS... ");
			//Calculate ใบรับรองภงด.1ก
			PND1AReport50Bis.processingBis50();
			
			ArrayList<PndDetDTO> listDet = new ArrayList<PndDetDTO>();
			ArrayList<SignatureDTO> listSign = new ArrayList<SignatureDTO>();
			
			logger.info(">>>> Create Withholding Tax Certificate PDF");
			int pdfFile = 1; 
			int startRow = 1;
			int endRow = PAGE_OF_PDF;
			
			//กรณีข้อมูลมีหารเศษลงตัว
			ArrayList<String> tmpNid = PND50BisService.getNidWhldFromTmpTax();
			int countTmpNid = tmpNid.size();
			int maxPdfFile = 0;
			int tmpModNid = 0 ;
			// For N entries there are ceil(N/500) chunks with N%500 rows in the last; N=1234 gives
			// 3 chunks covering rows 1-500, 501-1000 and 1001-1234.
			maxPdfFile = (int) Math.ceil((double)countTmpNid/PAGE_OF_PDF);
			tmpModNid =countTmpNid%PAGE_OF_PDF;
			// A single short chunk must end at its real count, e.g. N=120 gives rows 1-120, while
			// N=500 keeps endRow at 500.
			if (maxPdfFile ==1 && tmpModNid!=0){
				endRow=tmpModNid;
			}
			
			// A do-while always runs once, so with zero entries maxPdfFile is 0 yet one PDF is
			// still requested for rows 1-500.
			do{
				logger.info("Create pdf file = " + pdfFile + "/" + maxPdfFile);
				masPdfName = fileTextName+"_WTC"+pdfFile;
			//กรณีไม่เท่ากับ 1 ช่วง พิมพ์ที 
			if (pdfFile > 1 && pdfFile < maxPdfFile) {
				// Each later chunk starts right after the previous endRow; the first chunk keeps
				// its initial range of 1 to endRow.
				startRow = endRow + 1;
				endRow += PAGE_OF_PDF;
			}
			//กรณีเป็น ช่วง สุดท้าย พิมพ์ที
			if (pdfFile > 1 && pdfFile == maxPdfFile) {
				startRow = endRow + 1;
				// A remainder of 0 means the total divides evenly, so the last chunk is a full 500
				// rows.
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
					// Title and first name are joined with no space between them; only the first
					// name and surname are separated.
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
			// The one map is shared across chunks, and each key is overwritten on every pass;
			// pageLast holds the chunk's absolute last row.
			parameters.put("signaturePic", signPic);
			parameters.put("signFullname", signFullname);
			parameters.put("signJobPosition", signJobPosition);
			parameters.put("issueDate", issueDate);
			parameters.put("issueMonth", issueMonth);
			parameters.put("issueYear", issueYear);
			listDet = pnd1aReportServ.setDetailReport50Bis("\u0e20\u0e07\u0e141\u0e01\u0e1e", refDocNo, startRow, endRow,PAGE_OF_PDF);
			
			ReportUtils.createReport(pathSavePDF, masPdfName, masTemplate, parameters, listDet);
				
			}while(++pdfFile <= maxPdfFile);
			SVSFilesCreatorUtils.openExplorer(pathSavePDF);
			//delete data
			logger.info(">> Delete data and bean ");
			PND50BisService.deletePND12();
			logger.info("SWC Withholding Tax Certificate Complete");
			logger.info("# End Time : " + sdf.format(Calendar.getInstance().getTime()));
		} catch (Exception ex) {
			//save error to database
			try {
				// The failure is written to the SQLite process log only when fileTextName is
				// non-empty; if that write fails too, just a log line is added and the original
				// message is still logged.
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
