// Stands in for the revenue service (WHTSVSWS and WHTSVSOnline), which is not reachable here.
package rdstub;

import static rdstub.RevenueService.need;
import static rdstub.RevenueService.str;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.util.Base64;
import java.util.Objects;

import rdstub.RevenueService.Refusal;

/**
 * The services that answer from the registered returns, the registry and the download folder:
 * reference numbers, WHTC codes and their files, registered names, downloads and the requests
 * for a new certificate (kept in cert-requests.txt).
 */
final class Lookups {

    private final Path data;
    private final Crypto crypto;
    private final Returns returns;

    Lookups(Path data, Crypto crypto, Returns returns) {
        this.data = data;
        this.crypto = crypto;
        this.returns = returns;
    }

    /**
     * refdocnoservice/getrefdocno: the return by refDocNo and PIN (whtCcode) when both are sent,
     * else the latest one of nid, formCode, taxYear and taxMonth; refDocNo absent when none.
     */
    JsonObject refDocNo(JsonObject req) throws Exception {
        JsonObject answer = new JsonObject();
        Registry reg = RevenueService.registry(data);
        try {
            reg.login(crypto.rsaText(need(req, "username")), crypto.rsaText(need(req, "password")));
            if (str(req, "certSerial") != null && reg.revoked(Registry.serial(str(req, "certSerial")))) {
                throw new Refusal("E0104", "Certificate " + str(req, "certSerial") + " is revoked");
            }
        } catch (Refusal r) {
            answer.addProperty("certErrorStatus", "1");
            answer.addProperty("certErrorMessage", r.code + " " + r.getMessage());
            return answer;
        }
        String ref = str(req, "refDocNo"), pin = str(req, "whtCcode");
        JsonObject r = ref != null && pin != null
                ? returns.find(x -> ref.equals(str(x, "refDocNo")) && pin.equals(str(x, "pin")))
                : returns.find(x -> Objects.equals(str(req, "nid"), str(x, "nid"))
                        && Objects.equals(str(req, "formCode"), str(x, "formCode"))
                        && Objects.equals(str(req, "taxYear"), str(x, "taxYear"))
                        && month(str(req, "taxMonth")).equals(month(str(x, "taxMonth"))));
        if (r != null) {
            answer.addProperty("refDocNo", str(r, "refDocNo"));
            answer.addProperty("whtCcode", str(r, "pin"));
        }
        answer.addProperty("certErrorStatus", "0");
        return answer;
    }

    /** whtccodeservice/getwhtccodedata: the return by refDocNo. */
    JsonObject whtcCodeData(JsonObject req) throws Exception {
        plainLogin(req);
        String ref = need(req, "refDocNo");
        return whtcAnswer(returns.find(x -> ref.equals(str(x, "refDocNo"))), "refDocNo " + ref);
    }

    /** whtccodeservice/getrefdocnodata: the return by formCode and WHTC code (PIN). */
    JsonObject refDocNoData(JsonObject req) throws Exception {
        plainLogin(req);
        String form = need(req, "formCode"), pin = need(req, "whtcCode");
        return whtcAnswer(returns.find(x -> form.equals(str(x, "formCode")) && pin.equals(str(x, "pin"))),
                form + " WHTC code " + pin);
    }

