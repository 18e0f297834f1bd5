/*
 * Part of the Minecraft stand-in, not game code: where Fabric Loader and Fabric API would join the
 * game, the stand-in calls the Fabric stand-in's net.fabricmc.fabric.impl.client.StandInHooks by
 * reflection, so the two jars have no compile-time cycle. Without the Fabric stand-in on the
 * classpath every call does nothing.
 */
package net.minecraft.client.main;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public final class FabricHooks {
    /** The hooks by name, looked up once; empty without the Fabric stand-in. */
    private static final Map<String, Method> HOOKS = find();

    private FabricHooks() {
    }

    private static Map<String, Method> find() {
        Map<String, Method> hooks = new HashMap<>();
        try {
            for (Method m : Class.forName("net.fabricmc.fabric.impl.client.StandInHooks").getMethods()) hooks.put(m.getName(), m);
        } catch (ClassNotFoundException e) {
            // No Fabric stand-in on the classpath.
        }
        return hooks;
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
        Method hook = HOOKS.get(name);
        if (hook == null) return;
        try {
            hook.invoke(null, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Fabric stand-in hook " + name + " failed", e.getCause());
        }
    }
}
