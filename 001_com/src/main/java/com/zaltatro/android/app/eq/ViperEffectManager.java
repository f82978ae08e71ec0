package com.zaltatro.android.app.eq;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The viper effects the user holds on this device in this run: an effect file that was upgraded
 * to its community item (ViperUpgradeChecker) is added here with the item's details, its file
 * path and its place in the community list. An effect added again replaces the one of the same id.
 */
public class ViperEffectManager {

    public static class ViperEffect {
        public final int id;
        public final String name;
        public final String author;
        public final String description;
        public final boolean vip;
        public final String path;
        /** The effect's .vpf file, when it has one. */
        public final String vpfPath;
        public final int position;

        public ViperEffect(int id, String name, String author, String description, boolean vip, String path,
                           String vpfPath, int position) {
            this.id = id;
            this.name = name;
            this.author = author;
            this.description = description;
            this.vip = vip;
            this.path = path;
            this.vpfPath = vpfPath;
            this.position = position;
        }
    }

    private static final ViperEffectManager INSTANCE = new ViperEffectManager();

    private final List<ViperEffect> effects = new ArrayList<>();

    public static ViperEffectManager getInstance() {
        return INSTANCE;
    }

    private ViperEffectManager() {
    }

    public synchronized void add(ViperEffect effect) {
        if (effect == null) {
            return;
        }
        for (int i = 0; i < effects.size(); i++) {
            if (effects.get(i).id == effect.id) {
                effects.set(i, effect);
                return;
            }
        }
        effects.add(effect);
    }
}
