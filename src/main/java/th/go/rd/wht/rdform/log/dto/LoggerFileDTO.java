/*
 * Lombok @Data bean mirroring the four text columns that LoggerFileManage reads and writes.
 */
package th.go.rd.wht.rdform.log.dto;

import lombok.Data;

/**
 * One row of the file-part table: a part of an upload, its signature file and its status ('1' pending, '2' accepted).
 */
@Data
public class LoggerFileDTO {
    private String fileName;
    private String filePartName;
    private String fileSign;
    private String fileStatus;
}
