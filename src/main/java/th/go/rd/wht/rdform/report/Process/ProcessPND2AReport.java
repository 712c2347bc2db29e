/*
 * Entry point for a PND2A report run: builds a PND2AReport and hands it, with the arguments, to
 * ReturnReportRun.
 */
package th.go.rd.wht.rdform.report.Process;

import th.go.rd.wht.rdform.report.service.PND2AReport;

/**
 * Builds the PND2A return PDF (and its detail PDF with print flag "Y") and records the refDocNo.
 * Returns "refDocNo whtCcode pathSavePDF". The form is annual: its upload recorded tax month "0".
 */
public class ProcessPND2AReport {

    /** args are pndType, nid, noOfSend, fileFormat, printFlag and the return's name. */
    public static String main(String[] args) {
        // The report takes fileFormat, nid and noOfSend, in that order, from the arguments.
        return ReturnReportRun.main(args, new PND2AReport(args[3], args[1], args[2]));
    }
}
