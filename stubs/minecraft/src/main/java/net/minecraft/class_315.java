/*
 * Stand-in for Minecraft's GameOptions (intermediary net.minecraft.class_315), not game code: the
 * six key bindings the HUD reads and the hidden-HUD flag that F1 flips.
 */
package net.minecraft;

public class class_315 {
    public final class_304 field_1894 = new class_304("key.forward", 87, "key.categories.movement");
    public final class_304 field_1913 = new class_304("key.left", 65, "key.categories.movement");
    public final class_304 field_1881 = new class_304("key.back", 83, "key.categories.movement");
    public final class_304 field_1849 = new class_304("key.right", 68, "key.categories.movement");
    public final class_304 field_1904 = new class_304("key.attack", 0, true, "key.categories.gameplay");
    public final class_304 field_1835 = new class_304("key.use", 1, true, "key.categories.gameplay");
    /** HUD hidden (F1). */
    public boolean field_1842 = false;
}
