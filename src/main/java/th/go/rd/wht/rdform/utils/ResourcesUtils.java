/*
 * Builds the file and folder paths used for imports, report templates and exports from the
 * directories configured in a ResourcesFactory, and creates the needed directories before
 * returning each path. Every method upper-cases the type name and uses it as a file or folder
 * name, so callers may pass any letter case. Import and template methods create only the parent
 * folder of the returned file path. Export methods create the whole returned folder, which ends in
 * a slash so callers can append a file name. The PDF, e-filing, SVS and zip exports add a
 * subfolder named after today's date in the configured pattern, so each day gets a fresh folder.
 */
package th.go.rd.wht.rdform.utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ResourcesUtils {

    /**
     * Returns homeDir/importTxtDir/TYPE.txt. Both branches yield the same string, since an already
     * upper-case name equals its upper-cased form. toUpperCase uses the default locale, and a null
     * typeName throws NullPointerException. The built path always contains a slash, so
     * getParentFile is never null here.
     */
    public static String getPathSourceFileTxt(ResourcesFactory utils, String typeName) {
        String path = "";
        if (typeName.equals(typeName.toUpperCase())) {
            path = utils.getPathHomeDir() + "/" + utils.getPathImportTXT() + "/" + typeName + ".txt";
        } else {
            path = utils.getPathHomeDir() + "/" + utils.getPathImportTXT() + "/" + typeName.toUpperCase() + ".txt";
        }

        File file = new File(path);
        // Creates the import folder chain but not the file itself. The boolean result of mkdirs is
        // not checked, so the path is returned even if the folders could not be made.
        file.getParentFile().mkdirs();

        return path;
    }

    /**
     * Same scheme as the TXT variant, with the XLS import folder and a .xls extension.
     */
    public static String getPathSourceFileXLS(ResourcesFactory utils, String typeName) {
        String path = "";

        if (typeName.equals(typeName.toUpperCase())) {
            path = utils.getPathHomeDir() + "/" + utils.getPathImportXLS() + "/" + typeName + ".xls";
        } else {
            path = utils.getPathHomeDir() + "/" + utils.getPathImportXLS() + "/" + typeName.toUpperCase() + ".xls";
        }

        File file = new File(path);
        file.getParentFile().mkdirs();
        return path;
    }

    public static String getPathSourceFileXML(ResourcesFactory utils, String typeName) {
        String path = "";

        if (typeName.equals(typeName.toUpperCase())) {
            path = utils.getPathHomeDir() + "/" + utils.getPathImportXML() + "/" + typeName + ".xml";
        } else {
            path = utils.getPathHomeDir() + "/" + utils.getPathImportXML() + "/" + typeName.toUpperCase() + ".xml";
        }
        File file = new File(path);
        file.getParentFile().mkdirs();
        return path;
    }

    /**
     * Puts each type in its own subfolder and adds the upper-cased fileType to the name: typeName
     * "abc" with fileType "x" gives homeDir/csvDir/ABC/ABC_X.csv. Both arguments are upper-cased
     * unconditionally, and a null fileType throws.
     */
    public static String getPathSourceFileCSV(ResourcesFactory utils, String typeName, String fileType) {
        String path = utils.getPathHomeDir() + "/" + utils.getPathImportCSV() + "/" + typeName.toUpperCase() + "/" + typeName.toUpperCase() + "_" + fileType.toUpperCase() + ".csv";

        File file = new File(path);
        file.getParentFile().mkdirs();
        return path;
    }

    /**
     * Flat variant: gives homeDir/csvDir/ABC.csv, with no per-type subfolder.
     */
    public static String getPathSourceFileCSV(ResourcesFactory utils, String typeName) {
        String path = "";

        if (typeName.equals(typeName.toUpperCase())) {
            path = utils.getPathHomeDir() + "/" + utils.getPathImportCSV() + "/" + typeName + ".csv";
        } else {
            path = utils.getPathHomeDir() + "/" + utils.getPathImportCSV() + "/" + typeName.toUpperCase() + ".csv";
        }

        File file = new File(path);
        file.getParentFile().mkdirs();
        return path;
    }

    /**
     * Points at a compiled .jasper report file in the template folder under the home directory,
     * joined with a slash.
     */
    public static String getPathSourceFileTemplate(ResourcesFactory utils, String typeName) {
        String path = "";

        if (typeName.equals(typeName.toUpperCase())) {
            path = utils.getPathHomeDir() + "/" + utils.getPathTemplate() + "/" + typeName + ".jasper";
        } else {
            path = utils.getPathHomeDir() + "/" + utils.getPathTemplate() + "/" + typeName.toUpperCase() + ".jasper";
        }

        File file = new File(path);
        file.getParentFile().mkdirs();
        return path;
    }

    /**
     * Joins the home directory and the template folder with no slash between them, unlike
     * getPathSourceFileTemplate, so the configured values must carry the separator themselves. A
     * home dir "/h/" and template dir "tpl" give /h/tpl/ABC.jasper.
     */
    public static String getPathSourceFileTemplateMas(ResourcesFactory utils, String typeName) {
        String path = "";

        if (typeName.equals(typeName.toUpperCase())) {
            path = utils.getPathHomeDir() + utils.getPathTemplate() + "/" + typeName + ".jasper";
        } else {
            path = utils.getPathHomeDir() + utils.getPathTemplate() + "/" + typeName.toUpperCase() + ".jasper";
        }

        File file = new File(path);
        file.getParentFile().mkdirs();
        return path;
    }

    /**
     * Same join as the Mas variant, with _DET added before the extension: /h/tpl/ABC_DET.jasper.
     */
    public static String getPathSourceFileTemplateDet(ResourcesFactory utils, String typeName) {
        String path = "";

        if (typeName.equals(typeName.toUpperCase())) {
            path = utils.getPathHomeDir() + utils.getPathTemplate() + "/" + typeName + "_DET.jasper";
        } else {
            path = utils.getPathHomeDir() + utils.getPathTemplate() + "/" + typeName.toUpperCase() + "_DET.jasper";
        }

        File file = new File(path);
        file.getParentFile().mkdirs();
        return path;
    }

    /**
     * Master XML files live in their own configured folder under the home directory, named the
     * same way as the import files.
     */
    public static String getPathImportMaster(ResourcesFactory utils, String typeName) {
        String path = "";
        if (typeName.equals(typeName.toUpperCase())) {
            path = utils.getPathHomeDir() + "/" + utils.getPathMasterXML() + "/" + typeName + ".xml";
        } else {
            path = utils.getPathHomeDir() + "/" + utils.getPathMasterXML() + "/" + typeName.toUpperCase() + ".xml";
        }

        File file = new File(path);
        file.getParentFile().mkdirs();
        return path;
    }

    /**
     * The PDF export root is used as given, without the home directory prefix, giving
     * exportPdfDir/TYPE/<today in getFormatFolderName() pattern>/. A new SimpleDateFormat is built
     * on each call, so no formatter is shared between threads.
     */
    public static String getPathExportPdf(ResourcesFactory utils, String typeName) {
        String path = "";
        Date today = new Date();
        SimpleDateFormat format = new SimpleDateFormat(utils.getFormatFolderName());

        if (typeName.equals(typeName.toUpperCase())) {
            path = utils.getPathExportPDF() + "/" + typeName + "/" + format.format(today) + "/";
        } else {
            path = utils.getPathExportPDF() + "/" + typeName.toUpperCase() + "/" + format.format(today) + "/";
        }
        File file = new File(path);
        // mkdirs creates the returned folder itself, not just its parent, because the path names a
        // directory.
        file.mkdirs();

        return path;
    }

    /**
     * Unlike the PDF, SVS and zip exports, this one is rooted under the home directory.
     */
    public static String getPathExportEFiling(ResourcesFactory utils, String typeName) {
        String path = "";
        Date today = new Date();
        SimpleDateFormat format = new SimpleDateFormat(utils.getFormatFolderName());

        if (typeName.equals(typeName.toUpperCase())) {
            path = utils.getPathHomeDir() + "/" + utils.getPathExportEF() + "/" + typeName + "/" + format.format(today) + "/";
        } else {
            path = utils.getPathHomeDir() + "/" + utils.getPathExportEF() + "/" + typeName.toUpperCase() + "/" + format.format(today) + "/";
        }

        File file = new File(path);
        file.mkdirs();

        return path;
    }

    public static String getPathExportSVS(ResourcesFactory utils, String typeName) {
        String path = "";
        Date today = new Date();
        SimpleDateFormat format = new SimpleDateFormat(utils.getFormatFolderName());

        if (typeName.equals(typeName.toUpperCase())) {
            path = utils.getPathExportSVS() + "/" + typeName + "/" + format.format(today) + "/";
        } else {
            path = utils.getPathExportSVS() + "/" + typeName.toUpperCase() + "/" + format.format(today) + "/";
        }

        File file = new File(path);
        file.mkdirs();

        return path;
    }

    public static String getPathExportZip(ResourcesFactory utils, String typeName) {
        String path = "";
        Date today = new Date();
        SimpleDateFormat format = new SimpleDateFormat(utils.getFormatFolderName());

        if (typeName.equals(typeName.toUpperCase())) {
            path = utils.getPathExportZip() + "/" + typeName + "/" + format.format(today) + "/";
        } else {
            path = utils.getPathExportZip() + "/" + typeName.toUpperCase() + "/" + format.format(today) + "/";
        }

        File file = new File(path);
        file.mkdirs();

        return path;
    }

    /**
     * Has no date level, so every call for a type returns and creates the same folder,
     * exportRdxDir/TYPE/.
     */
    public static String getPathExportRDX(ResourcesFactory utils, String typeName) {
        String path = "";
        if (typeName.equals(typeName.toUpperCase())) {
            path = utils.getPathExportRDX() + "/" + typeName + "/";
        } else {
            path = utils.getPathExportRDX() + "/" + typeName.toUpperCase() + "/";
        }

        File file = new File(path);
        file.mkdirs();

        return path;
    }
}
