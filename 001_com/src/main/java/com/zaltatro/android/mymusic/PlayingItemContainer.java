/*
 * Builds and drives one list row that switches between a compact song item and an expanded playing
 * layout, and binds that layout's title, cover, quality mark and action buttons. setup builds the
 * row's view tree and the compact item. showPlayingItem inflates the playing layout on first use,
 * and bindItem, setHasFavBtn and the tagged buttons rely on the views found there, so a row must
 * be shown as playing before it is bound. showSongItem and showPlayingItem share the state field
 * and two reused ValueAnimators that tween the row height while cross-fading the two layouts. Taps
 * on the playing layout toggle playback; name, artist and singer taps pass network and login
 * checks before opening search or singer-detail pages through the owning fragment, and the
 * imgLoaded flag set by the cover setters decides which of the two a singer tap opens.
 */
package com.zaltatro.android.mymusic;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.mymusic.widget.PlayingTextView.ContentClickListener;
import com.zaltatro.android.mymusic.widget.PlayingTextView.NameClickListener;
import com.zaltatro.android.mymusic.widget.PlayingTextView;
import com.zaltatro.android.common.widget.SongItemToggleBtn;
import com.zaltatro.android.common.widget.songItem.MusicCloudSongItem;
import com.zaltatro.android.common.widget.songItem.SongItem;
import com.zaltatro.android.musiccloud.bean.MusicCloudFile;
import com.zaltatro.android.mymusic.localmusic.model.LocalMusicItem;
import com.zaltatro.android.mymusic.playingcover.MusicConverter;
import com.zaltatro.android.mymusic.playingcover.MusicSource;
import com.zaltatro.android.mymusic.playingcover.PlayingCoverTarget;
import com.zaltatro.android.mymusic.playingcover.ViewSizeHelper;
import com.zaltatro.android.netmusic.bills.SingerDetailFragment;
import com.zaltatro.android.netmusic.bills.special.superior.widget.ScaleAnimatorImageView;
import com.zaltatro.android.netmusic.search.SearchMainFragment;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.KGImageView;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.skinpro.drawable.FxDrawable;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.MyFavUtils;
import com.zaltatro.common.widget.KGCornerImageView;
import com.zaltatro.framework.avatar.util.AvatarUtils;
import com.zaltatro.framework.common.utils.MusicQualityUtils;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.musicfees.entity.MusicFeeInfo;
import com.zaltatro.framework.musicfees.privilege.MusicFeeInfoConverter;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Serves as the cover target for the playing layout through the setPlayingCover overloads. One
 * instance is reused for a row, so setPosition tells it whether the bound position changed.
 */
