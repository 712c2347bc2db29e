/*
 * Runs the same pipeline for PND3 with master, detail and detail-tax CSVs and no summary file.
 * Both detail files are read from the same starting form sequence number, the detail read capped
 * at 25000 rows and the tax read at 75000. FileUtils.maxArrayRecord, a shared static, is switched
 * before each read. The writer returns a file name plus a tax-row count, and the loop repeats
 * until the name comes back null. The form detail comes from section fields of the master row
 * instead of per-row totals.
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

public class ProcessRunPND3 {
	private final static Logger logger = Logger.getRootLogger();
	
	public static void main(String args[]){
		
		logger.info(">>> ProcessRunPND3");
		
		SimpleDateFormat sdf =  new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		logger.info("# Start Time : "+sdf.format(Calendar.getInstance().getTime()));

		String fileTextName = "";
		
		try {
			
			//Set Proxy
			ProxySetting.setUpProxy();
			
			//Read config
			String pathConfig = "config/config.xml";
			ResourcesFactory config = new ResourcesFactory(pathConfig);
			
			//Get Parameters
			if(args.length >= 6){
				fileTextName = args[5];
			}
			
			int startReadRecordDet = 0;
			int countDetRecord = 0;
			int countDetTaxRecord = 0;
			int dataFilesIndex = 2;
			int fraction = 0;
			int tmpPageNo = 1;
			int tmpSeqNo = 0;
			
			// The detail cap also sets the data-file rollover threshold: 25000*5 = 125000 detail
			// rows.
			int maxArrayRecordDet = 25000;
			int maxArrayRecordDetTax = 75000;
			
			String pathFileMas = args[4]+"PND3_MAS_"+args[1]+"_"+args[2]+".csv";
			String pathFileDet = args[4]+"PND3_DET_"+args[1]+"_"+args[2]+".csv";
			String pathFileDetTax = args[4]+"PND3_DET_TAX_"+args[1]+"_"+args[2]+".csv";
			String svsDataFile = "";
			String tmpsvsDataFile = "";
			
			String pathSaveSvs = ResourcesUtils.getPathExportSVS(config, args[0]);
			
			ArrayList<Pnd3MasBean> arrMasBean = FileUtils.readTextDelimitedtoArrayList(pathFileMas, "\\|");
			Pnd3MasBean pnd3MasBean = arrMasBean.get(0);
			
			String chkBitData = "1";	
			
			//Map WHtFormDetail
			ArrayList<WhtFormDetail> arrWhtFormDetail = MapWhtFormDetail(pnd3MasBean);
			
			//Create Data file
			logger.info(">>> Create Data file");
			
			// A do-while makes at least one write call even when the detail file yields no rows.
			do{			
				
				// Each read uses whatever value the static holds at call time, so it is set right
				// before each read and this order must be kept.
				FileUtils.maxArrayRecord = maxArrayRecordDetTax;
				ArrayList<Pnd3DetTaxBean> arrDetTaxBean = FileUtils.readTextDelimitedSeqNotoArrayList(new File(pathFileDetTax), "\\|", startReadRecordDet);
				
				FileUtils.maxArrayRecord = maxArrayRecordDet;
				ArrayList<Pnd3DetBean> arrDetBean = FileUtils.readTextDelimitedSeqNotoArrayList(new File(pathFileDet), "\\|", startReadRecordDet);
				
				if(chkBitData == "1"){
					chkBitData = chkBit(arrDetBean);
				}				
				
				String[] returnDataFile = SVSUtilsMultiDatafiles.writeDataFilePND3Multifiles(pathSaveSvs, pnd3MasBean, arrDetBean, arrDetTaxBean, dataFilesIndex, tmpPageNo, tmpSeqNo);
				// The second element is parsed as an integer and added to the tax-record count
				// instead of the size of the list that was read.
				tmpsvsDataFile = returnDataFile[0];

				if(tmpsvsDataFile != null){
					svsDataFile = tmpsvsDataFile;
				}
				
				if(arrDetBean.size() > 0){
					
					// next read starts after the last form sequence of this batch
					Pnd3DetBean lastPnd3DetBean = arrDetBean.get(arrDetBean.size()-1);
					// Example: a batch ending at FORM_SEQ "25000" makes the next reads start from
					// sequence 25001; a non-numeric value throws.
					startReadRecordDet = Integer.parseInt(lastPnd3DetBean.getFORM_SEQ())+1;
					
					countDetRecord+=arrDetBean.size();
					// Example: five full batches of 25000 make 125000, fraction 0, and the index
					// moves from 2 to 3.
					fraction = countDetRecord % (maxArrayRecordDet*5);
					if(fraction == 0){
						dataFilesIndex++;
					}
					tmpPageNo = FileUtils.lastPageNo;
					tmpSeqNo = FileUtils.lastSeqNo;
				}
				
				if(arrDetTaxBean.size() > 0){
					countDetTaxRecord+=Integer.parseInt(returnDataFile[1]);
				}
				
			}while(tmpsvsDataFile != null);
			
			// Steps back the index left one past the last file when the total ended on a multiple,
			// or from 2 to 1 when no detail row was read.
			if(fraction == 0){
				dataFilesIndex--;
			}	
				
			//Create Control file
			logger.info(">>> Create Control file");
			// The control file receives the cumulative counts built up over all batches.
			String svsCtrlFile = SVSUtilsMultiDatafiles.writeControlFilePND3(pathSaveSvs, pnd3MasBean, countDetRecord, countDetTaxRecord);
			
			String pathFolderZip = ResourcesUtils.getPathExportZip(config, args[0]);
			
			/* Create WHT form Summary */
			String refRegNo = config.getRegRefNo();
			WhtForm whtForm = WhtFormMapper.setWhtForm(pnd3MasBean, args[0], refRegNo);
			// This list was built from the master before the loop, so the batches do not change
			// it.
			whtForm.setWhtFormDetail(arrWhtFormDetail);
			whtForm.setSenderName(ProcessRunCenter.getRegisterName(whtForm.getSenderTin()));

			//Zip file	
			String pathZipFile = SVSUtilsMultiDatafiles.createAndUploadSVSMutiDataFiles(config, args[1], svsDataFile, svsCtrlFile, 
					pathFolderZip, pathSaveSvs, Double.parseDouble(pnd3MasBean.getNO_OF_CASE()), 
					Double.parseDouble(pnd3MasBean.getTOT_AMT()), Double.parseDouble(pnd3MasBean.getGTOT_TAX()), dataFilesIndex, refRegNo, whtForm, chkBitData);
			
			//Reference Data
			SVSUtils.insertSwcRefDocNoData(whtForm, pnd3MasBean.getNID(), pnd3MasBean.getTAX_YEAR(), pnd3MasBean.getTAX_MONTH(), pnd3MasBean.getFORM_TYPE(), new File(pathZipFile).getName(), new File(pathFileMas).getName(), args[0], args[3]);
			// Three reference rows, one per source CSV, written through SVSUtils with the master's
			// own tax month.
			SVSUtils.insertSwcRefDocNoData(whtForm, pnd3MasBean.getNID(), pnd3MasBean.getTAX_YEAR(), pnd3MasBean.getTAX_MONTH(), pnd3MasBean.getFORM_TYPE(), new File(pathZipFile).getName(), new File(pathFileDet).getName(), args[0], args[3]);
			SVSUtils.insertSwcRefDocNoData(whtForm, pnd3MasBean.getNID(), pnd3MasBean.getTAX_YEAR(), pnd3MasBean.getTAX_MONTH(), pnd3MasBean.getFORM_TYPE(), new File(pathZipFile).getName(), new File(pathFileDetTax).getName(), args[0], args[3]);
			
			if(!"".equals(fileTextName)){
				LoggerSQLite.InsertProcess(fileTextName, "Upload|Complete");	
			}
			logger.info("SWC Upload Complete");
			
			logger.info("# End Time : "+ new Timestamp(new Date().getTime()).toString());
			
		} catch (Exception ex) {
			try{
				if(!"".equals(fileTextName)){
					LoggerSQLite.InsertProcess(fileTextName, "Upload|Error");
				}
			}catch(Exception e){
				logger.error("Cannot update FileStatus");
			}
			logger.error("<< Exception while running PND3 >> , "+ex.getMessage());
		}

	}
	
	/**
	 * Returns "0" once a row's withholder NID equals the thirteen-zero literal, otherwise "1"; an
	 * empty list returns "1".
	 */
	private static String chkBit(ArrayList<Pnd3DetBean> arrDetBean){
		String chkBit = "1";
		for (Pnd3DetBean line : arrDetBean) {
			if (line.getNID_WHLD().equals("0000000000000")){
				chkBit = "0";
				break;
			}
		}
		return chkBit;
	}
	
	/**
	 * Returns a one-entry list copying the three section values from the master row, with no
	 * per-income-type counts or amounts.
	 */
	private static ArrayList<WhtFormDetail> MapWhtFormDetail(Pnd3MasBean pnd3MasBean) {
		ArrayList<WhtFormDetail> data = new ArrayList<WhtFormDetail>();
		
		WhtFormDetail tmp = new WhtFormDetail();
		tmp.setSECTION3(pnd3MasBean.getSECTION3());
		tmp.setSECTION48(pnd3MasBean.getSECTION48());
		tmp.setSECTION50(pnd3MasBean.getSECTION50());
			
		data.add(tmp);
		
		return data;
		
	}

}
