/*
 * Reads a PND2A master, summary, detail and detail-tax CSV set from the directory given in
 * args[4], turns the detail rows into one or more data files batch by batch, then writes a control
 * file, builds a WhtForm summary, zips and uploads the result and records a reference row for each
 * source CSV. Batch state passes between iterations through local counters and the static
 * FileUtils.lastPageNo and lastSeqNo, so those fields are read only after each write call. When a
 * sixth argument is given, the outcome is recorded in LoggerSQLite under that name. Any exception
 * ends the run in the error branch.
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
import th.go.rd.wht.rdform.svs.bean.Pnd2ADetBean;
import th.go.rd.wht.rdform.svs.bean.Pnd2ADetTaxBean;
import th.go.rd.wht.rdform.svs.bean.Pnd2AMasBean;
import th.go.rd.wht.rdform.svs.bean.Pnd2ASumBean;
import th.go.rd.wht.rdform.svs.bean.WhtForm;
import th.go.rd.wht.rdform.svs.bean.WhtFormDetail;
import th.go.rd.wht.rdform.svs.bean.WhtFormMapper;
import th.go.rd.wht.rdform.utils.FileUtils;
import th.go.rd.wht.rdform.utils.ProxySetting;
import th.go.rd.wht.rdform.utils.ResourcesFactory;
import th.go.rd.wht.rdform.utils.ResourcesUtils;
import th.go.rd.wht.rdform.utils.SVSUtilsMultiDatafiles;

public class ProcessRunPND2A {
	private final static Logger logger = Logger.getRootLogger();
	
	/**
	 * Argument positions: args[0] selects export paths and feeds the form and reference calls,
	 * args[1] and args[2] form the CSV names, args[3] goes to the reference rows, args[4] is the
	 * directory prefix. With fewer than five arguments the indexing throws inside the try, so the
	 * run ends in the error branch.
	 */
	public static void main(String args[]){
		
		logger.info(">>> ProcessRunPND2A");
		
		SimpleDateFormat sdf =  new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		logger.info("# Start Time : "+sdf.format(Calendar.getInstance().getTime()));

		String fileTextName = "";
		
		try {
			
			/*Set Proxy*/
			ProxySetting.setUpProxy();
			
			//Read config
			String pathConfig = "config/config.xml";
			ResourcesFactory config = new ResourcesFactory(pathConfig);
			
			//Get Parameters
			if(args.length >= 6){
				fileTextName = args[5];
			}
			
			int startReadRecord = 0;
			int countDetRecord = 0;
			int countDetTaxRecord = 0;
			// Index of the next data file, starting at 2 and raised each time the cumulative
			// detail count reaches a multiple of maxArrayRecord*5.
			int dataFilesIndex = 2;
			int fraction = 0;
			int tmpPageNo = 1;
			int tmpSeqNo = 0;
			
			// FileUtils.maxArrayRecord is a shared static that caps each detail read, so it is set
			// before the loop; with 80000 the data-file rollover threshold becomes 400000 rows.
			FileUtils.maxArrayRecord = 80000;
			
			String pathFileMas = args[4]+"PND2A_MAS_"+args[1]+"_"+args[2]+".csv";
			String pathFileDet = args[4]+"PND2A_DET_"+args[1]+"_"+args[2]+".csv";
			String pathFileDetTax = args[4]+"PND2A_DET_TAX_"+args[1]+"_"+args[2]+".csv";
			String pathFileSum = args[4]+"PND2A_SUM_"+args[1]+"_"+args[2]+".csv";
			String svsDataFile = "";
			String tmpsvsDataFile = "";

			String pathSaveSvs = ResourcesUtils.getPathExportSVS(config, args[0]);
			

			ArrayList<Pnd2AMasBean> arrMasBean = FileUtils.readTextDelimitedtoArrayList(pathFileMas, "\\|");
			ArrayList<Pnd2ASumBean> arrSumBean = FileUtils.readTextDelimitedtoArrayList(pathFileSum, "\\|");
			// Only the first master row is used; an empty master file makes get(0) throw.
			Pnd2AMasBean pnd2aMasBean = arrMasBean.get(0);
			
			// Stays "1" until chkBit finds a matching detail row; after it turns "0" the test in
			// the loop is false and later batches are not checked.
			String chkBitData = "1";
			
			ArrayList<WhtFormDetail> arrWhtFormDetail = new ArrayList<WhtFormDetail>();
			
			//Create Data file
			logger.info(">>> Create Data file");

			// The loop ends when the writer returns null, and svsDataFile keeps the last non-null
			// name. The detail file is read from an offset that advances by detail rows only, and
			// the tax file for the tax rows of the detail rows read.
			while(tmpsvsDataFile != null){				
				
				// The offset advances by the number of detail rows read, and the tax rows are
				// fetched by reference to the sequence numbers of this batch's detail rows.
				ArrayList<Pnd2ADetBean> arrDetBean = FileUtils.readTextDelimitedtoArrayList(pathFileDet, "\\|", startReadRecord);
				ArrayList<Pnd2ADetTaxBean> arrDetTaxBean = FileUtils.readTextDelimitedRefSeqNotoArrayList(pathFileDetTax, "\\|", arrDetBean);
				
				startReadRecord += arrDetBean.size();
				
				if(chkBitData == "1"){
					chkBitData = chkBit(arrDetBean);
				}
				
				// Per-batch totals by income type are collected here and merged into five totals
				// by MapSumWhtFormDetail after the loop.
				ArrayList<WhtFormDetail> MapWhtFormDetailData = MapWhtFormDetail(arrDetTaxBean);
				
				for (WhtFormDetail line : MapWhtFormDetailData) {
					arrWhtFormDetail.add(line);
				}
				
				// Page and sequence numbers from the previous batch are passed in so numbering
				// continues across batches.
				tmpsvsDataFile = SVSUtilsMultiDatafiles.writeDataFilePND2AMultifiles(pathSaveSvs, pnd2aMasBean, arrDetBean, arrDetTaxBean, dataFilesIndex, tmpPageNo, tmpSeqNo);
				
				if(tmpsvsDataFile != null){
					svsDataFile = tmpsvsDataFile;
				}
				
				if(arrDetBean.size() > 0){
					countDetRecord+=arrDetBean.size();
					// Example: five full batches of 80000 give 400000, fraction 0, and the index
					// moves from 2 to 3 for the next write.
					fraction = countDetRecord % (FileUtils.maxArrayRecord*5);
					if(fraction == 0){
						dataFilesIndex++;
					}
					tmpPageNo = FileUtils.lastPageNo;
					tmpSeqNo = FileUtils.lastSeqNo;
				}
				if(arrDetTaxBean.size() > 0){
					countDetTaxRecord+=arrDetTaxBean.size();
				}
				
			}
			
			// A total that ends exactly on a multiple leaves the index one past the last file
			// written, so it is stepped back; fraction is also 0 when no detail row was read,
			// which drops the index from 2 to 1.
			if(fraction == 0){
				dataFilesIndex--;
			}			
				
			//Create Control file
			logger.info(">>> Create Control file");
			String svsCtrlFile = SVSUtilsMultiDatafiles.writeControlFilePND2A(pathSaveSvs, pnd2aMasBean, arrSumBean, countDetRecord, countDetTaxRecord);
			
			String pathFolderZip = ResourcesUtils.getPathExportZip(config, args[0]);
			
			/* Create WHT form Summary */
			String refRegNo = config.getRegRefNo();
			WhtForm whtForm = WhtFormMapper.setWhtForm(pnd2aMasBean, args[0], refRegNo);
			whtForm.setWhtFormDetail(MapSumWhtFormDetail(arrWhtFormDetail));
			whtForm.setSenderName(ProcessRunCenter.getRegisterName(whtForm.getSenderTin()));

			//Zip file	
			String pathZipFile = SVSUtilsMultiDatafiles.createAndUploadSVSMutiDataFiles(config, args[1], svsDataFile, svsCtrlFile, 
					pathFolderZip, pathSaveSvs, Double.parseDouble(pnd2aMasBean.getTotNum()), 
					Double.parseDouble(pnd2aMasBean.getTotAmt()), Double.parseDouble(pnd2aMasBean.getTotTax()), dataFilesIndex, refRegNo, whtForm, chkBitData);
			
			//Reference Data 
			SVSUtilsMultiDatafiles.insertSwcRefDocNoData(whtForm, pnd2aMasBean.getNid(), pnd2aMasBean.getTaxYear(), "0", pnd2aMasBean.getFormType(), new File(pathZipFile).getName(), new File(pathFileMas).getName(), args[0], args[3]);
			// Each of the four source CSVs gets its own reference row tied to the zip file name,
			// with the tax month argument fixed at "0".
			SVSUtilsMultiDatafiles.insertSwcRefDocNoData(whtForm, pnd2aMasBean.getNid(), pnd2aMasBean.getTaxYear(), "0", pnd2aMasBean.getFormType(), new File(pathZipFile).getName(), new File(pathFileDet).getName(), args[0], args[3]);
			SVSUtilsMultiDatafiles.insertSwcRefDocNoData(whtForm, pnd2aMasBean.getNid(), pnd2aMasBean.getTaxYear(), "0", pnd2aMasBean.getFormType(), new File(pathZipFile).getName(), new File(pathFileDetTax).getName(), args[0], args[3]);
			SVSUtilsMultiDatafiles.insertSwcRefDocNoData(whtForm, pnd2aMasBean.getNid(), pnd2aMasBean.getTaxYear(), "0", pnd2aMasBean.getFormType(), new File(pathZipFile).getName(), new File(pathFileSum).getName(), args[0], args[3]);
			
			if(!"".equals(fileTextName)){
				LoggerSQLite.InsertProcess(fileTextName, "Upload|Complete");	
			}
			
			logger.info("SWC Upload Complete");
			
			logger.info("# End Time : "+ new Timestamp(new Date().getTime()).toString());
			
		} catch (Exception ex) {
			// Nested so a failure while recording the error status is logged on its own and the
			// original exception message is still logged after it.
			try{
				if(!"".equals(fileTextName)){
					LoggerSQLite.InsertProcess(fileTextName, "Upload|Error");
				}
			}catch(Exception e){
				logger.error("Cannot update FileStatus");
			}
			logger.error("<< Exception while running PND2A >> , "+ex.getMessage());
		}

	}
	
	/**
	 * Returns "0" as soon as a row's withholder NID equals the thirteen-zero literal, otherwise
	 * "1"; an empty list returns "1".
	 */
	private static String chkBit( ArrayList<Pnd2ADetBean> arrDetBean){
		String chkBit = "1";
		for (Pnd2ADetBean line : arrDetBean) {
			if (line.getNidWhld().equals("0000000000000")){
				chkBit = "0";
				break;
			}
		}
		return chkBit;
	}
	
	/**
	 * For each of five fixed income codes, counts the tax rows whose code matches ignoring case
	 * and sums their paid and tax amounts; rows with other codes are skipped. Five entries are
	 * always returned, zero-filled when nothing matches. Example: two 404A rows paid 100 and 50
	 * give NumItem 2 and IncAmt 150.
	 */
	private static ArrayList<WhtFormDetail> MapWhtFormDetail(ArrayList<Pnd2ADetTaxBean> arrDetTaxBean) {
		ArrayList<WhtFormDetail> data = new ArrayList<WhtFormDetail>();
		ArrayList<String> incType = new ArrayList<String>();
		incType.add("403N");
		incType.add("404A");
		incType.add("404B");
		incType.add("404G");
		incType.add("404T");
		
		for(String lineIncType : incType) {
			WhtFormDetail tmp = new WhtFormDetail();
			Integer NumItem = 0;
			double IncAmt = 0.0;
			double TaxAmt = 0.0;
			for(Pnd2ADetTaxBean line : arrDetTaxBean) {
				if(line.getIncTypePnd2().equalsIgnoreCase(lineIncType)) {
					NumItem = NumItem +1;
					IncAmt = IncAmt + Double.parseDouble(line.getPaidAmt());
					TaxAmt = TaxAmt + Double.parseDouble(line.getTaxAmt());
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
	 * Folds the per-batch lists into one entry per income code by adding counts and amounts.
	 * Example: three batches contribute 15 entries, which collapse to 5.
	 */
	private static ArrayList<WhtFormDetail> MapSumWhtFormDetail(ArrayList<WhtFormDetail> arrWhtFormDetail) {
		ArrayList<WhtFormDetail> data = new ArrayList<WhtFormDetail>();
		ArrayList<String> incType = new ArrayList<String>();
		incType.add("403N");
		incType.add("404A");
		incType.add("404B");
		incType.add("404G");
		incType.add("404T");
		
		for(String lineIncType : incType) {
			WhtFormDetail tmp = new WhtFormDetail();
			Integer NumItem = 0;
			double IncAmt = 0.0;
			double TaxAmt = 0.0;
			for(WhtFormDetail line : arrWhtFormDetail) {
				if(line.getIncTypePnd().equalsIgnoreCase(lineIncType)) {
					NumItem = NumItem + line.getNumItem();
					IncAmt = IncAmt + line.getIncAmt();
					TaxAmt = TaxAmt + line.getTaxAmt();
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
