/*
 * Shows a paged list of hot songs fetched from a recommendation repository, with playback,
 * favourites, download, sharing and edit mode on its rows. Loading runs on LoadHandler, which sits
 * on a work looper: requestSongs posts message 1, the handler fetches page pageIndex, turns the
 * result into KGSong objects and passes them to UiHandler. UiHandler then appends them through
 * appendSongs and switches the view to content. The loading flag, pageIndex and lastPageReached
 * are shared by both handlers and the scroll listener, which asks for the next page when the list
 * comes to rest at its bottom. Favourite flags live in FavoriteStateCache: a toggle writes them at
 * once and stamps lastFavUpdateTime, and background reloads are dropped or delayed for
 * refreshDelayMs after that stamp so they don't overwrite the fresh toggle. A local broadcast
 * receiver rescans the list, reloads favourites or redraws rows when playback, cache, download,
 * login or cloud events arrive.
 */
package com.zaltatro.hw.app.fragment.repo;

import com.zaltatro.framework.events.EventBusKeys;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.util.CommentMenuHelper;
import com.zaltatro.android.app.dialog.base.CloudDialogCallback;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.app.player.cover.PlayerUtils;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.delegate.EditModeDelegate;
import com.zaltatro.android.common.delegate.ListDelegate;
import com.zaltatro.android.common.delegate.LocationViewDelegate;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGPlaylistMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.AudioPlaybackUtils;
import com.zaltatro.android.common.utils.ConfirmDialogHelper;
import com.zaltatro.android.common.utils.FlyAnimationUtil;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.utils.QuickMenuHelper;
import com.zaltatro.android.download.DownloadManager;
import com.zaltatro.android.mv.MvPlaybackHelper;
import com.zaltatro.android.netmusic.bills.adapter.SongListAdapter;
import com.zaltatro.android.netmusic.bills.special.superior.widget.FavImageView;
import com.zaltatro.android.netmusic.discovery.dailybills.DailyBillFeedbackConfig;
import com.zaltatro.android.netmusic.discovery.dailybills.DailyBillSettings;
import com.zaltatro.android.netmusic.search.SearchResultCache;
import com.zaltatro.android.share.countersign.event.FlagHolder;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.constant.SDcardManager;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.ipcheck.IpCheckHelper;
import com.zaltatro.common.network.ipcheck.NetworkChangeEvent;
import com.zaltatro.common.player.manager.PlayMode;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.skinpro.widget.SkinMainFramLyout;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.common.utils.CommonUtils;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.MyFavUtils;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.LocalSongDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.database.SongDao;
import com.zaltatro.framework.database.utils.MusicInfo;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.mymusic.cloudtool.CloudFavoriteTool;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistHelper;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.PlayKeyCache;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.share.helper.ShareHelper;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.ClickEventTrace;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.hw.biz.repo.HifiRepository;
import com.zaltatro.hw.biz.repo.entity.SingleSongInfoEntity;
import com.zaltatro.hw.biz.repo.impl.ViperRecommRepo;
import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;
import com.zaltatro.ktv.android.common.widget.ScrollableHelper;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 热歌榜
 */
