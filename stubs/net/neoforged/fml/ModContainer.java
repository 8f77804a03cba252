// Stand-in for NeoForge 21.1, which no registry here serves: only what GarroDex and the stand-in start use.
package net.neoforged.fml;

/** What the loader hands a mod's constructor about its own mod. */
public class ModContainer {
}
