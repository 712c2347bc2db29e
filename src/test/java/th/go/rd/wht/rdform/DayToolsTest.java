package th.go.rd.wht.rdform;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;

import org.junit.jupiter.api.Test;

import th.go.rd.wht.rdform.utils.Day;
import th.go.rd.wht.rdform.utils.Tools;

/**
 * Dates in the Christian and Thai eras, and the printed forms of the reference numbers.
 */
class DayToolsTest {

    @Test
    void dayPrintsTheYearInTheEraOfItsYearType() {
        Day day = new Day(2026, 3, 5, 'e');
        assertEquals(2569, day.getYearThai());
        assertEquals("2026-03-05", day.toString());
        assertEquals("05/03/2026", day.toString("dd/mm/yyyy"));
        day.setYearType('T');
        assertEquals("2569-03-05", day.toString());
        // a Thai-era year type takes the year in the Thai era
        assertEquals(2569, new Day(2569, 3, 5, 'T').getYearThai());

        Day today = new Day();
        today.setYearType('E');
        assertEquals(LocalDate.now().toString(), today.toString("yyyy-mm-dd"));
    }

    @Test
    void toolsTrimAndGroupDigits() {
        assertEquals("", Tools.chkNull(null));
        assertEquals("a b", Tools.chkNull(" a b "));
        assertEquals("2569-0101-0000-0000-0001", Tools.regNoFormatToFormal("25690101000000000001"));
        assertEquals("1234-5", Tools.refDocNoFormatToFormal("12345"));
        assertEquals("", Tools.refDocNoFormatToFormal(null));
    }
}
