/*
 * Builds and uploads a PND1AS filing from four pipe-delimited CSV files, whose names are built
 * from the folder, nid and send-number arguments. main reads the master and summary rows once. It
 * then loops over the detail file from a moving offset, pulling the matching tax rows, sorting
 * both and writing them to numbered data files, while tallying record counts and per-income-type
 * totals. After the loop it writes a control file, builds a WhtForm with those totals and passes
 * everything to SVSUtilsMultiDatafiles.createAndUploadSVSMutiDataFiles. Any exception ends the run
 * in the single catch block.
 */
package th.go.rd.wht.rdform.Process;

import java.io.File;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import org.apache.log4j.Logger;

import th.go.rd.wht.rdform.log.LoggerSQLite;
import th.go.rd.wht.rdform.svs.bean.Pnd1ASDetBean;
import th.go.rd.wht.rdform.svs.bean.Pnd1ASDetTaxBean;
import th.go.rd.wht.rdform.svs.bean.Pnd1ASMasBean;
import th.go.rd.wht.rdform.svs.bean.Pnd1ASSumBean;
import th.go.rd.wht.rdform.svs.bean.WhtForm;
import th.go.rd.wht.rdform.svs.bean.WhtFormDetail;
import th.go.rd.wht.rdform.svs.bean.WhtFormMapper;
import th.go.rd.wht.rdform.svs.bean.comparator.DetSeqNoComparator;
import th.go.rd.wht.rdform.svs.bean.comparator.DetTaxSeqNoComparator;
import th.go.rd.wht.rdform.utils.FileUtils;
import th.go.rd.wht.rdform.utils.ProxySetting;
import th.go.rd.wht.rdform.utils.ResourcesFactory;
import th.go.rd.wht.rdform.utils.ResourcesUtils;
import th.go.rd.wht.rdform.utils.SVSUtils;
import th.go.rd.wht.rdform.utils.SVSUtilsMultiDatafiles;

public class ProcessRunPND1AS
{
	private static final Logger logger = Logger.getRootLogger();

