// Stand-in for Mojang's Brigadier, which no registry here serves: only what GarroDex and the stand-in start use.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
