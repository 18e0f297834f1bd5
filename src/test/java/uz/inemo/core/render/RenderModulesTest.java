/*
 * Tests the static render modules and the InemoTurboEngine singleton: loading and rewriting the
 * turbo config, entity and block-entity culling, dropping repeated GL state calls, fast math
 * accuracy and frame-load detection. All of these hold global state that outlives a test. The
 * AfterEach therefore switches the turbo master and adaptive particles back on; the config test
 * shows that the master switch also turns fast math back on.
 */
package uz.inemo.core.render;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RenderModulesTest {
    @AfterEach
    void allOn() {
        InemoTurboEngine.getInstance().setMasterEnabled(true);
        InemoDynamicEngine.setAdaptiveParticles(true);
    }

    @Test
    void turboConfigIsLoadedAndRewrittenBySetters(@TempDir Path game) throws Exception {
        Path config = game.resolve("config/inemo-render-options.json");
        Files.createDirectories(config.getParent());
        // The file names only fast_math, so the other switches, such as frustum culling, keep
        // their defaults after init.
        Files.writeString(config, "{\n  \"fast_math\": false\n}\n");
        InemoTurboEngine turbo = InemoTurboEngine.getInstance();
        turbo.init(game.toFile());

        assertFalse(InemoFastMath.isEnabled());
        assertTrue(InemoFrustumCuller.isEnabled());
        // A setter rewrites the whole file: the new frustum_culling value is saved next to the
        // fast_math value loaded earlier.
        turbo.setFrustumCulling(false);
        String saved = Files.readString(config);
        assertTrue(saved.contains("\"frustum_culling\": false") && saved.contains("\"fast_math\": false"), saved);
        // Switching the master on overrides the loaded fast_math false.
        turbo.setMasterEnabled(true);
        assertTrue(Files.readString(config).contains("\"fast_math\": true"));
    }

    @Test
    void entitiesAreCulledBeyondTheViewOrBehindTheCameraAndKeptNearOrAhead() {
        // Eight chunks of 16 blocks give the 128-block range. Of the next four entities, z=200 is
        // too far and z=-20 is behind, so both are culled. z=-2 is behind but close and z=20 is
        // ahead, so both are kept.
        InemoFrustumCuller.updateCamera(0, 0, 0, 0f, 0f, 75f, 8);   // facing +Z, 128 blocks
        long before = InemoFrustumCuller.getCulledEntities();

        assertTrue(InemoFrustumCuller.shouldCullEntity(0, 0, 200, 0.6));
        assertTrue(InemoFrustumCuller.shouldCullEntity(0, 0, -20, 0.6));
        assertFalse(InemoFrustumCuller.shouldCullEntity(0, 0, 20, 0.6));
        assertFalse(InemoFrustumCuller.shouldCullEntity(0, 0, -2, 0.6));
        // The counter goes up only for the two calls that returned true.
        assertEquals(before + 2, InemoFrustumCuller.getCulledEntities());

        // 51 degrees off the view: inside the entity margin (52.5), outside the block one (49.5)
        assertFalse(InemoFrustumCuller.shouldCullEntity(15.5, 0.5, 12.5, 0.6));
        // atan(15/12) is about 51.3 degrees, past the block-entity margin. Block entities close
        // behind (z=-3) are kept, while those at z=-20 are culled.
        assertTrue(InemoFrustumCuller.shouldCullBlockEntity(15, 0, 12));
        assertFalse(InemoFrustumCuller.shouldCullBlockEntity(0, 0, 20));
        assertFalse(InemoFrustumCuller.shouldCullBlockEntity(0, 0, -3));
        assertTrue(InemoFrustumCuller.shouldCullBlockEntity(0, 0, -20));

        // A yaw of 90 turns the view to -X, so z=20, now off to the side, is culled and x=-20 is
        // kept.
        InemoFrustumCuller.updateCamera(0, 0, 0, 90f, 0f, 75f, 8);  // facing -X
        assertFalse(InemoFrustumCuller.shouldCullEntity(-20, 0, 0, 0.6));
        assertTrue(InemoFrustumCuller.shouldCullEntity(0, 0, 20, 0.6));
        InemoFrustumCuller.setEnabled(false);
        // A disabled culler culls nothing, even at 500 blocks.
        assertFalse(InemoFrustumCuller.shouldCullEntity(0, 0, 500, 0.6));
    }

    @Test
    void glStateRepeatsAreDroppedUntilInvalidated() {
        int blend = InemoGLOptimizer.GL_BLEND;
        // Invalidating first makes the cache start unknown, so the first enable is passed on and
        // only the identical second one is counted as suppressed.
        InemoGLOptimizer.invalidateState();
        long before = InemoGLOptimizer.getSuppressedCalls();

        InemoGLOptimizer.enable(blend);
        assertEquals(before, InemoGLOptimizer.getSuppressedCalls());
        InemoGLOptimizer.enable(blend);
        assertEquals(before + 1, InemoGLOptimizer.getSuppressedCalls());
        InemoGLOptimizer.disable(blend);
        InemoGLOptimizer.invalidateState();
        // After invalidation, a disable that matches the last known state is still passed on.
        InemoGLOptimizer.disable(blend);
        assertEquals(before + 1, InemoGLOptimizer.getSuppressedCalls());
        InemoGLOptimizer.setEnabled(false);
        InemoGLOptimizer.disable(blend);
        assertEquals(before + 1, InemoGLOptimizer.getSuppressedCalls());
        InemoGLOptimizer.enable(blend);                        // passes by the cache while off
        InemoTurboEngine.getInstance().setGLOptimizer(true);
        InemoGLOptimizer.disable(blend);
        // The enable sent while the optimizer was off changed the real state behind the cache, so
        // the next disable must go through and is not counted.
        assertEquals(before + 1, InemoGLOptimizer.getSuppressedCalls(), "a real change goes through");
    }

    @Test
    void fastMathStaysCloseToMath() {
        // Angles from -7 to 7 reach past plus and minus 2 pi, so wrapping of large angles is
        // checked as well, to within 2e-4.
        for (float angle = -7f; angle < 7f; angle += 0.37f) {
            assertEquals(Math.sin(angle), InemoFastMath.sin(angle), 2e-4);
            assertEquals(Math.cos(angle), InemoFastMath.cos(angle), 2e-4);
        }
        // Negative values round down as Math.floor does: -1.5 gives -2, where an int cast would
        // give -1; likewise fastCeil(-1.5) is -1.
        assertEquals(-2, InemoFastMath.fastFloor(-1.5));
        assertEquals(2, InemoFastMath.fastFloor(2.0));
        assertEquals(2, InemoFastMath.fastCeil(1.2));
        assertEquals(-1, InemoFastMath.fastCeil(-1.5));
        assertEquals(0.5f, InemoFastMath.fastInvSqrt(4f), 0.005f);
        // Zero gives 0, not infinity.
        assertEquals(0f, InemoFastMath.fastInvSqrt(0f));
        assertEquals(5.0, InemoFastMath.fastDistance(0, 0, 0, 3, 4, 0), 1e-9);
        InemoFastMath.setEnabled(false);
        // When disabled, sin returns exactly the float of Math.sin.
        assertEquals((float) Math.sin(0.3f), InemoFastMath.sin(0.3f));
    }

    @Test
    void heavyLoadIsFlaggedOnlyAboveTheThresholdAndTheQueriesHonourTheSwitches() throws Exception {
        for (int i = 0; i < 120; i++) InemoDynamicEngine.onFrame();   // the first 60 may hold an old gap
        assertFalse(InemoDynamicEngine.isUnderHeavyLoad());
        assertFalse(InemoDynamicEngine.shouldThrottleParticle());

        // Sleeping 20 ms per frame pushes the average above 16.6 ms, the frame time at 60 fps.
        for (int i = 0; i < 60; i++) {
            Thread.sleep(20);
            InemoDynamicEngine.onFrame();
        }
        assertTrue(InemoDynamicEngine.getAverageFrameTimeMs() > 16.6f);
        assertTrue(InemoDynamicEngine.shouldThrottleParticle());
        // Under load the answer depends on the argument: 300 is over the engine's threshold, while
        // 100 is not.
        assertTrue(InemoDynamicEngine.shouldSimplifyAnimations(300));
        assertFalse(InemoDynamicEngine.shouldSimplifyAnimations(100));
        InemoDynamicEngine.setAdaptiveParticles(false);
        // The adaptive-particles switch affects particle throttling only; animation simplification
        // still applies until the whole engine is disabled.
        assertFalse(InemoDynamicEngine.shouldThrottleParticle());
        assertTrue(InemoDynamicEngine.shouldSimplifyAnimations(300));
        InemoDynamicEngine.setEnabled(false);
        assertFalse(InemoDynamicEngine.shouldSimplifyAnimations(300));
    }
}
