// Stand-in for Mojang's Brigadier, which no registry here serves: only what GarroDex and the stand-in start use.
package com.mojang.brigadier.context;

public class CommandContext<S> {
    private final S source;

    public CommandContext(S source) {
        this.source = source;
    }

    public S getSource() {
        return source;
    }
}
