/*
 * Builds the ordered menu entries for one song in the extended music menu. Compared with
 * BasicMenuFactory, it drops play next and adds DLNA, USB and share entries between favorite and
 * info. Singer stays first, the conditional album second and info last. Every entry gets the same
 * context, fragment and song, and each call creates a fresh list, so a list kept by one
 * MenuAdapter is unaffected by later menus.
 */
package com.zaltatro.hw.app.ui.dialog.music.factory;

import android.content.Context;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.hw.app.ui.dialog.music.IconEntry;
import com.zaltatro.hw.app.ui.dialog.music.item.AddToPlaylistMenuItem;
import com.zaltatro.hw.app.ui.dialog.music.item.AlbumMenuItem;
import com.zaltatro.hw.app.ui.dialog.music.item.DlnaMenuItem;
import com.zaltatro.hw.app.ui.dialog.music.item.DownloadMenuItem;
import com.zaltatro.hw.app.ui.dialog.music.item.FavoriteMenuItem;
import com.zaltatro.hw.app.ui.dialog.music.item.InfoMenuItem;
import com.zaltatro.hw.app.ui.dialog.music.item.ShareMenuItem;
import com.zaltatro.hw.app.ui.dialog.music.item.SingerMenuItem;
import com.zaltatro.hw.app.ui.dialog.music.item.UsbMenuItem;

import java.util.ArrayList;
import java.util.List;

public class ExtendedMenuFactory {

    /**
     * Returns eight entries when the album id parses to 0 and nine otherwise. The song must be
     * non-null.
     */
    public List<IconEntry> createMenuItems(Context context, DelegateFragment fragment, KGMusic music) {
        List<IconEntry> locals = new ArrayList<IconEntry>();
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
        // With an album, the indices run singer 0, album 1 and this 2. Without one, this moves to
        // 1 and every later entry moves down by one.
        locals.add(new AddToPlaylistMenuItem(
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
        // DlnaMenuItem reads the playback service on each getIcon, getTitle and getLayoutRes call.
        // Its row therefore reflects the connection state when it is bound, not when this list was
        // built.
        locals.add(new DlnaMenuItem(
                                        context,
                                        fragment,
                                        music
                                    ));
        // USB and share follow DLNA in that order, directly before info.
        locals.add(new UsbMenuItem(
                                       context,
                                       fragment,
                                       music
                                   ));
        locals.add(new ShareMenuItem(
                                         context,
                                         fragment,
                                         music
                                   ));
        // Info stays last, matching the basic menu.
        locals.add(new InfoMenuItem(
                                        context,
                                        fragment,
                                        music
                                  ));
        return locals;
    }
}
