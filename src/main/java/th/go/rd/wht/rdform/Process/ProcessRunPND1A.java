/*
 * Command-line job for PND1A that reads the master, summary, detail and detail-tax CSV files of
 * one submission and writes SVS data and control files for them before handing everything to
 * createAndUploadSVSMutiDataFiles. Detail rows are taken in passes from an advancing offset,
 * together with their tax rows. Each pass is written with a data-file index and with page and
 * sequence numbers that are read back from FileUtils static fields afterwards. Income-type totals
 * from every pass are merged into the WHT form detail, four reference rows are stored with tax
 * month "0", and an optional SQLite status row marks completion or error.
 */
package th.go.rd.wht.rdform.Process;

import java.io.File;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import org.apache.log4j.Logger;

import th.go.rd.wht.rdform.log.LoggerSQLite;
import th.go.rd.wht.rdform.svs.bean.Pnd1ADetBean;
import th.go.rd.wht.rdform.svs.bean.Pnd1ADetTaxBean;
import th.go.rd.wht.rdform.svs.bean.Pnd1AMasBean;
import th.go.rd.wht.rdform.svs.bean.Pnd1ASumBean;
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

/**
 * <b>[@file] </b> ProcessRunPND1A
 * <p>
 * <b>[@description] </b> Main program for generate PND1A 
 * 
 */
