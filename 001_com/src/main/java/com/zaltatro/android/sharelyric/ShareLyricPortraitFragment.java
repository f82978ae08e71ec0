/*
 * Builds a shareable lyric card: a blurred singer picture behind the lyric lines, the song title,
 * a QR code, and a vertical bar whose value sets how dark the cover mask is. onViewCreated reads
 * the song data from the arguments, fits the lyric lines to the screen width, fills a horizontal
 * strip of singer pictures and asks the presenter to load the card and QR code. Later picture
 * lists arrive as AvatarEvent on the event bus. A gallery pick goes to the crop screen, is saved
 * to a file and is put at index 1 of singerPics. The host activity's swipe-back layout must ignore
 * touchLayout and the picture strip so that vertical drags move the bar; SwipeBackListener adds
 * them back once a swipe has settled.
 */
package com.zaltatro.android.sharelyric;

import com.zaltatro.framework.events.EventBusKeys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.app.player.cover.CoverTypeHelper;
import com.zaltatro.android.app.player.cover.PlayerUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.imagecrop.CropImage;
import com.zaltatro.android.common.widget.VerticalSeekBar;
import com.zaltatro.android.sharelyric.widget.ShareLyricTouchRelativeLayout;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.BitmapBlur;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.swipeback.SwipeBackLayout;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.ImageUtil;
import com.zaltatro.common.utils.BitmapUtils2;
import com.zaltatro.common.utils.SongTitleUtil;
import com.zaltatro.common.widget.imageview.CoverColorImageView;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.avatar.AvatarEvent;
import com.zaltatro.framework.avatar.entity.AuthorBaseInfo;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscription;
import rx.schedulers.Schedulers;

public class ShareLyricPortraitFragment extends DelegateFragment implements LyricShareContract.LyricShareView {
    /**
     * Output folder handed to the crop screen; it is emptied once a cropped image has been
     * handled.
     */
    private static final String CROP_DIR = CommonConstants.ROOT_DIR + "/.cropAvatar/";
    /**
     * saveBitmapToFile writes chosen photos here; onDestroyView deletes the folder.
     */
    private static final String PHOTO_DIR = CommonConstants.ROOT_DIR + "/.photoAvatar/";
    private ImageView appLogo;
    private LinearLayout bottomSingerLayout;
    private KGRecyclerView singerPicList;
    private CoverColorImageView coverImage;
    private ImageView coverMask;
    private LinearLayout lyricLinesLayout;
    private TextView lyricText;

    private VerticalSeekBar brightnessBar;
    private TextView songNameView;
    private ImageView qrCodeView;
    private TextView qrCodeTip, selectPicView;
    /**
     * Index 0 always holds the SingerPicture argument, and loadCover treats position 0 specially.
     * A custom photo goes at index 1. handleActivityResult replaces this list with a new instance
     * and passes it to the adapter.
     */
    private ArrayList<String> singerPics = new ArrayList<>();
    /**
     * Replaced by the arguments' author_info list in initArguments, then passed to
     * SingerPicProvider.
     */
    private ArrayList<AuthorBaseInfo> authorInfos = new ArrayList<>();
    private String filename;
    private String hashValue;
    private long duration;
    private String singerName;
    private String[] lyrics;
    private String songName;
    private SingerPicAdapter singerAdapter;
    /**
     * 滑动边界
     */
    final double scrollThreshold = 0.1;
    private LyricShareContract.LyricSharePresenter presenter;
    private String singerPicture;

    private TextPaint lyricPaint;
    /**
     * lineCount starts at lyrics.length and grows by each extra wrapped line, then feeds
     * LyricTextUtil.layoutLyrics. lyricWidth is the screen width minus twice the QR-code side
     * margin.
     */
    private int lineCount, lyricWidth;
    /**
     * Reset to false and set again for each cropped result; decides whether loadCover runs for
     * index 1.
     */
    private boolean customAvatarAdded;
    /**
     * Once true, a later custom photo replaces the entry at index 1 instead of being inserted in
     * front of it.
     */
    private boolean hadCustomAvatar = false;

    /**
     * Holds only the position-0 cover chain, which onDestroyView unsubscribes.
     */
    private Subscription lyricSubscription;

    /**
     * The first thumb. It is never reassigned, so switchBrightness always takes its bounds and
     * intrinsic size from this drawable.
     */
    private Drawable thumbDrawable;

    private ShareLyricTouchRelativeLayout touchLayout;
    /**
     * Set from a config value equal to 1. It controls the gallery header and is passed to
     * SingerPicProvider.
     */
    private boolean singerPicEnabled = false;
    /**
     * Set while the activity's swipe-back drag is active. While true, scrolls on touchLayout go
     * back to the swipe-back layout, and ACTION_UP ends the swipe.
     */
    private boolean swiping = false;

    /**
     * Restores the ignored views that releaseSwipeBack removed, once a swipe-back drag has come to
     * rest.
     */
    private class SwipeBackListener implements SwipeBackLayout.SwipeListener {
        @Override
        public void onSwipeStart() {

        }

