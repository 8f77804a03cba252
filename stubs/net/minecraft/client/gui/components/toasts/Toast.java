// Stand-in for Minecraft 1.21.1, which no registry here serves: only what GarroDex and the stand-in start use.
package net.minecraft.client.gui.components.toasts;

import net.minecraft.client.gui.GuiGraphics;

public interface Toast {
    Visibility render(GuiGraphics guiGraphics, ToastComponent toastComponent, long timeSinceLastVisible);

    default int width() {
        return 160;
    }

    default int height() {
        return 32;
    }

    enum Visibility {
        SHOW,
        HIDE
    }
}
