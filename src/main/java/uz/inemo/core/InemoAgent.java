/*
 * Installs a class-file transformer when the JVM starts or the agent is attached, then runs a
 * one-time setup of the engine's components. The transformer changes the game's bytecode in four
 * ways: it replaces the headless property string in Main, adds a call to onRenderFrame at the
 * start of GLFW's glfwSwapBuffers, and adds overlay calls before every void return of the screen
 * and in-game HUD render methods. onRenderFrame then runs on every frame swap, caching the window
 * handle and detecting the first frame of each Right-Shift and F12 press through a reflective
 * glfwGetKey. A daemon polling thread and an AWT key listener also open the menu. The polling
 * thread stops polling once renderFrameHookActive shows the frame hook is running. Shared state is
 * the static component references, the cached handle and the volatile key-latch flags.
 */
package uz.inemo.core;

import java.awt.AWTEvent;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;

import uz.inemo.core.hud.FastModsHUD;
import uz.inemo.core.hud.InemoHudRenderer;
import uz.inemo.core.net.InemoBridgeServer;
import uz.inemo.core.optimizer.InemoOptimizer;
import uz.inemo.core.sentinel.SentinelIntegrity;
import uz.inemo.core.skin.HDSkinManager;
import uz.inemo.core.ui.FabricScreenHook;
import uz.inemo.core.ui.InemoTitleScreenHook;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

/**
 * iNEMO Advanced Client Engine - Java Instrumentation Agent (JVM-level hook)
 */
public class InemoAgent {

    /**
     * Only printed in the startup banner inside init.
     */
    public static final String VERSION = "26.3.0";
    /**
     * Written only by the first init call, so onInitializeClient passes null unless premain or
     * agentmain ran before it.
     */
    private static Instrumentation instrumentation;

    /**
     * Each component reference stays null if its constructor or start call threw inside init, so
     * the getters at the bottom can return null.
     */
    private static InemoBridgeServer bridgeServer;
    private static InemoOptimizer optimizer;
    private static HDSkinManager skinManager;
    private static FastModsHUD fastModsHUD;
    private static SentinelIntegrity sentinel;

    /**
     * Volatile flag, read and set inside the synchronized init, that makes setup run at most once.
     */
    private static volatile boolean initialized = false;

    // Cached GLFW window handle
    private static volatile long cachedWindowHandle = 0L;

    /**
     * JVM Agent premain: Loader orqali yuklanganida avtomatik chaqiriladi
     */
    public static void premain(String agentArgs, Instrumentation inst) {
        // The transformer is registered before init, so every class loaded from this point on goes
        // through it, including classes loaded while init runs.
        installTransformer(inst);
        init(agentArgs, inst);
    }

    /**
     * Attach API agentmain
     */
    public static void agentmain(String agentArgs, Instrumentation inst) {
        // addTransformer only affects classes loaded later, so on attach any of the target classes
        // that are already loaded keep their original bytecode.
        installTransformer(inst);
        init(agentArgs, inst);
    }

