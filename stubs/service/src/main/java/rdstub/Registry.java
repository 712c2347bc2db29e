// Stands in for the revenue service (WHTSVSWS and WHTSVSOnline), which is not reachable here.
package rdstub;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The service's registry, read from registry.txt: one record a line, fields split on "|", "#"
 * starts a comment line. Records: {@code user|<userId>|<password>|<regRefNo>|<titleName>|<first_name>|<certName>} (the user's
 * certificate, for chunks that name none),
 * {@code taxpayer|<nid>|<title code>|<first name>|<surname>}, {@code revoked|<certificate serial in hex>}.
 */
final class Registry {

    record User(String id, String password, String regRefNo, String titleName, String firstName, String certName) {
    }

    record Taxpayer(String nid, String title, String firstName, String surName) {
    }

    final Map<String, User> users = new HashMap<>();
    final Map<String, Taxpayer> taxpayers = new HashMap<>();
    private final Set<BigInteger> revoked = new HashSet<>();

    static Registry read(Path file) throws IOException {
        Registry r = new Registry();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.trim().startsWith("#")) {
                continue;
            }
            String[] f = (line.trim() + "||||||").split("\\|", -1);
            switch (f[0]) {
                case "user" -> r.users.put(f[1], new User(f[1], f[2], f[3], f[4], f[5], f[6]));
                case "taxpayer" -> r.taxpayers.put(f[1], new Taxpayer(f[1], f[2], f[3], f[4]));
                case "revoked" -> r.revoked.add(new BigInteger(f[1], 16));
                default -> throw new IOException("registry.txt: unknown record [" + line + "]");
            }
        }
        return r;
    }

    /** The user with this id and password; E0101 otherwise. */
    User login(String id, String password) throws RevenueService.Refusal {
        User u = id == null ? null : users.get(id.trim());
        if (u == null || !u.password().equals(password)) {
            throw new RevenueService.Refusal("E0101", "Invalid username or password");
        }
        return u;
    }

    User byRegRefNo(String regRefNo) {
        return users.values().stream().filter(u -> u.regRefNo().equals(regRefNo)).findFirst().orElse(null);
    }

    boolean revoked(BigInteger serial) {
        return revoked.contains(serial);
    }

    /** A serial as the client sends it (hex); E0100 when it is not hex. */
    static BigInteger serial(String hex) throws RevenueService.Refusal {
        try {
            return new BigInteger(hex.trim(), 16);
        } catch (RuntimeException e) {
            throw new RevenueService.Refusal("E0100", "bad certificate serial [" + hex + "]");
        }
    }
}
