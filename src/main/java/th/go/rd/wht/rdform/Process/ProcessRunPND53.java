/*
 * Does for PND53 what the PND3A runner does: it reads a master CSV, then batches of detail and
 * detail tax CSV rows by FORM_SEQ, and writes a multi-file data set batch by batch. Pass state is
 * shared through locals and through the static FileUtils fields maxArrayRecord, lastPageNo and
 * lastSeqNo. A single control file follows, written with SVSUtils. The zip is then uploaded with
 * the master totals, and one reference row is inserted for each of the three source files, using
 * the master row's tax month.
 */
package th.go.rd.wht.rdform.Process;

import java.io.File;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Logger;

import th.go.rd.wht.rdform.log.LoggerSQLite;
import th.go.rd.wht.rdform.svs.bean.Pnd53DetBean;
import th.go.rd.wht.rdform.svs.bean.Pnd53DetTaxBean;
import th.go.rd.wht.rdform.svs.bean.Pnd53MasBean;
import th.go.rd.wht.rdform.svs.bean.WhtForm;
import th.go.rd.wht.rdform.svs.bean.WhtFormDetail;
import th.go.rd.wht.rdform.svs.bean.WhtFormMapper;
import th.go.rd.wht.rdform.utils.FileUtils;
import th.go.rd.wht.rdform.utils.ProxySetting;
import th.go.rd.wht.rdform.utils.ResourcesFactory;
import th.go.rd.wht.rdform.utils.ResourcesUtils;
import th.go.rd.wht.rdform.utils.SVSUtils;
import th.go.rd.wht.rdform.utils.SVSUtilsMultiDatafiles;

