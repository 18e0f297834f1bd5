/*
 * Checks that FastModsHUD keeps its flags in a properties file under the user's home and reads
 * them back. It also checks that updateFromMap changes only the keys it is given, and that a
 * missing file leaves the built-in defaults. Before each test, user.home points at a fresh
 * temporary folder, so no saved file carries over from one test to the next.
 */
package uz.inemo.core.hud;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FastModsHUDTest {
    @TempDir
    Path home;

    @BeforeEach
    void useTempHome() {
        // This must run before any FastModsHUD is built, because the tests look for the settings
        // file at .inemo/hud_settings.properties under this folder.
        System.setProperty("user.home", home.toString());
    }

    @Test
    void aChangeIsSavedAndComesBackInANewInstance() throws Exception {
        FastModsHUD hud = new FastModsHUD();
        hud.loadDefaults();
        hud.setFps(false);

        // The setter alone has written the file, with no separate save call, so a second instance
        // reading it sees fps off and coords still on.
        assertTrue(Files.readString(home.resolve(".inemo/hud_settings.properties")).contains("fps=false"));
        FastModsHUD reloaded = new FastModsHUD();
        reloaded.loadDefaults();
        assertFalse(reloaded.isFps());
        assertTrue(reloaded.isCoords());
    }

    @Test
    void updateFromMapChangesOnlyTheGivenKeysAndReadsOnlyTrueAsTrue() {
        FastModsHUD hud = new FastModsHUD();
        hud.setCps(false);
        // "TRUE" counts as true whatever its case, "yes" does not, and a Boolean object is
        // accepted. No loadDefaults call is made here, so the values checked for keys outside the
        // map (fps on, hitboxes off) come from the constructor.
        hud.updateFromMap(Map.of("cps", "TRUE", "zoom", "yes", "crosshair", Boolean.TRUE));

        assertTrue(hud.isCps());
        assertFalse(hud.isZoom());
        assertTrue(hud.isCrosshair());
        assertTrue(hud.isFps());
        assertFalse(hud.isHitboxes());
    }

    @Test
    void aMissingFileLeavesTheDefaults() {
        FastModsHUD hud = new FastModsHUD();
        hud.loadDefaults();

        assertTrue(hud.isFps() && hud.isKeystrokes() && hud.isCps());
        assertFalse(hud.isCrosshair() || hud.isTooltips());
        // Loading from a file that does not exist does not create one.
        assertFalse(Files.exists(home.resolve(".inemo/hud_settings.properties")));
    }
}
