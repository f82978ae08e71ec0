/*
 * Feeds a RecyclerView with a guest's playlists grouped into sections. setPlaylists copies the
 * full list, then refreshSections sorts it into recent (page size 1), self-built (the playlist
 * named 我喜欢 plus others) and mediaType 1 groups, inserts marker playlists with ids -1, -2 and -3
 * as group headers, and rebuilds items, optionally led by a blank slot for the header views. When
 * the empty, error or loading flag is set, the list collapses to one status row. A group is folded
 * or unfolded by calling setPendingRefresh with its marker id before the next setPlaylists; row
 * taps reach OnPlaylistClickListener with the row position.
 */
package com.zaltatro.android.userCenter.guestpage;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import com.bumptech.glide.Glide;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.netmusic.discovery.post.PostListPostedFragment;
import com.zaltatro.android.userCenter.guesthead.GuestActionView;
import com.zaltatro.android.userCenter.guesthead.GuestGoodHeader;
import com.zaltatro.android.userCenter.guesthead.RecentWeekHeadView;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.userCenter.wid.SkinGuestHeadTextView;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.ktv.framework.common.util.CollectionUtils;
import com.zaltatro.viper.R;

import java.util.ArrayList;

public class GuestUserinfoTingCloudAdapter extends RecyclerView.Adapter<ViewHolder> implements View.OnClickListener {
    /**
     * Status flags; empty takes precedence over error and error over loading, and any set flag
     * hides the playlist rows.
     */
    private boolean emptyState = false;
    private boolean errorState = false;
    private boolean loadingState = false;
    private Context context;
    private LayoutInflater inflater;
    /**
     * items is the rendered row list, rebuilt from allPlaylists, which keeps the last full list
     * passed to setPlaylists.
     */
    private ArrayList<Playlist> items;
    private ArrayList<Playlist> allPlaylists;
    private OnPlaylistClickListener listener;


    /**
     * Optional header views; any one being non-null makes row 0 the combined header row.
     */
    private RecentWeekHeadView listHeader;
    private GuestGoodHeader fansHeader;
    private GuestActionView followHeader;
    private float density;
    /**
     * Per-group expanded flags, toggled through pendingRefresh and reset to true when setPlaylists
     * runs with no pending id.
     */
    private boolean likeVisible = true;
    private boolean createdVisible = true;
    private boolean recentVisible = true;
    /**
     * Once true, refreshSections reserves a blank first row for the headers; nothing sets it back
     * to false.
     */
    private boolean headerAttached = false;

    /**
     * Marker id of the group to fold or unfold on the next setPlaylists; 0 means none and resets
     * all groups to expanded.
     */
    private long pendingRefresh = 0L;
    /**
     * Set by refreshSections: totalCount covers the liked playlist plus other self-built ones,
     * tingCount only the others, which are counted only when favFirst is on.
     */
    int totalCount = 0;
    int tingCount = 0;
    int createdCount = 0;
    int recentCount = 0;
    private int publishedCount;
    private DelegateFragment fragment;
    /**
     * Read once from config at construction; it decides whether self-built playlists other than
     * the liked one are kept, whether the self-built group gets a header, and whether recent comes
     * first.
     */
    private boolean favFirst = false;

    public GuestUserinfoTingCloudAdapter(DelegateFragment fragmentBase) {
        // LayoutInflater.from needs a non-null context, so the fragment must already be attached
        // to its activity.
        this.context = fragmentBase.getActivity();
        this.fragment = fragmentBase;
        inflater = LayoutInflater.from(this.context);
        items = new ArrayList<Playlist>();
        allPlaylists = new ArrayList<Playlist>();
        density = DisplayUtils.dipToPx(context, 1.0F);
        favFirst = ConfigManager2.getInstance().getBoolean(ListenConfigKeys.listenSwitchparamEnableCreateSonglist);
    }

    public void setEmptyState(boolean emptyState) {
        this.emptyState = emptyState;
    }

    public void setErrorState(boolean errorState) {
        this.errorState = errorState;
    }

    public void setLoadingState(boolean loadingState) {
        this.loadingState = loadingState;
    }

    @Override
    public int getItemViewType(int position) {
        // The literals match TYPE_EMPTY, TYPE_ERROR and TYPE_LOADING below. Otherwise row 0 is
        // TYPE_FAKE when any header is set and every other row TYPE_ITEM; recent visibility does
        // not change the result.
        if (emptyState) {
            return 4;
        } else if (errorState) {
            return 3;
        } else if (loadingState) {
            return 5;
        } else {
            if (recentCount > 0 && recentVisible) {
                if (position == 0 && hasHeaders()) {
                    return 2;
                } else {
                    return 1;
                }
            } else {
                if (position == 0 && hasHeaders()) {
                    return 2;
                } else {
                    return 1;
                }
            }
        }
    }

