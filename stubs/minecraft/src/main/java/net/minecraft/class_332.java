/*
 * Stand-in for Minecraft's DrawContext (intermediary net.minecraft.class_332), not game code: fills
 * and text in GUI coordinates, drawn at the window's GUI scale onto the frame image that the
 * stand-in game shows. Colours are ARGB and blend over what is already drawn.
 */
package net.minecraft;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class class_332 {
    private final Graphics2D graphics;

    public class_332(BufferedImage frame, int scale) {
        graphics = frame.createGraphics();
        graphics.scale(scale, scale);
    }

    /** Fill the rectangle from (x1, y1) to (x2, y2). */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        graphics.setColor(new Color(color, true));
        graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /** Draw text with its top-left corner at (x, y); returns the x where it ends. */
    public int method_51433(class_327 renderer, String text, int x, int y, int color, boolean shadow) {
        String plain = class_327.strip(text);
        int baseline = y + renderer.metrics().getAscent();
        graphics.setFont(renderer.font());
        if (shadow) {
            graphics.setColor(new Color((color & 0xFCFCFC) >> 2 | (color & 0xFF000000), true));
            graphics.drawString(plain, x + 1, baseline + 1);
        }
        graphics.setColor(new Color(color, true));
        graphics.drawString(plain, x, baseline);
        return x + renderer.method_1727(text);
    }

    /** Ends drawing for this frame. */
    public void dispose() {
        graphics.dispose();
    }
}
