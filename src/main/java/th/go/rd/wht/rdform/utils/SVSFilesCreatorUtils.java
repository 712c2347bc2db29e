/*
 * Packages a control text file and a numbered series of data text files into a set of encrypted
 * and signed files, deleting the plain data and control texts along the way. A generated session
 * key encrypts the control file and each data file. That key is itself encrypted with the server
 * public key, and the client private key signs the encrypted data and the encrypted control list.
 * All output files share a base name cut from the control file name. A control list (.ctl) naming
 * the set is encrypted to .cte and signed to .cts. The two create methods run the same sequence
 * and differ mainly in how key paths are rooted and in error logging; openExplorer shows a path in
 * the desktop's file handler.
 */
package th.go.rd.wht.rdform.utils;

import java.awt.Desktop;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.logging.Level;

import org.apache.log4j.Logger;

import th.go.rd.wht.rdform.log.LoggerSQLite;

public class SVSFilesCreatorUtils {

    final static Logger logger = Logger.getLogger(SVSFilesCreatorUtils.class);

    /**
     * Key file paths are plain concatenations of home dir, key folder and key name, so the
     * configured folders must end in a separator. Returns pathSaveSvs on success; on any failure
     * the exception is logged and rethrown, so null is never returned.
     */
    public static String createSVSFiles(ResourcesFactory resource, String svsDataFiles, String svsCtrlFile, String pathFolderZip, String pathSaveSvs, double tot_num, double tot_amt, double gtot_tax, String refRegNo, int dataFilesIndex) throws Exception {

        String ret = null;
        String pathSessionKey = "";
        String pathServerPublicKey = resource.getPathHomeDir() + resource.getPathServerKey() + resource.getServerPubKeyName();
        String pathClientPrivateKey = resource.getPathHomeDir() + resource.getPathClientKey() + resource.getClientPriKeyName();
        String pathClientPublicKey = resource.getPathHomeDir() + resource.getPathClientKey() + resource.getClientPubKeyName();
        String passphase = resource.getPassphase();
        try {

            //เตรียม certificate สำหรับ sign
            X509Certificate cert = CertUtil.getCert(pathClientPublicKey);
            String serialNumber = CertUtil.getCertSerialNumber(cert);
            logger.info("serial: " + serialNumber);
            // Accepts only certificates whose serial string is 20 or 38 characters long. The
            // message uses the "code,description" form that the catch block splits for logging.
            if (serialNumber.length() != 20 && serialNumber.length() != 38) {
                throw new Exception("E0030,Invalid certificate file");
            }

            String signAlg = CertUtil.getCertSignAlgName(cert);

            logger.info(">>> Sign file");
            // Every output shares this base: a control file /out/ABC_01.txt gives /out/ABC_, hence
            // /out/ABC_.sym, .sig, .ser, .ctl, .cte and .cts.
            String svsCtrlFileListPatternName = svsCtrlFile.substring(0, svsCtrlFile.length() - 6);//drop the last 6 characters of the name
            //encrypt session key
            pathSessionKey = svsCtrlFileListPatternName + ".sym";
            String temp_pathSessionKey = svsCtrlFileListPatternName + "_temp" + ".sym";
            // The generated key is copied to a _temp.sym file that all later encryptions read, and
            // its server-encrypted form is held in bSymKey. The .sym file keeps the plain key
            // until the end, when bSymKey overwrites it.
            SignUtils.GenSessionKey(pathSessionKey);
            byte[] btmpSessionKeyText = FileUtils.readFiletoByteArray(new File(pathSessionKey));
            FileUtils.writeByteToFile(btmpSessionKeyText, temp_pathSessionKey, false);
            byte[] bSymKey = SignUtils.encryptWithServerPubKey(pathServerPublicKey, FileUtils.readFiletoByteArray(new File(temp_pathSessionKey)));
            // Six slots, filled in this order: .sym, the encrypted data file 02, .sig, .ser, .cte,
            // .cts. index points at the next free slot.
            String[] svsFileList = new String[6];
            int index = 0;
            svsFileList[index] = pathSessionKey;
            index += 1;

            //เอา control file มา encrypt
            SignUtils.encryptFile(svsCtrlFile, temp_pathSessionKey, svsCtrlFile.replace(".txt", ".enc"), false);

            //encrypt ตัว data
            byte[] bAllFile = new byte[0];//append file ทั้งหมด
            // Cuts the running number and extension off the data file name: two digits below 100,
            // three from 100 on. With dataFilesIndex 12 and D_12.txt, the prefix is D_, and the
            // loop visits D_12.txt down to D_02.txt, padding numbers below 10 to two digits.
            if(dataFilesIndex >= 10 && dataFilesIndex < 100){
                svsDataFiles = svsDataFiles.substring(0, svsDataFiles.indexOf(".txt") - 2);
            }else if(dataFilesIndex >= 100){
                svsDataFiles = svsDataFiles.substring(0, svsDataFiles.indexOf(".txt") - 3);
            }else{
                svsDataFiles = svsDataFiles.substring(0, svsDataFiles.indexOf(".txt") - 2);
            }
            for (int i = dataFilesIndex; i >= 2; i--) {
                String runningData = (i < 10) ? "0" + i : i + "";
                String targetEnc = svsDataFiles.concat(runningData + ".txt");
                System.out.println("****targetEnc " + targetEnc);
                // Each data file is encrypted with the plain session key into a sibling .enc file.
                byte[] bData = SignUtils.encryptFile(targetEnc, temp_pathSessionKey, targetEnc.replace(".txt", ".enc"), false);
                // the plain file goes once encrypted, so a failed run leaves none to append to
                //ลบ svs ทิ้ง
                new File(targetEnc).delete();
                //sign และตัว svs ตัดตัวสุดท้ายทิ้งไปไว้ใน control
                if (i == 2) {
                    // Only file 02, the last one visited, is listed and added to bAllFile. The
                    // .sig therefore covers only the bytes encryptFile returned for that file; the
                    // other .enc files are written but not named in the list.
                    svsFileList[index] = targetEnc.replace(".txt", ".enc");
                    index += 1;
                    bAllFile = FileUtils.appendByteArray(bAllFile, bData);
                    SignUtils.signDigest(pathClientPrivateKey, passphase, SignUtils.HashingFile(bAllFile, signAlg), svsCtrlFileListPatternName + ".sig", signAlg);
                    svsFileList[index] = svsCtrlFileListPatternName + ".sig";
                    index += 1;
                }
            }

            String pathSerial = svsCtrlFileListPatternName + ".ser";
            // The certificate serial is encrypted with the server public key and written raw to
            // .ser.
            byte[] bEncSerial = SignUtils.encryptWithServerPubKey(pathServerPublicKey, serialNumber.getBytes());
            FileOutputStream fout = new FileOutputStream(pathSerial);
            fout.write(bEncSerial);
            fout.flush();
            fout.close();
            svsFileList[index] = svsCtrlFileListPatternName + ".ser";
            index += 1;
            //sign
            SignUtils.signDigest(pathClientPrivateKey, passphase, SignUtils.HashingFile(bAllFile, signAlg), svsCtrlFileListPatternName + ".sig", signAlg);
            svsFileList[index] = svsCtrlFileListPatternName + ".sig";
            svsFileList[index] = svsCtrlFileListPatternName + ".cte";
            index += 1;
            svsFileList[index] = svsCtrlFileListPatternName + ".cts";
            index += 1;
            //OBTAIN CONTROL FILE
            SVSUtils.WriteControlFileList(svsCtrlFile.replace(".txt", ".enc"), svsFileList, svsCtrlFileListPatternName + ".ctl");
            byte[] bCTE = SignUtils.encryptWithServerPubKey(pathServerPublicKey, FileUtils.readFiletoByteArray(new File(svsCtrlFileListPatternName + ".ctl")));
            FileUtils.writeByteToFile(bCTE, svsCtrlFileListPatternName + ".cte", false);
            SignUtils.signDigest(pathClientPrivateKey, passphase, SignUtils.HashingFile(bCTE, signAlg), svsCtrlFileListPatternName + ".cts", signAlg);

            //สุดท้ายเอา session key ที่เข้ารหัสไว้กับ อจ แทนที่กัน
            FileUtils.writeByteToFile(bSymKey, pathSessionKey, false);

            // Removes the plain list, the control text and the temporary plain key. The .sym now
            // holds only the server-encrypted key.
            new File(svsCtrlFileListPatternName + ".ctl").delete();
            new File(svsCtrlFile).delete();
            new File(temp_pathSessionKey).delete();
            ret = pathSaveSvs;

        } catch (Exception ex) {
            System.out.println("<< Exception in class SVSUtils - createSVSFiles() >> " + ex);
            try {
                logger.error(ex.getMessage());
                // Messages such as "E0030,description" are logged to SQLite as code and text; any
                // other message is logged whole. A null message, or one with no comma, throws
                // inside this try and falls through to the java.util.logging fallback. The
                // original exception is rethrown either way.
                if (ex.getMessage().split(",")[0].length() == 5) {
                    LoggerSQLite.log(ex.getMessage().split(",")[0], ex.getMessage().split(",")[1]);
                } else {
                    LoggerSQLite.log("", ex.toString());
                }
            } catch (Exception e) {
                java.util.logging.Logger.getLogger(FileUtils.class.getName()).log(Level.SEVERE, null, e);
            }
            throw ex;
        }
        return ret;
    }

