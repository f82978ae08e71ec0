/*
 * Backs a song list in which each row is a SongItem with a collapsible grid of right-menu actions
 * below it. Tapping a row's toggle button calls toggleMenu, which builds that song's menu, records
 * selectedPos and menuVisible, animates the row through QuickMenuHelper and redraws, and bindView
 * then shows the grid only on the selected row. A tap on a grid cell goes through onItemClick,
 * which first dismisses the menu and, once the close animation ends, plays an MV, sets a ringtone
 * or hands the item to the MenuItemActionListener. The inset play icon queues its row in
 * pendingPositions and runs a fly-in animation, after which the handler adds every queued song to
 * playback.
 */
package com.zaltatro.android.mymusic.playlist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zaltatro.android.app.common.comment.util.CommentMenuHelper;
import com.zaltatro.android.common.adapter.BaseSongAdapter;
import com.zaltatro.android.common.adapter.MenuAdapter2;
import com.zaltatro.android.common.adapter.MenuItemActionListener;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.FlyAnimationUtil;
import com.zaltatro.android.common.utils.FlyAnimationUtil.AnimationCallback;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.utils.QualityIconHelper;
import com.zaltatro.android.common.utils.QuickMenuHelper;
import com.zaltatro.android.common.utils.QuickMenuHelper.MenuAnimationListener;
import com.zaltatro.android.common.widget.CenteredImageSpan;
import com.zaltatro.android.common.widget.songItem.SongItem;
import com.zaltatro.android.mv.MvPlaybackHelper;
import com.zaltatro.android.netmusic.RightMenuUtils;
import com.zaltatro.common.exception.CommonException;
import com.zaltatro.common.filemanager.dao.ThirdSongHashDao;
import com.zaltatro.common.network.ipcheck.IpCheckHelper;
import com.zaltatro.common.skin.SkinUtils;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.SongDao;
import com.zaltatro.framework.musicfees.task.ringtone.RingtoneSetter;
import com.zaltatro.framework.musicfees.privilege.MusicFeeInfoConverter;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class AudioListAdapter extends BaseSongAdapter<Object> implements
        OnItemClickListener {

    /**
     * 数据列表
     */
    private List<KGMusicForUI> items = new ArrayList<KGMusicForUI>(0);

    private Context context;
    private Resources resources;
    public LayoutInflater inflater;
    private QualityIconHelper qualityHelper;
    /**
     * Set by the constructor to the row of the current playback song and by updatePlayingHash; it
     * stays 0 when nothing matches or the queue is empty.
     */
    private int playingPos;
    private Bitmap newMarkBitmap;

    /**
     * toggleMenu flips menuVisible on a repeat tap of the selected row only while this is not
     * STATE_CLOSED; otherwise it opens the menu and sets STATE_OPEN.
     */
    private int menuState = 0;
    private static int STATE_OPEN = 1;
    private static int STATE_CLOSED = 2;
    private Playlist playlist = new Playlist();
    private String sourcePath;

    /**
     * -1 means no row has had its menu opened yet; dismissMenu animates only when this is 0 or
     * more.
     */
    private int selectedPos = -1;
    private boolean menuVisible;

    /**
     * Only 0 makes isDefaultType true, which each row receives through setPlaylistParams.
     */
    private int sourceType = -1;
    private String keyword = "";
    private boolean showMenu = true;
    private boolean editMode;
    private boolean showNewMark = false;
    private boolean checkable = false;
    /**
     * When true, an MV tap queues every song in the list, and toggleMenu also switches the
     * accompaniment item by the song's accompaniment flag.
     */
    private boolean allSongsMode = false;
    /**
     * Refreshed from IpCheckHelper on every notifyDataSetChanged and pushed into each row as it is
     * bound.
     */
    private boolean canUseNetService;

    private MenuAdapter2 menuAdapter;

    /**
     * 右键菜单相关
     */
    private OnClickListener menuClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // 统计
            int position = (Integer) v.getTag();
            toggleMenu(position);
            // The trace is sent after the menu state has already changed, tagged with sourcePath.
            BackgroundServiceUtil.trackTask(new EasyTraceTask(context,
                    EasyTraceIds.TOGGLE_SONG_MENU).setSource(sourcePath));
        }
    };

    private MenuItemActionListener menuItemListener;
    /**
     * Menu currently shown in the grid; toggleMenu rebuilds it from fullMenu on every tap, and
     * bindView sizes the grid from its item count.
     */
    private Menu toggleMenu;
    private Menu defaultMenu;
    private Menu fullMenu;
    private Menu singleMenu;

    /**
     * Height of one grid row; menus of more than five items use two rows, so twice this value.
     */
    private float menuItemHeight;
    private OnItemAddListener itemAddListener;
    private DelegateFragment fragment;
    /**
     * Measured from the parent on the first bind only; -1 means not yet measured.
     */
    private int listWidth = -1;
    /**
     * Several taps can queue positions before an animation ends, and one handler pass adds them
     * all.
     */
    private List<Integer> pendingPositions = new ArrayList<Integer>();// 准备播放的列表
    private OnClickListener addClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Integer pos = (Integer) v
                    .getTag(R.id.audio_list_adapter_position);
            // Queued before the animation starts, so the position is waiting when the finish
            // callback sends the message.
            pendingPositions.add(pos);
            FlyAnimationUtil.flyInToPlaylist(context, v,
                    new AnimationCallback() {
                        @Override
                        public void onAnimationFinished() {
                            // One message flushes every queued position; a later message that
                            // finds the queue already emptied adds nothing.
                            handler.sendEmptyMessage(1);
                            if (itemAddListener != null) {
                                // Runs right after the message is sent, so the songs are not yet
                                // added when the listener hears of it.
                                itemAddListener.onItemAdded();
                            }
                        }
                    });
        }

    };
    /**
     * Built without a Looper argument, so it runs on the looper of the thread that creates the
     * adapter.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The add loop runs in a later message on the same looper, after this one
                    // returns.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            for (Integer pos : pendingPositions) {
                                // Skips positions that no longer fit the list, for example when it
                                // shrank between the tap and the end of the animation.
                                if (pos < 0 || pos >= items.size())
                                    continue;
                                KGMusicForUI data = items.get(pos);
                                try {
                                    // A failure for one song is printed and the loop goes on with
                                    // the rest.
                                    PlaybackServiceUtil.addSong(context, data, false, fragment.getPagePath(), fragment.getContext().getMusicFeesDelegate());
                                } catch (CommonException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Cleared only after the whole loop, so positions are not added twice.
                            pendingPositions.clear();
                        }
                    });
                    break;
            }
        }
    };
    private CommentMenuHelper commentHelper = null;
    private boolean showDivider = true;
    /**
     * 1 or 2 makes getItem stamp a statistics source on the returned item; other values leave
     * items untouched.
     */
    private short listStyle;

    public void setSourceType(int type) {
        this.sourceType = type;
    }

    /**
     * Copies the given items, finds the playing row and keeps the three menus, with fullMenu as
     * the first toggleMenu.
     */
    public AudioListAdapter(final DelegateFragment fragment,
            List<KGMusicForUI> items, OnClickListener clickListener,
            OnClickListener userClickListener, MenuItemActionListener itemActionListener,
            Menu defaultMenu, Menu singleMenu, Menu fullMenu) {
        canUseNetService = true;
        this.context = fragment.getActivity();
        this.resources = context.getResources();
        this.qualityHelper = QualityIconHelper.getInstance(context);
        menuItemHeight = resources.getDimension(R.dimen.list_menu_item_height);
        this.fragment = fragment;

        try {
            // Activity index 4 or 35 hides the row menus; an exception here, such as missing
            // arguments, leaves showMenu true.
            int activityIndex = fragment.getArguments().getInt(
                    "activity_index_key", -1);
            if (activityIndex == 4
                    || activityIndex == 35) {
                showMenu = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 设置数据
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
        }

        // Searches the given list for the current playback song; if the queue is not empty but
        // nothing matches, playingPos keeps its default of 0.
        if (items != null && items.size() > 0 && !PlaybackServiceUtil.isQueueEmpty()) {
            int size = items.size();
            for (int i = 0; i < size; ++i) {
                if (PlaybackServiceUtil.isCurrentSong(items.get(i).getKGSong())) {
                    playingPos = i;
                    break;
                }
            }
        } else {
            playingPos = 0;
        }

        this.inflater = fragment.getLayoutInflater(null);
        this.menuAdapter = new MenuAdapter2(context);

        this.menuItemListener = itemActionListener;

        this.defaultMenu = defaultMenu;
        this.singleMenu = singleMenu;
        this.fullMenu = fullMenu;
        toggleMenu = fullMenu;

        // Decoded once here; bindView decodes it again if it is null when needed.
        newMarkBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.kg_ic_audio_item_new_mark);

    }

    public AudioListAdapter(final DelegateFragment fragment,
                            List<KGMusicForUI> items, OnClickListener clickListener,
                            OnClickListener userClickListener, MenuItemActionListener itemActionListener,
                            Menu defaultMenu, Menu singleMenu, Menu fullMenu, short listStyle) {
        // Delegates all setup, then sets listStyle, which the other constructor leaves at 0.
        this(fragment,items,clickListener,userClickListener,itemActionListener,defaultMenu, singleMenu, fullMenu);
        this.listStyle=listStyle;

    }



    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Each call stamps the item when listStyle is 1 or 2, so the stored item is changed, not a
     * copy; an out-of-range position returns null instead of throwing.
     */
    @Override
    public Object getItem(int position) {
        try {
            if (listStyle == 1){
                items.get(position).setStatisticsSource(10008);
            }else if (listStyle == 2){
                items.get(position).setStatisticsSource(10013);
            }

            return items.get(position);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Falls back to the position when the entry cannot be read, for example when it is out of
     * range.
     */
    @Override
    public long getItemId(int position) {
        try {
            return items.get(position).getMusicId();
        } catch (Exception e) {
            return position;
        }
    }

    /**
     * A null list is ignored; this does not redraw, so call notifyDataSetChanged afterwards.
     */
    public synchronized void setItems(List<KGMusicForUI> list) {
        if (list != null)
            this.items = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent);
    }

    /**
     * Reuses recycled row views through ViewHolder2, binds song data and the MV click, and decides
     * per row whether the menu grid or the divider shows.
     */
    @SuppressLint("NewApi")
    private View bindView(final int position, View convertView, ViewGroup v) {
        ViewHolder2 holder = null;
        // Listeners are attached once per inflated view and shared by all rows, so clicks find
        // their row through view tags, not captured positions.
        if (convertView == null) {
            convertView = inflater
                    .inflate(R.layout.kg_audio_list_item, null);
            holder = new ViewHolder2();
            holder.divider = convertView.findViewById(R.id.divider);
            holder.menuGrid = (GridView) convertView
                    .findViewById(R.id.audio_list_menu_gridview);
            holder.menuGrid.setOnItemClickListener(this);
            holder.menuGrid.setAdapter(menuAdapter);

            holder.songItem = (SongItem) convertView
                    .findViewById(R.id.audio_item);
            holder.songItem.getInsetPlayIcon().setOnClickListener(
                    addClickListener);
            holder.songItem.getToggleMenuBtn().setOnClickListener(
                    menuClickListener);

            convertView.setBackgroundDrawable(null);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder2) convertView.getTag();
        }
        // Set on every bind, so a skin change reaches recycled rows too.
        holder.menuGrid.setBackgroundResource(SkinUtils.getCurrentTheme()
                .getRightMenuBgColor());
        if (listWidth == -1)
            listWidth = v.getMeasuredWidth();
        KGMusicForUI data = items.get(position);
        // A null entry returns the view with whatever a recycled row last showed.
        if (data == null)
            return convertView;
        // =======设置数据============
        // 设置音质图标
        QualityIconHelper.setIconBitmap(holder.songItem.getQualityIcon(),
                qualityHelper.getMusicBitmap(data));
        holder.songItem.setEditMode(this.isEditMode());
        holder.songItem.setAudioSelectedPos(position);

        boolean isMV = data.hasMv();
        holder.songItem.setPlaylistParams(isDefaultType(), showMenu, playlist, isMV ? 1 : 0);
        holder.songItem.bindData((Object) data, 3);
        holder.songItem.setCanUseNetService(canUseNetService);
        // A new listener is set on each bind because it captures this row's position.
        holder.songItem.getMvIcon().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (arg0 != null) {
                    String table = fragment.getSourcePath();
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(context, EasyTraceIds.PLAY_MV).setSource(table));
                    MvPlaybackHelper myMv = new MvPlaybackHelper(fragment);
                    String currentPlayList = "";
                    // 取路径的最后一段
                    if (!TextUtils.isEmpty(table)) {
                        // Keeps the last path segment: for "a/b/c" the tokens are "a", "b" and
                        // "c", and currentPlayList ends as "c".
                        StringTokenizer st = new StringTokenizer(table, "/");
                        while (st.hasMoreTokens()) {
                            currentPlayList = st.nextToken();
                            if (st.hasMoreTokens() == false) {
                                break;
                            }
                        }
                    } else {
                        currentPlayList = "";
                    }

                    // Queues the songs of the whole list and starts at this row, so playback can
                    // move on to the next MVs.
                    if (allSongsMode) {
                        ArrayList<KGSong> songList = new ArrayList<KGSong>();
                        KGMusicForUI[] items = getItemArray();
                        int count = 0;
                        if (items != null) {
                            count = items.length;
                        }
                        // Bounds the copy by both the array length and getDataCount, so a list
                        // that changes size in between cannot overrun the array.
                        int total = Math.min(count, getDataCount());
                        for (int i = 0; i < total && i < count; i++) {
                            songList.add(items[i].getKGSong());
                        }
                        myMv.playSongsWithQueue(songList, table, position, currentPlayList, 2);
                    } else {
                        try {
                            KGMusicForUI file = (KGMusicForUI) getItem(position);
                            if (file != null) {
                                KGMusic fileInfo = null;
                                // 本地hash查不到时按服务器hash查询
                                if (!TextUtils.isEmpty(ThirdSongHashDao.findNewHashByOldHash(file.getHash())) || !TextUtils.isEmpty(ThirdSongHashDao.findOldHashByNewHash(file.getHash()))) {
                                    String localHash = !TextUtils.isEmpty(ThirdSongHashDao.findNewHashByOldHash(file.getHash())) ? ThirdSongHashDao.findNewHashByOldHash(file
                                            .getHash()) : file.getHash();
                                    fileInfo = SongDao.findByHash(localHash);
                                }

                                // The local record's MV data is used when found, else the list
                                // item's own fields; either way a single-item list starts at index
                                // 0.
                                if (fileInfo != null) {
                                    ArrayList<MV> mvList = new ArrayList<MV>();
                                    MV kgMv = new MV(table);
                                    kgMv.setMvHash(fileInfo.getMvHash());
                                    kgMv.setDisplayName(fileInfo.getDisplayName());
                                    kgMv.setSingerName(fileInfo.getSingerName());
                                    kgMv.setCoverUrl(MvPlaybackHelper.buildCoverUrl(kgMv.getMvHash()));
                                    mvList.add(kgMv);
                                    myMv.playMvListWithQueue(mvList, table, 0, currentPlayList,
                                            2);
                                } else {
                                    ArrayList<MV> mvList = new ArrayList<MV>();
                                    MV kgMv = new MV(table);
                                    kgMv.setMvHash(file.getMvHash());
                                    kgMv.setDisplayName(file.getDisplayName());
                                    kgMv.setSingerName(file.getSingerName());
                                    kgMv.setCoverUrl(MvPlaybackHelper.buildCoverUrl(kgMv.getMvHash()));
                                    mvList.add(kgMv);
                                    myMv.playMvListWithQueue(mvList, table, 0, currentPlayList,
                                            2);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        // Only the selected row with an open menu shows the grid; for example 7 items give 5
        // columns and two rows of height, while 3 items give 3 columns and one row.
        if (selectedPos == position && menuVisible) {
            LinearLayout.LayoutParams menuParams = (LinearLayout.LayoutParams) holder.menuGrid
                    .getLayoutParams();
            RightMenuUtils.setupMenu(toggleMenu);
            if (toggleMenu.size() > 5) {
                holder.menuGrid.setNumColumns(5);
                menuParams.height = (int) (menuItemHeight * 2);
            } else {
                holder.menuGrid.setNumColumns(toggleMenu.size());
                menuParams.height = (int) (menuItemHeight);
            }
            holder.menuGrid.setLayoutParams(menuParams);
            // While QuickMenuHelper has this position expanded, its animation controls the
            // visibility and the bind leaves it alone.
            if (!QuickMenuHelper.isPositionExpanded(position)) {
                holder.menuGrid.setVisibility(View.VISIBLE);
                holder.divider.setVisibility(View.GONE);
            }
        } else if (isEditMode() || !QuickMenuHelper.isPositionExpanded(position)) {
            holder.menuGrid.setVisibility(View.GONE);
            holder.divider.setVisibility(View.VISIBLE);
        }


          // Appended after bindData has set the name text, so the mark follows the song name.
          if (data.getNewMarkFlag() ==1 && showNewMark){
              if (newMarkBitmap == null) {
                  newMarkBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.kg_ic_audio_item_new_mark);
              }
              holder.songItem.getSongNameView().append(createNewMarkSpan(newMarkBitmap));
          }

        // A tag type of -1 is the only value that shows the tag icon.
        if (data.getTagType() == -1) {
            holder.songItem.getTagIconView().setVisibility(View.VISIBLE);
        } else {
            holder.songItem.getTagIconView().setVisibility(View.GONE);
        }

        // Hides the divider on the last data row when setShowDivider(false) was called.
        if (position == getDataCount() - 1 && !showDivider)
            holder.divider.setVisibility(View.GONE);

        return convertView;
    }


    public boolean isDefaultType() {
        return sourceType == 0;
    }

    /**
     * Array order matches list order, so index i holds the music id of row i.
     */
    @Override
    public long[] getItemIds() {
        List<KGMusicForUI> ids = this.items;
        long[] longIds = new long[ids.size()];
        for (int i = 0; i < ids.size(); i++) {
            longIds[i] = ((KGMusicForUI) ids.get(i)).getMusicId();
        }
        return longIds;
    }

    public List<KGMusicForUI> getItems() {
        return items;
    }

    /** Moves playingPos to the first entry with this hash (0 when none has it) and redraws. */
    public void updatePlayingHash(String hash) {
        playingPos = 0;
        for (int i = 0; i < items.size(); i++) {
            // Matching ignores case, and null entries are skipped.
            if (items.get(i) != null && hash.equalsIgnoreCase(items.get(i).getHash())) {
                playingPos = i;
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Never returns null: an empty list gives an empty array.
     */
    public KGMusicForUI[] getItemArray() {
        List<KGMusicForUI> list = this.items;
        if (list != null && list.size() > 0) {
            KGMusicForUI[] array = new KGMusicForUI[list.size()];
            array = (KGMusicForUI[]) list.toArray(array);
            return array;
        }
        return new KGMusicForUI[0];
    }

    @Override
    public int getDataCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Appends without redrawing; callers must notify the adapter themselves.
     */
    public void addItems(List<KGMusicForUI> audioList) {
        synchronized (this) {
            if (audioList != null)
                items.addAll(audioList);
        }
    }

    public void clearItems() {
        synchronized (this) {
            items.clear();
        }
    }

    /**
     * Per-row view cache stored as the convertView tag, so recycled views skip findViewById.
     */
    static class ViewHolder2 {
        GridView menuGrid;
        SongItem songItem;
        View divider;
    }

    /**
     * position is the grid cell, not the song row; the song row is selectedPos. The menu is closed
     * first, and the chosen action runs only when the close animation ends.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        final MenuItem item = (MenuItem) menuAdapter.getItem(position);
        dismissMenu(new MenuAnimationListener() {
            @Override
            public void onMenuAnimationEnd(Animation animation) {

                // Same MV flow as the row's MV icon, but for selectedPos and with the song hash
                // also set on the MV.
                if (item.getItemId() == R.id.pop_rightmenu_mv) {
                    String table = fragment.getSourcePath();
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(context, EasyTraceIds.PLAY_MV).setSource(table));
                    MvPlaybackHelper myMv = new MvPlaybackHelper(fragment);
                    String currentPlayList = "";
                    // 取路径的最后一段
                    if (!TextUtils.isEmpty(table)) {
                        StringTokenizer st = new StringTokenizer(table, "/");
                        while (st.hasMoreTokens()) {
                            currentPlayList = st.nextToken();
                            if (st.hasMoreTokens() == false) {
                                break;
                            }
                        }
                    } else {
                        currentPlayList = "";
                    }

                    if (allSongsMode) {
                        ArrayList<KGSong> songList = new ArrayList<KGSong>();
                        KGMusicForUI[] items = getItemArray();
                        int count = 0;
                        if (items != null) {
                            count = items.length;
                        }
                        int total = Math.min(count, getDataCount());
                        for (int i = 0; i < total && i < count; i++) {
                            songList.add(items[i].getKGSong());
                        }
                        myMv.playSongsWithQueue(songList, table, selectedPos, currentPlayList, 2);
                    } else {
                        try {
                            KGMusicForUI file = (KGMusicForUI) getItem(selectedPos);
                            if (file != null) {
                                KGMusic fileInfo = null;
                                // 本地hash查不到时按服务器hash查询
                                if (!TextUtils.isEmpty(ThirdSongHashDao.findNewHashByOldHash(file.getHash())) || !TextUtils.isEmpty(ThirdSongHashDao.findOldHashByNewHash(file.getHash()))) {
                                    String localHash = !TextUtils.isEmpty(ThirdSongHashDao.findNewHashByOldHash(file
                                            .getHash())) ? ThirdSongHashDao.findNewHashByOldHash(file.getHash()) : file.getHash();
                                    fileInfo = SongDao.findByHash(localHash);
                                }

                                if (fileInfo != null) {
                                    ArrayList<MV> mvList = new ArrayList<MV>();
                                    MV kgMv = new MV(table);
                                    kgMv.setMvHash(fileInfo.getMvHash());
                                    kgMv.setDisplayName(fileInfo.getDisplayName());
                                    kgMv.setSingerName(fileInfo.getSingerName());
                                    kgMv.setCoverUrl(MvPlaybackHelper.buildCoverUrl(kgMv.getMvHash()));
                                    kgMv.setHash(fileInfo.getHash());
                                    mvList.add(kgMv);
                                    myMv.playMvListWithQueue(mvList, table, 0, currentPlayList,
                                            2);
                                } else {
                                    ArrayList<MV> mvList = new ArrayList<MV>();
                                    MV kgMv = new MV(table);
                                    kgMv.setMvHash(file.getMvHash());
                                    kgMv.setDisplayName(file.getDisplayName());
                                    kgMv.setSingerName(file.getSingerName());
                                    kgMv.setCoverUrl(MvPlaybackHelper.buildCoverUrl(kgMv.getMvHash()));
                                    kgMv.setHash(file.getHash());
                                    mvList.add(kgMv);
                                    myMv.playMvListWithQueue(mvList, table, 0, currentPlayList,
                                            2);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The MV item is handled here and does not reach menuItemListener.
                    return;
                } else if (item.getItemId() == R.id.pop_rightmenu_setring) {
                    KGMusicForUI file = (KGMusicForUI) getItem(selectedPos);
                    new RingtoneSetter<>(fragment, fragment.getContext().getMusicFeesDelegate(), file).setRingtoneForOnline();
                    return;
                }
                // Every other item is passed on with the song row and the tapped grid cell view.
                menuItemListener.onMenuItemClick(item, selectedPos, view);
            }

            @Override
            public int getMenuId() {
                return item.getItemId();
            }
        }, true);
    }

    public void showMenuAt(final int position) {
        toggleMenu(position);
    }



    /**
     * Opens, switches or closes the row menu. Example: with row 2 open, a tap on row 5 gives
     * menuClosePosition 2, selectedPos 5 and menuVisible true, so row 2 collapses and row 5
     * expands; a second tap on row 5 flips menuVisible to false and collapses 5.
     */
    public void toggleMenu(int index) {
        // Read before any state changes, so it tells whether this tap repeats the open row.
        boolean toggleSamePosition = index == selectedPos && menuVisible;
        int menuClosePosition = -1;
        if (index < 0 || index >= items.size())
            return;
        if (menuVisible) {
            menuClosePosition = selectedPos;
        }

        // Checks the menu left from the last tap, before it is reset to fullMenu below.
        if (toggleMenu == null || toggleMenu.size() < 1)
            return;

        // Always rebuilt from fullMenu, then the download icon is set from the song's fee info.
        toggleMenu = fullMenu;
        KGMusicForUI data = items.get(index);
        if (data != null) {
            toggleMenu = KGSystemUtil.changeDownloadIconState(
                    MusicFeeInfoConverter.toMusicFeeInfo(data), toggleMenu);

            if (allSongsMode) {
                RightMenuUtils.toggleAccom(data.getAccompanimentFlag() == 1, toggleMenu);
            }
            // Lets the comment helper adjust the menu for this song, telling it whether this is a
            // repeat tap.
            updateComments(toggleSamePosition, data.getHash());
        }
        if (sourceType == 4) {
            KGMusicForUI item = (KGMusicForUI) getItem(index);
        }
        RightMenuUtils.setupMenu(toggleMenu);
        menuAdapter.setMenu(toggleMenu);
        menuAdapter.notifyDataSetChanged();
        if (selectedPos == index && menuState != STATE_CLOSED)
            menuVisible = !menuVisible;
        else {
            menuVisible = true;
            menuState = STATE_OPEN;
        }
        selectedPos = index;
        // Uses the search result list instead when search mode is on, since the rows are shown
        // there.
        ListView listView = fragment.getListDelegate().getListView();
        if (fragment.getSearchDelegate() != null && fragment.getSearchDelegate().isSearchMode()) {
            listView = fragment.getSearchDelegate().getResultListView();
        }

        // Menus of more than five items need the two-row height set before the expand animation.
        if (toggleMenu.size() > 5) { // 需要展开高度
            QuickMenuHelper.setMenuHeight(menuVisible ? selectedPos : -1,
                    menuClosePosition, listView, menuItemHeight * 2);
        }
        QuickMenuHelper.animateMenuExpand(menuVisible ? selectedPos : -1,
                menuClosePosition, listView, null);
        notifyDataSetChanged();
    }

    /**
     * The helper is created on first use and then reused for every menu.
     */
    private void updateComments(boolean toggleSamePosition, String hash) {
        if (commentHelper == null)
            commentHelper = new CommentMenuHelper();

        commentHelper.updateMenu(toggleSamePosition, menuAdapter, toggleMenu, hash);
    }

    /**
     * 传一个动画事件监听器，然后在menu消失之后执行listener的事件
     *
     * @param listener
     * @param animCheck 是否有动画
     */
    public void dismissMenu(MenuAnimationListener listener, boolean animCheck) {
        // Animates only when a menu is open on a valid row; otherwise the listener is not passed
        // on, but the menu is still marked closed and the list redrawn.
        if (menuVisible && selectedPos >= 0) {

            ListView listView = fragment.getListDelegate().getListView();
            if (fragment.getSearchDelegate() != null && fragment.getSearchDelegate().isSearchMode()) {
                listView = fragment.getSearchDelegate().getResultListView();
            }
            QuickMenuHelper.animateMenuExpand(-1, selectedPos, listView, false,
                    animCheck, listener);
        }
        menuVisible = false;
        notifyDataSetChanged();
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public int[] getAllPositions() {
        int[] ids = new int[items.size()];
        for (int i = 0; i < items.size(); i++) {
            ids[i] = i;
        }
        return ids;
    }

    /**
     * An unknown id falls back to an empty Playlist, so rows never get null through
     * setPlaylistParams.
     */
    public void loadPlaylist(int id) {
        playlist = KGPlayListDao.getPlaylistById(id);
        if (playlist == null) {
            playlist = new Playlist();
        }
    }

    @Override
    public void closeMenu(MenuAnimationListener listener) {
        dismissMenu(listener, false);
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    /**
     * No filtering here, so list positions and source positions are the same.
     */
    public int toSourcePosition(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    /** Whether the last row keeps its divider. */
    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
    }

    public void setAllSongsMode(boolean allSongsMode) {
        this.allSongsMode = allSongsMode;
    }

    @Override
    public boolean isEditMode() {
        return editMode;
    }

    @Override
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    // 创建带有new标记图标的文字
    private SpannableString createNewMarkSpan(Bitmap bitmap) {
        SpannableString spanString = new SpannableString(" icon");
        if (bitmap != null && !bitmap.isRecycled()) {
            CenteredImageSpan imgSpan = new CenteredImageSpan(context, bitmap);
            spanString.setSpan(imgSpan, 1, 5,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spanString;
    }

    protected void setShowNewMark(boolean showNewMark) {
        this.showNewMark = showNewMark;
    }

    @Override
    public void notifyDataSetChanged() {
        canUseNetService = IpCheckHelper.isIpForbidden();
        super.notifyDataSetChanged();
    }

    /**
     * Called once the fly-in animation ends, before the queued songs are actually added.
     */
    public interface OnItemAddListener {
        void onItemAdded();
    }

    public void setItemAddListener(OnItemAddListener itemAddListener) {
        this.itemAddListener = itemAddListener;
    }

}
