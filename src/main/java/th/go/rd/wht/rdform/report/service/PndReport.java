/*
 * Joins the two detail csv files of an upload by seqNo into the detail PDF rows. Subclasses supply
 * only how their bean types read; the joining and summing here are shared by every form.
 */
package th.go.rd.wht.rdform.report.service;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import th.go.rd.wht.rdform.report.dto.PndDetDto;
import th.go.rd.wht.rdform.utils.FileUtils;
import th.go.rd.wht.rdform.utils.Tools;

/**
 * A return report of a PND form, which also prints a detail PDF: the payees of the DET csv (D) with
 * the sums of their income rows in the DET_TAX csv (T). A form says how its rows read.
 */
public abstract class PndReport<M, D, T> extends ReturnReport<M> {

    protected PndReport(String pndType, String fileFormat, String nid, String noOfSend) {
        super(pndType, fileFormat, nid, noOfSend);
    }

    /** The payee of a DET row: its seqNo, nid and name (first name and surname). */
    protected abstract PndDetDto payee(D det);

    /** The seqNo of the payee an income row belongs to. */
    protected abstract String payeeSeqNo(T tax);

    /**
     * This is decimal text such as "1000.00". It is parsed with new BigDecimal, so text that is
     * not a plain number ends the run with an exception.
     */
    protected abstract String paidAmt(T tax);

    /**
     * This is decimal text of the tax amount, parsed the same way as the paid amount.
     */
    protected abstract String taxAmt(T tax);

    /** The rows of the detail PDF, one per payee in the order of the DET csv. */
    public ArrayList<PndDetDto> retrieveDetReport() throws Exception {
        // Both files are split on "|", which is escaped because the separator is a regular
        // expression.
        ArrayList<D> detList = FileUtils.readTextDelimitedtoArrayList(csvPath("DET"), "\\|");
        ArrayList<T> taxList = FileUtils.readTextDelimitedtoArrayList(csvPath("DET_TAX"), "\\|");
        // The map is keyed by seqNo in insertion order. A repeated seqNo replaces the earlier
        // payee but keeps its place.
        Map<String, PndDetDto> payees = new LinkedHashMap<String, PndDetDto>();
        for (D det : detList) {
            PndDetDto row = payee(det);
            payees.put(row.getSeqNo(), row);
        }
        for (T tax : taxList) {
            // Every income row must name a payee read above, and its amounts are added to that
            // payee; for example, paid amounts "1000.00" and "500.50" give 1500.50.
            PndDetDto row = payees.get(payeeSeqNo(tax));
            row.setPaidAmt(row.getPaidAmt().add(new BigDecimal(paidAmt(tax))));
            row.setTaxAmt(row.getTaxAmt().add(new BigDecimal(taxAmt(tax))));
        }
        return new ArrayList<PndDetDto>(payees.values());
    }

    /** A payee row, named by first name and surname, e.g. "Somchai Jaidee" (a company: its name). */
    protected static PndDetDto payee(String seqNo, String nid, String firstName, String surname) {
        PndDetDto row = new PndDetDto();
        row.setSeqNo(seqNo);
        row.setNid(nid);
        // trim drops the joining space when one part is empty; for example, "ABC Co" with an empty
        // surname gives "ABC Co".
        row.setName((Tools.chkNull(firstName) + " " + Tools.chkNull(surname)).trim());
        return row;
    }
}