    /**
     * Same sequence as createSVSFiles, with three differences: key paths are not prefixed with the
     * home directory, .sig is written only once, and error codes of five or six characters are
     * accepted for SQLite logging.
     */
    public static String createSVSFilesDB01(ResourcesFactory resource, String senderNid, String svsDataFiles, String svsCtrlFile, String pathFolderZip, String pathSaveSvs, double tot_num, double tot_amt, double tot_int, double tot_tax, int dataFilesIndex, String refRegNo) throws Exception {

        String ret = null;
        // This configured session key path is replaced by the control-based .sym path before it is
        // used.
        String pathSessionKey = resource.getPathSessionKey();
        String pathServerPublicKey = resource.getPathServerKey() + resource.getServerPubKeyName();
        String pathClientPrivateKey = resource.getPathClientKey() + resource.getClientPriKeyName();
        String pathClientPublicKey = resource.getPathClientKey() + resource.getClientPubKeyName();
        String passphase = resource.getPassphase();
        try {

            //เตรียม certificate สำหรับ sign
            X509Certificate cert = CertUtil.getCert(pathClientPublicKey);
            String serialNumber = CertUtil.getCertSerialNumber(cert);
            logger.info("serial: " + serialNumber);
            if (serialNumber.length() != 20 && serialNumber.length() != 38) {
                throw new Exception("E0030,Invalid certificate file");
            }

            String signAlg = CertUtil.getCertSignAlgName(cert);

            logger.info(">>> Sign file");
            String svsCtrlFileListPatternName = svsCtrlFile.substring(0, svsCtrlFile.length() - 6);//drop the last 6 characters of the name
            //encrypt session key
            pathSessionKey = svsCtrlFileListPatternName + ".sym";
            String temp_pathSessionKey = svsCtrlFileListPatternName + "_temp" + ".sym";
            SignUtils.GenSessionKey(pathSessionKey);
            byte[] btmpSessionKeyText = FileUtils.readFiletoByteArray(new File(pathSessionKey));
            FileUtils.writeByteToFile(btmpSessionKeyText, temp_pathSessionKey, false);//gen sym ไว้แถวๆ temp
            byte[] bSymKey = SignUtils.encryptWithServerPubKey(pathServerPublicKey, FileUtils.readFiletoByteArray(new File(temp_pathSessionKey)));

            String[] svsFileList = new String[6];
            int index = 0;
            svsFileList[index] = pathSessionKey;
            index += 1;

            //เอา control file มา encrypt
            SignUtils.encryptFile(svsCtrlFile, temp_pathSessionKey, svsCtrlFile.replace(".txt", ".enc"), false);

            //encrypt ตัว data
            byte[] bAllFile = new byte[0];//append file ทั้งหมด
            //เอา path file ของ data มา 
            if(dataFilesIndex >= 10 && dataFilesIndex < 100){
                svsDataFiles = svsDataFiles.substring(0, svsDataFiles.indexOf(".txt") - 2);
            }else if(dataFilesIndex >= 100){
                svsDataFiles = svsDataFiles.substring(0, svsDataFiles.indexOf(".txt") - 3);
            }else{
                svsDataFiles = svsDataFiles.substring(0, svsDataFiles.indexOf(".txt") - 2);
            }
            // Same numbering and padding as in createSVSFiles: only file 02 is listed and signed,
            // and every visited plain file is deleted after encryption.
            for (int i = dataFilesIndex; i >= 2; i--) {
                String runningData = (i < 10) ? "0" + i : i + "";
                String targetEnc = svsDataFiles.concat(runningData + ".txt");
                byte[] bData = SignUtils.encryptFile(targetEnc, temp_pathSessionKey, targetEnc.replace(".txt", ".enc"), false);
                // the plain file goes once encrypted, so a failed run leaves none to append to
                new File(targetEnc).delete();
                //sign และตัว svs ตัดตัวสุดท้ายทิ้งไปไว้ใน control
                if (i == 2) {
                    svsFileList[index] = targetEnc.replace(".txt", ".enc");
                    index += 1;
                    bAllFile = FileUtils.appendByteArray(bAllFile, bData);//append เพื่อเอาไว้ทำ signature
                    SignUtils.signDigest(pathClientPrivateKey, passphase, SignUtils.HashingFile(bAllFile, signAlg), svsCtrlFileListPatternName + ".sig", signAlg);//gen sig
                    svsFileList[index] = svsCtrlFileListPatternName + ".sig";
                    index += 1;
                }
            }

            //serial file
            String pathSerial = svsCtrlFileListPatternName + ".ser";
            byte[] bEncSerial = SignUtils.encryptWithServerPubKey(pathServerPublicKey, serialNumber.getBytes());
            FileOutputStream fout = new FileOutputStream(pathSerial);
            fout.write(bEncSerial);
            fout.flush();
            fout.close();
            svsFileList[index] = svsCtrlFileListPatternName + ".ser";
            index += 1;

            //OBTAIN CONTROL FILE

            svsFileList[index] = svsCtrlFileListPatternName + ".cte";
            index += 1;
            svsFileList[index] = svsCtrlFileListPatternName + ".cts";
            index += 1;

            SVSUtils.WriteControlFileList(svsCtrlFile.replace(".txt", ".enc"), svsFileList, svsCtrlFileListPatternName + ".ctl");
            byte[] bCTE = SignUtils.encryptWithServerPubKey(pathServerPublicKey, FileUtils.readFiletoByteArray(new File(svsCtrlFileListPatternName + ".ctl")));
            FileUtils.writeByteToFile(bCTE, svsCtrlFileListPatternName + ".cte", false);
            SignUtils.signDigest(pathClientPrivateKey, passphase, SignUtils.HashingFile(bCTE, signAlg), svsCtrlFileListPatternName + ".cts", signAlg);
            //สุดท้ายเอา session key ที่เข้ารหัสไว้กับ อจ แทนที่กัน
            FileUtils.writeByteToFile(bSymKey, pathSessionKey, false);

            //ลบไฟล์
            new File(svsCtrlFileListPatternName + ".ctl").delete();
            new File(temp_pathSessionKey).delete();
            new File(svsCtrlFile).delete();
        } catch (Exception ex) {
            logger.error("<< Exception in class SVSFilesCreatorUtils - createSVSFilesDB01() >> " + ex.getMessage());
            try {
                logger.error(ex.getMessage());
                if (ex.getMessage().split(",")[0].length() == 5 || ex.getMessage().split(",")[0].length() == 6) {
                    LoggerSQLite.log(ex.getMessage().split(",")[0], ex.getMessage().split(",")[1]);
                } else {
                    LoggerSQLite.log("", ex.toString());
                }
            } catch (Exception e) {
                java.util.logging.Logger.getLogger(FileUtils.class.getName()).log(Level.SEVERE, null, e);
            }
            throw ex;
        }
        ret = pathSaveSvs;
        return ret;
    }

    /**
     * Asks the desktop environment to open the file or folder with its default handler. Only
     * IOException is caught and printed; where desktop support is missing, getDesktop or open
     * throws an unchecked exception to the caller.
     */
    public static void openExplorer(String path) {
        File file = new File(path);
        Desktop desktop = Desktop.getDesktop();
        try {
            desktop.open(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
