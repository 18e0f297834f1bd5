/*
 * Stand-in for MinecraftClient (intermediary net.minecraft.class_310), not game code. One instance,
 * made by the stand-in Main (or by a test), holds the window, the player, the options, the text
 * renderer, the open screen and the player list. tick moves the player one block a second with
 * W/A/S/D while no screen is open; render draws the frame: a plain sky, the in-game HUD, then the
 * open screen, and counts frames for the FPS figure.
 */
package net.minecraft;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.main.FabricHooks;

public class class_310 {
    /** The colour of the empty world behind the HUD. */
    public static final int SKY = 0xFF78A7FF;

    private static volatile class_310 instance;

    private final class_1041 window;
    private final class_634 networkHandler;
    private final class_437 pauseScreen = new class_437("Game Menu");
    public final class_746 field_1724 = new class_746();
    public final class_315 field_1690 = new class_315();
    public final class_327 field_1772 = new class_327();
    public final class_329 field_1705 = new class_329();
    /** The open screen, or null in game. */
    public volatile class_437 field_1755;

    private int framesThisSecond;
    private long secondStart = System.nanoTime();
    private volatile int currentFps;

    public class_310(class_1041 window) {
        this.window = window;
        this.networkHandler = new class_634(field_1724);
        instance = this;
    }

    /** The running client. */
    public static class_310 method_1551() { return instance; }

    public class_1041 method_22683() { return window; }

    /** Frames shown in the last whole second. */
    public int method_47599() { return currentFps; }

    public class_634 method_1562() { return networkHandler; }

    /** Reload resources: lists the packs in ./resourcepacks and logs them. */
    public CompletableFuture<Void> method_1521() {
        String[] packs = new File("resourcepacks").list();
        if (packs != null) Arrays.sort(packs);
        System.out.println("[Minecraft stand-in] Reloading resources, packs: " + (packs == null ? "[]" : Arrays.toString(packs)));
        return CompletableFuture.completedFuture(null);
    }

    /** A GLFW key event: key bindings, then Escape (pause screen) and F1 (hide HUD). */
    public void onKey(int key, int action) {
        class_304.onInput(false, key, action);
        if (action != 1) return;
        if (key == 256) field_1755 = field_1755 == null ? pauseScreen : null;
        if (key == 290) field_1690.field_1842 = !field_1690.field_1842;
    }

    /** One game tick of seconds long. */
    public void tick(float seconds) {
        if (field_1755 == null) {
            if (field_1690.field_1894.method_1436()) field_1724.z -= seconds;
            if (field_1690.field_1881.method_1436()) field_1724.z += seconds;
            if (field_1690.field_1913.method_1436()) field_1724.x -= seconds;
            if (field_1690.field_1849.method_1436()) field_1724.x += seconds;
        }
        FabricHooks.endClientTick(this);
    }

    /** Draws one frame into the image; mouse position in GUI pixels. */
    public void render(BufferedImage frame, int mouseX, int mouseY, float tickDelta) {
        Graphics2D sky = frame.createGraphics();
        sky.setColor(new Color(SKY, true));
        sky.fillRect(0, 0, frame.getWidth(), frame.getHeight());
        sky.dispose();

        class_332 context = new class_332(frame, window.method_4495());
        field_1705.method_1753(context, tickDelta);
        class_437 screen = field_1755;
        if (screen != null) {
            screen.method_25394(context, mouseX, mouseY, tickDelta);
            FabricHooks.afterScreen(screen, context, mouseX, mouseY, tickDelta);
        }
        context.dispose();

        framesThisSecond++;
        long now = System.nanoTime();
        if (now - secondStart >= 1_000_000_000L) {
            currentFps = (int) (framesThisSecond * 1_000_000_000L / (now - secondStart));
            framesThisSecond = 0;
            secondStart = now;
        }
    }
}
