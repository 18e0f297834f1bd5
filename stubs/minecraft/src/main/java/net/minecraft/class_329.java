/*
 * Stand-in for Minecraft's InGameHud (intermediary net.minecraft.class_329), not game code: the
 * game's own HUD is left out; it ends by firing Fabric's HudRenderCallback when Fabric API is
 * present, as Fabric API does.
 */
package net.minecraft;

import net.minecraft.client.main.FabricHooks;

public class class_329 {
    /** Render. */
    public void method_1753(class_332 context, float tickDelta) {
        FabricHooks.afterHud(context, tickDelta);
    }
}