    private static void installTransformer(Instrumentation inst) {
        // With no Instrumentation there is nothing to register, so this returns without doing
        // anything.
        if (inst == null) return;
        try {
            // The second argument, true, registers the transformer as able to retransform.
            // Returning null from transform means the class bytes are left unchanged.
            inst.addTransformer(new ClassFileTransformer() {
                @Override
                public byte[] transform(ClassLoader loader, String className, Class<?> classBeingRedefined, ProtectionDomain protectionDomain, byte[] classfileBuffer) {

                    // 1. Main.class patch (faqat PojavLauncher bo'lmaganda)
                    boolean isPojav = System.getenv("POJAV_NATIVEDIR") != null;
                    // The environment variable is read again on every class load. Any class whose
                    // internal name ends in "/Main" is also sent through the headless patch, which
                    // returns null when the string is absent.
                    if (!isPojav && className != null && (className.equals("net/minecraft/client/main/Main") || className.endsWith("/Main"))) {
                        return patchHeadlessBytes(classfileBuffer);
                    }

                    // 2. GLFW.class patch (har doim - freym hook va SHIFT/F12 ushlash uchun)
                    if (className != null && className.equals("org/lwjgl/glfw/GLFW")) {
                        // GLFW is patched even when POJAV_NATIVEDIR is set. In that case
                        // onRenderFrame still records the handle and the hook flag and then
                        // returns early.
                        return transformGlfwBytes(classfileBuffer);
                    }

                    // 3. Screen.render patch (ekranlar ustiga overlay chizish)
                    if (!isPojav && className != null && (className.equals("gsb") || className.equals("net/minecraft/class_437") ||
                                                                 className.equals("net/minecraft/client/gui/screen/Screen") ||
                                                                 className.equals("net/minecraft/client/gui/screens/Screen"))) {
                        // The screen class is matched by any of its listed names. The defining
                        // loader is passed so that frame computation can resolve game types.
                        return transformScreenBytes(loader, classfileBuffer);
                    }

                    // 4. InGameHud.render patch (PvP hud elementlarini chizish)
                    if (!isPojav && className != null && (className.equals("giq") || className.equals("net/minecraft/class_329") ||
                            className.equals("net/minecraft/client/gui/hud/InGameHud"))) {
                        // The HUD class is matched the same way, by any of its listed names.
                        return transformInGameHudBytes(loader, classfileBuffer);
                    }

                    // Every other class falls through to here and stays untouched.
                    return null; // Aks holda vanilla o'z holicha qoladi
                }
            }, true);
        } catch (Throwable t) {
            // A failed registration is only logged, and the callers still go on to init.
            System.err.println("[iNEMO Engine] Transformer o'rnatishda ogohlantirish: " + t);
        }
    }

    /**
     * Screen klassini ASM orqali modifikatsiya qilish (render() metodining oxiriga overlay chizishni qo'shish)
     */
    private static byte[] transformScreenBytes(ClassLoader loader, byte[] classBytes) {
        // Any exception during rewriting returns null, so the JVM loads the unmodified screen
        // class.
        try {
            ClassReader reader = new ClassReader(classBytes);
            // COMPUTE_FRAMES rebuilds the stack map frames after the call is added. ASM then asks
            // getCommonSuperClass to merge types, and the override resolves them through the
            // target's own loader.
            ClassWriter writer = new ClassWriter(reader, ClassWriter.COMPUTE_FRAMES) {
                @Override
                protected String getCommonSuperClass(String type1, String type2) {
                    try {
                        // A null loader (the bootstrap loader) is replaced with the system loader,
                        // because Class.forName needs a loader.
                        ClassLoader l = (loader != null) ? loader : ClassLoader.getSystemClassLoader();
                        // Loading with initialize=false avoids running static initializers of game
                        // classes while their subclass is still being transformed.
                        Class<?> clazz1 = Class.forName(type1.replace('/', '.'), false, l);
                        Class<?> clazz2 = Class.forName(type2.replace('/', '.'), false, l);

                        // If one type is assignable from the other, the more general type is the
                        // common supertype. For example, Object and String give Object.
                        if (clazz1.isAssignableFrom(clazz2)) {
                            return type1;
                        }
                        if (clazz2.isAssignableFrom(clazz1)) {
                            return type2;
                        }
                        // When either type is an interface, Object is returned, which the verifier
                        // accepts for interface-typed values.
                        if (clazz1.isInterface() || clazz2.isInterface()) {
                            return "java/lang/Object";
                        }
                        // Walks up type1's superclass chain until it reaches a class that type2
                        // extends. Two sibling subclasses of a shared base class yield that base.
                        do {
                            clazz1 = clazz1.getSuperclass();
                        } while (clazz1 != null && !clazz1.isAssignableFrom(clazz2));
                        return clazz1 != null ? clazz1.getName().replace('.', '/') : "java/lang/Object";
                    } catch (Throwable t) {
                        return "java/lang/Object";
                    }
                }
            };
            // ASM9 is the visitor API level passed to both the class visitor and the method
            // visitors.
            ClassVisitor visitor = new ClassVisitor(Opcodes.ASM9, writer) {
                @Override
                public MethodVisitor visitMethod(int access, String name, String descriptor, String signature, String[] exceptions) {
                    MethodVisitor mv = super.visitMethod(access, name, descriptor, signature, exceptions);
                    // The match needs a void method whose last three parameters are int, int,
                    // float after an object parameter, and whose name is one of the listed
                    // aliases.
                    if (descriptor != null && descriptor.endsWith(";IIF)V") &&
                            ("c".equals(name) || "method_47413".equals(name) ||
                             "renderWithTooltip".equals(name) || "method_25394".equals(name) ||
                             "render".equals(name))) {
                        return new MethodVisitor(Opcodes.ASM9, mv) {
                            @Override
                            public void visitInsn(int opcode) {
                                // Only the void RETURN opcode is handled, so every normal exit of
                                // the method gets its own copy of the call. Exits through a thrown
                                // exception do not.
                                if (opcode == Opcodes.RETURN) {
                                    // In an instance method, slot 0 is this, slot 1 the object
                                    // parameter and slots 2 and 3 the two ints. The float in slot
                                    // 4 is not passed.
                                    super.visitVarInsn(Opcodes.ALOAD, 0);
                                    super.visitVarInsn(Opcodes.ALOAD, 1);
                                    super.visitVarInsn(Opcodes.ILOAD, 2);
                                    super.visitVarInsn(Opcodes.ILOAD, 3);
                                    super.visitMethodInsn(Opcodes.INVOKESTATIC,
                                            "uz/inemo/core/ui/FabricScreenHook",
                                            "renderScreenOverlay",
                                            "(Ljava/lang/Object;Ljava/lang/Object;II)V",
                                            false);
                                }
                                super.visitInsn(opcode);
                            }
                        };
                    }
                    return mv;
                }
            };
            // EXPAND_FRAMES hands the visitor uncompressed frames. The COMPUTE_FRAMES writer
            // ignores them and computes its own.
            reader.accept(visitor, ClassReader.EXPAND_FRAMES);
            // The flag is set whenever the rewrite completes, even if no method matched the
            // filter.
            FabricScreenHook.agentScreenHookActive = true;
            System.out.println("[iNEMO Engine] Screen.render() Minecraft Item Overlay hook muvaffaqiyatli ulandi!");
            // The writer was built from the reader, so unchanged parts of the class are carried
            // over into these bytes.
            return writer.toByteArray();
        } catch (Throwable t) {
            // Errors are swallowed without logging, unlike the GLFW transformer.
            return null;
        }
    }

