/*
 * Opens the in-game menu window once for all tests through FabricScreenHook's R-Shift path, with a
 * local HTTP catalog server and user.home pointed at a temporary folder, then drives its Swing
 * controls and checks the settings, files and toast labels they produce. The lookup helpers walk
 * the menu's component tree, matching by type and by a test on the text, and clicks and edits run
 * on the Swing event thread through invokeAndWait. Downloads and other late results are awaited by
 * polling with waitFor. Every test shares the same menu and HUD, so toggled settings and
 * downloaded files stay for the tests that follow.
 */
package uz.inemo.core.ui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import standin.ModrinthStandInServer;
import uz.inemo.core.StandInGame;
import uz.inemo.core.hud.FastModsHUD;
import uz.inemo.core.optimizer.InemoOptimizer;
import uz.inemo.core.render.InemoFastMath;
import uz.inemo.core.skin.HDSkinManager;

/**
 * The Suite as the hotkeys open it (needs a display: the build runs under Xvfb).
 */
class InemoInGameMenuTest {
    /**
     * Shared by all tests and set as user.home, so the .inemo settings and skin files are read
     * back from here.
     */
    @TempDir
    static Path home;
    static HttpServer modrinth;
    static FastModsHUD hud;
    static InemoInGameMenu menu;

    @BeforeAll
    static void openSuite() throws Exception {
        // Port 0 lets the system choose a free port, which is read back on the next line to build
        // the base URL.
        modrinth = ModrinthStandInServer.start(Paths.get(System.getProperty("standin.catalog")), 0);
        String base = "http://127.0.0.1:" + modrinth.getAddress().getPort();
        // Set before the HUD, skin manager and screen hook are made, pointing the mod API and skin
        // downloads at the local server.
        System.setProperty("inemo.modrinth.api", base + "/v2");
        System.setProperty("inemo.skins.url", base + "/skins/");
        System.setProperty("user.home", home.toString());
        assertNotNull(StandInGame.CLIENT, "the game the Hot-Reload button asks");
        hud = new FastModsHUD();
        hud.loadDefaults();
        HDSkinManager skins = new HDSkinManager();
        skins.init();
        FabricScreenHook.init(hud, skins, new InemoOptimizer());

        FabricScreenHook.openRShiftMenu();
        // Polls the window list because the menu may become visible only after openRShiftMenu
        // returns.
        waitFor(() -> menuWindow() != null);
        menu = menuWindow();
        // Waits until the Sodium and Bare Bones labels both exist, meaning the mod and
        // resource-pack lists have loaded, so every test starts with rows to click.
        waitFor(() -> !all(JLabel.class, l -> l.getText().startsWith("Sodium (stand-in)")).isEmpty()
                && !all(JLabel.class, l -> l.getText().equals("Bare Bones (stand-in)")).isEmpty());
    }

    @AfterAll
    static void close() throws Exception {
        SwingUtilities.invokeAndWait(() -> menu.dispose());
        modrinth.stop(0);
    }

