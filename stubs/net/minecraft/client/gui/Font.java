// Stand-in for Minecraft 1.21.1, which no registry here serves: only what GarroDex and the stand-in start use.
package net.minecraft.client.gui;

/** A fixed-width font: six units a character, formatting codes none. */
public class Font {
    public final int lineHeight = 9;

    public int width(String text) {
        return text.replaceAll("§.", "").length() * 6;
    }

    public String plainSubstrByWidth(String text, int maxWidth) {
        while (width(text) > maxWidth) text = text.substring(0, text.length() - 1);
        return text;
    }
}
