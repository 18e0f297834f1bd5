/*
 * Draws an in-game overlay each frame through reflection on the client, so the class compiles
 * without the game's types. Frames reach render either through a HudRenderCallback listener built
 * in register or through renderFromAgent, and never both. render reads client state and draws a
 * top-left column with FPS, ping and coordinates, plus a top-right key grid with click counts. The
 * click lists, previous button states and cached Method lookups are static and persist across
 * frames. register must be called with a non-null state before anything draws.
 */
package uz.inemo.core.hud;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import uz.inemo.core.ui.FabricScreenHook;

public final class InemoHudRenderer {
    /**
     * Set only after the listener registers successfully. It is volatile so renderFromAgent, which
     * reads it without the lock, sees the change.
     */
    private static volatile boolean registered = false;
    private static FastModsHUD hudState;

    /**
     * Timestamps in milliseconds of press edges within the last second. Their sizes are the counts
     * shown on the LMB and RMB keys.
     */
    private static final List<Long> lmbClicks = new ArrayList<>();
    private static final List<Long> rmbClicks = new ArrayList<>();
    /**
     * Previous frame's button states, so a held button counts as one click rather than one per
     * frame.
     */
    private static boolean lastLmbState = false;
    private static boolean lastRmbState = false;

    /**
     * Found once on first use and reused for every later call. This assumes every drawContext
     * passed in has the same runtime class.
     */
    private static Method fillMethod = null;
    private static Method drawTextMethod = null;
    private static Method getWidthMethod = null;

    /**
     * hudState is replaced on every call, even when the listener already exists. A second call
     * therefore only swaps the settings object and never adds a second listener. Any failure to
     * find or register the callback is swallowed, leaving registered false so renderFromAgent
     * keeps drawing.
     */
    public static synchronized void register(FastModsHUD state) {
        hudState = state;
        
        if (registered) return;

        try {
            Class<?> hudCallbackClass = Class.forName("net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback");
            Object eventObject = hudCallbackClass.getField("EVENT").get(null);
            
            // A dynamic proxy implements the callback interface at runtime. Each invocation passes
            // its first argument to render as the draw context and returns null.
            Object listener = Proxy.newProxyInstance(
                hudCallbackClass.getClassLoader(),
                new Class<?>[] { hudCallbackClass },
                (proxy, method, args) -> {
                    if (args != null && args.length >= 1) {
                        render(args[0]);
                    }
                    return null;
                }
            );
            
            // The lookup asks for register(Object), so it only matches where the event's parameter
            // type erases to Object.
            eventObject.getClass().getMethod("register", Object.class).invoke(eventObject, listener);
            registered = true;
            System.out.println("[iNEMO HUD] Universal HudRenderCallback muvaffaqiyatli ro'yxatdan o'tdi!");
        } catch (Throwable ignored) {
            System.out.println("[iNEMO HUD] HudRenderCallback ulanmadi (oddiy rejimda ishlamoqda)");
        }
    }

    /**
     * Returns early once the callback is registered, so the overlay is not drawn twice in one
     * frame.
     */
    public static void renderFromAgent(Object drawContext) {
        if (registered) return;
        render(drawContext);
    }

