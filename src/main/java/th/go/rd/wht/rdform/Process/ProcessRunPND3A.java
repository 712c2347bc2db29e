/*
 * Builds and uploads a PND3A filing from three pipe-delimited CSV files: a master file, a detail
 * file and a detail tax file. main takes the first master row, then reads detail and tax rows in
 * batches keyed by FORM_SEQ. Each batch goes to SVSUtilsMultiDatafiles to write a data file, and
 * the page number, sequence number and data file index carry over from one pass to the next. After
 * the loop it writes a control file, builds a WhtForm, zips and uploads the files, and records one
 * reference per source file.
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
import th.go.rd.wht.rdform.svs.bean.Pnd3DetBean;
import th.go.rd.wht.rdform.svs.bean.Pnd3DetTaxBean;
import th.go.rd.wht.rdform.svs.bean.Pnd3MasBean;
import th.go.rd.wht.rdform.svs.bean.WhtForm;
import th.go.rd.wht.rdform.svs.bean.WhtFormDetail;
import th.go.rd.wht.rdform.svs.bean.WhtFormMapper;
import th.go.rd.wht.rdform.utils.FileUtils;
import th.go.rd.wht.rdform.utils.ProxySetting;
import th.go.rd.wht.rdform.utils.ResourcesFactory;
import th.go.rd.wht.rdform.utils.ResourcesUtils;
import th.go.rd.wht.rdform.utils.SVSUtils;
import th.go.rd.wht.rdform.utils.SVSUtilsMultiDatafiles;

public class ProcessRunPND3A {
	private final static Logger logger = Logger.getRootLogger();
	
	/**
	 * args[0..4] must hold pndType, nid, noOfSend, fileFormat and the folder, and args[5] may hold
	 * a status name. The folder is joined directly to the file names, so it needs its trailing
	 * separator. Missing arguments throw inside the try and end in the error branch.
	 */
	public static void main(String[] args){
		logger.info(">>> ProcessRunPND3A");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	    logger.info("# Start Time : " + sdf.format(Calendar.getInstance().getTime()));
	    String fileTextName = "";
	    
		try {			
			ProxySetting.setUpProxy();							
			ResourcesFactory config = new ResourcesFactory("config/config.xml");
			
			// Read up to 25,000 detail records per pass
			int maxArrayRecordDet 		= 25000; 
			// Tax rows may reach three times the detail cap, 75,000 per pass, which leaves room
			// for several tax rows per detail.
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
			// Passed to the data file writer, and stepped up each time the running detail count
			// reaches a multiple of 125,000, which is five full passes.
			int dataFilesIndex = 2;
			int fraction = 0;
			int tmpPageNo = 1;
			int tmpSeqNo = 0;
			
			// Read text file
			String pathFileMas = pathFileFolder + "PND3A_MAS_" + nid + "_" + noOfSend + ".csv"; // PND3A_MAS_<NID>_<noSend>.csv
			String pathFileDet = pathFileFolder + "PND3A_DET_" + nid + "_" + noOfSend + ".csv"; // PND3A_DET_<NID>_<noSend>.csv
			String pathFileDetTax = pathFileFolder + "PND3A_DET_TAX_" + nid + "_" + noOfSend + ".csv"; // PND3A_DET_TAX_<NID>_<noSend>.csv
			
			String svsDataFile = "";
			String tmpsvsDataFile = "";
			String pathSaveSvs = ResourcesUtils.getPathExportSVS(config, pndType);
			
			
			//Read text delimited file to data holder array list
			ArrayList<Pnd3MasBean> arrMasBean = FileUtils.readTextDelimitedtoArrayList(pathFileMas, "\\|");
			
			// Only the first master row is used; an empty master file throws here and ends in the
			// catch.
			Pnd3MasBean pnd3MasBean = arrMasBean.get(0);	
			
			String chkBitData = "1";
			
			ArrayList<WhtFormDetail> arrWhtFormDetail 	= MapWhtFormDetail(pnd3MasBean);
			
			logger.info(">>> Create Data file");
			// Each pass hands one batch to the writer. The loop stops once the writer returns a
			// null file name, and svsDataFile keeps the last non-null name for the upload.
			do{
				
				// Prepare the data for one data file
				// Load dettax records starting from the current form_seq
				FileUtils.maxArrayRecord = maxArrayRecordDetTax;
				// FileUtils.maxArrayRecord is a single static cap shared by both reads, so it is
				// reset before each one. Both reads start at the same FORM_SEQ, so a batch of tax
				// rows lines up with its details.
				ArrayList<Pnd3DetTaxBean> arrDetTaxBean = FileUtils.readTextDelimitedSeqNotoArrayList(new File(pathFileDetTax), "\\|",startReadRecordDet);
				// Load det records starting from the current form_seq
				FileUtils.maxArrayRecord = maxArrayRecordDet;
				ArrayList<Pnd3DetBean> arrDetBean = FileUtils.readTextDelimitedSeqNotoArrayList(new File(pathFileDet), "\\|",startReadRecordDet);
				
				//chk Bit data
				if(chkBitData ==  "1")
					chkBitData = chkBit(arrDetBean);
				
				String[] returnDataFile = SVSUtilsMultiDatafiles.writeDataFilePND3AMultifiles(pathSaveSvs, pnd3MasBean, arrDetBean, arrDetTaxBean, dataFilesIndex, tmpPageNo, tmpSeqNo);
				
				tmpsvsDataFile = returnDataFile[0];
				
				// Keep the last data file that was written
				if (tmpsvsDataFile != null) {
					svsDataFile = tmpsvsDataFile;
				}
				
				if(arrDetBean.size() > 0){
					Pnd3DetBean lastPnd3DetBean	= arrDetBean.get(arrDetBean.size()-1);
					// The next pass resumes one past the last FORM_SEQ read; for example, a last
					// FORM_SEQ of 25000 gives a start of 25001.
					startReadRecordDet 		= (Integer.parseInt(lastPnd3DetBean.getFORM_SEQ()) + 1);
					countDetRecord			= countDetRecord + arrDetBean.size();
					
					// Example: after five full passes countDetRecord is 125,000, the remainder is
					// 0, and dataFilesIndex moves from 2 to 3. After four passes the count is
					// 100,000 and the index stays at 2.
					fraction = countDetRecord % (maxArrayRecordDet * 5);	// Number of data file fraction
	
					if(fraction == 0){
						dataFilesIndex ++;
					}
					tmpPageNo 	= FileUtils.lastPageNo;
					tmpSeqNo 	= FileUtils.lastSeqNo;
				}
				
				if(arrDetTaxBean.size() > 0){
					countDetTaxRecord	= countDetTaxRecord + Integer.parseInt(returnDataFile[1]);
				}
				
			}while(tmpsvsDataFile != null);
			
			// fraction keeps its value from the last non-empty detail batch. A total that is an
			// exact multiple of 125,000 therefore has its final increment undone before the index
			// reaches the upload.
			if(fraction == 0){
				dataFilesIndex --;
			}
			
			logger.info(">>> Create Control file");		
			String svsCtrlFile = SVSUtilsMultiDatafiles.writeControlFilePND3A(pathSaveSvs, pnd3MasBean, countDetRecord, countDetTaxRecord);
			// Zipping files
			String pathFolderZip = ResourcesUtils.getPathExportZip(config, pndType);
			// Get reference registration number
			String refRegNo = config.getRegRefNo();
			
			WhtForm whtForm  = WhtFormMapper.setWhtForm(pnd3MasBean, pndType, refRegNo);
			whtForm.setWhtFormDetail(arrWhtFormDetail);
			
			whtForm.setSenderName(ProcessRunCenter.getRegisterName(whtForm.getSenderTin()));
					
			// The master totals are parsed as doubles here, and a non-numeric value throws into
			// the catch. The returned zip path names the references recorded below.
			String pathZipFile = SVSUtilsMultiDatafiles.createAndUploadSVSMutiDataFiles(config, nid, svsDataFile, svsCtrlFile, pathFolderZip, pathSaveSvs, Double.parseDouble(pnd3MasBean.getNO_OF_CASE()), Double.parseDouble(pnd3MasBean.getTOT_AMT()), Double.parseDouble(pnd3MasBean.getGTOT_TAX()), dataFilesIndex, refRegNo, whtForm, chkBitData);
				
			// PND3A records its references with a fixed tax month of "0" rather than a month from
			// the master row.
			String TaxMonth = "0";
			SVSUtils.insertSwcRefDocNoData(whtForm, pnd3MasBean.getNID(), pnd3MasBean.getTAX_YEAR(), TaxMonth, pnd3MasBean.getFORM_TYPE(), new File(pathZipFile).getName(), new File(pathFileMas).getName(), pndType, fileFormat);
			SVSUtils.insertSwcRefDocNoData(whtForm, pnd3MasBean.getNID(), pnd3MasBean.getTAX_YEAR(), TaxMonth, pnd3MasBean.getFORM_TYPE(), new File(pathZipFile).getName(), new File(pathFileDet).getName(), pndType, fileFormat);
			SVSUtils.insertSwcRefDocNoData(whtForm, pnd3MasBean.getNID(), pnd3MasBean.getTAX_YEAR(), TaxMonth, pnd3MasBean.getFORM_TYPE(), new File(pathZipFile).getName(), new File(pathFileDetTax).getName(), pndType, fileFormat);
			
			//Update process status
			if(!"".equals(fileTextName))
				LoggerSQLite.InsertProcess(fileTextName, "Upload|Complete");

			logger.info("SWC Upload Complete");
			logger.info("# End Time : " + new Timestamp(new Date().getTime()).toString());
			
			
		} catch (Exception ex) {
			// A failure to write the status is logged separately, so it cannot replace the
			// original exception message logged next.
			try {
				if(!"".equals(fileTextName))
					LoggerSQLite.InsertProcess(fileTextName, "Upload|Error");
			} catch (Exception e) {
				logger.error("Cannot update FileStatus");
			}
			logger.error("<< Exception while running PND3A >> , " + ex.getMessage());
			
		}
	}
				
		/**
		 * Returns "0" as soon as any detail has NID_WHLD equal to thirteen zeros, and "1"
		 * otherwise; an empty batch gives "1".
		 */
		private static String chkBit(ArrayList<Pnd3DetBean> arrDetBean) {		
	
			for (Pnd3DetBean line : arrDetBean) {
				if(line.getNID_WHLD().equals("0000000000000"))
					return "0";
			}
						
			return "1";
		}
		
		/**
		 * Copies the master row's section 3, 48 and 50 values into one WhtFormDetail, returned as
		 * a one-element list for the WhtForm.
		 */
		private static ArrayList<WhtFormDetail> MapWhtFormDetail(Pnd3MasBean pnd3MasBean){
			ArrayList<WhtFormDetail> data = new ArrayList<WhtFormDetail>();
			WhtFormDetail tmp = new WhtFormDetail();
			tmp.setSECTION3(pnd3MasBean.getSECTION3());
			tmp.setSECTION48(pnd3MasBean.getSECTION48());
			tmp.setSECTION50(pnd3MasBean.getSECTION50());
			
			data.add(tmp);
			
			return data;
		}  
	
}
