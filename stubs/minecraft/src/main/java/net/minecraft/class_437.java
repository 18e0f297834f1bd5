/*
 * Stand-in for Minecraft's Screen (intermediary net.minecraft.class_437), not game code: a dimmed
 * background with the screen's title, drawn over the HUD.
 */
package net.minecraft;

public class class_437 {
    private final String title;

    public class_437(String title) {
        this.title = title;
    }

    /** Render. */
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        class_310 client = class_310.method_1551();
        int width = client.method_22683().method_4486();
        int height = client.method_22683().method_4502();
        context.method_25294(0, 0, width, height, 0x90101010);
        int titleWidth = client.field_1772.method_1727(title);
        context.method_51433(client.field_1772, title, (width - titleWidth) / 2, height / 3, 0xFFFFFFFF, true);
    }
}
