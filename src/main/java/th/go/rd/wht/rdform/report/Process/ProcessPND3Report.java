/*
 * Entry point for a PND3 report run, which uses the shared PND3Report with pndType "PND3".
 */
package th.go.rd.wht.rdform.report.Process;

import th.go.rd.wht.rdform.report.service.PND3Report;

/**
 * Builds the PND3 return PDF (and its detail PDF with print flag "Y") and records the refDocNo.
 * Returns "refDocNo whtCcode pathSavePDF".
 */
public class ProcessPND3Report {

    /** args are pndType, nid, noOfSend, fileFormat, printFlag and the return's name. */
    public static String main(String[] args) {
        // The other values are fileFormat, nid and noOfSend, in that order.
        return ReturnReportRun.main(args, new PND3Report("PND3", args[3], args[1], args[2]));
    }
}
