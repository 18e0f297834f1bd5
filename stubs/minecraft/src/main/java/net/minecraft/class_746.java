/*
 * Stand-in for Minecraft's client player (intermediary net.minecraft.class_746), not game code:
 * a position and a UUID.
 */
package net.minecraft;

import java.util.UUID;

public class class_746 {
    private final UUID uuid = UUID.randomUUID();
    double x = 0.5;
    double y = 64.0;
    double z = 0.5;

    public double method_23317() { return x; }
    public double method_23318() { return y; }
    public double method_23321() { return z; }
    public UUID method_5667() { return uuid; }
}