	public static void main(String[] args) {
		logger.info(">>> ProcessRunPND1AS");

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		logger.info("# Start Time : " + sdf.format(Calendar.getInstance().getTime()));

		String fileTextName="";
		try
		{
			ProxySetting.setUpProxy();
			ResourcesFactory config = new ResourcesFactory("config/config.xml");
			
			// This is a static, shared field, so it must be set before any read. It also fixes the
			// 400000-row threshold (80000*5) that drives dataFilesIndex inside the loop.
			FileUtils.maxArrayRecord = 80000;
			
			// With fewer than five arguments this throws, and the catch logs it. No status row is
			// written, because fileTextName is still empty at that point.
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
			// The page and sequence numbers are carried between passes so that each write
			// continues the numbering left by the previous one.
			int tmpPageNo = 1;
			int tmpSeqNo = 0;
			String pathFileMas 			= pathFileFolder + "PND1AS_MAS_" + nid + "_" + noOfSend + ".csv";
			String pathFileDet 			= pathFileFolder + "PND1AS_DET_" + nid + "_" + noOfSend + ".csv";
			String pathFileDetTax 		= pathFileFolder + "PND1AS_DET_TAX_" + nid + "_" + noOfSend + ".csv";
			
			String pathFileSum 			= pathFileFolder + "PND1AS_SUM_" + nid + "_" + noOfSend + ".csv";
			String svsDataFile			= "";
			String tmpsvsDataFile		= "";
			String pathSaveSvs = ResourcesUtils.getPathExportSVS(config, pndType);
			
			ArrayList<Pnd1ASMasBean> arrMasBean = FileUtils.readTextDelimitedtoArrayList(pathFileMas, "\\|");
			ArrayList<Pnd1ASSumBean> arrSumBean = FileUtils.readTextDelimitedtoArrayList(pathFileSum, "\\|");
			// Only the first master row is used. An empty master file throws
			// IndexOutOfBoundsException here and ends in the catch block.
			Pnd1ASMasBean pnd1asMasBean = arrMasBean.get(0);
			// This flag starts at "1". Once any pass makes chkBit return "0", it stays "0" for the
			// rest of the run, because chkBit is no longer called.
			String chkBitData="1";
			ArrayList<WhtFormDetail> arrWhtFormDetail = new ArrayList<WhtFormDetail>();
			
			//Create Data File
			logger.info(">>> Create Data file");
			// Each pass reads from startReadRecord, and the loop ends only when the data-file
			// writer returns null.
			while(tmpsvsDataFile != null)
			{

				//Read data part
				ArrayList<Pnd1ASDetBean> arrDetBean = FileUtils.readTextDelimitedtoArrayList(pathFileDet, "\\|", startReadRecord);
				// The tax rows read are those of the detail rows read; the offset advances only by
				// the detail row count.
				ArrayList<Pnd1ASDetTaxBean> arrDetTaxBean = FileUtils.readTextDelimitedRefSeqNotoArrayList(pathFileDetTax, "\\|", arrDetBean);
				
				startReadRecord += arrDetBean.size();
				
				//Write data file to SVS part
				//Check Bearer
				if(chkBitData=="1")
				{
					chkBitData = chkBit(arrDetBean);
				}
				//Map Data
				ArrayList<WhtFormDetail> MapWhtFormDetailData = MapWhtFormDetail(arrDetTaxBean);				
				// MapWhtFormDetail yields five entries per pass, so this list grows by five each
				// time. MapSumWhtFormDetail folds them back into five totals after the loop.
				for(WhtFormDetail line:MapWhtFormDetailData) arrWhtFormDetail.add(line);
				
				//Sort
				Collections.sort(arrDetBean, new DetSeqNoComparator());
				// Sorting happens after the totals are mapped, which leaves the totals unchanged,
				// and before the write, so the writer gets both lists in comparator order.
				Collections.sort(arrDetTaxBean, new DetTaxSeqNoComparator());
				
				tmpsvsDataFile = SVSUtilsMultiDatafiles.writeDataFilePND1ASMultifiles(pathSaveSvs, pnd1asMasBean, arrDetBean, arrDetTaxBean,dataFilesIndex,tmpPageNo,tmpSeqNo);

				// A null result ends the loop, so svsDataFile keeps the name from the last pass
				// that returned one. It stays empty if no pass did.
				if(tmpsvsDataFile!=null) svsDataFile = tmpsvsDataFile;
				
				if(arrDetBean.size() > 0)
				{
					countDetRecord += arrDetBean.size();
					// The data file index steps up only when the running detail total lands
					// exactly on a multiple of 400000. Example: a total of 320000 gives fraction
					// 320000 and no change, while 400000 gives 0 and the index moves from 2 to 3.
					fraction = countDetRecord % (FileUtils.maxArrayRecord*5);		
					if(fraction == 0){dataFilesIndex += 1;}						
					// These values are read from FileUtils' static fields after the write and
					// passed to the next pass's write.
					tmpPageNo = FileUtils.lastPageNo;
					tmpSeqNo = FileUtils.lastSeqNo;
				}
				if(arrDetTaxBean.size() > 0) countDetTaxRecord += arrDetTaxBean.size();
			}
			// This undoes the last step when the total ended exactly on a multiple. Example:
			// 400000 rows reach index 3 in the loop and drop back to 2 here, while 450000 rows
			// stay at 3. With no detail rows at all, fraction stays 0 and the index becomes 1.
			if(fraction==0) dataFilesIndex -=1;
			//Create Control File
			logger.info(">>> Create Control file");
			// The control file gets the detail and tax row counts summed over all passes, not the
			// master totals.
			String svsCtrlFile = SVSUtilsMultiDatafiles.writeControlFilePND1AS(pathSaveSvs, pnd1asMasBean, arrSumBean, countDetRecord, countDetTaxRecord);
			
			 			
			//Create ZipFile
			String pathFolderZip 	= ResourcesUtils.getPathExportZip(config, pndType);
			String refRegNo = config.getRegRefNo();
			WhtForm whtForm = WhtFormMapper.setWhtForm(pnd1asMasBean, pndType,refRegNo);		
			whtForm.setWhtFormDetail(MapSumWhtFormDetail(arrWhtFormDetail));
			whtForm.setSenderName(ProcessRunCenter.getRegisterName(whtForm.getSenderTin()));
			// These totals are parsed from the master row, not taken from the loop counts; a
			// non-numeric value throws NumberFormatException. The returned path's file name is
			// then recorded once against each of the four source CSVs, with the tax month fixed at
			// "0".
			String pathZipFile 		= SVSUtilsMultiDatafiles.createAndUploadSVSMutiDataFiles(config, nid, svsDataFile, svsCtrlFile, pathFolderZip, pathSaveSvs, Double.parseDouble(pnd1asMasBean.getTotNum()), Double.parseDouble(pnd1asMasBean.getTotAmt()), Double.parseDouble(pnd1asMasBean.getTotTax()),dataFilesIndex,refRegNo,whtForm,chkBitData);																

			//Pnd1ASMasBean
			SVSUtils.insertSwcRefDocNoData(whtForm, pnd1asMasBean.getNid(), pnd1asMasBean.getTaxYear(), "0", pnd1asMasBean.getFormType(), new File(pathZipFile).getName(),new File(pathFileMas).getName(),pndType,fileFormat);															
			
			//Pnd1ASDetBean
			SVSUtils.insertSwcRefDocNoData(whtForm, pnd1asMasBean.getNid(), pnd1asMasBean.getTaxYear(), "0", pnd1asMasBean.getFormType(), new File(pathZipFile).getName(),new File(pathFileDet).getName(),pndType,fileFormat);

			//Pnd1ASDetTaxBean
			SVSUtils.insertSwcRefDocNoData(whtForm, pnd1asMasBean.getNid(), pnd1asMasBean.getTaxYear(), "0", pnd1asMasBean.getFormType(), new File(pathZipFile).getName(),new File(pathFileDetTax).getName(),pndType,fileFormat);
			
			//Pnd1ASSumBean
			SVSUtils.insertSwcRefDocNoData(whtForm, pnd1asMasBean.getNid(), pnd1asMasBean.getTaxYear(), "0", pnd1asMasBean.getFormType(), new File(pathZipFile).getName(),new File(pathFileSum).getName(),pndType,fileFormat);
			
			// The status row is written only when a sixth argument was given.
			if(!"".equals(fileTextName)) LoggerSQLite.InsertProcess(fileTextName,"Upload|Complete");	
			logger.info("SWC Upload Complete");
			logger.info("# End Time : " + new Timestamp(new Date().getTime()).toString());

		}
		catch (Exception ex)
		{
			// This nested try ensures that a failure to write the error status is logged on its
			// own and does not stop the original exception from being logged below.
			try
			{
				if(!"".equals(fileTextName)) LoggerSQLite.InsertProcess(fileTextName,"Upload|Error");  
			}
			catch(Exception e) { logger.error("Cannot update FileStatus");}	
			logger.error("<< Exception while running PND1AS >> , " + ex.getMessage());
		}	
	}	
	
