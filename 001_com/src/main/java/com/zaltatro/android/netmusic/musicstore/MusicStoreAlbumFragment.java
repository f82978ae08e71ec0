/*
 * Shows one store album: it loads the album's details and song list, shows its price and purchase
 * state, and lets the user play, favorite, download or buy its songs. Two handlers share the work:
 * WorkHandler runs the album request, the playlist lookups, the fee queries and play-all on a work
 * looper, and UiHandler applies each result to the views on the thread that created it. The fee
 * and favorite fields are written on the work thread or by broadcasts, and read back through
 * updateBuyButton and updateFavoriteButtons. The header bar exists twice, once inside the list and
 * once as a fixed copy that the scroll listener shows, so every bar change is applied to both
 * copies. onActivityCreated must run readArguments before the first load, because that method
 * creates both handlers.
 */
package com.zaltatro.android.netmusic.musicstore;

import com.zaltatro.android.common.utils.AudioPlaybackUtils;
import com.zaltatro.framework.database.LocalSongDao;
import com.zaltatro.android.common.utils.FlyAnimationUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.environment.UserVipHelper;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.EditModeDelegate;
import com.zaltatro.android.common.delegate.ListDelegate;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.QuickMenuHelper;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.utils.ConfirmDialogHelper;
import com.zaltatro.android.common.widget.ImageLoader;
import com.zaltatro.android.mv.MvPlaybackHelper;
import com.zaltatro.android.netmusic.bills.SingerDetailFragment;
import com.zaltatro.android.netmusic.bills.adapter.SongListAdapter;
import com.zaltatro.android.netmusic.musicstore.album.AlbumRequest;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.base.KGImageView;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.constant.SDcardManager;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.SystemUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.musicfees.ListUtils;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistManager;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.StatisticsTaskFactory;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.share.helper.ShareHelper;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专辑详情fragment
 */
public class MusicStoreAlbumFragment extends DelegateFragment {
	/**
	 * Message codes for UiHandler; MSG_LOAD_DATA is also sent to WorkHandler, where it starts the
	 * request instead of delivering the result.
	 */
	protected static final int MSG_LOAD_DATA = 1;
	protected static final int MSG_GET_COMPLETE = 2;
	protected static final int MSG_SHOW_MSG = 3;
	protected static final int MSG_PLAY_LATER = 4;

	private ListView listView;
	private View detailHeaderView;
	private View floaterPlayRandomButton2;
	private View editModeBar;
	private View floaterEditModeBar;
	private CheckBox checkBox;
	private TextView selectedCountText;
	private ImageButton detailExpandButton;
	private TextView detailMessageText;
	private ImageButton playButton;
	private View listHeaderContainer;
	private View barHeaderBg;
	private LinearLayout favoriteLayout;
	private ImageView favoriteImage;
	private TextView favoriteText;
	private View cancelButton;
	private View checkboxLayout;
	private View editModeButton;
	private View floaterPlayRandomButton;

	private View floaterListHeaderContainer;
	private View floaterBarHeaderBg;
	private LinearLayout floaterFavoriteLayout;
	private ImageView floaterFavoriteImage;
	private TextView floaterFavoriteText;
	private View floaterCancelButton;
	private View floaterCheckboxLayout;
	private View floaterEditModeButton;
	private CheckBox floaterCheckBox;
	private TextView floaterSelectedCountText;
	private View footerView;
	private View editBarView;
	private LinearLayout loadingBar;
	private LinearLayout refreshBar;
	private TextView albumNameText;
	private TextView artistNameText;
	private Button buyButton;
	private TextView buyPersonNumberText;
	private TextView publishCompanyText;
	private TextView publishTimeText;
	private KGImageView singerPortraitImage;

	private int albumId;
	/**
	 * -1 means no fee reply has arrived yet, and updateBuyButton skips the buyer count text while
	 * it is negative.
	 */
	private int buyCount = -1;
	/**
	 * Starts at -1 but readArguments overwrites it from the "price" argument, so the work-thread
	 * fee query is what later replaces it.
	 */
	private float price = -1;
	private boolean bought = false;
	private boolean free = false;
	/**
	 * Set only on the UI thread from a non-null load result, and never cleared afterwards, so a
	 * failed refresh keeps the previous album on screen.
	 */
	private AlbumRequest.AlbumInfo albumInfo;

	private boolean detailExpanded = false;
	/**
	 * Index of the song row whose progress indicator is currently shown, so the next click on
	 * another song can hide it.
	 */
	private int lastClickedPosition = 0;
	/**
	 * Adapter positions queued by the play-later menu; MSG_PLAY_LATER drains and clears the whole
	 * list.
	 */
	private List<Integer> pendingPlayPositions = new ArrayList<Integer>();

	/**
	 * Runs on getWorkLooper(), so album requests, database lookups and fee queries stay off the UI
	 * thread.
	 */
	private WorkHandler workHandler;
	private UiHandler uiHandler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(
				R.layout.kg_music_mall_album_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
	}

