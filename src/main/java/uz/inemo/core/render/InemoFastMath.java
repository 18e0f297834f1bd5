/*
 * Replaces sine and cosine with lookups in a 65,536-entry table built once at class load, and adds
 * cheap floor, ceil, inverse square root and distance helpers. Both trig functions fall back to
 * Math when disabled. Each table lookup is counted in mathOpsSaved, which the turbo engine
 * reports.
 */
package uz.inemo.core.render;

import java.util.concurrent.atomic.AtomicLong;

/**
 * iNEMO Fast Math Lookup Engine
 * 
 * Trigonometrik hisoblarni (Math.sin, Math.cos) oldindan hisoblangan statik
 * jadval orqali O(1) vaqtda bajaradi.
 */
public final class InemoFastMath {

    // Jadval (Look-Up Table) hajmi. 2^16 - 65536 yetarli darajada aniqlik beradi.
    private static final int TABLE_SIZE = 65536;
    private static final int TABLE_MASK = TABLE_SIZE - 1;
    // Radianni jadval indeksiga aylantirish koeffitsienti (TABLE_SIZE / 2PI)
    private static final float RADIANS_TO_INDEX = 10430.378F;

    private static final float[] SIN_TABLE = new float[TABLE_SIZE];

    // Statistika
    private static final AtomicLong mathOpsSaved = new AtomicLong(0);

    private static volatile boolean enabled = true;

    static {
        // Jadvalni bir marta generatsiya qilish
        for (int i = 0; i < TABLE_SIZE; i++) {
            // Entry i holds sin(i * 2π / 65536), so adjacent entries are about 0.0000959 radians
            // apart.
            SIN_TABLE[i] = (float) Math.sin(i * Math.PI * 2.0 / TABLE_SIZE);
        }
    }

    private InemoFastMath() {}

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean val) {
        enabled = val;
    }

    /**
     * Sinus funksiyasi (LUT).
     */
    public static float sin(float radians) {
        if (!enabled) return (float) Math.sin(radians);
        mathOpsSaved.incrementAndGet();
        // The cast truncates toward zero, and the mask wraps any int, negatives included, into
        // 0..65535. For example, -π/2 lands about 16384 below zero, which the mask turns into an
        // index near 49152, where the table holds -1.
        return SIN_TABLE[(int) (radians * RADIANS_TO_INDEX) & TABLE_MASK];
    }

    /**
     * Kosinus funksiyasi (LUT). Sinus jadvalining fazasi o'zgartirilgan halda o'qiladi.
     */
    public static float cos(float radians) {
        if (!enabled) return (float) Math.cos(radians);
        // Adding 16384, a quarter of the table, shifts the angle by π/2; the shift happens before
        // the cast, so cos rounds the same way as sin.
        mathOpsSaved.incrementAndGet();
        // cos(x) = sin(x + PI/2)
        return SIN_TABLE[(int) (radians * RADIANS_TO_INDEX + (TABLE_SIZE / 4)) & TABLE_MASK];
    }

    /**
     * Sonni yaxlitsiz pastga qarab aylantirish (floor) ning tezkor ko'rinishi.
     */
    public static int fastFloor(double v) {
        int i = (int) v;
        // Truncation rounds negatives up, so one is subtracted when v lies below its truncation:
        // -1.5 truncates to -1 and becomes -2, while 2.0 stays 2. Values beyond int range saturate
        // in the cast.
        return v < i ? i - 1 : i;
    }

    /**
     * Sonni yaxlitsiz yuqoriga ko'tarish (ceil) ning tezkor ko'rinishi.
     */
    public static int fastCeil(double v) {
        int i = (int) v;
        // Mirrors fastFloor: 1.2 truncates to 1 and is raised to 2, while -1.5 truncates to -1,
        // which is already its ceiling.
        return v > i ? i + 1 : i;
    }

    /**
     * Tezkor teskari kvadrat ildiz (Quake III fast inverse square root algoritmi).
     */
    public static float fastInvSqrt(float x) {
        // Zero and negative inputs return 0 rather than going through the bit step.
        if (x <= 0.0f) return 0.0f;
        float xhalf = 0.5f * x;
        int i = Float.floatToIntBits(x);
        i = 0x5f3759df - (i >> 1);
        x = Float.intBitsToFloat(i);
        // A single Newton–Raphson step refines the initial guess, and no second step is taken, so
        // the result is approximate.
        x *= (1.5f - xhalf * x * x);
        return x;
    }

    /**
     * Masofani kvadratini hisoblash (sqrt ni ishlatmasdan).
     */
    public static double fastDistanceSq(double x1, double y1, double z1, double x2, double y2, double z2) {
        double dx = x1 - x2;
        double dy = y1 - y2;
        double dz = z1 - z2;
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * Masofani hisoblash (sqrt ildizi orqali).
     */
    public static double fastDistance(double x1, double y1, double z1, double x2, double y2, double z2) {
        double distSq = fastDistanceSq(x1, y1, z1, x2, y2, z2);
        // The guard returns 0 for a zero distance and also for NaN, since NaN > 0.0 is false.
        return distSq > 0.0 ? Math.sqrt(distSq) : 0.0;
    }

    public static long getMathOpsSaved() {
        return mathOpsSaved.get();
    }
}
