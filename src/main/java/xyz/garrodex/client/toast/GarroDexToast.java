/*
 * Shows a GarroDex alert as a client toast. push builds one and hands it to the game's toast list,
 * which calls render each frame. render draws a dark panel with a severity-coloured left bar, the
 * coloured title and white text, and returns SHOW until five seconds after the toast became
 * visible. The width is fixed once, at construction.
 */
package xyz.garrodex.client.toast;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.client.gui.components.toasts.ToastComponent;

/** Alert toast: title and one line of text, coloured by severity (0=info 1=warn 2=high). */
public final class GarroDexToast implements Toast {
    private static final long DISPLAY_TIME_MS = 5000L;
    private static final int MAX_WIDTH = 320;
    /** Same colours as the inspect screen's flag lines. */
    private static final int[] SEVERITY_COLORS = {0xFFAAAAAA, 0xFFFFAA00, 0xFFFF5555};

    private final int color;
    private final String title;
    private final String text;
    private final int width;

    private GarroDexToast(int severity, String title, String text) {
        // Out-of-range severities are clamped to the ends: -1 gives the info grey, 5 the high red.
        this.color = SEVERITY_COLORS[Math.max(0, Math.min(severity, SEVERITY_COLORS.length - 1))];
        this.title = title;
        this.text = text;
        Font font = Minecraft.getInstance().font;
        // Wider string plus 14 of padding, held between 160 and 320: a 100-wide title gives 160, a
        // 400-wide text 320. Needs a running client, as it reads the font from
        // Minecraft.getInstance().
        this.width = Math.min(MAX_WIDTH, Math.max(160, 14 + Math.max(font.width(title), font.width(text))));
    }

    public static void push(int severity, String title, String text) {
        Minecraft.getInstance().getToasts().addToast(new GarroDexToast(severity, title, text));
    }

    @Override
    public Visibility render(GuiGraphics gfx, ToastComponent toasts, long timeSinceLastVisible) {
        Font font = toasts.getMinecraft().font;
        gfx.fill(0, 0, width(), height(), 0xF0101018);
        gfx.fill(0, 0, 3, height(), color);
        // Trimmed to width - 12, so a string drawn from x = 8 ends at least 4 short of the edge;
        // longer strings are cut, not wrapped.
        gfx.drawString(font, font.plainSubstrByWidth(title, width - 12), 8, 7, color, false);
        gfx.drawString(font, font.plainSubstrByWidth(text, width - 12), 8, 18, 0xFFFFFFFF, false);
        return timeSinceLastVisible >= DISPLAY_TIME_MS ? Visibility.HIDE : Visibility.SHOW;
    }

    @Override
    public int width() {
        return width;
    }
}