    public void setPlaylists(ArrayList<Playlist> playlists, boolean isInitialized) {
        // A null list is ignored and leaves all state, including any pending id, untouched.
        if (playlists != null) {
            allPlaylists.clear();
            allPlaylists.addAll(playlists);
            // With no pending id every group is reset to expanded first; with one set the flags
            // are kept so refreshSections can flip that group. Example: after
            // setPendingRefresh(-2), createdVisible goes from true to false and the collection
            // group shows only its header.
            if (pendingRefresh == 0L) {
                likeVisible = true;
                createdVisible = true;
                recentVisible = true;
            }
            // 加入特殊节点
            refreshSections((int) pendingRefresh);
            // Cleared so the toggle applies once; the status flags are cleared so the rebuilt rows
            // show.
            pendingRefresh = 0L;
            emptyState = false;
            errorState = false;
            loadingState = false;
            // items also holds the header slot and section markers, so the empty state only
            // appears when none of those was added either.
            if (isInitialized && CollectionUtils.isEmpty(items)) {
                setEmptyState(true);
            }
            notifyDataSetChanged();
        }

    }

    public void setPublishedCount(int publishedCount) {
        this.publishedCount = publishedCount;
    }

    /**
     * Takes a marker id (-1, -2 or -3); refreshSections narrows it to int, and any other value
     * toggles nothing.
     */
    public void setPendingRefresh(long id) {
        pendingRefresh = id;
    }

    public ArrayList<Playlist> getItems() {
        return items;
    }

    // 将特殊节点加入列表
    private void refreshSections(int refreshType) {
        // 展开/折叠分组
        if (refreshType == REFRESH_TING) {
            likeVisible = !likeVisible;
        } else if (refreshType == REFRESH_ZUOYONG) {
            createdVisible = !createdVisible;
        } else if (refreshType == REFRESH_RECENT) {
            recentVisible = !recentVisible;
        }
        // A group's rows are gathered only while it is expanded, so a folded group contributes at
        // most its marker.
        ArrayList<Playlist> tingPlaylists = new ArrayList<Playlist>();
        ArrayList<Playlist> zuoyongPlaylists = new ArrayList<Playlist>();
        ArrayList<Playlist> recentPlaylists = new ArrayList<Playlist>();
        // 数量计数
        createdCount = 0;
        // Created playlists are counted even when folded, but recentCount only grows while recent
        // is expanded, so a folded recent header shows 0 unless publishedCount is positive.
        totalCount = 0;
        recentCount = 0;
        tingCount = 0;
        for (Playlist playlist : allPlaylists) {
            // Page size 1 classifies a playlist as recent; it is checked before mediaType, so such
            // a playlist never lands in another group.
            if (playlist.getPageSize() == 1) {
                if (recentVisible) {
                    recentPlaylists.add(playlist);
                    recentCount++;
                }
            } else {
                // 分类
                if (playlist.getMediaType() == 1) {
                    // Playlists with mediaType 1 go to the collection group, labelled 收藏歌单 by
                    // bind.
                    if (createdVisible) {
                        zuoyongPlaylists.add(playlist);
                    }
                    createdCount++;
                } else if (playlist.getName().equals("我喜欢")) {
                    if (likeVisible) {
                        // The playlist named 我喜欢 is put first among the self-built rows, ahead of
                        // any found before it.
                        tingPlaylists.add(0, playlist);
                    }
                    totalCount++;
                } else if (favFirst) {
                    // Other non-recent playlists are kept only when favFirst is on; otherwise they
                    // appear in no group and no count.
                    tingCount++;
                    if (likeVisible) {
                        tingPlaylists.add(playlist);
                    }
                    totalCount++;
                }
            }
        }
        // 添加特殊节点:自建歌单
        if (tingPlaylists.size() > 0 || !likeVisible) {
            // The -1 header is inserted only when favFirst is on and the group has rows or is
            // folded; otherwise self-built rows appear without a header.
            Playlist tingSection = new Playlist();
            tingSection.setPlaylistId(-1);
            tingSection.setTrackCount(totalCount);
            if (favFirst) {
                tingPlaylists.add(0, tingSection);
            }
        }
        // 添加特殊节点:收藏歌单
        if (zuoyongPlaylists.size() > 0 || !createdVisible) {
            // Added when the group has rows or is folded. Example: three mediaType 1 playlists
            // with createdVisible false leave the group empty, so it becomes just this marker
            // carrying a track count of 3.
            Playlist zuoyongSection = new Playlist();
            zuoyongSection.setPlaylistId(-2);
            zuoyongSection.setTrackCount(createdCount);
            zuoyongPlaylists.add(0, zuoyongSection);
        }
        //添加特殊节点:发布的歌单
        if (recentPlaylists.size() > 0 || !recentVisible) {
            Playlist recentSection = new Playlist();
            recentSection.setPlaylistId(-3);
            // Its track count is recentCount, which bind replaces with publishedCount when that is
            // positive.
            recentSection.setTrackCount(recentCount);
            recentPlaylists.add(0, recentSection);
        }
        items.clear();
        // The blank Playlist only reserves position 0; when a header is set that row is TYPE_FAKE
        // and bind never reads it.
        if (headerAttached) {
            Playlist playlist = new Playlist();
            items.add(playlist);
        }
        // Order is header slot, then recent before self-built when favFirst is on or after it
        // otherwise, with the collection group always last.
        if (favFirst) {
            //加入发布的歌单
            items.addAll(recentPlaylists);
            items.addAll(tingPlaylists);
        } else {
            items.addAll(tingPlaylists);
            //加入发布的歌单
            items.addAll(recentPlaylists);
        }
        items.addAll(zuoyongPlaylists);
        // 更新数据
        notifyDataSetChanged();
    }

