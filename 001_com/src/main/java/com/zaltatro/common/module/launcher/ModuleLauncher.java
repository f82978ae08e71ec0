package com.zaltatro.common.module.launcher;

import android.app.Activity;
import android.content.Intent;

import net.jaltador.small.AppBundle;
import net.jaltador.small.Small;

/**
 * Opens the game plug-in (the Small bundle AppBundle.MODULEGAME) from the host's pages: the bundle
 * is loaded and its entry activity starts with the launch JSON (game_type, game_page_id,
 * game_title, game_url) in its intent; its result comes back under the caller's request code.
 * Without the plug-in installed nothing opens.
 */
public final class ModuleLauncher {

    /** Extra of the launch intent that holds the launch JSON. */
    public static final String EXTRA_JSON = "json";

    /** The module id of the game plug-in. */
    public static final int MODULE_GAME = 1;

    private ModuleLauncher() {
    }

    /** Opens the game plug-in on its main page. */
    public static boolean launch(Activity activity, int requestCode) {
        return launch(activity, null, false, requestCode);
    }

    /**
     * Opens the game plug-in on the page that json names; newTask starts it in a task of its own.
     * Answers whether the plug-in opened.
     */
    public static boolean launch(Activity activity, String json, boolean newTask, int requestCode) {
        String entry = gameEntry();
        if (entry == null) {
            return false;
        }
        Intent intent = new Intent().setClassName(activity, entry);
        if (json != null) {
            intent.putExtra(EXTRA_JSON, json);
        }
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        activity.startActivityForResult(intent, requestCode);
        return true;
    }

    /**
     * The class that opens the module, once its bundle is installed and loaded; null when it is
     * not. The game plug-in has one entry for every page that the host opens it on.
     */
    public static String resolveModule(int module, int page) {
        return module == MODULE_GAME ? gameEntry() : null;
    }

    private static String gameEntry() {
        return Small.isInstalled(AppBundle.MODULEGAME) ? Small.getEntryActivity(AppBundle.MODULEGAME) : null;
    }
}
