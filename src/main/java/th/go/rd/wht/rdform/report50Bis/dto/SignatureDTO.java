/*
 * Holds one SWC_SIGNATURE row for the certificate template, all as text, with the issue day, month
 * and year kept apart.
 */
package th.go.rd.wht.rdform.report50Bis.dto;

import lombok.Data;

/**
 * A signer of the withholding-tax certificates (table SWC_SIGNATURE); fileName is the signature
 * image.
 */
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
