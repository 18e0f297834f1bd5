/*
 * Holds the singleton that switches the four render modules on and off, saves their flags to a
 * small JSON file and gathers their counters into one report. init fixes the config path under the
 * given directory and loads it. Until init runs, configFile is null and every setter changes only
 * the module flags without writing. Each setter sets the module flag and then rewrites the whole
 * file from the modules' current state.
 */
package uz.inemo.core.render;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * iNEMO Turbo Engine Main Bridge
 *
 * Render optimizatsiya modullarini (FastMath, FrustumCuller, GLOptimizer, DynamicEngine)
 * boshqaruvchi va ularning sozlamalarini saqlovchi markaziy klass.
 */
public final class InemoTurboEngine {

    private static final InemoTurboEngine INSTANCE = new InemoTurboEngine();

    private volatile boolean masterEnabled = true;
    private File configFile = null;

    private InemoTurboEngine() {
    }

    public static InemoTurboEngine getInstance() {
        return INSTANCE;
    }

    /**
     * Konfiguratsiyani sozlash va dvigatelni yuklash.
     */
    public void init(File gameDir) {
        if (gameDir != null) {
            File configDir = new File(gameDir, "config");
            // The result of mkdirs is not checked; a directory that still does not exist shows up
            // later as a logged write error.
            if (!configDir.exists()) {
                configDir.mkdirs();
            }
            this.configFile = new File(configDir, "inemo-render-options.json");
            loadConfig();
        }
        System.out.println("[iNEMO Turbo Engine] 0-dan yaratilgan xususiy rendering dvigateli faollashtirildi!");
    }

    public boolean isMasterEnabled() {
        return masterEnabled;
    }

    public void setMasterEnabled(boolean enabled) {
        this.masterEnabled = enabled;
        // The master switch overwrites each module's own flag, so turning it back on also
        // re-enables modules that were switched off one by one.
        InemoFastMath.setEnabled(enabled);
        InemoFrustumCuller.setEnabled(enabled);
        InemoGLOptimizer.setEnabled(enabled);
        InemoDynamicEngine.setEnabled(enabled);
        saveConfig();
    }

    public void setFrustumCulling(boolean enabled) {
        InemoFrustumCuller.setEnabled(enabled);
        saveConfig();
    }

    public void setFastMath(boolean enabled) {
        InemoFastMath.setEnabled(enabled);
        saveConfig();
    }

    public void setGLOptimizer(boolean enabled) {
        InemoGLOptimizer.setEnabled(enabled);
        saveConfig();
    }

    public void setDynamicBalance(boolean enabled) {
        InemoDynamicEngine.setEnabled(enabled);
        saveConfig();
    }

    /**
     * Diagnostika yig'ma hisoboti.
     */
    public String getDiagnosticReport() {
        // The counters are totals since the classes loaded, not per frame; Latency is the dynamic
        // engine's latest 60-frame average in milliseconds.
        long entities = InemoFrustumCuller.getCulledEntities();
        long tiles = InemoFrustumCuller.getCulledTileEntities();
        long glSaved = InemoGLOptimizer.getSuppressedCalls();
        long mathOps = InemoFastMath.getMathOpsSaved();
        float avgMs = InemoDynamicEngine.getAverageFrameTimeMs();

        return String.format(
                "iNEMO Turbo: %s | Culled Ent: %d | Culled Tiles: %d | GL Saved: %d | Math LUT: %d | Latency: %.1fms",
                masterEnabled ? "ACTIVE" : "OFF", entities, tiles, glSaved, mathOps, avgMs
        );
    }

    /**
     * Jami ko'rishdan chiqarib tashlangan mobajci soni.
     */
    public long getTotalCulledObjects() {
        return InemoFrustumCuller.getCulledEntities() + InemoFrustumCuller.getCulledTileEntities();
    }

    public long getSuppressedGLCalls() {
        return InemoGLOptimizer.getSuppressedCalls();
    }

    public long getFastMathOps() {
        return InemoFastMath.getMathOpsSaved();
    }

    /**
     * Konfiguratsiyani o'qish.
     */
    public void loadConfig() {
        // With no path set or no file yet, there is nothing to read, and every module keeps its
        // default of enabled.
        if (configFile == null || !configFile.exists()) return;
        try (FileInputStream fis = new FileInputStream(configFile)) {
            byte[] data = fis.readAllBytes();
            String content = new String(data, StandardCharsets.UTF_8);
            
            // Matching is by exact substring with one space after the colon, the format saveConfig
            // writes. Loading can only turn features off; a true value or any other spelling
            // leaves a module as it is. setMasterEnabled here also rewrites the file mid-load, but
            // the checks below still read the original content held in memory.
            if (content.contains("\"master_enabled\": false")) setMasterEnabled(false);
            if (content.contains("\"frustum_culling\": false")) InemoFrustumCuller.setEnabled(false);
            if (content.contains("\"fast_math\": false")) InemoFastMath.setEnabled(false);
            if (content.contains("\"gl_optimizer\": false")) InemoGLOptimizer.setEnabled(false);
            if (content.contains("\"dynamic_balance\": false")) InemoDynamicEngine.setEnabled(false);
        } catch (Throwable e) {
            // Any read error is logged and the current flags stay.
            System.err.println("[iNEMO Turbo Engine] Konfiguratsiyani o'qishda xatolik: " + e.getMessage());
        }
    }

    public void saveConfig() {
        if (configFile == null) return;
        // FileOutputStream truncates the file, so each save replaces it completely.
        try (FileOutputStream fos = new FileOutputStream(configFile)) {
            // The booleans concatenate as true or false, matching the patterns loadConfig searches
            // for.
            String json = "{\n" +
                    "  \"engine\": \"iNEMO Turbo Engine v26.3\",\n" +
                    "  \"master_enabled\": " + masterEnabled + ",\n" +
                    "  \"frustum_culling\": " + InemoFrustumCuller.isEnabled() + ",\n" +
                    "  \"fast_math\": " + InemoFastMath.isEnabled() + ",\n" +
                    "  \"gl_optimizer\": " + InemoGLOptimizer.isEnabled() + ",\n" +
                    "  \"dynamic_balance\": " + InemoDynamicEngine.isEnabled() + ",\n" +
                    "  \"adaptive_particles\": " + InemoDynamicEngine.isAdaptiveParticles() + "\n" +
                    "}\n";
            fos.write(json.getBytes(StandardCharsets.UTF_8));
        } catch (Throwable e) {
            // Write errors are only logged, so after a failed save the in-memory flags are changed
            // but not saved to disk.
            System.err.println("[iNEMO Turbo Engine] Konfiguratsiyani saqlashda xatolik: " + e.getMessage());
        }
    }
}
