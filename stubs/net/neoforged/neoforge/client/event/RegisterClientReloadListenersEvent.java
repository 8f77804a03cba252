// Stand-in for NeoForge 21.1, which no registry here serves: only what GarroDex and the stand-in start use.
package net.neoforged.neoforge.client.event;

import java.util.List;

import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.neoforged.bus.api.Event;

public class RegisterClientReloadListenersEvent extends Event {
    private final List<PreparableReloadListener> reloadListeners;

    public RegisterClientReloadListenersEvent(List<PreparableReloadListener> reloadListeners) {
        this.reloadListeners = reloadListeners;
    }

    public void registerReloadListener(PreparableReloadListener reloadListener) {
        reloadListeners.add(reloadListener);
    }
}
