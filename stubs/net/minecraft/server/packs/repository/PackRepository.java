// Stand-in for Minecraft 1.21.1, which no registry here serves: only what GarroDex and the stand-in start use.
package net.minecraft.server.packs.repository;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;

import net.minecraft.network.chat.Component;

/** The built-in "vanilla" pack and a "file/NAME" pack for each entry of the resource pack folder. */
public class PackRepository {
    private final Path packsDir;
    private List<String> selected = List.of("vanilla");

    public PackRepository(Path packsDir) {
        this.packsDir = packsDir;
    }

    public Pack getPack(String id) {
        if (id.equals("vanilla")) return new Pack(id, Component.literal("Default"));
        if (id.startsWith("file/") && Files.exists(packsDir.resolve(id.substring(5))))
            return new Pack(id, Component.literal(id.substring(5)));
        return null;
    }

    public Collection<String> getSelectedIds() {
        return selected;
    }

    /**
     * Vanilla, if left out, stays out, unlike Minecraft, which puts required packs back.
     */
    public void setSelected(Collection<String> ids) {
        selected = ids.stream().filter(id -> getPack(id) != null).toList();
    }
}
