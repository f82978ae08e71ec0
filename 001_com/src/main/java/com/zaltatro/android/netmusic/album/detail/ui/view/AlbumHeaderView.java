/*
 * Builds and drives the header of an album detail screen, reading every album value back from the
 * AlbumDetailFragment it is given. The constructor inflates the layout, wires clicks, sets the
 * scroll range on the title fade helper and scales the cover frame to screen width; refreshHeader
 * then fills the title, cover, description, author and tag chips once the fragment holds album
 * data. Tapping the cover, title, intro or tags opens a detail dialog. If coverBitmap and
 * blurredBitmap are not already cached, it first builds them on an IO thread and shows the dialog
 * on the main thread. loadSubscription is non-null while that load is pending, so repeat taps do
 * not start a second load.
 */
package com.zaltatro.android.netmusic.album.detail.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.core.util.Pair;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.widget.scroll.TitleAlphaHelper;
import com.zaltatro.android.common.widget.scroll.alpha.DefaultTitleAlphaListener;
import com.zaltatro.android.mymusic.model.AuthorInfo;
import com.zaltatro.android.netmusic.bills.SingerDetailFragment;
import com.zaltatro.android.netmusic.bills.bitmap.CoverBitmapHolder;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.android.netmusic.bills.classfication.AuthorChooserDialog;
import com.zaltatro.android.netmusic.bills.special.superior.b.SpecialDetailDialog;
import com.zaltatro.android.netmusic.bills.special.superior.util.SuperiorImageHelper;
import com.zaltatro.android.netmusic.search.widget.FlowLayout2;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.BitmapUtils3;
import com.zaltatro.common.utils.DateFormatUtils;
import com.zaltatro.common.utils.DeviceInfoUtils;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.blur.BlurringView;
import com.zaltatro.hw.app.util.SimpleSubscriber;
import com.zaltatro.hw.app.util.ViperUtils;
import com.zaltatro.hw.biz.repo.entity.AlbumDisplayTag;
import com.zaltatro.hw.biz.repo.parser.AlbumTagUtils;
import com.zaltatro.uilib.widget.imageview.KGUIImageView;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AlbumHeaderView {
    private final AlbumDetailFragment fragment;
    private View headerView;
    /**
     * Set while a cover load started by loadBlurredCover is pending and cleared in each of its
     * result callbacks; a non-null value makes further taps return early.
     */
    private Subscription loadSubscription;

    private TextView titleView;
    private TextView authorView;
    private TextView introView;
    private LinearLayout authorLayout;
    private FlowLayout2 tagsLayout;
    private ImageView coverImage;
    private ImageView smallCoverImage;

    private int statusBarHeight;
    /**
     * Starts as 400dp plus the status bar height and is replaced by the measured header height in
     * checkHeightChanged; every scroll range here is this value minus statusBarHeight.
     */
    private int headerHeight;
    /**
     * Cached results of the last successful cover load, reused by loadBlurredCover while neither
     * has been recycled.
     */
    protected Bitmap coverBitmap;
    protected Bitmap blurredBitmap;

    private final TitleAlphaHelper titleAlphaHelper = new TitleAlphaHelper();
    /**
     * Stays 1.0 until scaleHeaderLayout computes it in the constructor.
     */
    private float scaleRatio = 1.0f;

    /**
     * The order matters: sizes must exist before setupLayoutHelper reads headerHeight, and the
     * layout must be inflated before listeners, the helper target or scaling can reach its views.
     */
    public AlbumHeaderView(AlbumDetailFragment fragment) {
        this.fragment = fragment;
        initSizes();
        bindViews();
        setClickListeners();
        setupLayoutHelper();
        scaleHeaderLayout();
    }

    private void scaleHeaderLayout() {
        // Scales a 230dp design height to the screen width with a 460/720 factor, e.g. a 1440 px
        // wide screen at density 3 gives 1440*460/720 = 920, divided by 690 px = about 1.33, while
        // 1080 px at density 3 gives exactly 1.0.
        scaleRatio = DeviceInfoUtils.getScreenWidth(getContext()) * 460 / (float) 720 / DisplayUtils.dpToPxDefault(230.0F);
        // Capping at 2 keeps the cover frame from growing past twice its layout size on very wide
        // screens.
        if (scaleRatio > 2f) {
            scaleRatio = 2f;
        }
        // Every child of the cover frame gets its size and all four margins multiplied by the same
        // ratio, so their relative placement stays the same; the cast assumes each child carries
        // FrameLayout.LayoutParams.
        FrameLayout flBg = findHeaderView(R.id.fl_album_cover);
        for (int i = 0; i < flBg.getChildCount(); i++) {
            View childView = flBg.getChildAt(i);
            FrameLayout.LayoutParams headerParams = (FrameLayout.LayoutParams) childView.getLayoutParams();
            headerParams.width = (int) (headerParams.width * scaleRatio);
            headerParams.height = (int) (headerParams.height * scaleRatio);
            headerParams.leftMargin = (int) (headerParams.leftMargin * scaleRatio);
            headerParams.topMargin = (int) (headerParams.topMargin * scaleRatio);
            headerParams.bottomMargin = (int) (headerParams.bottomMargin * scaleRatio);
            headerParams.rightMargin = (int) (headerParams.rightMargin * scaleRatio);

            if (childView instanceof KGUIImageView) {
                // Only the small cover's corner radius is scaled, from a 60 base, so its rounding
                // keeps pace with its new size.
                if (childView.getId() == R.id.iv_small_cover) {
                    ((KGUIImageView) childView).setCorner(60f * scaleRatio);
                }
            }

            // Writing the mutated params back through setLayoutParams requests a new layout so the
            // new sizes take effect.
            childView.setLayoutParams(headerParams);
        }
    }

    protected void initSizes() {
        statusBarHeight = DisplayUtils.getStatusBarHeight(KGCommonApplication.getContext());
        // For example, at density 3 with a 72 px status bar this gives 1200 + 72 = 1272 px, so the
        // initial scroll range is 1200 px.
        headerHeight = DisplayUtils.dpToPxDefault(400.0F) + statusBarHeight;
    }

    protected void setupLayoutHelper() {
        View topView = headerView;
        // The fade runs over the header height minus the status bar, i.e. the distance scrolled
        // before the header slides under the status bar.
        titleAlphaHelper.setScrollRange(headerHeight - statusBarHeight);
        titleAlphaHelper.setTargetView(topView);
        titleAlphaHelper.setEffect(new DefaultTitleAlphaListener());
    }

    public void setSpacerHeight(int minusHeight) {
        // A non-negative value overrides the fade distance; any negative value restores the
        // default header-minus-status-bar range.
        if (minusHeight >= 0) {
            titleAlphaHelper.setScrollRange(minusHeight);
        } else {
            titleAlphaHelper.setScrollRange(headerHeight - statusBarHeight);
        }
    }

    private void bindViews() {
        LayoutInflater inflater = fragment.getLayoutInflater();
        // Inflated without a parent, so the caller attaches the view returned by getHeaderView.
        headerView = inflater.inflate(R.layout.viper_album_detail_head2, null);

        View viewStatusBar = findHeaderView(R.id.v_statusbar);
        // The spacer at the top is sized to the real status bar so the content below starts under
        // it.
        DisplayUtils.setStatusBarHeight(viewStatusBar, getContext());

        titleView = headerView.findViewById(R.id.tv_album_title);
        authorView = headerView.findViewById(R.id.tv_album_author);
        introView = headerView.findViewById(R.id.tv_album_intro);
        authorLayout = headerView.findViewById(R.id.ll_album_author);
        coverImage = headerView.findViewById(R.id.iv_cover);
        smallCoverImage = headerView.findViewById(R.id.iv_small_cover);
        tagsLayout = headerView.findViewById(R.id.fl_album_tags);
    }

    public View getHeaderView() {
        return headerView;
    }

    private void setClickListeners() {
        authorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks before the album detail has loaded are ignored.
                if (fragment.getAlbumDetail() == null)
                    return;
                List<AuthorInfo> authors = fragment.getAlbumDetail().getAuthors();
                // With a known author list the choice goes through onAuthorClicked; otherwise the
                // singer page is opened by name alone with id 0.
                if (authors != null && authors.size() > 0) {
                    onAuthorClicked(authors);
                } else {
                    openSingerDetail(0, fragment.getSingerName());
                }
            }
        });
        // One shared listener makes the cover, title, intro and tags all open the same detail
        // dialog.
        View.OnClickListener coverClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadBlurredCover();
            }
        };

        coverImage.setOnClickListener(coverClickListener);
        titleView.setOnClickListener(coverClickListener);
        introView.setOnClickListener(coverClickListener);
        tagsLayout.setOnClickListener(coverClickListener);
    }

    private Context getContext() {
        return fragment.getContext();
    }

    /**
     * Call after the fragment has album data; description and tags stay unchanged while
     * getAlbumDetail returns null, but title, cover and author are still set.
     */
    public void refreshHeader() {
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(fragment.getAlbumName());
        // Uses the same sized URL that loadBlurredCover fetches, which lets Glide reuse the cached
        // image.
        loadCover(DisplayUtils.getSizedImageUrl(getContext(), fragment.getImageUrl(), 1, false));
        updateDescription();
        updateAuthor();
        updateTags();
    }

    private void updateAuthor() {
        String singerName = fragment.getSingerName();
        // The whole author row is hidden when there is no singer name, which also removes its
        // click target.
        if (!TextUtils.isEmpty(singerName)) {
            authorLayout.setVisibility(View.VISIBLE);
            authorView.setText(singerName);
        } else {
            authorLayout.setVisibility(View.GONE);
        }
    }

    private void onAuthorClicked(List<AuthorInfo> authors) {
        // A single author opens directly; two or more go to a chooser dialog instead.
        if (authors.size() == 1) {
            openSingerDetail(authors.get(0).authorId, authors.get(0).authorName);
            return;
        }

        new AuthorChooserDialog(fragment, authors).show();
    }

    private void openSingerDetail(int singerId, String singerName) {
        Bundle bundle = new Bundle();
        bundle.putString("singer_search", singerName);
        bundle.putInt("singer_id_search", singerId);
        bundle.putInt("jump_to_tab", 1);
        // Besides the new page's bundle, this also writes an identifier into the current
        // fragment's own arguments.
        fragment.getArguments().putString("key_custom_identifier", "歌手");
        // Appends a segment to the play path in ViperUtils before navigating.
        ViperUtils.setPlayPath(ViperUtils.getPlayPath() + "/歌手页");
        fragment.startFragment(SingerDetailFragment.class, bundle);
    }

    private void loadBlurredCover() {
        // 检查专辑信息是否存在
        if (fragment.getAlbumDetail() == null)
            return;
        // Both cached bitmaps must still be usable; if either is missing or recycled the load runs
        // again.
        if (coverBitmap != null && !coverBitmap.isRecycled()
                && blurredBitmap != null && !blurredBitmap.isRecycled()) {
            showShareDialog(coverBitmap, blurredBitmap);
            return;
        }

        // A load is already pending, so this tap is dropped rather than starting a second one.
        if (loadSubscription != null) {
            return;
        }
        // The field is assigned when subscribe returns; because the work runs on Schedulers.io and
        // results are posted to the main thread, the callbacks that clear it run after this
        // assignment.
        loadSubscription = Observable.create(new Observable.OnSubscribe<Pair<Bitmap, Bitmap>>() {
            @Override
            public void call(Subscriber<? super Pair<Bitmap, Bitmap>> subscriber) {
                try {
                    String url = DisplayUtils.getSizedImageUrl(getContext(), fragment.getImageUrl(), 1, false);
                    // get blocks until Glide has decoded the image, which is why this runs on the
                    // IO scheduler; Integer.MIN_VALUE is Glide's request for the original size.
                    Bitmap originalBitmap = Glide.with(getContext())
                            .load(url)
                            .asBitmap()
                            .into(Integer.MIN_VALUE, Integer.MIN_VALUE)
                            .get();

                    int screenWidth = DeviceUtils.getScreenWidth(getContext());
                    int viewHeight = headerHeight;
                    // Scales the original to fit the screen width and header height; a null result
                    // ends the stream without onNext, so no dialog is shown.
                    Bitmap topCrop = SuperiorImageHelper.scaleBitmap(getContext(), originalBitmap, screenWidth, viewHeight);
                    if (topCrop == null) {
                        subscriber.onCompleted();
                        return;
                    }
                    int newWidth = topCrop.getWidth();
                    int newHeight = topCrop.getHeight();
                    int expandedHeight = headerHeight * newHeight / viewHeight;
                    // Any non-positive dimension also ends the stream quietly instead of creating
                    // an empty bitmap.
                    if (newWidth <= 0 || expandedHeight <= 0 || screenWidth <= 0) {
                        subscriber.onCompleted();
                        return;
                    }
                    Bitmap clippedBitmap = BitmapUtils3.cropBitmap(topCrop, 0, 0, newWidth, expandedHeight);
                    // An overlay with alpha 0x66, about 40% black, sized like the cropped image,
                    // darkens the background copy.
                    Bitmap tintBitmap = BitmapUtils3.createColorBitmap(Color.parseColor("#66000000"), screenWidth, expandedHeight);
                    Bitmap blurredBitmap = SuperiorImageHelper.mergeBitmaps(clippedBitmap, tintBitmap);
                    // Only the intermediate crop and tint are recycled; the original and merged
                    // bitmaps are handed on and cached.
                    clippedBitmap.recycle();
                    tintBitmap.recycle();
                    subscriber.onNext(Pair.create(originalBitmap, blurredBitmap));
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<Pair<Bitmap, Bitmap>>() {
                    // Runs on the main thread; caches both bitmaps so later taps skip the load,
                    // then shows the dialog.
                    public void onNext(Pair<Bitmap, Bitmap> bitmapPair) {
                        super.onNext(bitmapPair);
                        coverBitmap = bitmapPair.first;
                        blurredBitmap = bitmapPair.second;
                        loadSubscription = null;
                        showShareDialog(bitmapPair.first, bitmapPair.second);
                    }

                    // Clears the pending marker also for the early-return paths that emit nothing.
                    public void onCompleted() {
                        super.onCompleted();
                        loadSubscription = null;
                    }

                    // On any failure the dialog still opens, with the default background drawable
                    // used for both images; nothing is cached, so the next tap tries again.
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        loadSubscription = null;
                        showShareDialog(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.viper_special_default_bg2),
                                BitmapFactory.decodeResource(getContext().getResources(), R.drawable.viper_special_default_bg2));
                    }
                });
    }

    /**
     * Copies album fields into a Playlist for the dialog: the singer id goes into the create time,
     * the singer name into the introduction, the intro into the background image and the cover
     * into the icon URL template. It needs getAlbumDetail to be non-null, which loadBlurredCover
     * checks first.
     */
    private void showShareDialog(Bitmap coverImage, Bitmap blurCoverImage) {
        Playlist playlist = new Playlist();
        playlist.setCreateTime(fragment.getSingerId());
        playlist.setIntroduction(fragment.getSingerName());
        playlist.setName(fragment.getAlbumName());
        playlist.setBackgroundImage(fragment.getAlbumDetail().getIntro());
        playlist.setIconUrlTemplate(fragment.getAlbumDetail().getCover());
        SpecialDetailDialog shareDialog = new SpecialDetailDialog(fragment, playlist, false, coverImage, blurCoverImage);
        // The first count is always zero here; the second is the fragment's favourite count.
        shareDialog.setCounts(0L, fragment.getFavoriteCount());
        shareDialog.setAuthorVisible(true);
        shareDialog.setAlbumInfo(fragment.getAlbumDetail().getLanguage(), fragment.getAlbumDetail().getPublishDate(),fragment.getAlbumDetail().getType());
        shareDialog.initWindow();
        shareDialog.show();
    }

    private void loadCover(String url) {
        loadCoverImage(url);
    }

    protected void loadCoverImage(String url) {
        Glide.with(getContext())
                .load(url)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.drawable.viper_special_default_bg2)
                .error(R.drawable.viper_special_default_bg2)
                .listener(new RequestListener<String, Bitmap>() {
                    @Override
                    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        if(resource != null) {
                            // The same bitmap also fills the small cover and is posted on EventBus
                            // wrapped in a CoverBitmapHolder for other listeners.
                            smallCoverImage.setImageBitmap(resource);
                            EventBus.getDefault().post(new CoverBitmapHolder(resource));
                        }
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(coverImage);
    }

    private void updateDescription() {
        if (fragment == null || fragment.getAlbumDetail() == null) {
            return;
        }

        // For example, a date and the intro "Great album\nTrack notes" give the formatted date,
        // two spaces, then "Great album"; either part may be missing.
        String date = formatDate(fragment.getAlbumDetail().getPublishDate());
        String intro = extractIntro(fragment.getAlbumDetail().getIntro());
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(date)) {
            sb.append(date);
        }

        if (!TextUtils.isEmpty(intro)) {
            if (sb.length() > 0) {
                sb.append("  ");
            }
            sb.append(intro);
        }

        if (sb.length() == 0) {
            // A fixed placeholder text is shown when both date and intro are empty.
            sb.append("暂无专辑简介");
        }

        introView.setText(sb.toString());
    }

    private void updateTags() {
        if (fragment == null || fragment.getAlbumDetail() == null
                || tagsLayout == null) {
            return;
        }

        // Old chips are removed first, so repeated refreshes do not stack tags.
        tagsLayout.removeAllViews();
        List<AlbumDisplayTag> displayTags = AlbumTagUtils.getPrimaryAndSecondaryTags(
                fragment.getAlbumDetail().getTags());

        // With no tags to show, the whole chip row is hidden.
        if (displayTags == null || displayTags.isEmpty()) {
            tagsLayout.setVisibility(View.GONE);
            return;
        }

        tagsLayout.setVisibility(View.VISIBLE);

        // For tag types [2, 1, 1], only the chip at index 1 is highlighted; the others stay
        // blurred.
        boolean hasFirstHighlight = false;
        for (int i = 0; i < displayTags.size(); i++) {
            AlbumDisplayTag tag = displayTags.get(i);
            boolean isHighlighted = false;

            // 只有第一个 type 为 1 的标签高亮
            if (!hasFirstHighlight && tag.type == 1) {
                isHighlighted = true;
                hasFirstHighlight = true;
            }

            View tagView = createTagView(tag, isHighlighted);
            tagsLayout.addView(tagView);
        }
    }

    private View createTagView(AlbumDisplayTag tag, boolean isHighlighted) {
        // Inflated against tagsLayout without attaching, so it gets that parent's layout params;
        // updateTags adds it afterwards.
        View tagView = fragment.getLayoutInflater().inflate(R.layout.hw_album_tag_chip, tagsLayout, false);
        TextView blurTv = tagView.findViewById(R.id.tv_chip_text);
        BlurringView blurView = tagView.findViewById(R.id.view_chip_blur);
        // The chip blurs the fragment's background image view; before the fragment's view exists,
        // no blur source is set.
        View tag_blur_bg = findBlurSource();
        if (tag_blur_bg != null) {
            blurView.setBlurredView(tag_blur_bg);
        }

        String tagText = AlbumTagUtils.getTagText(tag);
        blurTv.setText(tagText);

        // A highlighted chip drops the blur and uses a solid background with black text; every
        // other chip keeps the blur, has no background and uses white text.
        if (isHighlighted) {
            blurView.setVisibility(View.GONE);
            tagView.setBackgroundResource(R.drawable.hw_premium_award_chip_bg);
            blurTv.setTextColor(getContext().getResources().getColor(R.color.black));
        } else {
            blurView.setVisibility(View.VISIBLE);
            tagView.setBackgroundResource(0);
            blurTv.setTextColor(getContext().getResources().getColor(R.color.white));
        }

        return tagView;
    }

    private View findBlurSource() {
        if (fragment != null && fragment.getView() != null) {
            return fragment.getView().findViewById(R.id.iv_blur_bg);
        }
        return null;
    }

    private String extractIntro(String intro) {
        if (TextUtils.isEmpty(intro)) {
            return null;
        }
        // Only the first line is kept and then trimmed; an empty input yields null so
        // updateDescription skips it.
        int index = intro.indexOf("\n");
        if (index != -1) {
            intro = intro.substring(0, index);
        }
        return intro.trim();
    }

    private String formatDate(String publishDate) {
        if (TextUtils.isEmpty(publishDate)) {
            return null;
        }
        // The output format is year-month-day; empty input returns null and is left out of the
        // description.
        return DateFormatUtils.formatDate(publishDate, "yyyy-MM-dd");
    }

    protected <T extends View> T findHeaderView(@IdRes int resId) {
        // Returns null before inflation instead of throwing.
        return headerView != null ? headerView.findViewById(resId) : null;
    }

    public void unsubscribeLoad() {
        // Cancels a pending cover load so its callbacks no longer run.
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }
    }

    public void invalidateTags() {
        if (tagsLayout != null) {
            // Redraws the chip row, for example so blurred chips pick up a changed background.
            tagsLayout.invalidate();
        }
    }

    public boolean checkHeightChanged() {
        // Adopts the measured header height; a true result means scroll ranges derived from it
        // have changed.
        if (headerHeight != headerView.getHeight()) {
            headerHeight = headerView.getHeight();
            return true;
        }
        return false;
    }

    public int getScrollRange() {
        return headerHeight - statusBarHeight;
    }

    public int getHalfScrollRange() {
        // Integer division, e.g. a 1201 px range gives 600.
        return getScrollRange() / 2;
    }

    public void onPause() {
    }
}
