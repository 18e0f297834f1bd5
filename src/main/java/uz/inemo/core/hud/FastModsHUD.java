/*
 * Holds the client's HUD and PvP on/off flags plus a few numeric readings, and keeps the flags in
 * a properties file under the user's home directory. Flags are loaded through loadDefaults or
 * loadFromFile and changed through single setters or updateFromMap. Each change is written
 * straight back with saveToFile. toMap exports the whole state, numbers included, as a plain map.
 * Fields are volatile so other threads see each write, and the file methods and updateFromMap are
 * synchronized on the instance so that loads, bulk updates and saves don't interleave.
 */
package uz.inemo.core.hud;

import java.util.HashMap;
import java.util.Map;

/**
 * iNEMO Client Fast Mods HUD Settings & Render settings
 * HUD va PvP sozlamalarini boshqarish va faylga saqlash.
 */
public class FastModsHUD {

    /**
     * These initial values apply until a file or map overrides them; only these twelve flags are
     * persisted.
     */
    private volatile boolean cps = true;
    private volatile boolean keystrokes = true;
    private volatile boolean armor = true;
    private volatile boolean coords = true;
    private volatile boolean fullbright = true;
    private volatile boolean crosshair = false;
    private volatile boolean motionblur = false;
    private volatile boolean fps = true;
    private volatile boolean zoom = true;
    private volatile boolean hitboxes = false;
    private volatile boolean chunks = false;
    private volatile boolean tooltips = false;

    /**
     * Runtime readings that toMap exports but that are never written to or read from the settings
     * file.
     */
    private volatile int leftCps = 0;
    private volatile int rightCps = 0;
    private volatile int pingMs = 2;

    /**
     * Resolves to user.home/.inemo/hud_settings.properties, using "." as the base when user.home
     * is unset; the path is rebuilt on every call.
     */
    private java.nio.file.Path getConfigPath() {
        return java.nio.file.Paths.get(System.getProperty("user.home", "."), ".inemo", "hud_settings.properties");
    }

    /**
     * Resets the twelve flags to their starting values and then overlays the saved file, so any
     * value stored on disk wins over these defaults.
     */
    public void loadDefaults() {
        this.cps = true;
        this.keystrokes = true;
        this.armor = true;
        this.coords = true;
        this.fullbright = true;
        this.crosshair = false;
        this.motionblur = false;
        this.fps = true;
        this.zoom = true;
        this.hitboxes = false;
        this.chunks = false;
        this.tooltips = false;
        loadFromFile();
    }

    public synchronized void loadFromFile() {
        java.nio.file.Path path = getConfigPath();
        // A missing file is not an error: the method returns and leaves every flag untouched.
        if (!java.nio.file.Files.exists(path)) return;

        try (java.io.FileInputStream in = new java.io.FileInputStream(path.toFile())) {
            java.util.Properties props = new java.util.Properties();
            props.load(in);

            // A key absent from the file leaves its field as it is; a present key becomes true
            // only for the text "true" in any letter case, so cps=yes or an empty value turns cps
            // off.
            if (props.containsKey("cps")) cps = Boolean.parseBoolean(props.getProperty("cps"));
            if (props.containsKey("keystrokes")) keystrokes = Boolean.parseBoolean(props.getProperty("keystrokes"));
            if (props.containsKey("armor")) armor = Boolean.parseBoolean(props.getProperty("armor"));
            if (props.containsKey("coords")) coords = Boolean.parseBoolean(props.getProperty("coords"));
            if (props.containsKey("fullbright")) fullbright = Boolean.parseBoolean(props.getProperty("fullbright"));
            if (props.containsKey("crosshair")) crosshair = Boolean.parseBoolean(props.getProperty("crosshair"));
            if (props.containsKey("motionblur")) motionblur = Boolean.parseBoolean(props.getProperty("motionblur"));
            if (props.containsKey("fps")) fps = Boolean.parseBoolean(props.getProperty("fps"));
            if (props.containsKey("zoom")) zoom = Boolean.parseBoolean(props.getProperty("zoom"));
            if (props.containsKey("hitboxes")) hitboxes = Boolean.parseBoolean(props.getProperty("hitboxes"));
            if (props.containsKey("chunks")) chunks = Boolean.parseBoolean(props.getProperty("chunks"));
            if (props.containsKey("tooltips")) tooltips = Boolean.parseBoolean(props.getProperty("tooltips"));

            System.out.println("[iNEMO Fast Mods] Saqlangan HUD sozlamalari yuklandi.");
        } catch (Throwable e) {
            System.err.println("[iNEMO Fast Mods] Sozlamalarni o'qishda xatolik: " + e.getMessage());
        }
    }

