package com.zaltatro.common.scan;

import android.content.Context;
import android.os.Environment;

import com.zaltatro.common.app.KGCommonApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;

/**
 * The places the music scan looks at. {@link #getPathSets()} gives two sets: at 0 the other names
 * of the internal storage (/sdcard/ beside /storage/emulated/0/), which the scan skips so that no
 * song is found twice (it rejects each folder that such a name contains, so a storage's own folders
 * can't stand there), at 1 the root of every mounted storage (internal and removable), each ending
 * with "/".
 * {@link #getPathMappings()} gives the roots twice, so that a path saved under one name of a
 * storage can be looked up under its other names (/sdcard/ and /storage/emulated/0/).
 */
public final class AudioScanPaths {

    private static final String[] INTERNAL_ALIASES = {
            "/sdcard/", "/mnt/sdcard/", "/storage/emulated/0/", "/storage/sdcard0/"
    };

    private AudioScanPaths() {
    }

    public static ArrayList<HashSet<String>> getPathSets() {
        HashSet<String> roots = getStorageRoots();
        HashSet<String> excluded = new LinkedHashSet<String>();
        File external = Environment.getExternalStorageDirectory();
        for (String alias : INTERNAL_ALIASES) {
            if (external != null && !alias.equals(withSlash(external.getAbsolutePath())) && roots.remove(alias)) {
                excluded.add(alias);
            }
        }
        ArrayList<HashSet<String>> sets = new ArrayList<HashSet<String>>(2);
        sets.add(excluded);
        sets.add(roots);
        return sets;
    }

    /** At 0 the names a stored path may start with, at 1 the names to try instead. */
    public static ArrayList<HashSet<String>> getPathMappings() {
        HashSet<String> roots = getStorageRoots();
        ArrayList<HashSet<String>> mappings = new ArrayList<HashSet<String>>(2);
        mappings.add(new LinkedHashSet<String>(roots));
        mappings.add(new LinkedHashSet<String>(roots));
        return mappings;
    }

    /** The roots of the mounted storages, each ending with "/", internal storage first. */
    public static HashSet<String> getStorageRoots() {
        HashSet<String> roots = new LinkedHashSet<String>();
        File external = Environment.getExternalStorageDirectory();
        if (external != null) {
            roots.add(withSlash(external.getAbsolutePath()));
        }
        for (String alias : INTERNAL_ALIASES) {
            if (!roots.contains(alias) && new File(alias).isDirectory()) {
                roots.add(alias);
            }
        }
        Context context = KGCommonApplication.getContext();
        if (context != null) {
            File[] dirs;
            try {
                dirs = context.getExternalFilesDirs(null);
            } catch (Exception e) {
                dirs = null;
            }
            if (dirs != null) {
                for (File dir : dirs) {
                    if (dir == null) {
                        continue;
                    }
                    // An app's files folder is <root>/Android/data/<package>/files.
                    String path = dir.getAbsolutePath();
                    int index = path.indexOf("/Android/data/");
                    if (index > 0) {
                        roots.add(withSlash(path.substring(0, index)));
                    }
                }
            }
        }
        return roots;
    }

    private static String withSlash(String path) {
        return path.endsWith("/") ? path : path + "/";
    }
}
