package th.go.rd.wht.rdform.log;

import java.sql.SQLException;
import java.util.ArrayList;

import th.go.rd.wht.rdform.log.dto.LoggerFileDTO;

public class LoggerFileManage {
    public static ArrayList<LoggerFileDTO> selectWhere(String where) throws ClassNotFoundException, SQLException { throw new UnsupportedOperationException("TODO"); }
    public static void update(LoggerFileDTO dto, String where) throws ClassNotFoundException, SQLException { throw new UnsupportedOperationException("TODO"); }
}
