/*
 * Stand-in for Fabric API's KeyBindingHelper, not Fabric code. The stand-in KeyBinding already
 * takes its key events from the game once built, so registering only hands it back, as the real
 * helper does.
 */
package net.fabricmc.fabric.api.client.keybinding.v1;

import net.minecraft.class_304;

public final class KeyBindingHelper {
    private KeyBindingHelper() {
    }

    public static class_304 registerKeyBinding(class_304 keyBinding) {
        return keyBinding;
    }
}
