/*
 * Hands the HUD, skin manager and optimizer to FabricScreenHook once, logging rather than
 * propagating any failure.
 */
package uz.inemo.core.ui;

import uz.inemo.core.hud.FastModsHUD;
import uz.inemo.core.optimizer.InemoOptimizer;
import uz.inemo.core.skin.HDSkinManager;

public final class InemoTitleScreenHook {
    private static volatile boolean initialized = false;

    public static synchronized void init(FastModsHUD hud, HDSkinManager manager, InemoOptimizer optimizer) {
        if (initialized) return;
        // Set before trying, so a failed hook is never retried.
        initialized = true;
        
        try {
            FabricScreenHook.init(hud, manager, optimizer);
            System.out.println("[iNEMO Styler] Native Screen Hook (FabricScreenHook) muvaffaqiyatli ulandi!");
        } catch (Throwable e) {
            System.err.println("[iNEMO Styler] Menyu ulashda ogohlantirish: " + e);
        }
    }
}
