/*
 * Checks the on-screen overlay from FabricScreenHook. One test draws it straight into a blank
 * frame to measure where it lies. The others render full frames with a screen open (field_1755 set
 * to a class_437) to see whether checkAndInjectCurrentScreen attached the overlay. The open screen
 * and agentScreenHookActive are static, so the AfterEach clears both.
 */
package uz.inemo.core.ui;

import static org.junit.jupiter.api.Assertions.*;
import static uz.inemo.core.StandInGame.CLIENT;
import static uz.inemo.core.StandInGame.context;
import static uz.inemo.core.StandInGame.renderFrame;
import static uz.inemo.core.StandInGame.rgb;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import net.minecraft.class_437;

class FabricScreenHookTest {
    @AfterEach
    void closeScreen() {
        CLIENT.field_1755 = null;
        FabricScreenHook.agentScreenHookActive = false;
    }

    @Test
    void theOverlayIsOneBoxCentredAtTheTop() {
        // A TYPE_INT_RGB image starts black, so any non-zero pixel on row 7 belongs to the
        // overlay. The scans run from both ends of the 427 GUI pixels across the frame's width.
        BufferedImage frame = new BufferedImage(854, 480, BufferedImage.TYPE_INT_RGB);
        FabricScreenHook.renderScreenOverlay(null, context(frame), 0, 0);

        int left = 0;
        while (left < 427 && rgb(frame, left, 7) == 0) left++;
        int right = 426;
        while (right > left && rgb(frame, right, 7) == 0) right--;
        // The midpoint of the lit span must be within 1 of 213.
        assertEquals(427 / 2, (left + right) / 2, 1, "centred");
        assertTrue(left > 100 && right < 330, "between the HUD's column and key grid: " + left + ".." + right);
        // Row 30 is still black, so the overlay is shorter than 30 GUI pixels.
        assertEquals(0, rgb(frame, 213, 30), "one line high");
    }

    /** The overlay pixel of a frame with an open screen. */
    private static int overlayPixel() {
        return rgb(renderFrame(), 213, 7);
    }

    @Test
    void withoutTheAgentHookEachNewScreenGetsTheOverlayOnceThroughFabric() {
        CLIENT.field_1755 = new class_437("Plain");
        int screenOnly = overlayPixel();
        // The expected frame is the screen alone plus one direct overlay draw. Because the overlay
        // is translucent, a second draw would change the pixel again.
        BufferedImage expected = renderFrame();
        FabricScreenHook.renderScreenOverlay(null, context(expected), 0, 0);

        class_437 screen = new class_437("Pause");
        CLIENT.field_1755 = screen;
        FabricScreenHook.checkAndInjectCurrentScreen();
        // Injecting twice for the same screen must still draw the overlay only once.
        FabricScreenHook.checkAndInjectCurrentScreen();
        int drawn = overlayPixel();

        assertNotEquals(screenOnly, drawn);
        assertEquals(rgb(expected, 213, 7), drawn, "drawn once, not twice");
    }

    @Test
    void withTheAgentHookNothingIsRegistered() {
        // With the agent flag set, injecting attaches nothing, so the pixel stays the same as with
        // the screen alone.
        FabricScreenHook.agentScreenHookActive = true;
        CLIENT.field_1755 = new class_437("Plain");
        int screenOnly = overlayPixel();
        CLIENT.field_1755 = new class_437("Pause");
        FabricScreenHook.checkAndInjectCurrentScreen();

        assertEquals(screenOnly, overlayPixel());
    }
}
