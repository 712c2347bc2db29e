// Stands in for the revenue service (WHTSVSWS and WHTSVSOnline), which is not reachable here.
package rdstub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * The revenue service stand-in: one HTTP server on localhost that answers the paths the client
 * builds, with the JSON field names of the client's DTOs. Started as
 * {@code java -jar stubs/target/revenue-service.jar <port> <data folder>}; everything it receives
 * and makes goes under the data folder, next to its key (server.key), the client certificates
 * (<certName>.cer) and its registry (registry.txt, read again on every request).
 * Requests are served one at a time.
 *
 * Error codes: E0100 bad request, E0101 unknown user or wrong password, E0102 unknown
 * certificate, E0103 serial does not match the certificate, E0104 certificate revoked, E0105 bad
 * signature, E0201 chunk missing, E0202 cannot decrypt or unpack, E0301 zip not unpacked, E0302
 * bad control signature, E0303 file of the control list missing, E0304 counts do not match,
 * E0401 no such record, E0501 request code not decodable.
 */
public class RevenueService {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** A request refused with one of the error codes above. */
    static class Refusal extends Exception {
        final String code;

        Refusal(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    interface JsonService {
        Object answer(JsonObject request) throws Exception;
    }

    interface ByteService {
        byte[] answer(JsonObject request) throws Exception;
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: java -jar revenue-service.jar <port> <data folder>");
            System.exit(2);
        }
        Path data = Paths.get(args[1]).toAbsolutePath().normalize();
        Crypto crypto = new Crypto(data.resolve("server.key"));
        Returns returns = new Returns(data.resolve("returns"));
        Filing filing = new Filing(data, crypto, returns);
        Lookups lookups = new Lookups(data, crypto, returns);

        String ws = "/WHTSVSWS/rest/", web = "/WHTSVSOnline/rest/signservice/";
        Map<String, JsonService> json = new HashMap<>();
        json.put(ws + "uploadservice/upload", filing::upload);
        json.put(ws + "extractservice/extract", filing::extract);
        json.put(ws + "sftpservice/upload", filing::register);
        json.put(ws + "refdocnoservice/getrefdocno", lookups::refDocNo);
        json.put(ws + "whtccodeservice/getwhtccodedata", lookups::whtcCodeData);
        json.put(ws + "whtccodeservice/getrefdocnodata", lookups::refDocNoData);
        json.put(ws + "regnoservice/getregno", lookups::regNo);
        json.put(web + "getNidData", lookups::nidData);
        json.put(web + "WHTCcodeFile", lookups::whtcCodeFileText);
        Map<String, ByteService> bytes = new HashMap<>();
        bytes.put(ws + "downloadfile/downloadfile", lookups::download);
        bytes.put(web + "zipFile", lookups::whtcCodeFile);
        String requestCert = web + "requestCert/";

        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                Integer.parseInt(args[0])), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            try {
                if (json.containsKey(path)) {
                    Object answer = answerJson(json.get(path), readJson(ex));
                    send(ex, path, 200, "application/json", GSON.toJson(answer));
                } else if (bytes.containsKey(path)) {
                    byte[] body = answerBytes(bytes.get(path), readJson(ex));
                    send(ex, path, body == null ? 404 : 200, "application/octet-stream", body);
                } else if (path.startsWith(requestCert) && "GET".equals(ex.getRequestMethod())) {
                    send(ex, path, 200, "text/plain", lookups.requestCert(path.substring(requestCert.length())));
                } else {
                    send(ex, path, 404, "text/plain", "no such service");
                }
            } catch (Exception e) {
                e.printStackTrace();
                send(ex, path, 500, "text/plain", e.toString());
            }
        });
        server.start();
        System.out.println("revenue service stand-in on http://localhost:" + args[0] + "/, data " + data);
    }

    private static Object answerJson(JsonService service, JsonObject request) {
        try {
            return service.answer(request);
        } catch (Refusal r) {
            return error(r.code, r.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            return error("E0100", e.toString());
        }
    }

    private static byte[] answerBytes(ByteService service, JsonObject request) {
        try {
            return service.answer(request);
        } catch (Exception e) {
            System.out.println("  refused: " + e.getMessage());
            return null;
        }
    }

    private static JsonObject readJson(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonElement e = body.isBlank() ? null : JsonParser.parseString(body);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static void send(HttpExchange ex, String path, int status, String type, String body) throws IOException {
        send(ex, path, status, type + "; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, String path, int status, String type, byte[] body) throws IOException {
        byte[] b = body == null ? new byte[0] : body;
        String shown = type.startsWith("application/octet") ? b.length + " bytes" : new String(b, StandardCharsets.UTF_8);
        System.out.println(ex.getRequestMethod() + " " + path + " -> " + status + " "
                + (shown.length() > 300 ? shown.substring(0, 300) + "..." : shown));
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    static JsonObject error(String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("errorCode", code);
        o.addProperty("errorMsg", message);
        return o;
    }

    static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("errorCode", "0");
        return o;
    }

    /** The string value of a field, or null when it is absent or null. */
    static String str(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static String need(JsonObject o, String field) throws Refusal {
        String s = str(o, field);
        if (s == null || s.isBlank()) {
            throw new Refusal("E0100", "missing " + field);
        }
        return s;
    }

    /** A bare file name: no folder part, no "..". */
    static String plainName(String name) throws Refusal {
        String n = name == null ? "" : name.trim();
        if (n.isEmpty() || n.contains("/") || n.contains("\\") || n.equals("..") || n.equals(".")) {
            throw new Refusal("E0100", "bad file name [" + name + "]");
        }
        return n;
    }

    static Registry registry(Path data) throws IOException {
        return Registry.read(data.resolve("registry.txt"));
    }

    static void write(Path file, byte[] content) throws IOException {
        Files.createDirectories(file.getParent());
        Files.write(file, content);
    }
}
