package th.go.rd.wht.rdform.utils;

public class Day {
    public Day() { throw new UnsupportedOperationException("TODO"); }
    public Day(int year, int month, int date, char yearType) { throw new UnsupportedOperationException("TODO"); }
    public void setYearType(char yearType) { throw new UnsupportedOperationException("TODO"); }
    public int getDay() { throw new UnsupportedOperationException("TODO"); }
    public int getMonth() { throw new UnsupportedOperationException("TODO"); }
    public int getYearThai() { throw new UnsupportedOperationException("TODO"); }
    public String toString() { throw new UnsupportedOperationException("TODO"); }
    public String toString(String pattern) { throw new UnsupportedOperationException("TODO"); }
}