public class ViperHotSongListFragment extends ViperSingleSongBaseFragment implements
		View.OnClickListener, LocationViewDelegate.LocationViewHost {

	/**
	 * Quiet period after a favourite toggle, 3000 ms: loadFavStates drops reload results, and
	 * scheduleFavRefresh defers message 4, while less than this has passed since
	 * lastFavUpdateTime.
	 */
	private static long refreshDelayMs = 3 * 1000;

	/**
	 * Source of the paged song data; LoadHandler reads it on its work looper and treats a null
	 * value as an empty page.
	 */
	private HifiRepository repoDataSource;

	private LocationViewDelegate.LocalLocationDelegate locationDelegate;
	/**
	 * Outer layout that scrolls the header away before the list itself scrolls; its scroll offset
	 * drives the title background fade in setHeaderAlpha.
	 */
	protected KtvScrollableLayout scrollableLayout;
	/**
	 * 多页列表是否加载中标识
	 */
	public boolean loading;
	private TextView progressInfo;

	/**
	 * Main-thread handler that receives load results and view-state messages; registerReceivers
	 * creates it during onActivityCreated, so it is still null while initViews runs and may only
	 * be used by callbacks that fire later.
	 */
	private UiHandler uiHandler;
	/**
	 * Bound to the looper from getWorkLooper(), so the repository fetch, list scanning and
	 * favourite reload it starts stay off the main thread.
	 */
	private LoadHandler loadHandler;
	private LinearLayout loadingBar;
	private LinearLayout refreshBar;
	private SkinMainFramLyout mainFrameLayout;

	private View emptyView;
	private View contentLayout;
	private View footerView;
	private View listSizeFooter;
	private View barsLayout;

	private SongListAdapter songAdapter;
	/**
	 * Snapshot of the adapter's song array taken by the random-play button and read later by
	 * LoadHandler message 2 on the work looper.
	 */
	private KGSong[] songs;
	/**
	 * Current favourite reload; loadFavStates cancels the previous one before starting another,
	 * and onDestroy cancels whatever is left.
	 */
	private Subscription favSubscription;
	private int statusBarHeight;

	/**
	 * Passed to the adapter as its FavChecker, so each row's favourite icon reads from this
	 * cache's map.
	 */
	private FavoriteStateCache favStates = new FavoriteStateCache();

	/**
	 * -1 until something is played from this list; also the index CommonUtils.randomExcept leaves
	 * out when picking a random start.
	 */
	private int playingPosition = -1;
	/**
	 * Adapter index of the row whose progress indicator a tap last made visible; the next tap on
	 * another song hides it again.
	 */
	private int selectedPosition = 0;
	/**
	 * Adapter positions queued by the play-later menu; pendingPlayHandler appends them to the play
	 * queue once the fly animation ends and then empties the list.
	 */
	private List<Integer> pendingPlayIndices = new ArrayList<Integer>();
	/**
	 * Set from the result_login extra of the finish_login broadcast.
	 */
	private boolean loggedIn = false;

	/**
	 * Identity string passed to favourite and add-to-playlist calls to tag requests made by this
	 * instance.
	 */
	private final String fragmentTag = String.valueOf(hashCode());
	/**
	 * Set by a row tap; the next metachanged broadcast then redraws all rows instead of only
	 * updating the locate view, and clears the flag again.
	 */
	private boolean refreshOnMetaChange = false;

	/**
	 * Cleared by each of showRefresh, showContent and showEmpty once the first load has ended one
	 * way or another.
	 */
	private boolean firstLoad = true;

	/**
	 * Elapsed-realtime stamp of the last favourite toggle made in onSongSelected; while it stays
	 * 0, reloads are not held back by the quiet period.
	 */
	private volatile long lastFavUpdateTime = 0;

	private TextView countText;
	private CheckBox selectAllCheckBox;

	private View checkboxLayout;
	private View cancelView;
	private View normalBar;
	private View editBar;
	private View headerRoot;
	private View blurTarget;
	private ImageView titleTextBg;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * Only inflates the layout; all view lookups happen afterwards in onViewCreated through
	 * initViews.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.viper_hot_song_list_fragment, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		initViews(view);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Registers for event-bus methods such as onEventMainThread under the host activity's
		// class; onDestroy unregisters.
		EventBusKeys.register(getActivity().getClassLoader(),
				getActivity().getClass().getName(), this);

		// Must exist before requestSongs posts message 1, because LoadHandler fetches each page
		// from it.
		repoDataSource = new ViperRecommRepo();
		// 初始化Handler和接收器，接收播放队列改变等广播
		registerReceivers();

		// initBackground needs bgImage and titleTextBg, which initHeaderBar already looked up
		// during onViewCreated.
		initBackground();

		BackgroundServiceUtil.trackTask(new ItemTask(getContext(),
				EasyTraceEvent.EVENT_520287_2));

		// Only a connected, logged-in user starts the first page load; otherwise the refresh bar
		// appears, and with network but no login a login dialog opens first.
		if (DisplayUtils.isNetworkAvailable(getContext())) {

			// This local reads LoginManager directly and shadows the field of the same name, which
			// stays unchanged here.
			boolean loggedIn = LoginManager.isLoggedIn();
			if (loggedIn) {
				showLoading();
				// 加载歌单列表
				requestSongs();
			} else {
				// 如果没有登录，则开启登录界面
				DisplayUtils.showLoginDialog(getContext());
				showRefresh();
			}
		} else {
			showRefresh();
		}

	}

	@Override
	public void onDestroyView() {
		// Drops queued UI messages and stops the load handler before the views go away, so no
		// queued result reaches released views.
		cancelPendingMessages();
		cancleHandler(loadHandler);

		super.onDestroyView();
	}

	/**
	 * Passing null to removeCallbacksAndMessages removes every pending callback and message on
	 * uiHandler, including the delayed favourite-flag reset.
	 */
	public void cancelPendingMessages() {
		if (uiHandler != null) {
			uiHandler.removeCallbacksAndMessages(null);
		}
	}

	/** outlet */
	private View statusBar;
	private View editModeBar;
	private View listHeaderBar;
	private View editModeButton;
	private View randomPlayView;
	private ImageView bgImage;

	/**
	 * 初始化主界面列表
	 */
	private void initPullListDelegate() {

		// The list callback handles row taps, whether a row is enabled, and the pop-up menu of
		// each row.
		enableKGPullListDelegate(new ListDelegate.ListDelegateCallback() {

			@Override
			public void onPageChanged(int page) {

			}

			@SuppressWarnings("all")
			@Override
			public void onItemClick(ListView lv, View srcView, int position, long id) {

				// The three flags feed the pre-check below, which runs when there is no network,
				// no login, or traffic protection is turned on.
				boolean result1 = DisplayUtils.isNetworkAvailable(getApplicationContext());

				boolean result2 = LoginManager.isLoggedIn();

				boolean result3 = CommonSettingPrefs.getInstance().isTrafficProtected();

				// In that pre-check a playing current song is just paused; a song with neither a
				// download nor a cached copy at the preferred quality (-1 from
				// checkQualityAvailable) stops the tap, and any other song falls through to normal
				// playback.
				if (!result1 || !result2 || result3) {
					// List positions count header rows, so their number is subtracted to get the
					// adapter index; with one header, position 3 is song 2.
					int pos = position - lv.getHeaderViewsCount();
					if (pos < songAdapter.getCount()) {
						KGSong song = songAdapter.getSong(pos);
						if (song == null) {
							return;
						}

						// 如果点击的是正在播放中的歌曲，则暂停
						if (PlaybackServiceUtil.isCurrentSong(song) && PlaybackServiceUtil.isPlaying()) {
							PlaybackServiceUtil.pause();
							return;
						}

						// 检查歌曲是否已经下载
						boolean result5 = song.isDownloaded();
						// 检查歌曲是否已经缓存
						int result6 = LocalSongDao.checkQualityAvailable(
								song,
								AudioPlaybackUtils
										.getPreferredQuality(getApplicationContext()));
						// Checks run in order: no network shows a toast, then no login opens the
						// login dialog, then a mobile connection shows the mobile-data warning;
						// with Wi-Fi and login the tap falls through to normal playback.
						if (result6 == -1 && !result5) {
							// 没有网络
							if (!result1) {
								showToast(R.string.no_network);
								return;
							} else {
								// 没有登录
								if (!result2) {
									DisplayUtils.showLoginDialog(getContext());
									return;
								}
								// 只有移动网络连接的情况下，才进行提示
								else if (DisplayUtils.isMobileNetwork(getContext())) {
									String tipText = "继续播放";
									DisplayUtils.showMobileWarning(getContext(), tipText);
									return;
								}
							}
						}
					}
				}

				// 因为Header和脚布局占用部分位置，所以这里需要把索引对应处理
				final int firstVisiblePosition = position - lv.getHeaderViewsCount();
				int usableCount = songAdapter.getCount();

				UserVipHelper.setPlaySource("推荐页-新歌热歌");

				// Positions past the last song, such as the footer row, skip playback; the tap
				// still sets refreshOnMetaChange.
				if (firstVisiblePosition < usableCount) {
					final KGSong song = songAdapter.getSong(firstVisiblePosition);
					notifyDataSetChanged(songAdapter);
					// Tapping the song that is current toggles pause and play without rebuilding
					// the queue.
					if (PlaybackServiceUtil.isCurrentSong(song)) {
						if (PlaybackServiceUtil.isPlaying()) {
							PlaybackServiceUtil.pause();
						} else {
							PlaybackServiceUtil.play();
						}

						playingPosition = firstVisiblePosition;
					} else {
						if (playingPosition == firstVisiblePosition
								&& PlaybackServiceUtil.isCurrentSong(song)) {

							View target = lv
									.getChildAt(firstVisiblePosition
											- lv.getFirstVisiblePosition()
											+ lv.getHeaderViewsCount());
							if (target == null) {
								target = srcView;
							}
							FlyAnimationUtil.flyFromLeftEdge(getApplicationContext(),
									target, new FlyAnimationUtil.AnimationCallback() {

										@Override
										public void onAnimationFinished() {
											PlaybackServiceUtil.play();
										}
									});

						} else {
							// getChildAt takes an index among the visible children and returns
							// null when no child exists there, hence the null checks before hiding
							// the old indicator.
							View v = getListDelegate().getListView().getChildAt(
									selectedPosition);
							if (v != null && v.findViewById(android.R.id.progress) != null) {
								v.findViewById(android.R.id.progress).setVisibility(
										View.INVISIBLE);
							}
							if (srcView.findViewById(android.R.id.progress) != null) {
								srcView.findViewById(android.R.id.progress).setVisibility(
										View.VISIBLE);
							}
							selectedPosition = firstVisiblePosition;

							if (song != null) {
								// 获取需要动画的View
								View target = lv
										.getChildAt(firstVisiblePosition
												- lv.getFirstVisiblePosition()
												+ lv.getHeaderViewsCount());
								// Falls back to the tapped view when the computed child is not on
								// screen, so the animation always has a start view.
								if (target == null) {
									target = srcView;
								}
								// Playback waits for the fly animation to finish and then reads
								// the adapter's array as it is at that moment.
								FlyAnimationUtil.flyFromLeftEdge(getApplicationContext(),
										target, new FlyAnimationUtil.AnimationCallback() {
											@Override
											public void onAnimationFinished() {
												final KGSong[] songs = songAdapter
														.getSongArray();

												// Bounds are checked again because the list can
												// change while the animation runs.
												if (songs != null && songs.length > firstVisiblePosition) {
													final KGSong[] songs_ = new KGSong[1];
													songs_[0] = songs[firstVisiblePosition];
													// The current path key is built from the tapped
													// song's hash and type code with an empty middle
													// part, before the queue is replaced.
													BackgroundServiceUtil
															.setCurrentPath(PlayKeyCache
																	.buildKey(
																			songs_[0]
																					.getHash(),
																			"",
																			songs_[0]
																					.getTypeCode()));
													if (songs.length > firstVisiblePosition
															&& songs[firstVisiblePosition] != null) {
														songs[firstVisiblePosition]
																.setPlaying(true);
													}

													// Every song in the list gets source type 1014
													// before playAll hands them over.
													for (int i = 0, length = songs.length; i < length; i++) {
														songs[i].sourceType = 1014;
													}

													// Replaces the play queue with the whole list and
													// starts at the tapped index.
													PlaybackServiceUtil.playAll(
															getContext(), songs,
															firstVisiblePosition, -3L,
															getPagePath(),
															getContext()
																	.getMusicFeesDelegate());
												}
											}
										});

								playingPosition = firstVisiblePosition;
							}
						}
					}
					// After a play from this list, the show_feedback_dialog setting is turned off.
					DailyBillSettings.getInstance().putBoolean(
							"show_feedback_dialog", false);
				}

				refreshOnMetaChange = true;

			}

			// The slot right after the last song, the footer, counts as enabled; a downloaded song
			// returns false and every other row true.
			@Override
			public boolean isItemEnabled(int position) {

				int pos = (position - getListDelegate().getListView()
						.getHeaderViewsCount());
				if (pos == songAdapter.getCount()) {
					return true;
				}

				KGSong song = songAdapter.getSong(pos);
				if (song != null && song.isDownloaded()) {
					return false;
				}
				return true;
			}

			@Override
			public void onMenuItemClick(MenuItem item, int position, final View view) {

				// position is handed straight to songAdapter.getSong in every case below, with no
				// header adjustment.
				ClickEventTrace.reportMenuSource(item.getItemId(),
						getApplicationContext(), getSourcePath());

				UserVipHelper.setPlaySource("推荐页-新歌热歌");

				switch (item.getItemId()) {
				case R.id.pop_rightmenu_addto:
					// The chosen song is cached in SearchResultCache under this class name; the
					// vip_state_change broadcast later matches that key to reopen the
					// add-to-playlist dialog.
					KGSong addToSong = songAdapter.getSong(position);

					List<KGSong> addToSongList = new ArrayList<KGSong>();
					addToSongList.add(addToSong);
					SearchResultCache.getInstance().setCachedResult(
							new SearchResultCache.SearchSnapshot(ViperHotSongListFragment.this.getClass().getName(), KGMusic
									.toMusicList(addToSongList)));

					KGSystemUtil.addToPlayList(getContext(), addToSong, -1L, "");

					break;
				// Download, single-buy and paid-download fall through to one handler; only
				// single-buy sets isBuyModel.
				case R.id.pop_rightmenu_download:

				case R.id.pop_rightmenu_single_buy:

				case R.id.pop_rightmenu_download_fee:
					boolean isBuyModel = (item.getItemId() == R.id.pop_rightmenu_single_buy);

					KGSong song = songAdapter.getSong(position);
					if (song != null) {
						String saveTo = SDcardManager.resolvePath("/viper/down_c/default/");
						downloadMusicWithSelector(song, saveTo, isBuyModel);
					}
					break;
				case R.id.pop_rightmenu_shareto:
					// Sharing needs both network and login; either one missing stops here with a
					// toast or the login dialog.
					if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
						showToast(R.string.no_network);
						return;
					}

					if (!LoginManager.isLoggedIn()) {
						DisplayUtils.showLoginDialog(getContext());
						return;
					}
					// 歌曲分享
					ShareSong shareSong = ShareSong.fromSong(songAdapter.getSong(position));
					shareSong.statSource = "14";
					shareSong.statExtra = "1";
					ShareHelper.shareSongTo(getContext(), shareSong, null);
					break;
				// The index is queued now and flushed after the animation; if several taps queue
				// indices before a flush, the first flush appends all of them in tap order.
				case R.id.pop_rightmenu_playlater:

					// 将选择的歌曲添加到pendingPlayIndices
					pendingPlayIndices.add(new Integer(position));

					FlyAnimationUtil.flyInToPlaylist(getApplicationContext(), view,
							new FlyAnimationUtil.AnimationCallback() {

								@Override
								public void onAnimationFinished() {
									pendingPlayHandler.sendEmptyMessage(1);
								}
							});
					break;
				// Inserts the song into the queue with true as the flag, where play-later passes
				// false.
				case R.id.pop_rightmenu_play:

					song = songAdapter.getSong(position);
					PlaybackServiceUtil
							.addSong(getApplicationContext(), song, true, getPagePath(),
									getContext().getMusicFeesDelegate());
					break;
				case R.id.pop_rightmenu_info:
					KGSong kgSong = songAdapter.getSong(position);
					ConfirmDialogHelper.showScannedMusicConfirmDialog(kgSong.getMusic(),
							ViperHotSongListFragment.this);
					break;

				case R.id.pop_rightmenu_comment:
					song = songAdapter.getSong(position);
					CommentMenuHelper.openComments(ViperHotSongListFragment.this, song.getHash(),
							song.getDisplayName(), 3, null, "播放展开栏", song);
					break;
				// Plays MVs for the whole song list, starting at the chosen position.
				case R.id.pop_rightmenu_match_mv:
					new MvPlaybackHelper(ViperHotSongListFragment.this).playSongs(songAdapter
							.getSongList(), getSourcePath(), position, -1);
					break;
				case R.id.pop_rightmenu_fav:
					// Adds the favourite through MyFavUtils, tagged with the page key and
					// fragmentTag; this path does not write favStates or lastFavUpdateTime.
					MyFavUtils
							.getInstance()
							.addFavorite(
									getPageKey(),
									songAdapter.getSong(position).getMusic(),
									fragmentTag,
									getContext().getMusicFeesDelegate());
			        break;
				}

			}

		});

		enableEditModeDelegate(new EditModeDelegate.EditModeCallback() {

			@Override
			public void downloadMusicWithSelector(final KGSong[] songs,
					final String saveDir) {

			}

			// Puts the edit-mode title into countText once the edit bar has been looked up.
			@Override
			public void onTitleChanged(String title) {
				if (countText != null) {
					countText.setText(title);
				}
			}

			// Restores the normal header bars and clears select-all; the locate view is shown
			// again only when it is not hidden.
			@Override
			public void onEditModeExit() {

				if (editBar != null) {
					editBar.setVisibility(View.GONE);
				}
				if (normalBar != null) {
					normalBar.setVisibility(View.VISIBLE);
				}

				if (editModeBar != null) {
					editModeBar.setVisibility(View.GONE);
				}

				if (listHeaderBar != null) {
					listHeaderBar.setVisibility(View.VISIBLE);
				}

				if (selectAllCheckBox != null) {
					selectAllCheckBox.setChecked(false);
				}

				// 如果歌单信息条正在显示，则需要重新显示
				if (getLocationViewDeleagate() != null && !getLocationViewDeleagate().isHidden()) {
					getLocationViewDeleagate().show();
				}

			}

			@Override
			public void onCheckToggled() {
				CheckBox cb = selectAllCheckBox;
			}

			// The checkbox mirrors the delegate's own isAllChecked result rather than the
			// allChecked argument.
			@Override
			public void onAllCheckedChanged(boolean allChecked) {
				// 设置全选按钮的全选和全不选
				if (selectAllCheckBox != null) {
					selectAllCheckBox.setChecked(getEditModeDelegate().isAllChecked());
				}
			}

		});

		enableSongSourceDelegate();

		enableTitleDelegate(null);

		enablePlayModeDelegate();

		// initDelegates runs after every enable call above, as the last step of list setup.
		initDelegates();

	}

	/**
	 * 界面初始化
	 */
	private void initViews(View view) {
		// The list delegate is set up first because getListDelegate and getKGPullListDelegate are
		// used throughout the rest of this method.
		initPullListDelegate();

		// Gives the location container an 80 dp right margin when its params are RelativeLayout
		// params; other params are set back unchanged.
		ViewGroup.LayoutParams params = view.findViewById(R.id.location_container)
				.getLayoutParams();
		if (params instanceof RelativeLayout.LayoutParams) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) params;
			int left = layoutParams.leftMargin;
			int top = layoutParams.topMargin;
			int bottom = layoutParams.bottomMargin;
			layoutParams.setMargins(left, top, DeviceUtils.dpToPx(getContext(), 80.0F), bottom);
		}
		view.findViewById(R.id.location_container).setLayoutParams(params);
		barsLayout = view.findViewById(R.id.layoutBars);
		// Top padding equal to the status bar height keeps the loading and refresh bars below it.
		barsLayout.setPadding(0, DisplayUtils.getStatusBarHeight(), 0, 0);
		loadingBar = (LinearLayout) view.findViewById(R.id.loading_bar);
		refreshBar = (LinearLayout) view.findViewById(R.id.refresh_bar);
		mainFrameLayout = (SkinMainFramLyout) view.findViewById(R.id.common_bar_header_list_edit);
		emptyView = view.findViewById(R.id.common_empty);
		TextView emptyText = (TextView) emptyView.findViewById(R.id.show_tips);
		emptyText.setText("暂无歌曲");
		emptyText.setVisibility(View.VISIBLE);
		contentLayout = view.findViewById(R.id.song_list_content_layout);

		initPlaceholder();

		// 错误界面按钮点击事件
		refreshBar.findViewById(R.id.btn_refresh).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry reloads from page one when online, and otherwise shows the refresh bar
				// again.
				if (DisplayUtils.isNetworkAvailable(getContext())) {
					refreshList();
				} else {
					showRefresh();
				}
			}
		});

		// Built in search mode with an editable song menu and download status hidden; favourite
		// buttons are shown and read their state from favStates through setCallbacks.
		songAdapter = new SongListAdapter(this, false, null, getListDelegate(),
				null, QuickMenuHelper.createEditableSongMenuFromFragment(this),
				SongListAdapter.MODE_SEARCH);
		songAdapter.disableDownloadStatus();

		songAdapter.setCornerRadius(DeviceUtils.dpToPx(getContext(), 6.0F));
		songAdapter.setFavDelay(400);
		songAdapter.setShowFavButton(true);
		songAdapter.setCallbacks(new SongListAdapter.SongCallback() {

			// Toggles the song's membership in the favourites playlist. The song is looked up by
			// hash and inserted into SongDao if missing; the named playlist of type 2 is used, or
			// playlist id 1 when no user id is set or it is absent. A song not in the playlist is
			// added through CloudFavoriteTool, otherwise it is removed, and a failed removal keeps
			// it marked as favourite.
			@Override
			public void onSongSelected(KGSong song) {

				// FavImageView.favored is reset 300 ms later on the UI handler, whatever happens
				// below, including the early returns.
				uiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						FavImageView.favored = false;
					}
				}, 300);

				if (song == null) {
					return;
				}

				KGMusic music = song.getMusic();
				String hash = song.getHash();
				KGMusic newMusic = SongDao.findByHash(hash);
				if (newMusic == null) {
					if (music == null)
						return;
					SongDao.insertMusic(song.getMusic());
					newMusic = SongDao.findByHash(hash);
				}

				if (newMusic == null)
					return;

				// Stamped before the change so reloads within the next refreshDelayMs cannot
				// overwrite the entries written below.
				lastFavUpdateTime = SystemClock.elapsedRealtime();
				newMusic.setMixId(song.getMixId());
				newMusic.setType(4);

				// 获取喜爱列表
				Playlist playlist = KGPlayListDao.getPlaylistByName("我喜欢", 2);
				if (UserVipHelper.getLoginUserId() == 0 || playlist == null) {
					playlist = KGPlayListDao.getPlaylistById(1L);
				}

				boolean isFav = PlaylistSongDao
						.findByHash((long) playlist.getPlaylistId(), hash) != null;

				// Posts the state from before the toggle: true means the song was a favourite and
				// is about to be removed.
				EventBus.getDefault().post(new FlagHolder(isFav));

				if (!isFav) {

					List<KGMusic> list = new ArrayList<KGMusic>();
					list.add(newMusic);

					if (CloudFavoriteTool.canAddToPlaylist(playlist, list, true)) {

						CloudFavoriteTool.getInstance().addToPlaylist(true, list, playlist,
								false, true, null, "personal_fm", false,
								((AbsBaseActivity) getActivity()).getMusicFeesDelegate());

						// Local cache entries are written only for a logged-in user; without one
						// the cache is not changed here.
						if (UserVipHelper.hasLoginUser()) {
							favStates.favMusicMap.put(song.getMusicInfo(), true);
							favStates.favTimeMap.put(
									hash,
									new Pair<Long, Boolean>(SystemClock.elapsedRealtime(), true));
						}
					}

				} else {
					KGPlaylistMusic listMusic = PlaylistSongDao.findByHash(playlist.getPlaylistId(), hash);
					if (listMusic != null) {

						// Fills missing fields of the playlist entry's music from the song before
						// it is removed.
						PlayerUtils.copyMissingMusicInfo(listMusic.toKGMusic(), song.getMusic());

						List<KGPlaylistMusic> list = new ArrayList<KGPlaylistMusic>();
						list.add(listMusic);

						boolean result = CloudFavoriteTool.getInstance().removeFromPlaylist(
								getContext(), list, playlist.getPlaylistId(), false);

						if (result) {
							// Playlists with edit mode 1 also drop the song's playlist download
							// after a successful removal.
							if (playlist.getEditMode() == 1) {
								DownloadManager.getInstance().removePlaylistDownload(listMusic.getHash(),
										playlist.getPlaylistId());
							}

							BroadcastUtils.send(new Intent("com.zaltatro.viper.update_audio_list"));
							if (UserVipHelper.hasLoginUser()) {
								favStates.favMusicMap.put(song.getMusicInfo(), false);
								favStates.favTimeMap.put(hash, new Pair<Long, Boolean>(
										SystemClock.elapsedRealtime(), false));
							}
						} else {
							// Removal failed, so the cache keeps the song marked as favourite.
							if (UserVipHelper.hasLoginUser()) {
								favStates.favMusicMap.put(song.getMusicInfo(), true);
								favStates.favTimeMap.put(
										hash,
										new Pair<Long, Boolean>(SystemClock.elapsedRealtime(),
												true));
							}
						}
					}
				}

				songAdapter.notifyDataSetChanged();

			}

		}, favStates);

		// The locate view tracks the list view and adapter; enableLocationViewDeleagate gets this
		// fragment as host and the value 6.
		locationDelegate = new LocationViewDelegate.LocalLocationDelegate(
				getKGPullListDelegate().getListView(), songAdapter);
		enableLocationViewDeleagate(locationDelegate, this, 6);
		getLocationViewDeleagate().init();
		// The count footer is inflated now but only added when the last page arrives, when it
		// replaces the load-more footer.
		listSizeFooter = getContext().getLayoutInflater().inflate(R.layout.playlist_list_foot,
				null);

        // The load-more footer starts hidden and becomes visible in showContent.
        footerView = createLoadMoreView();
        footerView.setVisibility(View.GONE);
        getKGPullListDelegate().addFooterView(footerView, null, false);
        // Header views are looked up here, so initBackground later in onActivityCreated can use
        // bgImage and titleTextBg.
        initHeaderBar();
		getKGPullListDelegate().setAdapter(songAdapter);

		getKGPullListDelegate().getListView().setSlideEnable(true);
		// scrollListener drives paging and the locate view as the list scrolls.
		getKGPullListDelegate().getListView().setOnScrollListener(scrollListener);

		scrollableLayout = (KtvScrollableLayout) findViewById(R.id.song_list_content_layout);
		scrollableLayout.setHandleCancelAsUp(true);
		// Tells the scrollable layout which view to check before handing the scroll over to the
		// list.
		scrollableLayout.getHelper().setCurrentScrollableContainer(new ScrollableHelper.ScrollableContainer() {
			@Override
			public View getScrollableView() {
				return getKGPullListDelegate().getListView();
			}
		});

		// Maximum header scroll is the header height minus the title bar height, the navigation
		// bar height and 30 dp; if these come to 560, 120, 0 and 90 px, the layout can scroll 350
		// px.
		scrollableLayout.setMaxY((int)getContext().getResources().getDimension(R.dimen.hw_560px_height) -
				(int)getContext().getResources().getDimension(R.dimen.common_title_bar_height) -
				DisplayUtils.getNavigationBarHeight(getContext()) -
				DeviceUtils.dpToPx(getContext(), 30.0F), true);
		scrollableLayout.setOnScrollListener(new KtvScrollableLayout.OnScrollListener() {
			@Override
			public void onScroll(int currentY, int maxY, int deltaY) {

				// The ratio runs from 0 at rest to 1 when fully collapsed, and setHeaderAlpha uses
				// 1 minus it; 175 of 350 px gives alpha 0.5.
				setHeaderAlpha((float) currentY / (float) maxY);
			}

			@Override
			public void onAction(MotionEvent event, int currentY, int maxY,
								 int deltaY) {

			}
		});
	}

	/**
	 * Keeps progressInfo so the footer's text can be changed later; it starts with the more
	 * string.
	 */
	private View createLoadMoreView() {
		View footerView = LayoutInflater.from(getContext()).inflate(R.layout.loading_layout2, null);
		progressInfo = (TextView) footerView.findViewById(R.id.progress_info);
		progressInfo.setText(R.string.more);
		return footerView;
	}

	/**
	 * Shows the total count in the count footer and swaps it in for the load-more footer; does
	 * nothing until the adapter and both footers exist. appendSongs calls it only on the first
	 * short page.
	 */
	private void updateListSizeFooter() {
		if (songAdapter != null && listSizeFooter != null && footerView != null) {
			TextView count = (TextView) listSizeFooter
					.findViewById(R.id.list_size_text);
			count.setText("共有" + songAdapter.getCount()
					+ "首歌曲");
			getKGPullListDelegate().removeFooterView(footerView);
			getKGPullListDelegate().addFooterView(listSizeFooter, null, false);
		}
	}


	/**
	 * Finds the header and toolbar views, wires the edit, random-play, cancel and select-all
	 * buttons to toolbarClickListener, and shows the local play button. The header root becomes
	 * the list's slide header, with hw_560px_height as its default height.
	 */
	public void initHeaderBar() {
		headerRoot = getHeaderRoot();
		getKGPullListDelegate().getListView().setSlideHeaderView(headerRoot);

		blurTarget = headerRoot.findViewById(R.id.blur_target);

		titleTextBg = (ImageView) headerRoot.findViewById(R.id.iv_text_bg);

		statusBarHeight = DisplayUtils.getStatusBarHeight();
		getKGPullListDelegate().getListView().setDefaultSlideHeaderViewHeight(
				getContext().getResources().getDimensionPixelSize(R.dimen.hw_560px_height));

		// 歌单播放栏
		statusBar = findViewById(R.id.status_bar);
		listHeaderBar = statusBar.findViewById(R.id.common_list_header_bar);

		View headerTitle = findViewById(R.id.tv_list_common_bar_header_play_all);
		headerTitle.setVisibility(View.VISIBLE);
		randomPlayView = listHeaderBar.findViewById(R.id.list_common_bar_header_randomplay);
		// With a play-mode delegate the random-play view becomes its mode selector; without one
		// its clicks go to toolbarClickListener's random-play case.
		if (getPlayModeDelegate() != null) {
			getPlayModeDelegate().bindModeGroupWithArrow(randomPlayView, getSourcePath());
		} else {
			randomPlayView.setOnClickListener(toolbarClickListener);
		}

		editModeButton = listHeaderBar.findViewById(R.id.list_common_bar_header_editmode);
		editModeButton.setOnClickListener(toolbarClickListener);
		listHeaderBar.findViewById(R.id.ic_list_common_bar_header_editmode).setVisibility(
				View.GONE);
		listHeaderBar.findViewById(R.id.ic_list_common_bar_header_editmode_img_view)
				.setVisibility(View.VISIBLE);

		// The edit-mode bar starts hidden; turnToEditMode swaps it with the list header bar and
		// onEditModeExit swaps them back.
		editModeBar = statusBar.findViewById(R.id.common_list_editmodebar_id);
		editModeBar.setOnClickListener(toolbarClickListener);
		editModeBar.setVisibility(View.GONE);

		checkboxLayout = editModeBar.findViewById(R.id.common_editmode_bar_checkbox_layout);
		cancelView = editModeBar.findViewById(R.id.list_common_bar_header_cancel);
		countText = (TextView) editModeBar.findViewById(R.id.common_title_count_text);
		selectAllCheckBox = (CheckBox) editModeBar.findViewById(R.id.bar_checkbox);

		checkboxLayout.setOnClickListener(toolbarClickListener);
		cancelView.setOnClickListener(toolbarClickListener);

		bgImage = (ImageView) headerRoot.findViewById(R.id.iv_bg);

		// 显示本地音乐播放按钮
		initLocalPlayButton();
	}

	/**
	 * Hides the random-play label and shows the local play button, whose clicks reach onClick's
	 * play-all case.
	 */
	private void initLocalPlayButton() {
		findViewById(R.id.tv_list_common_bar_header_randomplay).setVisibility(View.GONE);

		// 支持显示本地音乐播放按钮
		View localLayoutView = findViewById(R.id.local_music_play_btn);

		View imageView = findViewById(R.id.local_list_play_img);
		imageView.setPadding(DeviceUtils.dpToPx(getContext(), 10.0F), 0,
				DeviceUtils.dpToPx(getContext(), 5.0F), 0);
		localLayoutView.setVisibility(View.VISIBLE);
		localLayoutView.setOnClickListener(this);
	}

	private View getHeaderRoot() {
		return findViewById(R.id.header_root);
	}

	/**
	 * A missing or empty adapter only shows a toast; otherwise it hides the locate view, shows the
	 * edit bar and binds the adapter with source type 4 and this page's source path.
	 */
	@Override
	public void turnToEditMode() {
		if (songAdapter == null || songAdapter.getCount() <= 0) {
			showToast(R.string.to_editmode_song_is_empty);
		} else {
			getLocationViewDeleagate().hide();
			listHeaderBar.setVisibility(View.GONE);
			editModeBar.setVisibility(View.VISIBLE);

			getEditModeDelegate().setSourceType(4);
			getEditModeDelegate().setSource(getSourcePath());
			getEditModeDelegate().bindAdapter(songAdapter, getListDelegate().getListView());
		}

	}

	/**
	 * Bound to the looper of the thread that builds the fragment; message 1 appends every queued
	 * index to the end of the play queue in order, then clears the queue.
	 */
	private Handler pendingPlayHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 逐个添加到播放栏尾部
				for (Integer index : pendingPlayIndices) {
					PlaybackServiceUtil.addSong(getApplicationContext(),
							songAdapter.getSong(index), false, getPagePath(), getContext()
									.getMusicFeesDelegate());
				}
				pendingPlayIndices.clear();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Per-song favourite flags for the adapter: favMusicMap holds the answer test returns, keyed
	 * by MusicInfo, and favTimeMap records by hash when each local toggle happened and what it
	 * set.
	 */
	class FavoriteStateCache implements SongListAdapter.FavChecker {

		public Map<MusicInfo, Boolean> favMusicMap = new ConcurrentHashMap<MusicInfo, Boolean>();
		public Map<String, Pair<Long, Boolean>> favTimeMap = new ConcurrentHashMap<String, Pair<Long, Boolean>>();

		/**
		 * Songs not in the map yet, for example before the first reload ends, count as not
		 * favourite.
		 */
		@Override
		public boolean test(KGSong song) {
			if (favMusicMap.containsKey(song.getMusicInfo())) {
				return favMusicMap.get(song.getMusicInfo());
			}
			return false;
		}

		/**
		 * Rebuilds favourite flags for the given songs on the io scheduler and merges them on the
		 * main thread. It is synchronized so two callers can't interleave the cancel-and-replace
		 * of favSubscription; a null collection does nothing.
		 */
		public synchronized void loadFavStates(Collection<KGSong> songs) {

			if (songs == null) {
				return;
			}

			if (favSubscription != null && !favSubscription.isUnsubscribed()) {
				favSubscription.unsubscribe();
			}

			favSubscription = Observable.just(songs)
					.subscribeOn(Schedulers.io())
					.map(new Func1<Collection<KGSong>, Map<MusicInfo, Boolean>>() {

						@Override
						public Map<MusicInfo, Boolean> call(Collection<KGSong> songs) {
							// 初始化喜爱列表
							Playlist playlist = null;
							// A logged-in user uses the named favourites playlist of type 2, a
							// guest uses playlist id 1; with no playlist the result is null and
							// nothing is merged, though the rows are still redrawn.
							if (UserVipHelper.hasLoginUser()) {
								playlist = KGPlayListDao.getPlaylistByName(getContext().getString(
										R.string.kg_navigation_my_fav), 2);
							} else {
								playlist = KGPlayListDao.getPlaylistById(1L);
							}
							if (playlist == null) {
								return null;
							}
							List<MusicInfo> list = PlaylistSongDao
									.getMusicInfos(playlist.getPlaylistId());

							// m1 is used as a set of the playlist's MusicInfo keys; m2 maps each
							// non-null song to whether its key is in that set, so songs A and B
							// with only A in the playlist give A true and B false.
							Map<MusicInfo, Boolean> m1 = new HashMap<MusicInfo, Boolean>();
							Map<MusicInfo, Boolean> m2 = new HashMap<MusicInfo, Boolean>();
							for (MusicInfo info : list) {
								m1.put(info, false);
							}

							for (KGSong song : songs) {
								if (song == null)
									continue;
								m2.put(song.getMusicInfo(),
										m1.containsKey(song.getMusicInfo()));
							}

							return m2;
						}
					})
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Action1<Map<MusicInfo, Boolean>>() {

						@Override
						public void call(Map<MusicInfo, Boolean> map) {

							// The result is dropped if a toggle happened within refreshDelayMs, so
							// a reload landing 1 s after a toggle leaves the toggled value alone;
							// putAll only adds or overwrites entries, never removes them.
							if (SystemClock.elapsedRealtime() - lastFavUpdateTime
									< refreshDelayMs) {
								return;
							}

							if (map != null) {
								favMusicMap.putAll(map);
							}
							songAdapter.notifyDataSetChanged();

						}

					});

		}

	}

	/**
	 * Handles the toolbar buttons wired in initHeaderBar: edit mode, random play, cancel and
	 * select all.
	 */
	private View.OnClickListener toolbarClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.list_common_bar_header_editmode:
				turnToEditMode();

				break;
			case R.id.list_common_bar_header_randomplay:
				// The array is kept in the field because LoadHandler message 2 reads
				// fragment.songs on the work looper; only a non-null empty array shows the toast.
				songs = songAdapter.getSongArray();
				if (songs != null && songs.length == 0) {
					showToast(R.string.emptyplaylist);
				} else {
					// Removing first folds repeated taps into one queued play-all, which always
					// starts at index 0.
					loadHandler.removeMessages(2);
					loadHandler.sendEmptyMessage(2);
				}
				break;

			case R.id.list_common_bar_header_cancel:
			    getEditModeDelegate().exitEditMode();
		        break;
			case R.id.common_editmode_bar_checkbox_layout:
				getEditModeDelegate().onSelectAllClick();
			    break;
			default:
				break;
			}

		}
	};

	/**
	 * Next page to request, starting at 1; appendSongs advances it only after a full page of 50
	 * songs.
	 */
	private int pageIndex = 1;
	private boolean pendingLoadFlag = false;
	private boolean pendingPlayFlag = false;
	/**
	 * Once true, onScroll stops setting nearBottom, so no more pages are requested until
	 * refreshList resets it.
	 */
	private boolean lastPageReached = false;

	/**
	 * Static with a weak reference so queued messages don't keep the fragment alive; messages for
	 * a collected or no-longer-alive fragment are dropped. Codes: 1 appends songs and shows
	 * content, 2 the refresh bar, 3 the count footer, 4 redraws rows, 5 the empty view, 9 the
	 * loading view.
	 */
	private static class UiHandler extends Handler {

		private WeakReference<ViperHotSongListFragment> fragmentRef;

		public UiHandler(ViperHotSongListFragment fragment) {
			fragmentRef = new WeakReference<ViperHotSongListFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			ViperHotSongListFragment fragment = fragmentRef.get();

			if (fragment == null || !fragment.isAlive()) {
				return;
			}

			switch (msg.what) {
			case 1:
				// loading is cleared here after the append, which lets the next requestSongs go
				// ahead.
				ArrayList<KGSong> songs = (ArrayList<KGSong>) msg.obj;
				if (songs != null) {
					fragment.appendSongs(songs);
				}
				fragment.loading = false;
				fragment.showContent();
				break;
			case 2:
				fragment.showRefresh();
				break;
			case 3:
				fragment.updateListSizeFooter();
				break;
			case 4:
				fragment.notifyAdapterChanged();
				break;
			case 5:
				fragment.showEmpty();
				break;
			case 9:
				fragment.showLoading();
			}

		}
	}

	public UiHandler getUiHandler() {
		return uiHandler;
	}

	/**
	 * Set by onScroll when the last item is visible and more pages remain; read when the list
	 * stops scrolling.
	 */
	private boolean nearBottom = false;

	public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			// While editing, scrolling neither loads pages nor updates the locate view.
			if (!getEditModeDelegate().isEditing()) {
				// State 0 is SCROLL_STATE_IDLE: the next page is loaded only once the list comes
				// to rest with the bottom in view.
				if (scrollState == 0) {
					locationDelegate.setScrolling(false);

					if (nearBottom) {
						requestSongs();
					}
				} else {
					locationDelegate.setScrolling(true);
				}

				getLocationViewDeleagate().updateLocation(songAdapter.getSongList());
			}

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {

			if (firstVisibleItem == 0) {
				View firstVisibleItemView = view.getChildAt(0);
				if (firstVisibleItemView != null) {
					int top = firstVisibleItemView.getTop();
				}
			}

			// 已滚动到列表末尾，且不是最后一页
			if (firstVisibleItem + visibleItemCount >= totalItemCount && !lastPageReached) {
				// For example first 40, 10 visible and 50 in total gives 40 + 10 >= 50, so the
				// bottom is reached; footer rows count in totalItemCount.
				nearBottom = true;
			} else {
				nearBottom = false;
			}

		}

	};

	/**
	 * Creates both handlers before registering, because actionReceiver posts to loadHandler; the
	 * receiver listens locally for playback, cache, download, login, VIP and cloud-music actions
	 * and is unregistered in onDestroy.
	 */
	private void registerReceivers() {
		uiHandler = new UiHandler(this);
		loadHandler = new LoadHandler(getWorkLooper(), this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zaltatro.android.music.listchanged");
		filter.addAction("com.zaltatro.android.music.changeto_stopstate");
		filter.addAction("com.zaltatro.viper.action.cache_complete");
		filter.addAction("com.zaltatro.viper.add_net_fav_success");
		filter.addAction("com.zaltatro.viper.cloud_music_saved");
		filter.addAction("com.zaltatro.viper.add_net_has_fav_list");
		filter.addAction("com.zaltatro.viper.user_logout");
		filter.addAction("com.zaltatro.viper.user_login_success");
		filter.addAction("com.zaltatro.viper.action.finish_login");
		filter.addAction("com.zaltatro.viper.clear_song_cache");
		filter.addAction("com.zaltatro.viper.action.vip_state_change");
		filter.addAction("com.zaltatro.android.music.metachanged");
		filter.addAction("com.zaltatro.viper.cloud_music_delete_success");
		filter.addAction("android.intent.action.cloudmusic.success");
		filter.addAction("com.zaltatro.viper.action.download_complete");
		filter.addAction("android.intent.action.cloudmusic.fail.song.outofspace");
		filter.addAction("android.intent.action.cloudmusic.fail.fav.outofspace");
		BroadcastUtils.registerLocal(actionReceiver, filter);
	}

	/**
	 * 加载数据
	 */
	private void requestSongs() {
		// Removing pending message 1 first means repeated calls queue at most one load, and
		// LoadHandler still ignores it while loading is true.
		loadHandler.removeMessages(1);
		loadHandler.sendEmptyMessage(1);
	}

	/**
	 * Starts over from page 1: resets the paging flags, removes both footers, clears the songs and
	 * cached favourites, then requests the first page.
	 */
	private void refreshList() {
		showLoading();
		pageIndex = 1;
		setLastPageReached(false);
		loading = false;

		if (footerView != null && getKGPullListDelegate() != null && listSizeFooter != null) {
			getKGPullListDelegate().removeFooterView(listSizeFooter);
			getKGPullListDelegate().removeFooterView(footerView);
		}

		if (songAdapter != null) {
			songAdapter.clearData();
			favStates.favMusicMap.clear();
			songAdapter.notifyDataSetChanged();
		}

		requestSongs();
	}

	/**
	 * 显示加载中界面
	 */
	private void showLoading() {
		// The show methods switch between the loading bar, refresh bar and empty view; barsLayout
		// takes clicks while loading or on the refresh bar, and stops taking them over content.
		loadingBar.setVisibility(View.VISIBLE);
		refreshBar.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		barsLayout.setClickable(true);
	}

	/**
	 * 显示错误界面
	 */
	private void showRefresh() {
		firstLoad = false;
		loadingBar.setVisibility(View.GONE);
		refreshBar.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
		// Hides the header play bar on error but keeps its layout space.
		statusBar.setVisibility(View.INVISIBLE);
		barsLayout.setClickable(true);
	}

	/**
	 * 显示内容界面
	 */
	private void showContent() {
		firstLoad = false;
		loadingBar.setVisibility(View.GONE);
		refreshBar.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		contentLayout.setVisibility(View.VISIBLE);
		// Also shows the load-more footer and the header play bar, and records a view event.
		footerView.setVisibility(View.VISIBLE);
		statusBar.setVisibility(View.VISIBLE);
		barsLayout.setClickable(false);
		BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(),
				EasyTraceEvent.EVENT_520288));
	}

	/**
	 * 显示空界面
	 */
	private void showEmpty() {
		// Leaves contentLayout, statusBar and barsLayout clickability as they were.
		firstLoad = false;
		loadingBar.setVisibility(View.GONE);
		refreshBar.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
	}

	private void notifyAdapterChanged() {
		if (songAdapter != null) {
			songAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Handles the header play-all and download-all buttons; the favourite and store ids fall
	 * through to nothing.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.bill_detail_btn_play:
		case R.id.local_music_play_btn:
			if (!IpCheckHelper.isIpForbidden()) {
				IpCheckHelper.showForbiddenTip(1001);
				return;
			}

			int position = 0;
			// 如果播放模式是随机播放，选择一首需要随机播放的歌曲
			if (PlaybackServiceUtil.getPlayMode() == PlayMode.RANDOM) {
				// In random mode the start index is random over the song count, leaving out
				// playingPosition; in any other mode playback starts at 0.
				position = CommonUtils.randomExcept(songAdapter.getCount(), playingPosition);
			}

			// 使之不再显示对话框
			DailyBillSettings.getInstance().putBoolean(
					"show_feedback_dialog", false);

			playWithAnimation(position, v);
			BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.EVENT_PLAY_ALL)
					.setSource(getSourcePath()));
			break;

		case R.id.bill_detail_btn_down:
			// A second tap in quick succession is ignored through FeeChecker's double-click check.
			if (FeeChecker.isFastDoubleClick()) {
				return;
			}

			if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
				showToast(R.string.no_network);
				return;
			}

			if (songAdapter != null && songAdapter.getSongList() != null
					&& songAdapter.getSongList().size() > 0) {
				// 计算出存放的路径
				String saveTo = SDcardManager.resolvePath("/viper/down_c/default/");

				// Copies the adapter list into an array for the multi-song download selector.
				int length = songAdapter.getSongList().size();
				final KGSong[] arrAll = new KGSong[length];
				for (int i = 0; i < length; i++) {
					arrAll[i] = songAdapter.getSongList().get(i);
				}
				downloadMusicWithSelector(arrAll, saveTo);
			}
			// The download event is tracked even when the list is empty.
			BackgroundServiceUtil.trackTask(new EasyTraceTask(KGApplication.getContext(),
					EasyTraceIds.EVENT_DOWNLOAD_LIST).setSource(getSourcePath()));

			break;

		case R.id.common_floater_view_bar_all_favorite:

		case R.id.bill_detail_btn_store:

			break;
		default:
			break;
		}
	}

	/**
	 * Starts playback only after the fly animation from v ends, then records playingPosition and
	 * redraws the rows.
	 */
	private void playWithAnimation(final int position, View v) {
		FlyAnimationUtil.flyFromViewPosition(getContext(), v, new FlyAnimationUtil.AnimationCallback() {

			@Override
			public void onAnimationFinished() {
				playSongAt(position);
				playingPosition = position;
				notifyDataSetChangedAll();
			}
		});
	}

	/**
	 * Sets the current path key from the song at position, gives every song source type 1014 and
	 * replaces the queue with the whole list from position. A null or empty array does nothing;
	 * position must be below the array length.
	 */
	private void playSongAt(int position) {
		KGSong[] songs = songAdapter.getSongArray();

		UserVipHelper.setPlaySource("推荐页-新歌热歌");

		if (songs != null && songs.length > 0) {
			final KGSong[] songs_ = new KGSong[1];
			songs_[0] = songs[position];
			BackgroundServiceUtil.setCurrentPath(PlayKeyCache.buildKey(songs_[0].getHash(), "",
					songs_[0].getTypeCode()));
			for (int i = 0, length = songs.length; i < length; i++) {
				songs[i].sourceType = 1014;
			}

			PlaybackServiceUtil.playAll(getContext(), songs, position, -3L,
					getPagePath(), getContext().getMusicFeesDelegate(), true);
		}
	}

	private void notifyDataSetChangedAll() {
		notifyDataSetChanged(songAdapter);
	}

	@Override
	public void onLocationClick(View view) {
		// Hands the whole song list to the locate delegate with all three flags set to true.
		getLocationViewDeleagate().locate(songAdapter.getSongList(), true, true, true);
	}

	/**
	 * Tags each non-null song with this page's fixed source path; a null list does nothing.
	 */
	public void markSongsSource(List<KGSong> songs) {

		if (songs == null) {
			return;
		}

		for (KGSong ks : songs) {
			if (ks != null) {
				ks.setSource("首页/推荐/热歌/更多");
			}
		}
	}

	/**
	 * Static with a weak reference like UiHandler, but bound to the work looper. Message 1 loads
	 * one page, 2 plays all of fragment.songs from index 0, 3 rescans the current list and then
	 * asks UiHandler to redraw, 4 reloads favourite flags.
	 */
	private static class LoadHandler extends Handler {

		private WeakReference<ViperHotSongListFragment> fragmentRef;

		public LoadHandler(Looper looper, ViperHotSongListFragment fragment) {
			super(looper);
			fragmentRef = new WeakReference<ViperHotSongListFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			ViperHotSongListFragment fragment = fragmentRef.get();

			if (fragment == null || !fragment.isAlive()) {
				return;
			}

			switch (msg.what) {
				case 1:
					// 正在执行加载操作，则不需要
					if (fragment.loading)
						return;
					// Set here on the work looper and cleared by UiHandler after the append, so a
					// second message 1 arriving during a load returns at once.
					fragment.loading = true;

					SingleSongInfoEntity singleSongInfoEntity = null;
					if (fragment.repoDataSource != null) {
						// Type 2 and the current pageIndex select the page; a null or failed
						// result, or null data, still sends an empty list, so the UI leaves the
						// loading state and appendSongs marks the last page.
						singleSongInfoEntity = fragment.repoDataSource.getSingleSongInfo(2, fragment.pageIndex);
					}

					ArrayList<KGSong> kgSongArrayList = new ArrayList<KGSong>();
					if (singleSongInfoEntity != null && singleSongInfoEntity.isSuccess()) {
						List<KGMusic> kgMusicList = singleSongInfoEntity.getData() != null ? singleSongInfoEntity.getData() : new ArrayList<KGMusic>();
						for (KGMusic music : kgMusicList) {

							String s = music.getCoverUrl();

							KGSong song = KGSong.fromMusic(music);

							song.setListType(1);

							song.setSongType(music.getSongType());

							song.setAlbumName(music.getAlbumName());

							// Cover URLs holding a {size} placeholder get 120 put in, so
							// a/{size}/b becomes a/120/b; all others get the literal album.
							if (!TextUtils.isEmpty(s) && s.contains("{size}")) {
								s = s.replace("{size}", "120");
								song.setImageUrl(s);
							} else {
								song.setImageUrl("album");
							}
							kgSongArrayList.add(song);

						}
					}

					Message msgToUi = new Message();
					// Songs are scanned before the handoff, and removing pending message 1 leaves
					// only the newest result queued.
					ScanUtil.addSongsToList(kgSongArrayList, false);
					msgToUi.obj = kgSongArrayList;
					msgToUi.what = 1;
					fragment.getUiHandler().removeMessages(1);
					fragment.getUiHandler().sendMessage(msgToUi);
					break;
				case 2:
					UserVipHelper.setPlaySource("推荐页-新歌热歌");
					PlaybackServiceUtil.playAll(fragment.getApplicationContext(),
							fragment.songs, 0, -3L, fragment.getPagePath(), fragment.getContext()
									.getMusicFeesDelegate());
					break;
				case 3:
					if (fragment == null || !fragment.isAlive()) {
						return;
					}
					// 列表扫描
					ScanUtil.addSongsToList(
							(ArrayList<KGSong>) fragment.songAdapter.getSongList().clone(), false);
					fragment.getUiHandler().sendEmptyMessage(4);
					break;
				case 4:

					// Cloned again so the background favourite reload iterates a copy while the
					// adapter may change.
					fragment.favStates.loadFavStates((Collection<KGSong>) fragment.songAdapter
							.getSongList().clone());
					break;
			}
		}
	}

	/**
	 * Forwards rescans and favourite reloads to loadHandler, and handles the lighter actions
	 * itself.
	 */
	private BroadcastReceiver actionReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			Log.e("ViperHotSong", "action = " + action);
			if ("com.zaltatro.android.music.listchanged".equals(action)) {

			} else if ("com.zaltatro.android.music.changeto_stopstate".equals(action)) {
				// The stop-state broadcast hands the current hash and extension to the adapter; if
				// either is missing it is ignored.
				final String hash = intent.getStringExtra("currentplayhashvalue");
				final String extName = intent.getStringExtra("currentplayextname");

				if (hash != null && extName != null && songAdapter != null) {
					songAdapter.setHashes(hash, extName);
				}

			} else if ("com.zaltatro.viper.action.cache_complete".equals(action)) {
				// Cache, download and clear-cache events all trigger a rescan (message 3),
				// followed by a row redraw.
				loadHandler.sendEmptyMessage(3);
			} else if ("com.zaltatro.viper.action.download_complete".equals(action)) {
				loadHandler.sendEmptyMessage(3);
			} else if ("com.zaltatro.viper.clear_song_cache".equals(action)) {
				loadHandler.sendEmptyMessage(3);
			} else if ("com.zaltatro.viper.add_net_fav_success".equals(action)
					|| "com.zaltatro.viper.cloud_music_saved".equals(action)
					|| "com.zaltatro.viper.add_net_has_fav_list".equals(action)
					|| "com.zaltatro.viper.user_login_success".equals(action)
					|| "com.zaltatro.viper.user_logout".equals(action)) {

			} else if ("com.zaltatro.viper.action.finish_login".equals(action)) {
				if (intent.getBooleanExtra("result_login", false)) {
					loggedIn = true;
				} else {
					loggedIn = false;
				}

			} else if ("com.zaltatro.viper.action.vip_state_change".equals(intent.getAction())) {
				// Only a snapshot whose query is this class name, as stored by the add-to menu,
				// reopens the add-to-playlist dialog; it is cleared afterwards so the dialog shows
				// once.
				SearchResultCache.SearchSnapshot snapshot = SearchResultCache.getInstance().getCachedResult();
				if (snapshot != null
						&& snapshot.getQuery().equals( ViperHotSongListFragment.this.getClass().getName())) {
					CloudPlaylistHelper.getInstance().showAddToPlaylistDialog(getContext(),
							snapshot.getSongs(), -1L, new CloudDialogCallback() {

								@Override
								public void onComplete() {

								}

							}, fragmentTag);
					SearchResultCache.getInstance().clearCachedResult();
				}
			} else if ("com.zaltatro.android.music.metachanged".equals(action)) {

				if (songAdapter != null) {
					if (refreshOnMetaChange) {
						songAdapter.notifyDataSetChanged();
					} else {
						getLocationViewDeleagate().updateLocation(songAdapter.getSongList());
					}
				}

				// Cleared on every metachanged, whether or not a tap had set it.
				refreshOnMetaChange = false;

			} else if ("com.zaltatro.viper.cloud_music_delete_success".equals(action)) {
				// Cloud delete, success and out-of-space events all reload favourite flags,
				// delayed while a toggle is recent.
				scheduleFavRefresh();
			} else if ("android.intent.action.cloudmusic.success".equals(action)) {
				scheduleFavRefresh();
			} else if ("android.intent.action.cloudmusic.fail.song.outofspace".equals(action)
					|| "android.intent.action.cloudmusic.fail.fav.outofspace".equals(action)) {
				scheduleFavRefresh();
			}
		}

	};

	/**
	 * Adds one page to the adapter. A page of exactly 50 advances pageIndex; any other size, 0
	 * included, marks the last page and adds the count footer the first time, so pages of 50, 50
	 * and 12 end at pageIndex 3 with lastPageReached true. Favourites are then reloaded at once
	 * and again through scheduleFavRefresh 200 ms later.
	 */
	public void appendSongs(final List<KGSong> songs) {

		if (songAdapter == null) {
			return;
		}

		markSongsSource(songs);

		songAdapter.addData(songs);
		songAdapter.notifyDataSetChanged();

		if (songs.size() == 50) {
			pageIndex++;
		} else {
			if (!lastPageReached) {
				updateListSizeFooter();
			}
			setLastPageReached(true);
		}

		favStates.loadFavStates((Collection<KGSong>) songAdapter.getSongList().clone());

		Observable.just("")
				.subscribeOn(Schedulers.io())
				.delay(200, TimeUnit.MILLISECONDS)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<String>() {
					@Override
					public void call(String s) {
						scheduleFavRefresh();
					}
				});

		// Posted to the list so the locate call runs after the list has handled the new data.
		getListDelegate().getListView().post(new Runnable() {
			@Override
			public void run() {
				getLocationViewDeleagate().locate(songs, true, true);
			}
		});

	}

	public void setLastPageReached(boolean lastPageReached) {
		this.lastPageReached = lastPageReached;
	}

	/**
	 * Unregisters the event bus and the receiver, resets the skinned background and cancels any
	 * running favourite reload; onDestroyView has already stopped both handlers.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);

		BroadcastUtils.unregisterReceiver(actionReceiver);


		if (mainFrameLayout != null) {
			mainFrameLayout.resetBackground();
		}

		if (favSubscription != null && !favSubscription.isUnsubscribed()) {
			favSubscription.unsubscribe();
		}

	}

	public void onEventMainThread(NetworkChangeEvent event) {
		// Redraws all rows on each network change event.
		if (songAdapter != null) {
			songAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 初始化背景图
	 */
	private void initBackground() {
		// Runs after initViews, since bgImage and titleTextBg are found in initHeaderBar.
		bgImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		bgImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.viper_hot_song_list_bg));
		titleTextBg.setImageDrawable(getContext().getResources().getDrawable(R.drawable.viper_hot_song_title_text_bg));
	}

	/**
	 * Replaces any pending message 4: it runs now if the last toggle is at least refreshDelayMs
	 * old, otherwise after a full refreshDelayMs; a toggle 1 s ago gives a 3000 ms delay, landing
	 * 4 s after the toggle, past the quiet period.
	 */
	private void scheduleFavRefresh() {
		loadHandler.removeMessages(4);
		loadHandler.sendEmptyMessageDelayed(
				4,
				SystemClock.elapsedRealtime() - lastFavUpdateTime >= refreshDelayMs ? 0
						: refreshDelayMs);
	}

	/**
	 * Returns false when feedback is turned off; otherwise DailyBillFeedbackConfig decides, and
	 * the dialog's negative button closes the page.
	 */
	private boolean showExitDialog() {
		if (!DailyBillFeedbackConfig.isFeedbackEnabled())
			return false;
		return DailyBillFeedbackConfig.canShowFeedbackDialog(getContext(),
				new DialogClickListener() {
					@Override
					public void onPositiveClick() {

					}

					@Override
					public void onNegativeClick() {
						finish();
					}

					@Override
					public void onOptionClick(DialogOption option) {

					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed only when showExitDialog returns true; otherwise the default key
		// handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && showExitDialog()) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void setHeaderAlpha(float ratio) {
		titleTextBg.setAlpha(1.0F - ratio);
	}

	@Override
	protected void onSkinAllChanged() {
		super.onSkinAllChanged();
		// Redraws the rows after every skin change.
		songAdapter.notifyDataSetChanged();
	}

	private void initPlaceholder() {
	}

	@Override
	protected boolean disableWaitFirstStartInRTMode() {
		return true;
	}

	@Override
	public int getThisPage() {
		return 41;
	}
}
