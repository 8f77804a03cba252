// Stand-in for Minecraft 1.21.1, which no registry here serves: only what GarroDex and the stand-in start use.
package net.minecraft.client.gui.components.toasts;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

/** Toasts stack down the right edge until they hide; each is printed on the console when it comes. */
public class ToastComponent {
    private record Shown(Toast toast, long since) {}

    private final Minecraft minecraft;
    private final List<Shown> visible = new ArrayList<>();

    public ToastComponent(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Minecraft getMinecraft() {
        return minecraft;
    }

    public void addToast(Toast toast) {
        visible.add(new Shown(toast, System.currentTimeMillis()));
        GuiGraphics text = new GuiGraphics(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics(), 1);
        toast.render(text, this, 0);
        System.out.println("[TOAST] " + String.join(" | ", text.drawn));
    }

    public void render(GuiGraphics guiGraphics) {
        long now = System.currentTimeMillis();
        int y = 0;
        for (Iterator<Shown> it = visible.iterator(); it.hasNext(); ) {
            Shown shown = it.next();
            int x = guiGraphics.guiWidth() - shown.toast().width();
            guiGraphics.translate(x, y);
            Toast.Visibility visibility = shown.toast().render(guiGraphics, this, now - shown.since());
            guiGraphics.translate(-x, -y);
            if (visibility == Toast.Visibility.HIDE) it.remove();
            else y += shown.toast().height();
        }
    }
}
