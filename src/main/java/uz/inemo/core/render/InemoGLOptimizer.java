/*
 * Filters glEnable and glDisable calls through a per-capability cache, so a call that would set a
 * state it already holds is dropped and counted. Four capabilities are tracked; any other, such as
 * GL_TEXTURE_2D, passes straight through. Real GL calls go by reflection to the first LWJGL GL11
 * class found, resolved on the first forwarded call. The cache knows only about changes made
 * through this class, so invalidateState must be called whenever GL state may have changed
 * elsewhere.
 */
package uz.inemo.core.render;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicLong;

/**
 * iNEMO OpenGL State Cache Optimizer
 *
 * OpenGL state machine holatini keshda saqlovchi va ortiqcha o'zgarishga urinishlarni (Redundant State Changes)
 * bloklovchi o'zak. GL11 chaqiruvlari reflection orqali bajariladi.
 */
public final class InemoGLOptimizer {

    /**
     * Standard OpenGL enum values for the capabilities, used as the switch labels below.
     */
    public static final int GL_BLEND = 0x0BE2;
    public static final int GL_DEPTH_TEST = 0x0B71;
    public static final int GL_CULL_FACE = 0x0B44;
    public static final int GL_SCISSOR_TEST = 0x0C11;
    public static final int GL_TEXTURE_2D = 0x0DE1;

    private static volatile boolean enabled = true;

    private static final AtomicLong suppressedCalls = new AtomicLong(0);

    // Caching State variables (-1: unknown, 0: disabled, 1: enabled)
    private static int stateBlend = -1;
    /**
     * No locking guards these fields, so the cache stays coherent only while enable, disable and
     * invalidateState all run on the one thread that issues the GL calls.
     */
    private static int stateDepthTest = -1;
    private static int stateCullFace = -1;
    private static int stateScissorTest = -1;

    // Reflection Metodlari
    private static Method gl11EnableMethod = null;
    private static Method gl11DisableMethod = null;
    private static boolean reflectionLoaded = false;

    private InemoGLOptimizer() {
    }

    /**
     * OpenGL classlarini runtime paytida yuklash.
     */
    private static synchronized void initReflection() {
        if (reflectionLoaded) return;
        // The flag is set before the lookup, so a failed lookup is never retried. If no class or
        // method is found, every forwarded call becomes a no-op.
        reflectionLoaded = true;
        try {
            Class<?> glClass = null;
            String[] classNames = {"org.lwjgl.opengl.GL11", "org.lwjgl.opengl.GL11C"};
            for (String name : classNames) {
                try {
                    // Class.forName throws instead of returning null, so the loop stops at the
                    // first class that loads, trying GL11 before GL11C.
                    glClass = Class.forName(name);
                    if (glClass != null) break;
                } catch (Throwable ignored) {}
            }
            if (glClass != null) {
                gl11EnableMethod = glClass.getMethod("glEnable", int.class);
                gl11DisableMethod = glClass.getMethod("glDisable", int.class);
            }
        } catch (Throwable ignored) {
        }
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean val) {
        // Calls made while the filter was off bypassed the cache, so turning it back on forgets
        // the cached states.
        if (val && !enabled) invalidateState();
        enabled = val;
    }

    /**
     * glEnable buyrug'ini boshqarish.
     */
    public static void enable(int capability) {
        if (!enabled) {
            // While the filter is disabled, calls are forwarded without touching the cache;
            // setEnabled(true) invalidates it.
            invokeEnable(capability);
            return;
        }

        switch (capability) {
            case GL_BLEND:
                // From the unknown value -1, the first call always goes through; calling
                // enable(GL_BLEND) twice in a row forwards once and counts one suppression.
                if (stateBlend == 1) { suppressedCalls.incrementAndGet(); return; }
                stateBlend = 1;
                break;
            case GL_DEPTH_TEST:
                if (stateDepthTest == 1) { suppressedCalls.incrementAndGet(); return; }
                stateDepthTest = 1;
                break;
            case GL_CULL_FACE:
                if (stateCullFace == 1) { suppressedCalls.incrementAndGet(); return; }
                stateCullFace = 1;
                break;
            case GL_SCISSOR_TEST:
                if (stateScissorTest == 1) { suppressedCalls.incrementAndGet(); return; }
                stateScissorTest = 1;
                break;
        }

        // Reached both for untracked capabilities and for real state changes. The cache was
        // already updated above, even if this call then fails silently.
        invokeEnable(capability);
    }

    /**
     * glDisable buyrug'ini boshqarish.
     */
    public static void disable(int capability) {
        if (!enabled) {
            invokeDisable(capability);
            return;
        }

        switch (capability) {
            case GL_BLEND:
                if (stateBlend == 0) { suppressedCalls.incrementAndGet(); return; }
                stateBlend = 0;
                break;
            case GL_DEPTH_TEST:
                if (stateDepthTest == 0) { suppressedCalls.incrementAndGet(); return; }
                stateDepthTest = 0;
                break;
            case GL_CULL_FACE:
                if (stateCullFace == 0) { suppressedCalls.incrementAndGet(); return; }
                stateCullFace = 0;
                break;
            case GL_SCISSOR_TEST:
                if (stateScissorTest == 0) { suppressedCalls.incrementAndGet(); return; }
                stateScissorTest = 0;
                break;
        }

        invokeDisable(capability);
    }

    private static void invokeEnable(int cap) {
        initReflection();
        if (gl11EnableMethod != null) {
            try {
                // The method is static, so the receiver is null; the int is boxed, and any
                // reflection or GL error is discarded.
                gl11EnableMethod.invoke(null, cap);
            } catch (Throwable ignored) {
            }
        }
    }

    private static void invokeDisable(int cap) {
        initReflection();
        if (gl11DisableMethod != null) {
            try {
                gl11DisableMethod.invoke(null, cap);
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Keshlangan holatlarni noma'lum (-1) holatga qaytaradi.
     */
    public static void invalidateState() {
        // Resetting to -1 means the next enable or disable of each capability is always forwarded.
        stateBlend = -1;
        stateDepthTest = -1;
        stateCullFace = -1;
        stateScissorTest = -1;
    }

    public static long getSuppressedCalls() {
        return suppressedCalls.get();
    }
}
