/*
 * A base page that hosts optional helper delegates for title bar, lists, edit and search modes,
 * tabs, skins and Rx lifecycles. Each enable method builds one helper, initDelegates runs their
 * setup, and the lifecycle overrides pass each callback on to whichever helpers exist, so a null
 * field simply means that feature is off. When a child page is started, the page also builds a
 * slash-joined path of page titles and passes it down under KEY_IDENTIFIER. The Rx bindings work
 * only after enableRxLifeDelegate has been called, and a delegate enabled after initDelegates has
 * run misses its setup.
 */
package com.zaltatro.android.common.delegate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.zaltatro.android.app.player.PlayerFragment;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.activity.AbsBaseFragment;
import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.base.SimpleCallback;
import com.zaltatro.common.base.ViewPagerFrameworkDelegate;
import com.zaltatro.common.base.mvp.MvpLayoutLifecycle;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.statistics.PlayTimeStatistics;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ErrorReporter;
import com.zaltatro.framework.lifecycle.LifecycleProvider;
import com.zaltatro.framework.lifecycle.LifecycleTransformer;
import com.zaltatro.framework.lifecycle.events.LifecycleEvent2;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.path.MediaPathConstants;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

/**
 * 具备多种difference delegate能力的Fragment
 *
 */
public abstract class DelegateFragment extends AbsBaseFragment implements LifecycleProvider<LifecycleEvent2> {
	/**
	 * Argument key for the slash-joined path of the pages that led here: startFragmentOnUIThread
	 * writes it into the child's bundle, and getPrevious reads it back from this page's arguments.
	 */
	public static final String KEY_IDENTIFIER = "key_identifier";
	/**
	 * Read from this page's arguments and appended as one more segment of the child's path; it is
	 * then removed from those arguments, so only the next child started gets it.
	 */
	public static final String KEY_CUSTOM_IDENTIFIER = "key_custom_identifier";
	/**
	 * Read from the child's own bundle and appended as the last path segment.
	 */
	public static final String KEY_CUSTOM_IDENTIFIER_TAIL = "key_identifier_tail";
	/**
	 * Read from this page's arguments with a default of true, and removed once read; false leaves
	 * this page's title out of the next child's path.
	 */
	public static final String KEY_IDENTIFIER_APPEND_TITLE = "key_identifier_append_title";
	public static final String KEY_RESUME_PAGE_IDENTIFIER_APPEND_TITLE = "key_resume_page_identifier_append_title";
	/** 标题栏delegate*/
	private TitleBarDelegate titleDelegate;
	private SongSourceDelegate songSourceDelegate;
	/** 列表delegate*/
	private ListDelegate listDelegate;

	/** recyclerview列表delegate */
	private RecyclerViewDelegate recyclerViewDelegate;
	/**
	 * Set once the recycler delegate's init has run, so initDelegates does not run it a second
	 * time; onDestroyView clears it so the next view gets a fresh init.
	 */
	private boolean recyclerViewDelegateInited;
	/** 歌单的delegate*/
	private SongListDelegate songListDelegate;
	private LocationViewDelegate locationViewDeleagate;
	/** 编辑操作区域delegate*/
	private EditModeDelegate editModeDelegate;

	/** recyclerview列表编辑delegate */
	private EditModeDelegate2 recyclerEditModeDelegate;

	/**搜索delegate*/
	private SearchDelegate searchDelegate;

	private SearchDelegateWrap searchDelegateWrap;

	/**播放模式切换Delegate*/
	private PlayModeSortDelegate playModeDelegate;
	private SwipeDelegate swipeDelegate;
	private SwipeViewDelegate swipeViewDelegate;
	/** rxjava 生命周期管理*/
	private RxLifeDelegate rxLifeDelegate;

	private EncryptSongBarDelegate encryptSongBarDelegate;
	/**
	 * A plain flag: when true, the start, resume, pause, stop and destroy-view callbacks are also
	 * passed to MvpLayoutLifecycle along with the page's root view.
	 */
	private boolean enableMvpLayoutLifecycleDelegate;
	private DownFeeSongFinishDelegate downFeeSongFinishDelegate;

