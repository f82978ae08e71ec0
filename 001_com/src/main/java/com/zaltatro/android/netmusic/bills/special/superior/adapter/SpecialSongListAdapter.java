/*
 * Holds the songs of a special topic playlist in songList and turns each into a row through the
 * PlayingViewAdapter hooks it overrides: createItemView inflates a row and attaches a
 * SongViewHolder, bindContainer binds it, and isContainerSelected reports whether it is the
 * current song. The holder draws the cover, quality icon, cloud or download badge, VIP tag,
 * favourite state and menu button. addSongs rebuilds the list by splitting songs on their fee
 * bits. hasNetwork is refreshed from IpCheckHelper in notifyDataSetChanged and dims text when rows
 * bind. The edit-mode flag switches rows between a checkbox and the favourite and menu buttons.
 */
package com.zaltatro.android.netmusic.bills.special.superior.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zaltatro.android.common.utils.QuickMenuHelper;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.app.player.cover.PlayerUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.MusicCloudInfo;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.QualityIconHelper;
import com.zaltatro.android.mymusic.PlayingItemContainer;
import com.zaltatro.android.mymusic.adapter.PlayingViewAdapter;
import com.zaltatro.android.mymusic.playlist.AudioListAdapter;
import com.zaltatro.android.netmusic.bills.adapter.SongListAdapter;
import com.zaltatro.android.netmusic.bills.special.superior.widget.SkinCCImageView;
import com.zaltatro.common.network.ipcheck.IpCheckHelper;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.utils.ColorUtils;
import com.zaltatro.common.skinpro.widget.SkinCustomCheckbox;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.MusicStateUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.musicfees.privilege.MusicTransParamUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.hw.app.ui.dialog.music.MusicMenuDialog;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 特殊专题歌曲adapter
 */
public class SpecialSongListAdapter extends PlayingViewAdapter {
    private int maxImageSize = 600;
    protected Context context;
    /**
     * The backing rows. The constructor and addSongs replace its contents, clearItems empties it
     * under the adapter lock, and getSongs hands out this same list, so any change a caller makes
     * shows up in the rows.
     */
    protected List<KGMusicForUI> songList = new ArrayList(0);
    private QualityIconHelper imageLoader;
    private Resources resources;
    /**
     * getDimension converts the dimension into pixels as a float.
     */
    protected float itemHeight;
    protected DelegateFragment fragment;
    private int playlistId;
    private Playlist playlist;
    private Playlist emptyPlaylist = new Playlist();
    private String eventSource;
    protected boolean displayFlag = false;
    private boolean multiSelect = false;
    private AudioListAdapter.OnItemAddListener playbackListener;
    private String playlistTag;
    private SongListAdapter.SongCallback songActionListener = null;
    private SongListAdapter.FavChecker favListener = null;
    /**
     * Index of the currently playing song in the list given to the constructor, or 0 when the list
     * or the playback queue is empty or no song matches.
     */
    private int playingIndex;
    /**
     * Starts true so rows are not dimmed until notifyDataSetChanged or setNetworkAvailable
     * supplies a value.
     */
    protected boolean hasNetwork = true;

