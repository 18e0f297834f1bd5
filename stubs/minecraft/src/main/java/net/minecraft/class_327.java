/*
 * Stand-in for Minecraft's TextRenderer (intermediary net.minecraft.class_327), not game code: a
 * small sans-serif AWT font at GUI scale. Formatting codes (section sign and one character) are
 * not drawn and take no width. The font is made on first use, so building the client does not
 * start AWT (which fixes the headless setting) before the mods have run.
 */
package net.minecraft;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class class_327 {
    private Font font;
    private FontMetrics metrics;

    /** Width of the text in GUI pixels. */
    public int method_1727(String text) {
        return metrics().stringWidth(strip(text));
    }

    synchronized FontMetrics metrics() {
        if (metrics == null) {
            font = new Font(Font.SANS_SERIF, Font.PLAIN, 8);
            Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
            metrics = g.getFontMetrics(font);
            g.dispose();
        }
        return metrics;
    }

    Font font() {
        metrics();
        return font;
    }

    static String strip(String text) {
        return text == null ? "" : text.replaceAll("\u00a7.", "");
    }
}
