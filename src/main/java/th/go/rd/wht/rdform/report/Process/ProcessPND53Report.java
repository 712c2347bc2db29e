/*
 * Entry point for a PND53 report run: builds a PND53Report and passes it to ReturnReportRun.
 */
package th.go.rd.wht.rdform.report.Process;

import th.go.rd.wht.rdform.report.service.PND53Report;

/**
 * Builds the PND53 return PDF (and its detail PDF with print flag "Y") and records the refDocNo.
 * Returns "refDocNo whtCcode pathSavePDF".
 */
public class ProcessPND53Report {

    /** args are pndType, nid, noOfSend, fileFormat, printFlag and the return's name. */
    public static String main(String[] args) {
        // The report takes fileFormat, nid and noOfSend, in that order, from the arguments.
        return ReturnReportRun.main(args, new PND53Report(args[3], args[1], args[2]));
    }
}
