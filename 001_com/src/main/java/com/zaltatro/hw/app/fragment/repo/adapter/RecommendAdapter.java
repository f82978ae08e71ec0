/*
 * Builds the rows of a music library recommendation list for an Android ListView. setRecommData
 * hands in a recommendation bundle, and rebuildItemTypes turns it into an ordered map from row
 * position to a packed integer view type while copying each section's data into fields. getCount,
 * getItemViewType and getView then read that map: the decoded kind picks a builder that reuses the
 * holder tagged on convertView or creates a new one, then binds the stored section data to it.
 * Beside binding, the adapter fires one-time exposure trace events, drives the listen card's text
 * switching and the banner's auto-run, and frees images and cells in views handed to recycleView.
 */
package com.zaltatro.hw.app.fragment.repo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.bumptech.glide.RequestManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.netmusic.discovery.DiscoverySpecialItemEntity;
import com.zaltatro.android.netmusic.discovery.adapter.card.HeaderHolder;
import com.zaltatro.android.netmusic.discovery.adapter.card.HorizontalRowHolder;
import com.zaltatro.android.netmusic.discovery.adapter.card.RecordSectionHeader;
import com.zaltatro.android.recentweek.entity.RecentSongResult;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.entity.viperconfig.ViperConfigEntity;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.common.statistics.tracing.TraceDispatcher;
import com.zaltatro.common.utils.ApkInfoReader;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ViperConfigUtils;
import com.zaltatro.framework.common.utils.EmptyUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.hw.app.fragment.repo.RepoItem;
import com.zaltatro.hw.app.ui.view.VerticalTextSwitcher;
import com.zaltatro.hw.biz.repo.entity.HiFiRepoRecomm;
import com.zaltatro.hw.biz.repo.entity.HiFiRepoRecommPlayList;
import com.zaltatro.hw.biz.repo.entity.PremiumAlbumCardEntity;
import com.zaltatro.hw.biz.repo.entity.RecommendSongCardEntity;
import com.zaltatro.hw.biz.repo.entity.ViperRecommSingleEntity;
import com.zaltatro.hw.biz.viperconfig.ViperNewEntryConfigEntity;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Section data lives in fields between rebuilds; a section missing from a new bundle gets no row,
 * while some of its fields (song cards, playlists, special items) keep their old values, which no
 * position then refers to.
 */
public class RecommendAdapter extends BaseAdapter {

    // view kinds, packed as kind * 100 + variant * 10 + slot
    public static final int VT_DISCOVERY_ITEM = 0;
    /**
     * getItemViewType returns only the kind, so every kind here must stay below viewTypeCount
     * (18); the full packed codes, up to 1760, are used only inside the adapter.
     */
    public static final int VT_DISCOVERY_EMPTY_ITEM = 1;
    public static final int VT_DISCOVERY_CHANNEL = 4;
    public static final int VT_DISCOVERY_NEW_ENTRY_GUIDE = 8;
    public static final int VT_DISCOVERY_LISTEN_CARD = 9;
    public static final int VT_DISCOVERY_BANNER = 7;

    public static final int VT_DISCOVERY_FOR_YOU = 11;
    public static final int VT_DISCOVERY_PLAYLISTS = 6;
    public static final int VT_DISCOVERY_SPECIAL = 12;

    public static final int VT_SONG_CARD_MAIN = 13;
    public static final int VT_SONG_CARD_SIDE = 14;
    public static final int VT_SONG_CARD_RANK = 15;
    public static final int VT_SONG_CARD_EXTRA = 16;
    public static final int VT_DISCOVERY_ALBUM_CARD = 17;

    private Context context;
    private RecAdapterCallback callback;
    private LayoutInflater inflater;
    private DelegateFragment fragment;
    /**
     * Must exceed the largest kind constant, 17, since ListView requires each getItemViewType
     * result to be below this count.
     */
    private int viewTypeCount = 18; //VT count
    /**
     * Maps each row position, from 0 without gaps, to kind * 100 + variant * 10 + slot; a position
     * with no entry reads as 0, which decodes as a discovery header row.
     */
    private SparseIntArray viewTypeByPosition = new SparseIntArray();
    /**
     * When true, every section builder except the header row and the listen card ignores
     * convertView and makes a new holder.
     */
    private boolean rebuildViews = false;

