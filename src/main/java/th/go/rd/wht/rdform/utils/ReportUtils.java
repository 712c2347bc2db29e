package th.go.rd.wht.rdform.utils;

import java.io.File;
import java.util.List;
import java.util.Map;

public class ReportUtils {
    public static void createReport(String folder, String name, File template, Map<String, Object> parameters, List<?> rows) throws Exception { throw new UnsupportedOperationException("TODO"); }
}
