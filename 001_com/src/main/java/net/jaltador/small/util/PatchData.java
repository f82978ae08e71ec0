package net.jaltador.small.util;

/**
 * A plug-in or hot patch that the update service offered for download: what it patches (a
 * plug-in bundle or the app), its version and ids, the hash and md5 of its file, and its state.
 */
public class PatchData {
    /** "plugin" for a plug-in bundle, "patch" for an app hot patch. */
    public String type;
    public String bundleName;
    public String name;
    public int appId;
    public int version;
    public int zipId;
    public int patchId;
    public int patchKey;
    public int publish;
    public int stat;
    public String hash;
    public String zipMd5;
}
