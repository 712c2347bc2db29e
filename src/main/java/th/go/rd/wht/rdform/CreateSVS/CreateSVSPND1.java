/*
 * Builds the PND1 output files from four CSVs in the given folder, named with nid and noOfSend:
 * master, detail, detail-tax and summary. Detail rows are read in batches of 80000 together with
 * their matching detail-tax rows. Both are sorted by sequence number and written to the data file,
 * with page and sequence numbers carried from batch to batch. The control file uses the summary
 * rows and both row counts, the package uses the master totals, each CSV gets a reference row, and
 * the PND1 report then runs. SQLite status is written only when a file text name is given, and
 * exceptions are logged, not rethrown.
 */
package th.go.rd.wht.rdform.CreateSVS;

import java.io.File;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import org.apache.log4j.Logger;

import th.go.rd.wht.rdform.log.LoggerSQLite;
import th.go.rd.wht.rdform.report.Process.ProcessPND1Report;
import th.go.rd.wht.rdform.svs.bean.Pnd1DetBean;
import th.go.rd.wht.rdform.svs.bean.Pnd1DetTaxBean;
import th.go.rd.wht.rdform.svs.bean.Pnd1MasBean;
import th.go.rd.wht.rdform.svs.bean.Pnd1SumBean;
import th.go.rd.wht.rdform.svs.bean.comparator.DetSeqNoComparator;
import th.go.rd.wht.rdform.svs.bean.comparator.DetTaxSeqNoComparator;
import th.go.rd.wht.rdform.utils.FileUtils;
import th.go.rd.wht.rdform.utils.ProxySetting;
import th.go.rd.wht.rdform.utils.ResourcesFactory;
import th.go.rd.wht.rdform.utils.ResourcesUtils;
import th.go.rd.wht.rdform.utils.SVSFilesCreatorUtils;
import th.go.rd.wht.rdform.utils.SVSUtils;

public class CreateSVSPND1
{
  private static final Logger logger = Logger.getRootLogger();

