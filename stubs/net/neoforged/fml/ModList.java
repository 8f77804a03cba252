// Stand-in for NeoForge 21.1, which no registry here serves: only what GarroDex and the stand-in start use.
package net.neoforged.fml;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.maven.artifact.versioning.ArtifactVersion;
import org.apache.maven.artifact.versioning.DefaultArtifactVersion;

import net.neoforged.neoforgespi.language.IModFileInfo;
import net.neoforged.neoforgespi.language.IModInfo;
import net.neoforged.neoforgespi.locating.IModFile;

/** The mods of the jars in the mods folder, each read from its META-INF/neoforge.mods.toml. */
public final class ModList {
    private static final Pattern KEY = Pattern.compile("(\\w+)\\s*=\\s*\"([^\"]*)\"");
    private static ModList instance;
    private final List<ModFile> mods = new ArrayList<>();

    /** One mod of a jar; the jar is its mod file. */
    public record ModFile(String getModId, ArtifactVersion getVersion, Path getFilePath)
            implements IModInfo, IModFileInfo, IModFile {
        @Override
        public IModFile getFile() {
            return this;
        }
    }

    public static ModList get() {
        return instance;
    }

    public static ModList load(Path modsDir) throws IOException {
        instance = new ModList();
        if (!Files.isDirectory(modsDir)) return instance;
        try (Stream<Path> files = Files.list(modsDir)) {
            for (Path jar : files.filter(f -> f.toString().endsWith(".jar")).sorted().toList()) {
                try (ZipFile zip = new ZipFile(jar.toFile())) {
                    ZipEntry toml = zip.getEntry("META-INF/neoforge.mods.toml");
                    if (toml == null) continue;
                    String section = "";
                    Map<String, String> entry = null;
                    String text = new String(zip.getInputStream(toml).readAllBytes(), StandardCharsets.UTF_8);
                    // Unlike NeoForge, which parses the file as TOML, only whole lines of the form
                    // key = "value" count here. A value in single quotes or followed by a #
                    // comment is skipped, and a placeholder such as ${file.jarVersion} stays as
                    // literal text instead of being filled in from the jar.
                    for (String line : text.split("\\R")) {
                        line = line.strip();
                        Matcher m = KEY.matcher(line);
                        if (line.equals("[[mods]]")) {
                            instance.add(entry, jar);
                            entry = new HashMap<>();
                        }
                        if (line.startsWith("[")) section = line;
                        else if (section.equals("[[mods]]") && m.matches()) entry.put(m.group(1), m.group(2));
                    }
                    instance.add(entry, jar);
                }
            }
        }
        return instance;
    }

    private void add(Map<String, String> entry, Path jar) {
        if (entry != null && entry.containsKey("modId"))
            mods.add(new ModFile(entry.get("modId"), new DefaultArtifactVersion(entry.getOrDefault("version", "0")),
                    jar.toAbsolutePath()));
    }

    public List<IModInfo> getMods() {
        return List.copyOf(mods);
    }

    public IModFileInfo getModFileById(String modId) {
        for (ModFile mod : mods)
            if (mod.getModId().equals(modId)) return mod;
        return null;
    }
}
