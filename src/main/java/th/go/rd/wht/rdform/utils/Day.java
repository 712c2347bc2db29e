/*
 * Wraps a LocalDate and stores it in the Christian era, converting only when a year enters or
 * leaves. yearType decides both how the constructor reads its year and how toString prints it, so
 * changing it later changes the printed year only.
 */
package th.go.rd.wht.rdform.utils;

import java.time.LocalDate;

/**
 * A calendar day that prints its year in the Christian era (year type 'e' or 'E') or in the Thai
 * era (any other year type; Thai year = Christian year + 543).
 */
public class Day {
    private LocalDate date;
    /**
     * The default 'T' is not 'e' or 'E', so a new Day prints in the Thai era.
     */
    private char yearType = 'T';

    /** Today. */
    public Day() {
        // Keeps the default year type, so today's year prints in the Thai era.
        date = LocalDate.now();
    }

    /** The given day; year is in the Christian era for year type 'e'/'E', otherwise in the Thai era. */
    public Day(int year, int month, int date, char yearType) {
        this.yearType = yearType;
        // With type 'T', year 2500 is stored as 1957; with type 'E', it is stored as 2500.
        // LocalDate.of throws DateTimeException for a month or day out of range.
        this.date = LocalDate.of(isChristian() ? year : year - 543, month, date);
    }

    public void setYearType(char yearType) {
        // Changes only how years are printed later; the stored date stays the same.
        this.yearType = yearType;
    }

    public int getDay() {
        return date.getDayOfMonth();
    }

    public int getMonth() {
        return date.getMonthValue();
    }

    public int getYearThai() {
        // Always the Thai era, whatever the year type.
        return date.getYear() + 543;
    }

    /** As "yyyy-mm-dd". */
    public String toString() {
        return toString("yyyy-mm-dd");
    }

    /** The pattern with yyyy, mm and dd replaced by the year (in the year type's era), month and day. */
    public String toString(String pattern) {
        int year = isChristian() ? date.getYear() : getYearThai();
        // Years are zero-padded to four digits, month and day to two. Every occurrence is
        // replaced, in the order yyyy, mm, dd. For example, "dd/mm/yyyy" for the 5th of month 3,
        // Christian 1957, with type 'T' gives "05/03/2500".
        return pattern.replace("yyyy", String.format("%04d", year))
                .replace("mm", String.format("%02d", getMonth()))
                .replace("dd", String.format("%02d", getDay()));
    }

    private boolean isChristian() {
        return yearType == 'e' || yearType == 'E';
    }
}
