/*
 * Builds and drives the collapsible header of a playlist detail screen. It inflates the header
 * layout, sizes it from the status bar height plus 400dp, scales the cover cluster to the screen
 * width, and feeds scroll offsets to a TitleAlphaHelper. Content comes from the owning fragment
 * through refreshInfo (title, creator, main cover, first intro line), updatePlayCount (load
 * results) and loadCovers (two small covers picked from the songs). Clicks on the cover, title,
 * count or intro open a detail dialog with the cover and a darkened backdrop; these bitmaps are
 * built off the main thread and then cached in fields. Play-all runs a fly animation from the
 * clicked view, then queues the adapter's songs on a worker task and records the playlist as
 * recently played.
 */
package com.zaltatro.android.netmusic.bills.special.superior.ui.header;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.core.util.Pair;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zaltatro.android.common.entity.AlbumItem;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.FlyAnimationUtil;
import com.zaltatro.android.common.widget.scroll.TitleAlphaHelper;
import com.zaltatro.android.common.widget.scroll.alpha.DefaultTitleAlphaListener;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.netmusic.bills.bitmap.ThumbBitmapHolder;
import com.zaltatro.android.netmusic.bills.format.NumberFormatUtils;
import com.zaltatro.android.netmusic.bills.special.superior.b.SpecialDetailDialog;
import com.zaltatro.android.netmusic.bills.special.superior.controller.SpecialDetailLoader;
import com.zaltatro.android.netmusic.bills.special.superior.util.SuperiorImageHelper;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.ipcheck.IpCheckHelper;
import com.zaltatro.common.player.manager.PlayMode;
import com.zaltatro.common.utils.BitmapUtils3;
import com.zaltatro.common.utils.CommonUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceInfoUtils;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.framework.database.PlaylistDao;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.service.PlayKeyCache;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.hw.app.util.SimpleSubscriber;
import com.zaltatro.uilib.widget.imageview.KGUIImageView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import com.zaltatro.viper.R;

public class SpecialHeadView
{

	private final TitleAlphaHelper scrollHelper   = new TitleAlphaHelper();
	private       FrameLayout      coverLayout;
	private final SpecialDetailFragment detailFragment;
	/**
	 * Factor applied to every child of the cover frame; set once in adjustCoverSizes and capped at
	 * 2.
	 */
	private float coverScale = 1;
	private View            headerView;
	private TextView        titleView, authorView, playCountView, introView;
	/**
	 * headerHeight starts as the status bar height plus 400dp; checkHeightChanged replaces it with
	 * the measured height, which then drives getScrollRange and getScrollOffset.
	 */
	private int             statusBarHeight, headerHeight;
	private ImageView       mainCoverView, subCoverView1, subCoverView2;
	/**
	 * Non-null while the dialog bitmaps load, which makes repeated clicks wait for that load;
	 * success and error both clear it.
	 */
	private Subscription    loadSubscription;
	/**
	 * Dialog bitmaps from a finished load, reused on later clicks as long as neither has been
	 * recycled.
	 */
	protected Bitmap coverBitmap, blurBitmap;
	/**
	 * Last play count from updatePlayCount, handed to the dialog; 0 until a count result arrives.
	 */
	private long    playCount     = 0;
	/**
	 * Second value given to SpecialDetailDialog.setCounts; stays 0 until updatePlayCount sets it.
	 */
	private long    coverSpecialId;

	public SpecialHeadView(SpecialDetailFragment detailFragment)
	{
		this.detailFragment = detailFragment;
		// Order matters: initSize must set headerHeight before setupScroll reads it, and initViews
		// must inflate headerView before bindClicks, setupScroll and adjustCoverSizes reach its
		// children.
		initSize();
		initViews();
		bindClicks();
		setupScroll();
		adjustCoverSizes();
	}

	protected void initSize()
	{
		statusBarHeight = DisplayUtils.getStatusBarHeight(KGCommonApplication.getContext());
		// Example: a 24px status bar at density 3 gives 1200 + 24 = 1224px.
		headerHeight = DisplayUtils.dip2px(400.0F) + statusBarHeight;
	}

