/*
 * Builds the DB01 output files from a master CSV and a detail CSV in the given folder, both named
 * with nid and noOfSend. Detail rows are read in batches and written into numbered data files. A
 * control file and a package are then created from the master totals and the detail count, each
 * source CSV is recorded against the package name, and the DB01 report runs. Status goes to SQLite
 * only when a file text name is given, and any exception ends the run and is logged rather than
 * rethrown.
 */
package th.go.rd.wht.rdform.CreateSVS;

import java.io.File;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Logger;

import th.go.rd.wht.rdform.log.LoggerSQLite;
import th.go.rd.wht.rdform.report.Process.ProcessDB01Report;
import th.go.rd.wht.rdform.svs.bean.Db01DetBean;
import th.go.rd.wht.rdform.svs.bean.Db01MasBean;
import th.go.rd.wht.rdform.utils.FileUtils;
import th.go.rd.wht.rdform.utils.ProxySetting;
import th.go.rd.wht.rdform.utils.ResourcesFactory;
import th.go.rd.wht.rdform.utils.ResourcesUtils;
import th.go.rd.wht.rdform.utils.SVSFilesCreatorUtils;
import th.go.rd.wht.rdform.utils.SVSUtils;
import th.go.rd.wht.rdform.utils.SVSUtilsMultiDatafiles;

public class CreateSVSDB01
{
  private static final Logger logger = Logger.getRootLogger();

  public static void main(String[] args)
  {
    String fileTextName = "";
    logger.info(">>> CreateSVSDB01");

    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    logger.info("# Start Time : " + sdf.format(Calendar.getInstance().getTime()));
    try
    {
      ProxySetting.setUpProxy();
      ResourcesFactory config = new ResourcesFactory("config/config.xml");

      // Batch size. It is assigned to FileUtils.maxArrayRecord before every read because that
      // field is static and shared.
      int maxArrayRecordDet = 100000;
      // args[0] to args[4] are required. args[5] is not read here, and option is fixed at "N" for
      // the report.
      String pndType = args[0];
      String nid = args[1];
      String noOfSend = args[2];
      String fileFormat = args[3];
      String pathFileFolder = args[4];
      String option = "N";
      // fileTextName is set from the seventh argument when there is one. While it is empty,
      // nothing is written to SQLite.
      if (args.length >= 7) {
        fileTextName = args[6];
      }
      int startReadRecordDet = 0;

      int dataFilesIndex = 2;

      String tmpsvsDataFile = "";
      String svsDataFile = "";

      int countDetRecord = 0;

      int fraction = 0;

      String pathFileMas = pathFileFolder + "DB01_MAS_" + nid + "_" + noOfSend + ".csv";
      String pathFileDet = pathFileFolder + "DB01_DET_" + nid + "_" + noOfSend + ".csv";

      logger.info(">>> Read DB01_MAS Data file");
      String pathSaveSvs = ResourcesUtils.getPathExportSVS(config, pndType);
      ArrayList<Db01MasBean> arrMasBean = FileUtils.readTextDelimitedtoArrayList(pathFileMas, "\\|");
      // Only the first master row is used. Its totals feed the package and its keys feed the
      // reference rows.
      Db01MasBean db01MasBean = arrMasBean.get(0);

      logger.info(">>> Create Data file");
      do
      {
        FileUtils.maxArrayRecord = maxArrayRecordDet;
        // startReadRecordDet is 0 for the first batch and the running count plus one afterwards,
        // so it is 100001 after one full batch.
        ArrayList<Db01DetBean> arrDetBean = FileUtils.readTextDB01DelimitedSeqNotoArrayList(new File(pathFileDet), "\\|", startReadRecordDet);
        String[] returnDataFile = SVSUtilsMultiDatafiles.writeDataFileDB01Multifiles(pathSaveSvs, db01MasBean, arrDetBean, dataFilesIndex);

        tmpsvsDataFile = returnDataFile[0];

        // The loop ends only when the writer returns null as the first element. svsDataFile keeps
        // the last non-null name for the package.
        if (tmpsvsDataFile != null) {
          svsDataFile = tmpsvsDataFile;
        }
        if (arrDetBean.size() > 0) {
          countDetRecord += arrDetBean.size();
          startReadRecordDet = countDetRecord + 1;

          // a new data file starts after every five full batches
          fraction = countDetRecord % (maxArrayRecordDet * 5);
          if (fraction == 0) {
            dataFilesIndex++;
          }
        }
      }
      while (tmpsvsDataFile != null);

      // If the last rows exactly filled a five-batch block, for example 500000 rows, the index was
      // raised to 3 with no file written there, so it is stepped back to 2. With no rows at all,
      // fraction stays 0 and the index ends at 1.
      if (fraction == 0) {
        dataFilesIndex--;
      }

      logger.info(">>> Create Control file");
      String refRegNo = config.getRegRefNo();
      String pathFolderZip = ResourcesUtils.getPathExportZip(config, pndType);
      String svsCtrlFile = SVSUtils.writeControlFileDB01(pathSaveSvs, db01MasBean, countDetRecord);
      // The master totals are strings parsed as doubles. A value that cannot be parsed throws and
      // reaches the catch block before any reference row is written.
      String pathZipFile = SVSFilesCreatorUtils.createSVSFilesDB01(config, nid, svsDataFile, svsCtrlFile, pathFolderZip, pathSaveSvs, Double.parseDouble(db01MasBean.getTOT_NUM()), Double.parseDouble(db01MasBean.getTOT_AMT()), Double.parseDouble(db01MasBean.getTOT_INT()), Double.parseDouble(db01MasBean.getTOT_TAX()), dataFilesIndex, refRegNo);
      // One reference row per source CSV ties that CSV's file name to the package file name.
      SVSUtils.insertSwcRefDocNoData(db01MasBean.getNID(), db01MasBean.getYEAR(), db01MasBean.getPERIOD(), db01MasBean.getFORM_TYPE(), new File(pathZipFile).getName(), new File(pathFileMas).getName(), pndType, fileFormat, 0);
      SVSUtils.insertSwcRefDocNoData(db01MasBean.getNID(), db01MasBean.getYEAR(), db01MasBean.getPERIOD(), db01MasBean.getFORM_TYPE(), new File(pathZipFile).getName(), new File(pathFileDet).getName(), pndType, fileFormat, 0);
      SVSFilesCreatorUtils.openExplorer(pathSaveSvs);

      // The report receives the command-line values, the fixed option and fileTextName, which may
      // be empty.
      String[] arguments = { pndType, nid, noOfSend, fileFormat, option, fileTextName };
      logger.info(pndType + " : " + nid + " : " + noOfSend + " : " + fileFormat + " : " + option + " : " + fileTextName);
      ProcessDB01Report.main(arguments);
      if (!"".equals(fileTextName)) {
        LoggerSQLite.InsertProcess(fileTextName, pathSaveSvs, "CreateSVS|Complete");
      }
      logger.info("SWC CreateSVS Complete");
      logger.info("# End Time : " + new Timestamp(new Date().getTime()).toString());
    }
    catch (Exception ex)
    {
      // A failure while writing the error status is logged on its own, so the original exception
      // message below is still logged.
      try {
        if (!"".equals(fileTextName))
          LoggerSQLite.InsertProcess(fileTextName, "CreateSVS|Error");
      } catch (Exception e) {
        logger.error("Cannot update FileStatus");
      }
      logger.error("<< Exception while running CreateSVSDB01 >> , " + ex.getMessage());
    }
  }
}
