/*
 * Builds a sample return in one pass over the payees, keeping the running totals that its master
 * and SUM rows need. It then writes each list of rows as a pipe-separated UTF-8 file under
 * csv/<type>/, relative to the working folder, and logs the return as converted, so the upload and
 * report tests can start from it. write is the only entry point. money, percent and line keep
 * every amount at two decimals and join every row with "|". Each call overwrites the files of the
 * earlier one.
 */
package th.go.rd.wht.rdform;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import th.go.rd.wht.rdform.log.LoggerSQLite;

/**
 * Test fixture: writes a consistent sample return of one form into csv/<TYPE>/ (working folder
 * home/), as the desktop converter leaves it, and records "Convert|Complete" for it. Sender
 * {@link #NID}, branch 000000, tax year 2569, month 12 (annual forms 00), form type 00, send 1.
 * Payee i has one income row, two when i is even (of two income types). Master totals are the sums
 * of the rows: PND1/PND2 families count income rows (= the sum of the SUM rows, one per income
 * type), PND3/PND3A/PND53 and DB01 count payees.
 */
public final class ReturnFiles {

    public static final String NID = "0105500000013";
    public static final String BRANCH = "000000";
    public static final String TAX_YEAR = "2569";

    // income type, description (PND3 family), tax rate %
    private static final String[][] PND1_INCOME = { { "401N", "", "5" }, { "401S", "", "5" }, { "4012", "", "3" }, { "402I", "", "10" }, { "402E", "", "15" } };
    private static final String[][] PND2_INCOME = { { "403N", "", "10" }, { "404A", "", "15" }, { "404B", "", "10" }, { "404G", "", "15" }, { "404T", "", "15" } };
    /**
     * Only the PND3 table carries descriptions, because only the PND3-family tax rows write one.
     */
    private static final String[][] PND3_INCOME = { { "5", "ค่าเช่า", "5" }, { "6", "ค่าวิชาชีพอิสระ", "3" }, { "8", "ค่าโฆษณา", "2" } };

    private ReturnFiles() {
    }

