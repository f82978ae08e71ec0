/*
 * Drives one tab of a multi-tab search page, from views and paging through result delivery and
 * correction links. initSearchBar builds the header, footers and state views; the show and hide
 * methods keep one of the loading, refresh, no-result or list views visible at a time. setChecked
 * and retry start searches through requestSearch, which tags each request with a counter under
 * requestLock so dispatchResult hands only the newest one to onSearchResult. Scrolling near the
 * list end calls onLoadMore, and correction tips become clickable spans whose clicks rewrite the
 * page's query and mode before notifying the TabChangeListener. Static helpers parse correction
 * and block data from JSON, and insertAndPlay puts a song right after the playing track.
 */
package com.zaltatro.android.netmusic.search;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.ListScrollListener;
import com.zaltatro.android.netmusic.search.fanxing.FanxingSearchHelper;
import com.zaltatro.android.netmusic.search.model.SearchStatusFlags;
import com.zaltatro.android.netmusic.search.stat.KeywordStatReporter;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.filemanager.service.util.PlayableCache;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.common.widget.CommonLoadingView;
import com.zaltatro.common.widget.loading.LoadingManager;
import com.zaltatro.fanxing.statistics.FanxingStatistics;
import com.zaltatro.framework.event.SearchRefreshEvent;
import com.zaltatro.framework.netmusic.search.channel.BlackInfo;
import com.zaltatro.framework.netmusic.search.channel.CachedSong;
import com.zaltatro.framework.netmusic.search.entity.CorrectionInfo;
import com.zaltatro.framework.netmusic.search.NetRecordSource;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.entity.TraceTypes;
import com.zaltatro.framework.statistics.easytrace.task.SearchTraceState;
import com.zaltatro.framework.statistics.easytrace.task.SearchTraceTask;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Base for one search result tab. It owns the list, its header and footers, and the loading,
 * refresh, no-result and result views, and it numbers requests so older results are dropped.
 * initSearchBar must run before any show or hide method.
 */
public abstract class BaseSearchResult extends ListScrollListener {
   /**
    * The handler runs on the fragment's work looper, so handleMessage and onHandlerMessage run on
    * that looper's thread rather than on the caller's thread.
    */
   public BaseSearchResult(SearchMainFragment searchMainFragment, TabChangeListener tabChangeListener) {
      fragment = searchMainFragment;
      resultCallback = tabChangeListener;
      handler = new ResultHandler(searchMainFragment.getWorkLooper());
   }

   private static final View NO_VIEW = null;
   /**
    * Static, so every tab instance and every page shares this one list; it starts empty with
    * capacity zero.
    */
   public static ArrayList<CachedSong> cachedSongs = new ArrayList<>(0);
   protected SearchMainFragment fragment;
   protected ListView listView;
   protected View innerLoadingView;
   protected View resultCountView;
   protected TextView currentText;
   protected TextView netErrorText;
   /**
    * Only read in SearchClickableSpan.onClick: value 1 takes the branch that switches resultMode
    * between 0 and 1 instead of using correctedWord.
    */
   protected int tabMode;
   /**
    * In SearchClickableSpan.onClick a value of 1 keeps the current query and picks resultMode 2;
    * any other value replaces the query with correctedWord and picks resultMode 20.
    */
   protected int searchType;
   protected View headerView;
   private View refreshView;
   private View noResultView;
   private TextView noResultText;
   protected LinearLayout bannerLayout;
   protected TextView playAllText;
   protected ImageButton randomPlayButton;
   protected TextView fxSongText;
   protected LinearLayout fxCountLayout;
   private ImageView fxAnimImage;
   protected ImageView fxSingerImage;
   protected View resultContentView;
   protected View netErrorView;
   protected String tabTitle;
   protected String currentQuery;
   protected String baseSearchWord;
   protected String correctedWord;
   /**
    * Set by SearchClickableSpan.onClick to 0, 1, 2 or 20 and passed to
    * TabChangeListener.onTabChanged; setChecked reads value 2 to turn off autoLoad on the current
    * tab.
    */
   protected int resultMode;
   private boolean selected = false;
   protected boolean correctionShown = false;
   protected boolean isActive = true;
   protected boolean pendingRefresh = false;
   /**
    * Reset to 0 by resetPage and setChecked; reportKeyword and reportSearchEx report only when it
    * is 1, and hasMorePages compares a total with pageIndex times 20.
    */
   protected int pageIndex = 0;
   protected boolean pendingState = false;
   /**
    * Raised by one per requestSearch under requestLock; its value at request time becomes that
    * request's tag, and a later request makes older tags stale.
    */
   private Integer requestCounter = 0;
   /**
    * Counts searches whose results were delivered, not searches started; dispatchResult raises it
    * while holding requestLock and passes it to onSearchResult.
    */
   protected Integer completedCounter = 0;
   /**
    * While true, onScrollStateChanged does not call onLoadMore; onSearchResult sets it true and
    * setActive(true) clears it.
    */
   private Boolean loadingMore = false;
   /**
    * Guards requestCounter and the check-and-increment in dispatchResult, so a result is delivered
    * only if its tag was still the newest when it finished.
    */
   private final Object requestLock = new Object();
   /**
    * Keeps the playing-bar footer from being added twice and lets removePlayingBarFooter skip
    * removal when it was never added.
    */
   private boolean footerAdded = false;
   protected boolean hasCorrectionInfo = false;
   protected boolean fxSongShown = false;
   private boolean headerAdded = false;
   protected ResultHandler handler;
   private TabChangeListener resultCallback;
   /**
    * Single optional receiver of scroll-state changes; onScrollStateChanged forwards to it after
    * its own load-more check.
    */
   private ScrollStateListener scrollListener;
   protected CorrectionInfo correctionInfo;
   protected SearchStatusFlags searchRequest;
   private View playingBarFooter;
   private View playingBarHighFooter;
   private View loadingFooter;
   protected int clickMode;
   /**
    * True while the list is the visible state; setChecked re-runs the search for an inactive tab
    * when this is false and the network is up.
    */
   protected boolean resultVisible = true;
   protected String logTag = this.getClass().getSimpleName();
   protected boolean showPlayingBar = true;
   /**
    * Set by bindFxSong and cleared by resetState; SearchClickableSpan instances built with
    * isSearchAction false forward their clicks to it.
    */
   private View.OnClickListener correctClickListener;
   protected View playAllBar;
   /**
    * Chooses which playing-bar footer is added and which is removed, so it must keep the same
    * value while the footer is in the list.
    */
   protected boolean useHighFooter = false;
   protected boolean pendingLoad = false;
   protected boolean autoLoad = true;
   /**
    * Makes getSearchWord return the tab's correctedWord instead of baseSearchWord; the correction
    * span sets it and clearCorrectedFlag clears it.
    */
   protected boolean isCorrectedSearch = false;
   /** True once this tab has delivered a search result (dispatchResult); prepare clears it. */
   public boolean isLoaded = false;
   /** True while the tab shows a result list (showResultView); no-result and refresh views clear it. */
   public boolean hasResult = false;
   /** The play-all bar belongs to sub tab 0 only; initSearchBar sets this with its visibility. */
   public boolean floatBarEnabled = false;
   /** The fx animation was started and should run again after the page pauses (see stopAnimation). */
   private boolean pendingAnimation = false;

