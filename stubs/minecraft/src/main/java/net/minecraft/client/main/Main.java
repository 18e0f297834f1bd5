/*
 * Stand-in for Minecraft's client start (net.minecraft.client.main.Main), not game code. It sets
 * java.awt.headless to true as the game does, opens a real GLFW window (854x480, GUI scale 2) with
 * an OpenGL context, makes the client, runs the Fabric client entrypoints when the Fabric
 * stand-in is present, then loops until the window is closed: poll events, tick, draw the HUD and
 * the open screen into a frame image, show it with glDrawPixels and swap buffers. Escape opens
 * and closes the pause screen, F1 hides the HUD, W/A/S/D move the player. About 60 frames a second; closing the
 * window ends the process.
 */
package net.minecraft.client.main;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.nio.IntBuffer;

import net.minecraft.class_1041;
import net.minecraft.class_304;
import net.minecraft.class_310;
import org.lwjgl.BufferUtils;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWErrorCallback;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

public class Main {
    private static final int WIDTH = 854;
    private static final int HEIGHT = 480;
    private static final int SCALE = 2;

    public static void main(String[] args) throws InterruptedException {
        System.setProperty("java.awt.headless", "true");

        GLFWErrorCallback.createPrint(System.err).set();
        if (!GLFW.glfwInit()) throw new IllegalStateException("GLFW could not start (is DISPLAY set?)");
        long handle = GLFW.glfwCreateWindow(WIDTH, HEIGHT, "Minecraft* (stand-in)", 0L, 0L);
        if (handle == 0L) throw new IllegalStateException("GLFW could not open a window");
        GLFW.glfwMakeContextCurrent(handle);
        GL.createCapabilities();
        GLFW.glfwShowWindow(handle);

        class_310 client = new class_310(new class_1041(handle, WIDTH, HEIGHT, SCALE));
        System.out.println("[Minecraft stand-in] Window open (handle " + handle + ")");
        FabricHooks.initClientMods();

        GLFW.glfwSetKeyCallback(handle, (window, key, scancode, action, mods) -> client.onKey(key, action));
        GLFW.glfwSetMouseButtonCallback(handle, (window, button, action, mods) -> class_304.onInput(true, button, action));

        BufferedImage frame = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_ARGB);
        int[] framePixels = ((DataBufferInt) frame.getRaster().getDataBuffer()).getData();
        IntBuffer upload = BufferUtils.createIntBuffer(WIDTH * HEIGHT);
        double[] cursorX = new double[1];
        double[] cursorY = new double[1];
        long last = System.nanoTime();

        while (!GLFW.glfwWindowShouldClose(handle)) {
            long frameStart = System.nanoTime();
            GLFW.glfwPollEvents();
            client.tick((frameStart - last) / 1e9f);
            last = frameStart;

            GLFW.glfwGetCursorPos(handle, cursorX, cursorY);
            client.render(frame, (int) cursorX[0] / SCALE, (int) cursorY[0] / SCALE, 1.0f);
            upload.clear();
            upload.put(framePixels).flip();
            GL11.glRasterPos2f(-1f, 1f);
            GL11.glPixelZoom(1f, -1f);
            GL11.glDrawPixels(WIDTH, HEIGHT, GL12.GL_BGRA, GL12.GL_UNSIGNED_INT_8_8_8_8_REV, upload);
            GLFW.glfwSwapBuffers(handle);

            long spare = 16_666_667L - (System.nanoTime() - frameStart);
            if (spare > 0) Thread.sleep(spare / 1_000_000L, (int) (spare % 1_000_000L));
        }

        GLFW.glfwDestroyWindow(handle);
        GLFW.glfwTerminate();
        System.out.println("[Minecraft stand-in] Stopped");
        System.exit(0);
    }
}