public class PlayingItemContainer extends FrameLayout implements
        PlayingCoverTarget, SkinAware {

    private FrameLayout itemWrapper;
    private View listItemView;
    private RelativeLayout songItemContainer;
    private View playingItem;
    private FrameLayout contentLayout;
    private SongItemToggleBtn toggleMenu;
    private PlayingTextView songNameView;
    private KGCornerImageView coverView;
    private View singerView;
    private ImageView uploadIcon;
    private TextView uploadText;
    private View uploadView;
    private ImageView recOneIcon;
    public View songItem;
    /**
     * Filled in ensurePlayingItem and indexed in parallel with buttonIds, so buttons[i] is always
     * the view whose id is buttonIds[i]; it stays null until the playing layout exists.
     */
    public View[] buttons;
    /**
     * Static and shared by every instance; the order of ids fixes the index of each entry in
     * buttons.
     */
    public static int[] buttonIds = new int[]{R.id.btn_fav, R.id.btn_share,
            R.id.btn_download};
    private int lastState = -1;
    /**
     * Row heights in pixels: normalHeight is the compact height, playingHeight the expanded one,
     * and the two animators tween between them.
     */
    private int normalHeight;
    private int playingHeight;
    private FxDrawable fxBackground;
    private DelegateFragment fragment;
    private boolean fromLocal;
    private boolean fromCloud;
    private boolean oneRecOne;
    /**
     * When true, both show methods swap the layouts at once instead of animating.
     */
    private boolean closeAnimation;
    private String biSource = "";
    private final int animDuration = 150;
    /**
     * 0 while the compact song item is shown, 1 while the playing layout is shown; each show
     * method returns early when the row is already in the requested state.
     */
    private int state = 0;
    /**
     * True when the last setPosition call moved the row to a different position; it turns the next
     * animation's duration to 0.
     */
    private boolean positionChanged = false;
    private int position = -1;
    private boolean hasFavBtn = true;
    private String title = "";
    private boolean handlePlayingClick = true;
    private OnClickListener rightMenuClickListener;
    private boolean needSetBackground = true;
    private boolean attached = false;
    private OnClickListener iconClickListener;
    /**
     * True only after a bitmap or URL cover has loaded; openSearch uses it to choose between the
     * singer page and search.
     */
    private boolean imgLoaded;
    private Context context;

    /**
     * setup overwrites normalHeight with 60 dp, so this only has an effect when called after
     * setup.
     */
    public void setNormalHeight(int height) {
        normalHeight = height;
    }

    /**
     * Keeps the fragment used later for navigation, toasts and Glide; setup still has to run to
     * build the views.
     */
    public PlayingItemContainer(Context context, DelegateFragment frag) {
        super(context);
        fragment = frag;
        this.context = context;
    }

    /**
     * Layout-inflation constructor; the fragment stays null until setup supplies it.
     */
    public PlayingItemContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Must run once before any other view method. It sets the heights from 60 and 70.5 dp (e.g.
     * 120 and 141 px at density 2), wraps the cloud or regular row layout in itemWrapper and adds
     * the compact song item to its content frame. fromCloud picks both the layout and the song
     * item class, and needSetBackground must already be set because the background is applied
     * here.
     */
    public void setup(DelegateFragment frag, boolean fromlocal, boolean fromCloud) {
        fromLocal = fromlocal;
        this.fromCloud = fromCloud;
        fragment = frag;
        normalHeight = DisplayUtils.dpToPx(getContext(), 60);
        playingHeight = DisplayUtils.dpToPx(getContext(), 70.5f);
        itemWrapper = new FrameLayout(context);
        this.addView(itemWrapper);
        if (fromCloud) {
            listItemView = inflate(getContext(), R.layout.kg_music_cloud_audio_list_item, null);
        } else {
            listItemView = inflate(getContext(), R.layout.kg_audio_list_item_new, null);
        }
        itemWrapper.addView(listItemView);
        contentLayout = (FrameLayout) listItemView.findViewById(R.id.content);
        createSongItem(this.context, contentLayout);
        attached = true;
    }

    /**
     * oneRecOne also chooses which background updateFxBackground applies.
     */
    public void setIsOneRecOne(boolean isOneRecOne) {
        oneRecOne = isOneRecOne;
        if (oneRecOne) {
            // The icon is looked up once and cached; turning the flag off only hides an icon that
            // was already found.
            ensureRecOneIcon();
            recOneIcon.setVisibility(View.VISIBLE);
        } else {
            if (recOneIcon != null) {
                recOneIcon.setVisibility(View.GONE);
            }
        }
    }

    public View getPlayingItem() {
        return playingItem;
    }

    public void setBiSource(String src) {
        biSource = src;
    }

    public void setIsFromLocal(boolean value) {
        fromLocal = value;
    }

    public void setIsFromCloud(boolean value) {
        fromCloud = value;
    }

    public void setRightMenuButtonClickListener(OnClickListener click) {
        rightMenuClickListener = click;
    }

    public void setHandlePlayingClick(boolean handlePlayingClick) {
        this.handlePlayingClick = handlePlayingClick;
    }

    public void setNeedSetBackground(boolean flag) {
        needSetBackground = flag;
    }

    /**
     * A songItem supplied earlier through setSongItem is reused; otherwise a cloud or regular item
     * is created according to fromCloud. The item sits in its own RelativeLayout so the show
     * methods can fade and hide it as one unit.
     */
    private void createSongItem(Context context, ViewGroup parent) {
        songItemContainer = new RelativeLayout(context);
        FrameLayout.LayoutParams containerLp = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        parent.addView(songItemContainer, containerLp);

        if (songItem == null) {
            if (fromCloud) {
                songItem = new MusicCloudSongItem(context);
            } else {
                songItem = new SongItem(context);
            }
        }
        applyBackground();
        RelativeLayout.LayoutParams songItemLp = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        songItemContainer.addView(songItem, songItemLp);
    }

    /**
     * Applied to this container, not to the song item; it is skipped when
     * setNeedSetBackground(false) was called before setup.
     */
    private void applyBackground() {
        if (needSetBackground) {
            Drawable bg = SkinEngine.getInstance().wrapWithRipple(getContext().getResources().getDrawable(R.drawable.skin_list_selector));
            // setBackground exists only from API 16, so older devices fall back to the deprecated
            // setter.
            if (Build.VERSION.SDK_INT >= 16) {
                setBackground(bg);
            } else {
                setBackgroundDrawable(bg);
            }
        }
    }

    /**
     * Collapses the row back to the compact song item, animated unless animations are off or the
     * device is low resolution.
     */
    public void showSongItem() {

        if (state == 0) {
            return;
        }

        // Cancel before making the container visible: the show animator's cancel and end callbacks
        // set songItemContainer to GONE, so cancelling afterwards would hide it again.
        if (showAnimator.isRunning()) {
            showAnimator.cancel();
        }

        state = 0;
        songItemContainer.setVisibility(View.VISIBLE);
        // The instant path ends in the same state the animation reaches: height MATCH_PARENT, song
        // item opaque and the playing layout gone.
        if (closeAnimation || ViewSizeHelper.isLowResolution()) {
            // 关闭动画或低分辨率手机时直接切换
            listItemView.getLayoutParams().height = LayoutParams.MATCH_PARENT;
            songItemContainer.setAlpha(1);
            if (playingItem != null) {
                playingItem.setAlpha(0);
            }
            requestLayout();

            if (playingItem != null) {
                playingItem.setVisibility(View.GONE);
            }
            return;
        }

        // A zero duration after the row was rebound to another position makes a recycled row jump
        // to its final state instead of animating out of the old one.
        hideAnimator.setDuration(positionChanged ? 0 : animDuration);
        hideAnimator.setIntValues(playingHeight, normalHeight);
        // The animator is reused, so the previous listeners are removed first; otherwise every
        // call would stack another set of callbacks.
        hideAnimator.removeAllUpdateListeners();
        hideAnimator.removeAllListeners();
        hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Height tweens from playingHeight down to normalHeight while the song item fades
                // in and the playing layout fades out by the same fraction, e.g. at fraction 0.25
                // their alpha values are 0.25 and 0.75.
                final int value = (Integer) animation.getAnimatedValue();
                float fraction = animation.getAnimatedFraction();
                listItemView.getLayoutParams().height = value;
                float alpha = 1 * fraction;
                songItemContainer.setAlpha(alpha);
                if (playingItem != null) {
                    playingItem.setAlpha(1 - alpha);
                }
                requestLayout();
            }
        });
        hideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (playingItem != null) {
                    playingItem.setVisibility(View.GONE);
                }
                // The fixed height is replaced by MATCH_PARENT at the end so the compact row sizes
                // itself again.
                listItemView.getLayoutParams().height = LayoutParams.MATCH_PARENT;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (playingItem != null) {
                    playingItem.setVisibility(View.GONE);
                }
                listItemView.getLayoutParams().height = LayoutParams.MATCH_PARENT;
            }
        });
        hideAnimator.start();
    }

    /**
     * Both animators are reused for the life of the view; each show method cancels the other one
     * before starting its own.
     */
    private ValueAnimator showAnimator = new ValueAnimator();
    private ValueAnimator hideAnimator = new ValueAnimator();

    public void showPlayingItem() {
        // The layout is inflated and its background refreshed before the state check, so a call
        // while already expanded still updates the background, e.g. after setIsOneRecOne changes.
        ensurePlayingItem();
        updateFxBackground();
        if (state == 1) {
            return;
        }

        // Cancelling first matters: the hide animator's cancel callback sets the playing item to
        // GONE, which the next lines then undo.
        if (hideAnimator.isRunning()) {
            hideAnimator.cancel();
        }

        state = 1;

        playingItem.setVisibility(View.VISIBLE);
        if (closeAnimation || ViewSizeHelper.isLowResolution()) {
            // 关闭动画或低分辨率手机时直接切换
            listItemView.getLayoutParams().height = playingHeight;
            songItemContainer.setAlpha(0);
            playingItem.setAlpha(1);
            requestLayout();
            songItemContainer.setVisibility(View.GONE);
            return;
        }
        // The same zero-duration rule for a changed position as in showSongItem.
        showAnimator.setDuration(positionChanged ? 0 : animDuration);
        showAnimator.setIntValues(normalHeight, playingHeight);
        showAnimator.removeAllUpdateListeners();
        showAnimator.removeAllListeners();
        showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Height grows from normalHeight to playingHeight, e.g. 120 to 141 px at density
                // 2, while the song item fades out and the playing layout fades in by the animated
                // fraction.
                final int value = (Integer) animation.getAnimatedValue();
                float fraction = animation.getAnimatedFraction();
                listItemView.getLayoutParams().height = value;
                float alpha = 1 * fraction;
                songItemContainer.setAlpha(1 - alpha);
                playingItem.setAlpha(alpha);
                requestLayout();
            }
        });
        showAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The compact item leaves the layout only after the fade, and also on cancel, so
                // it never stays visible behind the playing layout.
                songItemContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                songItemContainer.setVisibility(View.GONE);
            }
        });
        showAnimator.start();
    }

    /**
     * Inflates the playing layout once and adds it beside the song item in the content frame at a
     * fixed playingHeight. The lookups below run on this container after the add, so they find the
     * views of the new layout; every binder depends on the fields set here.
     */
    private void ensurePlayingItem() {
        if (playingItem != null) {
            return;
        }
        playingItem = inflate(getContext(), R.layout.kg_audio_list_playing_item_layout, null);
        FrameLayout.LayoutParams playingItemLp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, playingHeight);
        contentLayout.addView(playingItem, playingItemLp);

        // Read only when the layout is inflated: changing handlePlayingClick later neither adds
        // nor removes this listener.
        if (handlePlayingClick) {
            playingItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    togglePlayback();
                }
            });
        }

        toggleMenu = (SongItemToggleBtn) findViewById(R.id.btn_toggle_menu_playing);
        // Rebuilt in buttonIds order so later loops can pair each id with its view by index.
        buttons = new View[buttonIds.length];
        for (int i = 0; i < buttonIds.length; i++) {
            buttons[i] = findViewById(buttonIds[i]);
        }
        songNameView = (PlayingTextView) findViewById(R.id.tv_song);
        coverView = (KGCornerImageView) findViewById(R.id.img_cover);
        singerView = findViewById(R.id.rl_singer);
    }

    /**
     * Shows the label and stores data as the upload view's tag for the click handler to read.
     */
    public void bindUpload(String tag, Object data) {
        ensureUpload();
        uploadText.setText(tag);
        uploadView.setTag(data);
    }

    public void hideUpload() {
        if (uploadView != null) {
            uploadView.setVisibility(GONE);
        }
    }

    /**
     * The ViewStub is inflated only once and the result cached, because the stub leaves the
     * hierarchy after inflating and a second lookup would not find it.
     */
    private void ensureUpload() {
        if (uploadView == null) {
            ViewStub stub = (ViewStub) findViewById(R.id.btn_music_cloud_upload_view_stub);
            uploadView = stub.inflate();
            uploadIcon = (ImageView) uploadView.findViewById(R.id.music_cloud_upload_icon);
            uploadText = (TextView) uploadView.findViewById(R.id.music_cloud_upload_tv);
        }
        // The field is read at click time, so a listener set after binding is still used.
        uploadView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iconClickListener != null) {
                    iconClickListener.onClick(v);
                }
            }
        });
        initUploadListener();
    }

    private void ensureRecOneIcon() {
        if (recOneIcon == null) {
            recOneIcon = (ImageView) findViewById(R.id.song_playing_rec_one_rec_iv);
        }
    }

    private void initUploadListener() {
    }

    private void setFxView(MusicSource model) {
    }

    /**
     * Colours the playing layout according to oneRecOne; a call before the layout exists changes
     * nothing except possibly creating the drawable.
     */
    public void updateFxBackground() {
        if (!oneRecOne) {
            final int color = SkinEngine.getInstance().getColorByType(SkinColorType.BOLD_LINE);
            // Keeps the skin's bold-line colour at four fifths of its alpha using integer math,
            // e.g. alpha 255 becomes 204 and alpha 100 becomes 80.
            final int backgroundColor = Color.argb(Color.alpha(color) * 4 / 5, Color.red(color),
                    Color.green(color), Color.blue(color));
            if (playingItem != null) {
                playingItem.setBackgroundColor(backgroundColor);
            }
        } else {
            if (fxBackground == null) {
                // Created on first use and shared by later calls on this row.
                fxBackground = new FxDrawable();
            }
            if (playingItem != null) {
                playingItem.setBackgroundDrawable(fxBackground);
            }
        }
    }

    public void setIconClickListener(OnClickListener clickListener) {
        iconClickListener = clickListener;
    }

    public void setCloseAnimation(boolean value) {
        closeAnimation = value;
    }

    /**
     * Compares with the stored position before replacing it; the first call always reports a
     * change because position starts at -1, e.g. -1 then 3 sets positionChanged true, and 3 again
     * sets it false.
     */
    public void setPosition(int pos) {
        positionChanged = position != pos;
        position = pos;
    }

    public void setImgLoaded(boolean b) {
        imgLoaded = b;
    }

    public void hideCommentButton() {
        for (int i = 0; i < buttonIds.length; i++) {
            if (buttonIds[i] == R.id.btn_comment) {
                buttons[i].setVisibility(GONE);
                break;
            }
        }
    }

    /**
     * Builds a LocalMusicItem from the model's hash, artist, name, duration and album; it becomes
     * the tag that the name and singer handlers read back. Needs the playing layout, since every
     * step below uses views found in ensurePlayingItem.
     */
    public void bindItem(int position, MusicSource model, Object data) {
        LocalMusicItem itemData = new LocalMusicItem();
        itemData.setHash(MusicConverter.getHash(model));
        itemData.setArtist(MusicConverter.getArtist(model));
        itemData.setDisplayName(MusicConverter.getDisplayName(model));
        itemData.setDuration((int) MusicConverter.getDuration(model));
        itemData.setAlbum(MusicConverter.getAlbum(model));

        bindSongItem(position, model, itemData);
        setSongQuality(data);
        setPlayingSingerImgView(itemData);
        bindButtons(position, model, data);
    }

    /**
     * The download icon and its right margin change together. Local or cloud songs show the
     * downloaded icon, a MusicCloudFile keeps the default, and paid songs show a VIP or fee icon.
     * Fee info comes from data first and falls back to model.value.
     */
    private void applyDownloadButton(View view, MusicSource model, Object data) {
        // Starts from the default icon and size; each branch below replaces both together.
        int size = ViewSizeHelper.getIconSize25(context);
        Drawable icon = context.getResources().getDrawable(R.drawable.svg_kg_common_btn_download_new2);
        if (MusicConverter.isLocalOrCloud(model)) {
            size = ViewSizeHelper.getIconSize22(context);
            icon = context.getResources().getDrawable(R.drawable.svg_kg_common_btn_downloaded_new);
        } else {
            Object modelData = model.value;
            if (modelData instanceof MusicCloudFile) {
                // 云盘文件使用默认下载图标
            } else {
                MusicFeeInfo feeInfo = MusicFeeInfoConverter.toMusicFeeInfo(data);
                if (feeInfo == null) {
                    feeInfo = MusicFeeInfoConverter.toMusicFeeInfo(model.value);
                }
                if (!FeeChecker.isFree(feeInfo)) {
                    if (FeeChecker.isVip(feeInfo)) {
                        size = ViewSizeHelper.getIconSize145(context);
                        icon = context.getResources().getDrawable(R.drawable.svg_kg_common_btn_download_vip_new);
                    } else {
                        size = ViewSizeHelper.getIconSize225(context);
                        icon = context.getResources().getDrawable(R.drawable.svg_kg_common_btn_download_fee_new);
                    }
                }
            }
        }
        // The right margin is set to the chosen size value itself, so each icon variant also moves
        // the button by its own amount.
        RelativeLayout.LayoutParams iconLp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        iconLp.rightMargin = size;
        view.setLayoutParams(iconLp);
        ((ImageView) view).setImageDrawable(icon);
    }

    /**
     * Returns false without asking the favourites store when no identifier is usable, e.g. id 0
     * with an empty hash and an empty name; any single usable value lets the lookup run.
     */
    private boolean isFav(long id, String hash, String name) {
        if (TextUtils.isEmpty(hash) && id <= 0 && TextUtils.isEmpty(name)) {
            return false;
        }
        return MyFavUtils.getInstance().isFavorite(id, hash, name);
    }

    /**
     * Every button gets the row's data as its tag, falling back to model.value when data is null,
     * plus the position under the playing_position key, so the shared iconClickListener can tell
     * which row and item was tapped.
     */
    private void bindButtons(int position, MusicSource model, Object data) {
        Object modelData = model.value;
        for (int i = 0; i < buttonIds.length; i++) {
            if (data == null) {
                buttons[i].setTag(modelData);
            } else {
                buttons[i].setTag(data);
            }
            buttons[i].setTag(R.id.playing_position, position);
            String hash = MusicConverter.getHash(model);
            long songId = MusicConverter.getSongId(model);
            String songName = MusicConverter.getDisplayName(model);

            // Download and the remaining buttons use iconClickListener directly, while the
            // favourite button takes it through its own setter.
            if (buttonIds[i] == R.id.btn_download) {
                applyDownloadButton(buttons[i], model, data);
                buttons[i].setOnClickListener(iconClickListener);
            } else if (buttonIds[i] == R.id.btn_fav) {
                ScaleAnimatorImageView favBtn = (ScaleAnimatorImageView) buttons[i];
                favBtn.setClickListener(iconClickListener);
                favBtn.setInterval(100);
                favBtn.setClickableInterval(600);
                favBtn.setAutoChangeFavState(true);
                favBtn.setmNotFavAlpha(0.6f);
                // Favourite state is recomputed on every bind, so a recycled row shows the state
                // of its new song.
                if (isFav(songId, hash, songName)) {
                    favBtn.setHasFav(true);
                } else {
                    favBtn.setHasFav(false);
                }
            } else {
                buttons[i].setOnClickListener(iconClickListener);
            }

            setFxView(model);
            if (buttonIds[i] == R.id.btn_mv) {
                String vid = MusicConverter.getPlayUrl(model);
                if (!TextUtils.isEmpty(vid)) {
                    buttons[i].setVisibility(VISIBLE);
                } else {
                    buttons[i].setVisibility(GONE);
                }
            }
            // Buttons that follow the skin are re-skinned on every bind.
            if (buttons[i] instanceof SkinAware) {
                ((SkinAware) buttons[i]).applySkin();
            }
        }
    }

    @Override
    public void setPlayingCover(int resId) {
        imgLoaded = false;
        if (coverView != null) {
            coverView.setImageResource(resId);
        }
    }

    @Override
    public void setPlayingCover(Bitmap cover) {
        imgLoaded = true;
        if (coverView != null) {
            coverView.setImageBitmap(cover);
        }
    }

    /**
     * Loads the cover by URL through Glide, tied to the fragment's lifecycle, with the default
     * album image as placeholder and error image; imgLoaded follows the outcome in the callbacks.
     * Requires a non-null fragment.
     */
    public void setPlayingCover(String url) {
        if (coverView != null) {
            com.bumptech.glide.Glide.with(fragment).load(url)
                    .placeholder(R.drawable.kg_localmusic_album_default_img)
                    .error(R.drawable.kg_localmusic_album_default_img)
                    .skipMemoryCache(false)
                    .crossFade(500)
                    .into(new com.bumptech.glide.request.target.GlideDrawableImageViewTarget(coverView) {
                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            imgLoaded = false;
                        }

                        @Override
                        public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable drawable,
                                com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {
                            super.onResourceReady(drawable, glideAnimation);
                            // The flag is set only when the drawable has arrived, never while the
                            // request is pending.
                            imgLoaded = true;
                            coverView.setImageDrawable(drawable);
                        }
                    });
        }
    }

    /**
     * Wires the toggle menu and the title view; a null rightMenuClickListener leaves any earlier
     * listener on the toggle menu in place.
     */
    private void bindSongItem(int position, MusicSource model,
                              LocalMusicItem itemData) {
        if (rightMenuClickListener != null) {
            toggleMenu.setOnClickListener(rightMenuClickListener);
        }
        // The position tag lets the right-menu handler find the row that was tapped.
        toggleMenu.setTag(position);
        toggleMenu.applySkin();

        songNameView.setOnNameClickListener(nameClickListener);
        // Tapping the title content toggles playback only when handlePlayingClick is set.
        if (handlePlayingClick) {
            songNameView.setContentClickListener(contentClickListener);
        }
        setName(model);
        songNameView.applySkin();
        // The name handlers read this LocalMusicItem back from the view's tag.
        songNameView.setTag(itemData);
    }

    private void setName(MusicSource model) {
        String songName = MusicConverter.getDisplayName(model);
        String singerName = MusicConverter.getArtist(model);
        songNameView.setSongAndSinger(songName, singerName);
    }

    /**
     * Reads the item set by setPlayingSingerImgView and goes through openSearch, so the singer
     * area obeys the same network, login and cover rules as a name tap.
     */
    private View.OnClickListener singerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LocalMusicItem data = (LocalMusicItem) v.getTag();
            openSearch(data);
        }
    };

    /**
     * Opens the singer detail page, resolving the singer id first when the item carries none.
     */
    private void openSinger(LocalMusicItem curLocalMusicItem) {
        String artistName = curLocalMusicItem.getArtist();
        String hash = curLocalMusicItem.getHash();
        long authorId = curLocalMusicItem.getAuthorId();
        String displayName = curLocalMusicItem.getDisplayName();
        if (DebugLog.enabled) {
            DebugLog.logDebug("dev local hash:" + hash + "|artistName:" + artistName + "|displayName:" + displayName + "|authorId:" + authorId);
        }

        // Logged-out users with a network get the login dialog; without a network the no-network
        // message is shown whether or not the user is logged in.
        if (!LoginManager.isLoggedIn() &&
                DisplayUtils.isNetworkAvailable(getContext())) {
            DisplayUtils.showLoginDialog(getContext());
            return;
        }

        if (!DisplayUtils.isNetworkAvailable(getContext())) {
            KGCommonApplication.showMsg(getContext().getString(R.string.no_network));
        } else {
            // 已在该歌手详情页时不再重复打开
            if (fragment != null && fragment.getIdentifier() != null && (artistName != null && fragment.getIdentifier().equals(artistName) && fragment instanceof SingerDetailFragment)) {
                return;
            }

            if (fragment != null) {
                // A positive author id is used directly; otherwise the id is looked up by hash and
                // display name on an io thread, and the page is opened on the main thread with
                // whatever id comes back.
                if (authorId > 0) {
                    openSingerDetail(artistName, authorId);
                } else {
                    rx.Observable.just("").subscribeOn(Schedulers.io()).map(new rx.functions.Func1() {
                        @Override
                        public Object call(Object o) {
                            return querySingerId((String) o);
                        }

                        public Integer querySingerId(String s) {
                            return AvatarUtils.findSingerId(hash, 0, displayName);
                        }
                    }).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1() {
                        @Override
                        public void call(Object o) {
                            onSingerIdLoaded((Integer) o);
                        }

                        public void onSingerIdLoaded(Integer integer) {
                            openSingerDetail(artistName, integer);
                        }
                    });
                }
            }
        }
    }

    /**
     * Always passes the artist name and adds the id only when positive, so a lookup that finds no
     * id still opens the page by name. It writes into the fragment's own arguments, which must be
     * non-null.
     */
    private void openSingerDetail(String artistName, long authorId) {
        Bundle bundle = new Bundle();
        bundle.putString("singer_search", artistName);
        bundle.putParcelable("singer_info", null);
        if (authorId > 0) {
            bundle.putLong("singer_id_search", authorId);
        }
        fragment.getArguments().putString("key_custom_identifier", "歌曲列表/歌曲信息/歌手");
        fragment.startFragment(SingerDetailFragment.class, bundle);
    }

    /**
     * Both handlers read the LocalMusicItem stored on the tapped view.
     */
    private NameClickListener nameClickListener = new NameClickListener() {
        @Override
        public void onNameClick(View v) {
            LocalMusicItem data = (LocalMusicItem) v.getTag();
            openSearch(data);
        }

        // Checks network, then login, then records a trace and opens search keyed by the item's
        // search key, marked as opened from a local song item.
        @Override
        public void onArtistClick(View v) {
            if (!DisplayUtils.isNetworkAvailable(getContext())) {
                fragment.showToast(R.string.no_network);
                return;
            }
            if (!(LoginManager.isLoggedIn())) {
                DisplayUtils.showLoginDialog(getContext());
                return;
            }
            LocalMusicItem data = (LocalMusicItem) v.getTag();
            BackgroundServiceUtil.trackTask(
                    new EasyTraceTask(
                            getContext(),
                            EasyTraceIds.EXPAND_SONG_SEARCH_CLICK).setSource(biSource + "/展开歌曲"));
            Bundle bundle = new Bundle();
            bundle.putString("search_key", data.getSearchKey());
            bundle.putBoolean("from_local_open_song_item", true);
            fragment.startFragment(SearchMainFragment.class, bundle);
        }
    };

    /**
     * Lets a tap on the title content act like a tap on the playing layout.
     */
    private ContentClickListener contentClickListener = new ContentClickListener() {
        @Override
        public void onContentClick(View v) {
            togglePlayback();
        }
    };

    /**
     * Both the cover and the singer area carry the item as tag; only the singer area gets a click
     * listener here.
     */
    private void setPlayingSingerImgView(LocalMusicItem musicItem) {
        coverView.setTag(musicItem);
        singerView.setTag(musicItem);
        singerView.setOnClickListener(singerClickListener);
    }

    /**
     * Picks the title's quality mark: super first, then highest, otherwise -1 to clear it.
     * LocalMusic is judged by MusicQualityUtils and DownloadTask by its quality code; data of any
     * other type, including null, leaves the current icon untouched.
     */
    private void setSongQuality(Object data) {
        if (data instanceof LocalMusic) {
            LocalMusic download_song = (LocalMusic) data;
            if (MusicQualityUtils.isSuperQuality(download_song)) {
                songNameView.setIcon(getContext().getResources(), R.drawable.viper_ic_audio_item_sq_mark);
            } else if (MusicQualityUtils.isHighestQuality(download_song)) {
                songNameView.setIcon(getContext().getResources(),R.drawable.viper_ic_audio_item_hq_mark);
            }else {
                songNameView.setIcon(getContext().getResources(), -1);
            }
        } else if (data instanceof DownloadTask) {
            DownloadTask download_task = (DownloadTask) data;
            if (download_task.getQuality() == AudioQuality.QUALITY_SUPER.getCode()) {
                songNameView.setIcon(getContext().getResources(),R.drawable.viper_ic_audio_item_sq_mark);
            } else if (download_task.getQuality() == AudioQuality.QUALITY_HIGHEST.getCode()) {
                songNameView.setIcon(getContext().getResources(),R.drawable.viper_ic_audio_item_hq_mark);
            }else {
                songNameView.setIcon(getContext().getResources(), -1);
            }
        }
    }

    public void setCommentCount(long commentCount) {
    }

    @Override
    public void applySkin() {
    }

    public void setSongItem(View songItem) {
        this.songItem = songItem;
    }

    public KGImageView getSingerAvatarView() {
        return coverView;
    }

    /**
     * Shows or hides the favourite button and moves the share button's left margin to 0 or 15 dp
     * to match. Needs the buttons found in ensurePlayingItem.
     */
    public void setHasFavBtn(boolean hasFavBtn) {
        this.hasFavBtn = hasFavBtn;
        for (int i = 0; i < buttonIds.length; i++) {
            if (buttonIds[i] == R.id.btn_fav) {
                buttons[i].setVisibility(hasFavBtn ? View.VISIBLE : View.GONE);
            }
            if (buttonIds[i] == R.id.btn_share) {
                RelativeLayout.LayoutParams iconLp = (RelativeLayout.LayoutParams) buttons[i].getLayoutParams();
                if (hasFavBtn) {
                    iconLp.leftMargin = DeviceUtils.dpToPx(context, 0);
                } else {
                    iconLp.leftMargin = DeviceUtils.dpToPx(context, 15);
                }
                buttons[i].setLayoutParams(iconLp);
            }
        }
    }

    public SongItemToggleBtn getToggleMenu() {
        return toggleMenu;
    }

    /**
     * Asks the playback service whether it is playing at tap time and switches to the opposite
     * state.
     */
    private void togglePlayback() {
        if (PlaybackServiceUtil.isPlaying()) {
            PlaybackServiceUtil.pause();
        } else {
            PlaybackServiceUtil.play();
        }
    }

    /**
     * Network and login are checked first, each with its own prompt, before any trace is recorded
     * or page opened.
     */
    private void openSearch(LocalMusicItem curLocalMusicItem) {
       if (!DisplayUtils.isNetworkAvailable(getContext())) {
            fragment.showToast(R.string.no_network);
        } else {
            if (!(LoginManager.isLoggedIn())) {
                DisplayUtils.showLoginDialog(getContext());
            } else {
                // 单个歌手且封面已加载时进入歌手页
                if (!curLocalMusicItem.getArtist().contains("、") && imgLoaded) {
                    BackgroundServiceUtil.trackTask(
                            new EasyTraceTask(
                                    getContext(),
                                    EasyTraceIds.EXPAND_SONG_SINGER_CLICK).setSource(biSource + "/展开歌曲").setSvar1("歌手页"));
                    openSinger(curLocalMusicItem);
                } else {
                    // A name joined by 、, e.g. "A、B", is treated as several artists and traced as
                    // such; a single artist whose cover has not loaded is sent to search with the
                    // artist name as key.
                    if (curLocalMusicItem.getArtist().contains("、")) {
                        BackgroundServiceUtil.trackTask(
                                new EasyTraceTask(
                                        getContext(),
                                        EasyTraceIds.EXPAND_SONG_SINGER_CLICK).setSource(biSource + "/展开歌曲").setSvar1("多歌手弹窗"));
                    } else {
                        BackgroundServiceUtil.trackTask(
                                new EasyTraceTask(
                                        getContext(),
                                        EasyTraceIds.EXPAND_SONG_SINGER_CLICK).setSource(biSource + "/展开歌曲").setSvar1("搜索页"));
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("from_local_open_song_item", true);
                        bundle.putString("search_key", curLocalMusicItem.getArtist());
                        fragment.startFragment(SearchMainFragment.class, bundle);
                    }
                }
            }
        }
    }
}