        @Override
        public void onDragStateChanged(int state, float progress) {
            // Drag state 1 marks a swipe as in progress, so the touch callbacks stop adjusting the
            // bar.
            if (state == 1) {
                swiping = true;
            }
            // Only when the drag state is 0 and progress is back at 0 are both views ignored
            // again. Each one is re-added only if it is missing, and the layout is scrolled back
            // to the origin.
            if (state == 0 && 0 == progress) {
                swiping = false;
                if (!getContext().getSwipeBackLayout().getIgnoredViews().contains(touchLayout)) {
                    getContext().getSwipeBackLayout().addIgnoredView(touchLayout);
                    getContext().getSwipeBackLayout().scrollTo(0, 0);
                }
                if (!getContext().getSwipeBackLayout().getIgnoredViews().contains(singerPicList)) {
                    getContext().getSwipeBackLayout().addIgnoredView(singerPicList);
                    getContext().getSwipeBackLayout().scrollTo(0, 0);
                }
            }
        }

        @Override
        public void onSwipeEnd(int progress) {

        }
    }

    /**
     * A single instance, so setSwipeListener and removeSwipeListener always refer to the same
     * listener.
     */
    private SwipeBackListener swipeListener = new SwipeBackListener();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.share_lyric_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters. The views must exist before initArguments writes to coverMask and
        // brightnessBar. The presenter must exist before updateSongName calls loadLyricCard.
        // initArguments must put SingerPicture at index 0 before initSingerPics appends the
        // provider's pictures.
        initViews();
        this.presenter = new ShareLyricPresenter(this);
        this.singerPicEnabled = ConfigManager2.getInstance().getInt(AppConfigKeys.LISTEN_SWITCHPARAM_SHARE_LYRIC_SELECT_LOCAL_PIC) == 1;
        initArguments();
        initSingerPics();
        registerEventBus();
        updateSongName();
        this.presenter.start();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (DebugLog.isEnabled())
            DebugLog.d("ShareLyricPortraitFragment", "-->,onSaveInstanceState");
    }

    @Override
    public void onNewBundle(Bundle bundle) {
        super.onNewBundle(bundle);
    }

    private void registerEventBus() {
        // onDestroyView unregisters this fragment from EventBus.getDefault().
        EventBusKeys.register(getClass().getClassLoader(), getClass().getSimpleName(), this);
    }

    /**
     * Measures singerName with the title's paint and compares it with the display width minus
     * 90dp. For example, on a 1080px display at density 3 the limit is 1080 - 270 = 810, so a
     * 600px name passes true to SongTitleUtil.build. It then asks the presenter to load the lyric
     * card.
     */
    private void updateSongName() {
        TextPaint textPaint = songNameView.getPaint();
        float textLength = LyricTextUtil.measureText(singerName, textPaint);
        int maxTextLength = DisplayUtils.getDisplayWidth(KGCommonApplication.getContext()) - DeviceUtils.dpToPx(KGCommonApplication.getContext(), 90.0F);
        songNameView.setText(SongTitleUtil.build(KGCommonApplication.getContext(), singerName, songName, textLength < maxTextLength ? true : false));
        this.presenter.loadLyricCard(filename, hashValue, duration, "wechat_group", true);
    }

    private void initViews() {
        this.appLogo = (ImageView) this.findViewById(R.id.iv_kugou_logo);
        this.bottomSingerLayout = (LinearLayout) this.findViewById(R.id.ll_bottom_singer_pic);
        this.singerPicList = (KGRecyclerView) this.findViewById(R.id.rv_signer_pic);
        this.coverImage = (CoverColorImageView) this.findViewById(R.id.iv_singer_pic);
        this.coverMask = (ImageView) this.findViewById(R.id.iv_singer_pic_layer);
        this.lyricText = (TextView) this.findViewById(R.id.tv_lyric);
        this.lyricLinesLayout = (LinearLayout) this.findViewById(R.id.lyric_lines);
        this.touchLayout = (ShareLyricTouchRelativeLayout) this.findViewById(R.id.rl_sharelyric);
        // Returns true to consume a drag, and false to leave it to other handlers.
        this.touchLayout.setScollCallBack(new ShareLyricTouchRelativeLayout.ScrollCallback() {

            @Override
            public boolean handleScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // With a missing event or a swipe already running, the views stop being ignored so
                // the swipe-back layout can take the gesture. The listener is attached again so it
                // can restore them later.
                if (null == e1 || null == e2 || swiping) {
                    releaseSwipeBack();
                    getContext().getSwipeBackLayout().setSwipeListener(swipeListener);
                    return false;
                }
                // Drags that start or end at or below the top of the bottom picture strip are left
                // to the strip.
                if (bottomSingerLayout != null
                        && (e1.getY() >= bottomSingerLayout.getY() || e2.getY() >= bottomSingerLayout.getY()))
                    return false;
                // A drag counts as vertical only when twice |dx| is less than |dy|. For example,
                // dx=3 and dy=-10 gives 6 < 10, and -10 < -0.1 lowers the bar by one. Each
                // callback moves the bar by at most one step, and a dy within ±0.1 is still
                // consumed without any change.
                if (Math.abs(distanceX) * 2 < Math.abs(distanceY)) {
                    if (distanceY < -scrollThreshold) {
                        adjustProgress(-1);
                    } else if (distanceY > scrollThreshold) {
                        adjustProgress(1);
                    }
                    return true;
                }
                return false;
            }
        });
        // Switches the bar to its selected drawables on ACTION_DOWN and back to normal on
        // ACTION_UP, and forwards every other event to touchLayout's own gesture handling.
        touchLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // An up event during a swipe ends the swipe and is not forwarded to touchLayout.
                if (MotionEvent.ACTION_UP == event.getAction() && swiping) {
                    getContext().getSwipeBackLayout().endSwipe();
                    return false;
                }
                boolean result = touchLayout.onTouchEvent(event);
                if (MotionEvent.ACTION_UP == event.getAction())
                    switchBrightness(R.drawable.lyr_share_bright_line_normal, R.drawable.lyr_share_bright_normal);
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    switchBrightness(R.drawable.lyr_share_bright_line_selected, R.drawable.lyr_share_bright_selected);
                if (result) {
                    return true;
                }
                return false;
            }
        });

        // The bar only displays a value. It is disabled and not clickable, and its progress
        // changes only through adjustProgress.
        this.brightnessBar = (VerticalSeekBar) this.findViewById(android.R.id.progress);
        this.brightnessBar.setClickable(false);
        this.brightnessBar.setEnabled(false);
        this.songNameView = (TextView) this.findViewById(R.id.tv_song_name);
        this.qrCodeView = (ImageView) this.findViewById(R.id.iv_QRCoder);
        this.qrCodeTip = (TextView) this.findViewById(R.id.tv_QRCoder_tip);
        this.selectPicView = (TextView) this.findViewById(R.id.tv_select_pic);
        this.thumbDrawable = getResources().getDrawable(R.drawable.lyr_share_bright_normal);
        this.brightnessBar.setThumb(this.thumbDrawable);
        this.brightnessBar.setProgressDrawable(getResources().getDrawable(
                R.drawable.lyr_share_bright_line_normal));
        this.brightnessBar.setVisibility(View.VISIBLE);
        setupSwipeBack();
    }

    /**
     * Returns early when touchLayout is already ignored, so repeated calls don't register the
     * views or the listener twice.
     */
    public void setupSwipeBack() {
        if (null == this.touchLayout)
            return;
        if (getContext().getSwipeBackLayout().getIgnoredViews().contains(this.touchLayout)) {
            return;
        }
        getContext().addIgnoreView(this.touchLayout);
        getContext().addIgnoreView(this.singerPicList);
        getContext().getSwipeBackLayout().setSwipeListener(swipeListener);
    }

    /**
     * Hit test that assumes selectPicView sits at the bottom-left of the screen and that x and y
     * are screen coordinates. The box spans x from 0 up to the width plus both horizontal margins,
     * and y over the bottom view-height pixels of the screen. For example, width 200 with margins
     * 20 and 20 gives x in [0, 240); with a 2000px screen and a 100px view, y is in [1900, 2000).
     */
    public boolean isTouchOnSelectPic(int x, int y) {
        if (null != this.selectPicView) {
            int ly = DeviceUtils.getScreenHeight(getContext()) - this.selectPicView.getHeight();
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) this.selectPicView.getLayoutParams();
            int rx = 0 + this.selectPicView.getWidth() + layoutParams.leftMargin + layoutParams.rightMargin;
            int ry = DeviceUtils.getScreenHeight(getContext());
            if (rx > 0 && ly < ry) {
                return (x >= 0 && x < rx) && (y >= ly && y < ry);
            }
            return false;
        }
        return false;
    }

    /**
     * Removes both views from the ignore list and detaches swipeListener. It is called when a
     * scroll arrives during a swipe and from onDestroyView.
     */
    public void releaseSwipeBack() {
        if (null == this.touchLayout)
            return;
        getContext().removeIgnoreView(this.touchLayout);
        getContext().removeIgnoreView(this.singerPicList);
        if (null != swipeListener)
            getContext().getSwipeBackLayout().removeSwipeListener(swipeListener);
    }

    @Override
    public ShareLyricActivity getContext() {
        // Assumes the host is a ShareLyricActivity; any other host throws ClassCastException.
        // getActivity returns null once the fragment is detached, and every swipe-back call here
        // dereferences this result.
        return (ShareLyricActivity) this.getActivity();
    }

    private void initArguments() {
        // Requires non-null arguments and a non-null lyrics array, since lyrics.length is read
        // without a check.
        Bundle arguments = this.getArguments();
        filename = arguments.getString("Filename");
        hashValue = arguments.getString("HashValue");
        duration = arguments.getLong("duration", 0);
        singerName = arguments.getString("SingerName");
        lyrics = arguments.getStringArray("lyrics");
        songName = arguments.getString("SongName");
        authorInfos = arguments.getParcelableArrayList("author_info");
        // Computed before buildLyricLines, because wrapText splits each lyric to this width.
        lyricWidth = DeviceUtils.getScreenWidth(KGCommonApplication.getContext())
                - (int) this.getResources().getDimension(R.dimen.share_lyr_qrcode_margin_left_right) * 2;

        // The lines must be built before adjustLyricLayout, which resizes or drops them by their
        // child index.
        buildLyricLines(this.lyrics.length);
        adjustLyricLayout();
        singerPicture = arguments.getString("SingerPicture");
        this.singerPics.add(0, singerPicture);
        SingerPicProvider.getInstance().cacheSingerPic(singerPicture);
        // Alpha 0.5 matches progress 50 under adjustProgress's rule (100 - 50) / 100, so the mask
        // and bar start out in agreement.
        coverMask.setAlpha(0.5f);
        brightnessBar.setProgress(50);
        loadCover(0, singerPicture);
    }

    /**
     * The parameter only picks the text size. The field lineCount is recomputed from lyrics. Blank
     * lyrics add no view yet still count through lyrics.length. For example, ["a", "b" wrapped
     * into 3 pieces, " "] gives 4 views and lineCount 3 + 2 = 5.
     */
    private void buildLyricLines(int lineCount) {
        this.lyricLinesLayout.removeAllViews();
        // The size is set before the paint is taken, so wrapText measures with the size the card
        // will use.
        this.lyricText.setTextSize(LyricTextUtil.calculateTextSize(lineCount));
        this.lyricPaint = this.lyricText.getPaint();
        this.lineCount = this.lyrics.length;
        for (int i = 0; i < this.lyrics.length; i++) {
            String lyric = this.lyrics[i];
            if (!TextUtils.isEmpty(lyric) && !TextUtils.isEmpty(lyric.trim())) {
                lyric = lyric.trim();
                String[] texts = LyricTextUtil.wrapText(lyric, lyricWidth, lyricPaint);
                if (texts != null && texts.length > 0) {
                    int initIndex = 1;
                    List<String> textList = new ArrayList<>();
                    // The first piece is always kept. Later non-null pieces are kept and each adds
                    // one to lineCount; null pieces are skipped.
                    if (texts.length > 1) {
                        textList.add(texts[0]);
                        int lines = 0;
                        for (int w = initIndex; w < texts.length; w++) {
                            String text = texts[w];
                            if (null != text) {
                                textList.add(text);
                                lines++;
                            }
                        }
                        this.lineCount += lines;
                    } else {
                        textList.add(texts[0]);
                    }
                    for (int t = 0; t < textList.size(); t++) {
                        TextView lineTextView = createLineView(textList.get(t));
                        LyricTextUtil.addLineView(this.lyricLinesLayout, lineTextView);
                    }
                }
            }
        }
    }

    /**
     * Walks the children backwards, so removeView never shifts an index that has not been visited
     * yet. Children at or past visibleCount are removed. The rest take sizes[1] as text size and
     * have sizes[2] added to their bottom margin, so sizes needs at least three entries.
     */
    private void adjustLyricLayout() {
        int childCount = this.lyricLinesLayout.getChildCount();
        LyricTextUtil.LyricLayoutResult lyricLayoutResult = LyricTextUtil.layoutLyrics(this.lineCount, this.lyrics);
        int textSize[] = lyricLayoutResult.sizes;
        for (int i = childCount - 1; i >= 0; i--) {
            TextView line = (TextView) this.lyricLinesLayout.getChildAt(i);
            if (i < lyricLayoutResult.visibleCount) {
                line.setTextSize(textSize[1]);
                setBottomMargin(line, textSize[2]);
            } else {
                this.lyricLinesLayout.removeView(line);
            }
        }
    }

    private TextView createLineView(String text) {
        TextView lineTextView = new TextView(getActivity());
        lineTextView.setTextAppearance(getActivity(), R.style.ShareLyricPicLine);
        lineTextView.setText(text);
        // Set after the style, so this colour overrides any colour the style gives.
        lineTextView.setTextColor(getResources().getColor(R.color.white_80alpha));
        lineTextView.setPadding(0, 0, 0, 0);
        return lineTextView;
    }

    /**
     * Adds to the existing bottom margin and zeroes the top margin. The cast only holds for
     * children of a LinearLayout, which is true for the lines in lyricLinesLayout.
     */
    private void setBottomMargin(TextView v, int bottomMargin) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
        v.setGravity(Gravity.CENTER);
        params.setMargins(params.leftMargin, 0, params.rightMargin, params.bottomMargin + bottomMargin);
        v.setLayoutParams(params);
    }

    private void initSingerPics() {
        // The provider's URLs are appended after the SingerPicture entry that initArguments put at
        // index 0.
        List<String> singerPicUrls = SingerPicProvider.getInstance().getSingerPics(singerName, authorInfos, singerPicEnabled);
        for (String picUrl : singerPicUrls) {
            this.singerPics.add(picUrl);
        }
        this.singerAdapter = new SingerPicAdapter(KGCommonApplication.getContext(), this.singerPics);
        // The gallery header that opens pickFromGallery is added only when the config switch is
        // on.
        if (singerPicEnabled) {
            View headerView = LayoutInflater.from(getContext())
                    .inflate(R.layout.share_lyric_siger_pic_head, null);
            headerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickFromGallery();
                }
            });
            this.singerPicList.addHeaderView(headerView);
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(KGCommonApplication.getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        this.singerPicList.setLayoutManager(linearLayoutManager);
        this.singerPicList.setAdapter(this.singerAdapter);
        this.singerPicList.setOnItemClickListener(new KGRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(KGRecyclerView recyclerView, View itemView, int position, long id) {
                // Selecting the picture that is already selected does nothing. Otherwise the click
                // position indexes singerPics directly and loads that cover.
                if (singerAdapter.getSelectedPosition() == position)
                    return;
                String picUrl = singerPics.get(position);
                loadCover(position, picUrl);
                singerAdapter.setSelectedPosition(position);
            }
        });
    }

    /**
     * Tries the vibrant swatch first, then the dark vibrant one. If neither exists it uses
     * ImageUtil's dominant colour. The chosen colour always passes through normalizeColor.
     */
    private int extractAccentColor(Bitmap bitmap) {
        Palette.Swatch swatch = Palette.generate(bitmap).getVibrantSwatch();
        if (swatch == null) {
            swatch = Palette.generate(bitmap).getDarkVibrantSwatch();
        }
        int color = 0;
        if (swatch == null) {
            color = ImageUtil.getDominantColor(bitmap, 1);
        } else {
            color = ImageUtil.adjustColor(swatch.getRgb(), 1);
        }
        return ImageUtil.normalizeColor(color);
    }

    private void loadCover(int position, String picUrl) {
        // Position 0 is decoded from a local path, shrunk to one eighth on each side (for example
        // 800x800 becomes 100x100) and blurred at radius 5. An empty path or a bitmap that fails
        // to decode falls back to the default cover. The value emitted by just is ignored; picUrl
        // is captured instead.
        if (position == 0) {
            lyricSubscription = rx.Observable.just("").subscribeOn(Schedulers.io()).map(new rx.functions.Func1() {
                @Override
                public Object call(Object url) {
                    Bitmap blurCoverBg;
                    if (TextUtils.isEmpty(picUrl)) {
                        blurCoverBg = DefaultCoverProvider.getDefaultCover();
                    } else {
                        int scale[] = PlayerUtils.getCoverSize(KGCommonApplication.getContext());
                        Bitmap bitmap = PlayerUtils.decodeFileScaled(picUrl, scale, false);
                        if (BitmapUtils2.isValid(bitmap) && bitmap.getWidth() != 0 && bitmap.getHeight() != 0) {
                            blurCoverBg = BitmapBlur.blur(KGCommonApplication.getContext(),
                                    Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 8, bitmap.getHeight() / 8, true), 5);
                        } else
                            blurCoverBg = DefaultCoverProvider.getDefaultCover();
                    }
                    return blurCoverBg;
                }
            }).observeOn(AndroidSchedulers.mainThread()).map(new rx.functions.Func1() {
                @Override
                public Object call(Object cover) {
                    Bitmap bitmap = (Bitmap) cover;
                    getContext().setbackground(new BitmapDrawable(bitmap));
                    coverImage.setImageBitmap(bitmap);
                    return bitmap;
                }
            }).observeOn(Schedulers.io()).map(new rx.functions.Func1() {
                @Override
                public Object call(Object cover) {
                    return extractAccentColor((Bitmap) cover);
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1() {
                @Override
                public void call(Object result) {
                    Integer color = (Integer) result;
                    coverImage.setCoverColor(color);
                    // ORing in 0xFF000000 makes the mask colour fully opaque whatever alpha
                    // extractAccentColor returned.
                    coverMask.setBackgroundColor(0xFF000000 | color);
                }
            }, new rx.functions.Action1() {
                @Override
                public void call(Object throwable) {
                    ((Throwable) throwable).printStackTrace();
                }
            });
        } else {
            // Every position other than 0, including a cropped photo at index 1, is loaded by
            // Glide, and this path is not tracked by lyricSubscription.
            Glide.with(KGCommonApplication.getContext()).load(picUrl).asBitmap().into(new CoverLoadTarget(this));
        }
    }

    public void shareLyric() {
        // touchLayout is the view handed to the presenter as the card content to share.
        this.presenter.shareCard(this.touchLayout, this.getArguments(), CommonConstants.SHARE_SOURCE);
    }

    /**
     * Only FullScreen events add pictures, and only those not already listed. The strip is shown
     * when more than one picture exists, otherwise it is hidden. Album events are only logged.
     */
    public void onEventMainThread(AvatarEvent event) {
        boolean refreshList = false;
        if (event.type == CoverTypeHelper.CoverType.FullScreen) {
            List<String> singerPicUrls = SingerPicProvider.getInstance().getSingerPics(event.singerName, event.authors, event.extra, singerPicEnabled);
            for (String picUrl : singerPicUrls) {
                if (!singerPics.contains(picUrl)) {
                    refreshList = true;
                    singerPics.add(picUrl);
                }
            }
            if (refreshList) {
                if (singerPics.size() > 1) {
                    this.bottomSingerLayout.setVisibility(View.VISIBLE);
                    this.singerAdapter.setData(singerPics);
                    singerAdapter.notifyDataSetChanged();
                    presenter.refreshPage(0);
                } else {
                    this.bottomSingerLayout.setVisibility(View.GONE);
                }
            }

        } else {
            if (event.type == CoverTypeHelper.CoverType.Album) {
                if (DebugLog.isEnabled()) {
                    DebugLog.d("minghao", "ShareLyricPortraitFragment-->onEventMainThread," + event.extra);
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Deletes the photos chosen during this session; cropped files were already cleared after
        // each result.
        clearDirectory(PHOTO_DIR);
        if (this.singerAdapter != null)
            this.singerAdapter.release();
        if (this.lyricLinesLayout != null)
            this.lyricLinesLayout.removeAllViews();
        EventBus.getDefault().unregister(this);
        if (this.lyricSubscription != null)
            this.lyricSubscription.unsubscribe();
        if (this.singerPics != null)
            this.singerPics.clear();

        releaseSwipeBack();
        this.presenter.onDestroy();
    }

    @Override
    public void showQrCode(Bitmap bitmap) {
        // A null bitmap hides both the QR image and its tip.
        if (null == bitmap) {
            qrCodeView.setVisibility(View.INVISIBLE);
            qrCodeTip.setVisibility(View.INVISIBLE);
        } else {
            qrCodeView.setImageBitmap(bitmap);
            qrCodeView.setVisibility(View.VISIBLE);
            qrCodeTip.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showShareQrCode(boolean qrCodeEnabled, String hashid, String shareUrlType) {
        // When the feature is off, or the hash id is empty, the QR image and tip stay invisible.
        // The bar, and the app logo when a custom picture is selected, are hidden only while
        // presenter.shareImage runs with touchLayout, then shown again.
        if (qrCodeEnabled) {
            if (TextUtils.isEmpty(hashid)) {
                qrCodeView.setVisibility(View.INVISIBLE);
                qrCodeTip.setVisibility(View.INVISIBLE);
            } else {
                qrCodeView.setVisibility(View.VISIBLE);
                qrCodeTip.setVisibility(View.VISIBLE);
                qrCodeView.setImageBitmap(presenter.createQrCode(hashid, true));
            }
            boolean isCustom = singerAdapter.isCustomPicSelected();
            if (isCustom) {
                appLogo.setVisibility(View.GONE);
            }
            brightnessBar.setVisibility(View.GONE);
            presenter.shareImage(getContext(), this.touchLayout, null, true, CommonConstants.SHARE_SOURCE, hashid, shareUrlType);
            brightnessBar.setVisibility(View.VISIBLE);
            if (isCustom) {
                appLogo.setVisibility(View.VISIBLE);
            }
        } else {
            qrCodeView.setVisibility(View.INVISIBLE);
            qrCodeTip.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Holds the fragment weakly, so a pending Glide load does not keep it reachable. A result that
     * arrives after the fragment has been collected is dropped.
     */
    public static class CoverLoadTarget extends com.bumptech.glide.request.target.SimpleTarget {
        private WeakReference<ShareLyricPortraitFragment> fragmentRef;

        @Override
        public void onResourceReady(Object resource, com.bumptech.glide.request.animation.GlideAnimation glideAnimation) {
            showCover((Bitmap) resource, glideAnimation);
        }

        public CoverLoadTarget(ShareLyricPortraitFragment fragment) {
            this.fragmentRef = new WeakReference<ShareLyricPortraitFragment>(fragment);
        }

        public void showCover(Bitmap cover, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
            ShareLyricPortraitFragment fragment = fragmentRef.get();
            if (fragment != null && cover != null) {
                fragment.getContext().setbackground(new BitmapDrawable(fragment.presenter.blurCover(cover)));
                // Keeps the top four fifths of the cover, so 1000x1000 becomes 1000x800. The
                // palette tint is cleared and the mask gets a fixed dark colour instead.
                Bitmap bitmap = Bitmap.createBitmap(cover, 0, 0, cover.getWidth(),
                        cover.getHeight() * 4 / 5);
                fragment.coverImage.setImageBitmap(bitmap);
                fragment.coverImage.setCoverColor(0);
                fragment.coverMask.setBackgroundColor(Color.parseColor("#1E1D24"));
                fragment.coverMask.setVisibility(View.VISIBLE);
            }

        }
    }

    // 切换去亮度样式
    private void switchBrightness(int layerIds, int thumbIds) {
        // The new progress drawable gets the old one's bounds, because a drawable loaded from
        // resources starts with empty bounds.
        Rect bounds = this.brightnessBar.getProgressDrawable().getBounds();
        Drawable layer = getResources().getDrawable(layerIds);
        this.brightnessBar.setProgressDrawable(layer);
        this.brightnessBar.getProgressDrawable().setBounds(bounds);

        bounds = thumbDrawable.getBounds();
        Drawable thumb = getResources().getDrawable(
                thumbIds);
        int width = thumbDrawable.getIntrinsicWidth();
        int heigth = thumbDrawable.getIntrinsicHeight();

        // Centres the new thumb inside the old thumb's bounds: bounds 10..50 with width 30 gives
        // left = (60 - 30) / 2 = 15. The bar's thumb offset is added to top.
        int left = (bounds.left + bounds.right - width) / 2;
        int top = (bounds.top + bounds.bottom - heigth) / 2
                + this.brightnessBar.getThumbOffset();
        Rect thumbBounds = new Rect(left, top, left + width, top + heigth);
        thumb.setBounds(thumbBounds);
        this.brightnessBar.setThumb(thumb);
        this.brightnessBar.setProgress(this.brightnessBar.getProgress());
    }

    /**
     * Clamps progress to [10, 85] and sets the mask alpha to (100 - progress) / 100, so 85 gives
     * 0.15 and 10 gives 0.9. Using a float keeps the division from truncating to 0.
     */
    private void adjustProgress(int step) {
        float newProgress = this.brightnessBar.getProgress() + step;
        if (newProgress < 10)
            newProgress = 10;
        else if (newProgress > 85)
            newProgress = 85;
        this.brightnessBar.setProgress((int) newProgress);
        this.coverMask.setAlpha((100 - newProgress) / 100);
    }

    /**
     * Request code 1. If no activity can handle GET_CONTENT for images, nothing happens.
     */
    public void pickFromGallery() {
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.setType("image/*");
        if (DisplayUtils.isIntentAvailable(KGApplication.getContext(), intent)) {
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 and 0 are Activity.RESULT_OK and RESULT_CANCELED. Successful gallery (1) and crop (2)
        // results go to handleActivityResult. A cancelled crop whose data carries click_type 0, or
        // no click_type at all, reopens the gallery.
        if (-1 == resultCode) {
            switch (requestCode) {
                case 1:
                case 2:
                    handleActivityResult(requestCode, resultCode, data);
                    break;
                default:
                    break;
            }
        } else if (0 == resultCode && requestCode == 2) {
            if (data != null) {
                int clickType = data.getIntExtra("click_type", 0);
                if (0 == clickType) {
                    pickFromGallery();
                }
            }
        }
    }

    public void handleActivityResult(final int requestCode, int resultCode, final Intent data) {
        if (-1 == resultCode) {
            if (requestCode == 1) {
                if (data == null) {
                    return;
                }
                // The picked image's URI goes to the crop screen under request code 2, so its
                // result arrives back in onActivityResult.
                Intent intent = this.createCropIntent();
                intent.setData(data.getData());
                startActivityForResult(intent, 2);
            } else if (requestCode == 2) {
                customAvatarAdded = false;
                // Loading and saving run on io. The bitmap stays null unless the result intent has
                // an action, which loadBitmapFromIntent reads as a URI or as inline data. The
                // saved path then reaches the main thread.
                rx.Observable.just((Object) null).map(new rx.functions.Func1() {
                    @Override
                    public Object call(Object data1) {
                        Bitmap bitmapPhoto = (Bitmap) data1;
                        if (!TextUtils.isEmpty(data.getAction())) {
                            bitmapPhoto = loadBitmapFromIntent(data);
                        }
                        return saveBitmapToFile(bitmapPhoto);
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1() {
                    @Override
                    public void call(Object path) {
                        String imgPath = (String) path;
                        ArrayList<String> tempList = new ArrayList<>();
                        int selectedPosition = singerAdapter.getSelectedPosition();
                        if (DebugLog.isEnabled())
                            DebugLog.d("ShareLyricPortraitFragment", "-->,selectedPosition=" + selectedPosition);
                        // Rebuilds the list with index 0 kept. With one entry, [A] becomes [A, X].
                        // The first custom photo is inserted and shifts the rest: [A, B, C]
                        // becomes [A, X, B, C]. After that a new photo replaces index 1: [A, X, B,
                        // C] becomes [A, Y, B, C].
                        for (int i = 0; i < singerPics.size(); i++) {
                            String filePath = singerPics.get(i);
                            if (i == 0) {
                                tempList.add(i, filePath);
                                if (1 == singerPics.size()) {
                                    tempList.add(1, imgPath);
                                    customAvatarAdded = true;
                                    selectedPosition = 1;
                                }
                            } else if (i == 1) {
                                if (DebugLog.isEnabled())
                                    DebugLog.d("ShareLyricPortraitFragment", "before-->,path=" + imgPath + "\tishadCustomAvatar=" + hadCustomAvatar);
                                if (hadCustomAvatar) {
                                    tempList.add(1, imgPath);
                                } else {
                                    tempList.add(1, imgPath);
                                    tempList.add(i + 1, filePath);
                                }
                                customAvatarAdded = true;
                                selectedPosition = 1;
                            } else {
                                if (hadCustomAvatar) {
                                    tempList.add(i, filePath);
                                } else {
                                    tempList.add(i + 1, filePath);
                                }
                            }
                        }
                        // The next cropped photo will replace index 1 instead of being inserted.
                        hadCustomAvatar = true;
                        singerPics = tempList;
                        // The adapter is reset and given the new list. The field now points at it
                        // too, so item clicks read the rebuilt list.
                        singerAdapter.reset();
                        singerAdapter.setData(singerPics);
                        singerAdapter.notifyDataSetChanged();
                        if (DebugLog.isEnabled())
                            DebugLog.d("ShareLyricPortraitFragment", "after-->,selectedPosition=" + selectedPosition);
                        singerAdapter.setSelectedPosition(selectedPosition);
                        // The crop output is no longer needed once the photo has been copied into
                        // PHOTO_DIR.
                        clearDirectory(CROP_DIR);
                        if (customAvatarAdded)
                            loadCover(1, singerPics.get(1));
                    }
                }, new rx.functions.Action1() {
                    @Override
                    public void call(Object throwable) {
                        ((Throwable) throwable).printStackTrace();
                    }
                });
            }
        }
    }

    /**
     * Returns null for a null bitmap. Otherwise it writes a timestamped JPEG at quality 100 into
     * PHOTO_DIR and returns its path; if writing throws, the error is rethrown unchecked. mkdir
     * creates only the last directory level.
     */
    private String saveBitmapToFile(Bitmap photo) {
        if (photo == null)
            return null;
        FileOutputStream out = null;
        String filename = "customsingerphoto" + System.currentTimeMillis() + ".jpg";
        File resultFile = new File(PHOTO_DIR, filename);
        try {
            if (resultFile.exists()) {
                FileUtils.deleteFile(resultFile);
            }
            if (!FileUtils.exists(PHOTO_DIR)) {
                File file = new File(PHOTO_DIR);
                file.mkdir();
            }
            resultFile.createNewFile();
            out = new FileOutputStream(resultFile);
            photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
        return resultFile.getAbsolutePath();
    }

    private Intent createCropIntent() {
        // Aspect ratio and output size are both the screen width by the screen height minus the
        // status bar and the bottom picture strip. For example, 1080x2340 with a 72px status bar
        // and a 300px strip gives 1080x1968.
        Intent intent = new Intent(KGCommonApplication.getContext(), CropImage.class);
        int[] ws = DisplayUtils.getScreenSize(KGApplication.getContext());
        int width = ws[0];
        int height = (int) (ws[1] - DeviceUtils.getStatusBarHeight(this.getActivity())
                - this.getResources().getDimension(R.dimen.share_lyr_singer_pic_layout_height));
        if (DebugLog.isEnabled())
            DebugLog.d("ShareLyricPortraitFragment", "createCropIntent-->width," + width + "\theight=" + height);
        intent.putExtra("aspectX", width);
        intent.putExtra("aspectY", height);// 输出图像的比例
        intent.putExtra("outputFolder", CROP_DIR);// 输出文件夹
        intent.putExtra("outputX", width);// 输出图片的宽度
        intent.putExtra("outputY", height);// 输出图片的高度

        intent.putExtra("circleCrop", true);// 头像
        intent.putExtra("scale", true);
        intent.putExtra("setWallpaper", false);// 非设置壁纸
        intent.putExtra("noFaceDetection", true);// 不做人脸识别
        intent.putExtra("fixHighlightView", true);
        intent.putExtra("quality", 100);// 图片质量

        return intent;
    }

    /**
     * For each .jpg file, the MediaStore row whose _data equals its path is deleted first, then
     * the whole folder is removed. An IllegalArgumentException from the resolver is logged and the
     * loop goes on. A missing folder (listFiles returning null) returns before deleteDir.
     */
    private void clearDirectory(String DIR) {
        File[] files = new File(DIR).listFiles();
        if (files == null)
            return;
        for (File file : files) {
            if (file.getName().endsWith(".jpg")) {
                try {
                    KGApplication.getContext().getContentResolver().delete(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?",
                            new String[]{file.getPath()});
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
        FileUtils.deleteDir(DIR);
    }

    /**
     * Any action other than "inline-data" is parsed as a content URI and loaded through
     * MediaStore. For "inline-data", the "data" string extra is decoded instead. Load errors are
     * logged only when DebugLog.DEBUG is set, and the method then returns null.
     */
    private Bitmap loadBitmapFromIntent(Intent data) {
        Bitmap bitmap = null;
        String bitmapPath = data.getAction();
        if (TextUtils.isEmpty(bitmapPath) || !"inline-data".equals(bitmapPath)) {
            Uri uri = Uri.parse(bitmapPath);
            try {
                bitmap = MediaStore.Images.Media.getBitmap(KGApplication.getContext()
                                .getContentResolver(),
                        uri);
            } catch (FileNotFoundException e) {
                if (DebugLog.DEBUG) {
                    DebugLog.e(e.getMessage());
                }
            } catch (IOException e) {
                if (DebugLog.DEBUG) {
                    DebugLog.e(e.getMessage());
                }
            }
        } else {
            String inlineData = data.getStringExtra("data");
            if (!TextUtils.isEmpty(inlineData)) {
                bitmap = BitmapUtils2.decodeBitmap(inlineData);
            }
        }
        return bitmap;

    }
}
