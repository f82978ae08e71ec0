/*
 * Backs a list of search result songs in which each row is a PlayerState, and a parent row can be
 * expanded by inserting its version rows below it and collapsed by removing them. Inserted version
 * rows get setPlaying(true), and the last one also gets setPaused(true) and the version count as
 * its index. findParentPosition, bindMoreButton and collapseVersions use these marks to find a
 * group's parent and its extent. getView builds rows through a ViewHolder2 and a chain of bind
 * steps that tag child views with the row position, so the shared click listeners can look the row
 * up. The plus icon queues a row, sends statistics and starts a fly-in animation, whose
 * RefreshCallback makes playHandler add the queued songs to playback. A per-row menu is tracked by
 * menuPosition and isMenuOpen, and a tap on a menu grid entry is dispatched to the
 * MenuItemActionListener once the menu is dismissed.
 */
package com.zaltatro.android.netmusic.search.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.adapter.BaseSongAdapter;
import com.zaltatro.android.common.adapter.MenuAdapter2;
import com.zaltatro.android.common.adapter.MenuItemActionListener;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.FlyAnimationUtil;
import com.zaltatro.android.common.utils.QuickMenuHelper;
import com.zaltatro.android.common.widget.songItem.SearchParentLayout;
import com.zaltatro.android.common.widget.songItem.SearchSongItem;
import com.zaltatro.android.netmusic.RightMenuUtils;
import com.zaltatro.android.netmusic.search.SearchMainFragment;
import com.zaltatro.android.netmusic.search.util.PlaybackSongChecker;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.event.InsertPlayEvent;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;
import com.zaltatro.common.network.ipcheck.IpCheckHelper;
import com.zaltatro.common.skin.SkinUtils;
import com.zaltatro.common.skinpro.config.SkinPrefs;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.utils.ColorUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.netmusic.channel.PlayerState;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.PlaySongTrace;
import com.zaltatro.framework.statistics.easytrace.task.ResourceTask;
import com.zaltatro.hw.app.ui.dialog.music.MusicMenuDialog;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows live in BaseSongAdapter's data list. This class also listens for taps on the per-row menu
 * grids, which initViewHolder wires to it.
 */
public class SearchResultAdapter extends BaseSongAdapter<PlayerState> implements AdapterView.OnItemClickListener {
    private String keyword;

    /** Removes the row at index; the rows below it move up. */
    public void removeItem(int index) {
        // Every later row's index drops by one, so callers removing several rows go from the
        // highest index down, as collapseVersions does.
        getDataList().remove(index);
    }

    /** Puts the rows in at index, ahead of the row that stood there. */
    private void insertItems(int index, List<PlayerState> items) {
        // Rows from index onward shift down by items.size(); insertVersionItems relies on that
        // shift when it reselects rows in edit mode.
        getDataList().addAll(index, items);
    }

    /**
     * Removes the row at index, then prunes one more row by item type: the last remaining row, or
     * else a type-2 row directly followed by a type-3 row, first checked at positions 0 and 1,
     * then at 2 and 3. Any exception, such as an index past the end when fewer than four rows
     * remain or when the list is now empty, is caught and ignored, which leaves the list as it
     * stood after the removals done so far.
     */
    public void updateSelection(int index) {
        removeItem(index);
        ArrayList<PlayerState> songs = getDataList();

        try {
            // A size of 1 means a single row is left after the first removal; it is removed too,
            // which empties the list.
            if (songs.size() == 1) {
                removeItem(0);
            } else {
                if (songs.get(0).getCurrentSong().getItemType() == 2 && songs.get(1).getCurrentSong().getItemType() == 3) {
                    removeItem(0);
                } else if (songs.get(2).getCurrentSong().getItemType() == 2 && songs.get(3).getCurrentSong().getItemType() == 3) {
                    removeItem(2);
                }
            }
        } catch (Exception e) {

        }
    }

