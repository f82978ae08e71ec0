/*
 * Base fragment for local-music list tabs. It drives an alphabet index bar that follows the list's
 * scroll and jumps the list when touched. The bar is shown while scrolling and fades out three
 * seconds after scrolling or touching stops. It also builds an optional search header with a sort
 * button and an optional footer that opens global search, routes search callbacks to overridable
 * hooks, and highlights keyword matches in song and singer names, keyed by entity id. Subclasses
 * supply the list, adapter, source type and letter-to-position map, and must call initListeners
 * after the layout exists. onViewCreated runs the one-time setup in a fixed order.
 */
package com.zaltatro.android.mymusic.localmusic;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.EditModeDelegate;
import com.zaltatro.android.common.delegate.SearchDelegate;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.SongEntity;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.mymusic.widget.SortDialog;
import com.zaltatro.android.netmusic.discovery.ui.DiscoveryMainFragment;
import com.zaltatro.android.netmusic.discovery.ui.ScrollListenerAdapter;
import com.zaltatro.android.scan.activity.ScanTypeFragment;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.widget.SkinBasicIconText;
import com.zaltatro.common.utils.PinyinUtils;
import com.zaltatro.common.utils.DebugLog;
import android.animation.AnimatorListenerAdapter;
import com.zaltatro.common.widget.OnTouchingLetterChangedListener;
import com.zaltatro.common.widget.ViperLetterListView;
import com.zaltatro.framework.router.ServiceRouter;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.hw.app.util.SimpleSubscriber;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Subclasses pick the item type through getSourceType(): 0 means adapter items are LocalMusic, 1
 * and 2 mean SongEntity, and any other value stops letter tracking on scroll. The clicks of the
 * header and footer buttons and the changes of the index bar come back here.
 */
public abstract class LocalCommonBaseFragment extends DelegateFragment implements View.OnClickListener, ViperLetterListView.OnLetterChangeListener {
    /**
     * Receives the letter title and count shown while the index is touched. updateTitle and
     * updateCount do nothing when getFragmentHost() returns null.
     */
    public interface FragmentHost {
        void updateTitle(String title);

        void updateCount(int num);
    }

    /**
     * While letterEnabled is false, onScroll no longer changes the selected letter, and the show,
     * hide and schedule methods return early. sortEnabled decides whether the header's sort button
     * is shown, and whether hideSearchViews and showSearchViews touch it.
     */
    protected boolean letterEnabled = true, sortEnabled;

    /**
     * Kept as a field so that showLetterView, cancelLetterTimers and hideLetterView can test
     * isRunning(). While a fade runs, hideLetterView and scheduleHideLetter do not start another
     * one.
     */
    protected ObjectAnimator fadeAnimator;// 首字母渐显/渐失属性动画
    /**
     * The pending three-second timer from scheduleHideLetter. It is unsubscribed by
     * showLetterView, cancelLetterTimers, onDestroy and by every new schedule, so at most the
     * latest timer can hide the bar.
     */
    protected Subscription scrollSubscription;
    // 首字母
    protected ViperLetterListView letterView;
    /**
     * Starts empty, so the first letter computed in onScroll always differs and gets selected.
     * After that, selectLetter runs only when the letter at the top of the list changes.
     */
    protected String lastLetter = "";
    // 首字母位置映射
    protected HashMap<String, Integer> letterPositions = new HashMap<String, Integer>();
    // 排序方式，默认按歌手排序(3)
    protected int sortType = 3;
    /**
     * The main source of the sort key: for source 0 the value 3 reads the singer pinyin, and for
     * source 2 the value 12 reads it. setSortOptions and onSortOptionChanged overwrite it.
     */
    protected LocalMusicAdapter2 delegate;

    protected View contentView, emptyView;

    protected boolean viewCreated = false;

    // 头
    protected View headerView,
            searchSingerButton,//进入搜索
            sortButton,// 排序按钮
            sortIcon, // 顶部排序按钮左侧的图标
            skinLine;// 分割线，默认隐藏

    protected TextView searchText;// 搜索框
    // 尾
    protected View footerView;
    /**
     * 尾部计数文本
     */
    protected TextView footerCountText;
    //点击进入完整搜索
    protected Button footerButton;
    /**
     * 当前搜索词
     */
    protected String searchKeyword;
    // 排序对话框
    protected SortDialog sortDialog;
    protected SortDialog.OnSortItemClickListener sortListener;
    // 排序选项
    protected SortDialog.SortItem[] sortOptions;
    // 云音乐状态
    protected int cloudState;

    /**
     * Used for item lookups in onScroll and getItemAt. Positions passed to it exclude list header
     * views.
     */
    public abstract BaseAdapter getListAdapter();

    /**
     * Must be non-null once initListeners runs, because the scroll listener is attached to it
     * there.
     */
    public abstract ListView getListView();

    /**
     * onScroll and onTouchUp branch on 0, 1 and 2. A value of 2 records no touch trace.
     */
    public abstract int getSourceType();

    /**
     * 刷新列表
     */
    public abstract void refreshList();

