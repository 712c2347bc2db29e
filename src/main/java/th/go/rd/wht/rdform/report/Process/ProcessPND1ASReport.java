package th.go.rd.wht.rdform.report.Process;

public class ProcessPND1ASReport {
    public static String main(String[] args) { throw new UnsupportedOperationException("TODO"); }
}
