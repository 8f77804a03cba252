// Stand-in for NeoForge 21.1, which no registry here serves: only what GarroDex and the stand-in start use.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER;

    public boolean isClient() {
        return this == CLIENT;
    }
}
