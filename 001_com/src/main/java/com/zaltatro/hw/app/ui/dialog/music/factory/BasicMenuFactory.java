/*
 * Builds the ordered list of menu entries for one song in the basic music menu: singer, then album
 * when present, add to playlist, play next, download, favorite and info. Each entry receives the
 * same context, fragment and song. When the list is handed to MenuAdapter, its order becomes the
 * row order. A new list and new entries are created on every call, so two menus never share entry
 * objects.
 */
package com.zaltatro.hw.app.ui.dialog.music.factory;

import android.content.Context;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.hw.app.ui.dialog.music.IconEntry;
import com.zaltatro.hw.app.ui.dialog.music.item.AddToPlaylistMenuItem;
import com.zaltatro.hw.app.ui.dialog.music.item.AlbumMenuItem;
import com.zaltatro.hw.app.ui.dialog.music.item.DownloadMenuItem;
import com.zaltatro.hw.app.ui.dialog.music.item.FavoriteMenuItem;
import com.zaltatro.hw.app.ui.dialog.music.item.InfoMenuItem;
import com.zaltatro.hw.app.ui.dialog.music.item.NextPlayMenuItem;
import com.zaltatro.hw.app.ui.dialog.music.item.SingerMenuItem;

import java.util.ArrayList;
import java.util.List;

public class BasicMenuFactory {

    /**
     * The song must be non-null because getAlbumId is read directly. The list has six entries when
     * the album id parses to 0 and seven otherwise.
     */
    public List<IconEntry> createMenuItems(Context context, DelegateFragment fragment, KGMusic music) {
        List<IconEntry> locals = new ArrayList<IconEntry>();
        // Singer is always the first entry.
        locals.add(new SingerMenuItem(
                                           context,
                                           fragment,
                                           music
                                 ));
        // The album entry is only offered when the song belongs to an album
        if(StringUtils.parseLong(music.getAlbumId(), 0L) != 0L)
            locals.add(new AlbumMenuItem(
                                             context,
                                             fragment,
                                             music
                                           ));
        // Worked example: an album id that parses to 0, which is also the default passed, skips
        // the album entry, so this lands at index 1. An id such as 12345 puts album at index 1 and
        // this at index 2. A negative parsed id still adds the album entry, since the test is only
        // != 0.
        locals.add(new AddToPlaylistMenuItem(
                                                 context,
                                                 fragment,
                                                 music
                                             ));
        // Play next appears only in this basic menu; ExtendedMenuFactory leaves it out.
        locals.add(new NextPlayMenuItem(
                                            context,
                                            fragment,
                                            music
                                        ));
        locals.add(new DownloadMenuItem(
                                            context,
                                            fragment,
                                            music
                                          ));
        locals.add(new FavoriteMenuItem(
                                            context,
                                            fragment,
                                            music
                                        ));
        // Info is always the last entry.
        locals.add(new InfoMenuItem(
                                        context,
                                        fragment,
                                        music
                                  ));
        return locals;
    }
}
