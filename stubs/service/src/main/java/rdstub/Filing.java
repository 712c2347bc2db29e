// Stands in for the revenue service (WHTSVSWS and WHTSVSOnline), which is not reachable here.
package rdstub;

import static rdstub.RevenueService.need;
import static rdstub.RevenueService.plainName;
import static rdstub.RevenueService.str;

import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import rdstub.RevenueService.Refusal;

/**
 * Receiving a return: signed chunks (uploadservice/upload), joining, decrypting and unpacking
 * them into the zips of the return (extractservice/extract), and checking and registering the
 * unpacked upload set (sftpservice/upload). Chunks go to upload/chunks/, zip k of the return
 * "<base>(<time>)" to upload/<base>(<time>)/<k>/.
 */
final class Filing {

    private static final Pattern ZIP_NAME = Pattern.compile("(.+)_(\\d+)\\.zip");
    private static final Charset TIS620 = Charset.forName("TIS-620");
    private final Path data;
    private final Path uploads;
    private final Crypto crypto;
    private final Returns returns;

    Filing(Path data, Crypto crypto, Returns returns) {
        this.data = data;
        this.uploads = data.resolve("upload");
        this.crypto = crypto;
        this.returns = returns;
    }

    /** One chunk: checks user, certificate and signature, then keeps it under its name. */
    JsonObject upload(JsonObject req) throws Exception {
        String name = plainName(crypto.rsaText(need(req, "fileName")));
        Registry reg = RevenueService.registry(data);
        Registry.User user = reg.login(crypto.rsaText(need(req, "username")), crypto.rsaText(need(req, "password")));
        // a resent chunk (UploadFileRestClient.retryUpload) names no certificate: the user's then
        X509Certificate cert = clientCert(reg, str(req, "certName") == null ? user.certName() : crypto.rsaText(str(req, "certName")));
        if (str(req, "caSerial") != null && !Registry.serial(str(req, "caSerial")).equals(cert.getSerialNumber())) {
            throw new Refusal("E0103", "Certificate serial " + str(req, "caSerial") + " is not that of the certificate");
        }
        byte[] chunk = Crypto.b64(need(req, "file"));
        if (!Crypto.signedDigest(cert, chunk, Crypto.b64(need(req, "sign")))) {
            throw new Refusal("E0105", "Signature of " + name + " does not verify");
        }
        RevenueService.write(uploads.resolve("chunks").resolve(name), chunk);
        return RevenueService.ok();
    }

    /** Joins chunks startNo+1..endNo, decrypts them with the session key and unpacks the zip. */
    JsonObject extract(JsonObject req) throws Exception {
        String zipName = plainName(crypto.rsaText(need(req, "fileName")));
        Matcher m = ZIP_NAME.matcher(zipName);
        if (!m.matches()) {
            throw new Refusal("E0100", "not a zip of a return: " + zipName);
        }
        String part = plainName(crypto.rsaText(need(req, "filePartName")));
        int start = number(crypto.rsaText(need(req, "startNo")));
        int end = number(crypto.rsaText(need(req, "endNo")));
        if (start >= end) {
            throw new Refusal("E0100", "empty chunk range " + start + ".." + end);
        }
        byte[] key = crypto.sessionKey(Crypto.b64(need(req, "symPass")));
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        for (int n = start + 1; n <= end; n++) {
            Path chunk = uploads.resolve("chunks").resolve(part + "_" + n + ".rdf");
            if (!Files.isRegularFile(chunk)) {
                throw new Refusal("E0201", "Chunk " + chunk.getFileName() + " was not received");
            }
            joined.writeBytes(Files.readAllBytes(chunk));
        }
        byte[] zip = Crypto.aes(key, joined.toByteArray());
        Path folder = uploads.resolve(plainName(m.group(1)));
        RevenueService.write(folder.resolve(zipName), zip);
        unzip(zip, folder.resolve(m.group(2)));
        return RevenueService.ok();
    }