    /**
     * InGameHud klassini ASM orqali modifikatsiya qilish (render() metodining oxiriga iNEMO HUD chizishni qo'shish)
     */
    private static byte[] transformInGameHudBytes(ClassLoader loader, byte[] classBytes) {
        // Same rewrite pattern and the same getCommonSuperClass logic as transformScreenBytes,
        // applied to the HUD class.
        try {
            ClassReader reader = new ClassReader(classBytes);
            ClassWriter writer = new ClassWriter(reader, ClassWriter.COMPUTE_FRAMES) {
                @Override
                protected String getCommonSuperClass(String type1, String type2) {
                    try {
                        ClassLoader l = (loader != null) ? loader : ClassLoader.getSystemClassLoader();
                        Class<?> clazz1 = Class.forName(type1.replace('/', '.'), false, l);
                        Class<?> clazz2 = Class.forName(type2.replace('/', '.'), false, l);

                        if (clazz1.isAssignableFrom(clazz2)) {
                            return type1;
                        }
                        if (clazz2.isAssignableFrom(clazz1)) {
                            return type2;
                        }
                        if (clazz1.isInterface() || clazz2.isInterface()) {
                            return "java/lang/Object";
                        }
                        do {
                            clazz1 = clazz1.getSuperclass();
                        } while (clazz1 != null && !clazz1.isAssignableFrom(clazz2));
                        return clazz1 != null ? clazz1.getName().replace('.', '/') : "java/lang/Object";
                    } catch (Throwable t) {
                        return "java/lang/Object";
                    }
                }
            };
            ClassVisitor visitor = new ClassVisitor(Opcodes.ASM9, writer) {
                @Override
                public MethodVisitor visitMethod(int access, String name, String descriptor, String signature, String[] exceptions) {
                    MethodVisitor mv = super.visitMethod(access, name, descriptor, signature, exceptions);
                    // The match needs a void method ending in an object or float parameter, whose
                    // first parameter is one of the listed types, with one of the listed names.
                    if (descriptor != null && (descriptor.endsWith(";)V") || descriptor.endsWith(";F)V")) &&
                            (descriptor.startsWith("(Lgir;Lgez;") || descriptor.startsWith("(Lgir;F") || 
                             descriptor.startsWith("(Lnet/minecraft/class_332;") || 
                             descriptor.startsWith("(Lnet/minecraft/client/gui/GuiGraphics;")) && 
                            ("a".equals(name) || "method_1753".equals(name) || "render".equals(name))) {
                        return new MethodVisitor(Opcodes.ASM9, mv) {
                            @Override
                            public void visitInsn(int opcode) {
                                if (opcode == Opcodes.RETURN) {
                                    // Only slot 1 is passed, even for descriptors that take a
                                    // second object parameter.
                                    super.visitVarInsn(Opcodes.ALOAD, 1); // MatrixStack / DrawContext is the first parameter
                                    super.visitMethodInsn(Opcodes.INVOKESTATIC,
                                            "uz/inemo/core/hud/InemoHudRenderer",
                                            "renderFromAgent",
                                            "(Ljava/lang/Object;)V",
                                            false);
                                }
                                super.visitInsn(opcode);
                            }
                        };
                    }
                    return mv;
                }
            };
            // As with screens, the log line below prints whether or not any method was actually
            // rewritten.
            reader.accept(visitor, ClassReader.EXPAND_FRAMES);
            System.out.println("[iNEMO Engine] InGameHud.render() HUD Overlay hook muvaffaqiyatli ulandi!");
            return writer.toByteArray();
        } catch (Throwable t) {
            // Any failure leaves the HUD class unmodified and is not logged.
            return null;
        }
    }

