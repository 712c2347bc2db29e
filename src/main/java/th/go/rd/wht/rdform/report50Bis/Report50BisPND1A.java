/*
 * Builds PND1A withholding tax certificate PDFs in batches of up to PAGE_OF_PDF rows. main clears
 * the working tables and loads the MAS, SUM, DET and DET_TAX CSV files for the given identifier
 * and send number into them. It then runs the tax calculation and pages through the withholding
 * identifiers from the temporary tax data, filling a report template once per batch. The tables
 * are cleared again after the last PDF, and any exception marks the file "Report|Error" in
 * LoggerSQLite.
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
import th.go.rd.wht.rdform.svs.bean.Pnd1ADetBean;
import th.go.rd.wht.rdform.svs.bean.Pnd1ADetTaxBean;
import th.go.rd.wht.rdform.svs.bean.Pnd1AMasBean;
import th.go.rd.wht.rdform.svs.bean.Pnd1ASumBean;
import th.go.rd.wht.rdform.utils.FileUtils;
import th.go.rd.wht.rdform.utils.ProxySetting;
import th.go.rd.wht.rdform.utils.ReportUtils;
import th.go.rd.wht.rdform.utils.ResourcesFactory;
import th.go.rd.wht.rdform.utils.ResourcesUtils;
import th.go.rd.wht.rdform.utils.SVSFilesCreatorUtils;
import th.go.rd.wht.rdform.utils.Tools;

public class Report50BisPND1A {

	private static final Logger logger = Logger.getRootLogger();
	/**
	 * Rows per PDF; it sets both the number of files and the row window handed to the detail
	 * query.
	 */
	private static int PAGE_OF_PDF = 500;	
	
	public static void main(String[] args) {   
		ResourcesFactory config = new ResourcesFactory("config/config.xml");

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		logger.info("# Start Time : " + sdf.format(Calendar.getInstance().getTime()));
		
		// Argument positions follow the array built in Report50BisCenter.
		String pndType = args[0];
		String nid = args[1];
		String noOfSend = args[2];
		String fileFormat = args[3];
		String option = args[4]; // printDetailFlag
		String fileTextName = args[5];
		
		/**Footer **/
		String signId = args[6];
		String taxYear = args[7];
		String pathSavePDF = ResourcesUtils.getPathExportPdf(config, pndType);
		String masPdfName = fileTextName + "_WTC";
		String refDocNo = "";
		Map<String, Object> parameters = new HashMap<String, Object>();
		
		
		File masTemplate = new File(ResourcesUtils.getPathSourceFileTemplateMas(config, "SVSR019"));
		try { 
			ProxySetting.setUpProxy();
			// The reference number is looked up by the MAS file name and the tax year.
			refDocNo = PND50BisService.getRefDocNo("PND1A_MAS_"+ nid +"_"+ noOfSend+".csv", taxYear);
			PND1AReport50Bis pnd1aReportServ = new PND1AReport50Bis();
			
			// All four inputs sit in the import folder under the PND type and share the suffix
			// _<nid>_<noOfSend>.csv.
			String filePath = config.getPathImportCSV() + File.separator + pndType +  File.separator;          
			String pathFileMas = filePath + "PND1A_MAS_"+ nid +"_"+ noOfSend +".csv";
			String pathFileDet = filePath + "PND1A_DET_"+ nid +"_"+ noOfSend +".csv";
			String pathFileDetTax = filePath + "PND1A_DET_TAX_"+ nid +"_"+ noOfSend +".csv";
			String pathFileSum = filePath + "PND1A_SUM_"+ nid +"_"+ noOfSend +".csv";
			ResourcesUtils.getPathExportSVS(config, pndType);
			
			// PND Details          
			PND50BisService.deletePND12();

			logger.info(">>Read data and create bean."); 
			/**************** PND MAS ****************/
			ArrayList<Pnd1AMasBean> arrMasBean  = FileUtils.readTextDelimitedtoArrayList(pathFileMas,"\\|");            
			// Only the first MAS row is used; an empty file throws here and ends in the error
			// handler.
			Pnd1AMasBean pnd1aMasBean = arrMasBean.get(0);  
			PND50BisService.insertPND1AMasBis(pnd1aMasBean);
			
			/**************** PND SUM ****************/
			ArrayList<Pnd1ASumBean> arrSumBean  = FileUtils.readTextDelimitedtoArrayList(pathFileSum,"\\|");
			PND50BisService.insertPND1ASumBis(arrSumBean);

			/**************** PND DET ****************/ 
			ArrayList<Pnd1ADetBean> arrDetBean  = FileUtils.readTextDelimitedtoArrayList(pathFileDet,"\\|"); 
			PND50BisService.insertPND1ADetBis(arrDetBean);
			
			/**************** PND DET TAX ****************/ 
			ArrayList<Pnd1ADetTaxBean> arrDetTaxBean  = FileUtils.readTextDelimitedtoArrayList(pathFileDetTax,"\\|");
			PND50BisService.insertPND1ADetTaxBis(arrDetTaxBean);
			
			logger.info(">>> Calculating Tax PND1A... ");
			PND1AReport50Bis.processingBis50();

			ArrayList<PndDetDTO> listDet = new ArrayList<PndDetDTO>();
			ArrayList<SignatureDTO> listSign = new ArrayList<SignatureDTO>();

			/**************** start create pdf **************** */ 

			logger.info(">>>> Create Withholding Tax Certificate PDF"); 
			int pdfFile = 1;
			int startRow = 1;
			int endRow = PAGE_OF_PDF;

			ArrayList<String> tmpNid = PND50BisService.getNidWhldFromTmpTax();
			int countTmpNid = tmpNid.size();
			int maxPdfFile = 0;
			int tmpModNid = 0;
			// Example with 1200 identifiers: maxPdfFile is 3 and tmpModNid is 200, giving rows
			// 1-500, 501-1000 and 1001-1200. With 1000 identifiers tmpModNid is 0, so the last
			// file takes a full 500.
			maxPdfFile = (int) Math.ceil((double)countTmpNid / PAGE_OF_PDF);
			tmpModNid = countTmpNid%PAGE_OF_PDF;

			// A single partial batch, such as 300 identifiers, ends the only file at row 300
			// instead of 500.
			if(maxPdfFile==1 && tmpModNid != 0) {
				endRow = tmpModNid;
			}

			// The do-while always runs once, so with no identifiers maxPdfFile is 0 and one file
			// covering rows 1 to 500 is still made.
			do 
			{ 
				logger.info("Create pdf file = "+ pdfFile +"/"+ maxPdfFile); 
				masPdfName = fileTextName + "_WTC"+ pdfFile;

				// File 1 keeps the starting window. Each middle file moves it up by a full 500,
				// and the last file by the remainder, or by 500 when the count divides evenly.
				if((pdfFile >1) && (pdfFile < maxPdfFile)) {
					startRow = endRow + 1;
					endRow  = endRow + PAGE_OF_PDF;
				}
				if((pdfFile >1) && (pdfFile == maxPdfFile)) {
					startRow = endRow + 1;
					endRow = endRow + (tmpModNid != 0 ? tmpModNid : PAGE_OF_PDF);
				}

				String signPic = "default.png";
				String signFullname = "";
				String signJobPosition = "";
				String issueDate = "";
				String issueMonth = "";
				String issueYear = "";
				
				// A signId of "0" skips the lookup and keeps the defaults: default.png and a blank
				// name, position and issue date.
				if(!"0".equals(signId)){
					listSign = pnd1aReportServ.getDataSignature(signId);
					if(listSign.size()>0){
						signPic = Tools.chkNull(listSign.get(0).getFileName());
						// An empty file name in the signature record also falls back to
						// default.png.
						if (signPic.equals("")) {
							signPic = "default.png";
						}
						signFullname = listSign.get(0).getTitleName()+listSign.get(0).getFirstName()+" "+listSign.get(0).getSurName();
						signJobPosition = listSign.get(0).getJobPosition();
						issueDate = listSign.get(0).getIssueDate();
						issueMonth = listSign.get(0).getIssueMonth();
						issueYear = listSign.get(0).getIssueYear();
					}
				}

				// The same map is reused for every file, so each key is put again on each pass;
				// pageLast is the last row of this batch.
				parameters.put("pageLast",endRow);
				parameters.put("signaturePic", signPic);
				parameters.put("signFullname", signFullname);
				parameters.put("signJobPosition", signJobPosition);
				parameters.put("issueDate", issueDate);
				parameters.put("issueMonth", issueMonth);
				parameters.put("issueYear", issueYear);
				 
				// Fetches the detail rows for this batch's window, startRow to endRow, using the
				// form code string and the reference number.
				listDet = pnd1aReportServ.setDetailReport50Bis("ภงด1ก" ,refDocNo, startRow, endRow, PAGE_OF_PDF);

				// Each batch writes its own file, named after the text file plus _WTC and the
				// batch number, into the export folder.
				ReportUtils.createReport(pathSavePDF, masPdfName, masTemplate, parameters, listDet);

				//next Pdf file if need
				pdfFile++;
			} while (pdfFile <= maxPdfFile); 
			
			SVSFilesCreatorUtils.openExplorer(pathSavePDF);

			logger.info(">> Delete data and bean "); 
			// Clears the working tables again; this is reached only when every step above
			// succeeded.
			PND50BisService.deletePND12();
			logger.info("SWC Withholding Tax Certificate Complete");
			/**************** end create pdf **************** */

			logger.info("# End Time : " + sdf.format(Calendar.getInstance().getTime()));
		} catch (Exception ex) { 
			try {
				// Writing "Report|Error" here means Report50BisCenter will not start a certificate
				// run for this file until its status is "Report|Complete" again.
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
