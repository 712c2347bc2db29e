/*
 * Uploads one DB01 submission described by six arguments from ProcessRunCenter: type, identifier,
 * send number, format, csv folder and an optional status key. It takes the first master row and
 * reads detail rows in chunks, writing SVS data files until the writer returns null. It then
 * writes a control file with the total detail count, encrypts and uploads through
 * SVSUtilsMultiDatafiles, and records a reference-document row for each of the two csv files. The
 * outcome is stored in LoggerSQLite as Upload|Complete or Upload|Error whenever a status key was
 * given.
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
import th.go.rd.wht.rdform.svs.bean.Db01DetBean;
import th.go.rd.wht.rdform.svs.bean.Db01MasBean;
import th.go.rd.wht.rdform.svs.bean.WhtForm;
import th.go.rd.wht.rdform.svs.bean.WhtFormMapper;
import th.go.rd.wht.rdform.utils.FileUtils;
import th.go.rd.wht.rdform.utils.ProxySetting;
import th.go.rd.wht.rdform.utils.ResourcesFactory;
import th.go.rd.wht.rdform.utils.ResourcesUtils;
import th.go.rd.wht.rdform.utils.SVSUtils;
import th.go.rd.wht.rdform.utils.SVSUtilsMultiDatafiles;

public class ProcessRunDB01 {

    private static final Logger logger = Logger.getRootLogger();

    public static void main(String[] args) {
        logger.info(">>> ProcessRunDB01");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        logger.info("# Start Time : " + sdf.format(Calendar.getInstance().getTime()));

        String fileTextName = "";
        try {
            ProxySetting.setUpProxy();
            ResourcesFactory config = new ResourcesFactory("config/config.xml");
            // Chunk size for detail reads. It is copied into the static FileUtils.maxArrayRecord
            // before every read, because that shared field is the limit the reader applies.
            int maxArrayRecordDet = 100000;

            String pndType = args[0];
            String nid = args[1];
            String noOfSend = args[2];
            String fileFormat = args[3];
            String pathFileFolder = args[4];

            // Without a sixth argument, fileTextName stays "" and no status is recorded on either
            // success or failure.
            if (args.length >= 6) {
                fileTextName = args[5];
            }

            int startReadRecordDet = 0;

            //Temp data
            int dataFilesIndex = 2;
            String tmpsvsDataFile = "";
            String svsDataFile = "";

            int countDetRecord = 0;
            int fraction = 0;

            // With folder "csv/DB01/", identifier N and send number 5, this gives
            // "csv/DB01/DB01_MAS_N_5.csv".
            String pathFileMas = pathFileFolder + "DB01_MAS_" + nid + "_" + noOfSend + ".csv";
            String pathFileDet = pathFileFolder + "DB01_DET_" + nid + "_" + noOfSend + ".csv";

            logger.info(">>> Read DB01_MAS Data file");
            String pathSaveSvs = ResourcesUtils.getPathExportSVS(config, pndType);
            ArrayList<Db01MasBean> arrMasBean = FileUtils.readTextDelimitedtoArrayList(pathFileMas, "\\|");
            // Only the first master row is used. An empty master file throws here, which leads to
            // Upload|Error.
            Db01MasBean db01MasBean = arrMasBean.get(0);

            logger.info(">>> Create Data file");
            // Read detail records in chunks; a new data file index starts every five full chunks
            do {
                FileUtils.maxArrayRecord = maxArrayRecordDet;

                ArrayList<Db01DetBean> arrDetBean = FileUtils.readTextDB01DelimitedSeqNotoArrayList(new File(pathFileDet), "\\|", startReadRecordDet);

                String[] returnDataFile = SVSUtilsMultiDatafiles.writeDataFileDB01Multifiles(pathSaveSvs, db01MasBean, arrDetBean, dataFilesIndex);
                tmpsvsDataFile = returnDataFile[0];
                // The loop ends when the writer returns null, so the last non-null name is kept
                // for the upload step.
                if (tmpsvsDataFile != null) {
                    svsDataFile = tmpsvsDataFile;
                }
                if (arrDetBean.size() > 0) {
                    countDetRecord += arrDetBean.size();
                    // The next read begins from the record count plus one, so after 100000 records
                    // it starts at 100001.
                    startReadRecordDet = countDetRecord + 1;
                    // Every 500000 detail records (five chunks of 100000), the data file index
                    // moves on. After the fifth chunk, for example, countDetRecord is 500000,
                    // fraction is 0 and the index goes from 2 to 3.
                    fraction = countDetRecord % (maxArrayRecordDet * 5);
                    if (fraction == 0) {
                        dataFilesIndex++;
                    }
                }
            } while (tmpsvsDataFile != null);

            // When the total ends on an exact multiple of 500000, the index was raised for a file
            // that never got data, so it is stepped back. With 500000 records it returns from 3 to
            // 2, and with 250000 it stays at 2. With no detail records, fraction stays at its
            // initial 0 and the index drops to 1.
            if (fraction == 0) {
                dataFilesIndex--;
            }

            logger.info(">>> Create Control file");
            String refRegNo = config.getRegRefNo();
            WhtForm whtForm = WhtFormMapper.setWhtForm(db01MasBean, pndType, refRegNo);
            String pathFolderZip = ResourcesUtils.getPathExportZip(config, pndType);

            // The control file receives the total number of detail records read across all chunks.
            String svsCtrlFile = SVSUtils.writeControlFileDB01(pathSaveSvs, db01MasBean, countDetRecord);
            String pathZipFile = SVSUtilsMultiDatafiles.encryptDB01AndUploadMutiDataFiles(config, nid, svsDataFile, svsCtrlFile, pathFolderZip, pathSaveSvs, db01MasBean.getTOT_NUM(), db01MasBean.getTOT_AMT(), db01MasBean.getTOT_INT(), db01MasBean.getTOT_TAX(), dataFilesIndex, refRegNo, whtForm);

            // Two rows are inserted, one per source csv, and both carry the same zip file name.
            SVSUtils.insertSwcRefDocNoData(whtForm, db01MasBean.getNID(), db01MasBean.getYEAR(), db01MasBean.getPERIOD(), db01MasBean.getFORM_TYPE(), new File(pathZipFile).getName(), new File(pathFileMas).getName(), pndType, fileFormat);
            SVSUtils.insertSwcRefDocNoData(whtForm, db01MasBean.getNID(), db01MasBean.getYEAR(), db01MasBean.getPERIOD(), db01MasBean.getFORM_TYPE(), new File(pathZipFile).getName(), new File(pathFileDet).getName(), pndType, fileFormat);

            if (!"".equals(fileTextName)) {
                LoggerSQLite.InsertProcess(fileTextName, "Upload|Complete");
            }

            logger.info("SWC Upload Complete");
            logger.info("# End Time : " + (new Timestamp(new Date().getTime()).toString()));
        } catch (Exception ex) {
            try {
                if (!"".equals(fileTextName)) {
                    LoggerSQLite.InsertProcess(fileTextName, "Upload|Error");
                }
            } catch (Exception e) {
                logger.error("Cannot update FileStatus");
            }
            logger.error("<< Exception while running DB01 >> , " + ex.getMessage());
        }
    }
}
