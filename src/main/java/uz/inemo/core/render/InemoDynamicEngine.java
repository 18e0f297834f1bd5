/*
 * Keeps a rolling frame-time average from per-frame calls to onFrame and turns it into a
 * heavy-load flag that the throttle queries read. onFrame measures the gap since the previous call
 * and sums 60 gaps. It then publishes the average and recomputes underHeavyLoad against the target
 * frame budget. The enabled and particle switches affect only the query methods; onFrame keeps
 * measuring either way.
 */
package uz.inemo.core.render;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * iNEMO Adaptive FPS & Dynamic Load Balancing Engine
 */
public final class InemoDynamicEngine {

    private static volatile boolean enabled = true;
    private static volatile int targetFps = 144;
    private static volatile boolean adaptiveParticles = true;
    private static volatile boolean mobileBatterySaver = false;

    // Frame timing algorithms
    private static final AtomicInteger frameTimeAccumulator = new AtomicInteger(0);
    private static final AtomicInteger frameCount = new AtomicInteger(0);
    private static volatile float averageFrameTimeMs = 6.9f;
    private static volatile boolean underHeavyLoad = false;

    /**
     * The first onFrame gap is measured from class initialization, so the first 60-frame average
     * can include startup time.
     */
    private static long lastFrameTimestamp = System.nanoTime();

    private InemoDynamicEngine() {
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static int getTargetFps() {
        return targetFps;
    }

    public static void setTargetFps(int fps) {
        // Clamps to 30..500, so 1000 becomes 500 and 10 becomes 30; this also keeps the 1000f /
        // targetFps division finite.
        targetFps = Math.max(30, Math.min(fps, 500));
    }

    public static boolean isAdaptiveParticles() {
        return adaptiveParticles;
    }

    public static void setAdaptiveParticles(boolean value) {
        adaptiveParticles = value;
    }

    public static boolean isMobileBatterySaver() {
        return mobileBatterySaver;
    }

    public static void setMobileBatterySaver(boolean value) {
        mobileBatterySaver = value;
    }

    public static float getAverageFrameTimeMs() {
        return averageFrameTimeMs;
    }

    public static boolean isUnderHeavyLoad() {
        return underHeavyLoad;
    }

    /**
     * Har kadrda chaqiriladi. Kadr orasidagi vaqtni hisoblaydi.
     */
    public static void onFrame() {
        long now = System.nanoTime();
        long deltaNanos = now - lastFrameTimestamp;
        lastFrameTimestamp = now;

        // Mikrosekundlarda
        int deltaMicros = (int) (deltaNanos / 1000L);
        frameTimeAccumulator.addAndGet(deltaMicros);

        int count = frameCount.incrementAndGet();
        if (count >= 60) {
            int sum = frameTimeAccumulator.getAndSet(0);
            frameCount.set(0);
            // Example: 60 gaps summing 1,000,000 µs give 1,000,000 / 60 / 1000 = 16.67 ms.
            averageFrameTimeMs = (sum / 60f) / 1000f;

            // With the default 144 FPS target the budget is 6.94 ms, and 1.25 times that is 8.68,
            // so the 16.6 ms floor wins and load is flagged above 16.6 ms. At a 30 FPS target the
            // bound is 41.7 ms.
            float targetFrameMs = 1000f / targetFps;
            // Maqsad budjetidan 25% oshsa va 60 FPS dan past bo'lsa
            underHeavyLoad = averageFrameTimeMs > Math.max(targetFrameMs * 1.25f, 16.6f);
        }
    }

    /**
     * Partikullar sonini dinamik cheklash so'rovi.
     */
    public static boolean shouldThrottleParticle() {
        if (!enabled || !adaptiveParticles) return false;
        return underHeavyLoad;
    }

    /**
     * Arzon animatsiyalarni o'chirish / yengillashtirish so'rovi.
     */
    public static boolean shouldSimplifyAnimations(double entityDistSq) {
        if (!enabled) return false;
        // 256 is 16 squared, so only entities more than 16 units away are simplified; unlike
        // particle throttling, this ignores the adaptive-particles switch.
        if (underHeavyLoad && entityDistSq > 256.0) return true;
        return false;
    }
}