    /**
     * Each lookup that finds nothing ends the frame quietly, for example before a player exists.
     * Any exception from the reflective calls is swallowed, so a failed frame simply draws
     * nothing.
     */
    public static void render(Object drawContext) {
        if (drawContext == null || hudState == null) return;

        try {
            Object client = FabricScreenHook.getMinecraftClient();
            if (client == null) return;

            Object player = getFieldValue(client, "player", "field_1724", "s");
            if (player == null) return;

            Object settings = getFieldValue(client, "options", "field_1690", "k");
            if (settings == null) return;

            // A missing field yields null, which is not TRUE, so the HUD is still drawn when the
            // hidden flag cannot be read.
            Boolean hideGui = (Boolean) getFieldValue(settings, "hudHidden", "field_1842", "au");
            if (Boolean.TRUE.equals(hideGui)) return;

            Object textRenderer = getFieldValue(client, "textRenderer", "field_1772", "h");
            if (textRenderer == null) return;

            long ts = System.currentTimeMillis();

            // Kliklarni tutib qolish (CPS)
            boolean attackPressed = isKeyPressed(settings, "attackKey", "field_1904", "F");
            // A click is recorded only on a false-to-true transition. Pressing on frame 1 and
            // holding through frame 5 adds one timestamp.
            if (attackPressed && !lastLmbState) lmbClicks.add(ts);
            lastLmbState = attackPressed;

            boolean usePressed = isKeyPressed(settings, "useKey", "field_1835", "E");
            if (usePressed && !lastRmbState) rmbClicks.add(ts);
            lastRmbState = usePressed;

            // Pruning runs every frame, even when the CPS display is off, so the lists stay
            // bounded to one second of clicks.
            cleanClicks(lmbClicks, ts);
            cleanClicks(rmbClicks, ts);

            // Vertical cursor for the left column. Only the FPS box advances it: 14 pixels of box
            // plus a 3-pixel gap, putting the coordinates at y 23 when both are shown.
            int leftY = 6;

            // 1. ASOSIY HUDBOX (FPS va Ping)
            if (hudState.isFps()) {
                int fps = getFps(client);
                int ping = getPing(client, player);
                String fpsPingText = "§a§liNEMO §8| §f" + fps + " FPS §8| §e" + ping + "ms";
                // Ten extra pixels give 5 pixels of padding on each side, because the text starts
                // at x 11 inside a box starting at x 6.
                int boxWidth = getTextWidth(textRenderer, fpsPingText) + 10;
                
                drawGlassBox(drawContext, 6, leftY, boxWidth, 14);
                drawText(drawContext, textRenderer, fpsPingText, 11, leftY + 3, 0xFFFFFFFF, true);
                leftY += 17;
            }

            // 2. KOORDINATALAR (XYZ)
            if (hudState.isCoords()) {
                double x = getCoord(player, "getX", "method_23317", "dE");
                double y = getCoord(player, "getY", "method_23318", "dS");
                double z = getCoord(player, "getZ", "method_23321", "dT");
                // Locale.US keeps the decimal point as a dot regardless of system locale. %.1f
                // rounds, so 12.36 shows as 12.4.
                String coordsText = String.format(Locale.US, "§8XYZ: §f%.1f §7/ §f%.1f §7/ §f%.1f", x, y, z);
                int coordsWidth = getTextWidth(textRenderer, coordsText) + 10;

                drawGlassBox(drawContext, 6, leftY, coordsWidth, 14);
                drawText(drawContext, textRenderer, coordsText, 11, leftY + 3, 0xFFFFFFFF, true);
            }

            // 3. TUGMALAR (WASD, LMB, RMB)
            if (hudState.isKeystrokes()) {
                int screenWidth = getWindowScaledWidth(client);
                // The grid is 70 pixels wide, three 22-pixel keys with 2-pixel gaps, so 74 leaves
                // a 4-pixel right margin. With the fallback width of 427, rightX is 353 and D ends
                // at 423.
                int rightX = screenWidth - 74;
                int rightY = 6;

                boolean w = isKeyPressed(settings, "forwardKey", "field_1894", "s");
                boolean a = isKeyPressed(settings, "leftKey", "field_1913", "t");
                boolean s = isKeyPressed(settings, "backKey", "field_1881", "u");
                boolean d = isKeyPressed(settings, "rightKey", "field_1849", "v");

                drawKey(drawContext, textRenderer, "W", rightX + 24, rightY, 22, 22, w);
                drawKey(drawContext, textRenderer, "A", rightX, rightY + 24, 22, 22, a);
                drawKey(drawContext, textRenderer, "S", rightX + 24, rightY + 24, 22, 22, s);
                drawKey(drawContext, textRenderer, "D", rightX + 48, rightY + 24, 22, 22, d);

                // Click counts only appear while keystrokes are enabled, because this check is
                // nested inside that block.
                if (hudState.isCps()) {
                    String lmbText = "LMB " + lmbClicks.size();
                    String rmbText = "RMB " + rmbClicks.size();
                    // Two 34-pixel keys with a 2-pixel gap span exactly the 70-pixel grid width.
                    // Their highlight comes from the same press states sampled for click counting.
                    drawKey(drawContext, textRenderer, lmbText, rightX, rightY + 48, 34, 18, attackPressed);
                    drawKey(drawContext, textRenderer, rmbText, rightX + 36, rightY + 48, 34, 18, usePressed);
                }
            }

        } catch (Throwable ignored) {}
    }

    // ============ SHISHADEK ZAMONAVIY REFLEKS CIZISH METODLARI ============

    public static void drawGlassBox(Object drawContext, int x, int y, int width, int height) {
        // A background fill followed by four one-pixel edges, drawn in that order so the edges
        // paint over the background. The top edge uses its own colour and the other three share
        // one.
        fill(drawContext, x, y, x + width, y + height, 0x880A0B0E); // Zamonaviy to'q fon
        fill(drawContext, x, y, x + width, y + 1, 0x4438BDF8); // Top yaltiroq border
        fill(drawContext, x, y + height - 1, x + width, y + height, 0x22FFFFFF);
        fill(drawContext, x, y, x + 1, y + height, 0x22FFFFFF);
        fill(drawContext, x + width - 1, y, x + width, y + height, 0x22FFFFFF);
    }

