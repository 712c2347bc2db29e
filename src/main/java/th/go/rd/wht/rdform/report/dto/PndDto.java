package th.go.rd.wht.rdform.report.dto;

import lombok.Data;

@Data
public class PndDto {
    private String taxMonth;
    private String taxYear;
    private String noOfAttchElec;
}
