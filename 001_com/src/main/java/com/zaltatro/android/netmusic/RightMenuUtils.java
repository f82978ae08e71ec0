/*
 * Shows or hides entries of a song's pop-up right menu by item id, giving each entry its label and
 * icon. Every toggle method follows one pattern: it first removes any item with its id, then, if
 * asked to show it, adds it back in group 0 with an order one past the menu's current size.
 * Repeated calls therefore never leave duplicates, and a shown item moves to the end. setupMenu
 * applies a fixed default on top of whatever the menu already holds.
 */
package com.zaltatro.android.netmusic;

import android.view.Menu;

import com.zaltatro.viper.R;

public class RightMenuUtils
{

    /**
     * Hides the comment, accom, mv, setring, upgrade and download_mp3 items and shows share;
     * because share is toggled last and re-added with the highest order, it lands after any item
     * the menu held before. The delete item is left as it was.
     */
    public static void setupMenu(Menu menu) {
        toggleComment(false, menu);

        toggleAccom(false, menu);
        toggleMv(false, menu);
        toggleSetRing(false, menu);
        toggleUpgrade(false, menu);
        toggleDownloadCoin(false, menu);
        toggleShare(true, menu);
    }

    /**
     * Removal comes first so that a second show call replaces the item instead of adding another
     * with the same id. The order is read after that removal: a three-item menu already holding
     * share gets order 3 for the re-added share.
     */
    public static void toggleShare(boolean show, Menu menu) {
        if (show) {
            if (menu.findItem(R.id.pop_rightmenu_shareto) != null)
                menu.removeItem(R.id.pop_rightmenu_shareto);
            menu.add(0, R.id.pop_rightmenu_shareto, menu.size() + 1,
                    R.string.pop_rightmenu_share).setIcon(
                    R.drawable.audio_list_item_rightmenu_share);
        }
        else {
            if (menu.findItem(R.id.pop_rightmenu_shareto) != null)
                menu.removeItem(R.id.pop_rightmenu_shareto);
        }
    }

    /**
     * Uses the download_mp3 id with the coin-buy label, so hiding it removes any item with that
     * id, whatever label it carries.
     */
    public static void toggleDownloadCoin(boolean show, Menu menu) {
        if (show) {
            if (menu.findItem(R.id.pop_rightmenu_download_mp3) != null)
                menu.removeItem(R.id.pop_rightmenu_download_mp3);
            menu.add(0, R.id.pop_rightmenu_download_mp3, menu.size() + 1,
                    R.string.pop_rightmenu_download_coin_buy).setIcon(
                    R.drawable.audio_list_item_rightmenu_single_buy);
        }
        else {
            if (menu.findItem(R.id.pop_rightmenu_download_mp3) != null)
                menu.removeItem(R.id.pop_rightmenu_download_mp3);
        }
    }

    public static void toggleUpgrade(boolean show, Menu menu) {
        if (show) {
            if (menu.findItem(R.id.pop_rightmenu_upgrade) != null)
                menu.removeItem(R.id.pop_rightmenu_upgrade);
            menu.add(0, R.id.pop_rightmenu_upgrade, menu.size() + 1,
                    R.string.pop_rightmenu_upgrade).setIcon(
                    R.drawable.audio_local_list_item_rightmenu_down);
        }
        else {
            if (menu.findItem(R.id.pop_rightmenu_upgrade) != null)
                menu.removeItem(R.id.pop_rightmenu_upgrade);
        }
    }

    /**
     * Labelled with the song-list comment entry string rather than a pop_rightmenu string.
     */
    public static void toggleComment(boolean show, Menu menu) {
        if (show) {
            if (menu.findItem(R.id.pop_rightmenu_comment) != null)
                menu.removeItem(R.id.pop_rightmenu_comment);
            menu.add(0, R.id.pop_rightmenu_comment, menu.size() + 1,
                    R.string.comment_song_list_entry_name).setIcon(
                    R.drawable.song_more_menu_item_comment);
        }
        else {
            if (menu.findItem(R.id.pop_rightmenu_comment) != null)
                menu.removeItem(R.id.pop_rightmenu_comment);
        }
    }

    public static void toggleAccom(boolean show, Menu menu) {
        if (show) {
            if (menu.findItem(R.id.pop_rightmenu_accom) != null)
                menu.removeItem(R.id.pop_rightmenu_accom);
            menu.add(0, R.id.pop_rightmenu_accom, menu.size() + 1,
                    R.string.pop_rightmenu_accom).setIcon(
                    R.drawable.music_list_item_rightmenu_accom);
        }
        else {
            if (menu.findItem(R.id.pop_rightmenu_accom) != null)
                menu.removeItem(R.id.pop_rightmenu_accom);
        }
    }

    public static void toggleMv(boolean show, Menu menu) {
        if (show) {
            if (menu.findItem(R.id.pop_rightmenu_mv) != null)
                menu.removeItem(R.id.pop_rightmenu_mv);
            menu.add(0, R.id.pop_rightmenu_mv, menu.size() + 1,
                    R.string.pop_rightmenu_mv).setIcon(
                    R.drawable.audio_list_item_rightmenu_mv);
        }
        else {
            if (menu.findItem(R.id.pop_rightmenu_mv) != null)
                menu.removeItem(R.id.pop_rightmenu_mv);
        }
    }

    public static void toggleSetRing(boolean show, Menu menu) {
        if (show) {
            if (menu.findItem(R.id.pop_rightmenu_setring) != null)
                menu.removeItem(R.id.pop_rightmenu_setring);
            menu.add(0, R.id.pop_rightmenu_setring, menu.size() + 1,
                    R.string.pop_rightmenu_setring).setIcon(
                    R.drawable.audio_list_item_rightmenu_setring);
        }
        else {
            if (menu.findItem(R.id.pop_rightmenu_setring) != null)
                menu.removeItem(R.id.pop_rightmenu_setring);
        }
    }

    /**
     * setupMenu never calls this, so a caller that wants the delete entry must toggle it itself;
     * called after setupMenu, it lands after share.
     */
    public static void toggleDelete(boolean show, Menu menu) {
        if (show) {
            if (menu.findItem(R.id.pop_rightmenu_delete) != null)
                menu.removeItem(R.id.pop_rightmenu_delete);
            menu.add(0, R.id.pop_rightmenu_delete, menu.size() + 1,
                    R.string.pop_rightmenu_delete).setIcon(
                    R.drawable.audio_list_item_rightmenu_delete);
        }
        else {
            if (menu.findItem(R.id.pop_rightmenu_delete) != null)
                menu.removeItem(R.id.pop_rightmenu_delete);
        }
    }
}
