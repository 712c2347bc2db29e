/*
 * Response of the sftp-upload call; its WhtForm is the type that SVSUtils.insertSwcRefDocNoData
 * reads to build PND_ID.
 */
package th.go.rd.wht.rdform.webservice.dto;

import lombok.Data;

import th.go.rd.wht.rdform.svs.bean.WhtForm;

/**
 * The sftp-upload service's answer: errorCode "0" and the registered WhtForm with its reference
 * number and PIN, or an error code and message.
 */
@Data
public class SFTPFileUploadResponseDTO {
    private String errorCode;
    private String errorMsg;
    private WhtForm whtForm;
}
