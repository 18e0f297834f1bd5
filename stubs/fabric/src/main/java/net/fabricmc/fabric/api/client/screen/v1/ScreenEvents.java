/*
 * Stand-in for Fabric API's ScreenEvents, not Fabric code: each screen has its own afterRender
 * event, fired after that screen renders. A screen that is no longer used takes its event along.
 */
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_332;
import net.minecraft.class_437;

public final class ScreenEvents {
    private static final Map<class_437, Event<AfterRender>> AFTER_RENDER = new WeakHashMap<>();

    private ScreenEvents() {
    }

    public static synchronized Event<AfterRender> afterRender(class_437 screen) {
        return AFTER_RENDER.computeIfAbsent(screen, s -> new Event<>(listeners -> (sc, context, mouseX, mouseY, tickDelta) -> {
            for (AfterRender listener : listeners) listener.afterRender(sc, context, mouseX, mouseY, tickDelta);
        }));
    }

    public interface AfterRender {
        void afterRender(class_437 screen, class_332 drawContext, int mouseX, int mouseY, float tickDelta);
    }
}
