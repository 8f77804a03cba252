package xyz.garrodex.server;

/** Severity-tagged suspicion result. */
public record SuspicionFlag(Type type, Severity severity, String detail) {

    public enum Type {
        /** A mod is on the denylist or not on an active allowlist. */
        UNKNOWN_MOD,
        /** A mod present now but not in the previous server-side snapshot. */
        MOD_ADDED,
        /** A mod present previously but missing now. */
        MOD_REMOVED,
        /** A resource pack id present now but not previously recorded. */
        PACK_ADDED,
        /** A resource pack id recorded previously but missing now. */
        PACK_REMOVED,
        /** A reported pack failed an active allowlist. */
        SUSPICIOUS_PACK,
    }

    public enum Severity { INFO, WARN, HIGH }

    /** Human-readable string, e.g. {@code [HIGH] UNKNOWN_MOD: …}. */
    public String describe() {
        // Produces, for example, "[WARN] MOD_ADDED: mod added since last session: foo 1.2". Stored
        // flag lists hold these strings, not the records.
        return "[" + severity + "] " + type + ": " + detail;
    }
}