    private int pageType;
    /**
     * Handed to QuickMenuHelper when dismissMenu animates the open row's menu shut.
     */
    private ListView listView = null;
    /**
     * Row whose menu button was tapped last. MenuToggleListener sets it, and onItemClick reads it
     * to choose by the song's source type.
     */
    public int clickedPosition;
    /**
     * In this class expandState is only ever set to MODE_SINGLE. showMenu toggles an already
     * tracked row's menu unless the state is MODE_MULTI.
     */
    private static int MODE_SINGLE = 1;
    private static int MODE_MULTI = 2;
    private int expandState = 0;
    private boolean isDirty = false;
    private MenuAdapter2 menuAdapter;
    /**
     * Points at the grid of the most recently created row holder and is replaced each time
     * initViewHolder runs.
     */
    private GridView menuGridView;
    /**
     * Built with expandOnClick false, so every tap on a menu button passes false as showMenu's
     * isExpand argument.
     */
    private View.OnClickListener menuToggleListener = new MenuToggleListener(false);
    /**
     * Attached to each row's collapse bar, which bindMoreButton shows only on the last version row
     * of a group; the view's tag is that row's position.
     */
    private View.OnClickListener collapseListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getTag() == null) {
                return;
            }
            // The tag is the Integer that bindSongItem writes on every bind, so a recycled view
            // carries the row it currently shows.
            int position = (Integer) view.getTag();
            collapseVersions(position);
        }
    };

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    /**
     * Hook that playHandler runs once for each song it adds, passing the song key and the row
     * position; the body here does nothing.
     */
    public void onStatusChanged(String shareUrl, int position) {

    }

    /**
     * Passed to every row through setCanUseNetService, and when it is false, bindTexts dims the
     * row text. It is refreshed on each notifyDataSetChanged.
     */
    private boolean isNetworkAvailable = true;

    @Override
    public void notifyDataSetChanged() {
        // Assigned before the base class notifies, so the rows rebound by that notify already see
        // the new value.
        isNetworkAvailable = IpCheckHelper.isIpForbidden();
        super.notifyDataSetChanged();
    }

    /**
     * Tap on a parent row's more icon. A parent flagged loading already has its versions inserted,
     * so it is collapsed; any other parent is flagged loading and gets its versions inserted below
     * it.
     */
    private View.OnClickListener moreIconListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getTag() == null) {
                return;
            }
            int position = (Integer) view.getTag();
            if (getItem(position) == null) {
                return;
            }
            // On a parent row, the loading flag means its version rows are in the list. This
            // listener sets it, and collapseVersions clears it.
            boolean isLoading = getItem(position).isLoading();
            ArrayList<KGSong> item = getItem(position).getSongs();
            // The version count is used to reach the last version row. For example, a parent at 4
            // with 3 versions collapses through position 7, the row whose index holds the count.
            int length = 0;
            if (item != null) {
                length = item.size();
            }
            if (isLoading) {
                if (!getItem(position).isLoading()) {
                    return;
                }
                collapseVersions(position + length);
            } else {
                if (getItem(position).isLoading()) {
                    return;
                }
                // The flag is set before the rows are inserted, so the next tap on this icon takes
                // the collapse path.
                getItem(position).setLoading(true);
                // With a menu open, showMenu runs for this row. For the row that is already
                // tracked in single mode this closes the menu; otherwise it opens this row's menu,
                // and either way it shows the song dialog.
                if (isMenuOpen) {
                    if (position >= 0) {
                        showMenu(position, true, isLoading);
                    }
                }
                insertVersionItems(position);
            }
            // Runs after both paths, so the filter receives the list with the version rows added
            // or removed.
            syncFragmentList();
        }
    };

    /**
     * 回搜索的歌曲列表数据同步到过滤器中
     */
    public void syncFragmentList() {
        // Only a SearchMainFragment host has a song filter; any other host is left alone.
        if (fragment instanceof SearchMainFragment) {
            SearchMainFragment mSearchMainFragment = (SearchMainFragment) fragment;
            // A new ArrayList holds the same row objects, so later inserts and removals here do
            // not change the filter's list.
            ArrayList<PlayerState> arrayList = new ArrayList<PlayerState>(getDataList());
            mSearchMainFragment.getSongFilter().setCurrentPageList(arrayList);
        }
    }

    /**
     * True while a row menu is open; menuPosition says which row.
     */
    public boolean isMenuOpen = false;
    /**
     * Height of one menu grid row, read from resources in the constructor. bindMenuGrid doubles it
     * when the menu needs two rows.
     */
    private float menuItemHeight;
    /**
     * Starts as left. showMenu sets it to right, after which bindMenuGrid runs
     * RightMenuUtils.setupMenu and onItemClick waits for the close animation before acting.
     */
    private String menuDirection = "left";
    /**
     * -1 until showMenu first tracks a row.
     */
    public int menuPosition = -1;
    private ActionCallback callback;
    private Menu currentMenu;
    private Menu leftMenu;
    private Menu rightMenu;
    private MenuItemActionListener menuActionListener;
    private DelegateFragment fragment;
    private Context context;
    public LayoutInflater inflater;
    /**
     * Row positions queued by the plus icon. The first animation callback to reach playHandler
     * adds every queued song and clears the list, so quick repeated taps may all be played by one
     * callback.
     */
    private List<Integer> pendingPlayPositions = new ArrayList<Integer>();
    /**
     * Index of the first row whose song is the one now playing, found by the constructor. It is 0
     * when the list or the playback queue is empty, or when no row matches.
     */
    private int firstPlayableIndex;
    /**
     * Plus icon on a row: queues the row for playback, records search statistics, posts an
     * InsertPlayEvent and starts the fly-to-playlist animation whose end triggers the actual add.
     */
    private View.OnClickListener insetPlayListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Integer playPos = (Integer) v.getTag();
            // Queued before any check, so a row without a song still sits in the queue until
            // playHandler skips it.
            pendingPlayPositions.add(playPos);
            PlayerState playerState = getItem(playPos);
            if ((playerState != null)) {
                // recordSearchAction receives the 1-based position of the parent row, so a tap on
                // a version row reports its parent's rank.
                if(getItem(playPos).getCurrentSong() != null) {
                    ((SearchMainFragment) fragment).recordSearchAction(6,
                            getItem(playPos.intValue()).getCurrentSong().getSongKey(), findParentPosition(playPos) + 1, 1);
                    reportPlayEvent(playPos.intValue(), 1);
                }
            }
            boolean b = fragment instanceof SearchMainFragment;
            if (b) {
                SearchMainFragment fragment2 = (SearchMainFragment) fragment;
                // The detailed trace is sent only when the fragment has an extra tag, an extra
                // count above zero and a selected tab name, and the position is not negative.
                if (!TextUtils.isEmpty(fragment2.mExtraTag) && (playPos.intValue() >= 0) && (fragment2.mExtraCount > 0) && !TextUtils.isEmpty(fragment2.getSelectedTabName())) {
                    String plsListID = fragment2.getSourcePath();
                    // A tag containing 强纠- takes its source id from the previous keyword instead
                    // of the fragment's source path.
                    if (fragment2.mExtraTag.contains("强纠-")) {
                        plsListID = fragment2.buildIdentifier(fragment2.prevKeyword);
                    }
                    String statIdentifier = fragment2.mExtraTag;
                    // A tag containing 提示纠- is reported as 提示纠- followed by the fragment's extra
                    // text.
                    if (fragment2.mExtraTag.contains("提示纠-")) {
                        statIdentifier = "提示纠-" + fragment2.mExtraText;
                    }
                    if (fragment2 != null && getItem(playPos) != null && getItem(playPos).getCurrentSong() != null) {
                        // The argument after the extra count is 0 while isSearchActive is true and
                        // 6 otherwise. The last argument is true when the song's extra flag is
                        // non-zero.
                        PlaySongTrace trace = new PlaySongTrace(
                                SearchResultAdapter.this.fragment.getContext(), EasyTraceIds.SEARCH_INSERT_PLAY, statIdentifier,
                                (findParentPosition(playPos.intValue()) + 1), fragment2.mExtraCount, fragment2.isSearchActive ? 0 : 6,
                                fragment2.searchEventType, fragment2.getSelectedTabName(),
                                ResourceTask.playCountLimit, getItem(playPos.intValue()).getCurrentSong().getExtraFlag() == 0 ? false : true);
                        BackgroundServiceUtil.trackTask(trace.setSource(plsListID));
                        fragment2.getStatDetail().addEvent("单曲-加号插播");
                        EventBus.getDefault().post(new InsertPlayEvent(getItem(playPos).getCurrentSong()));
                    }
                    // Set after the trace is built, so later taps in the same state report 0.
                    fragment2.isSearchActive = true;
                }
            }
            // The callback holds the adapter weakly, so the queued songs are added only if the
            // adapter still exists when the animation ends.
            FlyAnimationUtil.flyInToPlaylist(context, v, (new RefreshCallback(SearchResultAdapter.this)));
        }
    };

    /**
     * Message 1 adds every queued song through PlaybackServiceUtil.addSong, using the fragment's
     * page path and music fees delegate.
     */
    private Handler playHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The play source is set once, before any song is added.
                    UserVipHelper.setPlaySource("搜索");
                    for (Integer position : pendingPlayPositions) {
                        PlayerState playerState = getItem(position);
                        if (playerState == null) {
                            continue;
                        }

                        KGSong playSong = playerState.getCurrentSong();
                        if (playSong == null) {
                            continue;
                        }
                        // Songs of source type 1 are passed as a KGSong. Any other song is looked
                        // up by file id through DownloadFacade and passed as a KGFile.
                        if (playSong.getSourceType() == 1) {
                            PlaybackServiceUtil.addSong(context, playSong, false, fragment.getPagePath(), fragment.getContext().getMusicFeesDelegate());
                        } else {
                            KGFile playFile = DownloadFacade.getFileById(playSong.getFileId());
                            PlaybackServiceUtil.addSong(context, playFile, false, fragment.getPagePath(), fragment.getContext().getMusicFeesDelegate());
                        }
                        onStatusChanged(playSong.getSongKey(), position);
                    }
                    // Cleared after the loop, so each queued position is added once. Case 1 then
                    // falls through to the empty default.
                    pendingPlayPositions.clear();

                default:
                    break;
            }
        }
    };

    /**
     * Takes the layout inflater and the menu item height from the fragment's context, makes the
     * left menu the current one, and scans the rows for the song that is playing now.
     */
    public SearchResultAdapter(DelegateFragment fragment, ArrayList<PlayerState> songs, Menu leftMenu, Menu rightMenu, ListView listView, MenuItemActionListener menuActionListener, ActionCallback callback) {
        super(songs);
        this.fragment = fragment;
        this.context = this.fragment.getContext();
        this.inflater = (LayoutInflater) this.context.getSystemService("layout_inflater");
        this.menuAdapter = new MenuAdapter2(this.context);

        this.listView = listView;
        this.leftMenu = leftMenu;
        this.rightMenu = rightMenu;
        this.menuActionListener = menuActionListener;
        this.currentMenu = this.leftMenu;
        Resources res = this.context.getResources();
        this.menuItemHeight = res.getDimension(R.dimen.list_menu_item_height);
        //record the position of the song that is currently playing
        if (songs != null && songs.size() > 0 && !PlaybackServiceUtil.isQueueEmpty()) {
            int length = songs.size();
            for (int i = 0; i < length; i++) {
                KGSong playSong = songs.get(i).getCurrentSong();
                boolean current = false;
                // Source type 0 songs are compared by file id, through a KGFile that holds only
                // that id. Any other type is compared as a KGSong.
                if (playSong.getSourceType() == 0) {
                    KGFile file = new KGFile();
                    file.setFileId(playSong.getFileId());
                    current = PlaybackServiceUtil.isCurrentSong(file);
                } else {
                    current = PlaybackServiceUtil.isCurrentSong(playSong);
                }
                if (current) {
                    // The loop stops at the first match, so a song listed twice yields its lower
                    // index.
                    firstPlayableIndex = i;
                    break;
                }
            }
        } else {
            firstPlayableIndex = 0;
        }

        loadHighlightDrawable();
        this.callback = callback;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every row uses the same layout, built by buildView.
        return buildView(position, convertView, parent);
    }

    @SuppressLint("NewApi")
    private View buildView(int position, View convertView, ViewGroup parent) {
        // Recycled views keep their ViewHolder2 in the view tag, so only new views are inflated
        // and have their children looked up.
        View view = convertView;
        ViewHolder2 holder;
        if (view == null) {
            try {
                view = inflater.inflate(R.layout.search_parent_ly, null);
            } catch (OutOfMemoryError oom) {
                oom.printStackTrace();
                // If inflation runs out of memory, the row view is null instead of the app
                // crashing.
                return null;
            }

            holder = new ViewHolder2();
            initViewHolder((SearchParentLayout) view, holder);
            view.setTag(holder);
        } else {
            holder = (ViewHolder2) view.getTag();
        }
        // The colour step runs last because bindTexts recolours whatever text the views hold after
        // bindSongItem's setData.
        PlayerState playerState = getItem(position);
        bindSongItem(position, holder, playerState);
        bindMenuGrid(position, holder, playerState);
        bindMoreButton(position, holder, playerState);
        applyItemColors(view, holder, playerState);
        return view;
    }

    private void initViewHolder(SearchParentLayout convertView, ViewHolder2 holder) {
        holder.menuGrid = convertView.getMenuGridView();
        holder.songItem = convertView.getSongItem();
        holder.hideMoreLayout = convertView.getHideMoreLayout();
        holder.moreTextView = convertView.getHideContentView();
        // Every row's grid reports to this adapter's onItemClick and shares the single
        // menuAdapter, so any open grid shows the menu that showMenu set last.
        holder.menuGrid.setOnItemClickListener(this);
        this.menuGridView = holder.menuGrid;
        holder.menuGrid.setAdapter(this.menuAdapter);
    }

    private void bindSongItem(int position, ViewHolder2 holder, PlayerState playerState) {
        // The position tags below are rewritten on every bind, so the shared listeners read the
        // row the recycled view now shows.
        holder.songItem.setEditMode(isEditMode());
        holder.songItem.setAudioSelectedPos(position);
        holder.songItem.setData(playerState);
        holder.songItem.getInsetPlayIcon().setTag(position);
        holder.songItem.getToggleMenuBtn().setTag(position);
        holder.songItem.getMoreIconView().setTag(position);
        holder.songItem.setCanUseNetService(this.isNetworkAvailable);
        holder.songItem.getInsetPlayIcon().setOnClickListener(this.insetPlayListener);
        holder.songItem.getToggleMenuBtn().setOnClickListener(this.menuToggleListener);
        holder.hideMoreLayout.setTag(position);
    }

    /**
     * Colours come from the skin's primary and secondary text colours. The row whose song is
     * playing now keeps full colour, shows the indicator and gets the pressed background.
     */
    private void applyItemColors(View convertView, ViewHolder2 holder, PlayerState playerState) {
        int currentSkinMainColor = SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT);
        int currentSkinAssistantColor = SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT);
        if (PlaybackSongChecker.isCurrentlyPlaying(playerState.getCurrentSong())) {
            holder.songItem.getSongNameView().setTextColor(currentSkinMainColor);
            holder.songItem.getSingerNameView().setTextColor(currentSkinAssistantColor);
            holder.songItem.getTopicView().setTextColor(currentSkinAssistantColor);
            holder.songItem.getIndicator().setVisibility(View.VISIBLE);
            convertView.setBackgroundColor(this.context.getResources().getColor(R.color.search_item_press_color));
        } else {
            holder.songItem.getIndicator().setVisibility(View.INVISIBLE);
            // Rows whose fee info passes FeeChecker.hasBit4AndBit1Fee have their three text
            // colours passed through ColorUtils.multiplyAlpha with 0.3f.
            if (FeeChecker.hasBit4AndBit1Fee(playerState.getCurrentSong().getFeeInfo())) {
                holder.songItem.getSongNameView().setTextColor(ColorUtils.multiplyAlpha(currentSkinMainColor, 0.3f));
                holder.songItem.getSingerNameView().setTextColor(ColorUtils.multiplyAlpha(currentSkinAssistantColor, 0.3f));
                holder.songItem.getTopicView().setTextColor(ColorUtils.multiplyAlpha(currentSkinAssistantColor, 0.3f));
            } else {
                holder.songItem.getSongNameView().setTextColor(currentSkinMainColor);
                holder.songItem.getSingerNameView().setTextColor(currentSkinAssistantColor);
                holder.songItem.getTopicView().setTextColor(currentSkinAssistantColor);
            }
            // isPlaying marks inserted version rows, which get the more-versions background; all
            // other rows that are not playing get a transparent background.
            if (playerState.isPlaying()) {
                setMoreBackground(convertView);
            } else {
                convertView.setBackgroundColor(this.context.getResources().getColor(R.color.transparent));
            }
        }

        bindTexts(holder, playerState, currentSkinMainColor, currentSkinAssistantColor);
    }


    /**
     * When the network flag is false and the row shows no local icon, the three texts are wrapped
     * by StringUtils.colorText and recoloured with both skin colours passed through multiplyAlpha
     * with 0.3f. Empty texts are left unwrapped.
     */
    private void bindTexts(ViewHolder2 holder, PlayerState playerState, int currentSkinMainColor, int currentSkinAssistantColor) {
        if (this.isNetworkAvailable || holder.songItem.getLocalIconView().getVisibility() == View.VISIBLE) {
            // 网络可达或本地模式：不修改与颜色相关的内容，交给皮肤设置
        } else {
            CharSequence songNameText = holder.songItem.getSongNameView().getText();
            CharSequence singerNameText = holder.songItem.getSingerNameView().getText();
            CharSequence topicText = holder.songItem.getTopicView().getText();
            currentSkinMainColor = ColorUtils.multiplyAlpha(currentSkinMainColor, 0.3f);
            currentSkinAssistantColor = ColorUtils.multiplyAlpha(currentSkinAssistantColor, 0.3f);
            songNameText = TextUtils.isEmpty(songNameText) ? songNameText : StringUtils.colorText(songNameText.toString(), currentSkinMainColor);
            singerNameText = TextUtils.isEmpty(singerNameText) ? singerNameText : StringUtils.colorText(singerNameText.toString(), currentSkinAssistantColor);
            topicText = TextUtils.isEmpty(topicText) ? topicText : StringUtils.colorText(topicText.toString(), currentSkinAssistantColor);

            holder.songItem.getSongNameView().setText(songNameText);
            holder.songItem.getSingerNameView().setText(singerNameText);
            holder.songItem.getTopicView().setText(topicText);
            holder.songItem.getSongNameView().setTextColor(currentSkinMainColor);
            holder.songItem.getSingerNameView().setTextColor(currentSkinAssistantColor);
            holder.songItem.getTopicView().setTextColor(currentSkinAssistantColor);
        }

        String artist = playerState.getCurrentSong().getTopicName();
        String albumInfo = playerState.getCurrentSong().getTopicLink();
        // The topic line shows only when both the topic name and the topic link are non-empty. The
        // row's minimum height switches between the two-line and three-line dimensions to match.
        if (TextUtils.isEmpty(artist) || TextUtils.isEmpty(albumInfo)) {
            holder.songItem.getTopicView().setVisibility(View.GONE);
            holder.songItem.setMinimumHeight((int) KGApplication.getContext().getResources().getDimension(R.dimen.search_list_two_item_height));
        } else {
            holder.songItem.getTopicView().setVisibility(View.VISIBLE);
            holder.songItem.setMinimumHeight((int) KGApplication.getContext().getResources().getDimension(R.dimen.search_list_three_item_height));
        }
    }

    /**
     * The bar text shows the group's version count from the row's index, so index 3 gives
     * 收起更多版本（3）. The bar is visible only on a paused row, which insertVersionItems sets on the
     * last version row of a group.
     */
    private void bindMoreButton(int position, ViewHolder2 holder, PlayerState playerState) {
        holder.moreTextView.setText("收起更多版本（" + playerState.getIndex() + "）");
        holder.hideMoreLayout.setOnClickListener(this.collapseListener);
        holder.songItem.getMoreIconView().setOnClickListener(this.moreIconListener);
        if (getItem(position).isPaused()) {
            holder.hideMoreLayout.setVisibility(View.VISIBLE);
        } else {
            holder.hideMoreLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Rows other than the open menu row hide their grid unless QuickMenuHelper reports them
     * expanded. The open row first gets its column count and grid height set.
     */
    private void bindMenuGrid(int position, ViewHolder2 holder, PlayerState playerState) {
        holder.menuGrid.setBackgroundResource(SkinUtils.getCurrentTheme().getRightMenuBgColor());
        if ((this.menuPosition != position) || !isMenuOpen) {
            if (QuickMenuHelper.isPositionExpanded(position)) {
                // 仅保持展开状态，不做额外数据绑定
            } else {
                holder.menuGrid.setVisibility(8);
            }
        } else {
            if (!this.menuDirection.equals("left")) {
                RightMenuUtils.setupMenu(this.currentMenu);
                holder.menuGrid.setNumColumns(this.currentMenu.size());
            }
            LinearLayout.LayoutParams menuGridLayoutParams = (LinearLayout.LayoutParams) holder.menuGrid.getLayoutParams();
            // Up to five entries fit on one grid row. More entries wrap into five columns at twice
            // the item height, so seven entries give 5 columns over 2 rows.
            if (this.currentMenu.size() > 5) {
                holder.menuGrid.setNumColumns(5);
                menuGridLayoutParams.height = (int) (2 * this.menuItemHeight);
            } else {
                holder.menuGrid.setNumColumns(this.currentMenu.size());
                menuGridLayoutParams.height = (int) this.menuItemHeight;
            }
            if (this.menuAdapter != null) {
                // Notified here so the shared grid adapter redraws the menu that showMenu set.
                this.menuAdapter.notifyDataSetChanged();
            }
            if (QuickMenuHelper.isPositionExpanded(position)) {
                // 仅保持展开状态
            } else {
                holder.menuGrid.setVisibility(8);
            }
        }
    }

    /**
     * 修改播放更多背景
     *
     * @param convertView
     */
    private void setMoreBackground(View convertView) {
        if (SkinPrefs.isSkinDeep()) {
            convertView.setBackgroundColor(this.context.getResources().getColor(R.color.kg_music_more_deep_bg));
        } else {
            convertView.setBackgroundColor(this.context.getResources().getColor(R.color.kg_music_more_bg));
        }
    }

    /**
     * Inserts one row per entry of the parent's song list right after the parent. Each new row
     * gets the headline colour and is marked playing, and the last one is also paused with its
     * index set to the count, so a later collapse can find the group from that row.
     */
    private void insertVersionItems(int position) {
        PlayerState state = getDataList().get(position);
        ArrayList<KGSong> songs = state.getSongs();
        int type = SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT);
        // With no versions, nothing is inserted and no notify happens.
        int size = songs.size();
        if (size > 0) {
            ArrayList<PlayerState> list = new ArrayList<PlayerState>();
            for (int i = 0; i < size; i++) {
                PlayerState playerState = new PlayerState();
                songs.get(i).setHeadlineColor(type);
                playerState.setCurrentSong(songs.get(i));
                playerState.setPlaying(true);
                list.add(playerState);
            }
            list.get(size - 1).setPaused(true);
            list.get(size - 1).setIndex(size);
            ArrayList<Integer> positions = new ArrayList<Integer>();
            // 状态记录
            if (isEditMode()) {
                for (int t = position + 1; t < getCount(); t++) {
                    if (LoginManager.isIdSelected(getItemId(t))) {
                        LoginManager.unselect(t, getItemId(t));
                        positions.add(t);
                    }
                }
            }
            insertItems(position + 1, list);

            if (isEditMode()) {
                // 状态恢复
                for (Integer t : positions) {
                    int key = t + size;
                    LoginManager.select(key, getItemId(key));
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * position must be the last version row of a group, whose index holds the group size. Rows
     * from position down to position - index + 1 are removed, and the parent just above them is
     * flagged not loading. For example, with parent 4 and versions 5 to 7, collapseVersions(7)
     * removes rows 7, 6 and 5.
     */
    private void collapseVersions(int position) {
        // A position past the end does nothing.
        if (position >= getDataList().size()) {
            return;
        }

        PlayerState state = getDataList().get(position);
        int versionCount = state.getIndex();
        // A row whose index is not above zero is left unchanged.
        if (versionCount > 0) {
            // 存储被选中的处于position之后的位置
            ArrayList<Integer> positions = new ArrayList<Integer>();
            if (isEditMode()) {
                // 处理选中数据
                for (int t = position - versionCount + 1; t < getCount(); t++) {
                    if (LoginManager.isIdSelected(getItemId(t))) {
                        // 移除当前状态
                        LoginManager.unselect(t, getItemId(t));
                        if (t > position) {
                            // 存储位置
                            positions.add(t);
                        }
                    }
                }
            }
            // Removal goes from the highest index down, so the indices still to be removed keep
            // pointing at the same rows.
            for (int i = position; i > position - versionCount; i--) {
                removeItem(i);
            }

            if (isEditMode()) {
                // 恢复选择状态
                for (Integer t : positions) {
                    // In the example above, a selected row 9 becomes row 6.
                    int key = t - versionCount;
                    LoginManager.select(key, getItemId(key));
                }
                if (fragment.getEditModeDelegate() != null) {
                    fragment.getEditModeDelegate().refreshTitleCount();
                }
            }

            // 收回时若自定义右键菜单还处于打开状态，则关闭它
            if (menuPosition <= position && menuPosition >= (position - versionCount) && isMenuOpen) {
                // The range includes the parent at position - versionCount, so a menu open on the
                // parent closes too.
                isMenuOpen = false;
            }

            // After the removals, the parent sits at position - versionCount, which is row 4 in
            // the example.
            getItem(position - versionCount).setLoading(false);
            notifyDataSetChanged();
        }
    }

    /**
     * Rows here are songs and their inserted versions only; this list has no divider row.
     */
    public int getDividerPosition() {
        return -1;
    }

    /**
     * 搜索更多版本，父Item在列表中的位置
     *
     * @param position
     * @return
     */
    public int findParentPosition(int position) {
        // Walks back over version rows to the first row not flagged playing. Row 0 is tested
        // too, and if no parent is found the given position comes back. Example: parent 4,
        // versions 5 to 7, findParentPosition(6) gives 4.
        for (int i = position; i >= 0; i--) {
            if (!this.getItem(i).isPlaying()) {
                return i;
            }
        }
        return position;
    }

    /**
     * Sends a menu trace first, even when it then returns. For a non-negative position and a
     * non-empty current menu, it puts that menu in the shared adapter, updates the open state and
     * opens MusicMenuDialog for the row's song.
     */
    public void showMenu(final int position, boolean fromHeader, boolean isExpand) {
        if (position == this.menuPosition) {
            boolean wasOpen = isMenuOpen;
        }
        BackgroundServiceUtil.trackTask(new EasyTraceTask(this.context, EasyTraceIds.SHOW_SONG_MENU).setParam(2));
        if (isMenuOpen) {
            int openPosition = menuPosition;
        }
        if ((this.currentMenu == null) || (this.currentMenu.size() < 1) || (position < 0)) {
            return;
        }
        final KGSong playSong = getItem(position).getCurrentSong();
        this.menuAdapter.setMenu(this.currentMenu);

        // A tap on the row that is already tracked flips its menu open or closed. A different row
        // always opens its menu and resets expandState to single mode.
        if (this.menuPosition == position && expandState != MODE_MULTI) {
            isMenuOpen = !isMenuOpen;
        } else {
            isMenuOpen = true;
            expandState = MODE_SINGLE;
        }
        this.menuPosition = position;
        // right is stored on every successful call, so afterwards onItemClick always dismisses the
        // menu before it dispatches.
        this.menuDirection = "right";

        MusicMenuDialog.show(context, fragment, playSong.getKGMusic(), true);
    }

    /**
     * Animates the open row's menu closed, using QuickMenuHelper's other overload when the tapped
     * entry is the share item. It then clears the open flag and rebinds all rows, whether or not a
     * menu was open.
     */
    public void dismissMenu(QuickMenuHelper.MenuAnimationListener listener) {
        if (isMenuOpen && menuPosition >= 0) {
            if (listener != null && listener.getMenuId() == R.id.pop_rightmenu_shareto) {
                QuickMenuHelper.animateMenuExpand(-1, menuPosition, listView, false, true, listener);
            } else {
                QuickMenuHelper.animateMenuExpand(-1, menuPosition, listView, listener);
            }
        }
        isMenuOpen = false;
        notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterview, final View view, int index, long id) {
        // The tapped entry comes from the shared menu adapter, which holds the menu set by
        // showMenu.
        final MenuItem menuItem = (MenuItem) this.menuAdapter.getItem(index);
        if (getItem(clickedPosition) == null) {
            return;
        }
        // showMenu assigns this same literal, and equal string literals are one object in Java, so
        // this check holds after any showMenu call.
        if (menuDirection == "right") {
            // The menu action runs only after the close animation ends.
            dismissMenu(new QuickMenuHelper.MenuAnimationListener() {
                @Override
                public void onMenuAnimationEnd(Animation animation) {
                    // The source type is read again inside the callback, from whatever row
                    // clickedPosition names when the animation ends.
                    if (getItem(clickedPosition).getCurrentSong().getSourceType() == 1) {
                        dispatchMenuItem(menuItem, view, 1);
                    } else if (getItem(clickedPosition).getCurrentSong().getSourceType() == 0){
                        dispatchMenuItem(menuItem, view, 0);
                    }
                }

                @Override
                public int getMenuId() {
                    return menuItem.getItemId();
                }
            });
        } else {
            if (getItem(clickedPosition).getCurrentSong().getSourceType() == 1) {
                dispatchMenuItem(menuItem, view, 1);
            } else if (getItem(clickedPosition).getCurrentSong().getSourceType() == 0){
                dispatchMenuItem(menuItem, view, 0);
            }
        }
    }

    /**
     * Only source type 1 reaches the listener; any other type does nothing. The listener receives
     * menuPosition, the row that showMenu tracked, rather than clickedPosition.
     */
    private void dispatchMenuItem(final MenuItem menuItem, final View view, int item) {
        if (this.menuAdapter == null) {
            return;
        }

        if (item == 1) {
            if (this.menuActionListener != null) {
                this.menuActionListener.onMenuItemClick(menuItem, this.menuPosition, view);
            }
        }
    }

    /**
     * Clears the open flag without any animation and rebinds the rows; closeMenu routes here.
     */
    public void onMenuClosed(QuickMenuHelper.MenuAnimationListener listener) {
        this.isMenuOpen = false;
        notifyDataSetChanged();

    }

    /**
     * Looks up the parent row's song, then clears static first-use flags in ResourceTask, so each
     * action happens once until something sets the flag again. The result-play trace is sent only
     * for a song whose result type is 2.
     */
    public void reportPlayEvent(int position, int type) {
        KGSong song = getItem(findParentPosition(position)).getCurrentSong();
        if (song != null && ResourceTask.firstNetSearchUse) {
            ResourceTask.firstNetSearchUse = false;
            if (DebugLog.isDebug) {
                DebugLog.log("devtag", "用户有效使用网络搜索结果");
            }
        }
        if (ResourceTask.firstResultPlay && song != null && song.getResultType() == 2) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(KGApplication.getContext(), EasyTraceIds.SEARCH_RESULT_PLAY));
            ResourceTask.firstResultPlay = false;
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    /**
     * Holds the adapter through a WeakReference, so a pending animation does not keep the adapter
     * reachable. If the adapter has been collected, the queued songs are never added.
     */
    private static class RefreshCallback implements FlyAnimationUtil.AnimationCallback {

        private final WeakReference<SearchResultAdapter> adapterRef;

        public RefreshCallback(SearchResultAdapter pendingAdapter) {
            this.adapterRef = new WeakReference<SearchResultAdapter>(pendingAdapter);
        }

        @Override
        public void onAnimationFinished() {
            if (adapterRef != null && adapterRef.get() != null) {
                adapterRef.get().playPending();
            }
        }
    }

    /**
     * Sent as a message, so the songs are added on the handler's thread after the current callback
     * returns.
     */
    private void playPending() {
        playHandler.sendEmptyMessage(1);
    }

    /**
     * Outside edit mode, every row index is returned. In edit mode, only rows of source type 1 are
     * returned, so source types 1, 0, 1 give positions 0 and 2.
     */
    @Override
    public int[] getAllPositions() {
        if (!isEditMode()) {
            int length = getDataList().size();
            int[] ids = new int[length];
            for (int i = 0; i < getDataList().size(); i++) {
                ids[i] = i;
            }
            return ids;
        } else {
            // Sized for all rows, then copied into an array of exact length once the count is
            // known.
            int[] ids_op = new int[getDataList().size()];
            int count = 0;
            for (int i = 0; i < getDataList().size(); i++) {
                if (getDataList().get(i).getCurrentSong().getSourceType() == 1) {
                    ids_op[count] = i;
                    count++;
                }
            }
            int[] ids = new int[count];
            for (int i = 0; i < count; i++) {
                ids[i] = ids_op[i];
            }
            return ids;
        }
    }

    @Override
    public long[] getItemIds() {
        // Keeps the same rules and order as getAllPositions, so ids and positions line up.
        if (!isEditMode()) {
            int length = getDataList().size();
            long[] selected = new long[length];
            for (int i = 0; i < length; i++) {
                // Outside edit mode, each row's file id is taken whatever its source type.
                selected[i] = getDataList().get(i).getCurrentSong().getFileId();
            }
            return selected;
        }
        long[] ids = new long[getDataList().size()];
        int count = 0;
        for (int i = 0; i < getDataList().size(); i++) {
            if (getDataList().get(i).getCurrentSong().getSourceType() == 1) {
                ids[count] = getDataList().get(i).getCurrentSong().getFileId();
                count++;
            }
        }
        long[] selected = new long[count];
        for (int i = 0; i < count; i++) {
            selected[i] = ids[i];
        }
        return selected;
    }

    @Override
    public int getDataCount() {
        if (!isEditMode()) {
            return getCount();
        } else {
            return getAllPositions().length;
        }
    }

    /**
     * Tap handler for a row's menu button. It stores the tagged row in clickedPosition and opens
     * or toggles that row's menu through showMenu.
     */
    public class MenuToggleListener implements View.OnClickListener {
        private boolean expandOnClick;

        public MenuToggleListener(boolean expand) {
            this.expandOnClick = expand;
        }

        @Override
        public void onClick(View view) {
            if (view.getTag() == null) {
                return;
            }
            // Stored before the null check, so onItemClick always sees the row tapped last.
            clickedPosition = (Integer) view.getTag();
            if (getItem(clickedPosition) == null) {
                return;
            }
            showMenu(clickedPosition, false, this.expandOnClick);
        }
    }

    /**
     * Child views of one row, looked up once by initViewHolder and kept in the row view's tag.
     */
    static class ViewHolder2 {
        GridView menuGrid;
        SearchSongItem songItem;
        LinearLayout hideMoreLayout;
        TextView moreTextView;
    }

    public interface ActionCallback {

    }

    @Override
    public void closeMenu(QuickMenuHelper.MenuAnimationListener listeners) {
        // Closes without animating, just as onMenuClosed does.
        onMenuClosed(listeners);
    }

    /**
     * Built by loadHighlightDrawable from the current theme. The constructor builds it once, and
     * any later call rebuilds it.
     */
    private Drawable highlightDrawable = null;

    public void loadHighlightDrawable() {
        // The row menus' background colour of the current theme.
        this.highlightDrawable = new ColorDrawable(context.getResources().getColor(SkinUtils.getCurrentTheme().getRightMenuBgColor()));
    }
}
