/*
 * Filled by FileUtils for any file whose name starts with FUND_; its four columns map onto the
 * fields in order, all kept as strings.
 */
package th.go.rd.wht.rdform.svs.bean;

import lombok.Data;

/**
 * One row of a fund file FUND_<TYPE>_<nid>_<taxYear>.csv: the payee and the fund contributions the
 * withholding-tax certificate shows for the tax year.
 */
@Data
public class FundDetailBean {
    private String nidWhld;
    private String govPensionFund;
    private String socialSecurityFund;
    private String providentFund;
}
