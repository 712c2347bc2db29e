/*
 * Finds the csv files of one uploaded return and turns their master rows into rows for the return
 * PDF, with each subclass fixing the row type M and how it maps. The four constructor values fix
 * every path and file name, so an instance stands for exactly one return. preparePrintReport reads
 * the MAS file, maps only its first row, and passes that row's form type, tax year and tax month
 * with the MAS file name to the reference lookup.
 */
package th.go.rd.wht.rdform.report.service;

import java.util.ArrayList;

import th.go.rd.wht.rdform.report.dto.PndDto;
import th.go.rd.wht.rdform.utils.FileUtils;
import th.go.rd.wht.rdform.utils.ResourcesFactory;
import th.go.rd.wht.rdform.webservice.dto.GetRefDocNoResponseDTO;

/**
 * What the return reports of the nine forms share: the csv files of one return
 * (csv/&lt;TYPE&gt;/&lt;TYPE&gt;_MAS_&lt;nid&gt;_&lt;noOfSend&gt;.csv ...), the refDocNo of its upload and the rows
 * of its return PDF. A form says how its master row reads (toPndDto).
 */
public abstract class ReturnReport<M> {

    /**
     * Used twice: as the folder under the import path and as the first part of every file name.
     */
    protected final String pndType;
    protected final String fileFormat;
    protected final String nid;
    protected final String noOfSend;

    protected ReturnReport(String pndType, String fileFormat, String nid, String noOfSend) {
        this.pndType = pndType;
        this.fileFormat = fileFormat;
        this.nid = nid;
        this.noOfSend = noOfSend;
    }

    /** The row of the return PDF for one master row; annual forms give tax month "0". */
    protected abstract PndDto toPndDto(M mas);

    /** The file name of one part of the return, e.g. "PND1_MAS_0105500000013_1.csv" for "MAS". */
    protected String csvName(String part) {
        return pndType + "_" + part + "_" + nid + "_" + noOfSend + "." + fileFormat;
    }

    /** The path of one part of the return, in csv/&lt;TYPE&gt;/ under the home folder. */
    protected String csvPath(String part) {
        // The configuration object is built anew on every call, and the path joins the home
        // folder, the import folder, "/", the type folder, "/" and the file name with no other
        // separator.
        ResourcesFactory config = new ResourcesFactory("config/config.xml");
        return config.getPathHomeDir() + config.getPathImportCSV() + "/" + pndType + "/" + csvName(part);
    }

    /**
     * Asks the service for the refDocNo and PIN of the uploaded return, naming it by the MAS file and
     * the year and month its upload recorded. Throws when the certificate status is not "0" or the
     * return is not known.
     */
    public GetRefDocNoResponseDTO preparePrintReport() throws Exception {
        // An empty MAS file makes get(0) throw IndexOutOfBoundsException before the service is
        // asked; rows after the first are not looked at.
        PndDto mas = toPndDto(retrieveMasReport().get(0));
        return ReportFunctionService.getSvsRefDocNo(csvName("MAS"), nid, pndType, mas.getFormType(), mas.getTaxYear(), mas.getTaxMonth());
    }

    /** The rows of the MAS csv. */
    public ArrayList<M> retrieveMasReport() throws Exception {
        // The delimiter is passed as the regex-escaped pipe.
        return FileUtils.readTextDelimitedtoArrayList(csvPath("MAS"), "\\|");
    }

    /** The rows of the return PDF, one per master row. */
    public ArrayList<PndDto> getMas(ArrayList<M> masList) throws Exception {
        ArrayList<PndDto> rows = new ArrayList<PndDto>();
        for (M mas : masList) {
            rows.add(toPndDto(mas));
        }
        return rows;
    }

    /** A PndDto with the values every form prints. */
    protected static PndDto pndDto(String nid, String branchNo, String taxYear, String taxMonth, String formType,
            String totNum, String totAmt, String totTax) {
        PndDto dto = new PndDto();
        dto.setNid(nid);
        dto.setBranchNo(branchNo);
        dto.setTaxYear(taxYear);
        dto.setTaxMonth(taxMonth);
        dto.setFormType(formType);
        dto.setTotNum(totNum);
        dto.setTotAmt(totAmt);
        dto.setTotTax(totTax);
        return dto;
    }
}