	private void initViews()
	{
		// Inflated with a null parent, so the root's XML layout params are not applied until the
		// caller adds getHeaderView() to a container.
		headerView = detailFragment.getLayoutInflater().inflate(R.layout.kg_superior_special_head2, null);
		DisplayUtils.setStatusBarHeight(findView(R.id.v_statusbar), getContext());
		titleView = (TextView) headerView.findViewById(R.id.tv_special_title);
		authorView = (TextView) headerView.findViewById(R.id.tv_author);
		playCountView = (TextView) headerView.findViewById(R.id.tv_play_count);
		introView = (TextView) headerView.findViewById(R.id.tv_intro);

		mainCoverView = (ImageView) headerView.findViewById(R.id.iv_cover0);
		subCoverView1 = (ImageView) headerView.findViewById(R.id.iv_cover1);
		subCoverView2 = (ImageView) headerView.findViewById(R.id.iv_cover2);

		coverLayout = findView(R.id.fl_special_cover);
	}

	private void bindClicks()
	{
		final View.OnClickListener clickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onCoverClick();
			}
		};
		coverLayout.setOnClickListener(clickListener);
		titleView.setOnClickListener(clickListener);
		playCountView.setOnClickListener(clickListener);
		introView.setOnClickListener(clickListener);
		coverLayout.setOnClickListener(clickListener);
	}

	public void refreshInfo()
	{
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(detailFragment.getPlaylistName());
		authorView.setText(getCreatorName());
		// loadCover also posts the decoded bitmap on EventBus, so each refresh sends a new
		// thumbnail.
		loadCover(DisplayUtils.getSizedImageUrl(getContext(), detailFragment.getPlaylistImageUrl(), 1, false));
		updateIntro();
	}

	public void updatePlayCount(SpecialDetailLoader.LoadResult result)
	{
		// A null result leaves both counts and the count view unchanged.
		if (result == null)
		{
			return;
		}
		// Only a user result with status 1 sets the collect count that is passed to the dialog.
		if (result.userResult != null && result.userResult.status == 1)
		{
			coverSpecialId = result.userResult.totalCount;
		}
		if (result.countResult != null)
		{
			playCount = result.countResult.times;
			// A count of 0 or less leaves the view as it was, so it stays hidden unless an earlier
			// positive count showed it.
			if (playCount > 0)
			{
				playCountView.setVisibility(View.VISIBLE);
				playCountView.setText(getContext().getString(R.string.hw_viper_play_count_format, NumberFormatUtils.formatCountWithUnit(playCount)));
			}
		}
	}

	public void loadCovers(List<KGMusicForUI> songs)
	{
		List<KGMusicForUI> songs1 = new ArrayList<>();
		Set<Object> audioIds = new HashSet<>();
		// First pass collects songs for which FeeChecker.hasBit4AndBit1Fee is false, keeping their
		// order and remembering their audio ids.
		for (int i = 0; i < songs.size(); i++)
		{
			KGMusicForUI song = songs.get(i);
			boolean isNormal = FeeChecker.hasBit4AndBit1Fee(song.getFeeInfo());
			if (!isNormal)
			{
				audioIds.add(song.getAudioId());
				songs1.add(song);
			}
		}
		// Second pass appends the rest in order, skipping any audio id already taken. Example: [A
		// normal, B not, C normal] becomes [B, A, C]; a normal song sharing an id with B is
		// dropped.
		for (int i = 0; i < songs.size(); i++)
		{
			KGMusicForUI song = songs.get(i);
			if (!audioIds.contains(song.getAudioId())) songs1.add(song);
		}
		songs = songs1;
		// An empty list leaves both small covers untouched; a single song fills only the first,
		// loaded at 480px, while the second uses 360px.
		if (songs.isEmpty()) return;
		KGMusicForUI song0 = songs.get(0);
		Glide.with(getContext())
				.load(StringUtils.getSizedImageUrl(song0.getAlbumImageUrl(), 480))
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.viper_special_default_bg2).error(R.drawable.viper_special_default_bg2)
				.into(subCoverView1);
		if (songs.size() < 2) return;
		KGMusicForUI song1 = songs.get(1);
		Glide.with(getContext())
				.load(StringUtils.getSizedImageUrl(song1.getAlbumImageUrl(), 360))
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.viper_special_default_bg2).error(R.drawable.viper_special_default_bg2)
				.into(subCoverView2);
	}


	protected void loadCover(String imgurl)
	{
		Glide.with(getContext())
				.load(imgurl).asBitmap()
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.viper_special_default_bg2).error(R.drawable.viper_special_default_bg2)
				.listener(new RequestListener<String, Bitmap>()
				{
					@Override
					public boolean onResourceReady(Bitmap bitmap, String s, Target<Bitmap> k, boolean b, boolean b1)
					{
						// Posts each decoded bitmap as a ThumbBitmapHolder on the default
						// EventBus; returning false in both callbacks lets Glide still set the
						// image or the error drawable.
						if (bitmap != null) EventBus.getDefault().post(new ThumbBitmapHolder(bitmap));
						return false;
					}

					@Override
					public boolean onException(Exception e, String s, Target<Bitmap> k, boolean b)
					{
						return false;
					}
				})
				.into(mainCoverView);
	}

	private void updateIntro()
	{
		// Without a playlist the intro view keeps whatever visibility the layout gave it.
		if (detailFragment == null || !detailFragment.hasPlaylist()) return;
		String intro = detailFragment.getPlaylistIntroduction();
		introView.setVisibility(View.VISIBLE);
		if (TextUtils.isEmpty(intro))
		{
			// An empty or null intro shows a fixed placeholder text.
			introView.setText("暂无歌单简介");
		} else
		{
			// Only the first line shows: "Great mix\nNotes" displays as "Great mix".
			int index = intro.indexOf("\n");
			if (index == -1)
			{
				introView.setText(intro);
			} else
			{
				introView.setText(intro.substring(0, index));
			}
		}
	}

	private void showBlurDialog(Bitmap coverBitmap, Bitmap blurBitmap)
	{
		SpecialDetailDialog dialog;
		// A new dialog is built on each call, carrying the current playCount and coverSpecialId.
		dialog = new SpecialDetailDialog(detailFragment, detailFragment.getPlaylist(), false, coverBitmap, blurBitmap);
		dialog.setCounts(playCount, coverSpecialId);
		dialog.initWindow();
		dialog.show();
	}

	private void onCoverClick()
	{
		if (!detailFragment.hasPlaylist()) return;
		// Both cached bitmaps must exist and be unrecycled to skip loading; if either was
		// recycled, both are reloaded.
		if (coverBitmap != null && !coverBitmap.isRecycled() && blurBitmap != null && !blurBitmap.isRecycled())
		{
			showBlurDialog(coverBitmap, blurBitmap);
			return;
		}
		// While a load is in flight, further clicks do nothing; that load opens the dialog once it
		// ends.
		if (loadSubscription != null) return;
		loadSubscription = Observable.create(new Observable.OnSubscribe()
		{
			@Override
			public void call(Object o)
			{
				loadBlurBitmaps((Subscriber) o);
			}

			public void loadBlurBitmaps(Subscriber<? super Pair<Bitmap, Bitmap>> subscriber)
			{
				try
				{
					String imgurl = DisplayUtils.getSizedImageUrl(getContext(), detailFragment.getPlaylistImageUrl(), 1, false);
					// Runs on an io thread (subscribeOn below), so Glide's blocking get() is
					// allowed; MIN_VALUE for both sizes asks Glide 3 for the original size.
					Bitmap coverBitmap = Glide.with(getContext()).load(imgurl).asBitmap()
							.into(Integer.MIN_VALUE, Integer.MIN_VALUE).get();

					int screenWidth = DeviceUtils.getScreenWidth(getContext());
					int specialHeight = headerHeight;

					int blurWidth, blurHeight;
					// Scales the cover to screen width by header height; a null result or a zero
					// size throws, which reaches onError and shows default images.
					Bitmap cropBitmap = SuperiorImageHelper.scaleBitmap(getContext(), coverBitmap, screenWidth, specialHeight);
					if (cropBitmap == null) throw new IllegalStateException("scaled cover is null");
					blurWidth = cropBitmap.getWidth();
					blurHeight = cropBitmap.getHeight() * headerHeight / specialHeight;
					if (blurWidth <= 0 || blurHeight <= 0 || screenWidth <= 0) throw new IllegalStateException("scaled cover has no size");
					Bitmap blurBitmap = BitmapUtils3.clip(cropBitmap, 0, 0, blurWidth, blurHeight);
					// 0x66 alpha black, about 40% opacity, sized to the screen width and the
					// clipped height, then merged over the clipped cover.
					Bitmap blackBitmap = BitmapUtils3.createColorBitmap(Color.parseColor("#66000000"), screenWidth, blurHeight);
					Bitmap blackBlurBitmap = SuperiorImageHelper.mergeBitmaps(blurBitmap, blackBitmap);
					// The clip and the overlay are recycled once merged; only the cover and the
					// merged bitmap leave this method.
					blurBitmap.recycle();
					blackBitmap.recycle();
					subscriber.onNext(Pair.create(coverBitmap, blackBlurBitmap));
					subscriber.onCompleted();
				} catch (Exception e)
				{
					// Any exception, including a failed Glide load, ends in onError on the main
					// thread.
					subscriber.onError(e);
				}
			}
		})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new SimpleSubscriber()
				{
					@Override
					public void onNext(Object l)
					{
						Pair<Bitmap, Bitmap> pair = (Pair<Bitmap, Bitmap>) l;

						super.onNext(pair);
						// Cached before showing, so the next click reuses them without loading.
						coverBitmap = pair.first;
						blurBitmap = pair.second;
						loadSubscription = null;
						showBlurDialog(pair.first, pair.second);
					}

					@Override
					public void onError(Throwable e)
					{
						super.onError(e);
						loadSubscription = null;
						// On failure the dialog still opens, with the default background decoded
						// for both images; these are not cached, so the next click tries the load
						// again.
						showBlurDialog(
								BitmapFactory.decodeResource(getContext().getResources(), R.drawable.viper_special_default_bg2),
								BitmapFactory.decodeResource(getContext().getResources(), R.drawable.viper_special_default_bg2));
					}
				});
	}

	/*
	 * 滚动逻辑
	 */
	protected void setupScroll()
	{
		final View scrollBar = headerView;
		// The scroll range leaves out the status bar; e.g. 1224 - 24 = 1200px.
		scrollHelper.setScrollRange(headerHeight - statusBarHeight);
		scrollHelper.setTargetView(scrollBar);
		scrollHelper.setEffect(new DefaultTitleAlphaListener());
	}

	private void adjustCoverSizes()
	{
		// coverScale = 460/720 × screen width / px of 230dp. Example: 1080px at density 3 gives
		// 690 / 690 = 1.0; 1440px at density 2 gives 920 / 460 = 2.0, the cap.
		coverScale = 460f * DeviceInfoUtils.getScreenWidth(getContext()) / 720f / DisplayUtils.dip2px(230.0F);
		if (coverScale > 2)
			coverScale = 2;
		FrameLayout parent = findView(R.id.fl_special_cover);
		for (int i = 0; i < parent.getChildCount(); i++)
		{
			View child = parent.getChildAt(i);
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) child.getLayoutParams();
			// Each compound assignment multiplies as float and truncates back to int; e.g. a 301px
			// width at scale 1.5 becomes 451.
			layoutParams.width *= coverScale;
			layoutParams.height *= coverScale;
			layoutParams.leftMargin *= coverScale;
			layoutParams.topMargin *= coverScale;
			layoutParams.bottomMargin *= coverScale;
			layoutParams.rightMargin *= coverScale;
			if (child instanceof KGUIImageView && child.getId() == R.id.iv_small_cover)
				((KGUIImageView) child).setCorner(60 * coverScale);
			child.setLayoutParams(layoutParams);
		}
	}

	@SuppressWarnings("unchecked")
	protected <T extends View> T findView(@IdRes int id)
	{
		// Returns null before headerView is inflated; the cast is unchecked, so a wrong view type
		// fails where the caller assigns the result.
		return headerView == null ? null : (T) headerView.findViewById(id);
	}

	public void onScroll(int scrollY)
	{
		// A negative scrollY is treated as fully scrolled, passing the whole range.
		if (scrollY >= 0)
		{
			scrollHelper.onScrollChanged(scrollY);
		} else
		{
			scrollHelper.onScrollChanged(headerHeight - statusBarHeight);
		}
	}

	private Context getContext()
	{
		return detailFragment.getContext();
	}

	public View getHeaderView()
	{
		return headerView;
	}

	public boolean checkHeightChanged()
	{
		// Compares with the measured height; on a change it stores the new height and returns true
		// so the derived range and offset can be recomputed.
		if (headerHeight == headerView.getHeight()) return false;
		headerHeight = headerView.getHeight();
		return true;
	}

	public int getScrollRange()
	{
		return headerHeight - statusBarHeight;
	}

	public int getScrollOffset()
	{
		// Half the scroll range, e.g. 600px for a 1200px range.
		return (headerHeight - statusBarHeight) / 2;
	}

	public void cancelLoad()
	{
		if (loadSubscription != null)
		{
			// Stops a pending dialog bitmap load so its callbacks do not run afterwards.
			loadSubscription.unsubscribe();
		}
	}

	public void onPlayClick(View v)
	{
		if (!IpCheckHelper.isIpForbidden())
		{
			IpCheckHelper.showForbiddenTip(1001);
			return;
		}
		int position = 0;
		// In random mode the start index comes from CommonUtils.randomExcept over the adapter
		// count, given the playing song's index or -1; otherwise playback starts at item 0.
		if (PlaybackServiceUtil.getPlayMode() == PlayMode.RANDOM)
		{
			position = CommonUtils.randomExcept(detailFragment.createAdapter().getCount(), getPlayingIndex());
		}
		playWithCheck(position, v, true);

		// Logs a play-all click event tagged with the fragment's source path.
		BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.PLAY_ALL_CLICK).setSource(getSourcePath()));
	}

	/** The list index of the song now playing, or -1 when none of the list plays. */
	private int getPlayingIndex()
	{
		List<KGMusicForUI> songs = detailFragment.getSongs();
		if (songs == null) return -1;
		// Linear scan; if the playing song appears twice, the first index wins.
		for (int i = 0; i < songs.size(); i++)
		{
			if (PlaybackServiceUtil.isCurrentSong(songs.get(i))) return i;
		}
		return -1;
	}

	/** The playlist creator's nickname; empty before the playlist has loaded. */
	private String getCreatorName()
	{
		Playlist playlist = detailFragment.getPlaylist();
		return playlist == null || playlist.getNickname() == null ? "" : playlist.getNickname();
	}

	public String getSourcePath()
	{
		return detailFragment.getSourcePath();
	}

	private void playWithCheck(final int position, View flyView, final boolean clearQueue)
	{
		// Playback starts only after the fly animation ends, not at the click itself.
		FlyAnimationUtil.flyFromViewPosition(getContext(), flyView, new FlyAnimationUtil.AnimationCallback()
		{
			@Override
			public void onAnimationFinished()
			{
				playSongAt(position, clearQueue);
				// playSongAt only hands the work to TaskExecutor, so onPlayStarted can run before
				// playAll does.
				detailFragment.onPlayStarted(position);
			}
		});
	}

	private void playSongAt(final int position, final boolean clearQueue)
	{
		TaskExecutor.getInstance().execute(new Runnable()
		{
			@Override
			public void run()
			{
				// Prepare the clicked song before the whole list is queued
				try
				{
					KGMusic kgMusic = (KGMusic) detailFragment.createAdapter().getItem(position);
					KGMusic[] kgMusics = new KGMusic[]{kgMusic};
					BackgroundServiceUtil.setCurrentPath(PlayKeyCache.buildKey(kgMusics[0].getHashValue(), "", 1));

				} catch (Exception e)
				{
					// A failure while preparing the clicked song is only logged; the whole list is
					// still queued below.
					DebugLog.printException(e);
				}

				// The adapter's songs are copied into a new list, and getPositionIndex maps the
				// adapter position to the index given to playAll.
				List<KGMusic> musics = new ArrayList<KGMusic>(detailFragment.createAdapter().getSongs());
				PlaybackServiceUtil.playAll(detailFragment.getContext(), musics, detailFragment.createAdapter().getPositionIndex(position), -3L, detailFragment.getPagePath(), detailFragment.getContext().getMusicFeesDelegate(), clearQueue);
				// The recent-play record stores the number of songs just queued.
				saveRecentSpecial(musics.size());

			}
		});
	}

	/**
	 * 保存最近播放的歌单
	 */
	private void saveRecentSpecial(int count)
	{
		AlbumItem albumItem = new AlbumItem();
		albumItem.setSpecialId(detailFragment.getSpecialId());
		albumItem.setListName(detailFragment.getPlaylistName());
		// The constant type values 2 and 3 and DEFAULT_RECORD_TYPE are stored as given;
		// getSpecialId is written as both special id and list id.
		albumItem.setSourceType(2);
		albumItem.setPageType(3);
		albumItem.setListImg(StringUtils.getSizedImageUrl(detailFragment.getPlaylistImageUrl(), 240));
		albumItem.setSpecialType(detailFragment.getListId());
		albumItem.setTag(detailFragment.getSpecialTag());
		albumItem.setListUserId(detailFragment.getSpecialUserId());
		albumItem.setAuthorName(getCreatorName());
		albumItem.setUserId(UserVipHelper.getUserId());
		albumItem.setListCount(count);
		albumItem.setLastPlayTime(System.currentTimeMillis());
		albumItem.setRecordType(AlbumItem.DEFAULT_RECORD_TYPE);
		albumItem.setListId(detailFragment.getSpecialId());
		// Runs on the TaskExecutor thread, since playSongAt calls it there, so the database write
		// stays off the main thread.
		PlaylistDao.insertOrUpdatePlaylist(albumItem, true);
	}
}
