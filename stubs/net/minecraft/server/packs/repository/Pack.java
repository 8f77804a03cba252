// Stand-in for Minecraft 1.21.1, which no registry here serves: only what GarroDex and the stand-in start use.
package net.minecraft.server.packs.repository;

import net.minecraft.network.chat.Component;

public class Pack {
    private final String id;
    private final Component title;

    public Pack(String id, Component title) {
        this.id = id;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public Component getTitle() {
        return title;
    }
}