    /**
     * Set just after the for-you row is appended, so it holds the index that follows that row.
     */
    int forYouPosition;

    private List<RepoItem> bannerItems = new ArrayList<>();
    /**
     * Position of the banner row, 0 whenever a banner is shown, since it is laid out first.
     */
    int bannerPosition;

    private List<ViperRecommSingleEntity> singleRecommends; // 为您精选 之精品推荐
    private List<KGSong> forYouSongs; // 为您精选 之精品推荐
    private List<KGSong> secondaryForYouSongs; // 为您精选 最近播放

    private List<HiFiRepoRecommPlayList> playLists = new ArrayList<>();
    private List<PremiumAlbumCardEntity> albumCards = new ArrayList<>();

    private List<DiscoverySpecialItemEntity.SpecialItem> specialItems = new ArrayList<>();

    /**
     * Header data keyed by row position, read by getView for discovery-item rows; entries are
     * appended and are not cleared by rebuildItemTypes.
     */
    private SparseArray<RecordSectionHeader> headerItems = new SparseArray<>();
    private List<Channel> channels = new ArrayList<>();

    /**
     * Starts true; creating a new guide view sets it false so the exposure events in
     * getNewEntryGuideView fire once for that view.
     */
    public boolean guideShown = true;
    private RequestManager glideManager;
    private HiFiRepoRecomm repoRecomm;
    private RecommendSongCardEntity mainSongCard;
    private RecommendSongCardEntity sideSongCard;
    private  RecommendSongCardEntity rankSongCard;
    private RecommendSongCardEntity songCardExtra;

    /**
     * Data for the new-entry guide, taken from the bundle only when it is loaded and has a player
     * state.
     */
    private ViperNewEntryConfigEntity newEntryData;
    private RecentSongResult newEntryInfo;
    private List<KGSong> newEntrySongs;

    /**
     * Switcher of the most recently created listen card; the start and stop methods act on this
     * one only.
     */
    private VerticalTextSwitcher listenCardSwitcher;
    /**
     * Public so the owner can reset it and let the listen card exposure event fire again.
     */
    public boolean listenCardReported = false;
    /**
     * Set by the owner to force a reused guide view to rebind; getNewEntryGuideView clears it
     * after rebinding.
     */
    public boolean newEntryRefresh = false;

    /**
     * Owner-side sink for clicks, plays and exposure events; the adapter passes it to each section
     * holder and calls it directly from its own two click listeners.
     */
    public interface RecAdapterCallback {
        void onItemExpose(String eventName, View itemView);
        <Bean> void onItemExposeWithData(String eventName, View itemView, Bean data);
        void onItemClick(String eventName, View itemView);
        <Bean> void onItemClick(String eventName, View itemView, Bean data);
        <Bean> void onPlayClick(String eventName, View itemView, Bean data);
        <Bean> void onAlbumClick(String eventName, View itemView, Bean data);
        <Bean> void onPlayListClick(String eventName, View itemView, Bean data);
        void onEntryClick(String jumpUrl, boolean isRandom, int index, EasyTraceEvent traceEvent);
        void onListItemClick(String eventName, View itemView, List<KGSong> songs, int position);
        void onSongsClick(String eventName, View itemView, KGSong[] songs, int position);
        <Bean> void onItemClickWithData(String eventName, View itemView, Bean data);
        void onStatEvent(String eventId, boolean playAll, int appendSongs, EasyTraceEvent traceEvent);
        <Bean> void onEvent(String eventName, Bean data);
    }

    /**
     * connoisseurImageManager is the Glide request manager handed to every holder for image
     * loading; the inflater is built once from the given context.
     */
    public RecommendAdapter(RequestManager connoisseurImageManager,
                            Context context, RecAdapterCallback callback, DelegateFragment fragment) {
        glideManager = connoisseurImageManager;
        this.context = context;
        this.callback = callback;
        this.inflater = LayoutInflater.from(this.context);
        this.fragment = fragment;
        setRebuildViews(false);
    }

