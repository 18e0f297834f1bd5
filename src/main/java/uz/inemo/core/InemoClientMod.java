/*
 * Runs once at client start-up. It first initialises InemoAgent, then uses reflection alone to
 * build a key binding, register it with Fabric's KeyBindingHelper, and attach an
 * end-of-client-tick listener that opens the menu from FabricScreenHook whenever the binding
 * reports a press. Each stage sits in its own try/catch, so a missing class or method skips only
 * that stage and the stages that depend on it. Initialisation never throws back to the loader. The
 * binding object is created once in registerKeyAndTick and captured by the tick proxy, which is
 * the only state the two stages share.
 */
package uz.inemo.core;

import net.fabricmc.api.ClientModInitializer;

import uz.inemo.core.ui.FabricScreenHook;

/**
 * iNEMO Client Core Mod (Fabric entrypoint)
 */
public class InemoClientMod implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        System.out.println("==========================================================");
        System.out.println("   [iNEMO Client] Core Mod faollashtirilmoqda...");
        System.out.println("   [iNEMO Client] Server: mcserver.example · R-Shift Suite Faol");
        System.out.println("==========================================================");

        // 1. InemoAgent ni ishga tushirish
        try {
            // InemoAgent starts first and separately, so a failure here is only logged to stderr
            // and the key and tick setup below still runs.
            InemoAgent.init("fabric", null);
        } catch (Throwable e) {
            System.err.println("[iNEMO] InemoAgent init xatosi: " + e.getMessage());
        }

        // 2. R-Shift (Right Shift) tugmasi va Tick Tsiklini Reflective usulda bog'lash
        try {
            registerKeyAndTick();
        } catch (Throwable e) {
            System.out.println("[iNEMO] Keybinding fallback: " + e.getMessage());
        }
    }

    /**
     * Fabric API (KeyBindingHelper & ClientTickEvents) sinflarini Proxy va Reflection
     * yordamida yuklaydi. Bu orqali agar Fabric API topilmasa ham mod crash bo'lmaydi.
     */
    private void registerKeyAndTick() {
        // Everything below depends on class_304 loading by name; if Class.forName fails, the outer
        // catch prints a warning and nothing is registered.
        try {
            // 1. Minecraft KeyBinding Class ni intermediary nomi orqali yuklaymiz
            Class<?> keyBindingClass = Class.forName("net.minecraft.class_304");
            Object inemoKeyBinding = null;

            try {
                // First attempt: a constructor taking (String, int, class_304$class_11900), fed
                // the object read from the static field field_62555; if the nested class, field or
                // constructor is absent, or the field holds null, inemoKeyBinding stays null and
                // the scan below runs instead.
                Class<?> categoryClass = Class.forName("net.minecraft.class_304$class_11900");
                java.lang.reflect.Field miscField = categoryClass.getField("field_62555");
                Object miscCategory = miscField.get(null);
                if (miscCategory != null) {
                    java.lang.reflect.Constructor<?> keyConstructor = keyBindingClass.getConstructor(String.class, int.class, categoryClass);
                    inemoKeyBinding = keyConstructor.newInstance("key.inemo.menu", 344, miscCategory);
                }
            } catch (Throwable ex) {
                // Kategoriya sinfi topilmasa, quyidagi String kategoriyali konstruktor sinab ko'riladi
            }

            if (inemoKeyBinding == null) {
                // The fallback scans public constructors for three parameters that start with
                // (String, int) and passes a String as the third; when newInstance throws for a
                // candidate, that one is skipped and the next match is tried.
                for (java.lang.reflect.Constructor<?> c : keyBindingClass.getConstructors()) {
                    if (c.getParameterCount() == 3 && c.getParameterTypes()[0] == String.class && c.getParameterTypes()[1] == int.class) {
                        try {
                            inemoKeyBinding = c.newInstance("key.inemo.menu", 344, "key.categories.misc");
                            break;
                        } catch (Throwable ignored) {}
                    }
                }
            }

            // With no binding built, neither the helper registration nor the tick listener is
            // attempted.
            if (inemoKeyBinding != null) {
                // KeyBindingHelper.registerKeyBinding bilan registratsiya
                try {
                    Class<?> helperClass = Class.forName("net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper");
                    java.lang.reflect.Method registerMethod = helperClass.getMethod("registerKeyBinding", keyBindingClass);
                    // A failure here is swallowed, and the tick listener below is still installed
                    // either way.
                    registerMethod.invoke(null, inemoKeyBinding);
                } catch (Throwable helperEx) {
                }

                // An effectively-final copy so the proxy's lambda can capture the binding.
                final Object finalKeyBinding = inemoKeyBinding;

                // 2. ClientTickEvents.END_CLIENT_TICK listener qo'shish (Proxy orqali)
                try {
                    Class<?> tickEventsClass = Class.forName("net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents");
                    java.lang.reflect.Field endClientTickField = tickEventsClass.getField("END_CLIENT_TICK");
                    Object endClientTickEvent = endClientTickField.get(null);

                    Class<?> endTickClass = Class.forName("net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents$EndTick");
                    
                    // A dynamic Proxy implements ClientTickEvents$EndTick without compiling
                    // against Fabric API; its handler acts only on calls named onEndTick and
                    // returns null, which fits that void callback.
                    Object proxy = java.lang.reflect.Proxy.newProxyInstance(
                        this.getClass().getClassLoader(),
                        new Class<?>[]{ endTickClass },
                        (proxyObj, method, args) -> {
                            if ("onEndTick".equals(method.getName())) {
                                try {
                                    // KeyBinding.isPressed() method (Fabric/Minecraft versiyasiga ko'ra method_1434, wasPressed yoki isPressed deb atalishi mumkin)
                                    java.lang.reflect.Method isPressedMethod = null;
                                    // The polling method is looked up again on every tick, trying
                                    // the names in this order and keeping the first that exists;
                                    // getMethod throws rather than returning null for a missing
                                    // name, so the catch moves on to the next one.
                                    for (String name : new String[]{"method_1434", "wasPressed", "isPressed"}) {
                                        try {
                                            isPressedMethod = finalKeyBinding.getClass().getMethod(name);
                                            if (isPressedMethod != null) break;
                                        } catch (Throwable ignored) {}
                                    }
                                    
                                    // The result is unboxed to boolean; if no name matched, the
                                    // tick does nothing, and any exception from the lookup, the
                                    // invoke or openRShiftMenu is swallowed so a tick never
                                    // throws.
                                    if (isPressedMethod != null && (boolean) isPressedMethod.invoke(finalKeyBinding)) {
                                        // Maxsus R-Shift menyularini ochish
                                        FabricScreenHook.openRShiftMenu();
                                    }
                                } catch (Throwable e) {
                                }
                            }
                            return null;
                        }
                    );

                    // register is resolved on the event object's runtime class with an Object
                    // parameter, and the success message prints only when this invocation returns
                    // without throwing.
                    java.lang.reflect.Method registerMethod = endClientTickEvent.getClass().getMethod("register", Object.class);
                    registerMethod.invoke(endClientTickEvent, proxy);
                    System.out.println("[iNEMO] Fabric KeyBinding (R-Shift) muvaffaqiyatli ro'yxatdan o'tkazildi!");
                } catch (Throwable tickEx) {
                    System.out.println("[iNEMO] Tick listener ogohlantirish: " + tickEx);
                }
            }
        } catch (Throwable e) {
            System.out.println("[iNEMO] Keybinding service ogohlantirish: " + e.getMessage());
        }
    }
}
