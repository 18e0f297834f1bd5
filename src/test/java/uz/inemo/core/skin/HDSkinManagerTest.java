/*
 * Tests HDSkinManager in a temporary home: which PNG sizes are accepted and how each is stored,
 * what is refused, what is written into a game folder, how init reads the saved skin's size, and
 * which files cycleNextSkin steps through. The png helper paints a solid opaque colour over the
 * whole image, so alpha values show which parts of an output image were filled.
 */
package uz.inemo.core.skin;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HDSkinManagerTest {
    @TempDir
    Path home;
    HDSkinManager skins;
    Path skinsDir;

    @BeforeEach
    void init() {
        // This is set before init, so the skins folder becomes .inemo/skins under the temporary
        // home.
        System.setProperty("user.home", home.toString());
        skins = new HDSkinManager();
        skins.init();
        skinsDir = home.resolve(".inemo/skins");
    }

    private File png(Path dir, String name, int width, int height) throws Exception {
        File file = dir.resolve(name).toFile();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics paint = image.getGraphics();
        paint.setColor(new Color(0x123456));
        paint.fillRect(0, 0, width, height);
        ImageIO.write(image, "PNG", file);
        return file;
    }

    @Test
    void anHdSkinIsKeptAndScaledTo64() throws Exception {
        File source = png(home, "big.png", 128, 128);

        // 128x128 counts as HD, and the width reported is the source's 128. The applied skin is
        // scaled to 64 wide, and the original is kept byte for byte as current_skin_hd.png.
        assertTrue(skins.applySkin(source));
        assertTrue(skins.isHD());
        assertEquals(128, skins.getCurrentWidth());
        assertEquals(64, ImageIO.read(skinsDir.resolve("current_skin.png").toFile()).getWidth());
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(skinsDir.resolve("current_skin_hd.png")));
    }

    @Test
    void a64SkinIsCopiedAsItIsAndWideSkinsPass() throws Exception {
        File source = png(home, "plain.png", 64, 64);

        assertTrue(skins.applySkin(source));
        assertFalse(skins.isHD());
        // A plain 64x64 skin is copied unchanged rather than re-encoded.
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(skinsDir.resolve("current_skin.png")));
        // A 2:1 source (128x64) is accepted as HD. It is scaled to 64 wide and fills only the top
        // half, so row 20 is opaque and row 40 is left transparent.
        assertTrue(skins.applySkin(png(home, "wide.png", 128, 64)));
        assertTrue(skins.isHD());
        BufferedImage copy = ImageIO.read(skinsDir.resolve("current_skin.png").toFile());
        assertEquals(0xFF, copy.getRGB(0, 20) >>> 24);
        assertEquals(0, copy.getRGB(0, 40) >>> 24, "a 2:1 skin keeps its shape in the top half");
    }

    @Test
    void otherShapesAndNonImagesAreRefused() throws Exception {
        // 100x60 is neither square nor 2:1. Neither it, a text file named .png nor a missing file
        // is accepted, and none of them writes current_skin.png or sets a modification time.
        assertFalse(skins.applySkin(png(home, "odd.png", 100, 60)));
        File text = home.resolve("notes.png").toFile();
        Files.writeString(text.toPath(), "not an image");
        assertFalse(skins.applySkin(text));
        assertFalse(skins.applySkin(home.resolve("missing.png").toFile()));
        assertFalse(Files.exists(skinsDir.resolve("current_skin.png")));
        assertEquals(0, skins.getLastModifiedTime());
    }

    @Test
    void withAGameFolderTheSkinAndAResourcePackLandThere(@TempDir Path game) throws Exception {
        // With a game folder, the skin is also written there as skin.png, and a 21-entry resource
        // pack is built that includes pack.mcmeta and a slim player texture.
        assertTrue(skins.applySkin(png(home, "big.png", 128, 128), game.toFile()));

        assertTrue(Files.isRegularFile(game.resolve("skin.png")));
        try (ZipFile pack = new ZipFile(game.resolve("resourcepacks/inemo_skin_pack.zip").toFile())) {
            assertEquals(21, pack.size());
            assertNotNull(pack.getEntry("pack.mcmeta"));
            assertNotNull(pack.getEntry("assets/minecraft/textures/entity/player/slim/zuri.png"));
        }
    }

    @Test
    void initReadsTheSavedSkinsSizeFromItsHeader() throws Exception {
        // A 256x128 skin saved earlier makes a new manager's init report that size and HD, without
        // applySkin being called.
        png(skinsDir, "current_skin.png", 256, 128);
        HDSkinManager again = new HDSkinManager();
        again.init();

        assertEquals(256, again.getCurrentWidth());
        assertEquals(128, again.getCurrentHeight());
        assertTrue(again.isHD());
    }

    @Test
    void cycleStepsThroughTheOtherPngsOnly() throws Exception {
        // With no other PNGs in the folder, the default name "Standart Steve" is returned.
        assertEquals("Standart Steve", skins.cycleNextSkin());
        png(skinsDir, "cool_skin_hd.png", 128, 128);
        png(skinsDir, "knight.png", 64, 64);
        // The two current_skin files and readme.txt are not cycled. cool_skin_hd.png loses its _hd
        // and becomes "Cool skin (HD)", and the 64x64 knight.png is still labelled "Knight (HD)".
        png(skinsDir, "current_skin.png", 64, 64);
        png(skinsDir, "current_skin_hd.png", 64, 64);
        Files.writeString(skinsDir.resolve("readme.txt"), "x");

        Set<String> names = new HashSet<>();
        names.add(skins.cycleNextSkin());
        names.add(skins.cycleNextSkin());
        // The order of the two is not fixed, hence the set; a third call wraps round to one of
        // them.
        assertEquals(Set.of("Cool skin (HD)", "Knight (HD)"), names);
        assertTrue(names.contains(skins.cycleNextSkin()));
    }
}
