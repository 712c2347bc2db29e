/*
 * Loads a pipe-delimited fund detail file into storage from the command line. main takes a single
 * file name, splits it on underscores into file type, PND type, national identifier and tax year,
 * sets up a log for that file, and passes the PND type, identifier and name to saveDataFund.
 * saveDataFund reads the file from transform/<pndType>/ into FundDetailBean rows and inserts them
 * through PND50BisService, using the form code that getFormCodeTh derives from the PND type.
 */
package th.go.rd.wht.rdform.report50Bis;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.SimpleLayout;

import th.go.rd.wht.rdform.report50Bis.service.PND50BisService;
import th.go.rd.wht.rdform.svs.bean.FundDetailBean;
import th.go.rd.wht.rdform.utils.FileUtils;
import th.go.rd.wht.rdform.utils.ProductInfo;
import th.go.rd.wht.rdform.utils.ResourcesFactory;

public class FundDetail {

	private static final Logger logger = Logger.getRootLogger(); 

	public static void main(String [] args) throws IOException{

		String [] fileNamePattern = null;
		try{

			SimpleLayout simpleLayout = new SimpleLayout();            
			// The log goes to log/ under the input name with .csv swapped for .log. It is opened
			// for appending, so a rerun on the same file adds to the same log, and because it is
			// attached to the root logger every logger call in this process writes there.
			FileAppender fileAppender = new FileAppender(simpleLayout, "log/" + args[0].replace(".csv", ".log") , true);
			// Replacing the simple layout with this pattern makes each line carry only the message
			// text.
			fileAppender.setLayout(new PatternLayout("%m%n"));
			logger.addAppender(fileAppender);
			logger.info("----------------- ["+ ProductInfo.getProductVersion() +"] Start Process Load Data Fund --------------------");

			String fileType = "";
			String pndType = "";
			String nid = "";
			String taxYear = "";

			if (args.length == 1) {
				fileNamePattern= args[0].split("\\_");
				// A name such as TYPE_PND3_NID_YEAR.csv splits into exactly four parts; any other
				// count is logged and the process exits with status 3.
				if(fileNamePattern.length !=  4){
					logger.info(FileUtils.getMsgIncorrectFileName(args[0]));
					System.exit(3);
				}
				// Only the last part carries the extension, so stripping it there leaves the bare
				// tax year.
				fileNamePattern[3] = fileNamePattern[3].replace(".csv", "");
				fileType = fileNamePattern[0]; 
				pndType = fileNamePattern[1];
				nid = fileNamePattern[2];
				taxYear = fileNamePattern[3];
			}else{  
				logger.info(FileUtils.getMsgIncorrectParam());
				System.exit(3);
			}

			logger.info("File Type :: " + fileType);
			logger.info("Pnd Type :: " + pndType);
			logger.info("National Identifier :: " + nid);				
			logger.info("Tax Year :: " + taxYear);

			saveDataFund(pndType, nid, taxYear, args[0]);

			logger.info("----------------- ["+ ProductInfo.getProductVersion() +"] End Process Load Data Fund --------------------");


		} catch (ArrayIndexOutOfBoundsException ex) {
			// A missing argument ends here. ArrayIndexOutOfBoundsException is caught before its
			// parent IndexOutOfBoundsException.
			logger.error("Exception : " + FileUtils.getMsgIncorrectParam() );
		} catch (IOException e){
			logger.error("File Not Found:" + args[0]);
		} catch(IndexOutOfBoundsException e){
			logger.error("Exception : " + FileUtils.getMsgIncorrectFileName(args[0]) ); 
		} 
	}

	public static void saveDataFund(String pndType, String nid, String taxYear, String fileName) { 
		ResourcesFactory config = new ResourcesFactory("config/config.xml"); 
		PND50BisService pndService = new PND50BisService();
		// The path is relative to the working directory: transform, then the PND type, then the
		// file name exactly as given.
		String filePath = "transform" + File.separator + pndType +  File.separator;          
		String pathFileFund = filePath + fileName;
		try { 
				ArrayList<FundDetailBean> arrFundDetBean  = FileUtils.readTextDelimitedtoArrayList(pathFileFund,"\\|");
				PND50BisService.insertDataFund(arrFundDetBean, getFormCodeTh(pndType), nid, fileName);
		} catch (Exception ex) {
			// Read and insert errors are logged and not rethrown, so main still logs its end line
			// after a failed load.
			logger.error("<< Exception while save data Fund  >> , " + ex.getMessage());
		}
	}

	/**
	 * Compares without case, so "pnd1a" also matches; a value not listed, such as "PND54", is
	 * returned unchanged as the form code.
	 */
	private static String getFormCodeTh(String pndType) {
		String formCode = pndType;
		if(pndType.equalsIgnoreCase("PND1")){
			formCode = "ภงด1";
		}else if(pndType.equalsIgnoreCase("PND1A")){
			formCode = "ภงด1ก";
		}else if(pndType.equalsIgnoreCase("PND1AS")){
			formCode = "ภงด1กพ";
		}else if(pndType.equalsIgnoreCase("PND2")){
			formCode = "ภงด2";
		}else if(pndType.equalsIgnoreCase("PND2A")){
			formCode = "ภงด2ก";
		}else if(pndType.equalsIgnoreCase("PND3")){
			formCode = "ภงด3";
		}else if(pndType.equalsIgnoreCase("PND3A")){
			formCode = "ภงด3ก";
		}else if(pndType.equalsIgnoreCase("PND53")){
			formCode = "ภงด53";
		}

		return formCode;
	}
	
	 
}