    public void setRebuildViews(boolean rebuildViews) {
        this.rebuildViews = rebuildViews;
    }

    /**
     * Recomputes the row layout at once; as with any BaseAdapter, the list redraws only after
     * notifyDataSetChanged is called.
     */
    public void setRecommData(HiFiRepoRecomm repoRecomm) {
        DebugLog.log("setRecDetailView===");
        this.repoRecomm = repoRecomm;
        rebuildItemTypes();
    }

    /**
     * Null or empty lists are ignored so the previous channels stay; a later rebuild replaces them
     * with a copy of the bundle's channels when it has any.
     */
    public void setChannels(List<Channel> channels) {
        if(EmptyUtils.isNotEmpty(channels)){
            this.channels = channels;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Decodes the packed type; for the new-entry header, -10 gives kind 0 and variant -1,
        // since Java division and remainder truncate toward zero.
        int type = viewTypeByPosition.get(position);
        int kind = getViewKind(type);
        int variant = getVariant(type);
        int slot = getSlot(type);
        View convert = null;
        if (kind == VT_DISCOVERY_ITEM) {
            // Only the variant -1 header, the new-entry section, gets a more click listener; every
            // other header passes null.
            convert = getDiscoveryItemView(
                        convertView,
                        headerItems.get(position),
                        variant,
                        variant == -1 ? newEntryClickListener : null);
        } else if (kind == VT_DISCOVERY_EMPTY_ITEM) {
            // no view for this kind
        } else if (kind == VT_DISCOVERY_BANNER) {
            convert = getBannerView(bannerItems, convertView);
        } else if(kind == VT_DISCOVERY_LISTEN_CARD) {
            // The listen card is inflated anew on every call and convertView is never reused for
            // it.
            convert = createListenCardView();
        } else if(kind == VT_DISCOVERY_FOR_YOU) {
            // Data is bound on every call, for reused views as well as new ones.
            convert = getForYouView(singleRecommends, forYouSongs, secondaryForYouSongs, convertView);
        } else if(kind == VT_SONG_CARD_MAIN) {
            convert = getSongCardView(position, mainSongCard, convertView);
        } else if (kind == VT_DISCOVERY_CHANNEL) {
            convert = getChannelView(channels, convertView);
        } else if (kind == VT_DISCOVERY_NEW_ENTRY_GUIDE) {
            convert = getNewEntryGuideView(convertView);
        } else if (kind == VT_DISCOVERY_PLAYLISTS) {
            convert = getPlaylistView(playLists, convertView);
        } else if(kind == VT_DISCOVERY_ALBUM_CARD) {
            convert = getAlbumCardView(albumCards, convertView);
        } else if (kind == VT_DISCOVERY_SPECIAL) {
            convert = getSpecialView(specialItems, convertView);
        } else if(kind == VT_SONG_CARD_SIDE) {
            convert = getSongCardView(position, sideSongCard, convertView);
        } else if(kind == VT_SONG_CARD_RANK) {
            convert = getSongCardView(position, rankSongCard, convertView);
        } else if(kind == VT_SONG_CARD_EXTRA) {
            convert = getSongCardView(position, songCardExtra, convertView);
        }
        return convert;
    }

    /**
     * Positions are assigned in a fixed order: banner, listen card, new-entry header and guide,
     * for-you, main and side song cards, albums, playlists, special list, rank and extra cards,
     * channels. Example: with banners, the listen card open and a loaded new entry, rows are 0
     * banner (700), 1 listen card (900), 2 header (-10), 3 guide (800), 4 for-you (1100). The
     * bundle is dropped at the end, so a repeated call returns early until setRecommData is called
     * again.
     */
    private void rebuildItemTypes() {
        if (repoRecomm == null) {
            return;
        }
        final SparseIntArray kinds = viewTypeByPosition;
        kinds.clear();
        int index = 0;
        if (EmptyUtils.isNotEmpty(repoRecomm.banners)) {
            // The banner row is added only if filtering keeps at least one banner, though
            // bannerItems takes the filtered list even when it is empty.
            bannerItems = HiFiRepoRecomm.filterBanners(context, repoRecomm.banners);
            if (EmptyUtils.isNotEmpty(bannerItems)){
                bannerPosition = index;
                kinds.put(index++, encodeViewType(VT_DISCOVERY_BANNER, 0));
            }
        }
        // listen card, also shown when repoRecomm.failed is set
        boolean showListenCard = DisplayUtils.isListenCardOpen() || repoRecomm.failed;
        if(showListenCard) {
            kinds.put(index++, packViewType(VT_DISCOVERY_LISTEN_CARD, 0, 0));
        }

        // new entry
        if (repoRecomm.loaded && repoRecomm.playerState != null) {
            newEntryData = repoRecomm.playerState;
            newEntryInfo = repoRecomm.recommHelper;
            newEntrySongs = repoRecomm.otherSongs;
            // The header and guide rows are added as a pair; the header uses variant -1 so getView
            // gives it the new-entry click listener.
            headerItems.append(index, new RecordSectionHeader(
                    "HiFi新人专区",
                    null, 0,
                    false, true,
                    false, true, 0, 0, true));
            kinds.put(index++, encodeViewType(VT_DISCOVERY_ITEM, -1));
            kinds.put(index++, packViewType(VT_DISCOVERY_NEW_ENTRY_GUIDE, 0, 0));
        }

        //为您精选
        kinds.put(index++, encodeViewType(VT_DISCOVERY_FOR_YOU, 0));
        // The for-you row is always added; copying requires repoRecomm.songs and repoRecomm.vipers
        // to be non-null, since new ArrayList on null throws NullPointerException.
        forYouSongs =new ArrayList<>(repoRecomm.songs);
        singleRecommends = new ArrayList<>(repoRecomm.vipers);
        secondaryForYouSongs = repoRecomm.recentSongs;

        forYouPosition = index;

        if(repoRecomm.cardEntity1 != null){
            kinds.put(index++, encodeViewType(VT_SONG_CARD_MAIN, 0));
            mainSongCard = repoRecomm.cardEntity1;
        }

        if(repoRecomm.cardEntity2 != null){
            // getView ignores variant and slot for song cards, albums, playlists, special lists
            // and channels, so the variants given here only change the packed code, e.g. 14 with
            // variant 6 is 1460.
            kinds.put(index++, encodeViewType(VT_SONG_CARD_SIDE, 6));
            sideSongCard = repoRecomm.cardEntity2;
        }

        // Album section
        if (hasAlbumCards(repoRecomm.premiumAlbums)) {
            // The row is added only if some entry has an album; otherwise albumCards is reset to
            // an empty list.
            kinds.put(index++, encodeViewType(VT_DISCOVERY_ALBUM_CARD, 6));
            albumCards = repoRecomm.premiumAlbums;
        } else {
            albumCards = new ArrayList<>();
        }

        // playlists
        if (EmptyUtils.isNotEmpty(repoRecomm.playLists)) {
            kinds.put(index++, encodeViewType(VT_DISCOVERY_PLAYLISTS, 6));
            playLists = repoRecomm.playLists;
        }

        //special playlist
        if (EmptyUtils.isNotEmpty(repoRecomm.specialItems)) {
            kinds.put(index++, encodeViewType(VT_DISCOVERY_SPECIAL, 7));
            specialItems = repoRecomm.specialItems;
        }

        if (repoRecomm.cardEntity3 != null) {
            kinds.put(index++, encodeViewType(VT_SONG_CARD_RANK, 6));
            rankSongCard = repoRecomm.cardEntity3;
        }

        if (repoRecomm.cardEntity4 != null) {
            kinds.put(index++, encodeViewType(VT_SONG_CARD_EXTRA, 6));
            songCardExtra = repoRecomm.cardEntity4;
        }

        // channels
        if (EmptyUtils.isNotEmpty(repoRecomm.channels)) {
            // Copied, so later changes to the bundle's list do not reach the channel row.
            channels = new ArrayList<>(repoRecomm.channels);
            kinds.put(index++, encodeViewType(VT_DISCOVERY_CHANNEL, 3));
        }

        // Drops the bundle so its data is held only through the copied fields.
        repoRecomm = null;
    }

    //精品歌单
    private View getSpecialView(List<DiscoverySpecialItemEntity.SpecialItem> specialItems, View convertView) {
        // Items are bound on every call, whether the view is new or reused.
        DailyPlaylistCard holder;
        View view;
        if (convertView != null && !rebuildViews && convertView.getTag() instanceof DailyPlaylistSection) {
            holder = ((DailyPlaylistCard) convertView.getTag());
            view = convertView;
        } else {
            // creating
            logConvertView("getDailyPlayList", convertView);
            holder = new DailyPlaylistCard(context, "专属歌单", glideManager, inflater, callback);
            view = holder.getRootView();
            view.setTag(holder);
        }

        // binding
        holder.bindSongs(specialItems);

        return view;
    }

    // 新人专区引导
    private View getNewEntryGuideView(View convertView) {
        // A reused guide keeps its bound data unless newEntryRefresh is set; a new one is bound on
        // creation and resets guideShown to trigger the exposure events.
        NewEntryAdapter adapter;
        View view;
        if (convertView != null && !rebuildViews && convertView.getTag() instanceof NewEntryAdapter) {
            adapter = ((NewEntryAdapter) convertView.getTag());
        } else {
            logConvertView("getNewEntryGuideView", convertView);
            adapter = new NewEntryAdapter(context, "HiFi新人专区",
                    glideManager, inflater, callback);
            view = adapter.getRootView();
            guideShown = false;
            view.setTag(adapter);
            adapter.bindData(newEntryData, newEntryInfo, newEntrySongs);
        }

        // Rebinds when the owner asked for fresh data; clearing the flag stops later getView calls
        // from rebinding again.
        if (newEntryRefresh) {
            adapter.bindData(newEntryData, newEntryInfo, newEntrySongs);
            newEntryRefresh = false;
        }

        //曝光一次按钮
        if (!guideShown) {
            guideShown = true;
            // Runs once per new guide view: a base exposure event, a second one only when a
            // particular other app package is installed, then the exclusive-playlist event.
            BackgroundServiceUtil.trackTask(new ItemTask(context,
                    EasyTraceEvent.EVENT_20172));
            if (ApkInfoReader.isAppInstalled(context, "com.tencent.qqmusic")) {
                BackgroundServiceUtil.trackTask(new ItemTask(context,
                        EasyTraceEvent.EVENT_520256));
            }

            // The exclusive-playlist event fires only when the stored count is positive and its
            // source is 1 or 2, which picks the first or second show event; the count goes into
            // svar1, so 3 becomes "3". Any other source sends nothing.
            int i = CommonSettingPrefs.getInstance().getExclusivePlaylistCount();
            if (i > 0) {
                ItemTask task = null;
                if (CommonSettingPrefs.getInstance().getExclusivePlaylistFrom() == 1) {
                    task = new ItemTask(context,
                            EasyTraceEvent.EXCLUSIVE_PLAYLIST_FROM_FIRST_SHOW);
                } else if (CommonSettingPrefs.getInstance().getExclusivePlaylistFrom() == 2) {
                    task = new ItemTask(context,
                            EasyTraceEvent.EXCLUSIVE_PLAYLIST_FROM_SECOND_SHOW);
                }
                if (task != null) {
                    BackgroundServiceUtil.trackTask(task.setSvar1(String.valueOf(i)));
                }
            }
        }

        // Returns the adapter's root view in both paths, so for a reused guide this is the view it
        // was tagged on.
        return adapter.getRootView();
    }

    //为您精选
    private View getForYouView(List<ViperRecommSingleEntity> vipers,
                               List<KGSong> forYouSongs,
                               List<KGSong> recentRecords,
                               View convertView) {
        // Nothing is built when both lists are null, even if recentRecords has entries.
        if(forYouSongs == null && vipers == null) {
            return null;
        }

        View v;
        RecForYouCard holder;
        if (convertView != null && !rebuildViews && convertView.getTag() instanceof RecForYouCard) {
            holder = (RecForYouCard) convertView.getTag();
            v = convertView;
        } else {
            logConvertView("getRecForYouView", convertView);
            holder = new RecForYouCard("为您精选", context, glideManager, inflater, callback, fragment);
            v = holder.getRootView();
            v.setTag(holder);
            forYouHolder = holder;
        }

        holder.bindData(vipers, forYouSongs, recentRecords);
        return v;
    }

    private View getSongCardView(int position, RecommendSongCardEntity data, View convertView) {
        // Rows whose card has no songs render nothing; otherwise the title, songs and row position
        // are bound on every call.
        if (data == null || data.songs == null || data.songs.isEmpty()) {
            return null;
        }

        MusicLibrarySongCard card;
        View view;
        if (convertView != null && !rebuildViews && convertView.getTag() instanceof MusicLibrarySongCard) {
            card = ((MusicLibrarySongCard) convertView.getTag());
            view = convertView;
        } else {
            card = new MusicLibrarySongCard(inflater);
            view = card.getRootView();
            view.setTag(card);
        }
        card.bind(position, fragment, data.title, data.songs);
        return view;
    }

    //听歌卡 文案切换
    private View createListenCardView() {
        View listenCardView = LayoutInflater.from(context).inflate(R.layout.hw_rec_listen_card_view, null);
        listenCardSwitcher = (VerticalTextSwitcher) listenCardView.findViewById(R.id.viper_listen_card_title);
        final Button listenCardBtn = (Button) listenCardView.findViewById(R.id.listen_card_btn);
        // Status 1 means finished: one fixed line, a dark button and no switching. Any other
        // status shows the configured titles when there are any and starts switching.
        if (UserVipHelper.getListenCardStatus() == 1) {
            ArrayList<String> listenCardTitles = new ArrayList<>();
            listenCardTitles.add(context.getString(R.string.viper_listen_card_ok_time_text));
            listenCardSwitcher.setTextList(listenCardTitles);
            listenCardBtn.setText("已完成");
            listenCardBtn.setTextColor(Color.parseColor("#353535"));
            listenCardBtn.setBackgroundResource(R.drawable.viper_new_entry_lottery_btn_bg);
        } else {
            ViperConfigUtils utils = new ViperConfigUtils();
            ViperConfigEntity entity = utils.getConfig();
            if (entity != null && entity.getListenCardTitle().size() > 0) {
                ArrayList<String> listenCardTitles = entity.getListenCardTitle();
                listenCardSwitcher.setTextList(listenCardTitles);
            }
            listenCardBtn.setText("未达标");
            listenCardBtn.setTextColor(Color.parseColor("#FFD782"));
            listenCardBtn.setBackgroundResource(R.drawable.listen_card_btn_bg);
            listenCardSwitcher.startSwitching();
        }
        listenCardBtn.setOnClickListener(listenCardClickListener);

        // Reports the listen card exposure once per adapter, tagged with the page name, until the
        // owner resets listenCardReported.
        if (!listenCardReported) {
            listenCardReported = true;
            TraceDispatcher.runTask(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.EVENT_20181).setSvar1("乐库推荐页面"));

        }
        return listenCardView;
    }

