package th.go.rd.wht.rdform.connection;

import java.sql.Connection;
import java.sql.SQLException;

public class SQLiteConnection {
    public static Connection getConnection(String dbName) throws ClassNotFoundException, SQLException { throw new UnsupportedOperationException("TODO"); }
}
