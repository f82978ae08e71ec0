/*
 * Shows a full-screen dialog with a playlist's details: cover, title, creator line, intro text,
 * tags, play and favourite counts, and optional album info. The constructor stores the caller's
 * cover and background bitmaps and calls initViews, which sizes the window, binds every view and
 * then runs bindData and bindTags. bindData places the passed bitmaps at once and then, unless
 * bgMode is 0 with a valid cover bitmap, fetches the cover with Glide. loadCover,
 * retryCoverWithOriginal, showCover and the two fallback methods share the view fields and the
 * hasCover, fallbackShown and coverRetried flags. setCounts, setAuthorVisible and setAlbumInfo
 * work only after the constructor has bound the views.
 */
package com.zaltatro.android.netmusic.bills.special.superior.b;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.dialog8.BaseDialog;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.widget.MarqueeTextView;
import com.zaltatro.android.mymusic.playlist.MyCloudMusicListFragment;
import com.zaltatro.android.mymusic.playlist.PlaylistUtils;
import com.zaltatro.android.netmusic.bills.SpecialSimilarTagFragment;
import com.zaltatro.android.netmusic.bills.format.NumberFormatUtils;
import com.zaltatro.android.netmusic.bills.special.superior.widget.DialogInfoTextView;
import com.zaltatro.android.netmusic.search.widget.FlowLayout2;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.BitmapUtils3;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.glide.CircleCropTransformation;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

