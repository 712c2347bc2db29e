/*
 * Request body for the ranged extract call. All values are text, including the chunk numbers;
 * Lombok @Data generates the accessors.
 */
package th.go.rd.wht.rdform.webservice.dto;

import lombok.Data;

/**
 * Asks the service to join chunks startNo+1..endNo of filePartName into the zip fileName and unpack it.
 */
@Data
public class ExtractFileRangeRdfRequestDTO {
    private String fileName;
    private String filePartName;
    private String startNo;
    private String endNo;
    private String symPass;
}