    /**
     * Headers must be set before setPlaylists for the blank first slot to be reserved, since only
     * refreshSections reads headerAttached.
     */
    public void setListHeader(RecentWeekHeadView headView) {
        listHeader = headView;
        if (!headerAttached) {
            headerAttached = true;
        }
    }

    public void setFansHeader(GuestGoodHeader headView) {
        fansHeader = headView;
        if (!headerAttached) {
            headerAttached = true;
        }
    }

    public void setFollowHeader(GuestActionView headView) {
        followHeader = headView;
        if (!headerAttached) {
            headerAttached = true;
        }
    }


    @Override
    public void onClick(View v) {
        if (listener != null) {
            // The tag is the position stored by PlaylistHolder.bind, so the listener receives an
            // index into items, which counts the header slot and markers.
            listener.onItemClick(v, (Integer) v.getTag());
        }
    }

    public boolean hasHeaders() {
        return listHeader != null || fansHeader != null || followHeader != null;
    }


    public int getListSize() {
        int size = items.size();
        return size;
    }

    public Playlist getPlaylist(int position) {
        int index = position;
        // Out-of-range positions are clamped to the nearest end; with an empty list the index
        // becomes -1 and null is returned. Example: 5 rows and position 7 give index 4.
        if (index < 0) {
            index = 0;
        } else if (index >= getListSize()) {
            index = getListSize() - 1;
        }
        Playlist playlist = null;
        if (index >= 0 && index < getListSize()) {
            playlist = items.get(index);
        }
        return playlist;
    }


