/*
 * Sorts tax rows by parent, then by their own position, using the shared reflective number reader.
 */
package th.go.rd.wht.rdform.svs.bean.comparator;

import java.util.Comparator;

/**
 * Orders the DET_TAX rows of PND1, PND1A and PND1AS by the DET row they belong to (refSeqNo), then
 * by their own sequence number, so that each detail's tax rows follow it in the same order.
 */
public class DetTaxSeqNoComparator implements Comparator<Object> {

    @Override
    public int compare(Object a, Object b) {
        int byDet = Long.compare(DetSeqNoComparator.number(a, "getRefSeqNo"), DetSeqNoComparator.number(b, "getRefSeqNo"));
        // For example, (refSeqNo 1, seqNo 2) sorts before (refSeqNo 2, seqNo 1), because seqNo is
        // compared only when the refSeqNo values are equal.
        return byDet != 0 ? byDet : Long.compare(DetSeqNoComparator.number(a, "getSeqNo"), DetSeqNoComparator.number(b, "getSeqNo"));
    }
}