public class ProcessRunPND1A {
	/** Logger instance */
	private static final Logger logger = Logger.getRootLogger();
	/**
	 * Main program for generate PND1A
	 * 
	 * @param args
	 *            Argument from input parameter
	 */
	public static void main(String[] args) {
		logger.info(">>> ProcessRunPND1A");
		SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		logger.info("# Start Time : " + f.format(Calendar.getInstance().getTime()));
		// Kept outside the try so the error branch can use it; an empty value means no status row
		// is ever recorded.
		String fileTextName = "";
		try {
			ProxySetting.setUpProxy();
			// Config value
			ResourcesFactory config = new ResourcesFactory("config/config.xml");
			// Assign Max Record
			FileUtils.maxArrayRecord = 80000;
			// Input value
			String pndType= args[0];
			// Five positional arguments are required; if there are fewer, the index exception is
			// caught and only logged.
			String nid = args[1];
			String noOfSend = args[2];
			String fileFormat = args[3];
			String pathFileFolder = args[4];
			if (args.length >= 6) {
				fileTextName = args[5];
			}
			
			int startReadRecord = 0;
			int countDetRecord = 0;
			int countDetTaxRecord = 0;
			// Begins at 2 and increases whenever the cumulative detail count is an exact multiple
			// of 400000 (maxArrayRecord * 5).
			int dataFilesIndex = 2;
			int fraction = 0;
			int tmpPageNo = 1;
			int tmpSeqNo = 0;
			// Names are built by concatenation, so for example folder "/in/", nid "9" and send "2"
			// give "/in/PND1A_MAS_9_2.csv" only if the folder ends with a separator.
			String pathFileMas = pathFileFolder + "PND1A_MAS_" + nid + "_" + noOfSend + ".csv";
			String pathFileDet = pathFileFolder + "PND1A_DET_" + nid + "_" + noOfSend + ".csv";
			String pathFileDetTax = pathFileFolder + "PND1A_DET_TAX_" + nid + "_" + noOfSend + ".csv";
			String pathFileSum = pathFileFolder + "PND1A_SUM_" + nid + "_" + noOfSend + ".csv";
			String svsDataFile = "";
			// Starting from "" lets the loop enter once; a null result from the writer stops it,
			// while svsDataFile keeps the last non-null path.
			String tmpsvsDataFile = "";
			// Export Path for SVS File
			String pathSaveSvs = ResourcesUtils.getPathExportSVS(config, pndType);
			ArrayList <Pnd1AMasBean> arrMasBean = FileUtils.readTextDelimitedtoArrayList(pathFileMas, "\\|");
			ArrayList <Pnd1ASumBean> arrSumBean = FileUtils.readTextDelimitedtoArrayList(pathFileSum, "\\|");
			// Only the first master row is read, and an empty file throws here.
			Pnd1AMasBean pnd1aMasBean = arrMasBean.get(0);
			// Flips to "0" the first time a pass contains a withholder NID of thirteen zeros and
			// is not recomputed after that.
			String chkBitData = "1";
			ArrayList <WhtFormDetail> arrWhtFormDetail = new ArrayList <WhtFormDetail> ();
			logger.info(">>> Create Data file");
			while (tmpsvsDataFile != null) {
				ArrayList <Pnd1ADetBean> arrDetBean = FileUtils.readTextDelimitedtoArrayList(pathFileDet, "\\|", startReadRecord);
				// The tax rows read are those of the detail rows read, and the offset advances by
				// the detail row count alone.
				ArrayList <Pnd1ADetTaxBean> arrDetTaxBean = FileUtils.readTextDelimitedRefSeqNotoArrayList(pathFileDetTax, "\\|", arrDetBean);
				// Moving the offset by the detail count alone means the next read starts right
				// after the rows already written.
				startReadRecord = startReadRecord + arrDetBean.size();
				if (chkBitData == "1") {
					chkBitData = chkBit(arrDetBean);
				}
				// Adds five per-type rows for this pass, to be merged after the loop.
				ArrayList <WhtFormDetail> MapWhtFormDetailData = MapWhtFormDetail( arrDetTaxBean);
				for (WhtFormDetail line : MapWhtFormDetailData) {
					arrWhtFormDetail.add(line);
				}
				// Unlike the writer in ProcessRunPND1, this one takes no nid argument; the index,
				// page number and sequence number passed in continue the numbering of earlier
				// passes.
				tmpsvsDataFile = SVSUtilsMultiDatafiles.writeDataFilePND1AMultifiles(pathSaveSvs,pnd1aMasBean,arrDetBean,arrDetTaxBean,dataFilesIndex,tmpPageNo,tmpSeqNo);  
					Collections.sort(arrDetBean, new DetSeqNoComparator());  
					Collections.sort(arrDetTaxBean, new DetTaxSeqNoComparator());  
				if (tmpsvsDataFile != null) {
					svsDataFile = tmpsvsDataFile;
				}
				// Empty passes change none of the counters or numbering.
				if (arrDetBean.size() > 0) {
					countDetRecord = countDetRecord + arrDetBean.size();
					// For example, a running count of 800000 gives fraction 0 and the index moves
					// up, while 790000 leaves it as it is.
					fraction = countDetRecord % (FileUtils.maxArrayRecord * 5);
					if (fraction == 0) {
						dataFilesIndex++;
					}
					tmpPageNo = FileUtils.lastPageNo;
					tmpSeqNo = FileUtils.lastSeqNo;
				}
				if (arrDetTaxBean.size() > 0) {
					countDetTaxRecord = countDetTaxRecord + arrDetTaxBean.size();
				}
			}
			// Depends on the last non-empty pass: a total of exactly 400000 sends the index 2 to 3
			// and back to 2, and a run with no detail rows ends at 1.
			if (fraction == 0) {
				dataFilesIndex--;
			}
			// Create Control File
			logger.info(">>> Create Control file");
			// Built from the counts summed across passes.
			String svsCtrlFile = SVSUtilsMultiDatafiles.writeControlFilePND1A(pathSaveSvs, pnd1aMasBean, arrSumBean, countDetRecord, countDetTaxRecord);
			// Zip Export path for PND submission
			String pathFolderZip=ResourcesUtils.getPathExportZip(config,pndType);
			String refRegNo =config.getRegRefNo();
			WhtForm whtForm=WhtFormMapper.setWhtForm(pnd1aMasBean, pndType,refRegNo);
			// Add WHT Form Detail to WHT Form Data
			whtForm.setWhtFormDetail(MapSumWhtFormDetail (arrWhtFormDetail));
			// Set Sender Name
			whtForm.setSenderName(ProcessRunCenter.getRegisterName(whtForm.getSenderTin()));
			// parseDouble on the master totals throws on blank or non-numeric text, which ends the
			// run in the catch block.
			String pathZipFile=SVSUtilsMultiDatafiles.createAndUploadSVSMutiDataFiles(config,nid,svsDataFile,svsCtrlFile,pathFolderZip,pathSaveSvs,Double.parseDouble(pnd1aMasBean.getTotNum()),Double.parseDouble(pnd1aMasBean.getTotAmt()),Double.parseDouble(pnd1aMasBean.getTotTax()),dataFilesIndex,refRegNo,whtForm,chkBitData);
			// Add Wht Form Data
			SVSUtils.insertSwcRefDocNoData(whtForm,pnd1aMasBean.getNid(),pnd1aMasBean.getTaxYear(),"0",pnd1aMasBean.getFormType(),new File(pathZipFile).getName(),new File(pathFileMas).getName(),pndType,fileFormat);
			// The same zip name is paired with each of the four source file names, and the tax
			// month is passed as "0".
			SVSUtils.insertSwcRefDocNoData(whtForm,pnd1aMasBean.getNid(),pnd1aMasBean.getTaxYear(),"0",pnd1aMasBean.getFormType(),new File(pathZipFile).getName(),new File(pathFileDet).getName(),pndType,fileFormat);
			SVSUtils.insertSwcRefDocNoData(whtForm,pnd1aMasBean.getNid(),pnd1aMasBean.getTaxYear(),"0",pnd1aMasBean.getFormType(),new File(pathZipFile).getName(),new File(pathFileDetTax).getName(),pndType,fileFormat);
			SVSUtils.insertSwcRefDocNoData(whtForm,pnd1aMasBean.getNid(),pnd1aMasBean.getTaxYear(),"0",pnd1aMasBean.getFormType(),new File(pathZipFile).getName(),new File(pathFileSum).getName(),pndType,fileFormat);
			if (!"".equals(fileTextName)) {
				LoggerSQLite.InsertProcess(fileTextName, "Upload|Complete");
			}
			logger.info("SWC Upload Complete");
			logger.info("# End Time : " + new Timestamp(new java.util.Date().getTime()).toString());
		} catch (Exception ex) {
			// An inner try makes sure a failed status write is only logged; the outer exception is
			// reported by its message alone.
			try {
				if (!"".equals(fileTextName)) {
					LoggerSQLite.InsertProcess(fileTextName, "Upload|Error");
				}
			} catch (Exception ex1) {
				logger.error("Cannot update FileStatus");
			}
			logger.error("<< Exception while running PND1A >> , " + ex.getMessage());
		}
	}
	/**
	 * "0" as soon as a withholder NID equals thirteen zeros, otherwise "1", including for an empty
	 * list; a null NID throws.
	 */
	private static String chkBit (ArrayList <Pnd1ADetBean> arrDetBean) {
		for (Pnd1ADetBean line : arrDetBean) {
			if (line.getNidWhld().equals("0000000000000") ) {
				return "0";
			}
		}
		return "1";
	}
	
