/*
 * Adapts an album's track list to PlayingViewAdapter rows. It keeps its own list of KGMusicForUI
 * and builds every row from one layout, storing an ItemViewHolder as the view tag. bindContainer
 * unwraps the PlayingItemContainer's songItem to reach that holder and bind the song. Each bind
 * reads shared state: whether playback reports the song as current, fee and transfer flags, edit
 * mode with selections from LoginManager, normalMode refreshed from the IP check on
 * notifyDataSetChanged, and an optional fav checker. Song menus open through MusicMenuDialog from
 * the more icon or the right-menu listener.
 */
package com.zaltatro.android.netmusic.album.detail.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.app.player.cover.PlayerUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.QualityIconHelper;
import com.zaltatro.android.common.utils.QuickMenuHelper;
import com.zaltatro.android.mymusic.PlayingItemContainer;
import com.zaltatro.android.mymusic.adapter.PlayingViewAdapter;
import com.zaltatro.android.netmusic.bills.adapter.SongListAdapter;
import com.zaltatro.common.musicfees.mediastore.entity.IpMap;
import com.zaltatro.common.network.ipcheck.IpCheckHelper;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.utils.ColorUtils;
import com.zaltatro.common.skinpro.widget.SkinCustomCheckbox;
import com.zaltatro.common.utils.DisplayUtils;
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
 * @title AlbumDetailAdapter
 * @package com.zaltatro.android.netmusic.album.detail.adapter
 */
public class AlbumDetailAdapter extends PlayingViewAdapter {
    /**
     * Taken from the fragment in the constructor; inflateItemView uses it for every row.
     */
    public LayoutInflater inflater;
    /**
     * This is the adapter's own list. The constructor and setSongs copy entries into it, so later
     * changes to a caller's list do not show here. The song objects themselves are shared, and
     * getSong changes their source type.
     */
    protected List<KGMusicForUI> songs = new ArrayList<KGMusicForUI>(0);
    protected DelegateFragment fragment;
    protected Context context;
    /**
     * The index of the first song that playback reports as current, or 0 when none matches or the
     * queue is empty. It is set only in the constructor.
     */
    private int playingIndex;
    private QualityIconHelper imageHelper;
    private boolean editMode = false;
    private SongListAdapter.SongCallback clickListener = null;
    private SongListAdapter.FavChecker favListener = null;
    /**
     * A value of 1 or 2 makes getSong stamp a fixed source type on the returned song; any other
     * value leaves songs unchanged.
     */
    private short sourceType;
    private Resources resources;
    /**
     * The trace source attached to item-click statistics; it stays null until setTraceSource is
     * called.
     */
    private String source;


