/*
 * Joins the game's screens and hotkeys to the In-Game Suite. init keeps the components InemoAgent
 * built; openRShiftMenu and togglePauseMenu hand them to InemoInGameMenu. renderScreenOverlay runs
 * at the end of every Screen.render (the agent's rewrite) and draws the Suite's hint box centred at
 * the top with InemoHudRenderer's drawing helpers. When the Screen class was not rewritten,
 * checkAndInjectCurrentScreen, called every frame, hands each newly opened screen once to Fabric
 * API's ScreenEvents.afterRender through a proxy, so the hint is still drawn. The static initializer
 * touches no game class, because the agent sets agentScreenHookActive while the game's Screen class
 * is being transformed.
 */
package uz.inemo.core.ui;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import uz.inemo.core.InemoAgent;
import uz.inemo.core.hud.FastModsHUD;
import uz.inemo.core.hud.InemoHudRenderer;
import uz.inemo.core.optimizer.InemoOptimizer;
import uz.inemo.core.skin.HDSkinManager;

public final class FabricScreenHook {
    /**
     * Set by InemoAgent once the game's Screen class is rewritten to call renderScreenOverlay;
     * while it is true the Fabric fallback is not needed.
     */
    public static volatile boolean agentScreenHookActive = false;

    private static final String OVERLAY_TEXT = "§a§liNEMO §8| §fRight-Shift | F12";

    /**
     * The components from InemoAgent.init; any of them may be null when its setup failed.
     */
    private static volatile FastModsHUD hud;
    private static volatile HDSkinManager skinManager;
    private static volatile InemoOptimizer optimizer;

    /**
     * The game's client, kept once found.
     */
    private static volatile Object minecraftClient;

    /**
     * Screens already handed to ScreenEvents.afterRender. Weak, so closed screens can be
     * collected, and by identity of the screen object.
     */
    private static final Set<Object> injectedScreens = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    private FabricScreenHook() {
    }

    public static void init(FastModsHUD hudState, HDSkinManager manager, InemoOptimizer engine) {
        hud = hudState;
        skinManager = manager;
        optimizer = engine;
    }

    /**
     * Opens the Suite, or raises it when it is already open.
     */
    public static void openRShiftMenu() {
        InemoInGameMenu.open(hud, skinManager, optimizer);
    }

    /**
     * Shows the Suite when hidden and hides it when shown.
     */
    public static void togglePauseMenu() {
        InemoInGameMenu.toggle(hud, skinManager, optimizer);
    }

    /**
     * The game's client instance, or null while the game has none.
     */
    public static Object getMinecraftClient() {
        Object client = minecraftClient;
        if (client == null) {
            client = InemoAgent.findMinecraftClient();
            minecraftClient = client;
        }
        return client;
    }

    /**
     * One glass box with the Suite's keys, centred at the top of the screen, at the HUD's height
     * but between its left column and its key grid. Any failure draws nothing.
     */
    public static void renderScreenOverlay(Object screen, Object drawContext, int mouseX, int mouseY) {
        if (drawContext == null) return;
        try {
            Object client = getMinecraftClient();
            Object textRenderer = InemoHudRenderer.getFieldValue(client, "textRenderer", "field_1772", "h");
            if (textRenderer == null) return;
            int boxWidth = InemoHudRenderer.getTextWidth(textRenderer, OVERLAY_TEXT) + 10;
            int x = (InemoHudRenderer.getWindowScaledWidth(client) - boxWidth) / 2;
            InemoHudRenderer.drawGlassBox(drawContext, x, 6, boxWidth, 14);
            InemoHudRenderer.drawText(drawContext, textRenderer, OVERLAY_TEXT, x + 5, 9, 0xFFFFFFFF, true);
        } catch (Throwable ignored) {}
    }

    /**
     * Without the agent's Screen rewrite, registers renderScreenOverlay once on each newly opened
     * screen's ScreenEvents.afterRender. With the rewrite, or without Fabric API, it does nothing.
     */
    public static void checkAndInjectCurrentScreen() {
        if (agentScreenHookActive) return;
        try {
            Object screen = InemoHudRenderer.getFieldValue(getMinecraftClient(), "currentScreen", "field_1755");
            if (screen == null || !injectedScreens.add(screen)) return;

            Class<?> eventsClass = Class.forName("net.fabricmc.fabric.api.client.screen.v1.ScreenEvents");
            Class<?> afterRenderClass = Class.forName("net.fabricmc.fabric.api.client.screen.v1.ScreenEvents$AfterRender");
            Object event = null;
            for (Method method : eventsClass.getMethods()) {
                if (method.getName().equals("afterRender") && method.getParameterCount() == 1) {
                    event = method.invoke(null, screen);
                    break;
                }
            }
            if (event == null) return;

            // AfterRender.afterRender(screen, drawContext, mouseX, mouseY, tickDelta)
            Object listener = Proxy.newProxyInstance(
                afterRenderClass.getClassLoader(),
                new Class<?>[] { afterRenderClass },
                (proxy, method, args) -> {
                    if ("afterRender".equals(method.getName()) && args != null && args.length >= 4) {
                        renderScreenOverlay(args[0], args[1], (Integer) args[2], (Integer) args[3]);
                    }
                    return null;
                }
            );
            event.getClass().getMethod("register", Object.class).invoke(event, listener);
            System.out.println("[iNEMO Styler] Fabric ScreenEvents orqali ekran overlay ulandi: " + screen.getClass().getName());
        } catch (Throwable ignored) {}
    }
}