	/**
	 * Replaces any earlier title delegate; its views are set up only when initDelegates runs.
	 */
	public void enableTitleDelegate() {
		titleDelegate = new TitleBarDelegate(this);
	}

	public void enableTitleDelegate(TitleBarDelegate.MenuListener menuListener) {
		titleDelegate = new TitleBarDelegate(this, menuListener);
	}

	public void enableEncryptSongBarDelegate(int sourceType, EncryptSongBarDelegate.EncryptSongBarCallback callback) {
		encryptSongBarDelegate = new EncryptSongBarDelegate(this, sourceType, callback);
	}

	public void enableDownFeeSongFinishDelegate() {
		downFeeSongFinishDelegate = new DownFeeSongFinishDelegate(this);
	}

	public EncryptSongBarDelegate getEncryptSongBarDelegate() {
		return encryptSongBarDelegate;
	}

	public void enableSongSourceDelegate() {
		songSourceDelegate = new SongSourceDelegate(this);
	}

	/**
	 * Call this before enableEditModeDelegate or enableSearchDelegate. Those attach to whatever
	 * list delegate exists at that moment, and a later call here would replace that list delegate,
	 * while the cached edit and search fields keep the old one.
	 */
	public void enableListDelegate(ListDelegate.ListDelegateCallback listDelegateCallback) {
		listDelegate = new ListDelegate(this, listDelegateCallback);
	}

	public void enableRecyclerViewDelegate(RecyclerViewDelegate.RecyclerViewCallback callback) {
		recyclerViewDelegate = new RecyclerViewDelegate(this, callback);
		// Pages use the list right after this call, before any initDelegates.
		recyclerViewDelegate.init();
		// Marks the init as done so that initDelegates skips it for the current view.
		recyclerViewDelegateInited = true;
	}

	public void enableSongListDelegate() {
		songListDelegate = new SongListDelegate(this);
	}

	public void enablePlayModeDelegate() {
		playModeDelegate = new PlayModeSortDelegate(this);
	}

	public void enableSwipeDelegate(DelegateListener.OnDelegateListener callback) {
		swipeDelegate = new SwipeDelegate(this, callback);
	}

	public void enableSwipeViewDelegate(DelegateListener.OnDelegateListener callback) {
		swipeViewDelegate = new SwipeViewDelegate(this, callback);
	}


	public void enableLocationViewDeleagate(LocationViewDelegate.LocationViewCallback callback,
			LocationViewDelegate.LocationViewHost host, int scrollViewId) {
		enableLocationViewDeleagate(callback,host,scrollViewId,false);
	}

	public void enableLocationViewDeleagate(LocationViewDelegate.LocationViewCallback callback,
			LocationViewDelegate.LocationViewHost host, int scrollViewId,boolean musicCloudNeedAdjustHeight) {
		enableLocationViewDeleagate(callback,host,scrollViewId,musicCloudNeedAdjustHeight,null);
	}

	public void enableLocationViewDeleagate(LocationViewDelegate.LocationViewCallback callback,
											   LocationViewDelegate.LocationViewHost host, int scrollViewId,boolean musicCloudNeedAdjustHeight,
											   View faultToleranceView) {
		locationViewDeleagate = new LocationViewDelegate(this, callback,host,
				scrollViewId,musicCloudNeedAdjustHeight,faultToleranceView);
	}

	/**
	 * The edit delegate lives inside the list delegate. If there is none yet, one is made with a
	 * null callback, and the field caches the edit delegate the list delegate created.
	 */
	public void  enableEditModeDelegate(EditModeDelegate.EditModeCallback callback){
		if (listDelegate == null){
			listDelegate = new ListDelegate(this, null);
		}
		listDelegate.initEditModeDelegate(this, callback,listDelegate);
		editModeDelegate = listDelegate.getEditModeDelegate();
	}