    /**
     * Logs only in debug builds, printing the tag of the offered view or "null".
     */
    private void logConvertView(String aMethod, View convertView) {
        if (DebugLog.isDebug()) {
            DebugLog.log("hch-recdetail", aMethod + " convertView == " + (convertView == null ? "null" : convertView.getTag()));
        }
    }

    /**
     * Slot is always 0 here; encodeViewType(11, 0) gives 1100 and encodeViewType(4, 3) gives 430.
     */
    private int encodeViewType(int kind, int variant) {
        return packViewType(kind, variant, 0);
    }

    /**
     * Ones digit of the packed code; 1460 gives 0.
     */
    public int getSlot(int type) {
        return type % 10;
    }

    /**
     * Tens digit; 1460 gives 6, and -10 gives -1 because the remainder keeps the sign.
     */
    public int getVariant(int type) {
        return type % 100 / 10;
    }

    /**
     * Hundreds and above; 1460 gives 14, and -10 gives 0.
     */
    public int getViewKind(int type) {
        return type / 100;
    }

    @Override
    public int getCount() {
        // Each position from 0 up has exactly one entry, so the map's size equals the number of
        // rows.
        return viewTypeByPosition.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the packed code boxed as an Integer, not a section data object.
        return viewTypeByPosition.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the kind is returned, so all rows of one kind share a recycling pool whatever their
        // variant.
        return getViewKind(viewTypeByPosition.get(position));
    }