    /**
     * GLFW.class metodlarini modifikatsiya qilib ichiga Java klaviatura tekshiruvini ulash
     */
    private static byte[] transformGlfwBytes(byte[] classBytes) {
        try {
            ClassReader reader = new ClassReader(classBytes);
            // COMPUTE_MAXS is enough here. The added code only pushes a long and consumes it at
            // method entry, with no branches, so the existing frames stay valid.
            ClassWriter writer = new ClassWriter(reader, ClassWriter.COMPUTE_MAXS);
            ClassVisitor visitor = new ClassVisitor(Opcodes.ASM9, writer) {
                @Override
                public MethodVisitor visitMethod(int access, String name, String descriptor, String signature, String[] exceptions) {
                    MethodVisitor mv = super.visitMethod(access, name, descriptor, signature, exceptions);
                    // Only the exact static glfwSwapBuffers(long) overload is rewritten. Its
                    // window handle sits in local slots 0 and 1.
                    if ("glfwSwapBuffers".equals(name) && "(J)V".equals(descriptor)) {
                        return new MethodVisitor(Opcodes.ASM9, mv) {
                            @Override
                            public void visitCode() {
                                // The call is placed right after visitCode, so onRenderFrame runs
                                // before the original swap on every frame.
                                super.visitCode();
                                // Kod boshiga onRenderFrame(windowHandle) chaqiruvini qo'shamiz
                                super.visitVarInsn(Opcodes.LLOAD, 0);
                                super.visitMethodInsn(Opcodes.INVOKESTATIC, 
                                        "uz/inemo/core/InemoAgent", 
                                        "onRenderFrame", 
                                        "(J)V", 
                                        false);
                            }
                        };
                    }
                    return mv;
                }
            };
            // Flag 0 passes the frames through as read, which the COMPUTE_MAXS writer keeps.
            reader.accept(visitor, 0);
            System.out.println("[iNEMO Engine] org.lwjgl.glfw.GLFW.glfwSwapBuffers muvaffaqiyatli bog'landi (Frame & Hotkey Hook)!");
            return writer.toByteArray();
        } catch (Throwable t) {
            // Unlike the screen and HUD transformers, this failure is logged before the class is
            // left unchanged.
            System.err.println("[iNEMO Engine] GLFW transformatsiyasida xatolik: " + t);
            return null;
        }
    }

    /**
     * Key latches used only by onRenderFrame, so a held key fires its action once per press rather
     * than once per frame.
     */
    private static volatile boolean rShiftDown = false;
    private static volatile boolean f12Down = false;
    /**
     * Set on the first real frame and never cleared, after which the polling thread stops reading
     * keys.
     */
    private static volatile boolean renderFrameHookActive = false;