public class SpecialDetailDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Screen size in pixels, filled by initWindow from DisplayUtils.getScreenSize.
     */
    private int screenWidth, screenHeight;
    private View mainLayout, headImageLayout;
    /**
     * 歌单唱片封面
     */
    private ImageView coverView;
    /**
     * 歌单唱片封面背景
     */
    private ImageView coverBgView;
    /**
     * 歌单标题
     */
    private MarqueeTextView titleView;
    /**
     * 歌单创建者头像
     */
    private ImageView headImageView, headTagView;
    /**
     * 创建者昵称
     */
    private TextView nameView;
    /**
     * 标签
     */
    private FlowLayout2 tagLayout;
    /**
     * 简介
     */
    private DialogInfoTextView introView;

    private ImageView mainLayoutBg;
    private ImageView cancelButton;
    private DelegateFragment fragment;
    private Playlist playlist;
    private boolean flagT;
    private Handler handler;
    ArrayList<Object> dataList = new ArrayList<>();

    private ScrollView scrollView;

    private View favCountLayout, playCountLayout;
    private TextView favCountView, playCountView;

    /**
     * Passed in by the constructor; when it is 0 and the passed cover bitmap is valid, bindData
     * skips the network cover load, while the default of -1 always loads it.
     */
    private int bgMode = -1;
    /**
     * Set to true whenever a cover image is placed in coverView.
     */
    private boolean hasCover = false;
    private boolean flagD = false;
    /**
     * Set when the fallback cover is displayed and cleared when a Glide cover load succeeds.
     */
    private boolean fallbackShown;
    private boolean showHeadImage;
    private boolean coverFallbackUsed = false;
    private boolean coverRetried = false; // 重试只做一次，避免无限请求
    private Bitmap coverBitmap;
    private Bitmap bgBitmap;

    private TextView albumLanguageView, albumPublishDateView, albumTypeView;
    public SpecialDetailDialog(DelegateFragment fragment, Playlist playlist,
			boolean flagT, Bitmap coverBitmap, Bitmap bgBitmap, int bgMode, boolean showHeadImage,
			boolean fallbackShown) {
		// Uses the full-screen pop-menu style, and initViews replaces the content with this
		// dialog's own layout.
		super(fragment.getContext(), R.style.PopMenuFullScreen);
		// The handler is bound to the activity's main looper, and dismiss clears whatever is still
		// queued on it.
		this.handler = new Handler(fragment.getActivity().getMainLooper());
		this.fragment = fragment;
		this.playlist = playlist;
		this.flagT = flagT;
		this.bgMode = bgMode;
		this.showHeadImage = showHeadImage;
		this.fallbackShown = fallbackShown;
		this.coverBitmap = coverBitmap;
		this.bgBitmap = bgBitmap;
		initViews();
		// A transparent window background lets the layout's blurred cover image show edge to edge.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
	}
    /**
     * The dialog sets its own content in initViews, which replaces the shared root BaseDialog
     * builds from this layout; the two skin hooks below are then never reached.
     */
    @Override
    protected int getLayoutRes() {
        return R.layout.kg_superior_special_detail_dialogt;
    }

    /** The layout draws its own blurred cover background, so no skin crop is used. */
    @Override
    protected Bitmap cropBitmap(Bitmap fullSkinImg, int x, int y, int width, int height) {
        return null;
    }

    /** The dialog has no option rows. */
    @Override
    public void addOption(com.zaltatro.common.dialog8.DialogOption option) {
    }

    public SpecialDetailDialog(DelegateFragment fragment, Playlist playlist, boolean flagT, Bitmap cover, Bitmap bg) {
        // Defaults: bgMode -1, so the cover is always fetched from the network, the creator head
        // image is shown, and no fallback is marked as shown.
        this(fragment, playlist, flagT, cover, bg, -1, true, false);
    }


    /**
     * A count of zero hides its whole row instead of showing "0". Play counts are formatted by
     * NumberFormatUtils with a unit, and favourite counts by PlaylistUtils.
     */
    public void setCounts(long playCount, long favCount) {
        if (playCount == 0L) {
            this.playCountLayout.setVisibility(View.GONE);
        } else {
            this.playCountLayout.setVisibility(View.VISIBLE);
            this.playCountView.setText(NumberFormatUtils.formatCountWithUnit(playCount));
        }

        if (favCount == 0L) {
            this.favCountLayout.setVisibility(View.GONE);
        } else {
            this.favCountLayout.setVisibility(View.VISIBLE);
            this.favCountView.setText(PlaylistUtils.formatCount(favCount));
        }
    }

    /**
     * When visible, the name row shows the playlist's getIntroduction() text with no "by" or "歌手"
     * prefix, which replaces the prefix bindData may have added.
     */
    public void setAuthorVisible(boolean visible) {
        if (visible) {
            this.nameView.setVisibility(View.VISIBLE);
            this.nameView.setText(this.playlist.getIntroduction());
        } else {
            this.nameView.setVisibility(View.GONE);
        }
    }

    /**
     * Runs from the constructor. setContentView must come first because every findViewById below
     * searches the new content.
     */
    public void initViews() {
        setContentView(R.layout.kg_superior_special_detail_dialogt);
        initWindow();
        coverView = (ImageView) findViewById(R.id.kg_superior_special_cover);
        coverBgView = (ImageView) findViewById(R.id.kg_superior_special_cover_bg);
        titleView = (MarqueeTextView) findViewById(R.id.kg_superior_special_title);
        headImageView = (ImageView) findViewById(R.id.kg_superior_special_head_image);
        headTagView = (ImageView) findViewById(R.id.kg_superior_special_head_tag);
        nameView = (TextView) findViewById(R.id.kg_superior_special_name);
        headImageLayout = findViewById(R.id.kg_superior_special_head_image_layout);
        mainLayout = findViewById(R.id.special_info_main_layout);
        mainLayoutBg = (ImageView) findViewById(R.id.special_info_main_layout_bg);
        mainLayout.setOnClickListener(this);
        tagLayout = (FlowLayout2) findViewById(R.id.kg_tag_flowlayout);
        introView = (DialogInfoTextView) findViewById(R.id.special_info_detail_intro);
        cancelButton = (ImageView) findViewById(R.id.special_info_btn_cancel);
        playCountLayout = findViewById(R.id.play_count_layout);
        favCountLayout = findViewById(R.id.fav_count_layout);
        playCountView = (TextView) findViewById(R.id.play_count_text);
        favCountView = (TextView) findViewById(R.id.fav_count_text);


        // Without a head image the name line is drawn in white (-1 is 0xFFFFFFFF). It gets a
        // half-transparent forward arrow (alpha 128 of 255) unless the fragment is
        // MyCloudMusicListFragment and the playlist media type is 0. mutate() gives this drawable
        // its own state, so the alpha change does not reach other users of the same resource.
        if (!this.showHeadImage) {
            nameView.setTextColor(-1);

            boolean compatible = false;
            if (this.fragment instanceof MyCloudMusicListFragment
                    && this.playlist.getMediaType() == 0) {
                compatible = true;
            }
            if (!compatible) {
                Drawable drawable = this.fragment.getResources().getDrawable(R.drawable.common_title_intro_forward).mutate();
                drawable.setAlpha(128);
                nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            }
            else{
                nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }


        // Only the cancel button acts in onClick. The other views sent to the same listener reach
        // its default branch.
        cancelButton.setOnClickListener(this);
        headImageView.setOnClickListener(this);
        headTagView.setOnClickListener(this);
        nameView.setOnClickListener(this);
        coverView.setOnClickListener(this);
        coverBgView.setOnClickListener(this);

        albumLanguageView = (TextView) this.findViewById(R.id.album_language);
        albumPublishDateView = (TextView) this.findViewById(R.id.album_publish_date);
        albumTypeView = (TextView) this.findViewById(R.id.album_type);


        this.findViewById(R.id.kg_special_info_detail_layout).setOnClickListener(this);
        // bindData can reach adjustIntroPadding before scrollView is assigned two lines below.
        // That works because the padding code is posted and runs later.
        bindData();
        bindTags();
        scrollView = (ScrollView) findViewById(R.id.kg_special_info_detail_container);
        // From API 19 the status bar is made translucent in initWindow, and the main layout's
        // padding is cleared here.
        if (Build.VERSION.SDK_INT >= 19) {
            DisplayUtils.getStatusBarHeight(KGCommonApplication.getContext());
            mainLayout.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Makes the window as wide as the screen and full height. From API 19 it also makes the status
     * and navigation bars translucent, and it fades the dialog in and out.
     */
    public void initWindow() {
        int[] size = DisplayUtils.getScreenSize(context);
        screenHeight = size[1];
        screenWidth = size[0];

        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = screenWidth;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.fx_dialog_show_fade);
    }

    /**
     * The intro comes from getBackgroundImage(). A blank value shows "暂无简介" instead, and the intro
     * view wraps its content only when that value is empty. A whitespace-only value therefore
     * shows the placeholder at full width.
     */
    private void bindData() {
        titleView.setText(playlist.getName());
        if (showHeadImage) {
            Glide.with(fragment).load(playlist.getImageUrl())
                    .transform(new BitmapTransformation[]{new CircleCropTransformation(getContext())}).error(R.drawable.icon_user_image_default)
                    .into(headImageView);
        } else {
            headImageView.setVisibility(View.GONE);
        }

        nameView.setText(playlist.getIntroduction());
        String intro = playlist.getBackgroundImage();
        if(StringUtils.isBlank(playlist.getBackgroundImage())){
            intro="暂无简介";
        }
        ViewGroup.LayoutParams layoutParams = introView.getLayoutParams();
        layoutParams.width = TextUtils.isEmpty(playlist.getBackgroundImage()) ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
        introView.setLayoutParams(layoutParams);
        introView.setText(intro);
        introView.setAutoText(intro);

        // A live passed bitmap wins. Failing that, a playlist named "我喜欢" gets the built-in
        // default cover with its backdrop hidden. Otherwise the cover stays empty until loadCover
        // finishes.
        if (coverBitmap != null && !coverBitmap.isRecycled()) {
            //直接加载传进来的Bitmap
            coverView.setImageBitmap(coverBitmap);
            coverBgView.setVisibility(View.VISIBLE);
            hasCover = true;
        } else if ("我喜欢".equals(playlist.getName())) {
            coverView.setImageResource(R.drawable.viper_special_default_bg);
            coverBgView.setVisibility(View.GONE);
            hasCover = true;
        }

        //背景也直接设置
        if (bgBitmap != null && !bgBitmap.isRecycled()) {
            Drawable drawable = new BitmapDrawable(bgBitmap);
            mainLayoutBg.setImageDrawable(drawable);
        } else {
            showCover(coverBitmap);
        }

        if (bgMode != 0 || !BitmapUtils3.isValid(this.coverBitmap)) {
            loadCover(playlist, false);
        }

        // With no head image, the creator line gets a prefix: "歌手  " when the play mode is 2,
        // otherwise "by  ". The head image row is then hidden.
        if (!showHeadImage) {
            if (playlist.getPlayMode() == 2) {
                nameView.setText("歌手  " + playlist.getIntroduction());
            } else {
                nameView.setText("by  " + playlist.getIntroduction());
            }
            headImageLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the tag flow layout when the playlist has no tags. Otherwise it rebuilds one clickable
     * chip per tag.
     */
    private void bindTags() {
        if (playlist == null || playlist.getTags().isEmpty()) {
            tagLayout.setVisibility(View.GONE);
        } else {
            tagLayout.setVisibility(View.VISIBLE);
            addTagViews(playlist.getTags());
        }
    }

    /**
     * Each chip is a single-line, ellipsized, white-text TextView 22dp tall, with 8dp side
     * margins, a 5dp bottom margin and 13dp horizontal padding. The tag object is stored as the
     * view's tag for tagClickListener to read. Each chip gets its own background drawable from
     * createTagBackground.
     */
    private void addTagViews(List<Playlist.PlaylistTag> lst) {
        if (tagLayout != null) {
            tagLayout.removeAllViews();
        }
        int padding = DisplayUtils.dip2px(fragment.getActivity(),13.0F);
        TextView v = null;
        LinearLayout.LayoutParams lp = null;
        int cnt = lst.size();
        for (int i = 0; i < cnt; i++) {
            v = new TextView(fragment.getActivity());
            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    DisplayUtils.dip2px(fragment.getActivity(),22.0F));
            lp.leftMargin = DisplayUtils.dip2px(fragment.getActivity(),8.0F);
            lp.rightMargin = DisplayUtils.dip2px(fragment.getActivity(),8.0F);
            lp.bottomMargin = DisplayUtils.dip2px(fragment.getActivity(),5.0F);
            v.setText(lst.get(i).getTagName());
            v.setTextSize(12f);
            v.setLayoutParams(lp);
            v.setClickable(true);
            v.setSingleLine(true);
            v.setEllipsize(TextUtils.TruncateAt.END);
            v.setIncludeFontPadding(false);
            v.setTag(lst.get(i));
            v.setOnClickListener(tagClickListener);
            v.setGravity(Gravity.CENTER);
            v.setLineSpacing(0.0F, 1.0F);
            v.setPadding(padding, 0, padding, 0);
            v.setTextColor(-1);
            v.setBackgroundDrawable(createTagBackground());
            tagLayout.addView(v);
        }
    }

    /**
     * Posted so the heights are measured after layout. If the scroll view's child is taller than
     * the scroll view, the intro gains extra bottom padding of half of one twelfth of the scroll
     * view height. For a 600px scroll view that is 600 / 12 = 50, and 50 / 2 adds 25px. Each call
     * adds to the padding already there.
     */
    private void adjustIntroPadding() {
        mainLayout.post(new Runnable() {
            @Override
            public void run() {
                int scrollViewHeight = scrollView.getHeight();
                DeviceUtils.dpToPx(getContext(), 70.0F);
                int textview_num = (scrollViewHeight) / 12;
                boolean needScroll = false;
                if (scrollView.getChildAt(0).getHeight() > scrollView.getHeight()) {
                    needScroll = true;
                }

                if (needScroll) {
                    introView.setPadding(introView.getPaddingLeft(), introView.getPaddingTop(), introView.getPaddingRight(), introView.getPaddingBottom() + textview_num / 2);
                }
            }
        });
    }

    /**
     * Tags with an empty name or a negative id are ignored. Logged-out users get the login dialog,
     * and no network gives a toast. Only after both checks does it open SpecialSimilarTagFragment
     * with the tag's title and id, then close this dialog.
     */
    private View.OnClickListener tagClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Playlist.PlaylistTag t = (Playlist.PlaylistTag) v.getTag();
            if (TextUtils.isEmpty(t.getTagName()) || t.getTagId() < 0) {
                return;
            }
            if (!LoginManager.isLoggedIn()) {
                DisplayUtils.showLoginDialog(fragment.getActivity());
                return;
            }
            Bundle bundle = new Bundle();

            if (!DisplayUtils.isNetworkAvailable(fragment.getApplicationContext())) {
                fragment.showToast(R.string.no_network);
                return;
            }

            bundle.putString("title_key", t.getTagName());
            bundle.putInt("tag_id", t.getTagId());
            bundle.putString("key_custom_identifier", "乐库歌单");
            fragment.startFragment(SpecialSimilarTagFragment.class, bundle);
            dismiss();
        }
    };

    /**
     * An 11dp corner radius on a 22dp-tall chip rounds each end into a half circle. The fill is
     * 20%-alpha white with a 0.5dp transparent stroke.
     */
    private Drawable createTagBackground() {
		int strokeColor = fragment.getResources().getColor(R.color.transparent);

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(DisplayUtils.dip2px(fragment.getActivity(),11.0F));
        gradientDrawable.setColor(getContext().getResources().getColor(R.color.white_20_alpha));
        gradientDrawable.setStroke(DeviceUtils.dpToPx(getContext(), 0.5F), strokeColor);
        return gradientDrawable;
    }


    /**
     * 加载封面图
     * @param playlist 歌单对象
     * @param useOriginal 是否使用原始图
     */
    private void loadCover(final Playlist playlist, final boolean useOriginal) {
        // Posted on mainLayout, so the request starts from the UI queue after the current setup.
        // The URL is the sized form of the icon template, or getIconUrl(0) when useOriginal is
        // set.
        this.mainLayout.post(new Runnable() {
            public void run() {
                String cover = DisplayUtils.getSizedImageUrl(SpecialDetailDialog.this.getContext(), playlist.getIconUrlTemplate(), 1, true);
                //当原圖模式时，直接原图
                if (useOriginal) {
                    cover = SpecialDetailDialog.this.playlist.getIconUrl(0);
                }

                Glide.with(SpecialDetailDialog.this.fragment)
                        .load(cover)
                        .asBitmap().listener(new RequestListener<String, Bitmap>() {
                    // On failure it queues a single retry with the original image URL, then shows
                    // the fallbacks at once. A later successful retry replaces them through
                    // onResourceReady. Returning false leaves Glide's own failure handling in
                    // place.
                    public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                        DebugLog.logException(e);
                        SpecialDetailDialog.this.retryCoverWithOriginal();
                        //展示兜底图和背景
                        SpecialDetailDialog.this.showFallbackCover();
                        SpecialDetailDialog.this.showFallbackBackground();

                        return false;
                    }

                    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        SpecialDetailDialog.this.fallbackShown=false;
                        SpecialDetailDialog.this.showCover(resource);

                        return false;
                    }
                }).into(Integer.MIN_VALUE, Integer.MIN_VALUE);
            }
        });
    }


    /**
     * coverRetried limits the original-URL retry to one per dialog. Without it, a failing original
     * URL would retry without end.
     */
    private void retryCoverWithOriginal() {
        if (!this.coverRetried) {
            this.coverRetried = true;
            loadCover(this.playlist, true);
        }
    }

    /**
     * A live bitmap fills the cover, and the background uses the caller's bgBitmap when it is
     * valid, otherwise this same bitmap. A null or recycled bitmap switches to both fallbacks. In
     * every case the intro padding is then re-measured.
     */
    private void showCover(Bitmap resource) {
        if (resource != null && !resource.isRecycled()) {
            this.coverView.setImageBitmap(resource);
            this.coverBgView.setVisibility(View.VISIBLE);
            this.hasCover = true;

            Drawable drawable = new BitmapDrawable(BitmapUtils3.isValid(this.bgBitmap) ? this.bgBitmap : resource);
            this.mainLayoutBg.setImageDrawable(drawable);
        } else {
            showFallbackCover();
            showFallbackBackground();
        }
        adjustIntroPadding();
    }

    /**
     * The cover falls back to the caller's bitmap if it is valid, else to the default image. The
     * backdrop is hidden only on that path. A playlist named "我喜欢", or a set coverFallbackUsed,
     * always gets the default image and leaves the backdrop's visibility as it was.
     */
    private void showFallbackCover() {
        fallbackShown = true;
        if (coverFallbackUsed || "我喜欢".equals(playlist.getName())) {
            coverView.setImageResource(R.drawable.viper_special_default_bg);
        } else {
            if (BitmapUtils3.isValid(coverBitmap)) {
                coverView.setImageBitmap(coverBitmap);
            } else {
                coverView.setImageResource(R.drawable.viper_special_default_bg);
            }
            coverBgView.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the caller's background bitmap when it is valid, otherwise the stock playlist header
     * drawable.
     */
    private void showFallbackBackground() {
        if (BitmapUtils3.isValid(bgBitmap)) {
            mainLayoutBg.setImageDrawable(new BitmapDrawable(bgBitmap));
        } else {
            mainLayoutBg.setImageDrawable(context.getResources().getDrawable(R.drawable.special_playlist_head_bg));
        }
    }

    /**
     * Resets the scroll to the top each time the dialog is shown, so a reopened dialog does not
     * keep an old scroll offset.
     */
    @Override
    public void show() {
        super.show();
        scrollView.scrollTo(0, 0);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.special_info_btn_cancel:
                SpecialDetailDialog.this.dismiss();
                break;
            default:
                break;
        }

    }

    /**
     * Drops any callbacks or messages still queued on this dialog's handler after the dialog
     * closes.
     */
    public void dismiss() {
        super.dismiss();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * The language row is always shown, with "其他" when the value is blank. The date and type rows
     * are only made visible for non-empty values and are never hidden again by this method.
     */
    public void setAlbumInfo(String language, String publish_date, String album_type) {
        albumLanguageView.setVisibility(View.VISIBLE);
        albumLanguageView.setText("语言: "+displayValue(language));

        if (!TextUtils.isEmpty(publish_date)) {
            albumPublishDateView.setVisibility(View.VISIBLE);
            albumPublishDateView.setText("发行时间: "+publish_date);
        }
        if (!TextUtils.isEmpty(album_type)) {
            albumTypeView.setVisibility(View.VISIBLE);
            albumTypeView.setText("专辑类型: "+album_type);
        }
    }

    public String displayValue(String text){
        if(StringUtils.isBlank(text))
            return "其他";
        else return text;
    }

}