    @Override
    public int getViewTypeCount() {
        return viewTypeCount;
    }

    // section header row; variant 0 shows the empty view
    private View getDiscoveryItemView(View convertView,
                                      RecordSectionHeader data,
                                      int id,
                                      View.OnClickListener moreClickListener) {
        // Unlike the other builders this one ignores rebuildViews and does not itself set a tag on
        // a newly created view.
        HeaderHolder holder;
        View v;
        if (convertView != null && (convertView.getTag() instanceof HeaderHolder)) {
            holder = (HeaderHolder) convertView.getTag();
            v = convertView;
        } else {
            holder = new HeaderHolder(inflater);
            v = holder.getView();
        }

        if (id == 0) {
            holder.setEmptyViewVisible(true);
        } else {
            holder.setEmptyViewVisible(false);
        }
        holder.setMoreClickListener(moreClickListener);
        // The header data is null when no header was stored at that position.
        holder.bindHeader(glideManager, data);

        return v;
    }

    /**
     * Does nothing when no listen card has been built yet.
     */
    public void stopListenCardScroll() {
        if (DebugLog.isDebug()) {
            DebugLog.log("ViperRecDetailAdapter", "stopListenCardAutoScroll");
        }
        if (listenCardSwitcher != null) {
            listenCardSwitcher.stopSwitching();
        }
    }