    /** Writes the return and returns its command-line name, e.g. PND3_0105500000013_000000_2569_12_00_01.txt. */
    public static String write(String type, int payees) {
        // matches needs the whole string, so PND1, PND2, PND3 and PND53 stay monthly (month 12)
        // while PND1A, PND1AS, PND2A and PND3A are annual (month 00).
        boolean annual = type.matches("PND(1A|1AS|2A|3A)");
        String month = annual ? "00" : "12";
        // PND3A and PND53 reach the PND3 family through the last else, and PND1AS reaches PND1
        // through startsWith.
        String family = type.equals("DB01") ? "DB01" : type.startsWith("PND1") ? "PND1" : type.startsWith("PND2") ? "PND2" : "PND3";
        String[][] income = family.equals("PND1") ? PND1_INCOME : family.equals("PND2") ? PND2_INCOME : PND3_INCOME;
        List<String> det = new ArrayList<>(), detTax = new ArrayList<>(), sum = new ArrayList<>();
        int[] typeNum = new int[income.length];
        BigDecimal[] typeAmt = new BigDecimal[income.length], typeTax = new BigDecimal[income.length];
        Arrays.fill(typeAmt, money(0));
        Arrays.fill(typeTax, money(0));
        BigDecimal totAmt = money(0), totTax = money(0), totInt = money(0);
        int rows = 0;
        for (int i = 1; i <= payees; i++) {
            // The id is a leading digit (0 for PND53, 3 otherwise) and i padded to 12 digits, so
            // it has 13 digits like NID: i=7 gives 3000000000007.
            String payee = String.format(type.equals("PND53") ? "0%012d" : "3%012d", i);
            if (family.equals("DB01")) {
                // For i=2, deposit is 200000.00 and interest is 2000.00, and 15% of it gives a tax
                // of 300.00. DB01 writes only this DET row per payee and goes straight to the next
                // payee.
                BigDecimal deposit = money(100000L * i), interest = money(1000L * i), tax = percent(interest, "15");
                det.add(line(payee, "", "0011223" + i, "003", "สมชาย", "ทดสอบ" + i, deposit, interest, tax));
                totAmt = totAmt.add(deposit);
                totInt = totInt.add(interest);
                totTax = totTax.add(tax);
                continue;
            }
            List<Object> d = new ArrayList<>(Arrays.asList(i, payee, "", BRANCH));
            if (family.equals("PND2")) {
                // The PND2 family has one more field, before the name fields.
                d.add("100200300" + i);
            }
            // PND53 payees get a company title and name with an empty third field, and the others
            // a title, first name and last name.
            d.addAll(type.equals("PND53") ? Arrays.asList("101", "ทดสอบ" + i + " จำกัด", "") : Arrays.asList("003", "สมชาย", "ทดสอบ" + i));
            d.addAll(Arrays.asList("", "", "", "", i + "/1", "", "", "", "ราชดำเนิน", "100101", "1001", "10", "10200"));
            det.add(line(d.toArray()));
            for (int k = 0; k < (i % 2 == 0 ? 2 : 1); k++) {
                // Each payee's rows walk the income types in turn. With the five PND1 types, i=6
                // gives k=0 → (5)%5 = 0 (401N) and k=1 → 6%5 = 1 (401S).
                int t = (i - 1 + k) % income.length;
                // The day is 1 + i mod 28, so it is always a valid December day: i=27 gives 28 and
                // i=28 gives 01.
                String rate = income[t][2], date = String.format("2026-12-%02d", 1 + i % 28);
                // i=2, k=1 pays 2500.00, and at 5% that makes a tax of 125.00.
                BigDecimal paid = money(1000L * i + 500L * k), tax = percent(paid, rate);
                // The PND3 family puts the date before the income type and adds the description.
                // The others put the type first.
                detTax.add(family.equals("PND3")
                        ? line(i, k + 1, date, income[t][0], income[t][1], rate, paid, tax, "1")
                        : line(i, k + 1, income[t][0], date, rate, paid, tax, "1"));
                typeNum[t]++;
                typeAmt[t] = typeAmt[t].add(paid);
                typeTax[t] = typeTax[t].add(tax);
                totAmt = totAmt.add(paid);
                totTax = totTax.add(tax);
                rows++;
            }
        }
        // The PND3 family writes no SUM rows. Otherwise there is one row per income type, types
        // with a count of 0 included, and the counts add up to rows.
        for (int t = 0; t < income.length && !family.equals("PND3"); t++) {
            sum.add(line(income[t][0], typeNum[t], typeAmt[t], typeTax[t]));
        }
        String mas;
        if (family.equals("DB01")) {
            // The sender is repeated, then come the payee count, the deposits, the interest and
            // the tax.
            mas = line(NID, BRANCH, TAX_YEAR, month, "00", NID, BRANCH, payees, totAmt, totInt, totTax);
        } else if (family.equals("PND3")) {
            mas = line(NID, BRANCH, TAX_YEAR, month, "00", "1", "0", "0", payees, totAmt, totTax);
        } else if (annual) {
            // The annual master has no month or form-type field.
            mas = line(NID, BRANCH, TAX_YEAR, "00", rows, totAmt, totTax);
        } else {
            // Monthly PND1 repeats the total tax as one more field, so its last field is still the
            // tax.
            mas = line(NID, BRANCH, TAX_YEAR, month, "00", rows, totAmt, totTax) + (type.equals("PND1") ? "|" + totTax : "");
        }
        try {
            String folder = "csv/" + type + "/";
            // The result of mkdirs is ignored. If the folder cannot be made, save throws and the
            // IllegalStateException below reports it.
            new File(folder).mkdirs();
            save(folder + type + "_MAS_" + NID + "_1.csv", List.of(mas));
            save(folder + type + "_DET_" + NID + "_1.csv", det);
            if (!family.equals("DB01")) {
                save(folder + type + "_DET_TAX_" + NID + "_1.csv", detTax);
            }
            if (!sum.isEmpty()) {
                save(folder + type + "_SUM_" + NID + "_1.csv", sum);
            }
            String name = type + "_" + NID + "_" + BRANCH + "_" + TAX_YEAR + "_" + month + "_00_01";
            // The name is logged without .txt, the same key the tests pass to getFileStatus.
            LoggerSQLite.InsertProcess(name, "Convert|Complete");
            return name + ".txt";
        } catch (Exception ex) {
            throw new IllegalStateException("Cannot write the sample " + type + " return", ex);
        }
    }

    private static BigDecimal money(long value) {
        // setScale(2) needs no rounding mode here, because a long has no fraction to drop.
        return BigDecimal.valueOf(value).setScale(2);
    }

    private static BigDecimal percent(BigDecimal amount, String rate) {
        // 2500.00 × 5 = 12500.00, movePointLeft(2) gives 125.0000, and HALF_UP at scale 2 gives
        // 125.00.
        return amount.multiply(new BigDecimal(rate)).movePointLeft(2).setScale(2, RoundingMode.HALF_UP);
    }

    private static String line(Object... values) {
        // String.valueOf prints a BigDecimal with its two decimals and an int as plain digits.
        return Arrays.stream(values).map(String::valueOf).collect(Collectors.joining("|"));
    }

    private static void save(String path, List<String> lines) throws Exception {
        // Files.write creates or truncates the file and ends every line, the last one included,
        // with the line separator.
        Files.write(new File(path).toPath(), lines, StandardCharsets.UTF_8);
    }
}
