/*
 * Shows the currently playing song as a list row. It holds a cover image, a text line with a
 * quality badge and album/artist names, and tap targets that lead to a singer page, a search page
 * or a play/pause toggle. Cover art arrives through the setPlayingCover overloads. These set the
 * shared imgLoaded flag, and handleItemClick reads that flag to choose between the singer page and
 * a search. Singer clicks read a LocalMusicItem back from the view tag, so setPlayingSingerImgView
 * must run before those views are tapped. Navigation and toasts go through the host
 * DelegateFragment.
 */
package com.zaltatro.android.mymusic;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.mymusic.widget.PlayingTextView;
import com.zaltatro.android.common.widget.SongItemToggleBtn;
import com.zaltatro.android.mymusic.localmusic.model.LocalMusicItem;
import com.zaltatro.android.mymusic.playingcover.MusicConverter;
import com.zaltatro.android.mymusic.playingcover.MusicSource;
import com.zaltatro.android.mymusic.playingcover.PlayingCoverTarget;
import com.zaltatro.android.netmusic.bills.SingerDetailFragment;
import com.zaltatro.android.netmusic.search.SearchMainFragment;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.KGImageView;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.KGCornerImageView;
import com.zaltatro.framework.avatar.util.AvatarUtils;
import com.zaltatro.framework.common.utils.MusicQualityUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CloudPlayingItemContainer extends FrameLayout implements PlayingCoverTarget, SkinAware {
    private PlayingTextView playingText;
    private KGCornerImageView singerAvatarView;
    private View playingItem;
    private SongItemToggleBtn toggleMenu;
    private DelegateFragment fragment;
    /**
     * Starts at -1, so the first setPosition call with any index from 0 upward counts as a change.
     */
    private int position = -1;

    /**
     * True only after a bitmap or a successful Glide result has been shown. Resource covers and
     * failed loads reset it to false.
     */
    private boolean imgLoaded;
    /**
     * Used as the prefix of tracking sources, with "/展开歌曲" appended. The empty default keeps the
     * concatenation from producing the text "null".
     */
    private String biSource = "";
    private int normalHeight;
    private boolean closeAnimation;
    private boolean isFromLocal;

    private View singerClickView;

    /**
     * The context is also kept in its own field because setHasFavBtn uses it for dp-to-pixel
     * conversion.
     */
    public CloudPlayingItemContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public void applySkin() {

    }

    public void setNormalHeight(int height) {
        this.normalHeight = height;
    }

    private boolean isOneRecOne;
    private ImageView recOneImageView;

    /**
     * The image view is looked up only when it is to be shown. Hiding it before it was ever looked
     * up does nothing.
     */
    public void setIsOneRecOne(boolean iSOneRecOne) {
        this.isOneRecOne = iSOneRecOne;
        if (isOneRecOne) {
            initRecOneView();
            recOneImageView.setVisibility(VISIBLE);
        } else {
            if (recOneImageView != null) {
                recOneImageView.setVisibility(GONE);
            }
        }
    }

    public View getPlayingItem() {
        return playingItem;
    }

    public void setBiSource(String biSource) {
        this.biSource = biSource;
    }

    public void setIsFromLocal(boolean isFromLocal) {
        this.isFromLocal = isFromLocal;
    }

    public void setRightMenuButtonClickListener(View.OnClickListener l) {
        rightMenuClickListener = l;
    }


    public void setHandlePlayingClick(boolean handle) {
        handlePlayingClick = handle;
    }

    public void setNeedSetBackground(boolean needSet) {
        needSetBackground = needSet;
    }


    public void setCommentCount(long count) {

    }

    /**
     * Keeps the first non-null lookup. If the layout lacks the id, the field stays null and the
     * lookup repeats on the next call.
     */
    private void initRecOneView() {
        if (recOneImageView == null)
            recOneImageView = (ImageView) findViewById(R.id.song_playing_rec_one_rec_iv);

    }


    private View.OnClickListener rightMenuClickListener;

    public void setIconClickListener(View.OnClickListener iconClickListener) {
        this.iconClickListener = iconClickListener;
    }

    private View.OnClickListener iconClickListener;

    public void setCloseAnimation(boolean closeAnimation) {
        this.closeAnimation = closeAnimation;
    }


    /**
     * Compares against the previous value before overwriting it. For example, -1 then 3 gives
     * positionChanged true, and 3 again gives false.
     */
    public void setPosition(int pos) {
        positionChanged = this.position != pos;
        position = pos;
    }

    public void setImgLoaded(boolean load) {
        imgLoaded = load;
    }

    @Override
    public void setPlayingCover(int resourceId) {
        // A resource id is treated as a placeholder rather than real art, so singer taps fall
        // through to a search until a real cover loads.
        imgLoaded = false;
        if (singerAvatarView != null)
            singerAvatarView.setImageResource(resourceId);
    }

    @Override
    public void setPlayingCover(Bitmap playingBitmap) {
        imgLoaded = true;
        if (singerAvatarView != null)
            singerAvatarView.setImageBitmap(playingBitmap);
    }

    /**
     * Loads asynchronously, so imgLoaded keeps its previous value until one of the callbacks below
     * runs. The default album image serves as both the placeholder and the error image.
     */
    public void setPlayingCover(String path) {
        if (singerAvatarView != null) {
            com.bumptech.glide.Glide.with(fragment)
                    .load(path)
                    .placeholder(R.drawable.kg_localmusic_album_default_img)
                    .error(R.drawable.kg_localmusic_album_default_img).skipMemoryCache(false)
                    .crossFade(500)
                    .into(new com.bumptech.glide.request.target.GlideDrawableImageViewTarget(singerAvatarView) {

                        // Overriding without calling super skips the base target's step of showing
                        // the placeholder when the load starts.
                        @Override
                        public void onLoadStarted(Drawable placeholder) {

                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            // The base class shows the error drawable, and clearing the flag makes
                            // a later singer tap open a search instead of the singer page.
                            super.onLoadFailed(e, errorDrawable);
                            imgLoaded = false;
                        }

                        @Override
                        public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource,
                                com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {
                            super.onResourceReady(resource, glideAnimation);
                            imgLoaded = true;
                            singerAvatarView.setImageDrawable(resource);
                        }
                    });
        }
    }

    /**
     * Super quality is tested before highest quality, so a track that passes both checks gets the
     * SQ mark. For objects that are neither LocalMusic nor DownloadTask, the icon is left
     * unchanged.
     */
    private void setSongQuality(Object obj) {
        if (obj instanceof LocalMusic) {
            if (MusicQualityUtils.isSuperQuality((LocalMusic) obj)) {
                playingText.setIcon(getContext().getResources(), R.drawable.viper_ic_audio_item_sq_mark);
            } else if (MusicQualityUtils.isHighestQuality((LocalMusic) obj)) {
                playingText.setIcon(getContext().getResources(), R.drawable.viper_ic_audio_item_hq_mark);
            } else {
                playingText.setIcon(getContext().getResources(), -1);
            }
        } else if (obj instanceof DownloadTask) {
            // A DownloadTask stores its quality as a code, so it is compared with the AudioQuality
            // codes instead of going through MusicQualityUtils.
            if (((DownloadTask) obj).getQuality() == AudioQuality.QUALITY_SUPER.getCode()) {
                playingText.setIcon(getContext().getResources(), R.drawable.viper_ic_audio_item_sq_mark);
            } else if (((DownloadTask) obj).getQuality() == AudioQuality.QUALITY_HIGHEST.getCode()) {
                playingText.setIcon(getContext().getResources(), R.drawable.viper_ic_audio_item_hq_mark);
            } else {
                playingText.setIcon(getContext().getResources(), -1);
            }
        }
    }

    /**
     * The album string goes in the first slot of setSongAndSinger and the artist string in the
     * second.
     */
    private void setName(MusicSource song) {
        String albumInfo = MusicConverter.getAlbum(song);
        String songInfo = MusicConverter.getArtist(song);
        playingText.setSongAndSinger(albumInfo, songInfo);
    }

    private void setFxView(MusicSource song) {

    }

    private void openArtistPage(LocalMusicItem track) {
        final String singerName = track.getArtist();
        final String hash = track.getHash();
        long authorId = track.getAuthorId();
        final String songName = track.getDisplayName();
        if (DebugLog.isDebug) {
            DebugLog.d("dev local" + " hash:" + hash + "|artistName:" + singerName + "|displayName:" + songName + "|authorId:" + authorId);
        }

        // Offline mode with a working network shows the offline dialog. With no network at all,
        // only the no-network message is shown below.
        if (DisplayUtils.isOfflineMode(getContext()) && DisplayUtils.isNetworkAvailable(getContext())) {
            DisplayUtils.showOfflineDialog(getContext());
            return;
        }
        if (!DisplayUtils.isNetworkAvailable(getContext())) {
            KGCommonApplication.showMsg(getContext().getString(R.string.no_network));
        } else if ((fragment == null || fragment.getIdentifier() == null || singerName == null
                || !fragment.getIdentifier().equals(singerName) || !(fragment instanceof SingerDetailFragment))
                && fragment != null) {
            // A known positive author id is used directly. Otherwise the id is looked up on an io
            // thread, and the fragment is started back on the main thread.
            if (authorId > 0) {
                startSingerFragment(singerName, authorId);
            } else {
                // no author id known: look it up off the main thread first
                rx.Observable.just("").subscribeOn(Schedulers.io()).map(new rx.functions.Func1() {
                    @Override
                    public Object call(Object o) {
                        return AvatarUtils.findSingerId(hash, 0L, songName);
                    }

                }).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new rx.functions.Action1() {
                            @Override
                            public void call(Object result) {
                                // The lookup result is cast to Integer. A result of zero or less
                                // still opens the page, but by name only, because
                                // startSingerFragment then leaves the id out.
                                startSingerFragment(singerName, ((Integer) result).intValue());
                            }
                        });
            }
        }
    }

    /**
     * The id is added only when positive, so the singer page gets just the name to search by. The
     * host fragment's arguments must be non-null, because the custom identifier is written into
     * them before navigating.
     */
    private void startSingerFragment(String name, long authorId) {
        Bundle bundle = new Bundle();
        bundle.putString("singer_search", name);
        bundle.putParcelable("singer_info", null);
        if (authorId > 0) {
            bundle.putLong("singer_id_search", authorId);
        }
        fragment.getArguments().putString("key_custom_identifier", "歌曲列表/歌曲信息/歌手");
        fragment.startFragment(SingerDetailFragment.class, bundle);
    }

    public void setSongItem(View songItem) {
        this.songItem = songItem;
    }

    public KGImageView getSingerAvatarView() {
        return singerAvatarView;
    }

    /**
     * Shared by every instance. The index of each id must match the index of its view in buttons.
     */
    public static int[] buttonIds = {R.id.btn_fav, R.id.btn_share, R.id.btn_download};
    public View[] buttons;
    public View songItem;
    private boolean hasFavBtn = true;
    private String text = "";
    private Context context;

    private void setPlayingSingerImgView(final LocalMusicItem track) {
        // Both views carry the track as their tag. The click listeners read it back and cast it to
        // LocalMusicItem, so the tag must be a LocalMusicItem.
        singerAvatarView.setTag(track);
        singerClickView.setTag(track);
        singerClickView.setOnClickListener(singerClickListener);
    }

    /**
     * buttons must already hold one view per id, in buttonIds order. When the favourite button is
     * hidden, the share button's left margin goes from 0 to 15 dp. The layout params are
     * reassigned so the new margin takes effect.
     */
    public void setHasFavBtn(boolean hasFavBtn) {
        this.hasFavBtn = hasFavBtn;
        for (int i = 0; i < buttonIds.length; i++) {
            if (buttonIds[i] == R.id.btn_fav) {
                buttons[i].setVisibility(hasFavBtn ? View.VISIBLE : View.GONE);
            }
            if (buttonIds[i] == R.id.btn_share) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) buttons[i].getLayoutParams();
                if (hasFavBtn) {
                    layoutParams.leftMargin = DeviceUtils.dpToPx(context, 0.0F);
                } else {
                    layoutParams.leftMargin = DeviceUtils.dpToPx(context, 15.0F);
                }
                buttons[i].setLayoutParams(layoutParams);
            }
        }
    }

    public SongItemToggleBtn getToggleMenu() {
        return toggleMenu;
    }

    private int currentIndex = -1;
    private int lastIndex;
    private boolean positionChanged;
    private boolean handlePlayingClick = true;
    private boolean needSetBackground = true;

    private boolean playingFlag = false;


    /**
     * Reads the service state at the moment of the click, so each tap flips whatever is playing
     * now.
     */
    private void togglePlayback() {
        if (PlaybackServiceUtil.isPlaying()) {
            PlaybackServiceUtil.pause();
        } else {
            PlaybackServiceUtil.play();
        }
    }

    private PlayingTextView.NameClickListener playingTextListener = new PlayingTextView.NameClickListener() {
        @Override
        public void onNameClick(View view) {
            // The clicked view's tag must be a LocalMusicItem, or this cast throws.
            LocalMusicItem track = (LocalMusicItem) view.getTag();
            handleItemClick(track);
        }

        @Override
        public void onArtistClick(View v) {
            // The network is checked before the login state, so with no network the user gets a
            // toast, not the offline dialog.
            if (!DisplayUtils.isNetworkAvailable(getContext())) {
                fragment.showToast(R.string.no_network);
            } else {
                if (!LoginManager.isOnline()) {
                    DisplayUtils.showOfflineDialog(getContext());
                    return;
                }
                LocalMusicItem track = (LocalMusicItem) v.getTag();
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.SONG_ITEM_SEARCH_CLICK)
                        .setSource(biSource + "/展开歌曲"));
                Bundle bundle = new Bundle();
                // The search uses the track's search key, unlike handleItemClick, which searches
                // by the artist name.
                bundle.putString("search_key", track.getSearchKey());
                bundle.putBoolean("from_local_open_song_item", true);
                fragment.startFragment(SearchMainFragment.class, bundle);
            }
        }
    };

    /**
     * Both guards return early, so nothing is tracked when the network is down or the user is
     * offline.
     */
    private void handleItemClick(LocalMusicItem track) {
        if (!DisplayUtils.isNetworkAvailable(getContext())) {
            fragment.showToast(R.string.no_network);
            return;
        }
        if (!LoginManager.isOnline()) {
            DisplayUtils.showOfflineDialog(getContext());
            return;
        }
        // Three cases follow. A single artist with a loaded cover opens the singer page. Names
        // containing "、" are only tracked. Anything else searches by the artist name. For example,
        // "A、B" records a "多歌手弹窗" event and opens nothing, while "A" with imgLoaded false searches
        // for "A".
        if (!track.getArtist().contains("、") && imgLoaded) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.SONG_ITEM_SINGER_CLICK)
                    .setSource(biSource + "/展开歌曲").setSvar1("歌手页"));
            openArtistPage(track);
        } else if (track.getArtist().contains("、")) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.SONG_ITEM_SINGER_CLICK)
                    .setSource(biSource + "/展开歌曲").setSvar1("多歌手弹窗"));
        } else {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.SONG_ITEM_SINGER_CLICK)
                    .setSource(biSource + "/展开歌曲").setSvar1("搜索页"));
            Bundle bundle = new Bundle();
            bundle.putBoolean("from_local_open_song_item", true);
            bundle.putString("search_key", track.getArtist());
            fragment.startFragment(SearchMainFragment.class, bundle);
        }
    }

    /**
     * Any tap on the text content toggles playback of the service's current track.
     */
    private PlayingTextView.ContentClickListener playPauseListener = new PlayingTextView.ContentClickListener() {
        @Override
        public void onContentClick(View v) {
            togglePlayback();
        }
    };

    /**
     * Attached in setPlayingSingerImgView, which also sets the LocalMusicItem tag this listener
     * casts.
     */
    private View.OnClickListener singerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LocalMusicItem track = (LocalMusicItem) v.getTag();
            handleItemClick(track);

        }
    };

    private ValueAnimator expandAnimator = new ValueAnimator();
    private ValueAnimator collapseAnimator = new ValueAnimator();
    private final int animDuration = 150;
}
