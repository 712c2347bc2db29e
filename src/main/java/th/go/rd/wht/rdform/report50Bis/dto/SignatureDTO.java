package th.go.rd.wht.rdform.report50Bis.dto;

import lombok.Data;

@Data
public class SignatureDTO {
    private String fileName;
    private String titleName;
    private String firstName;
    private String surName;
    private String jobPosition;
    private String issueDate;
    private String issueMonth;
    private String issueYear;
}
