/*
 * Compares DET beans by their seqNo as numbers, read through reflection, so one comparator serves
 * every bean class that has a String getSeqNo.
 */
package th.go.rd.wht.rdform.svs.bean.comparator;

import java.util.Comparator;

/**
 * Orders the DET rows of PND1, PND1A and PND1AS by their sequence number, compared as numbers.
 */
public class DetSeqNoComparator implements Comparator<Object> {

    @Override
    public int compare(Object a, Object b) {
        // Numeric order puts "10" after "9", where plain string order would put it first.
        return Long.compare(number(a, "getSeqNo"), number(b, "getSeqNo"));
    }

    /** The value of a bean's String getter, as a number. */
    static long number(Object bean, String getter) {
        try {
            // The getter must return a String, or the cast throws ClassCastException. A blank or
            // non-numeric value throws NumberFormatException, which is not caught. Surrounding
            // spaces are trimmed.
            return Long.parseLong(((String) bean.getClass().getMethod(getter).invoke(bean)).trim());
        } catch (ReflectiveOperationException ex) {
            // Only reflection failures, such as a bean with no such getter, are wrapped here.
            throw new IllegalArgumentException(ex);
        }
    }
}