    /**
     * Checks the unpacked upload set of a return against its signed control list, the signature of
     * data file 02 and the control file, then registers it with a new refDocNo and PIN and
     * answers the posted WhtForm with them.
     */
    JsonObject register(JsonObject req) throws Exception {
        String key = plainName(need(req, "fileName"));
        int zips = number(need(req, "num_zip"));
        Map<String, Path> files = new HashMap<>();
        for (int k = 1; k <= zips; k++) {
            Path dir = uploads.resolve(key).resolve(String.valueOf(k));
            if (!Files.isDirectory(dir)) {
                throw new Refusal("E0301", "Zip " + k + " of " + key + " is not unpacked");
            }
            try (Stream<Path> s = Files.walk(dir)) {
                s.filter(Files::isRegularFile).forEach(p -> files.put(p.getFileName().toString(), p));
            }
        }
        Registry reg = RevenueService.registry(data);
        if (reg.byRegRefNo(need(req, "refRegNo")) == null) {
            throw new Refusal("E0101", "Unknown registration " + str(req, "refRegNo"));
        }
        X509Certificate cert = clientCert(reg, need(req, "certName"));
        List<String> ctes = files.keySet().stream().filter(n -> n.endsWith(".cte")).collect(Collectors.toList());
        if (ctes.size() != 1) {
            throw new Refusal("E0303", "Upload set holds " + ctes.size() + " control lists (.cte)");
        }
        String base = ctes.get(0).substring(0, ctes.get(0).length() - 4);
        byte[] cte = Files.readAllBytes(file(files, base + ".cte"));
        if (!Crypto.signedDigest(cert, cte, Files.readAllBytes(file(files, base + ".cts")))) {
            throw new Refusal("E0302", "Signature of the control list does not verify");
        }
        if (!Crypto.signedDigest(cert, Files.readAllBytes(file(files, base + "02.enc")), Files.readAllBytes(file(files, base + ".sig")))) {
            throw new Refusal("E0105", "Signature of the data file does not verify");
        }
        for (String line : new String(crypto.rsa(cte), StandardCharsets.UTF_8).split("\\R")) {
            if (!line.isBlank()) {
                file(files, line.trim().replaceAll(".*[/\\\\]", ""));
            }
        }
        byte[] session = crypto.sessionKey(Files.readAllBytes(file(files, base + ".sym")));
        List<String> control = lines(Crypto.aes(session, Files.readAllBytes(file(files, base + "01.enc"))));
        List<String> rows = new ArrayList<>();
        for (int i = 2; i <= zips + 1; i++) {
            rows.addAll(lines(Crypto.aes(session, Files.readAllBytes(file(files, base + (i < 10 ? "0" + i : "" + i) + ".enc")))));
        }

        JsonObject form = req.getAsJsonObject("whtForm");
        String formCode = need(form, "formCode");
        int[] counted = counts(formCode, control, rows);
        String taxYear = need(form, "taxYear");
        if (!taxYear.matches("\\d{4}")) {
            throw new Refusal("E0100", "bad tax year " + taxYear);
        }
        String nid = str(form, "senderTin") != null ? str(form, "senderTin") : base.substring(0, Math.min(13, base.length()));
        JsonObject r = new JsonObject();
        r.addProperty("formCode", formCode);
        r.addProperty("nid", nid);
        r.addProperty("taxYear", taxYear);
        r.addProperty("taxMonth", str(form, "taxMonth"));
        r.addProperty("formType", str(form, "formType"));
        r.addProperty("regRefNo", str(req, "refRegNo"));
        r.addProperty("upload", key);
        r.addProperty("sendDate", str(req, "sendDate"));
        r.add("whtForm", form);
        String whtc = "formCode=" + formCode + "\nnid=" + nid + "\ntaxYear=" + taxYear + "\ntaxMonth=" + str(form, "taxMonth")
                + "\ntotNum=" + str(req, "tot_num") + "\ntotAmt=" + str(req, "tot_amt") + "\ntotTax=" + str(req, "gtot_amt")
                + "\ndetails=" + counted[0] + "\ntaxRows=" + counted[1] + "\n";
        returns.add(r, whtc);
        JsonObject answer = RevenueService.ok();
        answer.add("whtForm", form);
        return answer;
    }

    /**
     * Cross-checks the counts at the end of the control file's first line with the data rows:
     * DB01 one row per detail; the other forms one row per tax row, details told apart by the
     * first field. Returns {details, tax rows}.
     */
    private static int[] counts(String formCode, List<String> control, List<String> rows) throws Refusal {
        if (control.isEmpty()) {
            throw new Refusal("E0304", "Control file is empty");
        }
        String[] first = control.get(0).trim().split("\\|", -1);
        boolean db01 = "DB01".equals(formCode);
        int details, taxRows;
        try {
            details = Integer.parseInt(first[first.length - (db01 ? 1 : 2)].trim());
            taxRows = db01 ? details : Integer.parseInt(first[first.length - 1].trim());
        } catch (RuntimeException e) {
            throw new Refusal("E0304", "Control file's first line does not end with the counts: " + control.get(0));
        }
        Set<String> keys = new HashSet<>();
        rows.forEach(l -> keys.add(l.split("\\|", 2)[0]));
        int heldDetails = db01 ? rows.size() : keys.size();
        if (details != heldDetails || taxRows != rows.size()) {
            throw new Refusal("E0304", "Control file counts " + details + " details and " + taxRows
                    + " tax rows, the data files hold " + heldDetails + " and " + rows.size());
        }
        return new int[] {details, taxRows};
    }

    private X509Certificate clientCert(Registry reg, String certName) throws Exception {
        Path file = data.resolve(plainName(certName) + ".cer");
        if (!Files.isRegularFile(file)) {
            throw new Refusal("E0102", "Unknown certificate " + certName);
        }
        X509Certificate cert = Crypto.cert(file);
        if (reg.revoked(cert.getSerialNumber())) {
            throw new Refusal("E0104", "Certificate " + cert.getSerialNumber().toString(16) + " is revoked");
        }
        return cert;
    }

    private static Path file(Map<String, Path> files, String name) throws Refusal {
        Path p = files.get(name);
        if (p == null) {
            throw new Refusal("E0303", "File " + name + " of the upload set was not received");
        }
        return p;
    }

    private static List<String> lines(byte[] tis620) {
        return new String(tis620, TIS620).lines().filter(l -> !l.isBlank()).collect(Collectors.toList());
    }

    private static int number(String s) throws Refusal {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            throw new Refusal("E0100", "not a number: " + s);
        }
    }

    /** Unpacks every entry into folder; an entry that would land outside it is refused. */
    private static void unzip(byte[] zip, Path folder) throws IOException, Refusal {
        Files.createDirectories(folder);
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            int entries = 0;
            for (ZipEntry e; (e = in.getNextEntry()) != null; entries++) {
                Path target = folder.resolve(e.getName()).normalize();
                if (!target.startsWith(folder)) {
                    throw new Refusal("E0202", "Zip entry outside its folder: " + e.getName());
                }
                if (e.isDirectory() || target.equals(folder)) {
                    Files.createDirectories(target);
                } else {
                    Files.createDirectories(target.getParent());
                    Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
            if (entries == 0) {
                throw new Refusal("E0202", "Not a zip, or an empty one");
            }
        }
    }
}