    /**
     * May return null; updateTitle and updateCount then do nothing.
     */
    protected abstract FragmentHost getFragmentHost();


    /**
     * 初始化字母监听
     */
    protected void initListeners() {
        // Requires the layout to contain R.id.letter_view. Until this runs, letterView is null and
        // setScrollEnabled, showLetterView, hideLetterView and scheduleHideLetter return at once.
        letterView = (ViperLetterListView) findViewById(R.id.letter_view);
        letterView.setOnLetterChangeListener(this);
        letterView.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {

            // Fires on each letter change while a finger is on the bar. The list jumps only for
            // letters present in letterPositions, but the host's title updates for every letter.
            @Override
            public void onTouchingLetterChanged(String s) {
                // letterPositions is looked up in lowercase here, so its keys must be lowercase
                // for a touch to move the list. The host title gets the uppercase form.
                s = s.toLowerCase();
                if (DebugLog.isDebug) {
                    DebugLog.debug("LocalCommonBaseFragment", "letter: "
                            + s);
                }
                if (letterPositions.containsKey(s)) {
                    if (DebugLog.isDebug) {
                        DebugLog.debug("LocalCommonBaseFragment",
                                "containsKey letter: "
                                        + s);
                    }
                    // getLetterPosition adds the header count, so the selection lands on the first
                    // item with that letter rather than on a header.
                    getListView().setSelection(getLetterPosition(s));
                    letterView.selectLetter(s);
                }
                updateTitle(s.toUpperCase());
                // Passes the fixed value 1000 to the host's count.
                updateCount(1000);
                // While the finger is down, any pending delayed hide is canceled.
                // onTouchingLetterFinished schedules it again.
                cancelLetterTimers();
            }

            @Override
            public void onTouchUp() {
                // Records which tab the index was touched on. Source 2 and other types send no
                // trace.
                if (getSourceType() == 0) {
                    BackgroundServiceUtil
                            .trackTask(new EasyTraceTask(getContext(),
                                    EasyTraceIds.TOUCH_LETTER_LOCAL_AUDIO).setSource(getSourcePath()));
                } else if (getSourceType() == 1) {
                    BackgroundServiceUtil
                            .trackTask(new EasyTraceTask(getContext(),
                                    EasyTraceIds.TOUCH_LETTER_LOCAL_SINGER));
                }
                // The bar stays up for three seconds after the finger lifts and then fades.
                scheduleHideLetter();
            }
        });

        getListView().setOnScrollListener(new ScrollListenerAdapter() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                super.onScrollStateChanged(view, scrollState);

                // The subclass hook runs before the letter bar reacts. Any non-idle state, touch
                // scroll or fling, shows the bar at once; idle starts the three-second hide.
                onScrollStateHook(view, scrollState);
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    scheduleHideLetter();
                } else {
                    showLetterView();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                super.onScroll(view, firstVisibleItem, visibleItemCount,
                        totalItemCount);
                // The hook is called before the guards below, so subclasses see every scroll even
                // when the index is disabled or the adapter is empty.
                onScrollHook(view, firstVisibleItem, visibleItemCount, totalItemCount);
                if (getListAdapter() == null) {
                    return;
                }
                if (!letterEnabled) {
                    return;
                }
                if (getListAdapter().getCount() <= 0) {
                    return;
                }
                String newLetter;
                int type;
                // firstVisibleItem counts header views, while getListAdapter() is indexed without
                // them. With 1 header and firstVisibleItem 0, the index becomes -1 and is clamped
                // to 0, so the first real item's letter is shown while the header is visible.
                firstVisibleItem -= getListView().getHeaderViewsCount();
                if (firstVisibleItem < 0) {
                    firstVisibleItem = 0;
                }
                // 获取可见项首字母
                if (getSourceType() == 0) {
                    LocalMusic item = (LocalMusic) getListAdapter().getItem(
                            firstVisibleItem);
                    if (item == null || item.getSortInfo() == null) {
                        return;
                    }
                    // Sort type 3 reads the singer's pinyin and any other sort type reads the song
                    // name's pinyin. The character type is always taken from the name.
                    if (sortType == 3) {
                        newLetter = item.getSortInfo().getSingerPinyin();
                    } else {
                        newLetter = item.getSortInfo().getSongPinyinName();
                    }
                    type = item.getSortInfo().getNameCharType();
                } else {
                    SongEntity item = getItemAt(firstVisibleItem);
                    if (item == null) {
                        return;
                    }
                    if (getSourceType() == 1) {
                        newLetter = item.getSingerPinyin();
                        type = item.getNameLetterType();
                    } else if (getSourceType() == 2) {
                        // In source 2, sort type 12 takes both the pinyin and the character type
                        // from the singer; any other sort uses the song name.
                        if (sortType == 12) {
                            newLetter = item.getSingerPinyin();
                            type = item.getSingerLetterType();
                        } else {
                            newLetter = item.getNamePinyin();
                            type = item.getNameLetterType();
                        }
                    } else {
                        return;
                    }
                }
                // Only types 3 and 1 with a first character from 'a' to 'z' get their own letter.
                // Everything else falls into "#". For example, pinyin "mei" with type 1 gives "m",
                // while type 2 or a pinyin starting with '7' gives "#".
                String letter = "#";
                if (!TextUtils.isEmpty(newLetter) && (type == 3 || type == 1)) {
                    char firstLetter = newLetter.charAt(0);
                    if (firstLetter >= 'a' && firstLetter <= 'z') {
                        letter = firstLetter + "";
                    }
                }
                // 切换选中的首字母
                if (type != -1) {
                    if (!letter.equals(lastLetter)) {
                        letterView.selectLetter(letter);
                    }
                    lastLetter = letter;
                }
            }