	/**
	 * Returns "0" at the first row whose withholder id equals the thirteen-zero literal, and "1"
	 * otherwise, including for an empty list. A null id throws NullPointerException.
	 */
	private static String chkBit(ArrayList<Pnd1ASDetBean> arrDetBean)
	{
		for(Pnd1ASDetBean line:arrDetBean)
		{
			if(line.getNidWhld().equals("0000000000000"))
			{
				return "0";
			}	
		}
		return "1";
	}
	
	/**
	 * Builds one WhtFormDetail per fixed income type, in list order, counting the matching tax
	 * rows and summing their paid and tax amounts. Types with no rows still appear with zeros, and
	 * rows of any other type are dropped. Example: rows 401N/100/5 and 401n/50/2 give 401N with 2
	 * items, 150.0 and 7.0.
	 */
	private static ArrayList<WhtFormDetail> MapWhtFormDetail(ArrayList<Pnd1ASDetTaxBean> arrDetTaxBean)
	{
		ArrayList<WhtFormDetail> data = new ArrayList<WhtFormDetail>();
		ArrayList<String> incType = new ArrayList<String>();
		incType.add("401N");
		incType.add("401S");
		incType.add("4012");
		incType.add("402I");
		incType.add("402E");
		
		for(String lineIncType:incType)
		{
			WhtFormDetail tmp = new WhtFormDetail();
			Integer NumItem = 0;
			double IncAmt = 0;
			double TaxAmt = 0;
			
			for(Pnd1ASDetTaxBean line:arrDetTaxBean)
			{
				// The match ignores case, and a null income type throws NullPointerException.
				if(line.getIncTypePnd1().equalsIgnoreCase(lineIncType))
				{
					NumItem += 1;
					// A non-numeric amount throws NumberFormatException, which main catches as a
					// failed run.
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
	 * Adds item counts and amounts across all per-pass entries of each type. Example: 401N entries
	 * of 3 and 2 items from two passes give 5. An empty input still yields five entries, all zero.
	 */
	private static ArrayList<WhtFormDetail> MapSumWhtFormDetail(ArrayList<WhtFormDetail> arrWhtFormDetail)
	{
		ArrayList<WhtFormDetail> data = new ArrayList<WhtFormDetail>();
		ArrayList<String> incType = new ArrayList<String>();
		incType.add("401N");
		incType.add("401S");
		incType.add("4012");
		incType.add("402I");
		incType.add("402E");
		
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
