/*
 * Builds and uploads a PND2 filing from master, detail, detail-tax and summary CSV files, split on
 * "|" and located in the folder given as the fifth argument. main takes the first master row, then
 * repeatedly reads detail rows from an advancing offset together with their tax rows. Each pass
 * writes a numbered data file, carries page and sequence numbers forward and adds per-income-type
 * totals. Afterwards a control file and a WhtForm holding the summed totals are handed to
 * SVSUtilsMultiDatafiles.createAndUploadSVSMutiDataFiles, and reference rows are inserted. Any
 * failure is logged and, if a status name was given, marked "Upload|Error".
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
import th.go.rd.wht.rdform.svs.bean.Pnd2DetBean;
import th.go.rd.wht.rdform.svs.bean.Pnd2DetTaxBean;
import th.go.rd.wht.rdform.svs.bean.Pnd2MasBean;
import th.go.rd.wht.rdform.svs.bean.Pnd2SumBean;
import th.go.rd.wht.rdform.svs.bean.WhtForm;
import th.go.rd.wht.rdform.svs.bean.WhtFormDetail;
import th.go.rd.wht.rdform.svs.bean.WhtFormMapper;
import th.go.rd.wht.rdform.utils.FileUtils;
import th.go.rd.wht.rdform.utils.ProxySetting;
import th.go.rd.wht.rdform.utils.ResourcesFactory;
import th.go.rd.wht.rdform.utils.ResourcesUtils;
import th.go.rd.wht.rdform.utils.SVSUtils;
import th.go.rd.wht.rdform.utils.SVSUtilsMultiDatafiles;

public class ProcessRunPND2
{
	private static final Logger logger = Logger.getRootLogger();

	public static void main(String[] args)
	{
		logger.info(">>> ProcessRunPND2");

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		logger.info("# Start Time : " + sdf.format(Calendar.getInstance().getTime()));

		String fileTextName="";
		try
		{
			ProxySetting.setUpProxy();
			ResourcesFactory config = new ResourcesFactory("config/config.xml");

			// This static value must be set before reading. It also sets the 400000-row step used
			// for dataFilesIndex.
			FileUtils.maxArrayRecord = 80000;
			
			// Missing arguments throw here, and the catch runs with fileTextName still empty, so
			// no status row is written.
			String pndType = args[0];
			String nid = args[1];
			String noOfSend = args[2];
			String fileFormat = args[3];
			String pathFileFolder = args[4];
			if(args.length>=6) fileTextName = args[5];
			
			int startReadRecord 		= 0;
			int countDetRecord			= 0;
			int countDetTaxRecord		= 0;
			int dataFilesIndex 			= 2;
			int fraction 				= 0;
			int tmpPageNo = 1;
			int tmpSeqNo = 0;
			String pathFileMas 			= pathFileFolder + "PND2_MAS_" + nid + "_" + noOfSend + ".csv";
			String pathFileDet 			= pathFileFolder + "PND2_DET_" + nid + "_" + noOfSend + ".csv";
			String pathFileDetTax 		= pathFileFolder + "PND2_DET_TAX_" + nid + "_" + noOfSend + ".csv";
			
			String pathFileSum 			= pathFileFolder + "PND2_SUM_" + nid + "_" + noOfSend + ".csv";
			String svsDataFile			= "";
			String tmpsvsDataFile		= "";
			String pathSaveSvs = ResourcesUtils.getPathExportSVS(config, pndType);
			
			ArrayList<Pnd2MasBean> arrMasBean = FileUtils.readTextDelimitedtoArrayList(pathFileMas, "\\|");
			ArrayList<Pnd2SumBean> arrSumBean = FileUtils.readTextDelimitedtoArrayList(pathFileSum, "\\|");
			// Only the first master row matters, and an empty master file throws
			// IndexOutOfBoundsException.
			Pnd2MasBean pnd2MasBean = arrMasBean.get(0);
			// The flag can only move from "1" to "0", because chkBit runs only while it is "1".
			String chkBitData="1";
			ArrayList<WhtFormDetail> arrWhtFormDetail = new ArrayList<WhtFormDetail>();
			
			logger.info(">>> Create Data file");
			//Create Data File
			while(tmpsvsDataFile != null)
			{
												
				//Read data part
				ArrayList<Pnd2DetBean> arrDetBean = FileUtils.readTextDelimitedtoArrayList(pathFileDet, "\\|", startReadRecord);
				// The tax rows read are those of the detail rows read; the offset advances only by
				// the detail row count.
				ArrayList<Pnd2DetTaxBean> arrDetTaxBean = FileUtils.readTextDelimitedRefSeqNotoArrayList(pathFileDetTax, "\\|", arrDetBean);
			
				// Reading stops only when the writer below returns null, not when a read comes
				// back empty.
				startReadRecord += arrDetBean.size();
				
				//Write data file to SVS part
				//Check Bearer							
				if(chkBitData=="1")
				{
					chkBitData = chkBit(arrDetBean);
				}
				//Map Data
				ArrayList<WhtFormDetail> MapWhtFormDetailData = MapWhtFormDetail(arrDetTaxBean);
				// Each pass appends five entries, one per income type, which are merged after the
				// loop.
				for(WhtFormDetail line:MapWhtFormDetailData) arrWhtFormDetail.add(line);
				
				
				// No sort is done here, so rows reach the writer in the order they were read.
				tmpsvsDataFile = SVSUtilsMultiDatafiles.writeDataFilePND2Multifiles(pathSaveSvs, pnd2MasBean, arrDetBean, arrDetTaxBean,dataFilesIndex,tmpPageNo,tmpSeqNo);
				
				// Keeps the last non-null file name; if every write returns null, it stays empty.
				if(tmpsvsDataFile!=null) svsDataFile = tmpsvsDataFile;
				if(arrDetBean.size() > 0)
				{
					countDetRecord += arrDetBean.size();
					// The index advances only when the cumulative detail count is an exact
					// multiple of 400000. Example: 560000 rows give fraction 160000, while 800000
					// rows give 0.
					fraction = countDetRecord % (FileUtils.maxArrayRecord*5);		
					if(fraction == 0){dataFilesIndex += 1;}								
					// Taken from FileUtils' static fields after the write, so the next pass
					// continues the same numbering.
					tmpPageNo = FileUtils.lastPageNo;
					tmpSeqNo = FileUtils.lastSeqNo;
				}
				if(arrDetTaxBean.size() > 0) countDetTaxRecord += arrDetTaxBean.size();
			}
			// Reverts the step taken when the last total was an exact multiple. Example: 800000
			// rows give index 4 in the loop and 3 here. With no rows, fraction stays 0 and the
			// index becomes 1.
			if(fraction==0) dataFilesIndex -=1;
			
			//Create Control File
			logger.info(">>> Create Control file");
			// Takes the loop's summed detail and tax counts, which can differ from the master
			// totals used for the upload.
			String svsCtrlFile = SVSUtilsMultiDatafiles.writeControlFilePND2(pathSaveSvs, pnd2MasBean, arrSumBean, countDetRecord, countDetTaxRecord);			
			
			//Create ZipFile
			String pathFolderZip 	= ResourcesUtils.getPathExportZip(config, pndType);
			String refRegNo = config.getRegRefNo();
			WhtForm whtForm = WhtFormMapper.setWhtForm(pnd2MasBean, pndType, refRegNo);
			// Merges the per-pass entries into five totals.
			whtForm.setWhtFormDetail(MapSumWhtFormDetail(arrWhtFormDetail));
			whtForm.setSenderName(ProcessRunCenter.getRegisterName(whtForm.getSenderTin()));
			
			
			// Number, amount and tax are parsed from the master row, and non-numeric text throws
			// NumberFormatException. The resulting file name is then recorded for each of the four
			// source CSVs, together with the master's tax year and month.
			String pathZipFile 		= SVSUtilsMultiDatafiles.createAndUploadSVSMutiDataFiles(config, nid, svsDataFile, svsCtrlFile, pathFolderZip, pathSaveSvs, Double.parseDouble(pnd2MasBean.getTotNum()), Double.parseDouble(pnd2MasBean.getTotAmt()), Double.parseDouble(pnd2MasBean.getTotTax()),dataFilesIndex,refRegNo,whtForm,chkBitData);
			
			//Pnd2MasBean
			SVSUtils.insertSwcRefDocNoData(whtForm, pnd2MasBean.getNid(), pnd2MasBean.getTaxYear(), pnd2MasBean.getTaxMonth(), pnd2MasBean.getFormType(), new File(pathZipFile).getName(),new File(pathFileMas).getName(),pndType,fileFormat);
			
			//Pnd2DetBean
			SVSUtils.insertSwcRefDocNoData(whtForm, pnd2MasBean.getNid(), pnd2MasBean.getTaxYear(), pnd2MasBean.getTaxMonth(), pnd2MasBean.getFormType(), new File(pathZipFile).getName(),new File(pathFileDet).getName(),pndType,fileFormat);

			//Pnd2DetTaxBean
			SVSUtils.insertSwcRefDocNoData(whtForm, pnd2MasBean.getNid(), pnd2MasBean.getTaxYear(), pnd2MasBean.getTaxMonth(), pnd2MasBean.getFormType(), new File(pathZipFile).getName(),new File(pathFileDetTax).getName(),pndType,fileFormat);								
			
			//Pnd2SumBean
			SVSUtils.insertSwcRefDocNoData(whtForm, pnd2MasBean.getNid(), pnd2MasBean.getTaxYear(), pnd2MasBean.getTaxMonth(), pnd2MasBean.getFormType(), new File(pathZipFile).getName(),new File(pathFileSum).getName(),pndType,fileFormat);
			
			// Skipped when no sixth argument was given.
			if(!"".equals(fileTextName)) LoggerSQLite.InsertProcess(fileTextName,"Upload|Complete");
			logger.info("SWC Upload Complete");
			logger.info("# End Time : " + new Timestamp(new Date().getTime()).toString());
		}
		catch (Exception ex)
		{
			// Wrapped in its own try so that a failure to write the status still lets the original
			// error be logged.
			try
			{
				if(!"".equals(fileTextName)) LoggerSQLite.InsertProcess(fileTextName,"Upload|Error");  
			}
			catch(Exception e) { logger.error("Cannot update FileStatus");}
			logger.error("<< Exception while running PND2 >> , " + ex.getMessage());
		}	
	}
	
	/**
	 * Gives "0" for the first detail row whose withholder id is the thirteen-zero literal, and "1"
	 * if none matches or the list is empty. A null id throws NullPointerException.
	 */
	private static String chkBit(ArrayList<Pnd2DetBean> arrDetBean)
	{
		for(Pnd2DetBean line:arrDetBean)
		{
			if(line.getNidWhld().equals("0000000000000"))
			{
				return "0";
			}	
		}
		return "1";
	}
	
	/**
	 * Produces five entries, in the fixed order of the types below. Each entry counts the tax rows
	 * of that type and sums their paid and tax amounts as doubles; unmatched types keep zeros.
	 * Example: 404A rows 200/6 and 300/9 give 2 items, 500.0 and 15.0.
	 */
	private static ArrayList<WhtFormDetail> MapWhtFormDetail(ArrayList<Pnd2DetTaxBean> arrDetTaxBean)
	{
		ArrayList<WhtFormDetail> data = new ArrayList<WhtFormDetail>();
		ArrayList<String> incType = new ArrayList<String>();
		incType.add("403N");
		incType.add("404A");
		incType.add("404B");
		incType.add("404G");
		incType.add("404T");
		
		for(String lineIncType:incType)
		{
			WhtFormDetail tmp = new WhtFormDetail();
			Integer NumItem = 0;
			double IncAmt = 0;
			double TaxAmt = 0;
			
			for(Pnd2DetTaxBean line:arrDetTaxBean)
			{
				// Compared ignoring case; a null type throws NullPointerException.
				if(line.getIncTypePnd2().equalsIgnoreCase(lineIncType))
				{
					NumItem += 1;
					// Non-numeric text throws NumberFormatException, and main's catch turns it
					// into a failed run.
					IncAmt += Double.parseDouble(line.getPaidAmt());
					TaxAmt += Double.parseDouble(line.getTaxAmt());
				}
			}
			
			tmp.setIncTypePnd(lineIncType);
			tmp.setNumItem(NumItem);
			tmp.setIncAmt(IncAmt);
			tmp.setTaxAmt(TaxAmt);
			data.add(tmp);	
		}
		return data;	
	}
	
	/**
	 * Sums the counts and amounts of every entry whose type matches, so two passes of 404T with 4
	 * and 1 items give 5. Entries of unlisted types are ignored.
	 */
	private static ArrayList<WhtFormDetail> MapSumWhtFormDetail(ArrayList<WhtFormDetail> arrWhtFormDetail)
	{
		ArrayList<WhtFormDetail> data = new ArrayList<WhtFormDetail>();
		ArrayList<String> incType = new ArrayList<String>();
		incType.add("403N");
		incType.add("404A");
		incType.add("404B");
		incType.add("404G");
		incType.add("404T");
		
		for(String lineIncType:incType)
		{
			WhtFormDetail tmp = new WhtFormDetail();
			Integer NumItem = 0;
			double IncAmt = 0;
			double TaxAmt = 0;
			
			for(WhtFormDetail line:arrWhtFormDetail)
			{
				if(line.getIncTypePnd().equalsIgnoreCase(lineIncType))
				{
					NumItem += line.getNumItem();
					IncAmt += line.getIncAmt();
					TaxAmt += line.getTaxAmt();
				}
			}
			
			tmp.setIncTypePnd(lineIncType);
			tmp.setNumItem(NumItem);
			tmp.setIncAmt(IncAmt);
			tmp.setTaxAmt(TaxAmt);
			data.add(tmp);	
		}
		return data;	
	}
	
}
