/*
 * Stand-in for Minecraft's KeyBinding (intermediary net.minecraft.class_304), not game code. Each
 * binding registers itself when built, as the game's does, and the stand-in game feeds every
 * GLFW key or mouse-button event to onInput: a press sets it pressed and counts one press for
 * method_1434, a release clears it.
 */
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_304 {
    private static final List<class_304> ALL = new CopyOnWriteArrayList<>();

    private final String id;
    private final int code;
    private final boolean mouse;
    private final String category;
    private boolean pressed;
    private int timesPressed;

    /** A keyboard binding: translation key, GLFW key code, category. */
    public class_304(String id, int code, String category) {
        this(id, code, false, category);
    }

    class_304(String id, int code, boolean mouse, String category) {
        this.id = id;
        this.code = code;
        this.mouse = mouse;
        this.category = category;
        ALL.add(this);
    }

    /** Is pressed. */
    public synchronized boolean method_1436() { return pressed; }

    /** Was pressed: true once for every press since the last call. */
    public synchronized boolean method_1434() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }

    /** Set pressed. */
    public synchronized void method_23481(boolean value) { pressed = value; }

    /** One GLFW event (action 1 press, 0 release, 2 repeat) for every binding on that key or button. */
    public static void onInput(boolean mouseButton, int keyCode, int action) {
        for (class_304 binding : ALL) {
            if (binding.mouse != mouseButton || binding.code != keyCode) continue;
            synchronized (binding) {
                if (action == 1) {
                    binding.pressed = true;
                    binding.timesPressed++;
                } else if (action == 0) {
                    binding.pressed = false;
                }
            }
        }
    }
}
