/*
 * Decides, per entity or block entity, whether drawing can be skipped, using camera state pushed
 * in by updateCamera. updateCamera must run whenever the camera moves, because both checks read
 * the stored position, view direction, field of view and squared view distance. Each check first
 * tries a distance cutoff, then an always-draw radius near the camera. Last comes an angle test on
 * the dot product between the view direction and the direction to the object. Cull results are
 * counted separately for each kind.
 */
package uz.inemo.core.render;

import java.util.concurrent.atomic.AtomicLong;

/**
 * iNEMO Dynamic Frustum Culling Engine
 *
 * Kamera burchagidan tashqarida yoki ko'rinish masofasidan uzoqda bo'lgan mobajciqlarni
 * (entity) va blok mobajciqlarini (tile entity) chizishdan chiqarib tashlash kerakligini aniqlaydi.
 */
public final class InemoFrustumCuller {

    private static volatile boolean enabled = true;

    // Statistika
    private static final AtomicLong culledEntities = new AtomicLong(0);
    private static final AtomicLong culledTileEntities = new AtomicLong(0);
    private static final AtomicLong totalChecks = new AtomicLong(0);

    // Kamera parametrlari
    private static volatile double camX = 0.0;
    private static volatile double camY = 0.0;
    private static volatile double camZ = 0.0;
    private static volatile float camYaw = 0.0f;
    private static volatile float camPitch = 0.0f;
    private static volatile float fov = 75.0f;
    private static volatile double maxViewDistanceSq = 16384.0; // 128 blok yoki 8 chunk render distance default

    // Ko'rish yo'nalishi vektori
    private static volatile double dirX = 0.0;
    private static volatile double dirY = 0.0;
    /**
     * Starts facing +Z, the same vector updateCamera produces for yaw 0 and pitch 0.
     */
    private static volatile double dirZ = 1.0;

    private InemoFrustumCuller() {
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean val) {
        enabled = val;
    }

    /**
     * Kamera xolatini va settings (ko'rinish qiymatlari) ni yangilaydi.
     */
    public static void updateCamera(double x, double y, double z, float yaw, float pitch, float fovDeg, double renderDist) {
        camX = x;
        camY = y;
        camZ = z;
        camYaw = yaw;
        camPitch = pitch;
        // Values outside the open range 30..130, including exactly 30 or 130, fall back to 75.
        fov = fovDeg > 30.0f && fovDeg < 130.0f ? fovDeg : 75.0f;
        // renderDist is scaled by 16 with a floor of 32: 8 gives 128 and a squared limit of 16384,
        // while 1 gives 32 rather than 16.
        double maxTrace = Math.max(32.0, renderDist * 16.0);
        maxViewDistanceSq = maxTrace * maxTrace;

        // Ko'rish vektorini hisoblash (tezkor LUT orqali)
        float yawRad = (float) Math.toRadians(yaw);
        float pitchRad = (float) Math.toRadians(pitch);
        
        // Working the identities through gives dirX = -sin(yaw)·cos(pitch), dirY = -sin(pitch) and
        // dirZ = cos(yaw)·cos(pitch). So yaw 0 faces +Z, yaw 90 faces -X, and a positive pitch
        // tips the vector downward, all within lookup-table precision.
        float cosYaw = InemoFastMath.cos(-yawRad - (float) Math.PI);
        float sinYaw = InemoFastMath.sin(-yawRad - (float) Math.PI);
        float cosPitch = -InemoFastMath.cos(-pitchRad);
        float sinPitch = InemoFastMath.sin(-pitchRad);
        
        dirX = sinYaw * cosPitch;
        dirY = sinPitch;
        dirZ = cosYaw * cosPitch;
    }

    /**
     * Obyektning ko'rinishini tekshiradi. 
     * Agar ko'rinish masofasidan uzoq yoki ko'rish burchagidan tashqarida bo'lsa => TRUE qaytaradi (render kerak emas).
     */
    public static boolean shouldCullEntity(double x, double y, double z, double width) {
        if (!enabled) return false;
        totalChecks.incrementAndGet();

        double dx = x - camX;
        double dy = y - camY;
        double dz = z - camZ;
        double distSq = dx * dx + dy * dy + dz * dz;

        // 1. Ko'rinish masofasidan uzoq (renderDist * 16 blokdan uzoq)
        if (distSq > maxViewDistanceSq) {
            culledEntities.incrementAndGet();
            return true;
        }

        // 2. Kamera yaqinidagi (width + 2.0 blok ichidagi) mobajciqlar har doim chiziladi
        if (distSq < (width + 2.0) * (width + 2.0)) {
            // width 0.6 gives a radius of 2.6 and a squared bound of 6.76, so anything closer than
            // 2.6 units is kept without the angle test.
            return false;
        }

        // 3. Ko'rish burchagi (FOV) testi
        double invDist = InemoFastMath.fastInvSqrt((float) distSq);
        // distSq is narrowed to float for the fast inverse square root, so the normalized
        // direction and the dot product are approximate.
        double dot = (dx * invDist * dirX) + (dy * invDist * dirY) + (dz * invDist * dirZ);

        // Agar ko'rish burchagidan 15 darajadan ko'proq tashqarida bo'lsa chizmang
        float threshold = (fov / 2.0f) + 15.0f;
        // With the default fov of 75, the half-angle plus margin is 52.5 degrees, giving a minDot
        // of about 0.609; objects more than 52.5 degrees off the view vector are culled.
        float minDot = InemoFastMath.cos((float) Math.toRadians(threshold));

        if (dot < minDot) {
            culledEntities.incrementAndGet();
            return true;
        }

        return false;
    }

    /**
     * Blok mobajcisini (sandiq, pech, rasta) ko'rinishini tekshiradi.
     */
    public static boolean shouldCullBlockEntity(int x, int y, int z) {
        if (!enabled) return false;
        totalChecks.incrementAndGet();

        // Block coordinates are moved to the block center before measuring.
        double cx = x + 0.5;
        double cy = y + 0.5;
        double cz = z + 0.5;

        double dx = cx - camX;
        double dy = cy - camY;
        double dz = cz - camZ;
        double distSq = dx * dx + dy * dy + dz * dz;

        // 1. Ko'rinish masofasi tekshiruvi
        if (distSq > maxViewDistanceSq) {
            culledTileEntities.incrementAndGet();
            return true;
        }

        // 2. Juda yaqin blok mobajclari (3 blokdan yaqin) har doim chiziladi
        if (distSq < 9.0) {
            // 9.0 is 3 squared, so block entities closer than 3 units skip the angle test.
            return false;
        }

        // 3. Dot-Product burchak testi (burchakdan 12 daraja kengroq)
        double invDist = InemoFastMath.fastInvSqrt((float) distSq);
        double dot = (dx * invDist * dirX) + (dy * invDist * dirY) + (dz * invDist * dirZ);

        // The margin here is 12 degrees instead of 15, so with fov 75 the cutoff angle is 49.5
        // degrees.
        float threshold = (fov / 2.0f) + 12.0f;
        float minDot = InemoFastMath.cos((float) Math.toRadians(threshold));

        if (dot < minDot) {
            culledTileEntities.incrementAndGet();
            return true;
        }

        return false;
    }

    public static long getCulledEntities() {
        return culledEntities.get();
    }

    public static long getCulledTileEntities() {
        return culledTileEntities.get();
    }

    public static long getTotalChecks() {
        return totalChecks.get();
    }

    public static void resetFrameStats() {
    }
}
