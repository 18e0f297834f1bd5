package uz.inemo.core;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Robot;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.tools.attach.VirtualMachine;

/**
 * Both starts as users run them: stubs/run.sh with the packaged agent jar, the stand-in game in a
 * real GLFW window on the build's X display, keys pressed with xdotool, the window read back with
 * Robot. The game's window is at the screen's top-left corner, at GUI scale 2.
 */
class GameStartIT {
    static final Path ROOT = Paths.get(System.getProperty("project.root"));
    /** Sky under the HUD's box glass (0x880A0B0E), and under a pressed key (0xCC10B981). */
    static final int GLASS = 0x3D537E;
    static final int PRESSED = 0x25B59A;
    static final int SUITE_BACKGROUND = 0x10141C;

    @TempDir
    Path tmp;
    final StringBuffer log = new StringBuffer();
    final Robot robot;

    GameStartIT() throws Exception {
        robot = new Robot();
    }

    private Process start(String mode) throws Exception {
        ProcessBuilder builder = new ProcessBuilder("bash", ROOT.resolve("stubs/run.sh").toString(), mode);
        builder.environment().put("INEMO_RUN_DIR", tmp.resolve("run").toString());
        builder.environment().put("JAVA_OPTS", "-Duser.home=" + tmp.resolve("home") + " -Dstandin.latency=42");
        return start(builder);
    }