    private static InemoInGameMenu menuWindow() {
        for (Window window : Window.getWindows()) {
            if (window instanceof InemoInGameMenu && window.isVisible()) return (InemoInGameMenu) window;
        }
        return null;
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Allows 15 seconds, checking every 10 ms; once the deadline passes, the assertion fails
        // the test.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Thread.sleep(10);
        }
    }

    static <T extends Component> List<T> all(Class<T> type, Predicate<T> test) {
        List<T> found = new ArrayList<>();
        collect(menu, type, test, found);
        return found;
    }

    private static <T extends Component> void collect(Container parent, Class<T> type, Predicate<T> test, List<T> found) {
        for (Component child : parent.getComponents()) {
            // Checking isInstance before casting means the test only sees components of the asked
            // type; recursion goes into every container, matched ones included, so results come in
            // tree order.
            if (type.isInstance(child) && test.test(type.cast(child))) found.add(type.cast(child));
            if (child instanceof Container) collect((Container) child, type, test, found);
        }
    }

    static AbstractButton button(String textStart) {
        // Returns the first match in tree order and fails with the prefix when none is found.
        List<AbstractButton> buttons = all(AbstractButton.class, b -> b.getText().startsWith(textStart));
        assertFalse(buttons.isEmpty(), "no button " + textStart);
        return buttons.get(0);
    }

    /** The toggle button on the row with that label. */
    static AbstractButton toggle(String rowLabel) {
        // Takes the first label with exactly that text, then the first button under the same
        // parent; if no label matches, get(0) throws.
        JLabel label = all(JLabel.class, l -> rowLabel.equals(l.getText())).get(0);
        return all(AbstractButton.class, b -> b.getParent() == label.getParent()).get(0);
    }

    static void click(AbstractButton button) throws Exception {
        SwingUtilities.invokeAndWait(button::doClick);
    }

    static boolean toastStartsWith(String text) {
        // Toasts are labels whose text begins with a tick and a space before the message.
        return !all(JLabel.class, l -> l.getText() != null && l.getText().startsWith("✓ " + text)).isEmpty();
    }

    static void search(String initialQuery, String query) throws Exception {
        // The field is found by its current text, so initialQuery must equal it exactly;
        // postActionEvent then fires its action listeners as Enter would.
        JTextField field = all(JTextField.class, f -> f.getText().equals(initialQuery)).get(0);
        SwingUtilities.invokeAndWait(() -> {
            field.setText(query);
            field.postActionEvent();
        });
    }

    @Test
    void hudTabTogglesWriteTheSettings() throws Exception {
        click(toggle("FPS & Server Ping Ko'rsatkichi"));

        assertFalse(hud.isFps());
        assertTrue(Files.readString(home.resolve(".inemo/hud_settings.properties")).contains("fps=false"));
        assertTrue(toastStartsWith("FPS & Server Ping Ko'rsatkichi -> O'CHIRILDI"));
    }

    @Test
    void turboTabSwitchesModulesAndSweepsMemory() throws Exception {
        // Clicked twice so the shared optimizer setting ends enabled for the other tests.
        click(toggle("Fast Trigonometry LUT (Sin/Cos/Sqrt hisoblash)"));
        assertFalse(InemoFastMath.isEnabled());
        click(toggle("Fast Trigonometry LUT (Sin/Cos/Sqrt hisoblash)"));
        assertTrue(InemoFastMath.isEnabled());

        click(button("🧹"));
        assertTrue(toastStartsWith("RAM tozalandi: "));
    }

    @Test
    void modsTabSearchesAndInstallsIntoTheModsFolder() throws Exception {
        assertFalse(all(JLabel.class, l -> l.getText().equals("Sodium (stand-in) (by standin)")).isEmpty());
        AbstractButton install = button("⬇ O'rnatish");
        click(install);
        // The button's own text changes when the install finishes; the jar lands under the working
        // directory, not under home.
        waitFor(() -> install.getText().equals("✓ O'rnatildi"));
        assertTrue(new File(System.getProperty("user.dir"), "mods/sodium-standin-0.0.1.jar").isFile());

        // After the install the search field still holds "Sodium".
        search("Sodium", "no such mod");
        waitFor(() -> !all(JLabel.class, l -> l.getText().equals("Hech qanday mod topilmadi.")).isEmpty());
    }

    @Test
    void resourcePackTabDownloadsAndAsksForAReload() throws Exception {
        AbstractButton download = button("⬇ Yuklab olish");
        click(download);
        waitFor(() -> download.getText().equals("✓ O'rnatildi"));
        assertTrue(new File(System.getProperty("user.dir"), "resourcepacks/bare-bones-standin.zip").isFile());

        click(button("🔄 Hot-Reload"));
        assertTrue(toastStartsWith("Resurs-paklar muvaffaqiyatli qayta yuklandi!"));
    }

    @Test
    void skinsTabFetchesASkinByName() throws Exception {
        click(button("⚡ Nikdan Skin Yuklash"));
        // The first click loads the name the field starts with, "Example", as the lookup below
        // shows.
        waitFor(() -> toastStartsWith("Example skini"));
        assertTrue(Files.isRegularFile(home.resolve(".inemo/skins/Example.png")));
        assertEquals(64, ImageIO.read(home.resolve(".inemo/skins/current_skin.png").toFile()).getWidth());

        JTextField name = all(JTextField.class, f -> f.getText().equals("Example")).get(0);
        // An unknown name must end in a not-found toast instead of a saved file.
        SwingUtilities.invokeAndWait(() -> name.setText("Nobody"));
        click(button("⚡ Nikdan Skin Yuklash"));
        waitFor(() -> toastStartsWith("Skin topilmadi: Nobody"));
    }
}
