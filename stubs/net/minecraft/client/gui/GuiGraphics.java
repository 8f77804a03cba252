// Stand-in for Minecraft 1.21.1, which no registry here serves: only what GarroDex and the stand-in start use.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/** Draws in GUI units with Java2D; the text it draws is kept for the console. */
public class GuiGraphics {
    /**
     * Text is drawn in a Java2D monospaced font, not the game's font.
     */
    private static final java.awt.Font AWT_FONT = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 10);
    private static final int[] FORMAT_COLORS = {0x000000, 0x0000AA, 0x00AA00, 0x00AAAA, 0xAA0000, 0xAA00AA,
            0xFFAA00, 0xAAAAAA, 0x555555, 0x5555FF, 0x55FF55, 0x55FFFF, 0xFF5555, 0xFF55FF, 0xFFFF55, 0xFFFFFF};

    private final Graphics2D graphics;
    private final int guiWidth;
    public final List<String> drawn = new ArrayList<>();

    public GuiGraphics(Graphics2D graphics, int guiWidth) {
        this.graphics = graphics;
        this.guiWidth = guiWidth;
        graphics.setFont(AWT_FONT);
    }

    public int guiWidth() {
        return guiWidth;
    }

    public void translate(int x, int y) {
        graphics.translate(x, y);
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
        graphics.setColor(new Color(color, true));
        graphics.fillRect(Math.min(minX, maxX), Math.min(minY, maxY), Math.abs(maxX - minX), Math.abs(maxY - minY));
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text.getString(), x, y, color);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color, true);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        // Each string is also stored with formatting codes stripped, for the console; the game
        // keeps no such record.
        drawn.add(text.replaceAll("§.", ""));
        if ((color & 0xFC000000) == 0) color |= 0xFF000000;
        if (dropShadow) draw(font, text, x + 1, y + 1, color, true);
        return draw(font, text, x, y, color, false);
    }

    /** Draws the text, a formatting code switching its colour; the shadow is the colour at a quarter. */
    private int draw(Font font, String text, int x, int y, int color, boolean shadow) {
        String[] parts = text.split("§", -1);
        int current = color;
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i];
            if (i > 0 && !part.isEmpty()) {
                int code = "0123456789abcdef".indexOf(part.charAt(0));
                // Any code outside 0-f, bold and reset included, restores the base colour; the
                // game keeps the colour for style codes such as bold.
                current = code < 0 ? color : 0xFF000000 | FORMAT_COLORS[code];
                part = part.substring(1);
            }
            graphics.setColor(new Color(shadow ? (current & 0xFF000000) | (current & 0xFCFCFC) >> 2 : current, true));
            graphics.drawString(part, x, y + 8);
            x += font.width(part);
        }
        return x;
    }
}