    private static void drawKey(Object drawContext, Object textRenderer, String label, int x, int y, int width, int height, boolean pressed) {
        // Pressed keys switch to a different background and border, and their label is drawn in
        // black without shadow.
        int glassBg = pressed ? 0xCC10B981 : 0x880A0B0E;
        int borderColor = pressed ? 0xFF34D399 : 0x33FFFFFF;
        
        fill(drawContext, x, y, x + width, y + height, glassBg);
        fill(drawContext, x, y, x + width, y + 1, borderColor);
        fill(drawContext, x, y + height - 1, x + width, y + height, borderColor);
        fill(drawContext, x, y, x + 1, y + height, borderColor);
        fill(drawContext, x + width - 1, y, x + width, y + height, borderColor);

        int tw = getTextWidth(textRenderer, label);
        // Integer centering. With width 22 and a label 5 pixels wide, textX is x + 8 and textY is
        // y + 7, since 8 is taken as the text height.
        int textX = x + (width - tw) / 2;
        int textY = y + (height - 8) / 2;
        drawText(drawContext, textRenderer, label, textX, textY, pressed ? 0xFF000000 : 0xFFFFFFFF, !pressed);
    }

    // ============ REFLEKS CHAQIRUV VA YORDAMCHI METODLAR ============

    private static void fill(Object drawContext, int x1, int y1, int x2, int y2, int color) {
        try {
            if (fillMethod == null) {
                // The first public method matching one of these names and taking five ints is
                // cached. If none matches, the search repeats on every call and nothing is drawn.
                for (Method method : drawContext.getClass().getMethods()) {
                    Class<?>[] params = method.getParameterTypes();
                    if ((method.getName().equals("fill") || method.getName().equals("method_25294") || method.getName().equals("a"))
                            && method.getReturnType() == void.class && params.length == 5
                            && params[0] == int.class && params[1] == int.class && params[2] == int.class && params[3] == int.class && params[4] == int.class) {
                        fillMethod = method; break;
                    }
                }
            }
            if (fillMethod != null) fillMethod.invoke(drawContext, x1, y1, x2, y2, color);
        } catch (Throwable ignored) {}
    }

    public static void drawText(Object drawContext, Object textRenderer, String text, int x, int y, int color, boolean shadow) {
        try {
            if (drawTextMethod == null) {
                for (Method method : drawContext.getClass().getMethods()) {
                    Class<?>[] params = method.getParameterTypes();
                    // The first parameter is matched with isInstance against the actual renderer
                    // object, so a method declared with a supertype of the renderer still
                    // qualifies.
                    if ((method.getName().equals("drawText") || method.getName().equals("method_51433") || method.getName().equals("b") || method.getName().equals("a"))
                            && params.length == 6 && params[0].isInstance(textRenderer) && params[1] == String.class
                            && params[2] == int.class && params[3] == int.class && params[4] == int.class && params[5] == boolean.class) {
                        drawTextMethod = method; break;
                    }
                }
            }
            if (drawTextMethod != null) {
                if (drawTextMethod.getParameterCount() == 6) drawTextMethod.invoke(drawContext, textRenderer, text, x, y, color, shadow);
                else if (drawTextMethod.getParameterCount() == 5) drawTextMethod.invoke(drawContext, textRenderer, text, x, y, color);
            }
        } catch (Throwable ignored) {}
    }

    public static int getTextWidth(Object textRenderer, String text) {
        // Returns 0 for null input, which gives boxes a width of just the 10 pixels of padding.
        if (textRenderer == null || text == null) return 0;
        try {
            if (getWidthMethod == null) {
                for (Method method : textRenderer.getClass().getMethods()) {
                    if ((method.getName().equals("getWidth") || method.getName().equals("method_1727") || method.getName().equals("a"))
                            && method.getParameterCount() == 1 && method.getParameterTypes()[0] == String.class
                            && method.getReturnType() == int.class) { getWidthMethod = method; break; }
                }
            }
            if (getWidthMethod != null) return (int) getWidthMethod.invoke(textRenderer, text);
        } catch (Throwable ignored) {}
        // Reached when no width method is found or the call throws. It estimates 6 pixels per
        // character, counting formatting codes as characters too.
        return text.length() * 6;
    }

    /**
     * Nothing is cached here: the window and its width method are looked up again every frame. The
     * first candidate method that yields a window with a matching width method wins.
     */
    public static int getWindowScaledWidth(Object client) {
        try {
            for (Method method : client.getClass().getMethods()) {
                if ((method.getName().equals("getWindow") || method.getName().equals("method_22683") || method.getName().equals("o"))
                        && method.getParameterCount() == 0 && !method.getReturnType().isPrimitive()) {
                    Object window = method.invoke(client);
                    if (window != null) {
                        for (Method wmethod : window.getClass().getMethods()) {
                            if ((wmethod.getName().equals("getScaledWidth") || wmethod.getName().equals("method_4486") || wmethod.getName().equals("s"))
                                    && wmethod.getParameterCount() == 0 && wmethod.getReturnType() == int.class) return (int) wmethod.invoke(window);
                        }
                    }
                }
            }
        } catch (Throwable ignored) {}
        // Fallback used when no window or width method is found, or any call throws.
        return 427;
    }