    public static final int TYPE_ITEM = 1;
    public static final int TYPE_EMPTY = 4;
    public static final int TYPE_ERROR = 3;
    public static final int TYPE_LOADING = 5;
    public static final int REFRESH_TING = -1;
    public static final int REFRESH_ZUOYONG = -2;
    public static final int REFRESH_RECENT = -3;
    public static final int TYPE_FAKE = 2;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than the five listed gets a playlist row whose root view also
        // forwards clicks.
        if (viewType == TYPE_EMPTY) {
            return new EmptyHolder(inflater.inflate(R.layout.kg_ucenter_empty_layout, parent, false));
        } else if (viewType == TYPE_ERROR) {
            return new RefreshHolder(inflater.inflate(R.layout.refresh_layout, parent, false));
        } else if (viewType == TYPE_LOADING) {
            return new LoadingHolder(inflater.inflate(R.layout.kg_ucenter_loading_layout, parent, false));
        } else if (viewType == TYPE_ITEM) {
            View view = inflater.inflate(R.layout.kg_userinfo_guest_ting_cloud_item, parent, false);
            return new PlaylistHolder(view);
        } else if (viewType == TYPE_FAKE) {
            View view = inflater.inflate(R.layout.kg_usercenter_songlist_recentgood, parent, false);
            return new RecentHolder(view);
        } else {
            View view = inflater.inflate(R.layout.kg_userinfo_guest_ting_cloud_item, parent, false);
            PlaylistHolder holder = new PlaylistHolder(view);
            view.setOnClickListener(this);
            return holder;
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The empty row shows a fixed message; the error row's button asks the listener to
        // refresh, and nothing happens without a listener.
        if (getItemViewType(position) == TYPE_EMPTY) {
            EmptyHolder emptyHolder = (EmptyHolder) holder;
            //内容
            emptyHolder.messageView
                    .setText("TA还没有任何歌单内容哦！");
        } else if (getItemViewType(position) == TYPE_ERROR) {
            ((RefreshHolder) holder).refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onRefresh();
                }
            });

        } else if (holder != null && holder instanceof PlaylistHolder) {

            // Playlist rows read their item through getPlaylist, which clamps the position to the
            // list's bounds.
            PlaylistHolder playlistHolder = (PlaylistHolder) holder;
            Playlist pl = getPlaylist(position);
            playlistHolder.bind(pl, position);

        } else if (holder != null && holder instanceof RecentHolder) {
            RecentHolder recentHolder = (RecentHolder) holder;
            // The header row attaches the header views instead of reading a playlist.
            recentHolder.bindRecent();
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Any status flag shows exactly one row, whatever items holds.
        return (emptyState || errorState || loadingState) ? 1 : items.size();
    }

    public void setListener(OnPlaylistClickListener listener) {
        this.listener = listener;
    }

    class LoadingHolder extends ViewHolder {

        public LoadingHolder(View itemView) {
            super(itemView);
        }
    }

    class EmptyHolder extends ViewHolder {

        private TextView messageView;

        public EmptyHolder(View itemView) {
            super(itemView);
            messageView = ((TextView) itemView.findViewById(R.id.textViewMessage));
        }
    }

    class RefreshHolder extends ViewHolder {

        private Button refreshButton;

        public RefreshHolder(View itemView) {
            super(itemView);
            refreshButton = (Button) itemView.findViewById(R.id.btn_refresh);
        }
    }

    private class PlaylistHolder extends ViewHolder {

        public View groupView;
        public View itemView;
        private SkinGuestHeadTextView groupText;
        public ImageView coverImage;
        public TextView titleText;
        public TextView countText;
        public View topDivider;
        private View likeForeground;
        public View divider;
        public TextView moreText;
        public TextView joinedText;
        public View bottomLine;

        public PlaylistHolder(View itemView) {
            super(itemView);
            groupView = itemView.findViewById(R.id.playlist_group);
            this.itemView = itemView.findViewById(R.id.playlist_item);
            groupText = (SkinGuestHeadTextView) itemView.findViewById(R.id.playlist_group_text);
            coverImage = (ImageView) itemView.findViewById(R.id.playlist_pix_image);
            titleText = (TextView) itemView.findViewById(R.id.playlist_listname);
            countText = (TextView) itemView.findViewById(R.id.playlist_number);
            topDivider = itemView.findViewById(R.id.top_divider);
            likeForeground = itemView.findViewById(R.id.playlist_i_like_foreground);
            divider = itemView.findViewById(R.id.divider);
            moreText = (TextView) itemView.findViewById(R.id.playlist_title_more);
            joinedText = (TextView) itemView.findViewById(R.id.playlist_joined);
            bottomLine = itemView.findViewById(R.id.kg_ucenter_bottom_line);

        }

        public void bind(Playlist playlist, final int position) {
            // The inner item view, not the holder root, carries the position tag and the click
            // forwarding.
            itemView.setTag(position);
            itemView.setOnClickListener(GuestUserinfoTingCloudAdapter.this);
            // Only the last row of items shows the bottom divider.
            if (position == getListSize() - 1) {
                divider.setVisibility(View.VISIBLE);
            } else {
                divider.setVisibility(View.GONE);
            }
            // The more link is hidden by default and only shown for the published header when
            // publishedCount exceeds 3; tapping it opens the posted list screen.
            moreText.setVisibility(View.INVISIBLE);
            moreText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.startFragment(PostListPostedFragment.class, null);
                }
            });
            // Marker ids equal the REFRESH_ constants, which is how a section header row is told
            // apart from a real playlist.
            if (playlist.getPlaylistId() == REFRESH_TING || playlist.getPlaylistId() == REFRESH_ZUOYONG ||
                    playlist.getPlaylistId() == REFRESH_RECENT) {
                bottomLine.setVisibility(View.GONE);
                groupView.setVisibility(View.VISIBLE);
                itemView.setVisibility(View.GONE);
                if (playlist.getPlaylistId() == REFRESH_TING) {
                    // With favFirst off the self-built header stays hidden.
                    if (!favFirst) {
                        groupView.setVisibility(View.GONE);
                    }
                    topDivider.setVisibility(View.VISIBLE);
                    groupText.setTitleText("自建歌单");
                    groupText.setNum(playlist.getTrackCount());
                } else if (playlist.getPlaylistId() == REFRESH_ZUOYONG) {
                    topDivider.setVisibility(View.VISIBLE);
                    groupText.setTitleText("收藏歌单");
                    groupText.setNum(playlist.getTrackCount());
                } else {
                    topDivider.setVisibility(View.VISIBLE);
                    groupText.setTitleText("发布的歌单");
                    int count = playlist.getTrackCount();
                    // The published header prefers publishedCount from setPublishedCount and falls
                    // back to the marker's recentCount when that is 0 or less. Example:
                    // publishedCount 5 shows 5 and the more link; publishedCount 2 shows 2 without
                    // it.
                    if (publishedCount > 0) {
                        groupText.setNum(publishedCount);
                        if (publishedCount > 3) {
                            moreText.setVisibility(View.VISIBLE);
                        } else {
                            moreText.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        groupText.setNum(count);
                        moreText.setVisibility(View.INVISIBLE);
                    }
                }
                // The first row never shows the top divider.
                if (position == 0) {
                    topDivider.setVisibility(View.GONE);
                }

                // Header taps run an empty listener, so tapping a header does nothing here.
                groupView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            } else {
                groupView.setVisibility(View.GONE);
                itemView.setVisibility(View.VISIBLE);
                bottomLine.setVisibility(View.VISIBLE);
                titleText.setText(playlist.getName());
                countText.setVisibility(View.VISIBLE);
                // The track count gets the 首 suffix.
                countText.setText(playlist.getTrackCount() + "首");
                // The favourite playlist, matched by the kg_navigation_my_fav string, is loaded
                // from an empty string with the favourite icon as its error image.
                if (context.getString(R.string.kg_navigation_my_fav).equals(playlist.getName())) {
                    coverImage.setTag("");
                    // If loading throws OutOfMemoryError, the matching default icon is set
                    // directly; each cover branch repeats this pattern.
                    try {
                        Glide.with(fragment).load("").error(R.drawable.kg_my_fav_list_default_icon).into(coverImage);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        coverImage.setImageResource(R.drawable.kg_my_fav_list_default_icon);
                    }
                } else if (!TextUtils.isEmpty(playlist.getIconUrl(120))) {
                    // Other playlists use their icon URL requested at size 120, also stored as the
                    // view tag, with the zone default icon on error.
                    String url = playlist.getIconUrl(120);
                    coverImage.setTag(url);
                    try {
                        Glide.with(fragment).load(url).error(R.drawable.playlist_zone_default_icon).into(coverImage);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        coverImage.setImageResource(R.drawable.playlist_zone_default_icon);
                    }
                } else {
                    try {
                        // Without an icon URL the default icon is loaded through Glide.
                        Glide.with(fragment).load(Integer.valueOf(R.drawable.playlist_zone_default_icon)).into(coverImage);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        coverImage.setImageResource(R.drawable.playlist_zone_default_icon);
                    }
                }

                // The joined label shows only for type codes 1 and 2.
                if (playlist.getTypeCode() == 1 || playlist.getTypeCode() == 2) {
                    joinedText.setVisibility(View.VISIBLE);
                } else {
                    joinedText.setVisibility(View.GONE);
                }
            }

        }

    }

    /**
     * onItemClick receives the row position of a tapped playlist row; onRefresh is called from the
     * error row's button.
     */
    public interface OnPlaylistClickListener {

        public void onItemClick(View view, int position);

        public void onRefresh();
    }

    /**
     * tingCount excludes the liked playlist and stays 0 when favFirst is off; createdCount
     * includes folded playlists.
     */
    public int getTingCount() {
        return tingCount;
    }

    public int getCreatedCount() {
        return createdCount;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    private class RecentHolder extends ViewHolder {
        LinearLayout container;
        TextView recentTitle;

        public RecentHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.kg_usercenter_recentgood_layout);
            recentTitle = ((TextView) itemView.findViewById(R.id.playlist_group_text));
        }

        public void bindRecent() {
            // A header view is added only while it has no parent, since Android's addView throws
            // for a view that already has one; this also stops rebinding from adding duplicates.
            if (listHeader != null && listHeader.getView().getParent() == null) {
                container.addView(listHeader.getView());
            }
            if (fansHeader != null && fansHeader.getView().getParent() == null) {
                container.addView(fansHeader.getView());
            }
            if (followHeader != null && followHeader.getView().getParent() == null) {
                container.addView(followHeader.getView());
            }
            // The title text is set and then hidden, so the header row shows no title.
            recentTitle.setText("听歌历程");
            recentTitle.setVisibility(View.GONE);
        }
    }

}
