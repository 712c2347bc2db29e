/*
 * Runs a command-line job that turns three pipe-delimited CSV exports for one PND53 submission
 * into withholding tax certificate PDFs. The CSV rows are loaded into the PND353 working tables,
 * which are cleared first. Tax is then calculated and the withholding NIDs are listed and split
 * into PDFs of up to PAGE_OF_PDF rows each. For every PDF the signer details and the row range go
 * into one shared parameter map, which is passed with the detail rows to the report template. The
 * tables are cleared again after the last PDF, and an exception inside the work is logged and the
 * file is marked as a report error.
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
import th.go.rd.wht.rdform.svs.bean.Pnd53DetBean;
import th.go.rd.wht.rdform.svs.bean.Pnd53DetTaxBean;
import th.go.rd.wht.rdform.svs.bean.Pnd53MasBean;
import th.go.rd.wht.rdform.utils.FileUtils;
import th.go.rd.wht.rdform.utils.ProxySetting;
import th.go.rd.wht.rdform.utils.ReportUtils;
import th.go.rd.wht.rdform.utils.ResourcesFactory;
import th.go.rd.wht.rdform.utils.ResourcesUtils;
import th.go.rd.wht.rdform.utils.SVSFilesCreatorUtils;
import th.go.rd.wht.rdform.utils.Tools;

public class Report50BisPND53 {
	private static final Logger  logger             = Logger.getRootLogger();
	/**
	 * Number of withholding NIDs per generated PDF; it sets the PDF count and every row range in
	 * main.
	 */
	private static int 					 PAGE_OF_PDF      = 500; 
	

	public static void main(String[] args) {
		ResourcesFactory config = new ResourcesFactory("config/config.xml");
		SimpleDateFormat sdf  = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		logger.info("# Start Time : " +sdf.format(Calendar.getInstance().getTime()));		
		// Eight positional arguments are expected; these reads sit outside the try, so a short
		// array throws without the error status being recorded.
		String pndType 	= args[0];
		String nid  		= args[1];
		String noOfSend = args[2];
		String fileFormat = args[3];
		String option   = args[4];
		String fileTextName   = args[5];   
		String signId         = args[6];   
		String taxYear        = args[7];
		String pathSavePDF 		= ResourcesUtils.getPathExportPdf(config,pndType);
		String masPdfName = fileTextName+"_WTC";
		String refDocNo   = "";
		
		File   masTemplate   = new File(ResourcesUtils.getPathSourceFileTemplateMas(config,"SVSR019")); 
		Map<String, Object> parameters = new HashMap<String, Object>();
		
		try {
			ProxySetting.setUpProxy();
			// The reference number is looked up by the same MAS file name that is later read from
			// the import folder, plus the tax year.
			refDocNo = PND50BisService.getRefDocNo("PND53_MAS_"+nid+"_"+noOfSend+".csv", taxYear);
			PND1AReport50Bis pnd1aReportServ = new PND1AReport50Bis();
			
			//Prepare data and import to DB
			String filePath = config.getPathImportCSV() + File.separator + pndType+ File.separator;
			String pathFileMas = filePath + "PND53_MAS_" + nid + "_" + noOfSend +".csv";
			String pathFileDet = filePath + "PND53_DET_" + nid + "_" + noOfSend +".csv";
			String pathFileDetTax = filePath + "PND53_DET_TAX_" + nid + "_" + noOfSend +".csv";
			ResourcesUtils.getPathExportSVS(config, pndType);
			
			
			//Delete pnd353 tables
			PND50BisService.deletePND353();		
					
			//Read text to bean array
			logger.info(">>Read data and create bean.");	
			ArrayList<Pnd53MasBean> arrMasBean = FileUtils.readTextDelimitedtoArrayList(pathFileMas,"\\|");
			// Only the first MAS row is stored; an empty file makes get(0) throw, which lands in
			// the catch below.
			Pnd53MasBean pnd53MasBean = arrMasBean.get(0);
			PND50BisService.insertPND53MasBis(pnd53MasBean);
			ArrayList<Pnd53DetBean> arrDetBean = FileUtils.readTextDelimitedtoArrayList(pathFileDet,"\\|");
			PND50BisService.insertPND53DetBis(arrDetBean);
			ArrayList<Pnd53DetTaxBean> arrDetTaxBean = FileUtils.readTextDelimitedtoArrayList(pathFileDetTax,"\\|");
			PND50BisService.insertPND53DetTaxBis(arrDetTaxBean);
			
			logger.info(">>> Calculating Tax PND53... ");
			// Runs once all three inserts are done and before the NID list is read.
			PND1AReport50Bis.processingBis50Pnd353();	
			ArrayList<PndDetDTO> listDet = new ArrayList<PndDetDTO>();
			ArrayList<SignatureDTO> listSign = new ArrayList<SignatureDTO>();
		    logger.info(">>>> Create Withholding Tax Certificate PDF");
            int pdfFile = 1;
            int startRow = 1;
            int endRow = PAGE_OF_PDF;
            ArrayList<String> tmpNid = PND50BisService.getNidWhldFromTmpTax();
            int countTmpNid = tmpNid.size();
            int maxPdfFile = 0;
            int tmpModNid  = 0;
            		// Example: 1200 NIDs give maxPdfFile = ceil(1200/500) = 3 and tmpModNid = 200,
            		// while 1000 NIDs give 2 and 0.
            		maxPdfFile =  (int) Math.ceil( (double) countTmpNid /  PAGE_OF_PDF );
            		tmpModNid  =  countTmpNid % PAGE_OF_PDF;
            // A single partial PDF ends at the count itself, e.g. 300 NIDs give rows 1 to 300; a
            // single full PDF keeps endRow at 500.
            if(maxPdfFile == 1 && tmpModNid != 0){
                endRow = tmpModNid;
               
            }
            do{
            	logger.info("Create pdf file = "+pdfFile+"/"+maxPdfFile);
        		// Each PDF gets its number appended, e.g. name_WTC1, name_WTC2, so the files of
        		// one run get distinct names.
        		masPdfName = fileTextName+"_WTC"+pdfFile;
                // Middle PDFs advance by a full block: with 1200 NIDs the second PDF covers rows
                // 501 to 1000.
                if(pdfFile > 1 && pdfFile < maxPdfFile){
                    startRow = endRow + 1;           
                    endRow =  endRow + PAGE_OF_PDF; 
                    
                }
                // The last of several PDFs takes the remainder, so with 1200 NIDs the third covers
                // rows 1001 to 1200.
                if(pdfFile >1 && pdfFile == maxPdfFile ) {
                    startRow = endRow + 1;           
                    //A full last page has no remainder
                    endRow =  endRow + (tmpModNid != 0 ? tmpModNid : PAGE_OF_PDF); 
                    
                }
            	String signPic ="default.png";
            	String signFullname ="";
            	String signJobPosition ="";
            	String issueDate ="";
            	String issueMonth ="";
            	String issueYear ="";
            	// A signId of "0" means no signer, leaving the placeholder image and empty text;
            	// otherwise the lookup is repeated for every PDF and only its first record is
            	// used.
            	if(!"0".equals(signId)){
        	    	listSign = pnd1aReportServ.getDataSignature(signId);
        	    	if(listSign.size()>0) {    		     	 
        	    	     signPic = Tools.chkNull(listSign.get(0).getFileName());
        	    	     // An empty file name also falls back to the placeholder image.
        	    	     if (signPic.equals("")){signPic = "default.png";}  
        	    	     signFullname = listSign.get(0).getTitleName()+listSign.get(0).getFirstName()+" "+listSign.get(0).getSurName();	
        	    	     signJobPosition = listSign.get(0).getJobPosition();
        	    	     issueDate  = listSign.get(0).getIssueDate();
        	    	     issueMonth = listSign.get(0).getIssueMonth();
        	    	     issueYear  = listSign.get(0).getIssueYear();
        	    	}
            	}
            	
            	
            	
            	
            	// The same map serves every PDF; each key is overwritten here on every pass, so no
            	// value carries over from the previous PDF.
            	parameters.put("pageLast", endRow);	
            	parameters.put("signaturePic", signPic);
            	parameters.put("signFullname", signFullname);
            	parameters.put("signJobPosition", signJobPosition);
            	parameters.put("issueDate", issueDate);
            	parameters.put("issueMonth", issueMonth);
            	parameters.put("issueYear", issueYear); 		
        		// Fetches the detail rows startRow to endRow for this PDF, tagged with the
        		// reference number taken from the MAS file.
        		listDet=pnd1aReportServ.setDetailReportPND353Bis("ภงด53",refDocNo,startRow, endRow, PAGE_OF_PDF);
        		ReportUtils.createReport( pathSavePDF,masPdfName, masTemplate, parameters,listDet);
        	   
            }while(++pdfFile <= maxPdfFile);
    		SVSFilesCreatorUtils.openExplorer(pathSavePDF);
    		logger.info(">> Delete data and bean ");			
			// Clears the working tables again; this is reached only when every PDF was written,
			// since an exception jumps straight to the catch.
			PND50BisService.deletePND353();
			
			logger.info("SWC Withholding Tax Certificate Complete");
    		logger.info("# End Time : "+sdf.format(Calendar.getInstance().getTime()));
			
		} catch (Exception ex) {
			// The status write is guarded on its own, so a failure there is only logged and the
			// original error is still logged below; it is skipped when fileTextName is empty.
			try{
				if(!"".equals(fileTextName))LoggerSQLite.InsertProcess(fileTextName, "Report|Error");
	    	}catch(Exception e){
	    		logger.error("Cannot update FileStatus");
	    	}
			logger.error("<< Exception while create WTC report >> , " + ex.getMessage());			
			
		}

	}

}
