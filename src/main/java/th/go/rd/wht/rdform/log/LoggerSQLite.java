/*
 * Writes error rows and process-status rows to log.db and reads the latest status back. Every call
 * opens its own connection through SQLiteConnection, which creates the database with its schema
 * when absent, and closes it before returning. The file's location is worked out afresh from
 * config/config.xml on each call, and times are stored as text.
 */
package th.go.rd.wht.rdform.log;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import javax.xml.parsers.DocumentBuilderFactory;

import th.go.rd.wht.rdform.connection.SQLiteConnection;

/**
 * The error log and the file-status log of log.db: an error code and message with its time, and
 * the status each step leaves for a return (e.g. "Upload|Complete"), the newest one counting.
 */
public class LoggerSQLite {

    /**
     * Appends one LOG_ERROR row stamped with the current time; nothing is read back.
     */
    public static void log(String code, String message) throws ClassNotFoundException, SQLException {
        try (Connection con = SQLiteConnection.getConnection(getDBName());
                PreparedStatement stmt = con.prepareStatement(
                        "INSERT INTO LOG_ERROR (LOG_TIME, CODE, MESSAGE) VALUES (?, ?, ?)")) {
            stmt.setString(1, now());
            stmt.setString(2, code);
            stmt.setString(3, message);
            stmt.executeUpdate();
        }
    }

    public static void InsertProcess(String fileName, String status) throws ClassNotFoundException, SQLException {
        // The PATH column is written as null.
        InsertProcess(fileName, null, status);
    }

    /**
     * Records the status of a file, and the folder the step wrote when there is one.
     */
    public static void InsertProcess(String fileName, String path, String status) throws ClassNotFoundException, SQLException {
        try (Connection con = SQLiteConnection.getConnection(getDBName());
                PreparedStatement stmt = con.prepareStatement(
                        "INSERT INTO LOG_PROCESS (LOG_TIME, FILENAME, PATH, STATUS) VALUES (?, ?, ?, ?)")) {
            stmt.setString(1, now());
            stmt.setString(2, fileName);
            stmt.setString(3, path);
            stmt.setString(4, status);
            stmt.executeUpdate();
        }
    }

    /**
     * Returns the newest status recorded for the file, or null when there is none.
     */
    public static String getFileStatus(String fileName) throws ClassNotFoundException, SQLException {
        try (Connection con = SQLiteConnection.getConnection(getDBName());
                PreparedStatement stmt = con.prepareStatement(
                        "SELECT STATUS FROM LOG_PROCESS WHERE FILENAME = ? ORDER BY ID DESC LIMIT 1")) {
            stmt.setString(1, fileName);
            try (ResultSet rs = stmt.executeQuery()) {
                return rs.next() ? rs.getString("STATUS") : null;
            }
        }
    }

    /**
     * pathHomeDir + "log.db", the same file as ResourcesFactory.getDBName(). pathHomeDir is read
     * with a plain parse of config/config.xml, because ResourcesFactory logs here when it cannot
     * read that file; without it the database sits in the working folder.
     */
    static String getDBName() {
        String home = "";
        try {
            File config = new File("config/config.xml");
            if (config.isFile()) {
                home = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(config)
                        .getElementsByTagName("pathHomeDir").item(0).getTextContent().trim();
            }
        } catch (Exception ex) {
            home = "";
        }
        // No separator is added, so pathHomeDir must end with one; for example "/home/rd/" gives
        // "/home/rd/log.db".
        return home + "log.db";
    }

    private static String now() {
        // The time is the Timestamp.toString text in local time: yyyy-mm-dd hh:mm:ss followed by
        // fractional seconds.
        return new Timestamp(System.currentTimeMillis()).toString();
    }
}
