// Stand-in for Minecraft 1.21.1, which no registry here serves: only what GarroDex and the stand-in start use.
package net.minecraft.client.multiplayer;

/** The local player's connection to the integrated server. */
public class ClientPacketListener {
}
