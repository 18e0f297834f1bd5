/*
 * Part of the Fabric stand-in, not Fabric code: the places where Fabric Loader and Fabric API
 * join the game. The Minecraft stand-in calls these by reflection when this jar is on the
 * classpath. initClientMods reads every fabric.mod.json on the classpath and calls the
 * onInitializeClient of each "client" entrypoint (a class name, or an object with "value").
 */
package net.fabricmc.fabric.impl.client;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

public final class StandInHooks {
    private StandInHooks() {
    }

    public static void initClientMods() throws Exception {
        ClassLoader loader = StandInHooks.class.getClassLoader();
        Enumeration<URL> mods = loader.getResources("fabric.mod.json");
        while (mods.hasMoreElements()) {
            URL url = mods.nextElement();
            JsonObject mod;
            try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                mod = JsonParser.parseReader(in).getAsJsonObject();
            }
            System.out.println("[Fabric Loader stand-in] Loading mod " + mod.get("id").getAsString() + " " + mod.get("version").getAsString());
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            JsonArray client = entrypoints == null ? null : entrypoints.getAsJsonArray("client");
            if (client == null) continue;
            for (JsonElement entry : client) {
                String className = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
                Object initializer = Class.forName(className, true, loader).getDeclaredConstructor().newInstance();
                ((ClientModInitializer) initializer).onInitializeClient();
            }
        }
    }

    public static void endClientTick(class_310 client) {
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
    }

    public static void afterHud(class_332 context, float tickDelta) {
        HudRenderCallback.EVENT.invoker().onHudRender(context, tickDelta);
    }

    public static void afterScreen(class_437 screen, class_332 context, int mouseX, int mouseY, float tickDelta) {
        ScreenEvents.afterRender(screen).invoker().afterRender(screen, context, mouseX, mouseY, tickDelta);
    }
}