    /**
     * Resumes only for status 0, while createListenCardView starts switching for every status
     * other than 1.
     */
    public void startListenCardScroll() {
        if (DebugLog.isDebug()) {
            DebugLog.log("ViperRecDetailAdapter", "startListenCardAutoScroll");
        }
        if (listenCardSwitcher != null && UserVipHelper.getListenCardStatus() == 0) {
            listenCardSwitcher.startSwitching();
        }
    }

    //顶部banner
    public BannerRecArea bannerHolder;
    /**
     * The newest banner holder is kept in the public bannerHolder field so setBannerPaused can
     * reach it; banner data is set on every call.
     */
    private View getBannerView(List<RepoItem> data, View convertView) {
        bannerHolder = null;
        View headView;
        if (convertView != null && !rebuildViews && convertView.getTag() instanceof BannerRecArea) {
            bannerHolder = ((BannerRecArea) convertView.getTag());
            headView = convertView;
        } else {
            logConvertView("getBannerAreaView", convertView);
            bannerHolder = new BannerRecArea("BANNER", context, glideManager, inflater, callback);
            headView = bannerHolder.getRootView();
            headView.setTag(bannerHolder);
            if(com.zaltatro.common.skinpro.config.SkinPrefs.isCustomSkin()) {
                // With a custom skin the banner root gets color 0, which has zero alpha and is
                // fully transparent.
                headView.setBackgroundColor(0);
            }        }

        bannerHolder.setBannerData(data);
        return headView;
    }