    public synchronized void saveToFile() {
        try {
            java.nio.file.Path path = getConfigPath();
            // Creates the .inemo directory on first save; the null check guards the case of a path
            // with no parent.
            if (path.getParent() != null) {
                java.nio.file.Files.createDirectories(path.getParent());
            }

            // All twelve flags are written every time, so the file mirrors the full flag state
            // rather than only the key that changed.
            java.util.Properties props = new java.util.Properties();
            props.setProperty("cps", String.valueOf(cps));
            props.setProperty("keystrokes", String.valueOf(keystrokes));
            props.setProperty("armor", String.valueOf(armor));
            props.setProperty("coords", String.valueOf(coords));
            props.setProperty("fullbright", String.valueOf(fullbright));
            props.setProperty("crosshair", String.valueOf(crosshair));
            props.setProperty("motionblur", String.valueOf(motionblur));
            props.setProperty("fps", String.valueOf(fps));
            props.setProperty("zoom", String.valueOf(zoom));
            props.setProperty("hitboxes", String.valueOf(hitboxes));
            props.setProperty("chunks", String.valueOf(chunks));
            props.setProperty("tooltips", String.valueOf(tooltips));

            // FileOutputStream truncates the existing file before store writes it, and the header
            // string becomes a comment line at the top.
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(path.toFile())) {
                props.store(out, "iNEMO Client HUD & PvP Settings");
            }
        } catch (Throwable e) {
            // Errors from creating the directory or writing the file are only logged, and the
            // in-memory flags keep their new values even when the save fails.
            System.err.println("[iNEMO Fast Mods] Sozlamalarni saqlashda xatolik: " + e.getMessage());
        }
    }

    /**
     * Applies a partial update in which only keys present in the map change. Each value is turned
     * to text with String.valueOf, so Boolean.TRUE and "TRUE" both give true, while a null value
     * or any other text gives false. A null map returns without saving.
     */
    public synchronized void updateFromMap(Map<String, Object> map) {
        if (map == null) return;

        if (map.containsKey("cps")) cps = Boolean.parseBoolean(String.valueOf(map.get("cps")));
        if (map.containsKey("keystrokes")) keystrokes = Boolean.parseBoolean(String.valueOf(map.get("keystrokes")));
        if (map.containsKey("armor")) armor = Boolean.parseBoolean(String.valueOf(map.get("armor")));
        if (map.containsKey("coords")) coords = Boolean.parseBoolean(String.valueOf(map.get("coords")));
        if (map.containsKey("fullbright")) fullbright = Boolean.parseBoolean(String.valueOf(map.get("fullbright")));
        if (map.containsKey("crosshair")) crosshair = Boolean.parseBoolean(String.valueOf(map.get("crosshair")));
        if (map.containsKey("motionblur")) motionblur = Boolean.parseBoolean(String.valueOf(map.get("motionblur")));
        if (map.containsKey("fps")) fps = Boolean.parseBoolean(String.valueOf(map.get("fps")));
        if (map.containsKey("zoom")) zoom = Boolean.parseBoolean(String.valueOf(map.get("zoom")));
        if (map.containsKey("hitboxes")) hitboxes = Boolean.parseBoolean(String.valueOf(map.get("hitboxes")));
        if (map.containsKey("chunks")) chunks = Boolean.parseBoolean(String.valueOf(map.get("chunks")));
        if (map.containsKey("tooltips")) tooltips = Boolean.parseBoolean(String.valueOf(map.get("tooltips")));

        // One save after all keys are applied, unlike the setters, which write once per flag; it
        // writes even when the map held no known key.
        saveToFile(); // O'zgarishlarni avtomatik saqlash
        System.out.println("[iNEMO Fast Mods] HUD sozlamalari yangilandi va saqlandi.");
    }

    /**
     * Builds a new HashMap on each call holding boxed Boolean and Integer values; passing it back
     * to updateFromMap changes only the twelve flags, because the three numeric keys are not read
     * there.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("cps", cps);
        map.put("keystrokes", keystrokes);
        map.put("armor", armor);
        map.put("coords", coords);
        map.put("fullbright", fullbright);
        map.put("crosshair", crosshair);
        map.put("motionblur", motionblur);
        map.put("fps", fps);
        map.put("zoom", zoom);
        map.put("hitboxes", hitboxes);
        map.put("chunks", chunks);
        map.put("tooltips", tooltips);
        map.put("leftCps", leftCps);
        map.put("rightCps", rightCps);
        map.put("pingMs", pingMs);
        return map;
    }

    /**
     * Each setter assigns its field and then rewrites the whole file, so setting three flags in a
     * row causes three file writes; the getters just read the volatile field.
     */
    public boolean isCps() { return cps; }
    public void setCps(boolean v) { cps = v; saveToFile(); }
    public boolean isKeystrokes() { return keystrokes; }
    public void setKeystrokes(boolean v) { keystrokes = v; saveToFile(); }
    public boolean isArmor() { return armor; }
    public void setArmor(boolean v) { armor = v; saveToFile(); }
    public boolean isCoords() { return coords; }
    public void setCoords(boolean v) { coords = v; saveToFile(); }
    public boolean isFullbright() { return fullbright; }
    public void setFullbright(boolean v) { fullbright = v; saveToFile(); }
    public boolean isCrosshair() { return crosshair; }
    public void setCrosshair(boolean v) { crosshair = v; saveToFile(); }
    public boolean isMotionblur() { return motionblur; }
    public void setMotionblur(boolean v) { motionblur = v; saveToFile(); }
    public boolean isFps() { return fps; }
    public void setFps(boolean v) { fps = v; saveToFile(); }
    public boolean isZoom() { return zoom; }
    public void setZoom(boolean v) { zoom = v; saveToFile(); }
    public boolean isHitboxes() { return hitboxes; }
    public void setHitboxes(boolean v) { hitboxes = v; saveToFile(); }
    public boolean isChunks() { return chunks; }
    public void setChunks(boolean v) { chunks = v; saveToFile(); }
    public boolean isTooltips() { return tooltips; }
    public void setTooltips(boolean v) { tooltips = v; saveToFile(); }

    /**
     * Updates pingMs without saving, since the value is not part of the settings file.
     */
    public void setPingMs(int v) { pingMs = v; }
    public int getPingMs() { return pingMs; }
}