	/**
	 * A recycler delegate created here is not initialised and the flag stays false, so
	 * initDelegates will run its init later.
	 */
	public void  enableRecyclerEditModeDelegate(EditModeDelegate2.EditModeCallback callback){
		if (recyclerViewDelegate == null) {
			recyclerViewDelegate = new RecyclerViewDelegate(this, null);
		}

		recyclerViewDelegate.initEditModeDelegate(this, callback, recyclerViewDelegate);
		recyclerEditModeDelegate = recyclerViewDelegate.getEditModeDelegate();
	}

	/**
	 * Same as the one-argument form, but the edit bar uses the given layout.
	 */
	public void  enableEditModeDelegate(EditModeDelegate.EditModeCallback callback,View editBaseBarLayout){
		if (listDelegate == null){
			listDelegate = new ListDelegate(this, null);
		}
		listDelegate.initEditModeDelegate(this, callback,listDelegate,editBaseBarLayout);
		editModeDelegate = listDelegate.getEditModeDelegate();
	}

	public void  enableRecyclerEditModeDelegate(EditModeDelegate2.EditModeCallback callback, View editBaseBarLayout) {
		if (recyclerViewDelegate == null) {
			recyclerViewDelegate = new RecyclerViewDelegate(this, null);
		}
		recyclerViewDelegate.initEditModeDelegate(this, callback, recyclerViewDelegate, editBaseBarLayout);
		recyclerEditModeDelegate = recyclerViewDelegate.getEditModeDelegate();
	}

	/**
	 * Search is built inside the list delegate, creating a callback-less one when needed, and the
	 * field caches the result.
	 */
	public void  enableSearchDelegate(SearchDelegate.SearchCallback callback, int searchFilterId){
		if (listDelegate == null){
			listDelegate = new ListDelegate(this, null);
		}
		listDelegate.initSearchDelegate(this, callback, searchFilterId);
		searchDelegate = listDelegate.getSearchDelegate();
	}

	/**
	 * Builds a search delegate on its own, not attached to any list delegate, and replaces any
	 * earlier one.
	 */
	public void enableSearchDelegate1(SearchDelegate.SearchCallback callback, int searchFilterId) {
		searchDelegate = new SearchDelegate(this, callback, searchFilterId);
	}

	public void enableSearchDelegateWrap(SearchDelegate.SearchCallback callback, int searchFilterId) {
		searchDelegateWrap = new SearchDelegateWrap(this, callback, searchFilterId);
	}

	/**
	 * The pull list is kept in the same listDelegate field; getKGPullListDelegate casts it back
	 * and throws ClassCastException if a plain ListDelegate is stored there instead.
	 */
	public void  enableKGPullListDelegate(ListDelegate.ListDelegateCallback listDelegateCallback){
		listDelegate = new KGPullListDelegate(this,listDelegateCallback);
	}

	/**
	 * Repeated calls keep the first delegate, so subscriptions already bound to it stay on its
	 * lifecycle.
	 */
	public void enableRxLifeDelegate() {
		if (rxLifeDelegate == null) {
			rxLifeDelegate = new RxLifeDelegate(this);
		}
	}

	public void enableMvpLayoutLifecycleDelegate() {
		enableMvpLayoutLifecycleDelegate = true;
	}

	public SwipeDelegate getSwipeDelegate() {
		return swipeDelegate;
	}

	public SwipeViewDelegate getSwipeViewDelegate() {
		return swipeViewDelegate;
	}

	public LocationViewDelegate getLocationViewDeleagate() {
		return locationViewDeleagate;
	}

	public TitleBarDelegate getTitleDelegate() {
		return titleDelegate;
	}

	public SongSourceDelegate getSongSourceDelegate() {
		return songSourceDelegate;
	}

	public ListDelegate getListDelegate() {
		return listDelegate;
	}

	public RecyclerViewDelegate getRecyclerViewDelegate() {
		return recyclerViewDelegate;
	}

	/** The host activity; pages of this framework are hosted by an AbsBaseActivity. */
	@Override
	public AbsBaseActivity getContext() {
		return (AbsBaseActivity) getActivity();
	}

	public SongListDelegate getSongListDelegate() {
		return songListDelegate;
	}