    private static boolean isKeyPressed(Object settings, String... fieldCandidates) {
        // A binding that cannot be read counts as not pressed. If invoking one candidate method
        // throws, the loop goes on to the next candidate.
        Object keyBinding = getFieldValue(settings, fieldCandidates);
        if (keyBinding != null) {
            for (Method method : keyBinding.getClass().getMethods()) {
                if ((method.getName().equals("isPressed") || method.getName().equals("method_1436") || method.getName().equals("f"))
                        && method.getParameterCount() == 0 && method.getReturnType() == boolean.class) {
                    try { return Boolean.TRUE.equals(method.invoke(keyBinding)); } catch (Throwable ignored) {}
                }
            }
        }
        return false;
    }

    private static double getCoord(Object player, String... methodCandidates) {
        for (String name : methodCandidates) {
            // Only public methods are found by getMethod. Each name is tried in order, and a
            // failure falls through to the next one, with 0.0 when all fail.
            try { Method m = player.getClass().getMethod(name); if (m.getParameterCount() == 0) return ((Number) m.invoke(player)).doubleValue(); } catch (Throwable ignored) {}
        }
        return 0.0;
    }

    private static int getFps(Object client) {
        for (Method method : client.getClass().getMethods()) {
            // The int return type and zero-parameter checks narrow the short candidate name to a
            // plausible accessor.
            if ((method.getName().equals("getCurrentFps") || method.getName().equals("method_47599") || method.getName().equals("s"))
                    && method.getParameterCount() == 0 && method.getReturnType() == int.class) {
                try { return ((Number) method.invoke(client)).intValue(); } catch (Throwable ignored) {}
            }
        }
        return 60;
    }

    /**
     * Ping is found by chaining four lookups: network handler, then the player's UUID, then the
     * player's list entry, then its latency. A null at any step, or any exception, falls back to
     * 24.
     */
    private static int getPing(Object client, Object player) {
        try {
            Object networkHandler = null;
            for (Method method : client.getClass().getMethods()) {
                if ((method.getName().equals("getNetworkHandler") || method.getName().equals("method_1562")) && method.getParameterCount() == 0) {
                    networkHandler = method.invoke(client); break;
                }
            }
            if (networkHandler != null) {
                Object uuid = null;
                for (Method method : player.getClass().getMethods()) {
                    if ((method.getName().equals("getUuid") || method.getName().equals("method_5667")) && method.getParameterCount() == 0) {
                        uuid = method.invoke(player); break;
                    }
                }
                if (uuid != null) {
                    for (Method method : networkHandler.getClass().getMethods()) {
                        // Any single-argument method with these names that takes the UUID is tried
                        // (not the name-keyed one). The first one that returns a non-null entry
                        // with a latency method supplies the result.
                        if ((method.getName().equals("getPlayerListEntry") || method.getName().equals("method_2871")) && method.getParameterCount() == 1
                                && method.getParameterTypes()[0].isInstance(uuid)) {
                            Object entry = method.invoke(networkHandler, uuid);
                            if (entry != null) {
                                for (Method entryMethod : entry.getClass().getMethods()) {
                                    if ((entryMethod.getName().equals("getLatency") || entryMethod.getName().equals("method_2959")) && entryMethod.getParameterCount() == 0) {
                                        return ((Number) entryMethod.invoke(entry)).intValue();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable ignored) {}
        return 24;
    }

    /**
     * For each name, it tries a public field (including inherited ones) first, then a field
     * declared on the runtime class itself, forcing access. A field found with a null value
     * returns null at once without trying the remaining names.
     */
    public static Object getFieldValue(Object target, String... candidates) {
        if (target == null) return null;
        for (String name : candidates) {
            try { Field f = target.getClass().getField(name); if (f != null) return f.get(target); } catch (Throwable ignored) {}
            try { Field f = target.getClass().getDeclaredField(name); if (f != null) { f.setAccessible(true); return f.get(target); } } catch (Throwable ignored) {}
        }
        return null;
    }

    private static void cleanClicks(List<Long> list, long ts) {
        // Keeps clicks no older than 1000 ms. At ts 2001 a click at 1000 is 1001 old and removed,
        // while one at 1001 stays.
        list.removeIf(val -> (ts - val) > 1000);
    }
}
