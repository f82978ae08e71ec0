package net.jaltador.small.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The patches whose files are being downloaded, kept by their download address until the file
 * is in.
 */
public class PatchStore {

    private static final Map<String, PatchData> PATCHES = new ConcurrentHashMap<String, PatchData>();

    public static void putPatch(String downloadUrl, PatchData patch) {
        PATCHES.put(downloadUrl, patch);
    }
}
