package th.go.rd.wht.rdform.svs.bean;

import lombok.Data;

@Data
public class FundDetailBean {
    private String nidWhld;
}
