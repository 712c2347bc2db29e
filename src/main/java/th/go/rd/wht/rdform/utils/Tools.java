/*
 * Null-safe trimming and dash grouping of long numbers for printed reports.
 */
package th.go.rd.wht.rdform.utils;

/**
 * Small text helpers of the reports.
 */
public class Tools {

    /** "" for null, otherwise the value trimmed. */
    public static String chkNull(String value) {
        return value == null ? "" : value.trim();
    }

    /** The registration number in groups of four digits for printing, e.g. 2569-0101-0000-0000-0001. */
    public static String regNoFormatToFormal(String regNo) {
        return group(regNo);
    }

    /** The reference document number in groups of four digits for printing. */
    public static String refDocNoFormatToFormal(String refDocNo) {
        return group(refDocNo);
    }

    private static String group(String digits) {
        String value = chkNull(digits);
        StringBuilder out = new StringBuilder();
        // Every fourth character starts a new group and a short last group is kept: "123456789"
        // gives "1234-5678-9", and null or blank gives "".
        for (int i = 0; i < value.length(); i += 4) {
            out.append(i == 0 ? "" : "-").append(value, i, Math.min(i + 4, value.length()));
        }
        return out.toString();
    }
}
