/*
 * Command-line job that turns one PND1 submission, held as four pipe-delimited CSV files (master,
 * detail, detail tax, summary), into SVS data and control files and passes them to
 * createAndUploadSVSMutiDataFiles. The master and summary files are read whole, while detail rows
 * are read in passes from a moving offset, each pass pulling the tax rows that belong to those
 * details and writing them out with the current data-file index, page number and sequence number.
 * Page and sequence numbers are carried between passes through the static fields
 * FileUtils.lastPageNo and FileUtils.lastSeqNo. Per-pass income-type totals are collected and
 * summed once more into the form detail, and four reference rows are inserted afterwards. A status
 * row goes to SQLite only when a sixth argument names the text file.
 */
package th.go.rd.wht.rdform.Process;

import java.io.File;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.log4j.Logger;

import th.go.rd.wht.rdform.log.LoggerSQLite;
import th.go.rd.wht.rdform.svs.bean.Pnd1DetBean;
import th.go.rd.wht.rdform.svs.bean.Pnd1DetTaxBean;
import th.go.rd.wht.rdform.svs.bean.Pnd1MasBean;
import th.go.rd.wht.rdform.svs.bean.Pnd1SumBean;
import th.go.rd.wht.rdform.svs.bean.WhtForm;
import th.go.rd.wht.rdform.svs.bean.WhtFormDetail;
import th.go.rd.wht.rdform.svs.bean.WhtFormMapper;
import th.go.rd.wht.rdform.utils.FileUtils;
import th.go.rd.wht.rdform.utils.ProxySetting;
import th.go.rd.wht.rdform.utils.ResourcesFactory;
import th.go.rd.wht.rdform.utils.ResourcesUtils;
import th.go.rd.wht.rdform.utils.SVSUtils;
import th.go.rd.wht.rdform.utils.SVSUtilsMultiDatafiles;

/**
 * <b>[@file] </b> ProcessRunPND1
 * <p>
 * <b>[@description] </b> Main program for generate PND1
 */
public class ProcessRunPND1 {

