/*
 * Hands out a new JDBC connection to a SQLite file on every call, loading the org.sqlite driver
 * first. When the file was missing or empty, the bundled schema runs on it as one all-or-nothing
 * transaction before the connection is returned. The caller owns the connection and must close it.
 */
package th.go.rd.wht.rdform.connection;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Opens the local SQLite store (log.db). A new database file first gets every table and reference
 * row of the schema shipped in the jar (schema.sql).
 */
public class SQLiteConnection {

    public static Connection getConnection(String dbName) throws ClassNotFoundException, SQLException {
        Class.forName("org.sqlite.JDBC");
        File db = new File(dbName);
        // This check comes before connecting because opening the URL creates the file. A zero-byte
        // file left by an earlier connect also counts as new.
        boolean isNew = !db.exists() || db.length() == 0;
        Connection con = DriverManager.getConnection("jdbc:sqlite:" + dbName);
        if (isNew) {
            try {
                applySchema(con);
            } catch (SQLException ex) {
                // The caller never receives this connection, so it is closed here before the error
                // is rethrown.
                con.close();
                throw ex;
            }
        }
        return con;
    }

    // Runs schema.sql in one transaction; its statements end with ";" at the end of a line.
    private static void applySchema(Connection con) throws SQLException {
        String schema;
        try (InputStream in = SQLiteConnection.class.getResourceAsStream("/schema.sql")) {
            schema = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            throw new SQLException("Cannot read schema.sql", ex);
        }
        con.setAutoCommit(false);
        try (Statement stmt = con.createStatement()) {
            // Splits at a ";" that ends a line, with spaces or tabs allowed after it. So "INSERT
            // ...;\nINSERT ...;" gives two statements, while a ";" inside a line stays part of its
            // statement.
            for (String sql : schema.split(";[ \\t]*\\r?(\\n|$)")) {
                // Pieces made only of "--" comment lines or whitespace are skipped.
                if (!sql.replaceAll("(?m)^\\s*--.*$", "").isBlank()) {
                    stmt.executeUpdate(sql);
                }
            }
            con.commit();
        } catch (SQLException ex) {
            con.rollback();
            throw ex;
        } finally {
            // Auto-commit is restored so that later users of this connection commit each statement
            // on its own.
            con.setAutoCommit(true);
        }
    }
}
