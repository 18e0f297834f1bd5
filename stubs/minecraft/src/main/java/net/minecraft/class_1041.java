/*
 * Stand-in for Minecraft's Window (intermediary net.minecraft.class_1041), not game code: holds the
 * real GLFW window handle and the GUI scale the stand-in game draws with.
 */
package net.minecraft;

public class class_1041 {
    private final long handle;
    private final int width;
    private final int height;
    private final int scale;

    public class_1041(long handle, int width, int height, int scale) {
        this.handle = handle;
        this.width = width;
        this.height = height;
        this.scale = scale;
    }

    /** The native GLFW window handle. */
    public long method_4490() { return handle; }

    /** Scaled (GUI) width: 854 at scale 2 gives 427. */
    public int method_4486() { return width / scale; }

    /** Scaled (GUI) height. */
    public int method_4502() { return height / scale; }

    /** GUI scale factor. */
    public int method_4495() { return scale; }
}