	public SearchDelegate getSearchDelegate() {
		return searchDelegate;
	}

	public SearchDelegateWrap getSearchDelegateWrap() {
		return searchDelegateWrap;
	}

	public EditModeDelegate getEditModeDelegate() {
		return editModeDelegate;
	}

	public EditModeDelegate2 getRecyclerEditModeDelegate() {
		return recyclerEditModeDelegate;
	}

	public KGPullListDelegate getKGPullListDelegate() {
		return (KGPullListDelegate)listDelegate;
	}

	public PlayModeSortDelegate getPlayModeDelegate() {
		return playModeDelegate;
	}

	/**
	 * Calls setup on each enabled delegate in a fixed order: the list delegates before their edit
	 * and search helpers, and the Rx and song-bar helpers last. Only the recycler delegate is
	 * guarded against a repeat; every other delegate runs its init again on each call.
	 */
	public void initDelegates() {
		if (titleDelegate != null) {
			titleDelegate.initViews();
		}
		if (songSourceDelegate != null) {
			songSourceDelegate.init();
		}
		if (listDelegate != null) {
			listDelegate.init();
		}
		if (recyclerViewDelegate != null && !recyclerViewDelegateInited) {
			recyclerViewDelegate.init();
			recyclerViewDelegateInited = true;
		}
		if (songListDelegate != null) {
			songListDelegate.init();
		}
		if (searchDelegate != null) {
			searchDelegate.init();
		}
		if (editModeDelegate != null) {
			editModeDelegate.initViews();
		}
		if (recyclerEditModeDelegate != null) {
			recyclerEditModeDelegate.initViews();
		}
		if (playModeDelegate != null) {
			playModeDelegate.initPlayModeMenu();
		}
		if (swipeDelegate != null) {
			swipeDelegate.init();
		}
		if (swipeViewDelegate != null) {
			swipeViewDelegate.init();
		}
		if (locationViewDeleagate != null) {
			locationViewDeleagate.init();
		}
		if (rxLifeDelegate != null) {
			rxLifeDelegate.init();
		}
		if (encryptSongBarDelegate != null) {
			encryptSongBarDelegate.init();
		}
		if (downFeeSongFinishDelegate != null) {
			downFeeSongFinishDelegate.init();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (swipeDelegate != null) {
			swipeDelegate.setUserVisibleHint(isVisibleToUser);
		}
	}

	@Override
	public void onFragmentFirstStart() {
		super.onFragmentFirstStart();
		if (swipeDelegate != null) {
			swipeDelegate.onFragmentFirstStart();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!(getCurrentFragment() instanceof PlayerFragment)) {//非播放器页的统计方式
			PlayTimeStatistics.setCurrentState(2);
			if (PlaybackServiceUtil.isServiceConnected() && PlaybackServiceUtil.isPlaying()) {//统计计时开始
				PlayTimeStatistics.startStatistic();
			}
		}
		if (rxLifeDelegate != null) {
			rxLifeDelegate.onResume();
		}
		if (titleDelegate != null) {
			titleDelegate.onDelegateResume();
		}
		if (downFeeSongFinishDelegate != null) {
			downFeeSongFinishDelegate.onResume();
		}
		if (enableMvpLayoutLifecycleDelegate) {
			MvpLayoutLifecycle.onResume(getView());
		}
	}

	@Override
	public void onFragmentResume() {
		super.onFragmentResume();
		// The title delegate already resumes in onResume; only pages that are SimpleCallback
		// instances refresh it again on a fragment-level resume.
		if(titleDelegate != null && this instanceof SimpleCallback){
			titleDelegate.onDelegateResume();
		}
		if (downFeeSongFinishDelegate != null) {
			downFeeSongFinishDelegate.onFragmentResume();
		}
		if (enableMvpLayoutLifecycleDelegate) {
			MvpLayoutLifecycle.onFragmentResume(getView());
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (swipeDelegate != null) {
			// Pages with a tab delegate must have arguments, because getBundle is called on them
			// without a null check.
			Bundle bundle = getArguments().getBundle(ViewPagerFrameworkDelegate.KEY_SWIPE_BUNDLE);
			if (bundle != null) {
				// The saved tab index, or 0 when the key is absent; 0 means there is no jump to
				// make.
				final int position = bundle.getInt("Swipe_Item");
				DebugLog.log("pine", getClass().getSimpleName() + ".init -- " + ViewPagerFrameworkDelegate.KEY_SWIPE_BUNDLE + "--" + position + " bundle: " + getArguments());
				if (position > 0) {
					// Reset in the argument bundle itself, so a later onStart does not jump again
					// to the same tab.
					bundle.putInt("Swipe_Item", 0);
					// The jump runs 500 ms later on this thread's looper, and the tab count is
					// read only when it runs.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							int pos = position;
							int size = swipeDelegate.getCount();
							// Out of range, for example index 3 with 2 tabs: the error is reported
							// and tab 0 is chosen instead. With 0 tabs there is nothing to select,
							// so it returns.
							if (position >= size) {
								ErrorReporter.reportError();
								if (size == 0) {
									return;
								}
								pos = 0;
							}
							swipeDelegate.setCurrentItem(pos, false);
							swipeDelegate.onItemSelected(pos);
						}
					}, 500);
				}
			}
		}
		if (rxLifeDelegate != null) {
			rxLifeDelegate.onStart();
		}
		if (enableMvpLayoutLifecycleDelegate) {
			MvpLayoutLifecycle.onStart(getView());
		}
	}

	@Override
	protected void onSkinAllChanged() {
		super.onSkinAllChanged();
		if (playModeDelegate != null) {
			playModeDelegate.refresh();
		}
		// The list is copied first, so an applySkin that adds or removes items cannot break the
		// loop.
		for (SkinAware item : new ArrayList<SkinAware>(skinUpdates)) {
			item.applySkin();
		}
	}

	/** Views and helpers of this page that repaint themselves when the skin changes. */
	private final List<SkinAware> skinUpdates = new ArrayList<SkinAware>();

	/** Each item is repainted on every skin change until removeSkinUpdate; null and repeats are skipped. */
	public void addSkinUpdate(SkinAware... items) {
		for (SkinAware item : items) {
			// Duplicates are detected with contains, that is by equals, in a linear scan.
			if (item != null && !skinUpdates.contains(item)) {
				skinUpdates.add(item);
			}
		}
	}

	public void removeSkinUpdate(SkinAware item) {
		// Does nothing when the item was never added.
		skinUpdates.remove(item);
	}

	@Override
	protected void onSkinColorChanged() {
		// On a colour-only skin change the title background, both list kinds and both edit
		// delegates are refreshed.
		super.onSkinColorChanged();
		if (titleDelegate != null) {
			titleDelegate.refreshTitleBackground();
		}
		if (listDelegate != null) {
			listDelegate.onSkinColorChanged();
		}

		if (recyclerViewDelegate != null) {
			recyclerViewDelegate.onSkinColorChanged();
		}

		if (editModeDelegate != null) {
			editModeDelegate.onResumeHook();
		}

		if (recyclerEditModeDelegate != null) {
			recyclerEditModeDelegate.onPause();
		}
	}



	@Override
	public void startActivity(Intent intent) {
		// Both edit delegates see the intent before it is launched.
		if(editModeDelegate != null){
			editModeDelegate.onActivityIntent(intent);
		}
		if(recyclerEditModeDelegate != null){
			recyclerEditModeDelegate.checkDialogIntent(intent);
		}
		super.startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back leaves only one mode per press, in this order: list edit, recycler edit, then
        // search; with no mode left, the page's handleBackPress may take it. The press is used
        // up only when one of them took it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(getEditModeDelegate() != null && getEditModeDelegate().isEditing()){
				getEditModeDelegate().exitEditMode();
				return true;
			}
			if(getRecyclerEditModeDelegate() != null && getRecyclerEditModeDelegate().isEditMode()) {
				getRecyclerEditModeDelegate().exitEditMode();
				return true;
			}
			if(getSearchDelegate() != null && getSearchDelegate().isSearchMode()) {
				getSearchDelegate().exitSearchMode();
				return true;
			}
			if (handleBackPress()) {
				return true;
			}
        }
		return super.onKeyDown(keyCode, event);
	}

	/** Back reached the page with no mode left to leave; true when the page used it up itself. */
	public boolean handleBackPress() {
		return false;
	}


	@Override
	public void onScreenStateChanged(int screenState) {
		super.onScreenStateChanged(screenState);

		if(getEditModeDelegate() != null && getEditModeDelegate().isEditing()){
			getEditModeDelegate().exitEditMode();
		}
		if(getRecyclerEditModeDelegate() != null && getRecyclerEditModeDelegate().isEditMode()) {
			getRecyclerEditModeDelegate().exitEditMode();
		}
		if(getSearchDelegate() != null && getSearchDelegate().isSearchMode()) {
			getSearchDelegate().exitSearchMode(1);
		}
		hideSoftInput();
	}

	@Override
	public void onFragmentPause() {
		super.onFragmentPause();

		if(getEditModeDelegate() != null && getEditModeDelegate().isEditing()){
			getEditModeDelegate().exitEditMode();
		}
		if(getRecyclerEditModeDelegate() != null && getRecyclerEditModeDelegate().isEditMode()) {
			getRecyclerEditModeDelegate().exitEditMode();
		}
		if(getSearchDelegate() != null && getSearchDelegate().isSearchMode()) {
			getSearchDelegate().exitSearchMode(2);
		}
		if (downFeeSongFinishDelegate != null) {
			downFeeSongFinishDelegate.onFragmentPause();
		}
		if (enableMvpLayoutLifecycleDelegate) {
			MvpLayoutLifecycle.onFragmentPause(getView());
		}
		hideSoftInput();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if(editModeDelegate != null){
			editModeDelegate.release();
		}
		if(recyclerEditModeDelegate != null) {
			recyclerEditModeDelegate.release();
		}
		if(searchDelegate != null){
			searchDelegate.onDestroyView();
		}
		if(playModeDelegate != null){
			playModeDelegate.unregisterModeReceiver();
		}
		if(titleDelegate != null){
			titleDelegate.onDelegateDestroy();
		}
		if(listDelegate != null){
			listDelegate.onDestroyView();
		}
		if(recyclerViewDelegate != null){
			recyclerViewDelegate.onDestroyView();
		}
		// Cleared even when no recycler delegate exists, so a delegate enabled later still gets
		// its init on the next initDelegates.
		recyclerViewDelegateInited = false;
		if(swipeDelegate != null){
			swipeDelegate.onDestroyView();
		}
		if(swipeViewDelegate != null){
			swipeViewDelegate.onDestroyView();
		}
		if (encryptSongBarDelegate != null) {
			encryptSongBarDelegate.onDestroyView();
		}
		if (downFeeSongFinishDelegate != null) {
			downFeeSongFinishDelegate.onDestroyView();
		}
		if (rxLifeDelegate != null) {
			rxLifeDelegate.onDestroyView();
		}
		if (enableMvpLayoutLifecycleDelegate) {
			MvpLayoutLifecycle.onDestroyView(getView());
		}
	}

	/**
	 * The page's list data changed: the adapter redraws its rows. Pages that show counts from the
	 * adapter override this to refresh them as well.
	 */
	protected void notifyDataSetChanged(BaseAdapter adapter) {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Empty hook for subclasses; the base class does nothing here.
	 */
	public void onReload(){}

	/** Whether this page belongs to the music store; its pages answer true. */
	protected boolean isFromMusicStore() {
		return false;
	}

	public void setExtraParams(Object obj){}

	@Override
	protected void startFragmentOnUIThread(Class<? extends Fragment> cls, Bundle bundle, boolean interceptPlay,
			boolean isClearTop, boolean isAddToBackStack) {
		if(editModeDelegate != null && editModeDelegate.isEditing()){
			editModeDelegate.exitEditMode();
		}
		if(recyclerEditModeDelegate != null && recyclerEditModeDelegate.isEditMode()) {
			recyclerEditModeDelegate.exitEditMode();
		}

		if(bundle==null){
			bundle = new Bundle();
		}else{
			bundle = new Bundle(bundle);
		}
		// Built only when the caller set no identifier. Example: previous "Home", title "Songs",
		// no custom value and tail "Week" gives "Home/Songs/Week". With no previous path and title
		// "Songs" the result is "/Songs".
		if(!bundle.containsKey(KEY_IDENTIFIER)){//缺省做法
			Bundle tempParentArgument = getArguments();
			if(tempParentArgument == null){
				tempParentArgument = new Bundle();
			}
			String previousKeyIdentifier = getPrevious();
			if(previousKeyIdentifier == null){
				previousKeyIdentifier = "";
			}
			String customKeyIdentifier = tempParentArgument.getString(KEY_CUSTOM_IDENTIFIER);
			if(customKeyIdentifier == null){
				customKeyIdentifier = "";
			}
			String title = getIdentifier();
			if (DebugLog.isDebug) {
				DebugLog.e("DelegateFragment", "previousKeyIdentifier " +
						"" + previousKeyIdentifier + " " +
						"customKeyIdentifier " + customKeyIdentifier + " title " + title);
			}
			boolean isAppendTitle = tempParentArgument.getBoolean(KEY_IDENTIFIER_APPEND_TITLE, true);
			// Removing the key makes the flag count for only one child. When the arguments were
			// null the removal acts on a throwaway bundle, and the default of true applies every
			// time.
			tempParentArgument.remove(KEY_IDENTIFIER_APPEND_TITLE);
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append(previousKeyIdentifier);
			if(isAppendTitle && !TextUtils.isEmpty(title)){
				stringBuilder.append("/").append(title);
			}
			if(!TextUtils.isEmpty(customKeyIdentifier)){
				stringBuilder.append("/").append(customKeyIdentifier);
				tempParentArgument.remove(KEY_CUSTOM_IDENTIFIER);
			}

			// The bundle is never null at this point; the tail is read from the child's copy, not
			// from this page's arguments.
			if (bundle != null) {
				String tail = bundle.getString(KEY_CUSTOM_IDENTIFIER_TAIL);
				if (!TextUtils.isEmpty(tail)) {
					stringBuilder.append("/").append(tail);
				}
			}
			if (DebugLog.isDebug) {
				DebugLog.e("DelegateFragment", "KEY_IDENTIFIER " + stringBuilder.toString());
			}
			bundle.putString(KEY_IDENTIFIER, stringBuilder.toString());
		}
		super.startFragmentOnUIThread(cls, bundle, interceptPlay, isClearTop, isAddToBackStack);
	}

	/**
	 * 获取当前页面标识
	 */
	public String getIdentifier(){
		// The title delegate's text is used when one exists. Otherwise the text of a tv_title view
		// in this page is used, and an empty string when there is no such view.
		if(titleDelegate != null){
           return titleDelegate.getTitleText();
		}else{
			TextView textView = (TextView) findViewById(ResourceIds.Id.tv_title);
			if(textView != null){
               return String.valueOf(textView.getText());
			}else{
				return "";
			}
		}
	}


	/**
	 * 获取当前页面source标识
	 */
	public String getSourcePath(){
		// Uses the same two parts as a child's identifier, the previous path and the title,
		// without the custom or tail segments, and passes them through the media path builder.
		String previousKeyIdentifier = getPrevious();
		String identifier = getIdentifier();
		String sourcePath = MediaPathConstants.newPathBuilder().addSegment(previousKeyIdentifier)
				.addSegment(identifier).toRootedPath();
		return sourcePath;
	}

	/**
	 * 获取当前页面前一页面source标识
	 */
	public String getPreviousSourcePath(){
		Bundle tempParentArgument = getArguments();
		// getString gives null when the key is absent, so the builder can receive "" or null here.
		String argBundleKeyIdentifier = tempParentArgument == null ? "" : tempParentArgument.getString(KEY_IDENTIFIER);
		String sourcePath = MediaPathConstants.newPathBuilder().addSegment(argBundleKeyIdentifier).toRootedPath();
		return sourcePath;
	}


	public String getPrevious(){
		Bundle tempParentArgument = getArguments();
		// Returns "" only when there are no arguments; arguments without the key give null, which
		// startFragmentOnUIThread turns into "".
		String argBundleKeyIdentifier = tempParentArgument == null ? "" : tempParentArgument.getString(KEY_IDENTIFIER);
		return argBundleKeyIdentifier;
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Pages with tabs save the current tab under "Swipe_Item", plus the container delegate's
        // state keyed by this fragment's id, before the superclass saves its own.
        if (swipeDelegate != null) {
            outState.putInt("Swipe_Item", swipeDelegate.getCurrentItem());
			if (getMainFragmentContainer() != null) {
				getMainFragmentContainer().getDelegate().saveInstanceState(outState, getId());
			}
        }
        super.onSaveInstanceState(outState);
    }

	private RxLifeDelegate getRxLifeDelegate() {
		// Returns the Rx delegate, or reports an error and returns null when enableRxLifeDelegate
		// was never called.
		if (rxLifeDelegate != null) {
			return rxLifeDelegate;
		} else {
			ErrorReporter.report("lifecycle:" + "rxLifeDelegate was not inited");
			return null;
		}
	}


	@CheckResult
	@NonNull
	@Override
	public final Observable<LifecycleEvent2> lifecycle() {
		// Works only after enableRxLifeDelegate; otherwise the error is reported and null is
		// returned to the caller.
		if (rxLifeDelegate != null) {
			return rxLifeDelegate.lifecycle();
		} else {
			ErrorReporter.report("lifecycle:" + "rxLifeDelegate was not inited");
			return null;
		}
	}

	@CheckResult
	@NonNull
	@Override
	public final <T> LifecycleTransformer<T> bindUntilEvent(LifecycleEvent2 event) {
		// Binds until the given event through the Rx delegate; without one it reports the error
		// and returns null.
		if (rxLifeDelegate != null) {
			return rxLifeDelegate.bindUntilEvent(event);
		} else {
			ErrorReporter.report("lifecycle:" + "rxLifeDelegate was not inited");
			return null;
		}
	}

	@CheckResult
	@NonNull
	public final <T> LifecycleTransformer<T> bindToLifecycle() {
		// Binding that ends at the matching lifecycle event, as chosen by the Rx delegate; without
		// one it reports and returns null.
		if (rxLifeDelegate != null) {
			return rxLifeDelegate.bindToLifecycle();
		} else {
			ErrorReporter.report("");
			return null;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// enableRxLifeDelegate has to run before attach for the delegate to see this event. Each
		// forward here and below runs after the superclass call.
		if (rxLifeDelegate != null) {
			rxLifeDelegate.onAttach();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (rxLifeDelegate != null) {
			rxLifeDelegate.onCreate();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (rxLifeDelegate != null) {
			rxLifeDelegate.onViewCreated();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pause is passed to the Rx delegate, the song-finish delegate and the layout lifecycle,
		// each only when present.
		if (rxLifeDelegate != null) {
			rxLifeDelegate.onPause();
		}
		if (downFeeSongFinishDelegate != null) {
			downFeeSongFinishDelegate.onPause();
		}
		if (enableMvpLayoutLifecycleDelegate) {
			MvpLayoutLifecycle.onPause(getView());
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (rxLifeDelegate != null) {
			rxLifeDelegate.onStop();
		}
		if (enableMvpLayoutLifecycleDelegate) {
			MvpLayoutLifecycle.onStop(getView());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (rxLifeDelegate != null) {
			rxLifeDelegate.onDestroy();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (rxLifeDelegate != null) {
			rxLifeDelegate.onDetach();
		}
	}


	/**
	 * Empty hook for subclasses; the base class does nothing here.
	 */
	public void turnToEditMode() {}

	public void updateViewMargin() {}

}