    protected View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The clicked view's tag must be an Integer row position; a null tag fails with
            // NullPointerException when unboxed. The menu opens first, then a click trace is
            // queued with eventSource.
            Integer pos = (Integer) v.getTag();
            showSongMenu(pos.intValue());
            BackgroundServiceUtil
                    .trackTask(new EasyTraceTask(context, EasyTraceIds.SONG_LIST_CLICK).setSource(eventSource));
        }
    };
    public LayoutInflater inflater;

    public SpecialSongListAdapter(DelegateFragment delegateFragment, List<KGMusicForUI> musicList) {
        super(delegateFragment.getActivity(), delegateFragment);
        this.context = delegateFragment.getActivity();
        this.imageLoader = QualityIconHelper.getInstance(this.context);
        this.context = delegateFragment.getActivity();
        this.resources = this.context.getResources();
        this.itemHeight = this.resources.getDimension(R.dimen.list_menu_item_height);
        this.fragment = delegateFragment;
        // The caller's list is copied by reference into the adapter's own list, so later adds or
        // removes on the caller's list do not change the rows, while the song objects stay shared.
        if (musicList != null) {
            songList.clear();
            this.songList.addAll(musicList);
        }
        // A linear scan where the first match wins. For songs [A, B, C] with B playing, j stops at
        // 1 and playingIndex becomes 1. With no match the loop ends at j == size and the field
        // keeps its default 0.
        if (musicList != null && musicList.size() > 0 && !PlaybackServiceUtil.isQueueEmpty()) {
            int i = musicList.size();
            for (int j = 0; true; j++) {
                if (j >= i) {
                    break;
                }
                if (PlaybackServiceUtil.isCurrentSong(musicList.get(j).getKGSong())) {
                    this.playingIndex = j;
                    break;
                }
            }
        } else {
            this.playingIndex = 0;
        }
        inflater = fragment.getLayoutInflater(null);
        // Row menu taps go to clickListener, and the base is told not to set row backgrounds.
        setRightMenuClickListener(this.clickListener);
        setNeedSetBackground(false);
    }

    /**
     * 给Adapter 设置动作的实现。
     */
    public void setActionListeners(SongListAdapter.SongCallback songCallback, SongListAdapter.FavChecker favChecker) {
        this.songActionListener = songCallback;
        this.favListener = favChecker;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    public void setPlaylistId(int playlistId) {
        this.playlistId = playlistId;
    }

    public void setPlaylistTag(String suffix) {
        this.playlistTag = suffix;
    }

    @Override
    public int getCount() {
        return this.songList.size();
    }

    /** This list has no divider row between its songs, so no position is one. */
    public int getDividerPosition() {
        return -1;
    }

    /**
     * Positions map one to one onto songList indices; there are no header or divider rows to skip.
     */
    public int getPositionIndex(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        // Item ids are list positions, so they are not stable if songs move; getItemIds returns
        // song ids instead.
        return position;
    }

    @Override
    public Object getItem(int position) {
        return getSong(position);
    }

    @Override
    public int getViewTypeCount() {
        // There is one row type, always type 0, and DelegatingListAdapter reports the same values
        // by forwarding these calls.
        return 1;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return super.getView(position, convertView, parent);
    }

    /**
     * Reads the SongViewHolder that inflateItemView attached to the container's songItem. The row
     * counts as selected only outside edit mode and only when its last bindSelection marked it as
     * the current song, so in edit mode this is always false.
     */
    protected boolean isItemSelected(int position, View container, KGMusicForUI item, int itemType) {
        Object tag = ((PlayingItemContainer) container).songItem.getTag();
        if ((tag != null) && ((tag instanceof SongViewHolder))) {
            SongViewHolder viewHolder = (SongViewHolder) tag;
            if (!isEditMode() && viewHolder.selected) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void bindContainer(int position, View container, Object item, int itemType) {
        bindItemView(position, container, (KGMusicForUI) item, itemType);
    }

    @Override
    protected boolean isContainerSelected(int position, View container, Object item, int itemType) {
        return isItemSelected(position, container, (KGMusicForUI) item, itemType);
    }

    protected void bindItemView(int position, View container, KGMusicForUI item, int itemType) {
        if (item == null) {
            return;
        }
        // The container must be a PlayingItemContainer whose songItem carries the holder set in
        // inflateItemView; a missing holder fails with NullPointerException in bind.
        SongViewHolder viewHolder = (SongViewHolder) ((PlayingItemContainer) container).songItem.getTag();
        boolean isLocal = item.isLocal();
        // The third argument receives 1 for local songs and 0 otherwise.
        viewHolder.bind(position, item, isLocal ? 1 : 0, isEditMode());
    }

    @Override
    protected View createItemView(int position, View convertView, ViewGroup parent) {
        // Every call inflates a fresh row with a new holder, and convertView is not consulted.
        View songItemView = inflateItemView();
        return songItemView;
    }

    protected View inflateItemView() {
        // With a null root, the layout params declared on the row's root element are not applied.
        View containerView = inflater.inflate(R.layout.kg_superior_special_list_item, null);
        SongViewHolder viewHolder = new SongViewHolder();
        viewHolder.rootView = containerView;
        viewHolder.mainView = containerView.findViewById(R.id.kg_special_main);
        viewHolder.coverImage = (ImageView) containerView.findViewById(R.id.iv_cover);
        viewHolder.favButton = (ImageView) containerView.findViewById(R.id.iv_fav);
        viewHolder.moreButton = (ImageView) containerView.findViewById(R.id.iv_more_menu);
        viewHolder.checkBox = (SkinCustomCheckbox) containerView.findViewById(R.id.checkBox);
        viewHolder.songNameView = (TextView) containerView.findViewById(R.id.kg_special_song_name);
        viewHolder.singerNameView = (TextView) containerView.findViewById(R.id.kg_special_singer_name);
        viewHolder.vipTagIcon = (ImageView) containerView.findViewById(R.id.kg_special_song_free);
        viewHolder.qualityIcon = (ImageView) containerView.findViewById(R.id.kg_special_song_quality);
        viewHolder.cloudTagIcon = (SkinCCImageView) containerView.findViewById(R.id.kg_special_download_music_cloud_tag);
        viewHolder.cacheIcon = (ImageView) containerView.findViewById(R.id.audio_item_cache_icon);
        viewHolder.tagLayout = containerView.findViewById(R.id.kg_special_tag);
        viewHolder.singerLayout = containerView.findViewById(R.id.kg_special_singer_layout);
        // The holder is stored as the view tag so that bindItemView and isItemSelected can fetch
        // it later.
        containerView.setTag(viewHolder);
        // The checkbox does not take taps itself; its checked state is set only in bind, from
        // LoginManager.
        viewHolder.checkBox.setClickable(false);
        return containerView;
    }

    private void notifySongChosenInternal(KGSong song) {
        // setActionListeners must be called before a favourite tap; if it is not,
        // songActionListener is null and this throws.
        songActionListener.onSongSelected(song);
    }

    /**
     * Caches a row's child views. It is an inner class, so bind reads context, imageLoader,
     * favListener and hasNetwork straight from the adapter.
     */
    private class SongViewHolder {
        ImageView coverImage;
        SkinCustomCheckbox checkBox;
        View mainView;
        View tagLayout;
        ImageView moreButton;
        TextView songNameView;
        TextView singerNameView;
        ImageView qualityIcon;
        SkinCCImageView cloudTagIcon;
        ImageView vipTagIcon;
        ImageView cacheIcon;
        ImageView favButton;
        View singerLayout;
        View rootView;

        /**
         * Whether this row was the playing song at its last bind; isItemSelected reads it.
         */
        boolean selected;

        /**
         * 根据歌曲数据bind歌曲视图
         *
         * @param position
         * @param data         歌曲数据
         * @param isMultiPick  是否多选
         */
        public void bind(int position, KGMusicForUI data, int playingIndex, boolean isMultiPick) {
            // 选中状态的变化
            boolean selected = PlaybackServiceUtil.isCurrentSong(data);
            // Selection colours are set first because setDimmed further down may overwrite them
            // when there is no network.
            bindSelection(selected, data);

            loadCover(data);

            // 显示音质icon
            Bitmap bitmap = imageLoader.getMusicBitmap(data);
            // Clearing the image resource as well as hiding the icon stops a reused row from
            // keeping an earlier song's bitmap.
            if (bitmap == null) {
                qualityIcon.setVisibility(View.GONE);
                qualityIcon.setImageResource(0);
            } else {
                qualityIcon.setVisibility(View.VISIBLE);
                qualityIcon.setImageBitmap(bitmap);
            }

            boolean isCloud = false;
            boolean isDownloadComplete = false;
            // 设置云图标
            if (data.getCloudErrorCode() > 0) {
                cloudTagIcon.setImageResource(R.drawable.kg_playlist_cloud_fail);
                cloudTagIcon.setVisibility(View.VISIBLE);
            } else {
                isCloud = true;
                isDownloadComplete = MusicStateUtils.isDownloadComplete(data.isLocal(), data.getDownloadState());
            }
            MusicCloudInfo cloudInfo = null;
            // The song's cloud info is reset to null on every bind.
            data.setCloudInfo(cloudInfo);
            if (isCloud) {
                if (isDownloadComplete) {
                    cloudTagIcon.setVisibility(View.VISIBLE);
                    cloudTagIcon.setImageResource(R.drawable.kg_ico_download_success);
                    cloudTagIcon.setUseColorFilter(false);
                } else {
                    cloudTagIcon.setVisibility(View.GONE);
                }
            }

            // Removes any compound drawables a reused row may still carry on the song name.
            songNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            String title = data.getSongName();

            songNameView.setText(title);

            String suffix = "";
            if (!TextUtils.isEmpty(data.getSuffix()))
                suffix += " - " + data.getSuffix();

            singerNameView.setText(data.getSingerName());

            // In multi-pick mode the name texts are kept out of accessibility focus and the
            // checkbox speaks the song name instead. The checkbox is ticked when LoginManager
            // reports its position as selected, and the favourite and menu buttons are hidden.
            if (isMultiPick) {
                songNameView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                singerNameView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                // 多选
                favButton.setVisibility(View.GONE);
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setChecked(LoginManager.isPositionSelected(Integer.valueOf(position)));
                checkBox.setTag(Integer.valueOf(position));
                checkBox.setContentDescription(data.getSongName());
                // 设置VIP 标记
                if (MusicTransParamUtils.isTransParamOn(data.getMusicTransParamEnenty())) {
                    PlayerUtils.showViews(new View[]{vipTagIcon});
                    vipTagIcon.setImageResource(R.drawable.hw_viper_icon_viptag);
                } else {
                    PlayerUtils.hideViews(new View[]{vipTagIcon});
                }
                moreButton.setVisibility(View.GONE);
            } else {
                songNameView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                singerNameView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                checkBox.setVisibility(View.GONE);
                favButton.setVisibility(View.VISIBLE);
                moreButton.setVisibility(View.VISIBLE);

                // 设置VIP 标记
                if (MusicTransParamUtils.isTransParamOn(data.getMusicTransParamEnenty())) {
                    PlayerUtils.showViews(new View[]{vipTagIcon});
                    vipTagIcon.setImageResource(R.drawable.hw_viper_icon_viptag);
                } else {
                    PlayerUtils.hideViews(new View[]{vipTagIcon});
                }
            }

            // Runs after bindSelection; with hasNetwork false it replaces both text colours with
            // skin colours at 30% alpha, even on the playing row.
            setDimmed(hasNetwork);

            // The tag layout is shown only for songs whose tag type is exactly -1.
            if (data.getTagType() == -1) {
                tagLayout.setVisibility(View.VISIBLE);
            } else {
                tagLayout.setVisibility(View.GONE);
            }

            // 菜单点击事件
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showSongMenu(position);
                }
            });

            // 设置喜欢标记
            if (favListener != null) {
                boolean test = favListener.test(KGSong.fromMusicForUI(data));
                if (test) {
                    favButton.setImageResource(R.drawable.viper_playerpage_fav_icon);
                } else
                    favButton.setImageResource(R.drawable.hw_viper_icon_unfaved);
            }
            favButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The favourite tap passes data.getKGSong() to the song callback, while
                    // favListener.test above was given KGSong.fromMusicForUI(data).
                    notifySongChosenInternal(data.getKGSong());
                }
            });
        }

        public void bindSelection(boolean selected, KGMusicForUI data) {
            this.selected = selected;

            // Uses the same fee-bit test as addSongs, which decides the playable and no-right
            // groups there.
            boolean isDimmed =
                    FeeChecker.hasBit4AndBit1Fee(data.getFeeInfo());

            // The playing row gets the select colours at full alpha. Otherwise a fee-restricted
            // song's name takes the singer's unselect colour, so both lines match, and a playable
            // song's name takes the song unselect colour.
            if (selected) {
                songNameView.setTextColor(context.getResources().getColor(R.color.viper_queue_song_name_select_color));
                singerNameView.setTextColor(context.getResources().getColor(R.color.viper_queue_singer_name_select_color));
                songNameView.setAlpha(1f);
                singerNameView.setAlpha(1f);
            } else {
                if (isDimmed) {
                    songNameView.setTextColor(context.getResources().getColor(R.color.viper_queue_singer_name_unselect_color));
                } else {
                    songNameView.setTextColor(context.getResources().getColor(R.color.viper_queue_song_name_unselect_color));
                }
                singerNameView.setTextColor(context.getResources().getColor(R.color.viper_queue_singer_name_unselect_color));
            }

        }

        private void loadCover(KGMusicForUI image) {
            // A 240 size image URL is requested. DiskCacheStrategy.ALL caches both the source and
            // the resized result, and the same drawable serves as placeholder and error image.
            int size = 240;
            String picUrl = StringUtils.getSizedImageUrl(image.getAlbumImageUrl(), size);
            Glide.with(coverImage.getContext()).load(picUrl).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.viper_player_album_default_bg2)
                    .error(R.drawable.viper_player_album_default_bg2)
                    .into(coverImage);
        }

        /**
         * Acts only when there is no network; with a network the colours from bindSelection stay.
         */
        public void setDimmed(boolean hasNetwork) {
            if (!hasNetwork) {
                songNameView.setTextColor(ColorUtils.withAlpha(SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT), 0.3f));
                singerNameView.setTextColor(ColorUtils.withAlpha(SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT), 0.3f));
                songNameView.setAlpha(1f);
                singerNameView.setAlpha(1f);
            }
        }
    }

    /**
     * Tags every song with playlistId and playlistTag, then splits them: playable songs go into
     * songList in their original order, the rest go into a side list. For input [A ok, B no right,
     * C ok] with isNoRight false the list becomes [A, C] and 1 is returned. With isNoRight true it
     * becomes [A, C, B] and 0 is returned. A null list leaves songList untouched and returns 0.
     */
    public synchronized int addSongs(List<KGMusicForUI> list, boolean isNoRight) {
        if (list != null) {
            songList.clear();
            List<KGMusicForUI> noRight = new ArrayList<KGMusicForUI>();
            for (int i = 0; i < list.size(); i++) {
                KGMusicForUI k = list.get(i);
                k.setPlaylistId(playlistId);
                k.setPlaylistTag(playlistTag);

                boolean canPlay = !FeeChecker.hasBit4AndBit1Fee(k.getFeeInfo());
                if (canPlay) {
                    DebugLog.e("FeeCheck>>", "KGNetPlaylistMusicAdapter>> 有鉴权  " + k.getDisplayName());
                    this.songList.add(k);
                } else {
                    DebugLog.e("FeeCheck>>", "KGNetPlaylistMusicAdapter>> 无鉴权  " + k.getDisplayName());
                    noRight.add(k);
                }
            }

            if (!isNoRight) {
                return noRight.size();
            }
            for (int i = 0; i < noRight.size(); i++) {
                KGMusicForUI k = noRight.get(i);
                k.setPlaylistId(playlistId);
                this.songList.add(k);
            }
        }
        return 0;
    }

    public KGMusicForUI getSong(int position) {
        // A position outside the list throws inside get; the exception is caught, its stack trace
        // printed, and null returned.
        try {
            return this.songList.get(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    @Override
    public long[] getItemIds() {
        List<KGMusicForUI> list = this.songList;
        // The array runs parallel to songList positions and holds each song's id.
        long[] ids = new long[list.size()];
        for (int i = 0; i < list.size(); i++) {

            ids[i] = ((KGMusicForUI) list.get(i)).getSongId();
        }

        return ids;
    }

    public List<KGMusicForUI> getSongs() {
        // Returns the live backing list; getItems returns a copy.
        return songList;
    }

    @Override
    public int getDataCount() {
        return songList == null ? 0 : songList.size();
    }

    public void clearItems() {
        // Uses the same monitor as the synchronized addSongs, so a clear cannot interleave with a
        // rebuild.
        synchronized (SpecialSongListAdapter.this) {
            songList.clear();
        }
    }

    public void onItemClick(int position) {
        showSongMenu(position);
    }

    public void showSongMenu(int position) {
        // Positions outside the current list, such as stale ones from an older layout, are
        // ignored.
        if (position < 0 || position >= this.songList.size()) {
            return;
        }

        KGMusicForUI song = (KGMusicForUI) this.songList.get(position);
        MusicMenuDialog.show(context, fragment, song, true);
    }

    @Override
    public int[] getAllPositions() {
        // Returns 0 to n-1 for n songs, matching getPositionIndex's one-to-one mapping.
        int[] positions = new int[this.songList.size()];
        for (int i = 0; i < this.songList.size(); i++) {
            positions[i] = i;
        }
        return positions;
    }

    public ArrayList<KGMusicForUI> getItems() {
        final ArrayList<KGMusicForUI> songs = new ArrayList<>();
        if (getSongs() != null) {
            songs.addAll(getSongs());
        }
        return songs;
    }

    public void setEventSource(String source) {
        this.eventSource = source;
    }

    public void setDisplayFlag(boolean display) {
        this.displayFlag = display;
    }

    @Override
    public boolean isEditMode() {
        // The edit-mode flag is what bindItemView passes to the holder as isMultiPick, and what
        // makes isItemSelected report false.
        return this.multiSelect;
    }

    @Override
    public void setEditMode(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public void setMenuAnimationListener(QuickMenuHelper.MenuAnimationListener listener) {

    }

    @Override
    public void notifyDataSetChanged() {
        // Refreshed before the base notification, so the rows that rebind use the new value.
        hasNetwork = IpCheckHelper.isIpForbidden();
        super.notifyDataSetChanged();
    }

    public void setNetworkAvailable(boolean available) {
        // DelegatingListAdapter sets this without going through notifyDataSetChanged.
        hasNetwork = available;
    }

    /**
     * The page is hidden (paused or stopped): an open row menu is closed; the page redraws the
     * rows right after.
     */
    public void onHide() {
        // Passes null to the base's closeMenu.
        closeMenu(null);
    }

    public void setPlaybackListener(AudioListAdapter.OnItemAddListener listener) {
        playbackListener = listener;
    }
}
