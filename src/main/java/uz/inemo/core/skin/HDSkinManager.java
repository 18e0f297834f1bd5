/*
 * Keeps the player's skin under .inemo/skins in the user's home folder: the full-size upload as
 * current_skin_hd.png and a 64x64 copy as current_skin.png. init creates the folder and, when the
 * 64x64 copy already exists, reads its size from the PNG header. applySkin validates a new image,
 * writes both files and can also copy it into a game directory along with a resource pack that
 * puts it in place of the default player textures. cycleNextSkin steps through the other PNG files
 * in the folder and applies each in turn. Size, HD flag and last-change time live in volatile
 * fields read by the getters; the writers are synchronized.
 */
package uz.inemo.core.skin;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class HDSkinManager {
    private final Path skinsDir;
    private final Path currentSkinPath;
    private final Path currentHDSkinPath;
    
    private volatile int currentWidth = 64;
    private volatile int currentHeight = 64;
    private volatile boolean isHD = false;
    /**
     * Milliseconds of the last successful applySkin; stays 0 until then, since init does not set
     * it.
     */
    private volatile long lastModifiedTime = 0;

    /**
     * Only computes paths; nothing is created on disk until init. A missing user.home falls back
     * to the working directory.
     */
    public HDSkinManager() {
        String home = System.getProperty("user.home", ".");
        skinsDir = Paths.get(home, ".inemo", "skins");
        currentSkinPath = skinsDir.resolve("current_skin.png");
        currentHDSkinPath = skinsDir.resolve("current_skin_hd.png");
    }

    public void init() {
        try {
            Files.createDirectories(skinsDir);
            // Mavjud skin bo'lsa, uning o'lchamlarini o'qiymiz
            if (Files.exists(currentSkinPath)) {
                // Fills size and HD flag from the saved copy; without it the fields keep their
                // 64x64, non-HD defaults.
                inspectSkin(currentSkinPath);
            }
            System.out.println("[iNEMO HD Skin] Skin boshqaruvchisi tayyor (Papka: " + skinsDir + ")");
        } catch (Exception e) {
            System.err.println("[iNEMO HD Skin] Ishga tushirishda ogohlantirish: " + e.getMessage());
        }
    }

    /**
     * Yangi HD skinni o'rnatadi va 64x64 nusxasini tayyorlaydi
     */
    public synchronized boolean applySkin(File sourceFile) {
        // A null game directory skips the game-folder copy and the resource pack.
        return applySkin(sourceFile, null);
    }
    
    public synchronized boolean applySkin(File sourceFile, File gameDir) {
        if (sourceFile == null || !sourceFile.exists()) return false;

        try {
            BufferedImage img = ImageIO.read(sourceFile);
            if (img == null) {
                System.err.println("[iNEMO HD Skin] Noto'g'ri rasm formati: " + sourceFile.getName());
                return false;
            }

            int w = img.getWidth();
            int h = img.getHeight();
            
            // Ruxsat etilgan nisbatlar: kvadrat yoki eni balandligidan 2 baravar
            boolean validFormat = (w == h) || (w == 2 * h);
            if (!validFormat) {
                System.err.println("[iNEMO HD Skin] Noto'g'ri o'lcham nisbati: " + w + "x" + h);
                return false;
            }

            // Asl HD faylni saqlaymiz
            Files.copy(sourceFile.toPath(), currentHDSkinPath, StandardCopyOption.REPLACE_EXISTING);

            // "current_skin.png" ni 64x64 qilib kichraytiramiz
            if (w == 64 && h == 64) {
                Files.copy(sourceFile.toPath(), currentSkinPath, StandardCopyOption.REPLACE_EXISTING);
            } else {
                BufferedImage downscaled = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g = downscaled.createGraphics();
                g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
                // Scaled to 64 wide with its shape kept, so a 2:1 legacy skin fills the top half.
                g.drawImage(img, 0, 0, 64, 64 * h / w, null);
                g.dispose();
                ImageIO.write(downscaled, "PNG", currentSkinPath.toFile());
            }

            // O'yin papkasiga skin nusxasini va resurs to'plamini ham yozamiz
            if (gameDir != null) {
                try {
                    Path targetResourcePath = new File(gameDir, "skin.png").toPath();
                    Files.copy(sourceFile.toPath(), targetResourcePath, StandardCopyOption.REPLACE_EXISTING);
                    // Resource pack arxivini ham yaratamiz
                    writeSkinResourcePack(Files.readAllBytes(sourceFile.toPath()), gameDir);
                } catch (Throwable ignored) {}
            }

            // Set only once both files are written, so a failed copy leaves the old skin's values.
            this.currentWidth = w;
            this.currentHeight = h;
            // HD is decided by width alone: a 128x64 image counts as HD, a 64x64 or 64x32 one does
            // not.
            this.isHD = (w >= 128);
            this.lastModifiedTime = System.currentTimeMillis();
            System.out.println("[iNEMO HD Skin] Yangi skin o'yinga kiritildi: " + sourceFile.getName() + " (" + w + "x" + h + ", HD=" + isHD + ")");
            return true;
        } catch (IOException e) {
            System.err.println("[iNEMO HD Skin] Skinni o'rnatishda xatolik: " + e.getMessage());
            return false;
        }
    }

    /**
     * Standart o'yinchi teksturalarini berilgan skin bilan almashtiruvchi resurs to'plamini yaratadi
     */
    private void writeSkinResourcePack(byte[] skinData, File gameDir) {
        if (skinData == null || gameDir == null) return;
        try {
            File packDir = new File(gameDir, "resourcepacks");
            if (!packDir.exists()) packDir.mkdirs();
            File packFile = new File(packDir, "inemo_skin_pack.zip");
            
            // The metadata declares a pack format, a supported range of 15 to 99 and the
            // description shown for the pack.
            String mcmeta = "{\"pack\":{\"pack_format\":75,\"supported_formats\":[15,99],\"min_format\":15,\"max_format\":99,\"description\":\"iNEMO Client Custom Skin\"}}";
            String[] supportedSkins = new String[] { "steve", "alex", "ari", "efe", "kai", "makena", "noor", "sunny", "zuri" };
            
            // FileOutputStream replaces any earlier zip, so the pack only ever holds the latest
            // skin.
            try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(packFile))) {
                zos.putNextEntry(new ZipEntry("pack.mcmeta"));
                zos.write(mcmeta.getBytes(StandardCharsets.UTF_8));
                zos.closeEntry();
                
                String[] variants = new String[] { "wide", "slim" };
                // Each of the nine names is written under both wide and slim, giving 18 entries,
                // plus two older-path textures after this loop, so the archive holds 21 entries
                // counting pack.mcmeta.
                for (String variant : variants) {
                    for (String sk : supportedSkins) {
                        zos.putNextEntry(new ZipEntry("assets/minecraft/textures/entity/player/" + variant + "/" + sk + ".png"));
                        zos.write(skinData);
                        zos.closeEntry();
                    }
                }
                
                String[] classics = new String[] { "steve.png", "alex.png" };
                for (String classic : classics) {
                    zos.putNextEntry(new ZipEntry("assets/minecraft/textures/entity/" + classic));
                    zos.write(skinData);
                    zos.closeEntry();
                }
            }
        } catch (Throwable ex) {
            System.err.println("[iNEMO HD Skin] Resource pack yozishda xato: " + ex.getMessage());
        }
    }

    private void inspectSkin(Path path) {
        try (InputStream is = Files.newInputStream(path)) {
            byte[] header = new byte[24];
            int bytesRead = 0;
            // read may return fewer bytes than asked, so the loop keeps reading until 24 bytes
            // arrive or the stream ends.
            while (bytesRead < 24) {
                int read = is.read(header, bytesRead, 24 - bytesRead);
                if (read < 0) break;
                bytesRead += read;
            }
            // PNG headerni tekshirish (IHDR bloklari WIDTH va HEIGHT 16, 20 baytlarda yotibdi)
            if (bytesRead == 24 && (header[0] & 0xFF) == 0x89 && header[1] == 'P' && header[2] == 'N' && header[3] == 'G') {
                // Example: bytes 00 00 00 80 give 128. A value with the top bit set becomes
                // negative and is dropped by the check below, as is zero.
                int w = (header[16] & 0xFF) << 24 | (header[17] & 0xFF) << 16 | (header[18] & 0xFF) << 8 | (header[19] & 0xFF);
                int h = (header[20] & 0xFF) << 24 | (header[21] & 0xFF) << 16 | (header[22] & 0xFF) << 8 | (header[23] & 0xFF);
                if (w > 0 && h > 0) {
                    this.currentWidth = w;
                    this.currentHeight = h;
                    this.isHD = (w >= 128);
                }
            }
        } catch (Throwable ignored) {}
    }

    // Getterlar
    public int getCurrentWidth() { return currentWidth; }
    public int getCurrentHeight() { return currentHeight; }
    public boolean isHD() { return isHD; }
    public long getLastModifiedTime() { return lastModifiedTime; }
    public Path getCurrentSkinPath() { return currentSkinPath; }
    public Path getCurrentHDSkinPath() { return currentHDSkinPath; }
    /**
     * Index of the file last chosen by cycleNextSkin; read and written only inside that
     * synchronized method.
     */
    private int skinIndex = 0;
    
    public synchronized String cycleNextSkin() {
        try {
            // The two managed copies are excluded, so applying a skin never puts its own output
            // into the rotation; listFiles returns null when the folder is missing, which is
            // handled below.
            File[] files = skinsDir.toFile().listFiles((dir, name) -> {
                return name.toLowerCase().endsWith(".png") && !name.equals("current_skin.png") && !name.equals("current_skin_hd.png");
            });
            if (files == null || files.length == 0) return "Standart Steve";
            
            // Advances before picking, so with three files the first call takes index 1, then 2,
            // then 0; if files were removed, the modulo keeps the index in range.
            skinIndex = (skinIndex + 1) % files.length;
            File file = files[skinIndex];
            
            // Uses the one-argument applySkin, so cycling updates only the skins folder and never
            // a game directory.
            if (this.applySkin(file)) {
                // For example cool_skin_hd.png becomes cool skin and is returned as Cool skin
                // (HD); a file named just .png leaves an empty name, substring throws, and the
                // catch returns Standart Skin.
                String name = file.getName().replace(".png", "").replace("_hd", "").replace("_", " ");
                return name.substring(0, 1).toUpperCase() + name.substring(1) + " (HD)";
            }
            return "Standart Skin";
        } catch (Throwable t) {
            System.err.println("[iNEMO HD Skin] cycleNextSkin ogohlantirish: " + t);
            return "Standart Skin";
        }
    }
}
