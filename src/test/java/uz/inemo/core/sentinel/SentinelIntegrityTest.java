/*
 * Runs two child JVMs with the test class path and a temporary home. One starts the class
 * org.example.xray.Scanner; the other runs this class's main, which starts the watchdog over
 * allowlisted classes only. The first is expected to end with exit code 137 and print a report
 * naming the matched pattern and class. The second must outlive the first scan and exit with 0.
 */
package uz.inemo.core.sentinel;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The watchdog in a child JVM: its first scan runs 5 s after the start.
 */
class SentinelIntegrityTest {
    /** A host made only of allowlisted classes: it outlives the first scan and ends by itself. */
    public static void main(String[] args) throws InterruptedException {
        new SentinelIntegrity().startWatchdog();
        // Seven seconds is past the first scan at 5 s, so an exit code of 0 means that the scan
        // ran and found nothing.
        Thread.sleep(7000);
    }

    private static Process child(String mainClass, Path home) throws Exception {
        // The child uses the same java executable and class path as the test JVM, so it sees the
        // same classes.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        return new ProcessBuilder(java, "-Duser.home=" + home, "-cp", System.getProperty("java.class.path"), mainClass)
                .directory(home.toFile()).redirectErrorStream(true).start();
    }

    @Test
    void aBannedClassOnAStackEndsTheProcessAndAnAllowlistedOneDoesNot(@TempDir Path home) throws Exception {
        Process banned = child("org.example.xray.Scanner", home);
        Process clean = child(SentinelIntegrityTest.class.getName(), home);
        try {
            assertTrue(banned.waitFor(15, TimeUnit.SECONDS));
            assertEquals(137, banned.exitValue());
            String report = new String(banned.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            // The report, in Uzbek, quotes the matched fragment ".xray." and the full class name;
            // stderr is merged into this stream.
            assertTrue(report.contains("Taqiqlangan modul aniqlandi: .xray. (org.example.xray.Scanner)"), report);

            assertTrue(clean.waitFor(15, TimeUnit.SECONDS));
            assertEquals(0, clean.exitValue());
        } finally {
            // Both children are killed in finally, so a child that is still running when an
            // assertion fails does not linger.
            banned.destroyForcibly();
            clean.destroyForcibly();
        }
    }
}