    private Process start(ProcessBuilder builder) throws Exception {
        Process game = builder.redirectErrorStream(true).start();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(game.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) log.append(line).append('\n');
            } catch (Exception ignored) {}
        }, "game-log");
        reader.setDaemon(true);
        reader.start();
        return game;
    }

    /** Ends the process and all it started, and waits until they are gone (the bridge's port is free). */
    private static void stop(Process game) throws Exception {
        List<ProcessHandle> all = game.descendants().collect(Collectors.toList());
        all.add(game.toHandle());
        all.forEach(ProcessHandle::destroy);
        for (ProcessHandle process : all) process.onExit().get(30, TimeUnit.SECONDS);
    }

    private void await(String... lines) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        for (String line : lines) {
            while (!log.toString().contains(line)) {
                assertTrue(System.currentTimeMillis() < end, "no \"" + line + "\" in:\n" + log);
                Thread.sleep(100);
            }
        }
    }

    /** Holds a key for 400 ms in the game's window. */
    private static void key(String name) throws Exception {
        xdotool("search", "--name", "stand-in", "windowfocus", "--sync", "keydown", name);
        Thread.sleep(400);
        xdotool("keyup", name);
        Thread.sleep(300);
    }

    private static void xdotool(String... args) throws Exception {
        String[] command = new String[args.length + 1];
        command[0] = "xdotool";
        System.arraycopy(args, 0, command, 1, args.length);
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
    }

    /** RGB of the window at GUI pixel (x, y). */
    private int gui(int x, int y) {
        return robot.getPixelColor(2 * x + 1, 2 * y + 1).getRGB() & 0xFFFFFF;
    }

    private static void assertColour(int expected, int actual) {
        Color e = new Color(expected), a = new Color(actual);
        String message = String.format("%06X vs %06X", expected, actual);
        assertEquals(e.getRed(), a.getRed(), 3, message);
        assertEquals(e.getGreen(), a.getGreen(), 3, message);
        assertEquals(e.getBlue(), a.getBlue(), 3, message);
    }

    /** The Suite's background inside its left edge; the dialog is centred on the screen. */
    private int suitePixel() {
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        return robot.getPixelColor((screen.width - 920) / 2 + 6, screen.height / 2).getRGB() & 0xFFFFFF;
    }

    @Test
    void agentStartPatchesTheGameAndDrawsItsHudAndOverlay() throws Exception {
        Process game = start("vanilla");
        try {
            await("In-Game Companion & Optimizer v26.3.0", "In-Game Suite muvaffaqiyatli ishga tushdi!",
                    "Main.class headless parametri zararsizlantirildi!",
                    "GLFW.glfwSwapBuffers muvaffaqiyatli bog'landi", "Screen.render() Minecraft Item Overlay hook",
                    "InGameHud.render() HUD Overlay hook", "[Minecraft stand-in] Window open");
            assertFalse(log.toString().contains("Transformer o'rnatishda ogohlantirish"), log.toString());
            Thread.sleep(2500);

            String status = new String(new URL("http://127.0.0.1:28543/status").openStream().readAllBytes(), StandardCharsets.UTF_8);
            assertFalse(status.contains("\"liveFps\":0,"), "the frame hook counts frames: " + status);
            assertFalse(status.contains("Latency: 6.9ms"), status);

            assertColour(GLASS, gui(8, 8));
            assertColour(GLASS, gui(380, 9));
            xdotool("search", "--name", "stand-in", "windowfocus", "--sync", "keydown", "w");
            Thread.sleep(500);
            assertColour(PRESSED, gui(380, 9));
            xdotool("keyup", "w");

            key("F1");
            assertColour(0x78A7FF, gui(8, 8));
            key("F1");
            key("Escape");
            assertNotEquals(gui(213, 30), gui(213, 7), "the Suite's hint over the pause screen");

            key("Shift_R");
            await("In-Game Right-Shift bosildi");
            Thread.sleep(1000);
            assertColour(SUITE_BACKGROUND, suitePixel());
            xdotool("keydown", "F12", "keyup", "F12");   // in the Suite: the AWT listener
            await("AWT F12 bosildi");
            key("F12");
            await("In-Game F12 bosildi");
            Thread.sleep(1000);
            assertNotEquals(SUITE_BACKGROUND, suitePixel(), "F12 hides the open Suite");
            assertFalse(log.toString().contains("Menyu ochishda ogohlantirish"), log.toString());
        } finally {
            stop(game);
        }
    }

    @Test
    void fabricStartRegistersTheKeyAndHudAndOpensTheSuite() throws Exception {
        Process game = start("fabric");
        try {
            await("[Fabric Loader stand-in] Loading mod inemo 26.3.0",
                    "Fabric KeyBinding (R-Shift) muvaffaqiyatli ro'yxatdan o'tkazildi!",
                    "Universal HudRenderCallback muvaffaqiyatli ro'yxatdan o'tdi!", "[Minecraft stand-in] Window open");
            assertFalse(log.toString().contains("Main.class headless"), log.toString());
            Thread.sleep(3000);

            assertColour(GLASS, gui(8, 8));   // drawn once a frame: twice would be darker
            key("Shift_R");
            Thread.sleep(1500);
            assertColour(SUITE_BACKGROUND, suitePixel());
            assertFalse(log.toString().contains("Menyu ochishda ogohlantirish"), log.toString());
        } finally {
            stop(game);
        }
    }

    @Test
    void attachingStartsEveryComponentAndLeavesLoadedClassesAsTheyAre() throws Exception {
        Path game = ROOT.resolve("stubs/minecraft/target");
        String java = System.getProperty("java.home") + "/bin/java";
        String classpath = game.resolve("inemo-standin-minecraft-26.3.0.jar") + File.pathSeparator + game.resolve("lib/*");
        Process plain = start(new ProcessBuilder(java, "-Duser.home=" + tmp, "-cp", classpath, "net.minecraft.client.main.Main")
                .directory(tmp.toFile()));
        try {
            await("[Minecraft stand-in] Window open");
            VirtualMachine vm = VirtualMachine.attach(String.valueOf(plain.pid()));
            try {
                vm.loadAgent(ROOT.resolve("target/inemo-core-26.3.0.jar").toString());
            } finally {
                vm.detach();
            }
            await("In-Game Companion & Optimizer v26.3.0", "In-Game Suite muvaffaqiyatli ishga tushdi!",
                    "Launcher ko'prigi ishga tushdi: 127.0.0.1:28543", "O'yin oynasi muvaffaqiyatli ulandi");
            assertFalse(log.toString().contains("muvaffaqiyatli bog'landi"), "GLFW was loaded before: " + log);
        } finally {
            stop(plain);
        }
    }
}
