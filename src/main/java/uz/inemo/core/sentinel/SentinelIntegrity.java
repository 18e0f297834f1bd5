/*
 * Runs a background watchdog that, every 20 seconds, walks the stack of every live thread and ends
 * the process when a frame's class name matches a blacklist pattern. startWatchdog must be called
 * first: it fixes the hardware hash used in the report and schedules verifyRuntimeIntegrity on a
 * single daemon thread. Each frame's lowercased class name is first checked against the allowlist
 * prefixes, and only names that match none of them are searched for blacklist substrings. The
 * first match goes to triggerViolation, which prints a report once, waits half a second and exits
 * with status 137.
 */
package uz.inemo.core.sentinel;

import java.security.MessageDigest;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SentinelIntegrity {
    /**
     * One daemon thread at minimum priority, so scheduled runs never overlap and the watchdog
     * never keeps the JVM alive after the other non-daemon threads end.
     */
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "iNEMO-Sentinel-Watchdog");
        t.setDaemon(true);
        t.setPriority(Thread.MIN_PRIORITY); // Past ustuvorlik
        return t;
    });

    // Taqiqlangan klientlar (Meteor, Wurst, Baritone, Aristois va boshqalar) va modullar uchun qora ro'yxat naqshlari
    private static final String[] BANNED_PATTERNS = new String[] {
        ".meteordevelopment.", ".meteorclient.", "meteorclient",
        ".wurstclient.", ".wurst.", "wurstclient",
        ".baritone.api.", ".baritone.", "baritone.",
        ".aristois.", "aristois",
        ".bleachhack.", "bleachhack",
        ".liquidbounce.", "liquidbounce",
        ".inertiaclient.", ".inertia.",
        ".aresclient.", ".ares.", "me.ares.",
        ".sigmaclient.", ".sigma.",
        ".cornosclient.", ".cornos.",
        ".killaura.", ".autototem.", ".auto_totem.",
        ".xray.", ".advancedxray.", ".x_ray.",
        ".playeresp.", ".chestesp.", ".entityesp.", ".storageesp.",
        ".tracers.", ".wallhack."
    };

    // Tekshiruvdan o'tkazib yuboriladigan xavfsiz Minecraft/Java kutubxonalari oq ro'yxati
    private static final String[] SAFE_PREFIXES = new String[] {
        "java.", "javax.", "jdk.", "sun.", "com.sun.", "com.mojang.", "net.minecraft.",
        "org.lwjgl.", "org.slf4j.", "org.apache.", "com.google.", "io.netty.",
        "uz.inemo.", "it.unimi.dsi.fastutil.", "ca.weblite.", "com.microsoft.azure."
    };

    /**
     * Empty until startWatchdog runs; after that it holds a 64-character hex SHA-256 digest, or
     * the fallback string when hashing fails.
     */
    private volatile String hwid = "";
    /**
     * Set once by triggerViolation, so a second match during the final half-second wait prints no
     * second report.
     */
    private volatile boolean isCompromised = false;

    /**
     * Each call schedules another periodic scan on the same scheduler.
     */
    public void startWatchdog() {
        // Qurilma identifikatorini shakllantirish
        this.hwid = calculateHWID();
        
        // 5 soniyadan keyin boshlab, har 20 soniyada stek tekshiruvlarini bajarish
        scheduler.scheduleAtFixedRate(this::verifyRuntimeIntegrity, 5, 20, TimeUnit.SECONDS);
        // A 64-character digest prints only its first 16 characters; Math.min keeps substring in
        // range for any shorter string too.
        System.out.println("[iNEMO Sentinel] Mijoz ichidagi yaxlitlik nazoratchisi faollashtirildi (HWID: " + hwid.substring(0, Math.min(16, hwid.length())) + "...)");
    }

    private void verifyRuntimeIntegrity() {
        // Every exception is swallowed because an exception escaping a scheduleAtFixedRate task
        // would cancel all later runs.
        try {
            // Barcha faol oqimlarning (threads) stek izlarini (stack trace) skanerlash
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                for (StackTraceElement element : thread.getStackTrace()) {
                    // Lowercased so the all-lowercase lists match regardless of case; for example
                    // org.example.XRay.Scanner becomes org.example.xray.scanner, matches no
                    // allowlist prefix, contains .xray., and triggers.
                    String className = element.getClassName().toLowerCase();

                    // Xavfsiz prefikslarni tekshirish
                    boolean isSafe = false;
                    // An allowlisted frame is skipped even if its name contains a banned pattern,
                    // so net.minecraft.xray.Foo would not trigger.
                    for (String safePrefix : SAFE_PREFIXES) {
                        if (className.startsWith(safePrefix)) {
                            isSafe = true;
                            break;
                        }
                    }

                    if (!isSafe) {
                        // Taqiqlangan naqshlarni klass nomidan qidirish
                        for (String banned : BANNED_PATTERNS) {
                            if (className.contains(banned)) {
                                triggerViolation("RUNTIME_INJECTION", banned, element.getClassName());
                                // Reached only when triggerViolation returns early because a
                                // violation was already reported; otherwise System.exit never
                                // returns here.
                                return;
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
            // Xatolar e'tiborsiz qoldiriladi
        }
    }

    private void triggerViolation(String type, String source, String detail) {
        if (isCompromised) return;
        isCompromised = true;

        System.err.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        System.err.println("[iNEMO Sentinel XAVFSIZLIK TO'XTATISHI]");
        System.err.println("Taqiqlangan modul aniqlandi: " + source + " (" + detail + ")");
        System.err.println("Apparat identifikatori (HWID): " + hwid);
        System.err.println("O'yin jarayoni xavfsizlik maqsadida to'xtatilmoqda!");
        System.err.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");

        // Qisqa muddat kutamiz va keyin jarayonni to'xtatamiz
        try {
            // The pause lets the report reach the error stream before the JVM stops.
            Thread.sleep(500);
        } catch (InterruptedException ignored) {}

        System.exit(137); // Kill process
    }

    private String calculateHWID() {
        try {
            StringBuilder hardwareInfo = new StringBuilder();
            hardwareInfo.append(System.getProperty("os.name", "")).append("|");
            hardwareInfo.append(System.getProperty("os.arch", "")).append("|");
            // The digest input is os.name|os.arch|USER| with an empty field wherever the property
            // or variable is missing, so the hash changes only with OS name, architecture or user
            // name.
            hardwareInfo.append(System.getenv("USER") != null ? System.getenv("USER") : "").append("|");

            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hashBytes = digest.digest(hardwareInfo.toString().getBytes("UTF-8"));
            StringBuilder hexString = new StringBuilder();
            for (byte b : hashBytes) {
                // %02x writes each byte as two lowercase hex digits, so 32 digest bytes become 64
                // characters and a byte of -1 prints as ff.
                hexString.append(String.format("%02x", b));
            }
            return hexString.toString();
        } catch (Exception e) {
            return "GENERIC_HWID_UNKNOWN";
        }
    }
    public String getHwid() {
        return hwid;
    }
}