	/**
	 * Produces exactly five totals rows in the listed order, matching types without regard to
	 * case; other types are dropped. For example, one 402I row paid 200 with tax 10 gives 402I: 1
	 * item, 200, 10, and zeros for the other four.
	 */
	private static ArrayList <WhtFormDetail> MapWhtFormDetail (ArrayList <Pnd1ADetTaxBean> arrDetTaxBean) {
		ArrayList <WhtFormDetail> data =  new ArrayList <WhtFormDetail> ();
		ArrayList <String> incType =  new ArrayList <String> ();
		incType.add("401N");
		incType.add("401S");
		incType.add("4012");
		incType.add("402I");
		incType.add("402E");
		for (String lineIncType : incType) {
			WhtFormDetail tmp = new WhtFormDetail ();
			Integer NumItem = 0;
			double IncAmt = 0;
			double TaxAmt = 0;
			for (Pnd1ADetTaxBean line : arrDetTaxBean) {
				if (line.getIncTypePnd1().equalsIgnoreCase(lineIncType)) {
					NumItem = NumItem + 1;
					// Amounts are parsed per row, so one blank value fails the run.
					IncAmt = IncAmt + Double.parseDouble(line.getPaidAmt());
					TaxAmt = TaxAmt +  Double.parseDouble(line.getTaxAmt());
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
	 * Sums the per-pass rows by type back into five. For example, 4012 taxes of 30 and 20 from two
	 * passes give 50.
	 */
	private static ArrayList <WhtFormDetail> MapSumWhtFormDetail (ArrayList <WhtFormDetail> arrWhtFormDetail) {
		ArrayList <WhtFormDetail> data =  new ArrayList <WhtFormDetail> ();
		ArrayList <String> incType =  new ArrayList <String> ();
		incType.add("401N");
		incType.add("401S");
		incType.add("4012");
		incType.add("402I");
		incType.add("402E");
		for (String lineIncType : incType) {
			WhtFormDetail tmp = new WhtFormDetail ();
			Integer NumItem = 0;
			double IncAmt = 0;
			double TaxAmt = 0;
			for (WhtFormDetail line : arrWhtFormDetail) {
				if (line.getIncTypePnd().equalsIgnoreCase(lineIncType)) {
					NumItem = NumItem + line.getNumItem();
					IncAmt = IncAmt + line.getIncAmt();
					TaxAmt = TaxAmt +  line.getTaxAmt();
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