	private void initViews(View view) {
		// The three views are inflated with no parent because they are attached to the list later
		// as headers or footer, not to the fragment layout.
		editBarView = getContext().getLayoutInflater().inflate(
				R.layout.kg_music_mall_list_editbar, null);
		detailHeaderView = getContext().getLayoutInflater().inflate(
				R.layout.kg_music_mall_goods_detail_header, null);
		footerView = getContext().getLayoutInflater().inflate(
				R.layout.playlist_list_foot, null);

		// Each delegate must be enabled before initDelegates runs, and getListDelegate() and
		// getTitleDelegate() are used only after that call.
		enablePlayModeDelegate();
		enableTitleDelegate();
		enableListDelegate(listItemCallback);
		enableSongSourceDelegate();
		enableEditModeDelegate(editModeCallback);
		initDelegates();

		getTitleDelegate().setTitleRes(R.string.musicstore_main_title);
		getTitleDelegate().setBackVisibility(android.view.View.VISIBLE);
		getTitleDelegate().setBackVisibility(android.view.View.GONE);
		getTitleDelegate().setMenuVisible(false);
		getTitleDelegate().setSearchVisible(false);

		imageLoader = new ImageLoader(getContext());

		listView = (ListView) view.findViewById(android.R.id.list);
		listView.setDividerHeight(0);

		// The adapter starts empty and receives albumInfo.songs in bindAlbumData; download status
		// is hidden and row numbers are shown.
		songAdapter = new SongListAdapter(
				this, false, null, getListDelegate(), null, QuickMenuHelper.createSongMenuFromFragment(this));
		songAdapter.disableDownloadStatus();
		songAdapter.setShowNumber(true);
		getListDelegate().setAdapter(songAdapter);

		loadingBar = (LinearLayout) view.findViewById(R.id.loading_bar);
		refreshBar = (LinearLayout) view.findViewById(R.id.refresh_bar);
		((Button)refreshBar.findViewById(R.id.btn_refresh)).setOnClickListener(albumClickListener);
		
		playButton = (ImageButton) detailHeaderView.findViewById(R.id.play_button);
		playButton.setVisibility(View.VISIBLE);
		playButton.setOnClickListener(albumClickListener);
		
		albumNameText = (TextView) detailHeaderView.findViewById(R.id.album_name);
		artistNameText = (TextView) detailHeaderView.findViewById(R.id.album_artist_name);
		artistNameText.setOnClickListener(albumClickListener);
		buyButton = (Button) detailHeaderView.findViewById(R.id.album_buy_button);
		buyButton.setOnClickListener(albumClickListener);
		buyPersonNumberText = (TextView) detailHeaderView.findViewById(R.id.buy_person_number);
		publishCompanyText = (TextView) detailHeaderView.findViewById(R.id.goods_source);
		publishTimeText = (TextView) detailHeaderView.findViewById(R.id.goods_publish_time);
		detailMessageText = (TextView) detailHeaderView.findViewById(R.id.goods_detail_message);
		detailExpandButton = (ImageButton) detailHeaderView.findViewById(R.id.detail_message_group_button);
		detailExpandButton.setOnClickListener(albumClickListener);
		
		singerPortraitImage = (KGImageView) detailHeaderView.findViewById(R.id.singer_potrait_image);
		
		// The fragment root supplies the fixed bar and the in-list edit bar supplies the scrolling
		// copy, so both are bound before either is shown.
		bindHeaderBars(view, editBarView);
		updateFavoriteButtons();
		
		// The detail header goes first and the edit bar second, which makes the edit bar the last
		// header view that the scroll listener watches.
		listView.addHeaderView(detailHeaderView);
		listView.addHeaderView(editBarView);

		// Title bar height in pixels, captured once and used as the line the in-list bar must stay
		// below.
		int titleBarHeight = getResources().getDimensionPixelSize(R.dimen.common_title_bar_height);
		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// the last header view is the in-list bar; show the floating bar once it scrolls under the title
				View triggerView = view.getChildAt(listView.getHeaderViewsCount() - 1);
				if (triggerView != null) {
					// For example, with a 48px title bar, an in-list bar whose top is at 60 while
					// item 0 is still visible hides the fixed copy. At top 30, or after scrolling
					// past item 0, the fixed copy is shown.
					if (triggerView.getTop() >= titleBarHeight && firstVisibleItem < 1) {
						hideFloaterBar();
					} else {
						showFloaterBar();
					}
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
		});
	}

	/**
	 * Also re-applies the favorite state each time the fixed bar appears.
	 */
	private void showFloaterBar() {
		listHeaderContainer.setVisibility(View.VISIBLE);
		updateFavoriteButtons();
	}

	private void hideFloaterBar() {
		listHeaderContainer.setVisibility(View.GONE);
	}

	/**
	 * Listens for playlist changes, playback stop, local cache changes, favorite and cloud-save
	 * results, and purchase results; all of these are handled by changeReceiver.
	 */
	private void registerReceivers() {
		IntentFilter localFilter = new IntentFilter();
        localFilter.addAction("com.zaltatro.android.music.listchanged");
        localFilter.addAction("com.zaltatro.android.music.changeto_stopstate");

        localFilter.addAction("com.zaltatro.viper.action.local_audio_change");
        localFilter.addAction("com.zaltatro.viper.action.cache_complete");
        localFilter.addAction("com.zaltatro.viper.add_net_fav_success");
        localFilter.addAction("com.zaltatro.viper.cloud_music_saved");
        localFilter.addAction("action_music_fees_buy_success");
        localFilter.addAction("android.intent.action.cloudmusic.success");
        localFilter.addAction("com.zaltatro.viper.clear_song_cache");
        BroadcastUtils.registerLocal(changeReceiver, localFilter);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Receivers go first so that no purchase or favorite broadcast is missed during the load,
		// and readArguments must come before requestAlbumData because it creates workHandler.
		registerReceivers();
		readArguments();
		// With no network the refresh bar is shown and nothing is requested until the user taps
		// refresh.
		if (SystemUtils.isNetworkAvailable(getContext())) {
			showLoading();
			requestAlbumData();
		} else {
			showRefresh();
		}
	}
	
	private void readArguments() {
		// The no-argument Handler binds to the calling thread's looper; here that is the main
		// thread, since this runs from onActivityCreated.
		uiHandler = new UiHandler();
		workHandler = new WorkHandler(getWorkLooper());
		Bundle bundle = getArguments();
		// getArguments() must not be null here. Missing keys fall back to Bundle defaults, so a
		// missing "price" becomes 0.0f and a missing "album_id" becomes 0.
		price = bundle.getFloat("price");
		bought = bundle.getBoolean("buy");
		albumId = bundle.getInt("album_id");
	}

	/**
	 * Fills the header, title, adapter, buy button and footer from albumInfo; a null albumInfo
	 * leaves every view unchanged.
	 */
	private void bindAlbumData() {
		if (albumInfo == null) {
			return;
		}
		loadCover();
		
		getTitleDelegate().setTitle(albumInfo.album.getAlbumName());
		
		albumNameText.setText(albumInfo.album.getAlbumName());
		artistNameText.setText(albumInfo.album.getSingerName());
		
		publishCompanyText.setText(getString(R.string.fees_musicmall_publish_company, albumInfo.company));
		publishTimeText.setText(getString(R.string.fees_musicmall_publish_time, albumInfo.publishTime));
		detailMessageText.setText(albumInfo.album.getIntro());
		
		// Posted rather than run inline, so the line count is checked in a later message after the
		// intro text has been set.
		uiHandler.sendEmptyMessage(MSG_SHOW_MSG);
		
		songAdapter.setData(albumInfo.songs);
		songAdapter.notifyDataSetChanged();
		
		updateBuyButton();
		updateSongCount();
		// The footer is added only while the list reports exactly one footer; after it is added
		// the count becomes 2, so a refresh that binds again does not add it twice.
		if (getListDelegate().getListView().getFooterViewsCount() == 1) {
			getListDelegate().addFooterView(footerView, null, false);
		}
	}

	/**
	 * The buyer count and price texts are written first, then the bought or free states overwrite
	 * the button text and disable clicks.
	 */
	private void updateBuyButton() {
		if (buyCount >= 0) {
			buyPersonNumberText.setText(getString(R.string.fees_musicmall_album_buy_number, buyCount));
		}
		if (price >= 0) {
			// The price is divided by 100 before formatting, so for example a price of 250 is
			// passed to FeeChecker.formatPrice as 2.5.
			buyButton.setText(getString(R.string.fees_musicmall_album_buy_button, FeeChecker.formatPrice(price / 100)));
		}
		// Bought takes precedence over free; only when neither holds is the button clickable for
		// buyAlbums.
		if (bought) {
			buyButton.setText(getString(R.string.fees_has_bought));
			buyButton.setBackgroundResource(R.drawable.music_mall_bought_button);
			buyButton.setClickable(false);
		} else if (free) {
			buyButton.setText("免费");
			buyButton.setBackgroundResource(R.drawable.music_mall_bought_button);
			buyButton.setClickable(false);
		} else {
			buyButton.setClickable(true);
		}
	}

	/**
	 * Loads the album image into the portrait view, using a sized URL from
	 * SystemUtils.getImageUrl.
	 */
	private void loadCover() {
		if(albumInfo == null )
			return;
		String albumUrl_small = null;
		// A null image URL leaves albumUrl_small empty, so no load runs and the portrait keeps
		// whatever it already shows.
		if(albumInfo.album.getImageUrl() == null){
			albumUrl_small = "";
		} else {
			albumUrl_small = SystemUtils.getImageUrl(
					getContext(), albumInfo.album.getImageUrl(), 1, true);
		}
		Bitmap bmp = null;
		if (!TextUtils.isEmpty(albumUrl_small)) {
			String albumUrl_md5 = StringUtils.md5(albumUrl_small);
			// The cache key is the cache directory plus StringUtils.md5 of the sized URL, so
			// each URL maps to one cache entry.
			this.imageCacheKey = CommonConstants.IMAGE_CACHE_DIR
					+ albumUrl_md5;
			// Handles both a bitmap returned at once and one delivered later through the callback;
			// when the immediate result is null, the default icon is shown until the callback
			// replaces it.
			bmp = imageLoader.loadBitmap(albumUrl_small,
					imageCacheKey,
					new ImageLoader.BitmapCallback() {

						@Override
						public void onBitmapLoaded(Bitmap bm,
							String byUrl) {
							if (singerPortraitImage != null) {
								singerPortraitImage.setImageBitmap(bm);
							}
						}
					});
			if (bmp != null) {
				if(singerPortraitImage != null){
					singerPortraitImage.setImageBitmap(bmp);
				}
			}
			if(singerPortraitImage != null && bmp == null){
				singerPortraitImage
						.setImageResource(R.drawable.kg_singer_detail_default_icon);
			}
		}
	}

	/**
	 * Fields named listHeader* and barHeader* come from headerRoot, which is the fixed bar that
	 * show/hideFloaterBar toggles, and floater* fields come from floaterRoot, the copy inside the
	 * list. Each button is wired on both copies to the same listener, so either copy behaves the
	 * same.
	 */
	private void bindHeaderBars(View headerRoot, View floaterRoot) {
		listHeaderContainer = headerRoot.findViewById(R.id.common_list_header_container);
		listHeaderContainer.setBackgroundResource(R.drawable.bg_player);
		floaterListHeaderContainer = floaterRoot.findViewById(R.id.common_list_header_container);
		floaterListHeaderContainer.setBackgroundResource(R.drawable.bg_player);
		
		barHeaderBg = listHeaderContainer.findViewById(R.id.common_bar_header_bg);
		favoriteLayout = (LinearLayout) barHeaderBg.findViewById(R.id.common_floater_view_bar_all_favorite);
		favoriteLayout.setOnClickListener(albumClickListener);
		favoriteLayout.setVisibility(View.VISIBLE);
		favoriteImage = (ImageView) barHeaderBg.findViewById(R.id.common_floater_view_bar_all_favorite_imagebutton);
		favoriteText = (TextView) barHeaderBg.findViewById(R.id.common_floater_view_bar_all_favorite_text);
		floaterPlayRandomButton = barHeaderBg.findViewById(R.id.list_common_bar_header_randomplay);
		
		floaterBarHeaderBg = floaterListHeaderContainer.findViewById(R.id.common_bar_header_bg);
		floaterFavoriteLayout = (LinearLayout) floaterBarHeaderBg.findViewById(R.id.common_floater_view_bar_all_favorite);
		floaterFavoriteLayout.setVisibility(View.VISIBLE);
		floaterFavoriteLayout.setOnClickListener(albumClickListener);
		floaterPlayRandomButton2 = floaterBarHeaderBg.findViewById(R.id.list_common_bar_header_randomplay);
		floaterFavoriteImage = (ImageView) floaterBarHeaderBg.findViewById(R.id.common_floater_view_bar_all_favorite_imagebutton);
		floaterFavoriteText = (TextView) floaterBarHeaderBg.findViewById(R.id.common_floater_view_bar_all_favorite_text);
		editModeButton = barHeaderBg.findViewById(R.id.list_common_bar_header_editmode);
		editModeButton.setOnClickListener(barClickListener);
		floaterEditModeButton = floaterBarHeaderBg.findViewById(R.id.list_common_bar_header_editmode);
		floaterEditModeButton.setOnClickListener(barClickListener);
		
		// Only the in-list edit bar is hidden here; enterEditMode and onEditModeExit switch both
		// bars between normal and edit mode.
		editModeBar = listHeaderContainer.findViewById(R.id.common_bar_edit_mode_header_bg);
		editModeBar.setOnClickListener(barClickListener);
		floaterEditModeBar = floaterListHeaderContainer.findViewById(R.id.common_bar_edit_mode_header_bg);
		floaterEditModeBar.setOnClickListener(barClickListener);
		floaterEditModeBar.setVisibility(View.GONE);
		cancelButton = editModeBar.findViewById(R.id.list_common_bar_header_cancel);
		cancelButton.setOnClickListener(barClickListener);
        floaterCancelButton = floaterEditModeBar.findViewById(R.id.list_common_bar_header_cancel);
        floaterCancelButton.setOnClickListener(barClickListener);
		checkboxLayout = editModeBar.findViewById(R.id.common_editmode_bar_checkbox_layout);
		checkboxLayout.setOnClickListener(barClickListener);
		checkBox = (CheckBox) editModeBar.findViewById(R.id.bar_checkbox);
        floaterCheckboxLayout = floaterEditModeBar.findViewById(R.id.common_editmode_bar_checkbox_layout);
        floaterCheckboxLayout.setOnClickListener(barClickListener);
        floaterCheckBox = (CheckBox) floaterEditModeBar.findViewById(R.id.bar_checkbox);
		selectedCountText = (TextView) editModeBar.findViewById(R.id.common_title_count_text);
		floaterSelectedCountText = (TextView) floaterEditModeBar.findViewById(R.id.common_title_count_text);
		// When a play mode delegate exists it takes over both random-play buttons; otherwise
		// barClickListener handles them and calls playAll.
		if (getPlayModeDelegate() != null)
		{
			getPlayModeDelegate().bindModeGroupWithArrow(floaterPlayRandomButton, getSourcePath());
		}
		else
		{
			floaterPlayRandomButton.setOnClickListener(barClickListener);
		}
		if (getPlayModeDelegate() != null)
		{
			getPlayModeDelegate().bindModeGroupWithArrow(floaterPlayRandomButton2, getSourcePath());
		}
		else
		{
			floaterPlayRandomButton2.setOnClickListener(barClickListener);
		}
	}

	/**
	 * Reacts to app-wide broadcasts by refreshing rows, favorite state and purchase state; most
	 * branches read albumInfo only after a null check.
	 */
	private BroadcastReceiver changeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A playlist change only redraws the rows.
			if ("com.zaltatro.android.music.listchanged".equals(action)) {
				notifyDataSetChanged(songAdapter);
			} else if ("com.zaltatro.android.music.changeto_stopstate".equals(action)) {
				String hash = intent
						.getStringExtra("currentplayhashvalue");
				String extname = intent
						.getStringExtra("currentplayextname");
				// The stopped song's hash and extension are passed to the adapter only when both
				// extras are present; the rows are redrawn in either case.
				if (hash != null && extname != null) {
					songAdapter.setHashes(hash, extname);
				}
				notifyDataSetChanged(songAdapter);

			} else if ("com.zaltatro.viper.action.local_audio_change".equals(action)
					|| "com.zaltatro.viper.action.cache_complete".equals(action)
					|| "com.zaltatro.viper.clear_song_cache".equals(action)) {
				// Local file or cache changes re-scan the adapter's songs in place before the
				// redraw.
				ScanUtil.addSongsToList(songAdapter.getDatas(), false);
				songAdapter.notifyDataSetChanged();
			}else if ("com.zaltatro.viper.add_net_fav_success"
					.equals(action)) {
				int playListId = intent.getIntExtra("playlistId",
						0);
				String createName = intent
						.getStringExtra("createUserName");
				int createId = intent.getIntExtra(
						"createListId", 0);
				// A favorite result counts for this page only when the creator name equals the
				// album's singer name and the created id equals the album id; a zero or missing id
				// never matches.
				if (!TextUtils.isEmpty(createName)
						&& createId > 0 && albumInfo != null
						&& createName.equals(albumInfo.album.getSingerName())
						&& createId == albumInfo.album.getAlbumId()) {
					// Any positive playlistId then makes updateFavoriteButtons show the favorited
					// state.
					favoriteCount = playListId;
					albumPlaylistId = playListId;
					updateFavoriteButtons();
				}
			} else if ("com.zaltatro.viper.cloud_music_saved"
					.equals(action)) {
				// After the cloud lists are saved, the playlist state is re-read. If a login
				// started from the favorite button and the album is still not favorited, all songs
				// are added; the waiting flag is cleared either way.
				loadPlaylistState();
				if(waitingForFavorite && favoriteCount <=0){
					addAllToFavorite();
				}
				waitingForFavorite = false;
			} else if ("action_music_fees_buy_success".equals(action)) {
				// 检测是否购买成功
				if (intent.hasExtra("type")) {
					// Each entry is a JSON string; the first entry of type "album" whose id equals
					// this album's id marks it bought and ends the loop, and an unparsable entry
					// is logged and skipped.
					ArrayList<String> result = intent
							.getStringArrayListExtra("RESOURSE_LIST");
					if (result != null && result.size() > 0) {
						for (String songsStr : result) {
							try {
								JSONObject songJson = new JSONObject(
										songsStr);
								if (songJson.has("type")) {
									String type = songJson
											.getString("type");
									if ("album".equals(type)) {
										int albumId = songJson
												.getInt("id");
										if (albumInfo != null && albumId == albumInfo.album
												.getAlbumId()) {
											bought = true;
											updateBuyButton();
											break;
										}
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					// A separate "albums" id array can mark the album free; only the first
					// matching id is used.
					int[] albumIds = intent.getIntArrayExtra("albums");
					if (albumIds != null) {
						for (int id : albumIds) {
							if (albumInfo != null && id == albumInfo.album.getAlbumId()) {
								// free takes the inverse of the isDataFree extra, so a missing
								// extra gives true and shows the free toast.
								free = !intent.getBooleanExtra("isDataFree", false);
								if (free) {
									ToastUtils.show(getActivity(), "本专辑免费");
								}
								updateBuyButton();
								break;
							}
						}
					}
				}
			} else if ("android.intent.action.cloudmusic.success".equals(action)){
			}
		}
	};

	@Override
	public void onDestroyView() {
		// Unregisters the receiver and drops queued messages on both handlers, so no load, price
		// or play-later result reaches the views after they are gone.
		if (imageLoader != null) {
			imageLoader.clearCache();
		}
		BroadcastUtils.unregisterReceiver(changeReceiver);
		if (workHandler != null) {
			workHandler.removeCallbacksAndMessages(null);
		}
		if (uiHandler != null) {
			uiHandler.removeCallbacksAndMessages(null);
		}
		super.onDestroyView();
	}

	private void requestAlbumData() {
		// Removing first leaves at most one pending load when refresh is tapped repeatedly.
		workHandler.removeMessages(MSG_LOAD_DATA);
		workHandler.sendEmptyMessage(MSG_LOAD_DATA);
	}
	
	/**
	 * Applies work-thread results on the thread that created it.
	 */
	private class UiHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages that arrive after the view is destroyed are ignored.
			if (getView() == null) {
				return;
			}
			switch (msg.what) {
			// A null result means the request failed and shows the refresh bar; a non-null one
			// replaces albumInfo and binds it.
			case MSG_LOAD_DATA: {
					AlbumRequest.AlbumInfo loadedInfo = (AlbumRequest.AlbumInfo) msg.obj;
					if (loadedInfo != null) {
						albumInfo = loadedInfo;
						bindAlbumData();
						hideLoadingAndRefresh();
						updateFavoriteButtons();
					} else {
						showRefresh();
					}
					// The price query is queued even after a failed load; WorkHandler then reads
					// the albumInfo field, which stays null when no load has succeeded.
					workHandler.removeMessages(MSG_GET_PRICE);
					workHandler.sendEmptyMessage(MSG_GET_PRICE);
				break;
			}
			case MSG_GET_COMPLETE:
				updateBuyButton();
				break;
			case MSG_SHOW_MSG:
				// Hides the expand button when the intro fits in two lines, then collapses the
				// text to two lines.
				if (detailMessageText.getLineCount() <= 2) {
					detailExpandButton.setVisibility(View.GONE);
				}
				detailMessageText.setMaxLines(2);
				break;
			case MSG_PLAY_LATER:
				// Every queued position is added without playing immediately. If two play-later
				// animations finish, the first message drains both positions and the second finds
				// an empty list.
				Iterator<Integer> itr = pendingPlayPositions.iterator();
				while (itr.hasNext()) {
					int whichOne = itr.next();
					PlaybackServiceUtil.addSong(getApplicationContext(),
							songAdapter.getSong(whichOne), false, getPagePath(),
							getContext().getMusicFeesDelegate());
				}
				pendingPlayPositions.clear();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Blocking network and database work runs here; every result is handed back through uiHandler.
	 */
	private class WorkHandler extends Handler {
		public WorkHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_LOAD_DATA: {
				// The local albumInfo is scoped to this case and passed only through the message,
				// so the field is assigned on the UI thread.
				AlbumRequest request = new AlbumRequest();
				AlbumRequest.AlbumInfo albumInfo = request.requestAlbum(albumId);
				// The playlist id is looked up from the database only while it is still -1; after
				// a favorite broadcast or loadPlaylistState it keeps the value those set.
				if(albumPlaylistId == -1){
					albumPlaylistId = KGPlayListDao.countMusiclibPlaylists(albumId, 2);
				}
				Playlist playlist = KGPlayListDao.getPlaylistById(albumPlaylistId);
				if(playlist != null ){
					favoriteCount = playlist.getCloudId();
				}else{
					playlist = KGPlayListDao.getPlaylistById(albumPlaylistId);
					if(playlist != null){
						favoriteCount = KGPlayListDao.getPlaylistById(albumPlaylistId).getCloudId();
					}
				}
				// Any pending undelivered result is removed before sending, so only the latest
				// load reaches bindAlbumData.
				Message albumMsg = uiHandler.obtainMessage();
				albumMsg.what = MSG_LOAD_DATA;
				albumMsg.obj = albumInfo;
				uiHandler.removeMessages(MSG_LOAD_DATA);
				uiHandler.sendMessage(albumMsg);
				break;
			}
			case MSG_GET_PRICE:
				// This albumInfo is the fragment field, which the UI thread set before it queued
				// MSG_GET_PRICE.
				if (albumInfo != null) {
					ListUtils musicfeesLogic = new ListUtils();
					
					ArrayList<SingerAlbum>albumList = new ArrayList<SingerAlbum>();
					albumList.add(albumInfo.album);
					
					com.zaltatro.common.musicfees.mediastore.entity.MusicFeesResponse entity = 
							musicfeesLogic.queryFees(FeeChecker.toFeeResources(albumList),"","buy",0,0,false);
					if(entity != null){
						List<com.zaltatro.common.musicfees.mediastore.entity.FeeSong>  albumEntityList = entity.getItems();
						if(albumEntityList != null && albumEntityList.size() > 0 && albumEntityList.get(0) != null){
							com.zaltatro.common.musicfees.mediastore.entity.FeeSong priceEntity = albumEntityList.get(0);
							price = priceEntity.getPrice();
							buyCount = priceEntity.getBuyCount();
							// The album counts as free only when FeeChecker says so and the price
							// is zero or less; for example, a price of 300 keeps it paid.
							free = FeeChecker.isFree(priceEntity)
									&& price <= 0;
						}
					}
					
					// The button is updated after each query, so price and buyer count appear
					// before the bought state is known.
					uiHandler.sendEmptyMessage(MSG_GET_COMPLETE);
					
					
					// The second query passes this page's source path and is used only for the
					// bought flag.
					entity = 
							musicfeesLogic.queryFees(FeeChecker.toFeeResources(albumList), getSourcePath(), "buy", 0, 0, false);
					if(entity != null){
						List<com.zaltatro.common.musicfees.mediastore.entity.FeeSong>  albumEntityList = entity.getItems();
						if(albumEntityList != null && albumEntityList.size() > 0 && albumEntityList.get(0) != null){
							com.zaltatro.common.musicfees.mediastore.entity.FeeSong priceEntity = albumEntityList.get(0);
							// Only getBuy() == 1 counts as bought; any other value clears the
							// flag.
							bought = priceEntity.getBuy() == 1;
						}
					}
					
					uiHandler.sendEmptyMessage(MSG_GET_COMPLETE);
				}
				break;
			case MSG_PLAY_ALL:
				// Plays the snapshot that playAll stored in songs, starting at index 0.
				PlaybackServiceUtil.playAll(getApplicationContext(), songs, 0, -3L,
						getPagePath(), getContext().getMusicFeesDelegate());
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * The snapshot written by playAll on the UI thread and read by the MSG_PLAY_ALL case on the
	 * work thread.
	 */
	private KGSong[] songs;
	private String imageCacheKey;
	private ImageLoader imageLoader;
	private SongListAdapter songAdapter;
	/**
	 * These codes are sent only to workHandler. They share values with MSG_SHOW_MSG and
	 * MSG_GET_COMPLETE, which are sent only to uiHandler, so each handler's switch keeps them
	 * apart.
	 */
	private static final int MSG_GET_PRICE = 3;
	private static final int MSG_PLAY_ALL = 2;
	/**
	 * Handles the header views and the favorite buttons; the artist and buy cases read albumInfo,
	 * so they expect a loaded album.
	 */
	private OnClickListener albumClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.album_artist_name:
				// Opens the singer page with the singer name as both title and search key, only
				// when a network is available.
				if(DisplayUtils.checkNetworkAvailable(getContext())){
					Bundle args = new Bundle();
					args.putString("title_key", albumInfo.album.getSingerName());
					args.putInt("title_type_key", 2);
					args.putString("singer_search", albumInfo.album.getSingerName());
					FragmentLauncher.startFragment(SingerDetailFragment.class, args);
				}
				break;
			case R.id.album_buy_button:
				// Starts a purchase of this single album; the result comes back as the buy-success
				// broadcast.
				PlaybackServiceUtil.buyAlbums(new SingerAlbum[]{albumInfo.album}, getContext().getMusicFeesDelegate());
				break;
			case R.id.btn_refresh:
				// Same path as the first load: show loading and queue a request, or show the
				// refresh bar again when offline.
				if(DisplayUtils.checkNetworkAvailable(getContext())){
					showLoading();
					requestAlbumData();
				} else {
					showRefresh();
				}
				break;
			case R.id.common_floater_view_bar_all_favorite:
				// A user id of 0 is treated as not logged in.
				if(UserVipHelper.getUserId() == 0){
					KGSystemUtil.startLoginFragment(getContext(), true,false);
					
					BackgroundServiceUtil.trackTask(new EasyTraceTask(
							getApplicationContext(), EasyTraceIds.FAVORITE_LOGIN)
							.setSource(getSourcePath()));
					
					// add the album to favorites once login has saved the cloud lists
					waitingForFavorite = true;
				}else{
					addAllToFavorite();
				}
				break;
			case R.id.detail_message_group_button:
				// Toggles the intro between unlimited lines and two lines and swaps the arrow
				// icon.
				if(!detailExpanded){
					detailExpandButton.setImageResource(R.drawable.kg_group_arrow_down);
					detailMessageText.setMaxLines(Integer.MAX_VALUE);
					detailExpanded = true;
				} else {
					detailExpandButton.setImageResource(R.drawable.kg_group_arrow_up);
					detailMessageText.setMaxLines(2);
					detailExpanded = false;
				}
				break;
			case R.id.play_button:
				// Falls through into default, which only breaks.
				playAll();
			default:
				break;
			}
		}
	};
	
	/**
	 * The loading and refresh bars are shown one at a time; hideLoadingAndRefresh clears both once
	 * data is bound.
	 */
	private void showLoading() {
		loadingBar.setVisibility(View.VISIBLE);
		refreshBar.setVisibility(View.GONE);
	}

	private void showRefresh() {
		refreshBar.setVisibility(View.VISIBLE);
		loadingBar.setVisibility(View.GONE);
	}

	private void hideLoadingAndRefresh() {
		refreshBar.setVisibility(View.GONE);
		loadingBar.setVisibility(View.GONE);
	}
	
	/**
	 * Sends the album's singer and album identity with all adapter songs to the cloud playlist
	 * manager; an empty list only shows a toast.
	 */
	protected void addAllToFavorite(){
		if(songAdapter != null && songAdapter.getCount() > 0){
			CloudPlaylistManager.getInstance().favoriteAlbumSongs(
					albumInfo.album.getSingerName(),albumInfo.album.getSingerId(),
							albumInfo.album.getAlbumName(),(int)albumInfo.album.getAlbumId(), getContext(),songAdapter.getDatas(),getContext().getMusicFeesDelegate()
						);
		} else {
			showToast(R.string.all_favorite_song_is_empty);
		}
	}
	/**
	 * Set when the favorite button forces a login; it is read and cleared by the cloud-saved
	 * broadcast.
	 */
	private boolean waitingForFavorite;
	/**
	 * Holds a playlist cloud id or a broadcast playlist id; updateFavoriteButtons treats any
	 * positive value as already favorited.
	 */
	private int favoriteCount;
	/**
	 * -1 means not yet looked up, which makes WorkHandler query the database for it on the next
	 * load.
	 */
	private int albumPlaylistId = -1;

	/**
	 * Re-reads this user's playlist for the album and takes its cloud id. When no playlist is
	 * found, favoriteCount keeps its previous value.
	 */
	private void loadPlaylistState() {
		if(albumInfo == null){
			return;
		}
		albumPlaylistId = KGPlayListDao.getPlaylistIdByUserAlbum(
				UserVipHelper.getUserId(), (int) albumInfo.album.getAlbumId());
		Playlist playlist = KGPlayListDao.getPlaylistById(albumPlaylistId);
		if(playlist != null){
			favoriteCount = playlist.getCloudId();
		}
		updateFavoriteButtons();
	}

	/**
	 * Applies the same favorite state to both bar copies, so they never disagree.
	 */
	private void updateFavoriteButtons() {
		favoriteLayout.setVisibility(View.VISIBLE);
		floaterFavoriteLayout.setVisibility(View.VISIBLE);
		// Favorited needs both a positive favoriteCount and a logged-in user; in that case the
		// text replaces the icon and clicks are disabled.
		if (favoriteCount > 0 && UserVipHelper.getUserId() > 0) {
			favoriteLayout.setClickable(false);
			favoriteLayout.setVisibility(View.VISIBLE);
			favoriteImage.setVisibility(View.GONE);
			favoriteText.setVisibility(View.VISIBLE);
			floaterFavoriteLayout.setClickable(false);
			floaterFavoriteImage.setVisibility(View.GONE);
			floaterFavoriteText.setVisibility(View.VISIBLE);
		} else {
			favoriteLayout.setClickable(true);
			favoriteImage.setVisibility(View.VISIBLE);
			favoriteText.setVisibility(View.GONE);
			floaterFavoriteLayout.setClickable(true);
			floaterFavoriteImage.setVisibility(View.VISIBLE);
			floaterFavoriteText.setVisibility(View.GONE);
		}
	}

	/**
	 * Writes the song count of albumInfo.songs into the footer, so albumInfo must already be set.
	 */
	private void updateSongCount() {
		TextView listSizeText = (TextView) footerView.findViewById(R.id.list_size_text);
		listSizeText.setText("共有" + albumInfo.songs.size() + "首歌曲");
	}

	/**
	 * Snapshots the adapter's songs into the field that the work thread reads for MSG_PLAY_ALL.
	 */
	private void playAll() {
		songs = songAdapter.getSongArray();
		// An empty array shows a toast and queues nothing.
		if (songs != null && songs.length == 0) {
			showToast(R.string.emptyplaylist);
			return;
		}
		workHandler.removeMessages(MSG_PLAY_ALL);
		workHandler.sendEmptyMessage(MSG_PLAY_ALL);
	}
	/**
	 * Mirrors edit-mode state from the delegate onto both bar copies, checking each view for null.
	 */
	EditModeDelegate.EditModeCallback editModeCallback = new EditModeDelegate.EditModeCallback() {

		@Override
		public void onTitleChanged(String count) {
			if (floaterSelectedCountText != null) {
				floaterSelectedCountText.setText(count);
			}
			if (selectedCountText != null) {
				selectedCountText.setText(count);
			}
		}

		@Override
		public void onAllCheckedChanged(boolean flag) {
			if (checkBox != null) {
				checkBox.setChecked(flag);
			}
			if (floaterCheckBox != null) {
				floaterCheckBox.setChecked(flag);
			}
		}

		@Override
		public void onCheckToggled() {
			if (checkBox != null) {
				// Both checkboxes follow whether every item is selected after a single toggle.
				checkBox.setChecked(getEditModeDelegate().isAllSelected());
			}
			if (floaterCheckBox != null) {
				floaterCheckBox.setChecked(getEditModeDelegate().isAllSelected());
			}
		}

		@Override
		public void onEditModeExit() {
			// Restores the normal bars on both copies and unchecks the select-all boxes.
			if (floaterEditModeBar != null)
				floaterEditModeBar.setVisibility(View.GONE);
			if (editModeBar != null)
				editModeBar.setVisibility(View.GONE);
			if (barHeaderBg != null)
				barHeaderBg.setVisibility(View.VISIBLE);
			if (floaterBarHeaderBg != null)
				floaterBarHeaderBg.setVisibility(View.VISIBLE);
			if (checkBox != null)
				checkBox.setChecked(false);
			if (floaterCheckBox != null)
				floaterCheckBox.setChecked(false);
		}

		@Override
		public void downloadMusicWithSelector(KGSong[] songs, String path) {
		}
	};
	/**
	 * Handles bar buttons from both copies; every click is reported with the page source before it
	 * is dispatched.
	 */
	private OnClickListener barClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			int viewId = view.getId();
			com.zaltatro.framework.statistics.easytrace.task.ClickEventTrace.reportHeaderSource(view.getId(), getContext(), getSourcePath());
			if (viewId == R.id.list_common_bar_header_editmode) {
				enterEditMode(true);
			} else if (viewId == R.id.list_common_bar_header_cancel) {
				// Cancel and select-all do nothing unless the delegate is currently editing.
				if (getEditModeDelegate() != null && getEditModeDelegate().isEditing()) {
					getEditModeDelegate().exitEditMode();
				}
			} else if (viewId == R.id.common_editmode_bar_checkbox_layout) {
				if (getEditModeDelegate() != null && getEditModeDelegate().isEditing()) {
					getEditModeDelegate().onSelectAllClick();
				}
			} else if (viewId == R.id.list_common_bar_header_randomplay) {
				// Reached only when no play mode delegate took over the random-play button.
				playAll();
			}
		}
	};
	/**
	 * Index of the song last started or toggled from a row click.
	 */
	private int playingPosition;
	/**
	 * Row clicks use list positions, which include header views, while menu clicks pass adapter
	 * positions.
	 */
	ListDelegate.ListDelegateCallback listItemCallback = new ListDelegate.ListDelegateCallback() {
		@Override
		public void onItemClick(ListView parent, final View clickedView, int position, final long id) {

			boolean isNetworkAvailable = SystemUtils.isNetworkAvailable(getApplicationContext());
			boolean isLogin = com.zaltatro.android.app.login.LoginManager.isLoggedIn();
			// Only offline or logged-out clicks are checked first: pausing the current song is
			// still allowed, but a song that is not free and has no local copy in the preferred
			// quality is blocked.
			if (!isNetworkAvailable || !isLogin) {
				// With only the two headers added in initViews, list position 2 maps to song index
				// 0.
				int songIndex = position - parent.getHeaderViewsCount();
				if (songIndex < songAdapter.getCount()) {
					KGSong music = songAdapter.getSong(songIndex);
					// Pausing the song that is already playing ends the click here, before any
					// quality check.
					if (PlaybackServiceUtil.isCurrentSong(music)) {
						if (PlaybackServiceUtil.isPlaying()) {
							PlaybackServiceUtil.pause();
							return;
						}
					}
					boolean isFree = music.isFree();
					// A result of -1 from checkQualityAvailable blocks the song; the no-network
					// toast takes priority over the login tip.
					if (LocalSongDao.checkQualityAvailable(music, AudioPlaybackUtils.getPreferredQuality(getApplicationContext())) == -1 && !isFree)
					{
						if (!isNetworkAvailable)
						{
							showToast(R.string.no_network);
							return;
						}
						if (!isLogin)
						{
							SystemUtils.showLoginTip(getContext());
							return;
						}
					}
					
				}
			}
			// Recomputed here because the block above runs only for offline or logged-out clicks.
			int songIndex = position - parent.getHeaderViewsCount();
			if (songIndex < songAdapter.getCount()) {
				final int _songIndex = songIndex;
				KGSong song = songAdapter.getSong(songIndex);
				notifyDataSetChanged(songAdapter);
				// Clicking the current song toggles between pause and play without restarting it.
				if (PlaybackServiceUtil.isCurrentSong(song)) {
					if (PlaybackServiceUtil.isPlaying()) {
						PlaybackServiceUtil.pause();
					}
					else {
						PlaybackServiceUtil.play();
					}
					playingPosition = _songIndex;
				} else if (playingPosition == _songIndex && PlaybackServiceUtil.isCurrentSong(song)) {
					View v = parent.getChildAt(_songIndex - parent.getFirstVisiblePosition() + parent.getHeaderViewsCount());
					final View view = v == null ? clickedView : v;
					FlyAnimationUtil.flyFromViewPosition(getApplicationContext(), view, new FlyAnimationUtil.AnimationCallback() {
						@Override
						public void onAnimationFinished() {
							PlaybackServiceUtil.play();
						}
					});
				} else {
					// A different song moves the progress indicator from the last clicked row to
					// this one. The row is found among visible children, so a row that is scrolled
					// away yields null and is skipped.
					View lastClicked = parent.getChildAt(lastClickedPosition - parent.getFirstVisiblePosition() + parent.getHeaderViewsCount());
					if (lastClicked != null && lastClicked.findViewById(android.R.id.progress) != null) {
						lastClicked.findViewById(android.R.id.progress).setVisibility(View.INVISIBLE);
					}
					if (clickedView.findViewById(android.R.id.progress) != null) {
						clickedView.findViewById(android.R.id.progress).setVisibility(View.VISIBLE);
					}
					lastClickedPosition = _songIndex;
					if (song != null) {
						// The child index is the song index minus the first visible position plus
						// the header count; with 2 headers, first visible 0 and song 3, it is
						// child 5. The clicked view is used when that child is absent.
						View v = parent.getChildAt(_songIndex - parent.getFirstVisiblePosition() + parent.getHeaderViewsCount());
						final View view = v == null ? clickedView : v;
						FlyAnimationUtil.flyFromViewPosition(getApplicationContext(), view, new FlyAnimationUtil.AnimationCallback() {
							@Override
							public void onAnimationFinished() {
								// After the animation, the whole current list is played starting
								// at the clicked index, and a play statistic for that song is
								// tracked first.
								KGSong[] songs = songAdapter.getSongArray();
								if (songs != null && songs.length > 0) {
									KGSong[] kgSongs = {songs[_songIndex]};
									BackgroundServiceUtil.trackTask(StatisticsTaskFactory.createPlayTask(kgSongs[0].getHashValue(), "", kgSongs[0].getExtName()));
									PlaybackServiceUtil.playAll(getContext(), songs, _songIndex, -3, getPagePath(), getContext().getMusicFeesDelegate());
								}
							}
						});
						playingPosition = _songIndex;
					}
				}
				// Tracked for every click on a song row, including pause and resume.
				BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.ALBUM_SONG_PLAY));
			}
		}

		@Override
		public void onItemSelected(int position) {

		}

		@Override
		public boolean isItemClickable(int position) {
			return true;
		}

		@Override
		public void onMenuItemClick(MenuItem item, int position, View anchor) {
			// position is used directly as the adapter index here, unlike onItemClick.
			com.zaltatro.framework.statistics.easytrace.task.ClickEventTrace.reportMenuSource(item.getItemId(), getApplicationContext(), getSourcePath());
			int action = item.getItemId();
			if (action == R.id.pop_rightmenu_addto) {
				KGSong tempSong = songAdapter.getSong(position);
				KGSystemUtil.addToPlayList(getContext(), tempSong, -1,"MusicStoreAlbumFragment");
			} 
			else if (action == R.id.pop_rightmenu_shareto) {
				// Sharing requires both a network and a login, and returns early with a toast or
				// the login tip otherwise.
				if(!SystemUtils.isNetworkAvailable(getApplicationContext())){
					showToast(R.string.no_network);
					return;
				}
				if (!com.zaltatro.android.app.login.LoginManager.isLoggedIn()) {
					SystemUtils.showLoginTip(getContext());
					return;
				}
				ShareSong tempSong = ShareSong.fromSong(songAdapter.getSong(position));
				tempSong.statSource = "14";
				tempSong.statExtra = "1";
				ShareHelper.shareSongTo(getContext(), tempSong, null);
			} else if (action == R.id.pop_rightmenu_download || action == R.id.pop_rightmenu_single_buy || action == R.id.pop_rightmenu_download_fee) {
				KGSong song = songAdapter.getSong(position);
				
				// The three download actions share one path; only single-buy passes needBuy as
				// true.
				boolean needBuy = false;
				
				if(action == R.id.pop_rightmenu_single_buy){
					needBuy = true;
				}
				if (song != null) {
					// Every download goes to the same default folder resolved by SDcardManager.
					String path = SDcardManager.resolvePath(
							"/viper/down_c/default/");
					downloadMusicWithSelector(song, path, needBuy);
					BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.ALBUM_SONG_DOWNLOAD));
				}
			} else if (action == R.id.pop_rightmenu_playlater) {
				// The position is queued before the animation, and MSG_PLAY_LATER adds it once the
				// animation finishes.
				pendingPlayPositions.add(position);
				FlyAnimationUtil.flyInToPlaylist(getApplicationContext(), anchor, new FlyAnimationUtil.AnimationCallback() {
					@Override
					public void onAnimationFinished() {
						uiHandler.sendEmptyMessage(MSG_PLAY_LATER);
						BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.ALBUM_SONG_PLAY_LATER));
					}
				});
			} else if (action == R.id.pop_rightmenu_play) {
				// The same addSong call as play later, but with true in place of false.
				PlaybackServiceUtil.addSong(getApplicationContext(), songAdapter.getSong(position), true, getPagePath(), getContext().getMusicFeesDelegate());
			} else if (action == R.id.pop_rightmenu_info) {
				KGMusic music = (KGMusic) songAdapter.getSong(position).getMusic();
				ConfirmDialogHelper.showScannedMusicConfirmDialog(music, (DelegateFragment) MusicStoreAlbumFragment.this);
			} else if (action == R.id.pop_rightmenu_match_mv) {
				// Hands the whole song list to MvPlaybackHelper starting at the chosen position.
				new MvPlaybackHelper(MusicStoreAlbumFragment.this).playSongs(songAdapter.getDatas(), getSourcePath(), position, 2);
			}
		}
	};

	@Override
	protected boolean isFromMusicStore() {
		return true;
	}

	@Override
	public boolean hasMenu() {
		return false;
	}

	/**
	 * Edit mode starts only when the adapter has songs; otherwise a toast is shown.
	 */
	protected void enterEditMode(boolean isFullEidt) {
		if (songAdapter != null && songAdapter.getCount() > 0) {
			barHeaderBg.setVisibility(View.GONE);
			editModeBar.setVisibility(View.VISIBLE);
			floaterBarHeaderBg.setVisibility(View.GONE);
			floaterEditModeBar.setVisibility(View.VISIBLE);
			floaterSelectedCountText.setVisibility(View.VISIBLE);
			selectedCountText.setVisibility(View.VISIBLE);

			// The delegate is given source type 4 and this page's source path, then bound to the
			// adapter and list so that selections map to songs.
			getEditModeDelegate().setSourceType(4);
			getEditModeDelegate().setSource(getSourcePath());
			getEditModeDelegate().bindAdapter(songAdapter, getListDelegate().getListView());
		} else {
			showToast(
					com.zaltatro.viper.R.string.to_editmode_song_is_empty);
		}
	}
	@Override
	public int getThisPage() {
		return 31;
	}
}
