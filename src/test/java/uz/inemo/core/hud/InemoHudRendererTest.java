package uz.inemo.core.hud;

import static org.junit.jupiter.api.Assertions.*;
import static uz.inemo.core.StandInGame.CLIENT;
import static uz.inemo.core.StandInGame.renderFrame;
import static uz.inemo.core.StandInGame.rgb;

import java.awt.image.BufferedImage;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.class_310;

/**
 * The HUD as the game draws it: the in-game HUD fires Fabric's HudRenderCallback, which calls
 * InemoHudRenderer.render.
 */
class InemoHudRendererTest {
    /** Sky under the 0x880A0B0E glass of a box, and under the 0xCC10B981 of a pressed key. */
    static final int GLASS = 0x3D537E;
    static final int PRESSED = 0x25B59A;

    @TempDir
    Path home;

    @AfterEach
    void release() {
        // Without this, a key held or a hidden HUD would still be in effect for whichever test
        // runs next on the same CLIENT.
        CLIENT.field_1690.field_1894.method_23481(false);
        CLIENT.field_1690.field_1842 = false;
    }

    private FastModsHUD registeredHud() {
        // This is set before the HUD is built, so its settings file is written in this test's
        // temporary folder.
        System.setProperty("user.home", home.toString());
        FastModsHUD hud = new FastModsHUD();
        hud.loadDefaults();
        InemoHudRenderer.register(hud);
        return hud;
    }

    /**
     * Blue (shift 0), green (8) and red (16) are compared one at a time, each within 3, so
     * rounding in blending does not fail a test; for example 0x3D537E and 0x3E527E match.
     */
    static void assertColour(int expected, int actual) {
        for (int shift = 0; shift <= 16; shift += 8) {
            assertEquals(expected >> shift & 0xFF, actual >> shift & 0xFF, 3, String.format("%06X vs %06X", expected, actual));
        }
    }

    @Test
    void theHudDrawsItsBoxesAndKeysOncePerFrame() {
        registeredHud();
        // Holding field_1894 is what makes the W cell at (380, 9) show the pressed colour instead
        // of the glass colour.
        CLIENT.field_1690.field_1894.method_23481(true);
        BufferedImage frame = renderFrame();

        // Coordinates are GUI pixels; rgb reads the framebuffer at twice these values plus one.
        assertColour(GLASS, rgb(frame, 8, 8));       // FPS and ping box
        assertColour(GLASS, rgb(frame, 8, 25));      // XYZ box
        assertColour(PRESSED, rgb(frame, 380, 9));   // W held
        assertColour(GLASS, rgb(frame, 356, 33));    // A
        assertColour(GLASS, rgb(frame, 356, 56));    // LMB
    }

    @Test
    void theFlagsChooseTheBoxes() {
        FastModsHUD hud = registeredHud();
        hud.setFps(false);
        hud.setCps(false);
        BufferedImage frame = renderFrame();

        // With fps and cps off, y=25 shows bare sky, and the XYZ box is found at y=8 instead. The
        // boxes stack from the top, so hiding one moves the next one up.
        assertColour(class_310.SKY & 0xFFFFFF, rgb(frame, 8, 25));
        assertColour(GLASS, rgb(frame, 8, 8));       // the XYZ box moves up
        // The LMB cell goes with cps, while the A key cell is only removed once keystrokes is also
        // off.
        assertColour(class_310.SKY & 0xFFFFFF, rgb(frame, 356, 56));
        hud.setKeystrokes(false);
        // A flag changed after registration takes effect on the next frame without registering
        // again.
        assertColour(class_310.SKY & 0xFFFFFF, rgb(renderFrame(), 356, 33));
    }

    @Test
    void nothingIsDrawnWhileTheGameHidesItsHud() {
        registeredHud();
        // While field_1842 is true, neither the boxes nor the key grid are drawn.
        CLIENT.field_1690.field_1842 = true;
        BufferedImage frame = renderFrame();

        assertColour(class_310.SKY & 0xFFFFFF, rgb(frame, 8, 8));
        assertColour(class_310.SKY & 0xFFFFFF, rgb(frame, 356, 33));
    }
}