	/** Logger instance */
	private static final Logger logger = Logger.getRootLogger();
	/**
	 * Main program for generate PND1
	 * 
	 * @param args
	 *            Argument from input parameter
	 */
	public static void main(String[] args) {
		logger.info(">>> ProcessRunPND1");
		SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		logger.info("# Start Time : " + f.format(Calendar.getInstance().getTime()));
		// Declared before the try so the catch block can still see it; while it stays empty, no
		// SQLite status row is written on success or on error.
		String fileTextName = "";
		try {
		ProxySetting.setUpProxy();
			// Config value
		ResourcesFactory config = new ResourcesFactory("config/config.xml");
			// Assign Max Record
			FileUtils.maxArrayRecord = 80000;
			// Input value
		String pndType = args[0];
		// Arguments 0 to 4 are required; with fewer than five, an ArrayIndexOutOfBoundsException
		// is thrown inside the try and is only logged, with no status row since fileTextName is
		// still empty.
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
			// dataFilesIndex starts at 2 and goes up by one each time the running detail count
			// lands exactly on a multiple of maxArrayRecord * 5, which is 400000 with the value
			// set above.
			int dataFilesIndex = 2;
			int fraction = 0;
			int tmpPageNo = 1;
			int tmpSeqNo = 0;
			// Fix File Name
			String pathFileMas = pathFileFolder + "PND1_MAS_" + nid + "_" + noOfSend + ".csv";
			// Paths are plain concatenation, so the folder argument needs its trailing separator;
			// for example, folder "/in/", nid "123" and send "1" give "/in/PND1_DET_123_1.csv".
			String pathFileDet = pathFileFolder + "PND1_DET_" + nid + "_" + noOfSend + ".csv";
			String pathFileDetTax = pathFileFolder + "PND1_DET_TAX_" + nid + "_" + noOfSend + ".csv";
			String pathFileSum = pathFileFolder + "PND1_SUM_" + nid + "_" + noOfSend + ".csv";
			// svsDataFile keeps the last non-null path the writer returned; tmpsvsDataFile starts
			// as "" rather than null so that the loop runs at least once.
			String svsDataFile = "";
			String tmpsvsDataFile = "";
			// Export Path for SVS File
			String pathSaveSvs = ResourcesUtils.getPathExportSVS(config, pndType);
			// Read data file to ArrayList
			ArrayList<Pnd1MasBean> arrMasBean = FileUtils.readTextDelimitedtoArrayList(pathFileMas, "\\|");
			ArrayList<Pnd1SumBean> arrSumBean = FileUtils.readTextDelimitedtoArrayList(pathFileSum, "\\|");
			// Only the first master row is used; an empty master file throws
			// IndexOutOfBoundsException here.
			Pnd1MasBean pnd1MasBean = arrMasBean.get(0);
			// Stays "1" until a pass holds a withholder NID of all zeros; after it turns "0",
			// chkBit is no longer called, so it stays "0".
			String chkBitData = "1";
			ArrayList <WhtFormDetail> arrWhtFormDetail = new ArrayList <WhtFormDetail> ();
			logger.info(">>> Create Data file");
			// The loop ends only when the writer returns null; passes that read no detail rows
			// still call the writer.
			while (tmpsvsDataFile != null) {
				ArrayList<Pnd1DetBean> arrDetBean = FileUtils.readTextDelimitedtoArrayList(pathFileDet, "\\|", startReadRecord);
				// The tax rows read are those of the details read, however many each has. The
				// offset advances by the detail row count.
				ArrayList<Pnd1DetTaxBean> arrDetTaxBean = FileUtils.readTextDelimitedRefSeqNotoArrayList(pathFileDetTax, "\\|", arrDetBean);
				// Advancing by the detail count alone keeps the next pass from rereading rows
				// already handled.
				startReadRecord = startReadRecord + arrDetBean.size();
				if (chkBitData == "1") {
					chkBitData = chkBit(arrDetBean);
				}
				// Each pass adds five rows, one per income type, so arrWhtFormDetail grows by five
				// per pass until MapSumWhtFormDetail folds them together.
				ArrayList <WhtFormDetail> MapWhtFormDetailData = MapWhtFormDetail( arrDetTaxBean);
				for (WhtFormDetail line : MapWhtFormDetailData) {
					arrWhtFormDetail.add(line);
				}
				tmpsvsDataFile = SVSUtilsMultiDatafiles.writeDataFilePND1Multifiles(pathSaveSvs, nid, pnd1MasBean, arrDetBean, arrDetTaxBean, dataFilesIndex,
						tmpPageNo, tmpSeqNo);
				if (tmpsvsDataFile != null) {
					svsDataFile = tmpsvsDataFile;
				}
				// A pass with no detail rows leaves the counts, the index and the page and
				// sequence numbers unchanged.
				if (arrDetBean.size() > 0) {
					countDetRecord = countDetRecord + arrDetBean.size();
					// For example, after 400000 rows fraction is 0 and the index moves from 2 to
					// 3; after 250000 rows fraction is 250000 and the index stays the same.
					fraction = countDetRecord % (FileUtils.maxArrayRecord * 5);
					if (fraction == 0) {
						dataFilesIndex++;
					}
					// Picked up after the write so the next pass continues the page and sequence
					// numbering from where this one stopped.
					tmpPageNo = FileUtils.lastPageNo;
					tmpSeqNo = FileUtils.lastSeqNo;
				}
				if (arrDetTaxBean.size() > 0) {
					countDetTaxRecord = countDetTaxRecord + arrDetTaxBean.size();
				}
			}
			// fraction comes from the last non-empty pass. With a total of exactly 400000 rows,
			// the index went to 3 and is stepped back to 2; with no detail rows at all, fraction
			// is still 0 and the index drops from 2 to 1.
			if (fraction == 0) {
				dataFilesIndex--;
			}
			// Create Control File
			logger.info(">>> Create Control file");
			// The control file gets the counts summed over all passes, not the totals from the
			// master row.
			String svsCtrlFile = SVSUtilsMultiDatafiles.writeControlFilePND1(pathSaveSvs, nid, pnd1MasBean, arrSumBean, countDetRecord, countDetTaxRecord);
			// Export Path for Zip File
			String pathFolderZip = ResourcesUtils.getPathExportZip(config, pndType);
			String refRegNo = config.getRegRefNo();
			WhtForm whtForm = WhtFormMapper.setWhtForm(pnd1MasBean, pndType, refRegNo);
			// Add WHT Form Detail to WHT Form Data
			whtForm.setWhtFormDetail(MapSumWhtFormDetail (arrWhtFormDetail));
			// Set Sender Name
			whtForm.setSenderName(ProcessRunCenter.getRegisterName(whtForm.getSenderTin()));
			
			// The master totals are parsed from strings; a blank or non-numeric value throws
			// NumberFormatException, which is caught below as a failed run.
			String pathZipFile = SVSUtilsMultiDatafiles.createAndUploadSVSMutiDataFiles(config, nid, svsDataFile, svsCtrlFile, pathFolderZip, pathSaveSvs,
						Double.parseDouble(pnd1MasBean.getTotNum()), Double.parseDouble(pnd1MasBean.getTotAmt()), Double.parseDouble(pnd1MasBean.getTotTax()),
						dataFilesIndex, refRegNo, whtForm, chkBitData);
				// Add Wht Form Data
			SVSUtils.insertSwcRefDocNoData(whtForm, pnd1MasBean.getNid(), pnd1MasBean.getTaxYear(), pnd1MasBean.getTaxMonth(), pnd1MasBean.getFormType(),
						new File(pathZipFile).getName(), new File(pathFileMas).getName(), pndType, fileFormat);
			// One reference row per source file, each with the same zip file name and the master's
			// tax month.
			SVSUtils.insertSwcRefDocNoData(whtForm, pnd1MasBean.getNid(), pnd1MasBean.getTaxYear(), pnd1MasBean.getTaxMonth(), pnd1MasBean.getFormType(),
						new File(pathZipFile).getName(), new File(pathFileDet).getName(), pndType, fileFormat);
			SVSUtils.insertSwcRefDocNoData(whtForm, pnd1MasBean.getNid(), pnd1MasBean.getTaxYear(), pnd1MasBean.getTaxMonth(), pnd1MasBean.getFormType(),
						new File(pathZipFile).getName(), new File(pathFileDetTax).getName(), pndType, fileFormat);
			SVSUtils.insertSwcRefDocNoData(whtForm, pnd1MasBean.getNid(), pnd1MasBean.getTaxYear(), pnd1MasBean.getTaxMonth(), pnd1MasBean.getFormType(),
						new File(pathZipFile).getName(), new File(pathFileSum).getName(), pndType, fileFormat);
			if (!"".equals(fileTextName)) {
				LoggerSQLite.InsertProcess(fileTextName, "Upload|Complete");
			}
			logger.info("SWC Upload Complete");
			logger.info("# End Time : " + new Timestamp(new java.util.Date().getTime()).toString());
		} catch (Exception ex) {
			// The nested try keeps a failure to write the error status from escaping main; only
			// the exception message is logged, not its stack trace.
			try {
				if (!"".equals(fileTextName)) {
					LoggerSQLite.InsertProcess(fileTextName, "Upload|Error");
				}
			} catch (Exception ex1) {
				logger.error("Cannot update FileStatus");
			}
			logger.error("<< Exception while running PND1 >> , " + ex.getMessage());
		}
	}
	/**
	 * Returns "0" if any row's withholder NID is thirteen zeros, otherwise "1", so an empty list
	 * gives "1"; a null NID throws NullPointerException.
	 */
	private static String chkBit(ArrayList<Pnd1DetBean> arrDetBean) {
		for (Pnd1DetBean line : arrDetBean) {
			if (line.getNidWhld().equals("0000000000000")) {
				return "0";
			}
		}
		return "1";
	}
	
	/**
	 * Always returns five rows in the fixed order below, with zeros for types that are absent;
	 * matching ignores case, and tax rows of any other type are left out. For example, two 401N
	 * rows paid 1000 and 500 with tax 50 and 25 give 401N: 2 items, 1500, 75.
	 */
	private static ArrayList <WhtFormDetail> MapWhtFormDetail (ArrayList <Pnd1DetTaxBean> arrDetTaxBean) {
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
			for (Pnd1DetTaxBean line : arrDetTaxBean) {
				if (line.getIncTypePnd1().equalsIgnoreCase(lineIncType)) {
					NumItem = NumItem + 1;
					// A blank amount makes parseDouble throw, which fails the whole run.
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
	 * Folds the five-rows-per-pass list into five totals. For example, 401N counts of 3 and 2 from
	 * two passes give 5, and the amounts add the same way.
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
