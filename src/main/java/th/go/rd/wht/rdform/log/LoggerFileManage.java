/*
 * Reads and rewrites rows of LOG_FILE, each call on its own connection from SQLiteConnection, so a
 * missing log.db gets its schema first. The caller's clause is appended as is after the table
 * name.
 */
package th.go.rd.wht.rdform.log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import th.go.rd.wht.rdform.connection.SQLiteConnection;
import th.go.rd.wht.rdform.log.dto.LoggerFileDTO;

/**
 * The file-part table of log.db (LOG_FILE): the parts of an upload with their signature files and
 * status. The where-clauses come from the caller as SQL.
 */
public class LoggerFileManage {

    /**
     * The clause must begin with a keyword such as WHERE. An empty string returns every row, in no
     * set order.
     */
    public static ArrayList<LoggerFileDTO> selectWhere(String where) throws ClassNotFoundException, SQLException {
        ArrayList<LoggerFileDTO> rows = new ArrayList<LoggerFileDTO>();
        // The connection, statement and result set close in reverse order when the block ends, on
        // success or failure.
        try (Connection con = SQLiteConnection.getConnection(LoggerSQLite.getDBName());
                PreparedStatement stmt = con.prepareStatement(
                        "SELECT FILENAME, FILEPARTNAME, FILESIGN, FILESTATUS FROM LOG_FILE " + where);
                ResultSet rs = stmt.executeQuery()) {
            while (rs.next()) {
                LoggerFileDTO dto = new LoggerFileDTO();
                dto.setFileName(rs.getString("FILENAME"));
                dto.setFilePartName(rs.getString("FILEPARTNAME"));
                dto.setFileSign(rs.getString("FILESIGN"));
                dto.setFileStatus(rs.getString("FILESTATUS"));
                rows.add(dto);
            }
        }
        return rows;
    }

    /**
     * All four columns are overwritten from the dto, nulls included. An empty clause updates every
     * row of the table.
     */
    public static void update(LoggerFileDTO dto, String where) throws ClassNotFoundException, SQLException {
        try (Connection con = SQLiteConnection.getConnection(LoggerSQLite.getDBName());
                PreparedStatement stmt = con.prepareStatement(
                        "UPDATE LOG_FILE SET FILENAME = ?, FILEPARTNAME = ?, FILESIGN = ?, FILESTATUS = ? " + where)) {
            stmt.setString(1, dto.getFileName());
            stmt.setString(2, dto.getFilePartName());
            stmt.setString(3, dto.getFileSign());
            stmt.setString(4, dto.getFileStatus());
            stmt.executeUpdate();
        }
    }
}
