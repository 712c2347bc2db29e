package th.go.rd.wht.rdform.report50Bis.dto;

import lombok.Data;

@Data
public class PndDetDTO {
    private String nidWhld;
}
