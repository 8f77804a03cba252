// Stand-in for NeoForge 21.1, which no registry here serves: only what GarroDex and the stand-in start use.
package net.neoforged.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks the class the loader constructs for the mod with this id. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Mod {
    /**
     * Lacks the dist element of NeoForge's annotation, which limits a mod to sides.
     */
    String value();
}
