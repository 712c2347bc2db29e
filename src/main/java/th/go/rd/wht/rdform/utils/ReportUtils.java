/*
 * Turns a list of beans and a parameter map into a PDF in one call; each element of rows becomes
 * one report row, in list order.
 */
package th.go.rd.wht.rdform.utils;

import java.io.File;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

/**
 * Fills a compiled JasperReports template and writes the result as PDF.
 */
public class ReportUtils {

    /**
     * Fills template (a .jasper file) with parameters and with rows as a bean data source, and
     * writes folder + name + ".pdf"; folder ends with a separator.
     */
    public static void createReport(String folder, String name, File template, Map<String, Object> parameters, List<?> rows) throws Exception {
        // Filled by file name, so subreports (RETURN_HEADER.jasper) are found next to the template.
        JasperPrint print = JasperFillManager.fillReport(template.getPath(), parameters, new JRBeanCollectionDataSource(rows));
        // folder is joined to name without adding a separator, so "out" and "r" give "outr.pdf".
        JasperExportManager.exportReportToPdfFile(print, folder + name + ".pdf");
    }
}
