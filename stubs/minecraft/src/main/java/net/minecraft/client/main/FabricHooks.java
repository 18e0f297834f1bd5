/*
 * Part of the Minecraft stand-in, not game code: where Fabric Loader and Fabric API would join the
 * game, the stand-in calls the Fabric stand-in's net.fabricmc.fabric.impl.client.StandInHooks by
 * reflection, so the two jars have no compile-time cycle. Without the Fabric stand-in on the
 * classpath every call does nothing.
 */
package net.minecraft.client.main;

import java.lang.reflect.Method;

public final class FabricHooks {
    private static final Class<?> HOOKS = find();

    private FabricHooks() {
    }

    private static Class<?> find() {
        try {
            return Class.forName("net.fabricmc.fabric.impl.client.StandInHooks");
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** Fabric Loader: the client entrypoints of every fabric.mod.json. */
    public static void initClientMods() {
        call("initClientMods");
    }

    /** ClientTickEvents.END_CLIENT_TICK. */
    public static void endClientTick(Object client) {
        call("endClientTick", client);
    }

    /** HudRenderCallback, after the in-game HUD. */
    public static void afterHud(Object context, float tickDelta) {
        call("afterHud", context, tickDelta);
    }

    /** ScreenEvents.afterRender of that screen. */
    public static void afterScreen(Object screen, Object context, int mouseX, int mouseY, float tickDelta) {
        call("afterScreen", screen, context, mouseX, mouseY, tickDelta);
    }

    private static void call(String name, Object... args) {
        if (HOOKS == null) return;
        for (Method m : HOOKS.getMethods()) {
            if (!m.getName().equals(name)) continue;
            try {
                m.invoke(null, args);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Fabric stand-in hook " + name + " failed", e.getCause());
            }
            return;
        }
    }
}