   /**
    * The header is inflated only on the first call and then reused, while footers, content views
    * and searchRequest are recreated on every call; the show and hide methods need the views built
    * here.
    */
   protected void initSearchBar() {
      if (this.headerView == null) {
         this.headerView = this.fragment.getActivity().getLayoutInflater().inflate(R.layout.search_type_bar1, null);
         this.resultCountView = this.headerView.findViewById(R.id.search_result_count_view);
         this.currentText = (TextView) this.headerView.findViewById(R.id.current_text_view);
         this.playAllBar = this.headerView.findViewById(R.id.search_play_all_fx_song_bar_view);
         this.bannerLayout = (LinearLayout) this.headerView.findViewById(R.id.search_banner_view);
         this.playAllText = (TextView) this.playAllBar.findViewById(R.id.play_all_text);
         this.randomPlayButton = (ImageButton) this.playAllBar.findViewById(R.id.ic_list_common_bar_header_randomplay);
         this.fxSongText = (TextView) this.playAllBar.findViewById(R.id.fx_song_text_view);
         this.fxAnimImage = (ImageView) this.playAllBar.findViewById(R.id.fx_song_image_view);
         this.fxCountLayout = (LinearLayout) this.playAllBar.findViewById(R.id.ly_fx_count_view);
         this.fxSingerImage = (ImageView) this.playAllBar.findViewById(R.id.search_fx_singer_center_img);
      }

      // Both the flag and the bar's visibility come from the sub tab index: 0 is View.VISIBLE and
      // 8 is View.GONE.
      this.floatBarEnabled = this.getSubTabIndex() == 0;
      this.playAllBar.setVisibility(this.getSubTabIndex() == 0 ? 0 : 8);
      this.loadingFooter = this.createLoadingFooter();
      this.netErrorView = this.createNetErrorFooter();
      this.playingBarFooter = this.fragment.getLayoutInflater().inflate(R.layout.playing_bar_list_footer, null);
      this.playingBarHighFooter = this.fragment.getLayoutInflater().inflate(R.layout.playing_bar_list_hight_footer, null);
      // The subclass's content layout must contain the loading, refresh, no-result, no-result-text
      // and list views named by the abstract id getters.
      this.resultContentView = this.fragment.getActivity().getLayoutInflater().inflate(this.getContentLayoutId(), null);
      this.innerLoadingView = this.resultContentView.findViewById(this.getLoadingViewId());
      ((CommonLoadingView) this.innerLoadingView.findViewById(R.id.progress_info)).getLoadingPresenter()
              .setLoadingType(LoadingManager.LOADING_TYPE_LIST);
      this.refreshView = this.resultContentView.findViewById(this.getRefreshViewId());
      this.noResultView = this.resultContentView.findViewById(this.getNoResultViewId());
      this.noResultText = (TextView) this.resultContentView.findViewById(this.getNoResultTextId());
      // The refresh view's button calls retry, which checks the network before searching again.
      this.refreshView.findViewById(R.id.btn_refresh).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            BaseSearchResult.this.retry();
         }
      });
      // bindListView adds headerView to the list, so the header must be inflated before this call.
      this.bindListView(this.getListViewId());
      this.searchRequest = new SearchStatusFlags();
   }

   /**
    * Runs right after initSearchBar, once the views exist; a tab sets the click listeners of its
    * own views here.
    */
   protected void initListeners() {
   }

   /**
    * Offline, it only shows the offline dialog and leaves the current view as it is; online, it
    * shows the loading view and restarts from page zero through refreshSearch.
    */
   public void retry() {
      if (!DisplayUtils.isNetworkAvailable()) {
         DisplayUtils.showOfflineDialog(this.fragment.getActivity());
         return;
      }

      this.showInnerLoading();
      this.refreshSearch();
   }

   /**
    * addPlayingBarFooter needs a non-null adapter, so the footer can only be attached after
    * setAdapter; without a list nothing happens.
    */
   public void bindAdapter(BaseAdapter adapter) {
      if (DebugLog.isDebug) {
         StringBuilder builder = new StringBuilder();
         builder.append(this.getClass().getSimpleName());
         builder.append(" : setAdapter");
         builder.append(this.listView);
         DebugLog.error("search", builder.toString());
      }

      ListView view = this.listView;
      if (view != null) {
         view.setAdapter(adapter);
         this.addPlayingBarFooter();
      }

   }

   /**
    * Returns the corrected word and the keyword, each cut with an end ellipsis to half the width
    * left beside the fixed hint text. For example, a 1080 px screen minus 33 dp (99 px at density
    * 3) leaves 981 px, and fixed text 381 px wide leaves 600 px, so each word gets 300 px.
    */
   private String[] ellipsizeCorrection(String keyword, TextPaint paint) {
      float width = DeviceUtils.getScreenWidth(this.fragment.getContext()) - DeviceUtils.dpToPx(this.fragment.getContext(), 33.0F);
      SpannableStringBuilder builder = new SpannableStringBuilder(this.fragment.getString(R.string.search_force_correct_hint));
      builder.append("\"");
      builder.append("\"");
      builder.append(",");
      builder.append(this.fragment.getString(R.string.search_force_correct_back_hint));
      builder.append("\"");
      builder.append("\"");
      // The fixed text is measured with empty quotes, so its width covers the hint, the back hint,
      // both quote pairs and the comma; integer casts drop the fractions before the halving.
      int maxWidth = (int) (width - (int) Layout.getDesiredWidth(builder, paint)) / 2;
      String ellipsizeCorrected = this.correctedWord;
      float availableWidth = maxWidth;
      String[] result = new String[]{TextUtils.ellipsize(ellipsizeCorrected, paint, availableWidth, TextUtils.TruncateAt.END).toString(), TextUtils.ellipsize(keyword, paint, availableWidth, TextUtils.TruncateAt.END).toString()};
      return result;
   }

   /**
    * Adds each character's width rounded up, so the total is never below the real width. For
    * example, widths 10.2 and 9.5 give 11 plus 10, which is 21; null or empty text gives 0.
    */
   public int measureTextWidth(Paint paint, String text) {
      int index = 0;
      int total;
      if (text != null && text.length() > 0) {
         int length = text.length();
         float[] widths = new float[length];
         paint.getTextWidths(text, widths);
         total = 0;
         for (; index < length; index++) {
            total += (int) Math.ceil(widths[index]);
         }
      } else {
         total = 0;
      }
      return total;
   }

   /**
    * With the default of true, every item click checks online mode and shows the offline dialog
    * instead of reaching onItemClicked.
    */
   protected boolean canClickItem(int position) {
      return true;
   }

   public void clearCorrectedFlag() {
      this.isCorrectedSearch = false;
   }

   /**
    * Only redraws when the list has items, so an empty or unbound list is left alone.
    */
   public void invalidateList() {
      ListView view = this.listView;
      if (view != null && view.getCount() > 0) {
         this.listView.invalidateViews();
      }
   }

   public boolean isActive() {
      return this.isActive;
   }

   /**
    * Activating hides the list, refresh and no-result views and clears loadingMore, but leaves the
    * loading view as it is; deactivating changes only the flag.
    */
   public void setActive(boolean active) {
      this.isActive = active;
      if (active) {
         this.setLoadingMore(false);
         this.hideResultView();
         this.hideRefreshView();
         this.hideNoResultView();
      }
   }

   /**
    * Called by ResultHandler on the work looper for messages with what 2, with the message object
    * cast to String.
    */
   public void onHandlerMessage(String message) {
   }

   public void onSearchWordChanged(String word) {
   }

   /**
    * fromUser is ignored; only the visibility selects or unselects the tab.
    */
   public void onVisibilityChanged(boolean visible, boolean fromUser) {
      this.setChecked(visible);
   }

   /**
    * Hides the banner first and then drops its children, so a new query starts with an empty,
    * hidden banner.
    */
   protected void clearBanner() {
      this.bannerLayout.setVisibility(8);
      this.bannerLayout.removeAllViews();
   }

   /**
    * Does nothing without a tip. A normal tip shows the hint followed by the quoted tip as a
    * clickable search span. A forced tip shows the corrected word and the original keyword, each
    * ellipsized, with only the keyword clickable, and then ellipsizes the whole line to screen
    * width minus 36 dp.
    */
   protected void showCorrectionTip(CorrectionInfo correction) {
      if (correction.getCorrectionTip() != null) {
         this.correctionShown = true;
         // A static counter shared by all tabs, raised once per tip shown.
         SearchTraceState.correctionCount++;
         if (!correction.isForceCorrection()) {
            SpannableStringBuilder builder = new SpannableStringBuilder("");
            builder.append(this.fragment.getString(R.string.search_correct_hint));
            builder.append("\"");
            builder.append(this.buildClickableText(correction.getCorrectionTip()));
            builder.append("\"");
            this.currentText.setText(builder);
            // SpanTouchMovementMethod handles the span presses; focus and clicks are turned off so
            // the TextView itself does not react to the touches.
            this.currentText.setMovementMethod(new SpanTouchMovementMethod());
            this.currentText.setFocusable(false);
            this.currentText.setClickable(false);
            this.currentText.setLongClickable(false);
         } else {
            String[] words = this.ellipsizeCorrection(correction.getKeyword(), this.currentText.getPaint());
            SpannableStringBuilder hintBuilder = new SpannableStringBuilder(this.fragment.getString(R.string.search_force_correct_hint));
            hintBuilder.append("\"");
            hintBuilder.append(words[0]);
            hintBuilder.append("\"");
            SpannableStringBuilder backBuilder = new SpannableStringBuilder(",");
            backBuilder.append(this.fragment.getString(R.string.search_force_correct_back_hint));
            SpannableStringBuilder fullBuilder = new SpannableStringBuilder("");
            fullBuilder.append(hintBuilder);
            fullBuilder.append(backBuilder);
            fullBuilder.append("\"");
            fullBuilder.append(this.buildClickableText(words[1]));
            fullBuilder.append("\"");
            float maxWidth = DisplayUtils.getScreenSize(this.fragment.getActivity())[0] - DeviceUtils.dpToPx(this.fragment.getActivity(), 36.0F);
            this.currentText.setText(fullBuilder);
            this.currentText.setText(TextUtils.ellipsize(fullBuilder, this.currentText.getPaint(), maxWidth, TextUtils.TruncateAt.END));
            this.currentText.setMovementMethod(new SpanTouchMovementMethod());
            this.currentText.setFocusable(false);
            this.currentText.setClickable(false);
            this.currentText.setLongClickable(false);
         }
      }

   }

   public void onPageStart() {
   }

   protected void reportSearch(String query, NetRecordSource source) {
      this.reportSearchEx(query, source, false);
   }

   /**
    * Only the first page is reported, so load-more pages with pageIndex above 1 do not report the
    * keyword again.
    */
   protected void reportSearchEx(String query, NetRecordSource source, boolean extra) {
      if (this.pageIndex == 1) {
         KeywordStatReporter.reportResult(query, source, extra);
      }

   }

   public void onPageStop() {
   }

   /** The search page resumed with this tab current. */
   public void onResume() {
   }

   /** The search page paused. */
   public void onPause() {
   }

   /** The search page's view goes away; a tab cancels the work it still has pending. */
   public void release() {
   }

   protected abstract boolean requiresNetwork();

   protected abstract int getSubTabIndex();

   /**
    * With correctClickListener cleared, a non-search span does nothing on click until bindFxSong
    * sets a new listener.
    */
   public void resetState() {
      this.hasCorrectionInfo = false;
      this.fxSongShown = false;
      this.correctClickListener = null;
   }

   protected void setUseHighFooter(boolean useHighFooter) {
      this.useHighFooter = useHighFooter;
   }

   /**
    * Shows only the refresh view, hiding the loading, list and no-result views and clearing both
    * result flags; refreshView must already exist.
    */
   protected void showRefreshView() {
      if (DebugLog.isDebug) {
         StringBuilder builder = new StringBuilder();
         builder.append("getSubTabIndex = ");
         builder.append(this.getSubTabIndex());
         builder.append("showRefreshView");
         DebugLog.info("jdw-search-bug", builder.toString());
      }

      this.refreshView.setVisibility(0);
      this.resultVisible = false;
      this.hasResult = false;
      this.hideInnerLoading();
      this.hideResultView();
      this.hideNoResultView();
   }

   /**
    * Null-checked, so it can run before initSearchBar, as setActive may call it.
    */
   protected void hideRefreshView() {
      if (DebugLog.isDebug) {
         StringBuilder builder = new StringBuilder();
         builder.append("getSubTabIndex = ");
         builder.append(this.getSubTabIndex());
         builder.append("hideRefreshView");
         DebugLog.info("jdw-search-bug", builder.toString());
      }

      View view = this.refreshView;
      if (view != null) {
         view.setVisibility(8);
      }
   }

   /**
    * The text view is hidden only when the no-result container exists.
    */
   protected void hideNoResultView() {
      if (DebugLog.isDebug) {
         StringBuilder builder = new StringBuilder();
         builder.append("getSubTabIndex = ");
         builder.append(this.getSubTabIndex());
         builder.append("hideNoResultView");
         DebugLog.info("jdw-search-bug", builder.toString());
      }

      View view = this.noResultView;
      if (view != null) {
         view.setVisibility(8);
         TextView textView = this.noResultText;
         if (textView != null) {
            textView.setVisibility(8);
         }
      }

   }

   /**
    * Removes whichever footer the current useHighFooter names, and only if a footer was added.
    */
   protected void removePlayingBarFooter() {
      if (this.footerAdded) {
         if (this.useHighFooter) {
            this.listView.removeFooterView(this.playingBarHighFooter);
         } else {
            this.listView.removeFooterView(this.playingBarFooter);
         }

         this.footerAdded = false;
      }
   }

   /**
    * Re-applies only when a correction was flagged and a CorrectionInfo is stored.
    */
   public void reapplyCorrection() {
      if (this.hasCorrectionInfo) {
         CorrectionInfo info = this.correctionInfo;
         if (info != null) {
            this.applyCorrection(info);
         }
      }
   }

   /**
    * info may be null, as showCorrectionIfNeeded passes it on sub tab 0, so applyCorrection in a
    * subclass must accept null; isCorrectionEnabled then decides whether resultCountView shows.
    */
   public void setCorrectionInfo(CorrectionInfo info) {
      this.correctionInfo = info;
      this.applyCorrection(info);
      this.updateCorrectionView(this.isCorrectionEnabled());
   }

   /**
    * Sub tab 0 always goes through setCorrectionInfo, even with no correction, so its count view
    * is updated; other tabs only do so when they hold a correction.
    */
   protected void showCorrectionIfNeeded() {
      if (this.correctionInfo != null || this.getSubTabIndex() == 0) {
         this.setCorrectionInfo(this.correctionInfo);
      }
   }

   protected void onFragmentShown() {
   }

   protected boolean isLoadingMore() {
      return this.loadingMore;
   }

   /**
    * Null events and events with a count of 0 are not sent; the event's name is the page's current
    * query at send time.
    */
   protected void sendTraceEvent(TraceTypes traceType) {
      if (traceType != null) {
         if (traceType.getCount() == 0) {
            return;
         }

         traceType.setName(this.fragment.currentQuery);
         BackgroundServiceUtil.trackTask(new SearchTraceTask(this.fragment.getContext(), traceType));
      }

   }

   /**
    * When the device is offline the task is dropped, not queued for later.
    */
   protected void sendItemTask(ItemTask task) {
      if (NetworkUtils.isConnected(this.fragment.getContext())) {
         BackgroundServiceUtil.trackTask(task);
      }
   }

   /**
    * The error footer goes below any footers already present; the playing-bar footer follows it
    * only if it was not added before.
    */
   protected void addNetErrorFooter() {
      ListView view = this.listView;
      if (view != null) {
         view.addFooterView(this.netErrorView);
         this.addPlayingBarFooter();
      }

   }

   /**
    * Sets netErrorText as a side effect, so the text is reachable once initSearchBar has run.
    */
   private View createNetErrorFooter() {
      View view = ((LayoutInflater) this.fragment.getContext().getSystemService("layout_inflater"))
              .inflate(R.layout.search_result_net_error_footer, null);
      this.netErrorText = (TextView) view.findViewById(R.id.search__result_net_error_footer_text);
      return view;
   }

   /**
    * Skips when there is no correction or its keyword is empty. The width left for the keyword is
    * screen width minus 105 dp, minus the play-all text's measured width, minus the width of the
    * fixed prefix and two quotes. The keyword is shortened in the middle to fit and shown
    * underlined as a non-search span, so a click goes to correctClickListener.
    */
   protected void showFxSongText() {
      CorrectionInfo info = this.correctionInfo;
      if (info == null || TextUtils.isEmpty(info.getKeyword())) {
         return;
      }

      // playAllText must already be measured; bindFxSong calls measure(0, 0) before this,
      // otherwise its measured width may be 0.
      float maxWidth = DisplayUtils.getScreenSize(this.fragment.getActivity())[0] - DeviceUtils.dpToPx(this.fragment.getActivity(), 105.0F)
              - this.playAllText.getMeasuredWidth() - this.measureTextWidth(this.fxSongText.getPaint(), "\u5728\u5531\"\"");
      String keyword = TextUtils.ellipsize(this.correctionInfo.getKeyword(), this.fxSongText.getPaint(), maxWidth, TextUtils.TruncateAt.MIDDLE).toString();
      SpannableStringBuilder builder = new SpannableStringBuilder("");
      builder.append("\u5728\u5531\"");
      builder.append(keyword);
      builder.append("\"");
      this.fxSongText.setMovementMethod(new SpanTouchMovementMethod());
      // A transparent highlight keeps the selection that SpanTouchMovementMethod sets on press
      // from tinting the text.
      this.fxSongText.setHighlightColor(KGCommonApplication.getContext().getResources().getColor(android.R.color.transparent));
      this.fxSongText.setFocusable(false);
      this.fxSongText.setClickable(false);
      this.fxSongText.setLongClickable(false);
      this.fxSongText.setText(this.buildSpannableText(builder.toString(), true, false));
   }

   /**
    * The image's drawable must be an AnimationDrawable or null, because it is cast without a
    * check. The image is hidden only when a drawable is present, and pendingAnimation is left
    * unchanged.
    */
   protected void hideFxSong() {
      this.fxSongText.setVisibility(8);
      this.fxSingerImage.setVisibility(8);
      this.fxSongShown = false;
      ImageView animView = this.fxAnimImage;
      if (animView != null) {
         AnimationDrawable drawable = (AnimationDrawable) animView.getDrawable();
         if (drawable != null) {
            drawable.stop();
            this.fxAnimImage.setVisibility(8);
         }
      }
   }

   /**
    * Starts the animation and tints it with the skin colour; the exposure event fires on every
    * call, even when there is no image or drawable.
    */
   protected void showFxAnimation() {
      this.fxSongText.setVisibility(0);
      this.fxSingerImage.setVisibility(0);
      this.fxSongShown = true;
      ImageView animView = this.fxAnimImage;
      if (animView != null) {
         AnimationDrawable drawable = (AnimationDrawable) animView.getDrawable();
         if (drawable != null) {
            drawable.start();
            this.pendingAnimation = true;
            this.fxAnimImage.setColorFilter(this.buildFxColorFilter());
            this.fxAnimImage.setVisibility(0);
         }
      }

      FanxingStatistics.onEvent("fx_music_search_exposure");
   }

   /**
    * The default gives null. The value is built under requestLock in the caller's thread and
    * passed unchanged through dispatchResult to onSearchResult.
    */
   protected <T> T createSearchParams() {
      return null;
   }

   /**
    * In this 4×5 colour matrix the red, green and blue outputs take only the offset column, so the
    * source colours are replaced by a flat skin colour while the source alpha is kept. With
    * integer division, colour 0xFF3366CC gives 0x330000 / 65535 = 51, 0x6600 / 255 = 102 and 0xCC
    * = 204.
    */
   protected ColorFilter buildFxColorFilter() {
      int color = SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET);
      float[] matrix = new float[]{0.0F, 0.0F, 0.0F, 0.0F, (0xff0000 & color) / 65535, 0.0F, 0.0F, 0.0F, 0.0F, (0xff00 & color) / 255, 0.0F, 0.0F, 0.0F, 0.0F, color & 0xff, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F};
      return new ColorMatrixColorFilter(matrix);
   }

   /**
    * Replays onScroll with the list's current positions; the visible count is last minus first
    * plus one. listView must not be null.
    */
   public void reportScroll() {
      ListView view = this.listView;
      this.onScroll(view, view.getFirstVisiblePosition(), this.listView.getLastVisiblePosition() - this.listView.getFirstVisiblePosition() + 1, this.listView.getCount());
   }

   /**
    * Jumps to the first row only when the list has items.
    */
   public void scrollToTop() {
      ListView view = this.listView;
      if (view != null && view.getCount() > 0) {
         this.listView.setSelection(0);
      }
   }

   protected abstract boolean isEndOfData();

   /**
    * When the layout has no view with this id, no listeners or header are set. Item clicks on tabs
    * whose canClickItem returns true show the offline dialog while offline; other clicks go to
    * onItemClicked with the position counting the header row.
    */
   private void bindListView(int listViewId) {
      this.listView = (ListView) this.resultContentView.findViewById(listViewId);
      ListView view = this.listView;
      if (view != null) {
         view.setOnScrollListener(this);
         this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
               if (BaseSearchResult.this.canClickItem(position) && !LoginManager.isOnlineMode()) {
                  DisplayUtils.showOfflineDialog(BaseSearchResult.this.fragment.getActivity());
                  return;
               }

               BaseSearchResult.this.onItemClicked((ListView) parent, itemView, position, id);
            }
         });
         this.addHeaderView();
      }

   }

   /**
    * Shows only the loading view, hiding the list, refresh and no-result views; unlike
    * hideInnerLoading it tolerates a missing loading view.
    */
   protected void showInnerLoading() {
      if (DebugLog.isDebug) {
         StringBuilder builder = new StringBuilder();
         builder.append("getSubTabIndex = ");
         builder.append(this.getSubTabIndex());
         builder.append("showInnerLoadingView");
         DebugLog.info("jdw-search-bug", builder.toString());
      }

      View view = this.innerLoadingView;
      if (view != null) {
         view.setVisibility(0);
      }

      this.hideResultView();
      this.hideRefreshView();
      this.hideNoResultView();
   }

   /**
    * Uses View.INVISIBLE (4), not GONE, so the list keeps its place in the layout while hidden.
    */
   protected void hideResultView() {
      if (DebugLog.isDebug) {
         StringBuilder builder = new StringBuilder();
         builder.append("getSubTabIndex = ");
         builder.append(this.getSubTabIndex());
         builder.append("hideResultView");
         DebugLog.info("jdw-search-bug", builder.toString());
      }

      ListView view = this.listView;
      if (view != null) {
         view.setVisibility(4);
      }

   }

   /**
    * Sets the page's searchMode to 1, restarts paging from zero and sends a new tagged request, so
    * any older request in flight is dropped on delivery.
    */
   protected void refreshSearch() {
      this.fragment.searchMode = 1;
      if (DebugLog.isDebug) {
         DebugLog.info("jdw-relative", "onRetrySearch");
      }

      this.resetPage();
      this.requestSearch();
   }

   protected void onFragmentHidden() {
   }

   /**
    * Shows only the list and sets both result flags; listView must not be null here. On sub tab 0
    * it also calls onFirstTabShown.
    */
   protected void showResultView() {
      if (DebugLog.isDebug) {
         StringBuilder builder = new StringBuilder();
         builder.append("getSubTabIndex = ");
         builder.append(this.getSubTabIndex());
         builder.append("showResultView");
         DebugLog.info("jdw-search-bug", builder.toString());
      }

      this.hideRefreshView();
      this.hideNoResultView();
      this.listView.setVisibility(0);
      this.resultVisible = true;
      this.hasResult = true;
      this.hideInnerLoading();
      if (this.getSubTabIndex() == 0) {
         this.onFirstTabShown();
      }

   }

   protected void onFirstTabShown() {
   }

   /**
    * The result count view is hidden only when this tab is the page's current tab; then just the
    * no-result view and its text stay visible.
    */
   protected void showNoResultText(String noResultTips) {
      if (DebugLog.isDebug) {
         StringBuilder builder = new StringBuilder();
         builder.append("getSubTabIndex = ");
         builder.append(this.getSubTabIndex());
         builder.append("showNoResultView noResultTips = ");
         builder.append(noResultTips);
         DebugLog.info("jdw-search-bug", builder.toString());
      }

      if (this.resultCountView != null) {
         if (this.getSubTabIndex() == this.fragment.currentTab) {
            this.resultCountView.setVisibility(8);
         }
      }

      this.noResultView.setVisibility(0);
      this.hasResult = false;
      this.noResultText.setVisibility(0);
      this.noResultText.setText(noResultTips);
      this.resultVisible = false;
      this.hideInnerLoading();
      this.hideRefreshView();
      this.hideResultView();
   }

   /**
    * A footer whose text is the "more" string; showFooterProgress and hideFooterProgress toggle
    * its progress part.
    */
   protected View createLoadingFooter() {
      View view = this.fragment.getLayoutInflater().inflate(R.layout.loading_layout2, null);
      ((TextView) view.findViewById(R.id.progress_info)).setText(R.string.more);
      return view;
   }

   protected void showFooterProgress() {
      this.loadingFooter.findViewById(R.id.progress_footer).setVisibility(View.VISIBLE);
   }

   protected void hideFooterProgress() {
      // INVISIBLE keeps the footer's height, so the list does not jump when progress stops.
      this.loadingFooter.findViewById(R.id.progress_footer).setVisibility(View.INVISIBLE);
   }

   /**
    * Runs only when the list has an adapter. Any exception is swallowed, and a failure skips the
    * removals after it.
    */
   protected void removeFooters() {
      try {
         if (this.listView != null && this.listView.getAdapter() != null) {
            this.removePlayingBarFooter();
            this.listView.removeFooterView(this.loadingFooter);
            this.listView.removeFooterView(this.netErrorView);
         }
      } catch (Exception e) {
         // ignored
      }
   }

   /**
    * Adds a non-selectable footer only when the page has a playing bar, the tab wants one, it is
    * not yet added, and the list has an adapter; useHighFooter decides which footer is used.
    */
   protected void addPlayingBarFooter() {
      if (this.fragment.hasPlayingBar()) {
         if (this.showPlayingBar) {
            if (!this.footerAdded) {
               ListView view = this.listView;
               if (view != null) {
                  if (view.getAdapter() != null) {
                     if (this.showPlayingBar) {
                        if (this.useHighFooter) {
                           this.listView.addFooterView(this.playingBarHighFooter, null, false);
                        } else {
                           this.listView.addFooterView(this.playingBarFooter, null, false);
                        }
                     } else {
                        this.listView.addFooterView(this.playingBarFooter, null, false);
                     }

                     this.footerAdded = true;
                  }
               }
            }
         }
      }
   }

   protected void setCorrectionShown(boolean shown) {
      this.correctionShown = shown;
   }

   public void onLoadStart() {
   }

   /**
    * An underlined span that runs the correction search when clicked.
    */
   protected SpannableStringBuilder buildClickableText(String text) {
      return this.buildSpannableText(text, true, true);
   }

   /**
    * The span covers the whole text. Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text typed at
    * either edge is not included. Colours come from the skin, with resource fallbacks, and the
    * highlight colour is the pressed colour.
    */
   protected SpannableStringBuilder buildSpannableText(String text, boolean underlined, boolean isSearchAction) {
      SpannableStringBuilder builder = new SpannableStringBuilder("");
      builder.append(text);
      int length = builder.length();
      if (underlined) {
         builder.setSpan(new UnderlineSpan(), 0, length, 33);
      }

      int normalColor = SkinEngine.getInstance().getColor("skin_headline_text", R.color.skin_headline_text);
      int pressedColor = SkinEngine.getInstance().getColor("skin_headline_pressed_text", R.color.skin_headline_pressed_text);
      int highlightColor = SkinEngine.getInstance().getColor("skin_headline_pressed_text", R.color.skin_headline_pressed_text);
      builder.setSpan(new SearchClickableSpan(normalColor, pressedColor, highlightColor, underlined, isSearchAction), 0, length, 33);
      return builder;
   }

   /**
    * The fx song is shown only when no correction tip is showing, the result has a non-empty room
    * id, and correctionInfo is set; otherwise everything is hidden. The text is measured first so
    * showFxSongText can size the keyword, and the click listener goes to both the count layout and
    * the text.
    */
   protected void bindFxSong(FanxingSearchHelper.FanxingResult fxResult, View.OnClickListener clickListener) {
      if (!this.correctionShown && fxResult != null && !TextUtils.isEmpty(fxResult.roomId)) {
         if (this.correctionInfo != null) {
            Glide.with(this.fragment).load(fxResult.imgPath).error(R.drawable.kg_discovery_singer_avatar_default).into(this.fxSingerImage);
            this.playAllText.measure(0, 0);
            this.fxSongShown = true;
            this.showFxSongText();
            this.showFxAnimation();
            this.correctClickListener = clickListener;
            if (clickListener != null) {
               this.fxCountLayout.setOnClickListener(clickListener);
               this.fxSongText.setOnClickListener(clickListener);
            }

            return;
         }
      }

      this.hideFxSong();
   }

   // Inserts the song right after the currently playing one, dropping duplicates of it from the queue.
   protected void insertAndPlay(SearchMainFragment mainFragment, KGSong song) {
      // A null song leaves the queue and playback untouched.
      if (song == null) {
         return;
      }

      List<KGMusicWrapper> list = new ArrayList<>();
      // Stays -1 when the queue is skipped or the playing item is not found, which makes the song
      // go to index 0.
      int playingIndex = -1;
      // The existing queue is only used when there are no listeners and neither the radio nor
      // kuqun plays. Otherwise the list stays empty and the song is played as a one-item queue
      // at index 0.
      if (BackgroundServiceUtil.getListenerCount() == 0 && !PlaybackServiceUtil.isRadioPlaying() && !PlaybackServiceUtil.isKuqunPlaying()) {
         // The queue is copied into a mutable list so duplicates can be removed and the song
         // inserted.
         KGMusicWrapper[] queue = PlaybackServiceUtil.getQueue();
         if (queue != null) {
            Collections.addAll(list, queue);
         }

         int position = PlaybackServiceUtil.getQueuePosition();
         KGMusicWrapper current;
         // An out-of-range position leaves current null, so the song is put first in the rebuilt
         // queue.
         if (position >= 0 && position < list.size()) {
            current = list.get(position);
         } else {
            current = null;
         }

         String hash = song.getHashValue();
         long mixId = song.getMixId();
         int index = 0;
         // Duplicates are removed only when the song has a hash; without one the queue is kept
         // whole.
         if (hash != null) {
            Iterator<KGMusicWrapper> iterator = list.iterator();
            while (iterator.hasNext()) {
               KGMusicWrapper item = iterator.next();
               // Null and invalid items stay in the queue and are never compared.
               if (item != null && !item.isInvalid()) {
                  // Items of source type 1012 have their music's fee flag set to 0 as the loop
                  // passes them, whether or not they are removed.
                  if (item.getSourceType() == 1012 && item.getMusic() != null) {
                     item.getMusic().setFeeFlag(0);
                  }

                  long itemMixId;
                  if (item.getMusic() != null) {
                     itemMixId = item.getMusic().getMixId();
                  } else {
                     itemMixId = 0L;
                  }

                  // When both mix ids are positive they alone decide. For example, song mix id 42
                  // removes an item with mix id 42 but keeps one with mix id 7, even if its hash
                  // matches.
                  if (itemMixId > 0L && mixId > 0L) {
                     if (itemMixId == mixId) {
                        iterator.remove();
                     }
                     continue;
                  }

                  String itemHash;
                  if (item.getMusic() != null) {
                     itemHash = item.getMusic().getHashValue();
                  } else {
                     itemHash = null;
                  }

                  // When the music has no hash, the wrapper's own hash is compared instead.
                  if (TextUtils.isEmpty(itemHash)) {
                     itemHash = item.getHash();
                  }

                  if (hash.equals(itemHash)) {
                     iterator.remove();
                  }
               }
            }
         }

         // The playing item's index is found again after the removals, matching by hashCode among
         // music or file items. If the playing item was removed as a duplicate, no match is found
         // unless another item has the same hashCode, and the song goes first.
         if (current != null) {
            for (; index < list.size(); index++) {
               KGMusicWrapper item = list.get(index);
               if (item != null && (current.isMusicType() || current.isFileType()) && (item.isMusicType() || item.isFileType())
                       && current.hashCode() == item.hashCode()) {
                  playingIndex = index;
                  break;
               }
            }
         }
      }

      // For example, queue A, B, C with B playing at index 1 and song D gives insertIndex 2, the
      // queue A, B, D, C, and playback starting at D.
      int insertIndex = playingIndex + 1;
      list.add(insertIndex, new KGMusicWrapper(song.toKGMusic(), mainFragment.getPagePath()));
      KGMusicWrapper[] wrappers = list.toArray(new KGMusicWrapper[list.size()]);
      // The playable cache is paused before the new queue replaces the old one.
      PlayableCache.getInstance().pause();
      PlaybackServiceUtil.playAll(mainFragment.getContext(), wrappers, insertIndex, -3L, false,
              mainFragment.getContext().getMusicFeesDelegate());
      // The page remembers the song once it is sent to playback.
      mainFragment.setPendingSong(song);
   }

   /**
    * Like reportSearchEx, only the first page reports the keyword.
    */
   protected void reportKeyword(String query) {
      if (this.pageIndex == 1) {
         KeywordStatReporter.reportEvent(query);
      }
   }

   /**
    * Null-checked, so it can run before initSearchBar.
    */
   protected void showContentView() {
      View view = this.resultContentView;
      if (view != null) {
         view.setVisibility(0);
      }
   }

   /**
    * The tag is taken and the params are built while holding the lock, and then dispatchResult
    * runs on TaskExecutor. The query is read when that task runs, not when it is queued. For
    * example, two quick calls give tags 1 and 2; task 1 then finds the counter at 2, and its
    * result is dropped.
    */
   protected <T> void requestSearch() {
      synchronized (this.requestLock) {
         this.requestCounter = this.requestCounter + 1;
         final int requestTag = this.requestCounter.intValue();
         final Object params = this.createSearchParams();
         TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
               BaseSearchResult.this.dispatchResult(
                       requestTag,
                       BaseSearchResult.this.fragment.currentQuery,
                       params);
            }
         });
      }
   }

   // Only delivers the result when no newer request was started meanwhile.
   private <T> void dispatchResult(int requestTag, String query, T params) {
      // needUpdate carries the decision out of the lock, so onSearchResult runs without holding
      // requestLock.
      boolean needUpdate;
      synchronized (this.requestLock) {
         int current = this.requestCounter;
         if (requestTag == current) {
            if (DebugLog.isDebug) {
               StringBuilder builder = new StringBuilder();
               builder.append(this.logTag);
               builder.append(" : \u6267\u884c\u641c\u7d22mSearchCount1 :");
               builder.append(this.completedCounter);
               DebugLog.error("search", builder.toString());
            }

            synchronized (this.completedCounter) {
               this.completedCounter = this.completedCounter + 1;
            }

            needUpdate = true;
            // Set only for a delivered result; prepare clears it for the next query.
            this.isLoaded = true;
         } else {
            needUpdate = false;
         }
      }

      if (needUpdate) {
         // Runs in the task posted by requestSearch, not on the caller's thread, with the
         // delivered-results count read after leaving the lock.
         this.onSearchResult(this.completedCounter.intValue(), query, params);
      }
   }

   /**
    * The base marks a load as running and clears correctionShown, so a later bindFxSong may show
    * the fx song; subclasses override it to handle the result.
    */
   protected <T> void onSearchResult(int searchCount, String query, T params) {
      this.setLoadingMore(true);
      this.setCorrectionShown(false);
   }

   /**
    * Reached only for items that may be clicked offline, or while online.
    */
   protected void onItemClicked(ListView listView, View itemView, int position, long id) {
   }

   protected abstract AbstractKGAdapter createAdapter();

   /**
    * The tab's result adapter, as the tab's createAdapter hands it out; null until the tab has
    * set its list up.
    */
   public AbstractKGAdapter getAdapter() {
      return createAdapter();
   }

   /**
    * Reads the word from the page's result entry at this tab's sub tab index, not from this
    * instance's fields, so searchResults must be indexed by sub tab.
    */
   protected String getSearchWord() {
      return this.isCorrectedSearch ? this.fragment.searchResults[this.getSubTabIndex()].correctedWord : this.fragment.searchResults[this.getSubTabIndex()].baseSearchWord;
   }

   public void onLoadEnd() {
   }

   @Override
   public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
      super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
   }

   /**
    * Checks after a fling (2) or when scrolling stops (0). It loads more when the last visible row
    * is within three of the list's count, which includes header and footers, and no load or end of
    * data blocks it. For example, count 43 and last visible 40 gives 40 >= 40, which loads. The
    * listener gets every state change.
    */
   @Override
   public void onScrollStateChanged(AbsListView view, int scrollState) {
      super.onScrollStateChanged(view, scrollState);
      if (scrollState == 2 || scrollState == 0) {
         int lastVisiblePosition = this.listView.getLastVisiblePosition();
         boolean endOfData = this.isEndOfData();
         boolean loading = this.isLoadingMore();
         if (lastVisiblePosition >= view.getCount() - 3 && !loading && !endOfData) {
            this.onLoadMore();
            // Each load-more started here is counted in the page's search validity data.
            this.fragment.getSearchValidity().setLoadMoreCount(this.fragment.getSearchValidity().getLoadMoreCount() + 1);
         }
      }

      ScrollStateListener listener = this.scrollListener;
      if (listener != null) {
         listener.onScrollStateChange(view, scrollState);
      }

   }

   protected void setLoadingMore(boolean loading) {
      this.loadingMore = loading;
   }

   /**
    * Selecting makes this the page's current tab and hides every other tab. An active tab starts a
    * fresh search and then becomes inactive, so returning to it does not search again. An inactive
    * tab without visible results searches again when the network is up. Unselecting only clears
    * pendingLoad and calls onFragmentHidden.
    */
   public void setChecked(boolean checked) {
      this.selected = checked;
      if (checked) {
         this.fragment.currentTab = this.getSubTabIndex();

         for (int index = 0; index < this.fragment.searchResults.length; ++index) {
            if (this.getSubTabIndex() != this.fragment.searchResults[index].getSubTabIndex()) {
               this.fragment.searchResults[index].onFragmentHidden();
            }
         }

         // An inactive tab already holds this query's results, so its stored correction is shown
         // again.
         if (!this.isActive) {
            this.showCorrectionIfNeeded();
         }

         if (this.isActive()) {
            // Offline, the dialog is shown, but the search below is still sent.
            if (this.requiresNetwork() && !LoginManager.isOnlineMode()) {
               this.showContentView();
               DisplayUtils.showOfflineDialog(this.fragment.getActivity());
            }

            this.pageIndex = 0;
            this.pendingLoad = true;
            this.resultVisible = true;
            this.fragment.isSearchCleared = false;
            // The previous query's correction is dropped before the new request.
            this.correctionInfo = null;
            this.showInnerLoading();
            this.pendingRefresh = false;
            if (this.getSubTabIndex() == 0) {
               this.clearBanner();
            }

            this.requestSearch();
            this.setActive(false);
            if (DebugLog.isDebug) {
               DebugLog.info("jdw-relative", "setChecked----------");
            }
         } else if (!this.isActive() && !this.resultVisible && DisplayUtils.isNetworkAvailable(this.fragment.getActivity())) {
            if (this.requiresNetwork() && !LoginManager.isOnlineMode()) {
               this.showContentView();
               DisplayUtils.showOfflineDialog(this.fragment.getActivity());
            }

            this.pageIndex = 0;
            SearchMainFragment mainFragment = this.fragment;
            mainFragment.isSearchCleared = false;
            // In result mode 2 the current tab's autoLoad is turned off before the search runs
            // again.
            if (this.resultMode == 2) {
               mainFragment.searchResults[this.fragment.currentTab].autoLoad = false;
            }

            this.showInnerLoading();
            this.pendingRefresh = false;
            this.pendingLoad = true;
            if (this.getSubTabIndex() == 0) {
               this.clearBanner();
            }

            this.requestSearch();
            this.setActive(false);
            if (DebugLog.isDebug) {
               DebugLog.info("jdw-relative", "setChecked----------");
            }
         }

         this.showContentView();
      } else {
         this.pendingLoad = false;
         this.onFragmentHidden();
      }

   }

   /**
    * Shows or hides the result count view. On tabs other than 0 a visible fx animation image is
    * hidden as well, so fxAnimImage must already exist.
    */
   public void updateCorrectionView(boolean visible) {
      if (visible) {
         View view = this.resultCountView;
         if (view != null) {
            view.setVisibility(0);
         }
      } else {
         View view = this.resultCountView;
         if (view != null) {
            view.setVisibility(8);
         }
      }

      if (this.getSubTabIndex() != 0 && this.fxAnimImage.getVisibility() == 0) {
         this.fxAnimImage.setVisibility(8);
      }
   }

   /**
    * Unlike showInnerLoading this has no null check, so initSearchBar must have run.
    */
   protected void hideInnerLoading() {
      if (DebugLog.isDebug) {
         StringBuilder builder = new StringBuilder();
         builder.append("getSubTabIndex = ");
         builder.append(this.getSubTabIndex());
         builder.append("hideInnerLoadingView");
         DebugLog.info("jdw-search-bug", builder.toString());
      }

      this.innerLoadingView.setVisibility(8);
   }

   /**
    * These ids are looked up inside the layout returned by getContentLayoutId, so they must all
    * belong to that layout.
    */
   protected abstract int getContentLayoutId();

   protected abstract int getLoadingViewId();

   protected abstract int getRefreshViewId();

   protected abstract int getNoResultViewId();

   protected abstract int getNoResultTextId();

   /**
    * Inserted into the search_no_song format string by showNoResultView.
    */
   protected abstract int getNoResultStringId();

   protected abstract int getListViewId();

   protected abstract View createTabView();

   protected void onLoadMore() {
   }

   /**
    * Assumes 20 results a page. For example, a total of 45 gives true at pageIndex 2 (45 > 40) and
    * false at pageIndex 3 (45 > 60 is false).
    */
   protected boolean hasMorePages(int total) {
      return total > this.pageIndex * 20;
   }

   /**
    * headerAdded keeps the header from being added twice when initSearchBar runs again.
    */
   protected void addHeaderView() {
      if (!this.headerAdded) {
         this.listView.addHeaderView(this.headerView);
         this.headerAdded = true;
      }

   }

   /**
    * setCorrectionInfo uses the result to show or hide resultCountView.
    */
   public abstract boolean isCorrectionEnabled();

   /**
    * May receive null; see setCorrectionInfo.
    */
   public abstract void applyCorrection(CorrectionInfo info);

   public void resetPage() {
      this.pageIndex = 0;
   }

   /** Before a new query: clears the previous query's correction state, paging and result flags. */
   public void prepare() {
      this.resetState();
      this.resetPage();
      this.isLoaded = false;
      this.hasResult = false;
   }

   /** The tab's data state before its views are built (initSearchBar). */
   public void initData() {
      this.prepare();
   }

   /**
    * The new query shows as loading on this tab until its search delivers. A tab that keeps its
    * results for this query (not active, as the album tab without a keyword change) keeps showing them.
    */
   public void load() {
      if (this.isActive) {
         this.showInnerLoading();
      }
   }

   /** The keyword the page has in its box; the tab keeps it as its current query. */
   public void setKeyword(String keyword) {
      this.currentQuery = keyword;
   }

   /** Redraws the header's skin-coloured part: the fx animation's colour filter. */
   public void updateHeader() {
      // Only while the fx song is shown, so a hidden animation is not re-tinted.
      if (this.fxSongShown && this.fxAnimImage != null) {
         this.fxAnimImage.setColorFilter(this.buildFxColorFilter());
      }
   }

   /** Redraws the list's visible rows in the new skin. */
   public void updateSkin() {
      this.invalidateList();
   }

   public boolean hasPendingAnimation() {
      return this.pendingAnimation;
   }

   public void setPendingAnimation(boolean pending) {
      this.pendingAnimation = pending;
   }

   /** Stops the fx animation; pendingAnimation stays, so resumeAnimation can start it again. */
   public void stopAnimation() {
      if (this.fxAnimImage != null && this.fxAnimImage.getDrawable() instanceof AnimationDrawable) {
         ((AnimationDrawable) this.fxAnimImage.getDrawable()).stop();
      }
   }

   public void resumeAnimation() {
      // Restarts only while fxSongShown; it checks that flag, not pendingAnimation.
      if (this.fxSongShown && this.fxAnimImage != null && this.fxAnimImage.getDrawable() instanceof AnimationDrawable) {
         ((AnimationDrawable) this.fxAnimImage.getDrawable()).start();
      }
   }

   /** The play-all bar goes away with the page's view. */
   public void hideFloatBar() {
      if (this.playAllBar != null) {
         this.playAllBar.setVisibility(8);
      }
   }

   /**
    * Holds one listener and replaces any earlier one; null stops the forwarding.
    */
   public void setScrollStateListener(ScrollStateListener listener) {
      this.scrollListener = listener;
   }

   protected void showNoResultView() {
      if (DebugLog.isDebug) {
         StringBuilder builder = new StringBuilder();
         builder.append("getSubTabIndex = ");
         builder.append(this.getSubTabIndex());
         builder.append("showNoResultView");
         DebugLog.info("jdw-search-bug", builder.toString());
      }

      SearchMainFragment mainFragment = this.fragment;
      // The tab's own string, from getNoResultStringId, fills the search_no_song format.
      this.showNoResultText(mainFragment.getString(R.string.search_no_song, mainFragment.getString(this.getNoResultStringId())));
   }

   /**
    * The loading footer goes below any footers already present; the playing-bar footer is added
    * after it only if not yet present.
    */
   protected void addLoadingFooter() {
      ListView view = this.listView;
      if (view != null) {
         view.addFooterView(this.loadingFooter);
         this.addPlayingBarFooter();
      }

   }

   /**
    * The keyword is always set. hasCorrection is true only when "correctiontip" is present and not
    * JSON null. Missing optional fields read as 0 or an empty string, so their flags become false,
    * and forcecorrection counts as forced when above 0. Any exception, for example from a null
    * object, resets hasCorrection to false but leaves fields already set.
    */
   public static CorrectionInfo parseCorrectionInfo(JSONObject object, String keyword) {
      CorrectionInfo info = new CorrectionInfo();
      info.setKeyword(keyword);
      try {
         if (!object.isNull("correctiontip")) {
            info.setHasCorrection(true);
            info.setForceCorrection(object.optInt("forcecorrection") > 0);
            info.setTagResult(object.optInt("istagresult") > 0);
            info.setTag(object.optInt("istag") > 0);
            info.setCorrectionTip(object.optString("correctiontip"));
            info.setCorrectionType(object.optInt("correctiontype"));
            info.setAllowErr(object.optInt("allowerr"));
         } else {
            info.setHasCorrection(false);
         }
      } catch (Exception e) {
         info.setHasCorrection(false);
         e.printStackTrace();
      }
      return info;
   }

   /**
    * Unlike parseCorrectionInfo, the forced flag comes from "correctionforce" and needs exactly 1,
    * so a value of 2 reads as not forced; allowerr is not read.
    */
   public static CorrectionInfo parseCorrectionTip(JSONObject object, String keyword) {
      CorrectionInfo info = new CorrectionInfo();
      info.setKeyword(keyword);
      try {
         if (!object.isNull("correctiontip")) {
            info.setHasCorrection(true);
            info.setCorrectionTip(object.optString("correctiontip"));
            info.setCorrectionType(object.optInt("correctiontype"));
            info.setForceCorrection(object.optInt("correctionforce") == 1);
            info.setTag(object.optInt("istag") > 0);
            info.setTagResult(object.optInt("istagresult") > 0);
         } else {
            info.setHasCorrection(false);
         }
      } catch (Exception e) {
         info.setHasCorrection(false);
         DebugLog.printStackTrace(e);
      }
      return info;
   }

   /**
    * Reads only the tip, its type and "correctionforce" above 0; the tag flags are not set here.
    */
   public static CorrectionInfo parseSearchAlbumCorrectionInfo(JSONObject object, String keyword) {
      if (DebugLog.isDebug) {
         DebugLog.error("qrwang_search", "parseSearchAlbumCorrectionInfo");
      }

      CorrectionInfo info = new CorrectionInfo();
      info.setKeyword(keyword);
      try {
         if (!object.isNull("correctiontip")) {
            info.setHasCorrection(true);
            info.setForceCorrection(object.optInt("correctionforce") > 0);
            info.setCorrectionTip(object.optString("correctiontip"));
            info.setCorrectionType(object.optInt("correctiontype"));
            if (DebugLog.isDebug) {
               DebugLog.error("qrwang_search", "correctionforce: " + info.isForceCorrection());
            }

            if (DebugLog.isDebug) {
               DebugLog.error("qrwang_search", "correctiontip: " + info.getCorrectionTip());
            }
         } else {
            info.setHasCorrection(false);
         }
      } catch (Exception e) {
         info.setHasCorrection(false);
         e.printStackTrace();
      }
      return info;
   }

   /**
    * Unlike the correction parsers, it uses getJSONObject and getInt, which throw when a field is
    * missing. For example, a "black" object without "type" ends with hasBlack false even though
    * blocked was already set.
    */
   public static BlackInfo parseBlackInfo(JSONObject object) {
      BlackInfo info = new BlackInfo();
      try {
         if (!object.isNull("black")) {
            JSONObject blackObject = object.getJSONObject("black");
            info.setHasBlack(true);
            info.setBlocked(blackObject.getInt("isblock") == 1);
            info.setType(blackObject.getInt("type"));
         } else {
            info.setHasBlack(false);
         }
      } catch (Exception e) {
         info.setHasBlack(false);
         e.printStackTrace();
      }
      return info;
   }

   /**
    * The pressed state, set by SpanTouchMovementMethod, picks the draw colour. A click either
    * forwards to correctClickListener or, as a search action, switches the page to the corrected
    * query.
    */
   public class SearchClickableSpan extends ClickableSpan {
      private boolean pressed;
      private int normalColor;
      private int pressedColor;
      private int highlightColor;
      private boolean underlined;
      private boolean isSearchAction;

      public SearchClickableSpan(int normalColor, int pressedColor, int highlightColor, boolean underlined, boolean isSearchAction) {
         this.normalColor = normalColor;
         this.pressedColor = pressedColor;
         this.highlightColor = highlightColor;
         this.underlined = underlined;
         this.isSearchAction = isSearchAction;
      }

      public void setPressed(boolean pressed) {
         this.pressed = pressed;
      }

      @Override
      public void updateDrawState(TextPaint paint) {
         super.updateDrawState(paint);
         // Runs after the default drawing state, so the pressed or normal colour and the underline
         // choice override it.
         paint.setColor(this.pressed ? this.pressedColor : this.normalColor);
         paint.setUnderlineText(this.underlined);
      }

      @Override
      public void onClick(View widget) {
         // Non-search spans, such as the fx song text, only forward to the listener set by
         // bindFxSong, or do nothing when it is null.
         if (!this.isSearchAction) {
            if (BaseSearchResult.this.correctClickListener != null) {
               BaseSearchResult.this.correctClickListener.onClick(widget);
            }

         } else {
            SearchTraceState.corrected = true;
            boolean onSubTab = false;
            // onSubTab is true only on sub tab 1; it clears the request keyword below instead of
            // copying the query.
            if (BaseSearchResult.this.getSubTabIndex() == 1) {
               onSubTab = true;
            }

            // With tab mode 1, click mode 1 goes back to result mode 0; any other click mode picks
            // mode 1, records the correction click and keeps the original query. The page reloads
            // only when it flags needsReload.
            if (BaseSearchResult.this.tabMode == 1) {
               if (BaseSearchResult.this.clickMode == 1) {
                  BaseSearchResult.this.resultMode = 0;
               } else {
                  BaseSearchResult.this.resultMode = 1;
                  BaseSearchResult.this.fragment.getSearchValidity().setCorrectionClicked(1);
                  BaseSearchResult.this.fragment.getSearchValidity().setCorrectionType(3);
                  BaseSearchResult.this.fragment.setKeepOriginal(true);
               }

               if (BaseSearchResult.this.fragment.needsReload) {
                  BaseSearchResult.this.fragment.refreshSearch(onSubTab);
                  BaseSearchResult.this.fragment.postEvent(new SearchRefreshEvent());
               }
            } else if (BaseSearchResult.this.correctedWord != null && BaseSearchResult.this.correctedWord.length() != 0) {
               if (BaseSearchResult.this.fragment.getSearchValidity().getCorrectionType() != 0) {
                  BaseSearchResult.this.fragment.getSearchValidity().setCorrectionClicked(1);
               }

               if (BaseSearchResult.this.searchType == 1) {
                  BaseSearchResult.this.resultMode = 2;
                  if (onSubTab) {
                     BaseSearchResult.this.searchRequest.correctedOnSubTab = true;
                     BaseSearchResult.this.searchRequest.keyword = "";
                  } else {
                     BaseSearchResult.this.searchRequest.hasResult = true;
                     BaseSearchResult.this.searchRequest.keyword = BaseSearchResult.this.fragment.currentQuery;
                  }

                  if (BaseSearchResult.this.fragment.needsReload) {
                     BaseSearchResult.this.fragment.refreshSearch(onSubTab);
                     BaseSearchResult.this.fragment.postEvent(new SearchRefreshEvent());
                     BaseSearchResult.this.fragment.getSearchValidity().setCorrectionType(1);
                  }
               } else {
                  // The page's query becomes the corrected word, so on non-sub tabs the request
                  // keyword set below is that corrected word.
                  BaseSearchResult.this.fragment.currentQuery = BaseSearchResult.this.correctedWord;
                  BaseSearchResult.this.isCorrectedSearch = true;
                  BaseSearchResult.this.resultMode = 20;
                  if (onSubTab) {
                     BaseSearchResult.this.searchRequest.correctedOnSubTab = true;
                     BaseSearchResult.this.searchRequest.keyword = "";
                  } else {
                     BaseSearchResult.this.searchRequest.hasResult = true;
                     BaseSearchResult.this.searchRequest.keyword = BaseSearchResult.this.fragment.currentQuery;
                  }

                  if (BaseSearchResult.this.fragment.needsReload) {
                     BaseSearchResult.this.fragment.refreshSearch(onSubTab);
                     BaseSearchResult.this.fragment.postEvent(new SearchRefreshEvent());
                     BaseSearchResult.this.fragment.getSearchValidity().setCorrectionType(2);
                     BaseSearchResult.this.fragment.getSearchValidity().setCorrectedWord(BaseSearchResult.this.correctedWord);
                  }
               }
            }

            // Runs for every search-action click, even when no branch above changed resultMode, so
            // the listener gets the current value.
            BaseSearchResult.this.resultCallback.onTabChanged(BaseSearchResult.this.resultMode, BaseSearchResult.this.getSubTabIndex());
            BaseSearchResult.this.fragment.getStatDetail().setClickType(1);
            BaseSearchResult.this.fragment.getStatDetail().setKeyword(BaseSearchResult.this.fragment.currentQuery);
         }
      }
   }

   /**
    * Tracks one pressed span. ACTION_DOWN presses the span under the finger and selects its range.
    * ACTION_MOVE off that span cancels it. Any other action releases it. Every touch is consumed.
    */
   public class SpanTouchMovementMethod extends LinkMovementMethod {
      /**
       * The span pressed by the last ACTION_DOWN, or null once the touch moved off it or was
       * released.
       */
      private SearchClickableSpan pressedSpan;

      @Override
      public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
         if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.pressedSpan = this.findTouchedSpan(widget, buffer, event);
            SearchClickableSpan span = this.pressedSpan;
            if (span != null) {
               span.setPressed(true);
               // Selecting the span's range highlights it for as long as it is pressed.
               Selection.setSelection(buffer, buffer.getSpanStart(this.pressedSpan), buffer.getSpanEnd(this.pressedSpan));
            }
         } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            SearchClickableSpan touchedSpan = this.findTouchedSpan(widget, buffer, event);
            SearchClickableSpan span = this.pressedSpan;
            // Moving off the pressed span cancels it, so the release that follows does not click
            // it.
            if (span != null && touchedSpan != span) {
               span.setPressed(false);
               this.pressedSpan = null;
               Selection.removeSelection(buffer);
            }
         } else {
            // Only a span still pressed reaches LinkMovementMethod, which on ACTION_UP clicks the
            // span under the finger; selection and pressed state are cleared either way.
            SearchClickableSpan span = this.pressedSpan;
            if (span != null) {
               span.setPressed(false);
               super.onTouchEvent(widget, buffer, event);
            }

            this.pressedSpan = null;
            Selection.removeSelection(buffer);
         }

         // Every touch is consumed, so the TextView's own touch handling never runs.
         return true;
      }

      /**
       * Converts the touch to layout coordinates by removing padding and adding scroll, then takes
       * the nearest character on that line. A touch past a line's end maps to its last character.
       * The widget must already have a layout.
       */
      SearchClickableSpan findTouchedSpan(TextView widget, Spannable buffer, MotionEvent event) {
         int x = (int) event.getX();
         int y = (int) event.getY();
         int innerX = x - widget.getTotalPaddingLeft();
         int innerY = y - widget.getTotalPaddingTop();
         int scrolledX = innerX + widget.getScrollX();
         int scrolledY = innerY + widget.getScrollY();
         Layout layout = widget.getLayout();
         int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(scrolledY), scrolledX);
         SearchClickableSpan[] spans = buffer.getSpans(offset, offset, SearchClickableSpan.class);
         return spans.length > 0 ? spans[0] : null;
      }
   }

   public class ResultHandler extends Handler {
      public ResultHandler(Looper looper) {
         super(looper);
      }

      @Override
      public void handleMessage(Message msg) {
         // Only what 2 is handled, and its obj must be a String; other messages are ignored.
         if (msg.what == 2) {
            String text = (String) msg.obj;
            BaseSearchResult.this.onHandlerMessage(text);
         }

      }
   }

   /**
    * Receives every scroll state change of the tab's list, after the tab's own load-more check.
    */
   public interface ScrollStateListener {
      void onScrollStateChange(AbsListView view, int scrollState);
   }

   /**
    * Called after a correction span click with the tab's resultMode (0, 1, 2 or 20 as set there)
    * and its sub tab index.
    */
   public interface TabChangeListener {
      void onTabChanged(int resultMode, int subTabIndex);
   }
}
