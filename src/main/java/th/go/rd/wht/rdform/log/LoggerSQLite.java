package th.go.rd.wht.rdform.log;

import java.sql.SQLException;

public class LoggerSQLite {
    public static void log(String code, String message) throws ClassNotFoundException, SQLException { throw new UnsupportedOperationException("TODO"); }
    public static void InsertProcess(String fileName, String status) throws ClassNotFoundException, SQLException { throw new UnsupportedOperationException("TODO"); }
    public static void InsertProcess(String fileName, String path, String status) throws ClassNotFoundException, SQLException { throw new UnsupportedOperationException("TODO"); }
    public static String getFileStatus(String fileName) throws ClassNotFoundException, SQLException { throw new UnsupportedOperationException("TODO"); }
}