public class ProcessRunPND53 {
	private final static Logger logger = Logger.getRootLogger();
	/**
	 * Needs five arguments: type, NID, send number, file format and a folder path ending in a
	 * separator. A sixth argument, if present, is the status name logged to SQLite.
	 */
	public static void main(String[] args){
		logger.info(">>> ProcessRunPND53");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	    logger.info("# Start Time : " + sdf.format(Calendar.getInstance().getTime()));
	    String fileTextName = "";
		try {			
			// Proxy setting
			ProxySetting.setUpProxy();							
			ResourcesFactory config = new ResourcesFactory("config/config.xml");
			
			// Read up to 25,000 detail records per pass, each detail can have multiple tax 
			int maxArrayRecordDet 		= 25000;
			// 3 × 25,000 gives a tax row cap of 75,000 per pass.
			int maxArrayRecordDetTax 	= (3 * maxArrayRecordDet);
			
			// Run parameters
			String pndType 		= args[0];
			String nid 			= args[1];
			String noOfSend 	= args[2];
			String fileFormat 	= args[3];
			String pathFileFolder = args[4];
			if(args.length>=6)
				fileTextName = args[5];
			
			int startReadRecordDet = 0;
			int countDetRecord = 0;
			int countDetTaxRecord = 0;
			// Starts at 2 and rises once for every 125,000 details counted, so each data file
			// index covers five passes of 25,000.
			int dataFilesIndex = 2;
			int fraction = 0;
			// The page and sequence numbers are fed back from FileUtils after every non-empty
			// detail batch, so numbering runs on across data files instead of restarting.
			int tmpPageNo = 1;
			int tmpSeqNo = 0;
			
			// Read text file
			String pathFileMas = pathFileFolder + "PND53_MAS_" + nid + "_" + noOfSend + ".csv"; // PND53_MAS_<NID>_<noSend>.csv
			String pathFileDet = pathFileFolder + "PND53_DET_" + nid + "_" + noOfSend + ".csv"; // PND53_DET_<NID>_<noSend>.csv
			String pathFileDetTax = pathFileFolder + "PND53_DET_TAX_" + nid + "_" + noOfSend + ".csv"; // PND53_DET_TAX_<NID>_<noSend>.csv
			
			String svsDataFile = "";
			String tmpsvsDataFile = "";
			String pathSaveSvs = ResourcesUtils.getPathExportSVS(config, pndType);
			
			//Read text delimited file to data holder array list
			ArrayList<Pnd53MasBean> arrMasBean = FileUtils.readTextDelimitedtoArrayList(pathFileMas, "\\|");
			
			// An empty master file makes this get throw, and the run is then logged as an error.
			Pnd53MasBean pnd53MasBean = arrMasBean.get(0);				
			
			// Once a batch turns this to "0", later batches are no longer checked, so the flag
			// records whether any batch matched.
			String chkBitData = "1";
			
			ArrayList<WhtFormDetail> arrWhtFormDetail 	= MapWhtFormDetail(pnd53MasBean);
						
			logger.info(">>> Create Data file");
			
			// The loop runs until the writer's first returned element is null, and a pass with no
			// detail rows leaves the counters and start position unchanged.
			do{
				
				// Prepare the data for one data file
				// Load dettax records starting from the current form_seq
				FileUtils.maxArrayRecord = maxArrayRecordDetTax;
				// The static cap was just set to the tax limit; it must be changed back before the
				// detail read below, because both reads use the same field.
				ArrayList<Pnd53DetTaxBean> arrDetTaxBean = FileUtils.readTextDelimitedSeqNotoArrayList(new File(pathFileDetTax), "\\|",startReadRecordDet);
				// Load det records starting from the current form_seq
				FileUtils.maxArrayRecord = maxArrayRecordDet;
				ArrayList<Pnd53DetBean> arrDetBean = FileUtils.readTextDelimitedSeqNotoArrayList(new File(pathFileDet), "\\|",startReadRecordDet);
				
				//Chk Bit data
				if(chkBitData ==  "1")
					chkBitData = chkBit(arrDetBean);
				
				String[] returnDataFile = SVSUtilsMultiDatafiles.writeDataFilePND53Multifiles(pathSaveSvs, pnd53MasBean, arrDetBean, arrDetTaxBean, dataFilesIndex, tmpPageNo, tmpSeqNo);
	 			
				tmpsvsDataFile = returnDataFile[0];
				
				// Keep the last data file that was written
				if (tmpsvsDataFile != null) {
					svsDataFile = tmpsvsDataFile;
				}
				
				if(arrDetBean.size() > 0){
					Pnd53DetBean lastPnd53DetBean	= arrDetBean.get(arrDetBean.size()-1);
					// Resuming at last FORM_SEQ + 1 means detail and tax reads both skip the rows
					// already written.
					startReadRecordDet 		= (Integer.parseInt(lastPnd53DetBean.getFORM_SEQ()) + 1);
					countDetRecord			= countDetRecord + arrDetBean.size();
					
					// Example: 25,000 details per pass reach 125,000 on the fifth pass, so
					// fraction is 0 and dataFilesIndex rises from 2 to 3.
					fraction = countDetRecord % (maxArrayRecordDet * 5);	// Number of data file fraction
					
					if(fraction == 0){
						dataFilesIndex ++;
					}
					tmpPageNo 	= FileUtils.lastPageNo;
					tmpSeqNo 	= FileUtils.lastSeqNo;
				}
				
				if(arrDetTaxBean.size() > 0){
					// The tax total adds the count the writer reports in its second element, not
					// the size of the batch read.
					countDetTaxRecord	= countDetTaxRecord + Integer.parseInt(returnDataFile[1]);
				}
	    		
			}while(tmpsvsDataFile != null);
		
			// If the last non-empty batch ended exactly on a 125,000 boundary, the extra increment
			// is taken back before the index is passed on.
			if(fraction == 0){
				dataFilesIndex --;
			}
			
			logger.info(">>> Create Control file");		
			// The totals accumulated over all passes go into the control file.
			String svsCtrlFile = SVSUtils.writeControlFilePND53(pathSaveSvs, pnd53MasBean, countDetRecord, countDetTaxRecord);
			
			// Zipping files
			String pathFolderZip = ResourcesUtils.getPathExportZip(config, pndType);
			
			// Get reference from config
			String refRegNo = config.getRegRefNo();

			WhtForm whtForm  = WhtFormMapper.setWhtForm(pnd53MasBean, pndType, refRegNo);
			whtForm.setWhtFormDetail(arrWhtFormDetail);
						
			whtForm.setSenderName(ProcessRunCenter.getRegisterName(whtForm.getSenderTin()));
						
			// NO_OF_CASE, TOT_AMT and GTOT_TAX must parse as numbers, or the upload step is never
			// reached.
			String pathZipFile = SVSUtilsMultiDatafiles.createAndUploadSVSMutiDataFiles(config, nid, svsDataFile, svsCtrlFile, pathFolderZip, pathSaveSvs, Double.parseDouble(pnd53MasBean.getNO_OF_CASE()), Double.parseDouble(pnd53MasBean.getTOT_AMT()), Double.parseDouble(pnd53MasBean.getGTOT_TAX()), dataFilesIndex, refRegNo, whtForm, chkBitData);
			
			// Each of the three source file names is stored against the same zip name, with the
			// tax month taken from the master row.
			SVSUtils.insertSwcRefDocNoData(whtForm, pnd53MasBean.getNID(), pnd53MasBean.getTAX_YEAR(), pnd53MasBean.getTAX_MONTH(), pnd53MasBean.getFORM_TYPE(), new File(pathZipFile).getName(), new File(pathFileMas).getName(), pndType, fileFormat);	
			SVSUtils.insertSwcRefDocNoData(whtForm, pnd53MasBean.getNID(), pnd53MasBean.getTAX_YEAR(), pnd53MasBean.getTAX_MONTH(), pnd53MasBean.getFORM_TYPE(), new File(pathZipFile).getName(), new File(pathFileDet).getName(), pndType, fileFormat);
			SVSUtils.insertSwcRefDocNoData(whtForm, pnd53MasBean.getNID(), pnd53MasBean.getTAX_YEAR(), pnd53MasBean.getTAX_MONTH(), pnd53MasBean.getFORM_TYPE(), new File(pathZipFile).getName(), new File(pathFileDetTax).getName(), pndType, fileFormat);	
			//Update process status
			if(!"".equals(fileTextName))
				LoggerSQLite.InsertProcess(fileTextName, "Upload|Complete");
			
			logger.info("SWC Upload Complete");
			logger.info("# End Time : " + new Timestamp(new Date().getTime()).toString());
			
		} catch (Exception ex) {
			// The error status write has its own try, so a SQLite failure only adds a log line and
			// the original failure is still reported.
			try {
				if(!"".equals(fileTextName))
					LoggerSQLite.InsertProcess(fileTextName, "Upload|Error");
			} catch (Exception e) {
				logger.error("Cannot update FileStatus");
			}
			
			logger.error("<< Exception while running PND53 >> , " + ex.getMessage());
			
		}
	}
	
	/**
	 * Scans the batch and returns "0" on the first NID_WHLD that is thirteen zeros; "1" means none
	 * matched or the batch was empty.
	 */
	private static String chkBit(ArrayList<Pnd53DetBean> arrDetBean) {		

		for (Pnd53DetBean line : arrDetBean) {
			if(line.getNID_WHLD().equals("0000000000000"))
				return "0";
		}
					
		return "1";
	}
	
	/**
	 * Builds the single WhtFormDetail from the master row's section 3, 65 and 69 values.
	 */
	private static ArrayList<WhtFormDetail> MapWhtFormDetail(Pnd53MasBean pnd53MasBean){
		ArrayList<WhtFormDetail> data = new ArrayList<WhtFormDetail>();
		WhtFormDetail tmp = new WhtFormDetail();
		tmp.setSECTION3(pnd53MasBean.getSECTION3());
		tmp.setSECTION65(pnd53MasBean.getSECTION65());
		tmp.setSECTION69(pnd53MasBean.getSECTION69());
		
		data.add(tmp);
		
		return data;
	}  
	
}
