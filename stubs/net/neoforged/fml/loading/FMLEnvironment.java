// Stand-in for NeoForge 21.1, which no registry here serves: only what GarroDex and the stand-in start use.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    /** The stand-in is a physical client hosting an integrated server. */
    public static final Dist dist = Dist.CLIENT;

    private FMLEnvironment() {}
}
