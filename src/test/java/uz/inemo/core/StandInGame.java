/*
 * Test helper: one stand-in game client per test JVM (no GLFW window), its frames, and the colour
 * of a GUI pixel in a frame.
 */
package uz.inemo.core;

import java.awt.image.BufferedImage;

import net.minecraft.class_1041;
import net.minecraft.class_310;
import net.minecraft.class_332;

public final class StandInGame {
    public static final class_310 CLIENT = new class_310(new class_1041(0L, 854, 480, 2));

    private StandInGame() {
    }

    /** Draws one frame of the client as the game loop does. */
    public static BufferedImage renderFrame() {
        BufferedImage frame = new BufferedImage(854, 480, BufferedImage.TYPE_INT_ARGB);
        CLIENT.render(frame, 0, 0, 1f);
        return frame;
    }

    public static class_332 context(BufferedImage frame) {
        return new class_332(frame, 2);
    }

    /** RGB at GUI pixel (x, y). */
    public static int rgb(BufferedImage frame, int x, int y) {
        return frame.getRGB(2 * x + 1, 2 * y + 1) & 0xFFFFFF;
    }
}