    /**
     * The channels are those last set by setChannels or rebuildItemTypes, bound on every call.
     */
    private View getChannelView(List<Channel> channels, View convertView) {
        ChannelSection channelHolder;
        View holderView;
        if (convertView != null && !rebuildViews && convertView.getTag() instanceof ChannelSection) {
            channelHolder = ((ChannelSection) convertView.getTag());
            holderView = convertView;
        } else {
            logConvertView("getChannelView", convertView);
            channelHolder = new ChannelSection(context, "音乐频道", glideManager, inflater, callback);
            holderView = channelHolder.getRootView();
            holderView.setTag(channelHolder);
        }

        channelHolder.setChannels(channels);
        return holderView;
    }

    //专属歌单
    private View getPlaylistView(List<HiFiRepoRecommPlayList> data, View convertView) {
        // Playlists are bound on every call, whether the view is new or reused.
        DailyPlaylistSection holder;
        View view;
        if (convertView != null && !rebuildViews && convertView.getTag() instanceof DailyPlaylistSection) {
            holder = ((DailyPlaylistSection) convertView.getTag());
            view = convertView;
        } else {
            // creating
            logConvertView("getDailyPlayList", convertView);
            holder = new DailyPlaylistSection(context, "专属歌单", glideManager, inflater, callback);
            view = holder.getRootView();
            view.setTag(holder);
        }

        // binding
        holder.setPlaylists(data);

        return view;
    }