            // An extra callback of ScrollListenerAdapter, forwarded unchanged to the onScrollIdle
            // hook.
            @Override
            public void onScrollStateChanged(int idleState) {
                onScrollIdle(idleState);
            }
        });

    }

    /**
     * 启用首字母索引时隐藏滚动条，禁用时隐藏首字母控件
     */
    protected void setScrollEnabled(boolean enabled) {
        // Called before initListeners, this does nothing and letterEnabled keeps its old value.
        if (letterView == null) {
            return;
        }
        // The native scrollbar and the letter index are exclusive: the scrollbar shows only while
        // the index is disabled.
        getListView().setVerticalScrollBarEnabled(!enabled);
        this.letterEnabled = enabled;
        if (!enabled) {
            // The pending hide and any running fade are stopped before the bar goes to GONE.
            // Enabling again does not make the bar visible; the next scroll does.
            cancelLetterTimers();
            letterView.setVisibility(View.GONE);
        }
    }

    public void updateCount(int newNum) {
        if (getFragmentHost() != null) {
            getFragmentHost().updateCount(newNum);
        }
    }

    public void updateTitle(String newLetter) {
        if (getFragmentHost() != null) {
            getFragmentHost().updateTitle(newLetter);
        }
    }

    public void setContentVisible(boolean visible) {
        // Looked up lazily and cached. If the layout has no R.id.content, the call does nothing.
        if (contentView == null) {
            contentView = findViewById(R.id.content);
        }
        if (contentView != null) {
            contentView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    protected void initEmptyView() {
        // Run lazily from setEmptyVisible the first time the empty view is needed. It sets the
        // texts and the two button actions of the empty state.
        emptyView = findViewById(R.id.empty_scan);
        Button goNetbill = (Button) findViewById(R.id.go_netbill);
        goNetbill.setText("逛逛乐库");
        goNetbill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BackgroundServiceUtil
                        .trackTask(new EasyTraceTask(getContext(),
                                EasyTraceIds.CLICK_GO_MUSIC_LIBRARY).setSource(getSourcePath()));
                // The first button leaves for the online discovery page after recording the click.
                startFragment(DiscoveryMainFragment.class, null);
            }
        });
        ((TextView) findViewById(R.id.tv_empty)).setText("你还没有本地音乐");
        Button scan = (Button) findViewById(R.id.scan_song);
        scan.setText("扫描本地歌曲");

        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openScanActivity();
            }
        });
        // A failed image decode is swallowed, so the empty view still shows, just without its
        // picture.
        try {
            ((ImageView) findViewById(R.id.iv_empty))
                    .setImageResource(R.drawable.empty_data_icon);
        } catch (OutOfMemoryError oomE) {
            // 空视图图片加载失败时忽略
        }
    }

    private void openScanActivity() {
        Intent intent = null;
        intent = new Intent(getContext(), ScanTypeFragment.class);
        startActivity(intent);
    }

    public void setEmptyVisible(boolean visible) {
        if (emptyView == null) {
            initEmptyView();
        }
        // Showing the empty state hides the locate button. Hiding the empty state does not bring
        // the button back.
        if (getLocationViewDeleagate() != null && visible) {
            getLocationViewDeleagate().hide();
        }
        if (emptyView != null) {
            emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Subclass hooks on the scroll listener; all three do nothing by default.
     */
    protected void onScrollStateHook(AbsListView view, int scrollState) {

    }

    protected void onScrollHook(AbsListView view, int firstVisibleItem,
                                int visibleItemCount, int totalItemCount) {

    }

    protected void onScrollIdle(int idleState) {
    }

    /**
     * Also creates the listener that forwards dialog picks to onSortOptionChanged. sortType is
     * reset to getDefaultSort(), which is -1 unless overridden.
     */
    protected void setSortOptions(SortDialog.SortItem[] options) {
        sortListener = new SortListenerAdapter();
        sortOptions = options;
        sortType = this.getDefaultSort();
    }

    /**
     * Stores the picked type and swaps the header's sort icon. Nothing here refreshes the list.
     */
    protected void onSortOptionChanged(SortDialog.SortItem item) {
        sortType = item.type;
        if (sortIcon != null && sortIcon instanceof SkinBasicIconText) {
            Drawable drawable = getResources().getDrawable(item.iconRes);
            // setCompoundDrawables draws a drawable using its own bounds, so they are set from its
            // minimum size first; without this the icon would have zero size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            ((SkinBasicIconText) sortIcon).setCompoundDrawables(drawable, null,
                    null, null);
            ((SkinBasicIconText) sortIcon).applySkin();
        }
    }

    /**
     * Does nothing unless hasSortOptions() is overridden to return true. A dialog that is still
     * showing is dismissed before a new one replaces it, so only one is on screen.
     */
    protected void showSortDialog(SortDialog.SortItem[] options, int selectedType, int location) {
        if (!hasSortOptions()) {
            return;
        }

        if (sortDialog != null && sortDialog.isShowing()) {
            sortDialog.dismiss();
        }
        sortDialog = new SortDialog(getContext(), location, sortListener,
                selectedType, options);
        sortDialog.setTitleText("排序方式");
        sortDialog.setCanceledOnTouchOutside(true);
        sortDialog.show();
    }

    /**
     * letterPositions maps a letter to an item index that excludes headers, and it is filled
     * outside this class. For example, "b" mapped to 5 with 1 header view gives list position 6.
     * Unboxing a missing key throws, so callers check containsKey first.
     */
    protected int getLetterPosition(String s) {
        return letterPositions.get(s)
                + getListView().getHeaderViewsCount();
    }

    /**
     * Casts the raw adapter item. Subclasses whose adapters hold other item types override this.
     */
    protected SongEntity getItemAt(int firstSongPos) {

        return (SongEntity) getListAdapter().getItem(firstSongPos);
    }

    /**
     * 显示首字母控件
     */
    protected void showLetterView() {
        // Cancels a running fade and drops its reference, so hideLetterView can start a fresh one
        // later. The pending hide timer is stopped as well.
        if (letterView == null) {
            return;
        }
        if (!letterEnabled) {
            return;
        }
        if (fadeAnimator != null && fadeAnimator.isRunning()) {// 如果已在动画执行中，再次触发动画取消，并置空
            fadeAnimator.cancel();
            fadeAnimator = null;
        }
        if (scrollSubscription != null) {
            scrollSubscription.unsubscribe();
        }
        ListView listView = getListView();
        if (listView == null) {
            return;
        }
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }

        // The bar is shown only when the list has more items than child views on screen. For
        // example, 8 children for 8 items leaves it hidden, because everything already fits.
        if (listView.getChildCount() >= adapter.getCount()) {
            return;
        }
        letterView.setVisibility(View.VISIBLE);
        // Alpha is reset because a cancelled fade can leave the bar partly transparent.
        letterView.setAlpha(1);
    }

    /**
     * 取消首字母视图的延时隐藏和执行中的渐隐动画
     */
    protected void cancelLetterTimers() {// 取消延时3秒隐藏首字母视图的倒计时及执行中的动画
        // Unlike showLetterView, this keeps the fadeAnimator reference and leaves the bar's
        // visibility as it is.
        if (scrollSubscription != null) {
            scrollSubscription.unsubscribe();
        }
        if (fadeAnimator != null && fadeAnimator.isRunning()) {
            fadeAnimator.cancel();
        }
    }

    /**
     * 隐藏首字母控件
     */
    protected void hideLetterView() {
        if (letterView == null) {
            return;
        }
        // A fade already in progress is not restarted, so repeated calls do not stack animators.
        if (fadeAnimator != null && fadeAnimator.isRunning()) {// 如果已在动画执行中，不再触发新动画
            return;
        }
        if (!letterEnabled) {
            return;
        }
        // A bar that is already GONE needs no fade.
        if (letterView.getVisibility() == View.GONE) {
            return;
        }

        // Fades alpha from 1 to 0 over 300 ms, then sets GONE so the bar stops taking touches.
        // showLetterView later restores both alpha and visibility.
        fadeAnimator = ObjectAnimator.ofFloat(letterView, "alpha", 1, 0);
        fadeAnimator.setDuration(300);
        fadeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                letterView.setVisibility(View.GONE);
            }
        });
        fadeAnimator.start();
    }

    /**
     * Each call restarts the three-second countdown, so continued touches or scroll stops push the
     * hide back. Nothing is scheduled when the bar is hidden, already fading or disabled.
     */
    protected void scheduleHideLetter() {
        if (scrollSubscription != null) {
            scrollSubscription.unsubscribe();
        }
        if (letterView == null) {
            return;
        }
        if (letterView.getVisibility() == View.GONE) {
            return;
        }

        if (fadeAnimator != null && fadeAnimator.isRunning()) {
            return;
        }

        if (!letterEnabled) {
            return;
        }

        // Observed on the main thread because hideLetterView starts an animation and changes view
        // visibility.
        scrollSubscription = Observable.timer(3L, TimeUnit.SECONDS).observeOn(
                AndroidSchedulers.mainThread()).subscribe(
                new SimpleSubscriber<Long>() {
                    @Override
                    public void onNext(Long aLong) {
                        // 3秒钟后渐隐首字母视图
                        hideLetterView();
                    }
                });
    }

    public boolean isViewCreated() {
        return viewCreated;
    }

    /**
     * Adds nothing to the inherited skin handling.
     */
    @Override
    public void onSkinAllChanged() {
        super.onSkinAllChanged();
    }

    /**
     * 判断首字母是否可用
     */
    @Override
    public boolean canSelectLetter(String letter) {
        // 当前首字母是否存在
        return letterPositions.containsKey(letter);
    }

    /**
     * 隐藏搜索头部 隐藏排序按钮
     */
    protected void hideSearchViews() {
        // Called when the header's search button is clicked. Each button is touched only if its
        // feature is enabled. showSearchViews restores both buttons when the search closes.
        if (sortButton != null && sortEnabled) {
            sortButton.setVisibility(View.GONE);
        }
        if (searchSingerButton != null && hasSearchBar()) {
            searchSingerButton.setVisibility(View.GONE);
        }
    }

    /**
     * The default only logs. Subclasses override it to filter the list as the text changes, and it
     * is called even for an empty keyword.
     */
    protected void onSearchTextChanged(String keyword) {
        if (DebugLog.isDebug) {
            DebugLog.debug("Search", "onSearchText: " + keyword);
        }
    }

    /**
     * The confirm counterpart of onSearchTextChanged, with the same default logging.
     */
    protected void onSearch(String keyword) {
        if (DebugLog.isDebug) {
            DebugLog.debug("Search", "onSearch: " + keyword);
        }
    }

    /**
     * Receives clicks on search results forwarded by SearchCallbackAdapter; does nothing by
     * default.
     */
    protected void onSearchItemClick(AdapterView<?> listView, View view,
                                     int position, long id, LocalMusic entity) {
    }

    /**
     * 显示搜索头部 显示排序按钮
     */
    protected void showSearchViews() {
        if (sortButton != null && sortEnabled) {
            sortButton.setVisibility(View.VISIBLE);
        }
        if (searchSingerButton != null && hasSearchBar()) {
            searchSingerButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置搜索文本和是否可排序，关键词为空时不创建header
     */
    protected boolean setSearchKeyword(String keyword, boolean enableSort) {
        // An empty or null keyword returns false and changes neither the sort flag nor the stored
        // keyword.
        if (TextUtils.isEmpty(keyword)) {
            return false;
        }
        this.sortEnabled = enableSort;
        this.searchKeyword = keyword;

        return true;
    }

    /**
     * 匹配到的文字串
     */
    protected HashMap<Long, List<SpannableString>> matchSpans;
    /**
     * Created in initSearchDelegate only when hasSearchBar() is true, and then registered with the
     * search delegate.
     */
    protected SearchDelegate.SearchCallback searchCallback;


    /**
     * Both accessors forward to the per-tab delegates, which are null by default.
     */
    public EditModeDelegate getViewDelegate() {
        return getLocationEditModeDelegate();
    }

    public SearchDelegate getSearchHelper() {
        return getLocationSearchDelegate();
    }

    /** The tab's own edit-mode delegate, which the main page closes when the tab is left. */
    public EditModeDelegate getLocationEditModeDelegate() {
        return null;
    }

    /** The tab's own search delegate, which the main page closes when the tab is left. */
    public SearchDelegate getLocationSearchDelegate() {
        return null;
    }

    /** Whether the tab has the button that locates the playing song. */
    protected boolean hasLocationView() {
        return false;
    }

    /** Called on the tab being left when the main page turns to position. */
    protected void onPageChanged(int position) {
    }

    /** Called once the search closes, after the header's buttons show again. */
    protected void onSearchExit() {
    }

    /**
     * Clears the span cache on each new query. For an empty keyword it shows an empty result list
     * at once, then hands the keyword to the overridable hooks.
     */
    class SearchCallbackAdapter implements SearchDelegate.SearchCallback {

        @Override
        public void onTextSearch(String keyword) {
            // The cache lock is held while the hook runs, so collectSpans calls made on the same
            // thread during the hook can re-enter it, while other threads wait.
            synchronized (matchSpans) {
                matchSpans.clear();
                final ArrayList<LocalMusic> result = new ArrayList<LocalMusic>();
                if (TextUtils.isEmpty(keyword)) {
                    getSearchDelegate().showResults(result, matchSpans);
                }
                onSearchTextChanged(keyword);
            }
        }

        @Override
        public void onSearchConfirm(String keyword) {
            synchronized (matchSpans) {
                matchSpans.clear();
                final ArrayList<LocalMusic> result = new ArrayList<LocalMusic>();
                if (TextUtils.isEmpty(keyword)) {
                    getSearchDelegate().showResults(result, matchSpans);
                }
                onSearch(keyword);
            }
        }

        @Override
        public void onSearchOpened() {
        }

        @Override
        public void onSearchFinish() {
        }

        @Override
        public void onSearchClosed() {
            // Header buttons hidden by hideSearchViews come back when the search closes.
            showSearchViews();
            onSearchExit();
        }

        @Override
        public void onItemClick(AdapterView<?> listView, View view, int position,
                                long id, LocalMusic entity) {
            onSearchItemClick(listView, view, position, id, entity);
        }

    }

    /**
     * 根据排序类型获取头部排序按钮图标的资源id，没有对应图标时返回-1
     *
     * @return
     */
    @DrawableRes
    protected int getSortIconRes(int type) {
        // Types 3, 8 and 12 share the singer icon, and 9 and 11 share one icon. Types such as 4
        // and 5 yield -1, and initHeader then leaves the icon unset.
        int iconId = -1;
        switch (type) {
            case 0:
                iconId = R.drawable.pop_menu_sorted_by_desc_icon;
                break;
            case 1:
                iconId = R.drawable.kg_localmusic_sort_song_name;
                break;
            case 2:
                iconId = R.drawable.kg_localmusic_sort_play_count;
                break;
            case 3:
            case 8:
            case 12:
                iconId = R.drawable.kg_localmusic_sort_singer_name;
                break;
            case 6:
                iconId = R.drawable.kg_localmusic_sort_index;
                break;
            case 7:
                iconId = R.drawable.pop_menu_sorted_by_asc_icon;
                break;
            case 9:
            case 11:
                iconId = R.drawable.pop_menu_sorted_by_song_num;
                break;
            case 10:
                iconId = R.drawable.pop_menu_sorted_by_album_name;
                break;
            default:
                iconId = -1;
                break;
        }
        return iconId;
    }

    /**
     * The feature switches below are all off by default. Subclasses enable the footer, search bar
     * and sort options by overriding them.
     */
    protected boolean hasFooter() {
        return false;
    }

    protected boolean hasSearchBar() {
        return false;
    }

    protected int getDefaultSort() {
        return -1;
    }

    protected boolean hasSortOptions() {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the fade and the pending hide timer so neither touches views after the fragment is
        // destroyed.
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
        }
        if (scrollSubscription != null) {
            scrollSubscription.unsubscribe();
        }
        // Stops the locate button's pending hide.
        if (hasLocationView() && getLocationViewDeleagate() != null) {
            getLocationViewDeleagate().onDestroy();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cloud mode is read once per view creation and is not refreshed afterwards.
        cloudState = MusicCloudManager.getCloudMode();
        // The order matters: the search delegate exists before the header and footer buttons that
        // use it. setSortOptions receives the current sortOptions field, so subclasses must assign
        // it before this runs. viewCreated becomes true only after all setup.
        if (hasSearchBar()) {
            initSearchDelegate();
        }

        if (hasSortOptions()) {
            setSortOptions(sortOptions);
        }

        if (this.setSearchKeyword("", false)) {
            initHeader();
        }

        if (hasFooter()) {
            initFooter();
        }

        this.viewCreated = true;
    }

    private void initSearchDelegate() {
        // The map is created before the callback is registered, because every callback and
        // collectSpans synchronize on it and would throw on null. Each value holds two spans, name
        // then singer, with null for a part that did not match.
        matchSpans = new HashMap<Long, List<SpannableString>>();
        searchCallback = new SearchCallbackAdapter();
        enableSearchDelegate(searchCallback, 4);
    }

    /**
     * 初始化header：搜索入口、排序按钮与搜索文本
     */
    private void initHeader() {
        // Inflated with no parent and only kept in headerView; this method does not add it to the
        // list.
        headerView = getLayoutInflater(null).inflate(
                R.layout.kg_local_list_header_search2,
                null);

        searchSingerButton = headerView.findViewById(R.id.btn_search_singer);
        searchSingerButton.setOnClickListener(this);
        sortButton = headerView.findViewById(R.id.search_bar_sort_btn);
        sortIcon = headerView.findViewById(R.id.search_bar_sort_icon);

        skinLine = headerView.findViewById(R.id.skin_line_id);
        // The divider line starts hidden.
        skinLine.setVisibility(View.GONE);

        searchText = (TextView) headerView.findViewById(R.id.search_text);
        searchText.setText(searchKeyword);
        if (sortEnabled) {
            sortButton.setOnClickListener(this);
            sortButton.setVisibility(View.VISIBLE);

            if (sortIcon != null && sortIcon instanceof SkinBasicIconText) {
                int iconRes = getSortIconRes(sortType);
                // A sort type with no icon leaves the button without one. Nothing follows this
                // block, so returning early skips no other setup.
                if (iconRes == -1) {
                    return;
                }
                Drawable drawable = getResources()
                        .getDrawable(iconRes);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable
                        .getMinimumHeight());
                ((SkinBasicIconText) sortIcon).setCompoundDrawables(drawable,
                        null, null, null);
                ((SkinBasicIconText) sortIcon).applySkin();
            }
        } else {
            // With sorting disabled, the button is hidden and gets no click listener.
            sortButton.setVisibility(View.GONE);
        }

    }

    /**
     * 初始化footer
     */
    private void initFooter() {
        // The footer button's clicks go through onClick to openSearch.
        footerView = getLayoutInflater(null).inflate(
                R.layout.kg_local_audio_list_item_footer2, null);
        footerCountText = (TextView) footerView
                .findViewById(R.id.kg_local_list_search_footer_count);
        footerButton = (Button) footerView
                .findViewById(R.id.kg_local_list_search_footer_btn);
        footerButton.setOnClickListener(this);
    }

    /**
     * Requires initFooter to have run, which happens only when hasFooter() is true; otherwise both
     * fields are null.
     */
    protected void updateFooter(String title, boolean showButton) {
        footerButton.setVisibility(showButton ? View.VISIBLE : View.GONE);
        footerCountText.setText(title);
    }

    @Override
    public void onClick(View v) {
        // Routes the three header and footer buttons. The sort button opens the sort dialog, the
        // footer button opens global search, and the search button hides the header buttons.
        switch (v.getId()) {
            case R.id.search_bar_sort_btn:
                onSortClick();
                break;
            case R.id.kg_local_list_search_footer_btn:
                openSearch();
                break;
            case R.id.btn_search_singer:
                hideSearchViews();
                break;
            default:
                break;
        }
    }

    /** The header's sort button: shows the tab's sort options. */
    public void onSortClick() {
        showDefaultSortDialog();
    }

    /**
     * With no options set, clicking does nothing. The dialog marks getDefaultSort() as selected,
     * not the current sortType, and is placed with location 1.
     */
    public void showDefaultSortDialog() {
        if (sortOptions != null) {
            this.showSortDialog(sortOptions, this
                    .getDefaultSort(), 1);
        }
    }

    /**
     * Returns a fixed label.
     */
    @Override
    public String getIdentifier() {
        return "本地音乐";
    }

    /**
     * Tests the name and then the singer. For each, the initials are tried before the full pinyin,
     * and the first source containing the keyword is passed to highlightText with a matching mode.
     * highlightText can still return null, and that part then counts as unmatched. An entry is
     * stored only when at least one part matched, so every stored entry returns true.
     */
    protected boolean collectSpans(SongEntity entity, String keyword) {
        List<SpannableString> list = new ArrayList<SpannableString>();
        SpannableString spanString1 = null, spanString2 = null;
        boolean hasMatched = false;
        if (!TextUtils.isEmpty(entity.getNameInitialsKey())
                && entity.getNameInitials().contains(keyword)) {
            spanString1 = this.highlightText(entity.getName(), keyword, entity.getNameInitials(), true);
        } else if (!TextUtils.isEmpty(entity.getNamePinyinKey())
                && entity.getNamePinyin().contains(keyword)) {
            spanString1 = this.highlightText(entity.getName(), keyword, entity.getNamePinyin(), false);
        }

        if (!TextUtils.isEmpty(entity.getSingerInitialsKey()) && entity.getSingerInitials().contains(keyword)) {
            spanString2 = this.highlightText(entity.getSingerName(), keyword, entity.getSingerInitials(), true);
        } else if (!TextUtils.isEmpty(entity.getSingerPinyinKey())
                && entity.getSingerPinyin().contains(keyword)) {
            spanString2 = this.highlightText(entity.getSingerName(), keyword, entity.getSingerPinyin(), false);
        }

        if (spanString1 == null && spanString2 == null) {
            return false;
        }

        if (spanString1 != null) {
            hasMatched = true;
            list.add(spanString1);
        } else {
            list.add(null);
        }

        if (spanString2 != null) {
            hasMatched = true;
            list.add(spanString2);
        } else {
            list.add(null);
        }

        synchronized (matchSpans) {
            matchSpans.put(entity.getId(), list);
        }

        return hasMatched;
    }

    /**
     * 高亮匹配到的文字串
     */
    public static SpannableString highlightText(String orginstr, String keyword,
                                                String sources, boolean isChinese) {
        // Works on two parallel indices: i walks the displayed text and j walks sources, which is
        // either its initials or its concatenated pinyin. Letters and CJK characters advance j by
        // 1 in initials mode or by their pinyin length in pinyin mode. Digits advance j by 1, and
        // other characters such as spaces advance only i.
        if (TextUtils.isEmpty(orginstr) || TextUtils.isEmpty(sources)) {
            return null;
        }

        int start = sources.indexOf(keyword);
        if (start == -1) {
            return null;
        }
        // end is the inclusive index of the last matched character in sources. For example, a
        // keyword of length 3 found at 4 gives end 6.
        int end = start + keyword.length() - 1;

        SpannableString spanString = new SpannableString(orginstr);
        int length = orginstr.length();
        int i = 0, j = 0;
        // Only the two inner breaks leave this true and make the result null. Running off the end
        // of the text or passing end counts as success.
        boolean mismatch = true;// 匹配段被截断时为true
        do {

            if (i >= length || j > end) {// 已处理完匹配段
                mismatch = false;
                break;
            }

            char character = orginstr.charAt(i);

            if ((character >= 'a' && character <= 'z')
                    || (character <= 'Z' && character >= 'A')
                    || (character >= 0x4E00 && character <= 0x9FBB)// 中文字符
            ) {

                String pinyins = PinyinUtils.toPinyin(character + "");// 字符对应的拼音

                int len = pinyins.length();// 字符对应拼音的长度

                if (isChinese) {// 按单个字符匹配

                    // In initials mode each character is one source position, so characters from
                    // start on are colored until j passes end. For example, keyword "bc" at start
                    // 1 colors characters 1 and 2.
                    if (j >= start) {
                        spanString.setSpan(
                                new ForegroundColorSpan(SkinEngine.getInstance()
                                        .getColorByType(
                                                SkinColorType.HEADLINE_TEXT)),
                                i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    i++;
                    j++;

                } else {// 字段是拼音

                    // Pinyin mode with syllable lengths 4, 3, 3 and a keyword of length 3 at start
                    // 4: the first character spans 0 to 3 and stays plain, the second starts at 4
                    // and is colored, and j becomes 7, past end 6, so the method succeeds. Had the
                    // match started at 2, it would cut into the first syllable and the method
                    // would return null.
                    if (j < start && j + len > start) {
                        break;// 匹配段起点落在某个字的拼音中间
                    }
                    if (j >= start) {
                        spanString.setSpan(
                                new ForegroundColorSpan(SkinEngine.getInstance()
                                        .getColorByType(
                                                SkinColorType.HEADLINE_TEXT)),
                                i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    j = j + len;// 找下一个

                    if (j > end) {
                        mismatch = false;
                        break;
                    }
                    i++;
                }

            } else {
                if ((character >= '0' && character <= '9')) {// 数字

                    // A match whose first source position falls on a digit returns null.
                    if (j == start) {
                        break;
                    }
                    j++;

                }
                i++;
            }

        } while (true);

        if (mismatch) {
            return null;
        }

        return spanString;

    }

    /**
     * 匹配到时将字符串转为小写并高亮匹配段
     */
    protected boolean collectLowerSpans(SongEntity entity, String keyword) {
        // Uses plain case-insensitive substring matching instead of pinyin, and stores results in
        // matchSpans the same way as collectSpans.
        List<SpannableString> list = new ArrayList<SpannableString>();
        SpannableString spanString1 = null, spanString2 = null;
        boolean hasMatched = false;

        // The keyword comes lowercased, and the contains test and the span index both use the
        // lowercased copy. The displayed text is the lowercased string, and the span covers the
        // keyword's length from its first occurrence.
        if (!TextUtils.isEmpty(entity.getName())
                && entity.getName().toLowerCase().contains(keyword)) {
            String src = entity.getName().toLowerCase();
            spanString1 = new SpannableString(src);
            int startIndex = src.indexOf(keyword);
            spanString1.setSpan(
                    new ForegroundColorSpan(SkinEngine.getInstance()
                            .getColorByType(
                                    SkinColorType.HEADLINE_TEXT)),
                    startIndex, startIndex + keyword.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        }

        if (!TextUtils.isEmpty(entity.getSingerName())
                && entity.getSingerName().toLowerCase().contains(keyword)) {

            String src = entity.getSingerName().toLowerCase();
            spanString2 = new SpannableString(src);
            int startIndex = src.indexOf(keyword);
            spanString2.setSpan(
                    new ForegroundColorSpan(SkinEngine.getInstance()
                            .getColorByType(
                                    SkinColorType.HEADLINE_TEXT)),
                    startIndex, startIndex + keyword.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        }

        // Index 0 is always the name span and index 1 the singer span, with null in place of a
        // missing part, which is the same layout collectSpans stores.
        if (spanString1 == null && spanString2 == null) {
            return false;
        }

        if (spanString1 != null) {
            hasMatched = true;
            list.add(spanString1);
        } else {
            list.add(null);
        }

        if (spanString2 != null) {
            hasMatched = true;
            list.add(spanString2);
        } else {
            list.add(null);
        }

        synchronized (matchSpans) {
            matchSpans.put(entity.getId(), list);
        }

        return hasMatched;
    }

    /**
     * Created by setSortOptions and given to every SortDialog, it sends each pick to
     * onSortOptionChanged.
     */
    class SortListenerAdapter implements SortDialog.OnSortItemClickListener {

        @Override
        public void onSortItemClick(SortDialog.SortItem item) {
            onSortOptionChanged(item);
        }

    }

    /**
     * 打开全局搜索页面 用于全局搜索
     */
    protected void openSearch() {
        // Requires the search delegate to be enabled. In search mode 2, the text typed so far goes
        // to the global search page with input type 1; otherwise the page opens with only the flag
        // marking it as opened from local music.
        if (getSearchDelegate().getSearchMode() == 2
                && getSearchDelegate().getEditText().getText() != null) {
            Bundle data = new Bundle();
            data.putString("search_key", getSearchDelegate().getEditText().getText().toString());// 搜索关键词
            data.putBoolean("is_from_local", true);
            data.putInt("search_inputtype", 1);// 搜索输入类型
            ServiceRouter.getInstance().navigate("kugou@common@SearchMainFragment", data, true);
        } else {
            Bundle data = new Bundle();
            data.putBoolean("is_from_local", true);
            ServiceRouter.getInstance().navigate("kugou@common@SearchMainFragment", data, true);
        }
        // The trace appends a fixed suffix to this tab's source path.
        BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.CLICK_LOCAL_SEARCH_MORE)
                .setSource(getSourcePath() + "/搜索"));
    }


}