    /** regnoservice/getregno: the registered title and first name of reg_ref_no. */
    JsonObject regNo(JsonObject req) throws Exception {
        plainLogin(req);
        Registry.User u = RevenueService.registry(data).byRegRefNo(need(req, "reg_ref_no"));
        if (u == null) {
            throw new Refusal("E0401", "No registration " + str(req, "reg_ref_no"));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("titleName", u.titleName());
        answer.addProperty("first_name", u.firstName());
        return answer;
    }

    /** signservice/getNidData: the taxpayer's title code and names. */
    JsonObject nidData(JsonObject req) throws Exception {
        Registry.Taxpayer t = RevenueService.registry(data).taxpayers.get(need(req, "nid"));
        if (t == null) {
            throw new Refusal("E0401", "No taxpayer " + str(req, "nid"));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("nid", t.nid());
        answer.addProperty("title", t.title());
        answer.addProperty("firstName", t.firstName());
        answer.addProperty("surName", t.surName());
        return answer;
    }

    /** downloadfile/downloadfile: a file of the download folder. */
    byte[] download(JsonObject req) throws Exception {
        Path file = data.resolve("download").resolve(RevenueService.plainName(need(req, "fileName")));
        return Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
    }

    /** signservice/zipFile: the WHTC code file of the return (formCode, whtCCode, refDocNo). */
    byte[] whtcCodeFile(JsonObject req) throws Exception {
        JsonObject r = byCode(req);
        return r == null ? null : Files.readAllBytes(returns.whtcFile(r));
    }

    /** signservice/WHTCcodeFile: the same file as text in "str". */
    JsonObject whtcCodeFileText(JsonObject req) throws Exception {
        JsonObject r = byCode(req);
        if (r == null) {
            throw new Refusal("E0401", "No return " + str(req, "refDocNo") + " with that form and WHTC code");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("str", Files.readString(returns.whtcFile(r), StandardCharsets.UTF_8));
        return answer;
    }

    /**
     * signservice/requestCert/<code>: decodes the digit code of RequestNewCert.Encrypt (4 digits a
     * character in MS-874, then the last 4 digits of their sum), checks the user and keeps the
     * request. Answers M0000 or an error code.
     */
    String requestCert(String code) throws Exception {
        if (!code.matches("(\\d{4})+")) {
            return "E0501";
        }
        StringBuilder text = new StringBuilder();
        long sum = 0;
        for (int i = 0; i + 4 < code.length(); i += 4) {
            int c = Integer.parseInt(code.substring(i, i + 4));
            sum += c;
            // MS-874 Thai (0xA1-0xFB) back to the Unicode Thai block
            text.append((char) (c >= 0xA1 && c <= 0xFB ? c + 3424 : c));
        }
        if (sum % 10000 != Integer.parseInt(code.substring(code.length() - 4))) {
            return "E0501";
        }
        JsonObject req;
        try {
            req = JsonParser.parseString(text.toString()).getAsJsonObject();
        } catch (RuntimeException e) {
            return "E0100";
        }
        try {
            Registry.User u = RevenueService.registry(data).login(str(req, "userId"), str(req, "password"));
            if (!u.regRefNo().equals(str(req, "regRefNo"))) {
                return "E0101";
            }
        } catch (Refusal r) {
            return r.code;
        }
        Files.writeString(data.resolve("cert-requests.txt"), LocalDateTime.now() + " " + req + "\n",
                StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        return "M0000";
    }

    private JsonObject byCode(JsonObject req) throws Exception {
        String form = need(req, "formCode"), pin = need(req, "whtCCode"), ref = need(req, "refDocNo");
        return returns.find(x -> form.equals(str(x, "formCode")) && pin.equals(str(x, "pin")) && ref.equals(str(x, "refDocNo")));
    }

    /** The return's WHTC code data; for no such return, its fields empty beside the error. */
    private static JsonObject whtcAnswer(JsonObject r, String what) {
        JsonObject answer = r == null ? RevenueService.error("E0401", "No return of " + what) : new JsonObject();
        answer.addProperty("formCode", r == null ? "" : str(r, "formCode"));
        answer.addProperty("WHTCCode", r == null ? "" : str(r, "pin"));
        answer.addProperty("refDocNo", r == null ? "" : str(r, "refDocNo"));
        answer.addProperty("fileName", r == null ? "" : str(r, "fileName"));
        return answer;
    }

    /** Username and password sent as plain Base64. */
    private void plainLogin(JsonObject req) throws Exception {
        RevenueService.registry(data).login(plain(need(req, "username")), plain(need(req, "password")));
    }

    private static String plain(String base64) throws Refusal {
        return new String(Crypto.b64(base64), StandardCharsets.UTF_8);
    }

    /** A tax month without leading zeros; annual returns ("", "0", "00") give "0". */
    private static String month(String m) {
        String s = m == null ? "" : m.trim().replaceFirst("^0+", "");
        return s.isEmpty() ? "0" : s;
    }
}