    //至臻唱片
    private View getAlbumCardView(List<PremiumAlbumCardEntity> data, View convertView) {
        // Album cards are bound on every call; unlike most builders, creating one is not logged.
        PremiumAlbumCard holder;
        View view;
        if (convertView != null && !rebuildViews && convertView.getTag() instanceof PremiumAlbumCard) {
            holder = ((PremiumAlbumCard) convertView.getTag());
            view = convertView;
        } else {
            // creating
            holder = new PremiumAlbumCard(context, "至臻唱片", glideManager, inflater, callback, fragment);
            view = holder.getRootView();
            view.setTag(holder);
        }

        // binding
        holder.bindAlbums(data);

        return view;
    }

    /**
     * Returns true at the first entry with a non-null album, so the count never passes 1; null or
     * empty lists give false. For [null, entry without album, entry with album] it returns true on
     * the third entry.
     */
    private boolean hasAlbumCards(List<PremiumAlbumCardEntity> data) {
        if (!EmptyUtils.isNotEmpty(data)) {
            return false;
        }
        int count = 0;
        for (PremiumAlbumCardEntity head : data) {
            if (head != null && head.getAlbum() != null) {
                count++;
            }
            if (count > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Channel sections and untagged views are left alone. Banners release their images, and
     * horizontal rows recycle each child tagged with a RecyclableCell.
     */
    public void recycleView(View view) {
        if (view != null && (view.getTag() != null)
                && !(view.getTag() instanceof ChannelSection)) {
            if (view.getTag() instanceof BannerRecArea) {
                BannerRecArea tag = (BannerRecArea) view.getTag();
                tag.releaseImages();
            } else if (view.getTag() instanceof HorizontalRowHolder){
                HorizontalRowHolder row = (HorizontalRowHolder) view.getTag();
                if(row.container != null && row.container.getChildCount() > 0) {
                    // Walks the live children, recycling each whose tag is a RecyclableCell and
                    // skipping the rest.
                    for(int i = 0; i < row.container.getChildCount(); i++) {
                        View child = row.container.getChildAt(i);
                        if(child != null && child.getTag() instanceof RecyclableCell) {
                            RecyclableCell media = (RecyclableCell)child.getTag();
                            media.recycle();
                        }
                    }
                }
            } else {
                boolean isSectionHolder = view.getTag() instanceof RecommendSectionHolder;
            }
        }
    }

    public void pauseAll() {
        setBannerPaused(false);
    }

    /**
     * Passes the flag straight to the banner holder's setAutoRunning; before any banner view is
     * built there is no holder and nothing happens.
     */
    public void setBannerPaused(boolean pause) {
        if (bannerHolder != null) {
           bannerHolder.setAutoRunning(pause);
        }
        RecForYouCard forYou = forYouHolder;
    }

    public void release() {

    }

    /**
     * Inverse of getViewKind, getVariant and getSlot while variant and slot stay within 0 to 9, or
     * variant is -1 with slot 0; (17, 6, 0) gives 1760.
     */
    private int packViewType(int kind, int variant, int slot) {
        return kind * 100 + variant * 10 + slot;
    }

    /**
     * Reports a listen card button click under the same page name used for its exposure event.
     */
    private View.OnClickListener listenCardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            callback.onItemClick("乐库推荐页面", v);
        }
    };

    /**
     * Attached as the new-entry header's more click listener; it reports through onItemExpose
     * rather than onItemClick.
     */
    private View.OnClickListener newEntryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            callback.onItemExpose("HiFi新人专区", v);
        }
    };

    /**
     * Most recently created for-you card, set in getForYouView and read in setBannerPaused.
     */
    private RecForYouCard forYouHolder;
}
