/*
 * Lombok @Data bean with a single fileName field and its accessors.
 */
package th.go.rd.wht.rdform.report.dto;

import lombok.Data;

/**
 * Names the file to download from the service's download folder.
 */
@Data
public class DownloadFileRequestDTO {
    private String fileName;
}
