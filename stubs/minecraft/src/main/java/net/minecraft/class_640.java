/*
 * Stand-in for Minecraft's player list entry (intermediary net.minecraft.class_640), not game
 * code: its latency comes from the system property standin.latency (milliseconds, default 0).
 */
package net.minecraft;

public class class_640 {
    public int method_2959() { return Integer.getInteger("standin.latency", 0); }
}
