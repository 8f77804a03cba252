// Stand-in for NeoForge 21.1, which no registry here serves: only what GarroDex and the stand-in start use.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR("."),
    MODSDIR("mods"),
    CONFIGDIR("config");

    private final String relative;
    private Path absolute;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    /**
     * Creates no folders, unlike NeoForge, which makes missing directories such as mods and
     * config.
     */
    public static void loadAbsolutePaths(Path rootPath) {
        for (FMLPaths path : values())
            path.absolute = rootPath.resolve(path.relative).toAbsolutePath().normalize();
    }

    public Path get() {
        return absolute;
    }
}
