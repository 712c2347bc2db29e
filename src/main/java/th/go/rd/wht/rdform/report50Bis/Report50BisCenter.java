/*
 * Checks that the report step for one withholding tax text file has finished and then runs the
 * certificate generator for its PND type. main parses a seven-part underscore-separated file name,
 * sets up a log for that file, and reads the file's status from LoggerSQLite. Only the status
 * "Report|Complete" lets it call sendToTargetProcessReport50Bis. That method turns the PND type
 * into a PndTypeEnum and calls the matching report class's main with an eight-element argument
 * array.
 */
package th.go.rd.wht.rdform.report50Bis;

import java.io.IOException;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.SimpleLayout;

import th.go.rd.wht.rdform.log.LoggerSQLite;
import th.go.rd.wht.rdform.utils.FileUtils;
import th.go.rd.wht.rdform.utils.PndTypeEnum;
import th.go.rd.wht.rdform.utils.ProductInfo;

public class Report50BisCenter {

	private static final Logger logger = Logger.getRootLogger(); 

	public static void main(String [] args){
		String pndType = "";
		String nid = "";
		String noOfSend = "";
		String fileFormat = "csv";
		String [] fileNamePattern = null;
		String printFlag = "N";
		String taxYear = "";
		
		try{

			SimpleLayout simpleLayout = new SimpleLayout();            
			// The log is log/<name>.log with .txt swapped out, opened for appending on the root
			// logger, so output from the dispatched report class lands in the same file.
			FileAppender fileAppender = new FileAppender(simpleLayout, "log/" + args[0].replace(".txt", ".log") , true);
			fileAppender.setLayout(new PatternLayout("%m%n"));
			logger.addAppender(fileAppender);
			logger.info("----------------- ["+ ProductInfo.getProductVersion() +"] Start Process Withholding Tax Certificate --------------------");

			if (args.length == 1 || args.length ==2 ) {
				fileNamePattern= args[0].split("\\_");
				if(fileNamePattern.length !=  7){
					logger.info(FileUtils.getMsgIncorrectFileName(args[0]));
					System.exit(3);
				}
				fileNamePattern[6] = fileNamePattern[6].replace(".txt", "");
				
				// file name parts: [0] pnd type, [1] nid, [3] tax year, [6] number of send
				pndType = fileNamePattern[0];
				nid = fileNamePattern[1];
				taxYear = fileNamePattern[3];
				noOfSend = fileNamePattern[6]; 
				
				// Drops the leading zero from a send number below ten, for example "01" becomes
				// "1" while "12" stays. A non-numeric part throws NumberFormatException, which is
				// logged below as a wrong file name.
				if (noOfSend.length() > 1 && Integer.parseInt(noOfSend) <10){ // CASE PPPYYYY01 WILL BE PPPYYYY1
					noOfSend = noOfSend.substring(1);
				}
 

			}else{ 
				logger.info(FileUtils.getMsgIncorrectParam());
				System.exit(3);
			}

			logger.info("Pnd Type :: " + pndType);
			logger.info("National Identifier :: " + nid);
			logger.info("Number of send :: " + noOfSend);				
			logger.info("File Format :: " + fileFormat);
			logger.info("Print detail flag :: " + printFlag);

			// Check File Status from loggerDB  
			String fileStatus = null;

			try { 
				// Status is keyed by the file name without .txt, the same name the report classes
				// use when they record "Report|Error".
				fileStatus =  LoggerSQLite.getFileStatus(args[0].replace(".txt", "")); 
				logger.info("fileStatus :: " + fileStatus); 
			} catch (Exception e) {
				// A failed lookup leaves fileStatus null, which fails the check below, so no
				// report runs.
				logger.error("Cannot Get FileStatus :" + e.getMessage());
			}

			if("Report|Complete".equals(fileStatus)){  
				// The second argument is handed on as the signature id; Report50BisPND1A treats
				// "0" as no signature and skips its lookup.
				sendToTargetProcessReport50Bis(pndType, nid, noOfSend, fileFormat, printFlag, args[0], args[1],taxYear);
			}else{
				logger.info("Please, get report file ["+ args[0] +"] before this process.");
			}

			logger.info("----------------- ["+ ProductInfo.getProductVersion() +"] End Process Withholding Tax Certificate --------------------");


		} catch (ArrayIndexOutOfBoundsException ex) {
			logger.error("Exception : " + FileUtils.getMsgIncorrectParam() );
		} catch (IOException e){
			logger.error("File Not Found:" + args[0]);
		} catch(IndexOutOfBoundsException | NumberFormatException e){
			logger.error("Exception : " + FileUtils.getMsgIncorrectFileName(args[0]) ); 
		} 

	}

	public static void sendToTargetProcessReport50Bis(String pndType, String nid, String noOfSend, String fileFormat, String printDetOption,
			String fileName, String signId,String taxYear) {  
		String fileNameWithOutExtension = fileName.replace(".txt", "");
		// valueOf needs the exact constant name, so the first file-name part must match it letter
		// for letter. PND1 and PND3A are accepted but start nothing.
		switch(PndTypeEnum.valueOf(pndType)) {
		case PND1A: 
			// The element order must match the indexes each report main reads: type, nid, send
			// number, format, print flag, file name without extension, signature id, tax year.
			Report50BisPND1A.main(new String[]{pndType, nid, noOfSend, fileFormat, printDetOption, fileNameWithOutExtension, signId,taxYear });
			break;
		case PND1AS: 
			Report50BisPND1AS.main(new String[]{pndType, nid, noOfSend, fileFormat, printDetOption, fileNameWithOutExtension, signId, taxYear});
			break;
		case PND2: 
			Report50BisPND2.main(new String[]{pndType, nid, noOfSend, fileFormat, printDetOption, fileNameWithOutExtension, signId, taxYear});
			break;
		case PND2A: 
			Report50BisPND2A.main(new String[]{pndType, nid, noOfSend, fileFormat, printDetOption, fileNameWithOutExtension, signId, taxYear});
			break;
		case PND3: 
			Report50BisPND3.main(new String[]{pndType, nid, noOfSend, fileFormat, printDetOption, fileNameWithOutExtension, signId, taxYear});
			break;
		case PND53: 
			Report50BisPND53.main(new String[]{pndType, nid, noOfSend, fileFormat, printDetOption, fileNameWithOutExtension, signId, taxYear});
			break; 
		case PND1: 
		case PND3A: 
		default:
			break;

		} 

	} 
}
