// Stands in for the revenue service (WHTSVSWS and WHTSVSOnline), which is not reachable here.
package rdstub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The returns the service has registered: returns/<refDocNo>.json (what was received, with the
 * reference number and PIN it gave) and returns/<fileName>, the return's WHTC code file.
 */
final class Returns {

    private static final String PIN_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private final Path dir;
    private final SecureRandom random = new SecureRandom();

    Returns(Path dir) {
        this.dir = dir;
    }

    List<JsonObject> all() throws IOException {
        if (!Files.isDirectory(dir)) {
            return List.of();
        }
        try (Stream<Path> s = Files.list(dir)) {
            return s.filter(p -> p.toString().endsWith(".json")).sorted().map(p -> {
                try {
                    return JsonParser.parseString(Files.readString(p)).getAsJsonObject();
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }).collect(Collectors.toList());
        }
    }

    /** The latest registered return that matches, or null. */
    JsonObject find(Predicate<JsonObject> match) throws IOException {
        JsonObject found = null;
        for (JsonObject r : all()) {
            if (match.test(r)) {
                found = r;
            }
        }
        return found;
    }

    /**
     * Gives the return a new 15-digit refDocNo (tax year + running number) and an 8-character PIN,
     * puts them in its whtForm too, names its WHTC code file, stores the return and writes that
     * file with the given text and the two.
     */
    JsonObject add(JsonObject r, String whtcText) throws IOException {
        List<JsonObject> known = all();
        long n = known.size();
        String refDocNo;
        do {
            refDocNo = RevenueService.str(r, "taxYear") + String.format("%011d", ++n);
        } while (Files.exists(dir.resolve(refDocNo + ".json")));
        String pin;
        do {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                b.append(PIN_CHARS.charAt(random.nextInt(PIN_CHARS.length())));
            }
            pin = b.toString();
        } while (pinTaken(known, pin));
        r.addProperty("refDocNo", refDocNo);
        r.addProperty("pin", pin);
        r.addProperty("fileName", "WHTC_" + refDocNo + ".txt");
        r.getAsJsonObject("whtForm").addProperty("refDocNo", refDocNo);
        r.getAsJsonObject("whtForm").addProperty("pin", pin);
        String text = "refDocNo=" + refDocNo + "\npin=" + pin + "\n" + whtcText;
        RevenueService.write(whtcFile(r), text.getBytes(StandardCharsets.UTF_8));
        RevenueService.write(dir.resolve(refDocNo + ".json"), RevenueService.GSON.toJson(r).getBytes(StandardCharsets.UTF_8));
        return r;
    }

    Path whtcFile(JsonObject r) {
        return dir.resolve(RevenueService.str(r, "fileName"));
    }

    private static boolean pinTaken(List<JsonObject> known, String pin) {
        return known.stream().anyMatch(r -> pin.equals(RevenueService.str(r, "pin")));
    }
}
