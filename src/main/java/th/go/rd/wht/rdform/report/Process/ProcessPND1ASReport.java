/*
 * Entry point for a PND1AS report run: builds a PND1ASReport and hands it, with the arguments, to
 * ReturnReportRun.
 */
package th.go.rd.wht.rdform.report.Process;

import th.go.rd.wht.rdform.report.service.PND1ASReport;

/**
 * Builds the PND1AS return PDF (and its detail PDF with print flag "Y") and records the refDocNo.
 * Returns "refDocNo whtCcode pathSavePDF". The form is annual: its upload recorded tax month "0".
 */
public class ProcessPND1ASReport {

    /** args are pndType, nid, noOfSend, fileFormat, printFlag and the return's name. */
    public static String main(String[] args) {
        // The report takes fileFormat, nid and noOfSend, in that order, from the arguments.
        return ReturnReportRun.main(args, new PND1ASReport(args[3], args[1], args[2]));
    }
}