    /**
     * Har bir freymda chaqiriluvchi Hook (Frame va Menyuni qayd qilish uchun)
     */
    public static void onRenderFrame(long handle) {
        // A zero or negative handle is ignored, and neither the flag nor the cache is touched.
        if (handle <= 0L) return;
        // Both are set before the environment check, so the polling thread backs off even when
        // this method returns early below.
        renderFrameHookActive = true;
        cachedWindowHandle = handle;
        if (optimizer != null) optimizer.markFrameRendered();

        // PojavLauncher'da ekran va tugma tekshiruvlari o'tkazib yuboriladi
        if (System.getenv("POJAV_NATIVEDIR") != null) return;

        // O'tayotgan ekran tekshiruvi va avtomatik injeksiya
        FabricScreenHook.checkAndInjectCurrentScreen();

        // The reflective lookup is repeated on every frame. Any failure skips key handling for
        // that frame only.
        try {
            Class<?> glfw = Class.forName("org.lwjgl.glfw.GLFW");
            Method m = glfw.getMethod("glfwGetKey", long.class, int.class);

            // Right-Shift tekshiruvi (PvP & Companion Hub ochish)
            int rShiftState = ((Number) m.invoke(null, handle, 344)).intValue();
            // A state of 1 means pressed. If Right-Shift (344) is held for ten frames, only the
            // first frame opens the menu, and the latch resets on release.
            if (rShiftState == 1) {
                if (!rShiftDown) {
                    rShiftDown = true;
                    System.out.println("[iNEMO Engine] In-Game Right-Shift bosildi -> iNEMO PvP & Companion Hub ochilmoqda...");
                    FabricScreenHook.openRShiftMenu();
                }
            } else {
                // Any other state clears the latch so the next press fires again.
                rShiftDown = false;
            }

            // F12 tekshiruvi (Pause menyusini ochish/yopish)
            int f12State = ((Number) m.invoke(null, handle, 301)).intValue();
            // F12 (301) toggles the pause menu in this path, whereas the polling thread and the
            // AWT listener open the Right-Shift menu instead.
            if (f12State == 1) {
                if (!f12Down) {
                    f12Down = true;
                    System.out.println("[iNEMO Engine] In-Game F12 bosildi -> Pause Menu (iNEMO Suite) ochilmoqda...");
                    FabricScreenHook.togglePauseMenu();
                }
            } else {
                // Releasing F12 re-arms the toggle for the next press.
                f12Down = false;
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Main.class ichidagi "java.awt.headless" satrini bir xil uzunlikdagi boshqa nom bilan almashtiradi
     */
    private static byte[] patchHeadlessBytes(byte[] classBytes) {
        // The replacement is exactly as long as the original, 17 bytes, so the length prefix of
        // the constant-pool string and every later offset stay valid.
        try {
            byte[] findBytes = "java.awt.headless".getBytes(StandardCharsets.UTF_8); // 17 bytes
            byte[] replaceBytes = "java.awt.nohead__".getBytes(StandardCharsets.UTF_8); // 17 bytes
            // Works on a copy, so the buffer passed in by the JVM is never modified.
            byte[] result = classBytes.clone();
            boolean changed = false;

            // Checks every start offset. For a 100-byte class this means offsets 0 to 83, and
            // every occurrence is replaced.
            for (int i = 0; i <= result.length - findBytes.length; i++) {
                boolean match = true;
                for (int j = 0; j < findBytes.length; j++) {
                    if (result[i + j] != findBytes[j]) {
                        match = false;
                        break;
                    }
                }
                if (match) {
                    System.arraycopy(replaceBytes, 0, result, i, replaceBytes.length);
                    changed = true;
                }
            }

            // If no occurrence was found, the method returns null and the class is loaded
            // unchanged.
            if (changed) {
                System.out.println("[iNEMO Engine] Main.class headless parametri zararsizlantirildi!");
                return result;
            }
        } catch (Throwable t) {
            System.err.println("[iNEMO Engine] patchHeadlessBytes xatolik: " + t);
        }
        // Exceptions and the no-match case both end here.
        return null;
    }

    /**
     * Instance entry point. It reuses whatever Instrumentation a prior agent entry stored and does
     * not install the transformer itself.
     */
    public void onInitializeClient() {
        init("fabric", instrumentation);
    }

    /**
     * Synchronized together with the flag, so concurrent callers run the setup once. Later calls
     * return at once, whatever their source argument.
     */
    public static synchronized void init(String source, Instrumentation inst) {
        if (initialized) return;
        // The flag is set before any work is done, so a failure partway through is never retried.
        initialized = true;
        instrumentation = inst;

        // GUI ochiq bo'lishini kafolatlash
        try {
            // Sets both the system property and GraphicsEnvironment's private static headless
            // field. If reflective access is refused, the error is silently ignored.
            System.setProperty("java.awt.headless", "false");
            Field headlessField = GraphicsEnvironment.class.getDeclaredField("headless");
            headlessField.setAccessible(true);
            headlessField.set(null, Boolean.FALSE);
        } catch (Throwable t) {
        }

        System.out.println("==========================================================");
        System.out.println("   [iNEMO Engine] In-Game Companion & Optimizer v" + VERSION);
        System.out.println("   [iNEMO Engine] AfandiSMP & High-FPS Gaming Client Suite");
        System.out.println("==========================================================");

        // Each component starts in its own try block, so one failure leaves only that field null
        // and the rest still start.
        try {
            optimizer   = new InemoOptimizer();
            optimizer.startOptimizationLoop();
        } catch (Throwable t) {
            System.err.println("[iNEMO Engine] Optimizer ogohlantirish: " + t);
        }

        try {
            skinManager = new HDSkinManager();
            skinManager.init();
        } catch (Throwable t) {
            System.err.println("[iNEMO Engine] SkinManager ogohlantirish: " + t);
        }

        // Defaults are loaded before the HUD is registered with the renderer, so the renderer gets
        // a configured instance.
        try {
            fastModsHUD = new FastModsHUD();
            fastModsHUD.loadDefaults();
            InemoHudRenderer.register(fastModsHUD);
        } catch (Throwable t) {
            System.err.println("[iNEMO Engine] FastModsHUD ogohlantirish: " + t);
        }

        // Started after the optimizer, skin manager and HUD. A failure here does not stop the
        // bridge or the hooks below.
        try {
            sentinel = new SentinelIntegrity();
            sentinel.startWatchdog();
        } catch (Throwable t) {
            System.err.println("[iNEMO Engine] Sentinel ogohlantirish: " + t);
        }

        // Created last among the components because it receives their references, any of which may
        // be null after a failed setup.
        try {
            bridgeServer = new InemoBridgeServer(28543, skinManager, fastModsHUD, optimizer);
            bridgeServer.start();
        } catch (Throwable t) {
            System.err.println("[iNEMO Engine] BridgeServer ogohlantirish: " + t);
        }

        // Main Menyudagi stylerni Java Agent orqali ulash
        try {
            // Receives the same three possibly-null references as the bridge server.
            InemoTitleScreenHook.init(fastModsHUD, skinManager, optimizer);
        } catch (Throwable t) {
            System.err.println("[iNEMO Engine] In-game menu styler ulashda xatolik: " + t);
        }

        // Mahalliy AWT listener ro'yxatdan o'tkazish
        registerAwtHotkeyListener();

        // O'yin oynasiga ulanib klaviatura tugmalarini tekshiruvchi markaziy "GLFW Polling Hotkey Thread"ni ishga tushiramiz!
        startInGameHotkeyService();

        // Printed even if every component above failed, because failures are only logged.
        System.out.println("[iNEMO Engine] In-Game Suite muvaffaqiyatli ishga tushdi!");
    }

    /**
     * Skipped entirely when POJAV_NATIVEDIR is set.
     */
    private static void registerAwtHotkeyListener() {
        if (System.getenv("POJAV_NATIVEDIR") != null) return;
        try {
            // There is no latch here, so every KEY_PRESSED event for right Shift or F12 calls
            // openRShiftMenu. The mask selects key events.
            Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener() {
                @Override
                public void eventDispatched(AWTEvent event) {
                    if (event instanceof KeyEvent) {
                        KeyEvent ke = (KeyEvent) event;
                        if (ke.getID() == KeyEvent.KEY_PRESSED) {
                            if (ke.getKeyCode() == KeyEvent.VK_SHIFT && ke.getKeyLocation() == KeyEvent.KEY_LOCATION_RIGHT) {
                                System.out.println("[iNEMO] AWT Right Shift bosildi -> iNEMO Hub ochilmoqda...");
                                FabricScreenHook.openRShiftMenu();
                            } else if (ke.getKeyCode() == KeyEvent.VK_F12) {
                                System.out.println("[iNEMO] AWT F12 bosildi -> iNEMO Hub ochilmoqda...");
                                FabricScreenHook.openRShiftMenu();
                            }
                        }
                    }
                }
            }, AWTEvent.KEY_EVENT_MASK);
        } catch (Throwable t) {
        }
    }

    /**
     * Reflection orqali turli xil obfuskatsiyalangan nomlar bilan
     * Minecraft Client instansiyasidan foydalanib oynaning native Handle qiymatini oladi!
     */
    public static long findMinecraftWindowHandle() {
        // A positive cached handle, set by the frame hook or by an earlier successful search,
        // short-circuits the reflective search.
        if (cachedWindowHandle > 0) return cachedWindowHandle;

        try {
            Object mcInstance = findMinecraftClient();
            if (mcInstance == null) return 0L;
            Class<?> mcClass = mcInstance.getClass();

            // O'yin oynasi (Window) ni olish
            for (Method m : mcClass.getMethods()) {
                // Every public no-argument method whose lowercased name contains "window", or
                // that equals the listed alias, is invoked on the instance.
                if (m.getParameterTypes().length != 0) continue;
                String mName = m.getName().toLowerCase();

                if (mName.contains("window") || mName.equals("method_22683")) {
                    Object windowObj = m.invoke(mcInstance);
                    if (windowObj == null) continue;

                    // Window obyektidan native Handle'ni (long qiymatini) olish
                    for (Method hm : windowObj.getClass().getMethods()) {
                        // The first public no-argument method returning long with a value
                        // above 0x10000 is taken as the handle. For example, 65536 is skipped
                        // and 65537 accepted.
                        if (hm.getParameterTypes().length == 0 && hm.getReturnType() == long.class) {
                            long handle = (long) hm.invoke(windowObj);
                            if (handle > 0x10000L) {
                                cachedWindowHandle = handle;
                                return handle;
                            }
                        }
                    }
                }
            }
        } catch (Throwable t) {
        }

        // Agar o'yin client oynasini aniqlab bo'lmasa, 0 qaytadi
        return 0L;
    }

    /**
     * The game's client instance through its singleton getter, found in the loader of the
     * "Render thread" or "main" thread under any of its class names; null while there is none.
     */
    public static Object findMinecraftClient() {
        // 1. Threadlardan Minecraft asosiy Classloaderini qidirish
        ClassLoader mcLoader = null;
        try {
            // Takes the context loader of the first thread named "Render thread" or "main", in the
            // map's unspecified order.
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                String tName = t.getName();
                if ("Render thread".equalsIgnoreCase(tName) || "main".equalsIgnoreCase(tName)) {
                    ClassLoader l = t.getContextClassLoader();
                    if (l != null) {
                        mcLoader = l;
                        break;
                    }
                }
            }
        } catch (Throwable t) {}

        // Falls back to the caller's context loader, and then to this class's own loader.
        if (mcLoader == null) {
            mcLoader = Thread.currentThread().getContextClassLoader();
        }
        if (mcLoader == null) {
            mcLoader = InemoAgent.class.getClassLoader();
        }

        // 2. Minecraft klassining turli (obfuskatsiyalangan) nomlari
        String[] mcClassCandidates = {
                "net.minecraft.client.MinecraftClient",
                "net.minecraft.client.Minecraft",
                "net.minecraft.class_310",
                "gfj"
        };

        // Each candidate class name is tried in order. Any exception moves on to the next name.
        for (String cName : mcClassCandidates) {
            try {
                // initialize=false looks the class up without running its static initializer.
                Class<?> mcClass = Class.forName(cName, false, mcLoader);
                if (mcClass == null) continue;

                // O'yin instansini olish usullari (Singleton getterlari)
                Method getInstanceM = null;
                // getMethod throws when a name is absent. The empty catch lets the loop try the
                // next alias.
                String[] getInstanceMethods = { "getInstance", "method_1551", "V" };
                for (String mName : getInstanceMethods) {
                    try {
                        getInstanceM = mcClass.getMethod(mName);
                        if (getInstanceM != null) break;
                    } catch (Throwable t) {}
                }

                if (getInstanceM == null) continue;

                // The getter is invoked as static with no receiver. A null instance means the game
                // is not ready yet, so the next name is tried.
                Object mcInstance = getInstanceM.invoke(null);
                if (mcInstance != null) return mcInstance;
            } catch (Throwable t) {
                // Navbatdagi aliasga o'tish
            }
        }
        return null;
    }

    /**
     * Fallback key polling that opens the menu when the frame hook is not running.
     */
    private static void startInGameHotkeyService() {
        Thread hotKeyThread = new Thread(() -> {
            System.out.println("[iNEMO Engine] In-Game Hotkey xizmati faollashtirilmoqda...");
            long targetWindow = 0L;

            // 2.5 soniya o'yin oynasi GLFW'da tayyor bo'lishini kutamiz
            try {
                // Waits 2.5 seconds before the first handle search. An interrupt during this wait
                // ends the thread.
                Thread.sleep(2500);
            } catch (InterruptedException ex) {
                return;
            }

            while (!Thread.currentThread().isInterrupted()) {
                // O'yin oynasi Handle'ni qidirib topish
                if (targetWindow == 0L) {
                    // Retries once a second until a handle is found. After that the handle is kept
                    // for the rest of the thread's life.
                    targetWindow = findMinecraftWindowHandle();
                    if (targetWindow <= 0L) {
                        try { Thread.sleep(1000); } catch (InterruptedException ex) { return; }
                        continue;
                    }
                    System.out.println("[iNEMO Engine] O'yin oynasi muvaffaqiyatli ulandi (Handle: " + targetWindow + "). Right-Shift (344) va F12 faol!");
                }

                boolean tempRShiftDown = false;
                boolean tempF12Down = false;

                try {
                    // If GLFW cannot be resolved, the outer catch logs the error, waits 2 seconds,
                    // and the loop tries again.
                    Class<?> glfw = Class.forName("org.lwjgl.glfw.GLFW");
                    Method m = glfw.getMethod("glfwGetKey", long.class, int.class);

                    // Tugmalar holatini har 30ms da tekshirish
                    while (!Thread.currentThread().isInterrupted()) {
                        try {
                            // Polls about every 30 ms while the frame hook is inactive.
                            Thread.sleep(30);

                            // Once onRenderFrame has run, the thread only sleeps in 500 ms steps
                            // and never reads keys again.
                            if (renderFrameHookActive) {
                                // Freym hooki ishlayotgan bo'lsa pollingdan o'tamiz
                                Thread.sleep(500);
                                continue;
                            }

                            // Right-Shift tekshiruvi (344)
                            int rShiftState = (int) m.invoke(null, targetWindow, 344);
                            // Same press latch as the frame hook, but kept in locals, so it is
                            // separate from rShiftDown.
                            if (rShiftState == 1) {
                                if (!tempRShiftDown) {
                                    tempRShiftDown = true;
                                    System.out.println("[iNEMO Engine] Right-Shift bosildi -> iNEMO Suite (PvP & Modlar) ochilmoqda...");
                                    FabricScreenHook.openRShiftMenu();
                                }
                            } else {
                                tempRShiftDown = false;
                            }

                            // F12 tekshiruvi (301)
                            int f12State = (int) m.invoke(null, targetWindow, 301);
                            // F12 opens the Right-Shift menu here, not the pause toggle that
                            // onRenderFrame uses.
                            if (f12State == 1) {
                                if (!tempF12Down) {
                                    tempF12Down = true;
                                    System.out.println("[iNEMO Engine] F12 bosildi -> iNEMO Suite ochilmoqda...");
                                    FabricScreenHook.openRShiftMenu();
                                }
                            } else {
                                tempF12Down = false;
                            }
                        } catch (Throwable t) {
                            // Xatolikdan keyin biroz kutish
                            try { Thread.sleep(500); } catch (Exception ignored) {}
                        }
                    }
                } catch (Throwable t) {
                    System.err.println("[iNEMO Engine] Hotkey service ogohlantirish: " + t.getMessage());
                    try { Thread.sleep(2000); } catch (Exception ignored) {}
                }
            }
        }, "iNEMO-InGame-HotKey-Daemon");
        // A daemon thread, so it never keeps the JVM alive at exit.
        hotKeyThread.setDaemon(true);
        hotKeyThread.start();
    }

    /**
     * Each getter returns the static set by init, which is null before init runs or if that
     * component's setup failed.
     */
    public static Instrumentation getInstrumentation() { return instrumentation; }
    public static InemoOptimizer getOptimizer() { return optimizer; }
    public static HDSkinManager getSkinManager() { return skinManager; }
    public static FastModsHUD getFastModsHUD() { return fastModsHUD; }
}
