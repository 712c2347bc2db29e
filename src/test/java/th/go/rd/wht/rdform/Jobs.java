/*
 * Starts and reaches the outside pieces that the end-to-end tests drive, all through paths
 * relative to the working folder. standIn launches a revenue-service jar once on a fixed local
 * port. runWithInput starts child jobs through the ../rdform launcher, using temporary files for
 * their input and combined output. query reads log.db. standIn and answers share PORT, so a
 * service already listening there is reused rather than started twice. log only builds a path and
 * query opens its own connection on each call, so neither depends on an earlier call.
 */
package th.go.rd.wht.rdform;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import th.go.rd.wht.rdform.connection.SQLiteConnection;

/**
 * Test helper for the tests that run the program as a user does, from the working folder home/:
 * the revenue service stand-in, the jobs started through ../rdform, their log files and log.db.
 */
public final class Jobs {

    /**
     * Shared by answers and the launch command, which passes the same number as the jar's first
     * argument.
     */
    private static final int PORT = 18080;

    private Jobs() {
    }

    /**
     * Starts the stand-in (../stubs/target/revenue-service.jar on port 18080 with data folder
     * ../stubs/data, output to ../stubs/data/service.log) unless the port already answers; it
     * stops when the test JVM ends.
     */
    public static synchronized void standIn() throws Exception {
        // Any listener already on the port counts as the service, so repeated calls in one JVM
        // start at most one process.
        if (answers()) {
            return;
        }
        File log = new File("../stubs/data/service.log");
        // Uses the java binary of the JVM running the tests rather than one found on PATH.
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        Process started = new ProcessBuilder(java, "-jar", "../stubs/target/revenue-service.jar", String.valueOf(PORT), "../stubs/data")
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(log)).start();
        // Ends the child when the test JVM exits; otherwise it would keep the port and the next
        // run's answers() check would reuse it.
        Runtime.getRuntime().addShutdownHook(new Thread(started::destroy));
        // Polls up to 100 times with 100 ms sleeps, about 10 seconds, and fails early with the log
        // path if the child has already exited.
        for (int i = 0; i < 100 && !answers(); i++) {
            if (!started.isAlive()) {
                throw new IllegalStateException("The service stand-in ended, see " + log.getAbsolutePath());
            }
            Thread.sleep(100);
        }
        // The loop also ends when its attempts run out, so the port is checked once more.
        if (!answers()) {
            throw new IllegalStateException("The service stand-in does not answer on port " + PORT);
        }
    }

    /** Runs ../rdform entryClass args in home/ and returns its stdout and stderr; fails after 5 minutes. */
    public static String run(String entryClass, String... args) throws Exception {
        return runWithInput("", entryClass, args);
    }

    /** As run, with input as the job's standard input. */
    public static String runWithInput(String input, String entryClass, String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of("../rdform", entryClass));
        command.addAll(Arrays.asList(args));
        // Output goes to a file rather than a pipe, so a job that writes a lot cannot block on a
        // full pipe while waitFor waits.
        Path out = Files.createTempFile("job", ".out");
        Path in = Files.writeString(Files.createTempFile("job", ".in"), input);
        try {
            Process p = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(out.toFile()).redirectInput(in.toFile()).start();
            if (!p.waitFor(5, TimeUnit.MINUTES)) {
                p.destroyForcibly();
                throw new IllegalStateException(entryClass + " did not end within 5 minutes: " + Files.readString(out));
            }
            return new String(Files.readAllBytes(out), StandardCharsets.UTF_8);
        } finally {
            Files.deleteIfExists(out);
            Files.deleteIfExists(in);
        }
    }

    /** The log file home/log/<name>.log of a job, by the return name (".txt" may be left on) or the log name. */
    public static Path log(String name) {
        // Every ".txt" in the name is removed, not only a trailing one; for example "PND3_x.txt"
        // and "PND3_x" both give log/PND3_x.log.
        return Paths.get("log", name.replace(".txt", "") + ".log");
    }

    /** The first column of the first row a query of home/log.db gives, or null. */
    public static String query(String sql, String... params) throws Exception {
        try (Connection con = SQLiteConnection.getConnection("log.db");
                PreparedStatement stmt = con.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                stmt.setString(i + 1, params[i]);
            }
            ResultSet rs = stmt.executeQuery();
            // An empty result and a SQL NULL in the first cell both give null.
            return rs.next() ? rs.getString(1) : null;
        }
    }

    private static boolean answers() {
        try (Socket s = new Socket()) {
            // The 200 ms timeout keeps a closed port from stalling the polling loop; any I/O
            // failure counts as not answering.
            s.connect(new InetSocketAddress("localhost", PORT), 200);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
