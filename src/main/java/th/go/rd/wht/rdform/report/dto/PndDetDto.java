/*
 * Lombok @Data bean for one detail row, with amounts kept as BigDecimal.
 */
package th.go.rd.wht.rdform.report.dto;

import java.math.BigDecimal;

import lombok.Data;

/**
 * One row of a detail PDF (the template <TYPE>_DET.jasper): a payee of the return and the sums of
 * its income rows.
 */
@Data
public class PndDetDto {
    private String seqNo;
    private String nid;
    private String name;
    /**
     * Amounts start at zero, so a payee with no income rows prints 0, and sums can be added
     * without a null check.
     */
    private BigDecimal paidAmt = BigDecimal.ZERO;
    private BigDecimal taxAmt = BigDecimal.ZERO;
}