    /**
     * Installed as the right-menu listener in the constructor. The clicked view's tag must hold
     * the row position as an Integer, or the cast and unboxing fail. The menu opens before the
     * click trace task is queued.
     */
    protected View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            showSongMenu(position);
            BackgroundServiceUtil.trackTask(new EasyTraceTask(context, EasyTraceIds.ITEM_CLICK).setSource(source));
        }
    };
    /**
     * Passed to applyDimStyle on each bind, where false dims both text lines. notifyDataSetChanged
     * overwrites it each time it runs.
     */
    protected boolean normalMode = true;

    public AlbumDetailAdapter(DelegateFragment fragment, List<KGMusicForUI> songs,
                              short sourceType) {
        super(fragment.getActivity(), fragment);
        this.context = fragment.getActivity();
        imageHelper = QualityIconHelper.getInstance(context);
        this.sourceType = sourceType;
        this.context = fragment.getActivity();
        this.resources = context.getResources();
        this.fragment = fragment;

        if (songs != null) {
            this.songs.clear();
            this.songs.addAll(songs);
        }
        // Example: for songs [A, B, C] with B playing, the scan stops at index 1. If no song
        // matches, tempIndex stays 0.
        if (songs != null && songs.size() > 0 && !PlaybackServiceUtil.isQueueEmpty()) {
            int tempIndex = 0;
            int len = songs.size();
            for (int i = 0; i < len; i++) {
                if (PlaybackServiceUtil.isCurrentSong(songs.get(i).getKGSong())) {
                    tempIndex = i;
                    break;
                }
            }
            this.playingIndex = tempIndex;
        } else {
            playingIndex = 0;
        }

        // Uses the fragment's inflater so rows are inflated with the fragment's context and theme.
        inflater = this.fragment.getLayoutInflater(null);

        setRightMenuClickListener(itemClickListener);
        setNeedSetBackground(false);
    }

    @Override
    public int getCount() {
        return songs.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return super.getView(position, convertView, parent);
    }

    /**
     * This goes through getSong, so it also stamps the source type and returns null for a position
     * outside the list.
     */
    @Override
    public Object getItem(int position) {
        return getSong(position);
    }

    /**
     * convertView is ignored and a new row is always inflated; reuse, if any, is left to the base
     * class.
     */
    @Override
    protected View createItemView(int position, View convertView, ViewGroup parent) {
        return inflateItemView();
    }

    /**
     * Reads the holder from the container's songItem tag and returns false when that tag is
     * missing or of another type.
     */
    protected boolean isItemChecked(int position, View convertView, KGMusicForUI song, int listId) {
        Object anim = ((PlayingItemContainer) convertView).songItem.getTag();
        if (anim == null || !(anim instanceof ItemViewHolder)) {
            return false;
        }
        ItemViewHolder holder = (ItemViewHolder) anim;

        // holder.checked is the last state applySelectedStyle received, meaning whether the song
        // was current. It counts only outside edit mode.
        return !isEditMode() && holder.checked;
    }

    /**
     * favListener may stay null, in which case bindData leaves the fav icon image as it was.
     * clickListener receives fav-icon taps.
     */
    public void setListeners(SongListAdapter.SongCallback clickListener, SongListAdapter.FavChecker favListener) {
        this.clickListener = clickListener;
        this.favListener = favListener;
    }

    protected View inflateItemView() {
        // With a null root the XML root's layout params are not resolved against a parent here.
        View view = inflater.inflate(R.layout.hw_viper_album_detail_list_item, null);
        ItemViewHolder holder = new ItemViewHolder();
        holder.itemView = view;
        holder.goodIcon = (ImageView) view.findViewById(R.id.iv_good_song);
        holder.moreIcon = (ImageView) view.findViewById(R.id.iv_more_menu);
        holder.indexText = (TextView) view.findViewById(R.id.tv_index);
        holder.favIcon = (ImageView) view.findViewById(R.id.iv_fav);
        holder.checkBox = (SkinCustomCheckbox) view.findViewById(R.id.checkBox);
        holder.songNameText = (TextView) view.findViewById(R.id.kg_special_song_name);
        holder.indexLayout = (LinearLayout) view.findViewById(R.id.ll_index);
        holder.singerNameText = (TextView) view.findViewById(R.id.kg_special_singer_name);
        holder.freeIcon = (ImageView) view.findViewById(R.id.kg_special_song_free);
        holder.qualityIcon = (ImageView) view.findViewById(R.id.kg_special_song_quality);
        holder.tagView = view.findViewById(R.id.kg_special_tag);
        // The checkbox only shows state: bindData sets it from LoginManager.isPositionSelected,
        // and a tap on it does not toggle it.
        holder.checkBox.setClickable(false);
        view.setTag(holder);
        return view;
    }

    /**
     * Requires setListeners to have supplied a click listener before any fav icon is tapped.
     */
    private void onSongSelected(KGSong song) {
        clickListener.onSongSelected(song);
    }

    /**
     * The holder is an inner class so it can read adapter state such as context, imageHelper,
     * normalMode and favListener. The checked field records the selection passed to its last
     * applySelectedStyle call.
     */
    private class ItemViewHolder {
        View itemView;
        ImageView goodIcon;
        ImageView moreIcon;
        TextView indexText;
        ImageView favIcon;
        SkinCustomCheckbox checkBox;
        TextView songNameText;
        LinearLayout indexLayout;
        TextView singerNameText;
        ImageView freeIcon;
        ImageView qualityIcon;
        View tagView;
        boolean checked;

        /**
         * This acts only when normalMode is false. It sets both lines to their skin text colors at
         * 0.3 alpha and resets the view alpha to 1, so the dimming comes from the colors alone.
         */
        public void applyDimStyle(boolean normalMode) {
            if (!normalMode) {
                int color = SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT);
                songNameText.setTextColor(ColorUtils.withAlpha(color, 0.3F));
                color = SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT);
                singerNameText.setTextColor(ColorUtils.withAlpha(color, 0.3F));
                songNameText.setAlpha(1.0F);
                singerNameText.setAlpha(1.0F);
            }
        }

        /**
         * Selected rows get the select colors at full alpha. Unselected rows get the unselect
         * colors.
         */
        public void applySelectedStyle(boolean selected, KGMusicForUI song) {
            this.checked = selected;
            boolean isLocked = FeeChecker.hasBit4AndBit1Fee(song.getFeeInfo());
            if (selected) {
                songNameText.setTextColor(context.getResources().getColor(R.color.viper_queue_song_name_select_color));
                singerNameText.setTextColor(context.getResources().getColor(R.color.viper_queue_singer_name_select_color));
                songNameText.setAlpha(1.0F);
                singerNameText.setAlpha(1.0F);
            } else {
                // A song whose fee info FeeChecker flags takes the singer-line color for its name
                // as well, so both lines match.
                if (isLocked) {
                    songNameText.setTextColor(context.getResources().getColor(R.color.viper_queue_singer_name_unselect_color));
                } else {
                    songNameText.setTextColor(context.getResources().getColor(R.color.viper_queue_song_name_unselect_color));
                }
                singerNameText.setTextColor(context.getResources().getColor(R.color.viper_queue_singer_name_unselect_color));
            }
        }

        /**
         * The songSize argument receives 1 or 0 from bindSongView, depending on isMarked.
         */
        public void bindData(final int position, final KGMusicForUI song, int songSize, boolean mEditMode) {
            // Only the last row gets an 8 dp bottom padding; every other row is reset to 0, which
            // matters for recycled views.
            itemView.setPadding(0, 0, 0, position == getCount() - 1 ? DisplayUtils.dipToPx(8.0F) : 0);
            // Positions are 1-based and zero-padded to two digits. Position 0 shows 01, 9 shows
            // 10, and 99 shows 100.
            indexText.setText(String.format("%02d", position + 1));
            // The good icon shows only when IpMap maps the song's transfer parameter.
            if (IpMap.isMapped(song.getMusicTransParamEnenty())) {
                goodIcon.setVisibility(View.VISIBLE);
            } else {
                goodIcon.setVisibility(View.GONE);
            }
            if (PlaybackServiceUtil.isCurrentSong(song)) {
                applySelectedStyle(true, song);
            } else {
                applySelectedStyle(false, song);
            }
            // With no quality bitmap the icon is hidden and cleared with resource 0, so a recycled
            // row does not keep the previous song's icon.
            Bitmap bitmap = imageHelper.getMusicBitmap(song);
            if (bitmap == null) {
                qualityIcon.setVisibility(View.GONE);
                qualityIcon.setImageResource(0);
            } else {
                qualityIcon.setVisibility(View.VISIBLE);
                qualityIcon.setImageBitmap(bitmap);
            }
            songNameText.setText(song.getSongName());
            singerNameText.setText(song.getSingerName());

            // A new listener is set on each bind and captures this bind's position, so a recycled
            // row opens the menu for its current song.
            moreIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    showSongMenu(position);
                }
            });
            // Edit mode swaps the index, more and fav controls for the checkbox. The checkbox tag
            // holds the position it stands for.
            if (mEditMode) {
                indexLayout.setVisibility(View.GONE);
                moreIcon.setVisibility(View.GONE);
                favIcon.setVisibility(View.GONE);
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setChecked(LoginManager.isPositionSelected(position));
                checkBox.setTag(position);
            } else {
                indexLayout.setVisibility(View.VISIBLE);
                moreIcon.setVisibility(View.VISIBLE);
                favIcon.setVisibility(View.VISIBLE);
                checkBox.setVisibility(View.GONE);
            }

            // The VIP tag image shows only when the song's transfer parameter is on; otherwise the
            // free icon is hidden.
            if (MusicTransParamUtils.isTransParamOn(song.getMusicTransParamEnenty())) {

                PlayerUtils.showViews(new View[]{freeIcon});
                freeIcon.setImageResource(R.drawable.hw_viper_icon_viptag);
            } else {
                PlayerUtils.hideViews(new View[]{freeIcon});
            }


            // This runs after applySelectedStyle, so when normalMode is false the dim colors
            // replace the selection colors.
            applyDimStyle(normalMode);
            // Only a tag type of -1 shows the tag view.
            if (song.getTagType() == -1) {
                tagView.setVisibility(View.VISIBLE);
            } else {
                tagView.setVisibility(View.GONE);
            }
            // The fav image is chosen by testing a KGSong built from this row. Without a checker
            // the image is not touched.
            if (favListener != null) {
                if (favListener.test(KGSong.fromMusicForUI(song))) {
                    favIcon.setImageResource(R.drawable.viper_playerpage_fav_icon);
                } else {
                    favIcon.setImageResource(R.drawable.hw_viper_icon_unfaved);
                }
            }
            // A tap on the fav icon only forwards the song's KGSong to the click listener; the
            // icon itself changes on a later bind.
            favIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSongSelected(song.getKGSong());
                }
            });

        }

    }

    /**
     * sourceType 1 sets 10008 and sourceType 2 sets 10013 on the shared song object before it is
     * returned. Any exception, such as an index outside the list, yields null.
     */
    public KGMusicForUI getSong(int position) {
        try {
            if (sourceType == 1) {
                songs.get(position).setSourceType(10008);
            } else if (sourceType == 2) {
                songs.get(position).setSourceType(10013);
            }
            return songs.get(position);
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Returns the song id, or the position itself if the lookup throws.
     */
    @Override
    public long getItemId(int position) {
        try {
            return songs.get(position).getSongId();
        } catch (Exception e) {
            return position;
        }
    }

    /**
     * Returns the song ids in list order, one entry per song.
     */
    @Override
    public long[] getItemIds() {
        List<KGMusicForUI> list = songs;
        long[] songIds = new long[list.size()];
        for (int i = 0; i < list.size(); i++) {
            songIds[i] = list.get(i).getSongId();
        }
        return songIds;
    }

    /**
     * 设置歌曲列表
     */
    public synchronized int setSongs(List<KGMusicForUI> songs) {
        // A null argument leaves the current list in place. The method always returns 0, and the
        // rows show the new list only after notifyDataSetChanged.
        if (songs != null) {
            this.songs.clear();
            this.songs.addAll(songs);
        }
        return 0;
    }

    public List<KGMusicForUI> getSongList() {
        return songs;
    }


    @Override
    public int getDataCount() {
        return songs == null ? 0 : songs.size();
    }

    /**
     * This locks the same monitor as the synchronized setSongs, so a clear and a replace never
     * interleave.
     */
    public void clearSongs() {
        synchronized (this) {
            songs.clear();
        }
    }

    public void openSongMenu(int position) {
        showSongMenu(position);
    }


    /**
     * A negative position or one past the end is ignored without any message.
     */
    public void showSongMenu(int position) {
        if (position < 0 || position >= songs.size()) {
            return;
        }
        KGMusicForUI song = songs.get(position);
        MusicMenuDialog.show(context, fragment, song, false);
    }

    /**
     * Returns every position in order; for example, 3 songs give {0, 1, 2}.
     */
    @Override
    public int[] getAllPositions() {
        int[] positions = new int[songs.size()];
        for (int i = 0; i < songs.size(); i++) {
            positions[i] = i;
        }
        return positions;
    }

    /**
     * Returns a new list holding the same song objects, in the same order.
     */
    public ArrayList<KGMusicForUI> copySongs() {
        ArrayList<KGMusicForUI> tempList = new ArrayList<KGMusicForUI>();
        if (getSongList() != null) {
            tempList.addAll(getSongList());
        }
        return tempList;
    }

    public void setTraceSource(String source) {
        this.source = source;
    }

    public void onEventReceived(QuickMenuHelper.MenuAnimationListener listener) {
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    protected void bindContainer(int position, View itemView, Object item, int drawableId) {
        bindSongView(position, itemView, (KGMusicForUI) item, drawableId);
    }

    /**
     * A null song returns early and leaves the row showing whatever it showed before.
     */
    protected void bindSongView(int position, View convertView, KGMusicForUI song, int drawableId) {

        if (song == null) {
            return;
        }
        // The view must be a PlayingItemContainer whose songItem carries the ItemViewHolder that
        // inflateItemView attached as its tag.
        convertView = ((PlayingItemContainer) convertView).songItem;
        ItemViewHolder holder = (ItemViewHolder) convertView.getTag();
        holder.bindData(position, song, song.isMarked() ? 1 : 0, isEditMode());
    }

    /**
     * There is one view type, so any recycled row can be rebound to any song, since all rows come
     * from the same layout.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEditMode() {
        return editMode;
    }

    @Override
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    @Override
    protected boolean isContainerSelected(int position, View convertView, Object data, int drawableId) {
        return isItemChecked(position, convertView, (KGMusicForUI) data, drawableId);
    }

    @Override
    public void notifyDataSetChanged() {
        // Every refresh resets normalMode from the IP check before rows rebind, so a value given
        // to setNormalMode lasts only until the next call here.
        normalMode = IpCheckHelper.isIpForbidden();
        super.notifyDataSetChanged();
    }

    public void setNormalMode(boolean normalMode) {
        this.normalMode = normalMode;
    }

    /**
     * Positions map one to one because this adapter adds no header rows.
     */
    public int getRealPosition(int position) {
        return position;
    }
}