  public static void main(String[] args)
  {
    String fileTextName = "";
    logger.info(">>> CreateSVSPND1");

    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    logger.info("# Start Time : " + sdf.format(Calendar.getInstance().getTime()));
    try
    {
      ProxySetting.setUpProxy();
      ResourcesFactory config = new ResourcesFactory("config/config.xml");

      // Batch size for every read below. It is static, shared state in FileUtils, set once here.
      FileUtils.maxArrayRecord = 80000;
      String pndType = args[0];

      String nid = args[1];
      String noOfSend = args[2];
      String fileFormat = args[3];
      String pathFileFolder = args[4];
      // The option comes from args[5], so at least six arguments are needed. fileTextName is set
      // from the seventh, when there is one.
      String option = args[5];
      if (args.length >= 7) {
        fileTextName = args[6];
      }

      // This offset grows by each batch's size, so it is 0 at first and 80000 after one full
      // batch. Unlike DB01, no 1 is added.
      int startReadRecord = 0;

      int countDetRecord = 0;
      int countDetTaxRecord = 0;

      // Page and sequence numbers passed to each write. The first batch starts at page 1 and
      // sequence 0.
      int tmpPageNo = 1;
      int tmpSeqNo = 0;

      String pathFileMas = pathFileFolder + "PND1_MAS_" + nid + "_" + noOfSend + ".csv";
      String pathFileDet = pathFileFolder + "PND1_DET_" + nid + "_" + noOfSend + ".csv";
      String pathFileDetTax = pathFileFolder + "PND1_DET_TAX_" + nid + "_" + noOfSend + ".csv";
      String pathFileSum = pathFileFolder + "PND1_SUM_" + nid + "_" + noOfSend + ".csv";

      String svsDataFile = "";
      String tmpsvsDataFile = "";

      String pathSaveSvs = ResourcesUtils.getPathExportSVS(config, pndType);

      ArrayList<Pnd1MasBean> arrMasBean = FileUtils.readTextDelimitedtoArrayList(pathFileMas, "\\|");
      ArrayList<Pnd1SumBean> arrSumBean = FileUtils.readTextDelimitedtoArrayList(pathFileSum, "\\|");
      // Only the first master row is used, both for the control file and for the package totals
      // and reference keys.
      Pnd1MasBean pnd1MasBean = arrMasBean.get(0);
      // Repeats until the writer returns null. svsDataFile keeps the last non-null name returned.
      while (tmpsvsDataFile != null)
      {

        ArrayList<Pnd1DetBean> arrDetBean = FileUtils.readTextDelimitedtoArrayList(pathFileDet, "\\|", startReadRecord);

        // DET_TAX is read for the rows of the DET rows read, however many each has.
        ArrayList<Pnd1DetTaxBean> arrDetTaxBean = FileUtils.readTextDelimitedRefSeqNotoArrayList(pathFileDetTax, "\\|", arrDetBean);

        // The offset advances by the unsorted batch size. Sorting afterwards changes only the
        // order of rows, not their number.
        startReadRecord += arrDetBean.size();

        // Both lists are sorted before writing so that rows go out in sequence-number order within
        // the batch.
        Collections.sort(arrDetBean, new DetSeqNoComparator());
        Collections.sort(arrDetTaxBean, new DetTaxSeqNoComparator());
        tmpsvsDataFile = SVSUtils.writeDataFilePND1(pathSaveSvs, pnd1MasBean, arrDetBean, arrDetTaxBean, tmpPageNo, tmpSeqNo);

        if (tmpsvsDataFile != null)
          svsDataFile = tmpsvsDataFile;
        if (arrDetBean.size() > 0) {
          countDetRecord += arrDetBean.size();
          // After a non-empty batch, the page and sequence numbers left in FileUtils are passed
          // into the next write. An empty batch keeps the previous values.
          tmpPageNo = FileUtils.lastPageNo;
          tmpSeqNo = FileUtils.lastSeqNo;
        }
        if (arrDetTaxBean.size() > 0) {
          // Detail-tax rows are counted apart from detail rows because the control file takes both
          // totals.
          countDetTaxRecord += arrDetTaxBean.size();
        }
      }

      // The control file is written only after the loop, once both counts cover every batch.
      String svsCtrlFile = SVSUtils.writeControlFilePND1(pathSaveSvs, nid, pnd1MasBean, arrSumBean, countDetRecord, countDetTaxRecord);

      String pathFolderZip = ResourcesUtils.getPathExportZip(config, pndType);

      String refRegNo = config.getRegRefNo();
      // The master totals are strings parsed as doubles. A value that cannot be parsed throws into
      // the catch block before any reference row is written.
      String pathZipFile = SVSFilesCreatorUtils.createSVSFiles(config, svsDataFile, svsCtrlFile, pathFolderZip, pathSaveSvs, Double.parseDouble(pnd1MasBean.getTotNum()), Double.parseDouble(pnd1MasBean.getTotAmt()), Double.parseDouble(pnd1MasBean.getGtotTax()), refRegNo, 2);

      // Four reference rows follow, one per source CSV, each tying that CSV's file name to the
      // package file name.
      SVSUtils.insertSwcRefDocNoData(pnd1MasBean.getNid(), pnd1MasBean.getTaxYear(), pnd1MasBean.getTaxMonth(), pnd1MasBean.getFormType(), new File(pathZipFile).getName(), new File(pathFileMas).getName(), pndType, fileFormat, 0);
      SVSUtils.insertSwcRefDocNoData(pnd1MasBean.getNid(), pnd1MasBean.getTaxYear(), pnd1MasBean.getTaxMonth(), pnd1MasBean.getFormType(), new File(pathZipFile).getName(), new File(pathFileDet).getName(), pndType, fileFormat, 0);
      SVSUtils.insertSwcRefDocNoData(pnd1MasBean.getNid(), pnd1MasBean.getTaxYear(), pnd1MasBean.getTaxMonth(), pnd1MasBean.getFormType(), new File(pathZipFile).getName(), new File(pathFileDetTax).getName(), pndType, fileFormat, 0);
      SVSUtils.insertSwcRefDocNoData(pnd1MasBean.getNid(), pnd1MasBean.getTaxYear(), pnd1MasBean.getTaxMonth(), pnd1MasBean.getFormType(), new File(pathZipFile).getName(), new File(pathFileSum).getName(), pndType, fileFormat, 0);

      SVSFilesCreatorUtils.openExplorer(pathSaveSvs);
      // Here the option passed to the report comes from args[5], unlike the fixed "N" in DB01.
      String[] arguments = { pndType, nid, noOfSend, fileFormat, option, fileTextName };
      logger.info(pndType + " : " + nid + " : " + noOfSend + " : " + fileFormat + " : " + option + " : " + fileTextName);
      ProcessPND1Report.main(arguments);
      if (!"".equals(fileTextName)) {
        LoggerSQLite.InsertProcess(fileTextName, pathSaveSvs, "CreateSVS|Complete");
      }
      logger.info("SWC CreateSVS Complete");
      logger.info("# End Time : " + new Timestamp(new Date().getTime()).toString());
    }
    catch (Exception ex)
    {
      // A failure while writing the error status is logged separately, so the original exception
      // message is still logged after it.
      try
      {
        if (!"".equals(fileTextName))
          LoggerSQLite.InsertProcess(fileTextName, "CreateSVS|Error");
      } catch (Exception e) {
        logger.error("Cannot update FileStatus");
      }
      logger.error("<< Exception while running CreateSVSPND1 >> , " + ex.getMessage());
    }
  }
}
