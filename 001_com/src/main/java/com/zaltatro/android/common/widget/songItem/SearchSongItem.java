/*
 * Builds one row of a search-result song list entirely in code and binds a PlayerState to it. The
 * constructor turns dp sizes into pixels, then initViews assembles a horizontal row: a colored
 * indicator bar, a cover cell that stacks the play icon over a hidden checkbox, and a relative
 * area holding the title-and-tags line, the singer line, the topic line, an MV icon, the more-menu
 * button and a drag handle. setEditMode and setAudioSelectedPos should be called before setData,
 * because bindSong reads both when it picks which controls show and where the text column ends.
 * bindSong also rewrites the song's HTML highlight colors to match the current skin and reserves
 * right padding on the title for the tags drawn over its end. applySkin recolors the skinnable
 * children.
 */
package com.zaltatro.android.common.widget.songItem;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.QualityIconHelper;
import com.zaltatro.android.common.widget.SongItemToggleBtn;
import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.skinpro.widget.SkinBasicTransIconBtn;
import com.zaltatro.common.skinpro.widget.SkinCommonIconBtn;
import com.zaltatro.common.skinpro.widget.SkinCustomCheckbox;
import com.zaltatro.common.skinpro.widget.SongItemTagIconBtn;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.musicfees.privilege.MusicFeeInfoConverter;
import com.zaltatro.framework.musicfees.privilege.MusicTransParamUtils;
import com.zaltatro.framework.netmusic.channel.PlayerState;

import java.util.ArrayList;

/**
 * Row view for one search hit, with every child built by hand in initViews instead of inflated
 * from XML. Through SkinAware it can be recolored on skin changes, either from outside or from
 * bindSong itself.
 */
public class SearchSongItem extends LinearLayout implements SkinAware {
    /**
     * Supplies the hi-res quality bitmap for a song in bindSong; when it returns null, the hi-res
     * icon is hidden for that bind.
     */
    private QualityIconHelper songImageLoader;

    private Context context;

    private boolean canUseNetService = true; // 是否可以使用网络服务
    /**
     * Read only by bindSong. A change takes effect on the next setData call, not on the views
     * already bound.
     */
    private boolean editMode = false;//编辑模式
    /**
     * Adapter position shown by the edit-mode checkbox. It is the key passed to
     * LoginManager.isPositionSelected and is also stored as the checkbox tag.
     */
    private int audioSelectedPos = 0;//编辑模式下选中项的位置

    /**
     * Horizontal padding of the inset play icon, 15dp converted to pixels in the constructor.
     */
    private int iconPadding;//图片与边框距离
    /**
     * Height of the cover cell and its checkbox overlay, 60dp in pixels.
     */
    private int itemHeight;//歌曲条目高度
    /**
     * Width of the cover cell and its checkbox overlay, 45dp in pixels.
     */
    private int itemWidth;//歌曲条目宽度

    /**
     * Cached tag widths in pixels, used to reserve title padding. Zero means "not measured yet":
     * bindSong then fills the value from a drawable's intrinsic width on first use, and the public
     * setters can preset it.
     */
    private int newTagWidth;
    private int moreVersionTagWidth;
    private int mvTagWidth;
    private int feeTagWidth;
    private int originalTagWidth;

    private SongItemImageView mvIcon;//MV 图标
    private TextView topicView;
    private ImageView localIconView;//本地图标
    private SkinCommonIconBtn moreIconView;//多版本Icon
    private ImageView tagIconView;
    private ImageView newIconView;
    private RelativeLayout dragHandleView;//拖动手柄布局
    private SkinBasicTransIconBtn dragIconView;//拖动手柄
    private TextView songNameView;
    private TextView singerNameView;
    private ImageView musicfeesChargeView;//收费图标
    private ImageView indicator;
    private ImageView vipIconView;
    private ImageView hiResIconView;
    /**
     * Its layout box is sized to the charge icon drawable, which is why its reserved width is read
     * from that drawable too.
     */
    private SongItemTagIconBtn originalTagView;//原唱标签

    private SkinCustomCheckbox checkBox;//编辑模式下的Checkbox

    private SongItemToggleBtn toggleMenuBtn;//更多菜单按钮

    private SongItemImageView insetPlayIcon;

    /**
     * Column holding the title line, singer line and topic line. bindSong moves its LEFT_OF anchor
     * between the drag handle and the MV icon according to edit mode.
     */
    private LinearLayout contentLayout;

    public SearchSongItem(Context context) {
        this(context, null);
    }

    public SearchSongItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Sizes are resolved against the application context rather than the view's context. Any
        // display-dependent conversion therefore uses the application's resources.
        iconPadding = DisplayUtils.dip2px(KGCommonApplication.getContext(), 15f);
        itemHeight = DisplayUtils.dip2px(KGCommonApplication.getContext(), 60f);
        itemWidth = DisplayUtils.dip2px(KGCommonApplication.getContext(), 45f);
        songImageLoader = QualityIconHelper.getInstance(context);
        // Start time for the debug-only log of how long building the view tree takes.
        long startTime = System.currentTimeMillis();
        initViews(context);
        if (DebugLog.isDebug)
            DebugLog.e("SongItem", "create SongItem dynamic" + (System.currentTimeMillis() - startTime));

    }

    /**
     * Builds the whole view hierarchy once per instance and keeps references to the children that
     * bindSong and the getters use. Anchors such as btn_toggle_menu are resolved by RelativeLayout
     * when it lays out, so a rule may name a sibling that is added later in this method.
     */
    private void initViews(Context context) {
        int commonWidgetColor = SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET);
        // Vertical padding for the more-version icon, read from a dimension resource so it scales
        // with the device.
        int dip2pxY3 = (int) getResources().getDimension(ResourceIds.DimenIds.kg_search_more_version_vertical_padding);
        setOrientation(HORIZONTAL);

        indicator = new ImageView(context);
        indicator.setBackgroundColor(commonWidgetColor);
        // Fixed 4dp by 48dp strip, painted with the current common widget color and repainted in
        // applySkin.
        LayoutParams indicatorParam = new LayoutParams(DisplayUtils.dip2px(context, 4), DisplayUtils.dip2px(context, 48));
        indicatorParam.gravity = Gravity.CENTER_VERTICAL;
        addView(indicator, indicatorParam);

        RelativeLayout coverContainer = new RelativeLayout(context);
        // Cover cell of fixed size. The play icon and the checkbox overlay are stacked inside it,
        // so only one is meant to be visible at a time.
        addView(coverContainer, new LayoutParams(itemWidth, itemHeight));

        insetPlayIcon = new SongItemImageView(context);
        insetPlayIcon.setBackgroundColor(Color.TRANSPARENT);
        // Clickable so it handles its own taps, but not focusable, so it does not take focus away
        // from the list row.
        insetPlayIcon.setClickable(true);
        insetPlayIcon.setFocusable(false);
        insetPlayIcon.setFocusableInTouchMode(false);
        insetPlayIcon.setScaleType(ScaleType.CENTER);
        insetPlayIcon.setImageResource(ResourceIds.DrawableRes2.viper_special_list_add_icon);
        insetPlayIcon.setPadding(iconPadding, 0, iconPadding, 0);
        RelativeLayout.LayoutParams coverParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        coverParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        coverContainer.addView(insetPlayIcon, coverParams);
        //check box
        RelativeLayout layoutPlayOrCheckBox = new RelativeLayout(context);
        // Stays GONE until the first bind. bindSong then makes this container VISIBLE in edit mode
        // or INVISIBLE otherwise.
        layoutPlayOrCheckBox.setVisibility(View.GONE);
        coverContainer.addView(layoutPlayOrCheckBox, new RelativeLayout.LayoutParams(itemWidth, itemHeight));

        checkBox = new SkinCustomCheckbox(context);
        checkBox.setId(ResourceIds.Id.checkBox);
        // Not clickable: taps pass through to the row, and the checked state is set from
        // LoginManager in bindSong.
        checkBox.setClickable(false);
        checkBox.setFocusable(false);
        checkBox.setFocusableInTouchMode(false);
        checkBox.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams lpCheckBox = new RelativeLayout.LayoutParams(-2, -2);
        lpCheckBox.addRule(RelativeLayout.CENTER_IN_PARENT);
        layoutPlayOrCheckBox.addView(checkBox, lpCheckBox);

        RelativeLayout contentLayout2 = new RelativeLayout(context);
        addView(contentLayout2, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));

        contentLayout = new LinearLayout(context);
        contentLayout.setGravity(Gravity.CENTER_VERTICAL);
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        RelativeLayout.LayoutParams contentParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        contentParam.addRule(RelativeLayout.CENTER_VERTICAL);
        // With alignWithParent set, a LEFT_OF anchor that is GONE (for example the MV icon, hidden
        // by default) makes the column reach the parent's right edge instead of collapsing.
        contentParam.alignWithParent = true;
        // Initial anchor only. bindSong replaces this rule with drag_handle in edit mode or
        // audio_item_mv_icon otherwise.
        contentParam.addRule(RelativeLayout.LEFT_OF, ResourceIds.Id.btn_toggle_menu);
        contentLayout2.addView(contentLayout, contentParam);

        RelativeLayout relativeLayout3 = new RelativeLayout(context);
        relativeLayout3.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        contentLayout.addView(relativeLayout3, lp);

        songNameView = new TextView(context);
        songNameView.setId(ResourceIds.Id.song_name);
        songNameView.setSingleLine(true);
        songNameView.setEllipsize(TextUtils.TruncateAt.END);
        // The 20dp right padding only applies until the first bind, which sets the padding from
        // the visible tags.
        songNameView.setPadding(0, 0, DisplayUtils.dip2px(context, 20), 0);
        songNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(ResourceIds.DimenIds.d1_textsize_30px));
        songNameView.setGravity(Gravity.CENTER_VERTICAL);
        songNameView.setCompoundDrawablePadding(DisplayUtils.dip2px(context, 5));

        RelativeLayout.LayoutParams songTextParam = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        songTextParam.addRule(RelativeLayout.CENTER_VERTICAL);
        relativeLayout3.addView(songNameView, songTextParam);

        LinearLayout tagLayout = new LinearLayout(context);
        tagLayout.setOrientation(LinearLayout.HORIZONTAL);

        RelativeLayout.LayoutParams tagLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        tagLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // The tag strip is right-aligned to the title view and overlaps its padded end. bindSong
        // sizes that padding so the ellipsized title text stops before the tags.
        tagLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, ResourceIds.Id.song_name);
        relativeLayout3.addView(tagLayout, tagLayoutParams);
        /*
        多版本
        */
        moreIconView = new SkinCommonIconBtn(context);
        moreIconView.setId(ResourceIds.Id.more_tag_icon);
        // Left padding of 7dp here matches the 7dp that bindSong adds to moreVersionTagWidth when
        // it reserves title space.
        moreIconView.setPadding(DeviceUtils.dpToPx(this.context, 7f), dip2pxY3, 0, dip2pxY3);
        moreIconView.setBackgroundResource(ResourceIds.ColorIds.transparent);
        moreIconView.setVisibility(View.GONE);
        LinearLayout.LayoutParams lpMoreIcon = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lpMoreIcon.gravity = Gravity.CENTER_VERTICAL;
        tagLayout.addView(moreIconView, lpMoreIcon);
        /*
        收费图标
         */
        musicfeesChargeView = new ImageView(context);
        musicfeesChargeView.setVisibility(View.GONE);
        // The drawable is set here even though the view starts GONE, because the original tag's
        // size and reserved width are both read from this drawable.
        musicfeesChargeView.setImageResource(ResourceIds.DrawableRes2.charge_icon);
        LinearLayout.LayoutParams chatgePrams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // Margin of 5dp, matching the 5dp that bindSong adds with feeTagWidth.
        chatgePrams.setMargins(DisplayUtils.dip2px(context, 5), 0, 0, 0);
        chatgePrams.gravity = Gravity.CENTER_VERTICAL;
        tagLayout.addView(musicfeesChargeView, chatgePrams);

        /*
        原唱标识
         */
        originalTagView = new SongItemTagIconBtn(context);
        originalTagView.setVisibility(View.VISIBLE);

        // Draws a bordered text tag in the headline skin color and registers HEADLINE_TEXT so the
        // tag can recolor itself in its own applySkin.
        originalTagView.setupTagStyle(DeviceUtils.dpToPx(getContext(), 9), "原唱", 0, SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT), DeviceUtils.dpToPx(getContext(), 0.5f), DeviceUtils.dpToPx(getContext(), 2), true, SkinColorType.HEADLINE_TEXT);
        // Sized to the charge icon drawable, which must already be set above; otherwise
        // getDrawable would have nothing to measure.
        LinearLayout.LayoutParams orignialParams = new LayoutParams(musicfeesChargeView.getDrawable().getIntrinsicWidth(),
                musicfeesChargeView.getDrawable().getIntrinsicHeight());
        orignialParams.setMargins(DisplayUtils.dip2px(context, 5), 0, 0, 0);
        orignialParams.gravity = Gravity.CENTER_VERTICAL;
        tagLayout.addView(originalTagView, orignialParams);
        /*
        new歌曲标签
         */
        newIconView = new ImageView(context);
        newIconView.setVisibility(View.GONE);
        newIconView.setImageResource(ResourceIds.DrawableRes2.kg_ic_audio_item_new_mark);
        LinearLayout.LayoutParams newParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        newParams.setMargins(DisplayUtils.dip2px(context, 5), 0, 0, 0);
        newParams.gravity = Gravity.CENTER_VERTICAL;
        tagLayout.addView(newIconView, newParams);
        LinearLayout layout4 = new LinearLayout(context);
        // Zero is LinearLayout.HORIZONTAL: the local, share, VIP and hi-res icons sit in a row
        // before the singer name.
        layout4.setOrientation(0);
        layout4.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        );
        // Second line of the text column, 3dp below the title line.
        lp4.topMargin = DeviceUtils.dpToPx(this.context, 3f);
        contentLayout.addView(layout4, lp4);
        localIconView = new ImageView(context);
        localIconView.setVisibility(View.GONE);
        localIconView.setBackgroundResource(ResourceIds.DrawableRes2.kg_ico_download_success);
        LinearLayout.LayoutParams localIconParam = new LinearLayout.LayoutParams(
                DisplayUtils.dip2px(context, 12),
                DisplayUtils.dip2px(context, 12));
        localIconParam.setMargins(0, 0, DisplayUtils.dip2px(context, 5), 0);
        layout4.addView(localIconView, localIconParam);
        tagIconView = new ImageView(context);
        tagIconView.setVisibility(View.GONE);
        tagIconView.setImageResource(ResourceIds.DrawableRes2.kg_ic_search_third_share);
        LinearLayout.LayoutParams tagIconImageParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        tagIconImageParams.setMargins(0, 0, DisplayUtils.dip2px(context, 5), 0);
        layout4.addView(tagIconView, tagIconImageParams);

        //vip icon
        vipIconView = new ImageView(context);
        vipIconView.setVisibility(View.GONE);
        vipIconView.setImageResource(ResourceIds.DrawableRes2.hw_viper_icon_viptag);
        LinearLayout.LayoutParams vipLayoutParams = new LayoutParams(DeviceUtils.dpToPxDefault(12), DeviceUtils.dpToPxDefault(12));
        vipLayoutParams.setMargins(0, 0, DisplayUtils.dip2px(context, 3), 0);
        vipLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        layout4.addView(vipIconView, vipLayoutParams);

        //hi res icon
        hiResIconView = new ImageView(context);
        // Starts visible, but the first bindSong shows or hides it according to whether a hi-res
        // bitmap exists.
        hiResIconView.setVisibility(View.VISIBLE);
        hiResIconView.setImageResource(ResourceIds.DrawableRes2.hw_viper_icon_hires_x);
        LinearLayout.LayoutParams hiResLayoutParams = new LayoutParams(DeviceUtils.dpToPxDefault(12), DeviceUtils.dpToPxDefault(12));
        hiResLayoutParams.setMargins(0, 0, DisplayUtils.dip2px(context, 4), 0);
        hiResLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        layout4.addView(hiResIconView, hiResLayoutParams);

        singerNameView = new TextView(context);
        singerNameView.setId(ResourceIds.Id.singer_name);
        singerNameView.setSingleLine(true);
        singerNameView.setEllipsize(TextUtils.TruncateAt.END);
        singerNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(ResourceIds.DimenIds.d1_textsize_24px));
        singerNameView.setGravity(Gravity.CENTER_VERTICAL);
        singerNameView.setCompoundDrawablePadding(DisplayUtils.dip2px(context, 5));
        LinearLayout.LayoutParams singerNameParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // Added last with MATCH_PARENT width, so it takes whatever width the icons before it
        // leave.
        layout4.addView(singerNameView, singerNameParams);
        topicView = new TextView(context);
        topicView.setId(ResourceIds.Id.top_id);
        topicView.setSingleLine(true);
        topicView.setVisibility(View.GONE);
        topicView.setEllipsize(TextUtils.TruncateAt.END);
        topicView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(ResourceIds.DimenIds.kg_dis_super_small_text_size));
        topicView.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams lp44 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        lp44.topMargin = DeviceUtils.dpToPx(this.context, 3f);
        // Third line of the text column, hidden by default and never made visible in this class.
        contentLayout.addView(topicView, lp44);
        mvIcon = new SongItemImageView(context);
        mvIcon.setId(ResourceIds.Id.audio_item_mv_icon);
        mvIcon.setVisibility(View.GONE);
        mvIcon.setImageResource(ResourceIds.DrawableRes2.kg_mv_item_list_play_icon);
        mvIcon.setPadding(DisplayUtils.dip2px(context, 18), 0, 0, 0);
        mvIcon.setScaleType(ScaleType.CENTER);
        mvIcon.setBackgroundColor(Color.TRANSPARENT);

        RelativeLayout.LayoutParams mvParam = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        // Pinned to the right edge and also to the left of the menu button. RelativeLayout
        // resolves both rules, so the icon sits just before the menu button.
        mvParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mvParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        // This id is the anchor bindSong uses for the text column outside edit mode.
        mvParam.addRule(RelativeLayout.LEFT_OF, ResourceIds.Id.btn_toggle_menu);
        contentLayout2.addView(mvIcon, mvParam);


        toggleMenuBtn = new SongItemToggleBtn(context);
        // The id must match the LEFT_OF anchor used earlier by contentLayout and mvIcon.
        toggleMenuBtn.setId(ResourceIds.Id.btn_toggle_menu);
        toggleMenuBtn.setBackgroundColor(Color.TRANSPARENT);

        toggleMenuBtn.setClickable(true);
        toggleMenuBtn.setScaleType(ScaleType.CENTER);
        toggleMenuBtn.setFocusable(false);
        toggleMenuBtn.setFocusableInTouchMode(false);
        toggleMenuBtn.setPadding(DisplayUtils.dip2px(context, 18), 0, DisplayUtils.dip2px(context, 18), 0);
        toggleMenuBtn.setImageResource(ResourceIds.DrawableRes2.kg_item_ic_btn_more_menu);
        RelativeLayout.LayoutParams toggleMenuBtnParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        toggleMenuBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        toggleMenuBtnParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        contentLayout2.addView(toggleMenuBtn, toggleMenuBtnParams);

        dragHandleView = new RelativeLayout(context);
        dragHandleView.setId(ResourceIds.Id.drag_handle);
        dragHandleView.setPadding(DisplayUtils.dip2px(context, 18), 0, DisplayUtils.dip2px(context, 18), 0);
        // INVISIBLE rather than GONE: in edit mode the text column is anchored LEFT_OF this view,
        // and only a non-GONE view keeps its space for that rule.
        dragHandleView.setVisibility(View.INVISIBLE);
        dragHandleView.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams dragHandleParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT
        );
        dragHandleParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        contentLayout2.addView(dragHandleView, dragHandleParams);

        dragIconView = new SkinBasicTransIconBtn(context);
        dragIconView.setBackgroundColor(Color.TRANSPARENT);
        dragIconView.setImageResource(ResourceIds.DrawableRes2.drag_list_item_image);
        RelativeLayout.LayoutParams dragIconParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        dragHandleView.addView(dragIconView, dragIconParams);
    }


    public SkinCustomCheckbox getCheckBox() {
        return checkBox;
    }

    public ImageView getInsetPlayIcon() {
        return insetPlayIcon;
    }

    public SongItemToggleBtn getToggleMenuBtn() {
        return toggleMenuBtn;
    }


    public SongItemImageView getMvIcon() {
        return mvIcon;
    }

    public TextView getTopicView() {
        return topicView;
    }

    public ImageView getLocalIconView() {
        return localIconView;
    }

    public View getTagIconView() {
        return tagIconView;
    }

    public SkinCommonIconBtn getMoreIconView() {
        return moreIconView;
    }

    public ImageView getNewIconView() {
        return newIconView;
    }

    public View getDragView() {
        return dragHandleView;
    }

    public TextView getSongNameView() {
        return songNameView;
    }

    public TextView getSingerNameView() {
        return singerNameView;
    }

    public ImageView getMusicfeesChargeView() {
        return musicfeesChargeView;
    }

    public ImageView getIndicator() {
        return indicator;
    }

    /**
     * Entry point for binding. The argument must be a PlayerState: any other type fails the cast
     * with ClassCastException before any view changes. The bind time is logged only when
     * DebugLog.isDebug is set.
     */
    public void setData(Object data) {
        long time = System.currentTimeMillis();
        PlayerState playerState = (PlayerState) data;
        bindSong(playerState);
        if (DebugLog.isDebug)
            DebugLog.e("search songitem getview", "搜索页getView时间:" + (System.currentTimeMillis() - time));
    }

    /**
     * Stored only. The visible change happens on the next setData, when bindSong hides or shows
     * the checkbox, play icon and menu.
     */
    public void setEditMode(boolean mode) {
        editMode = mode;
    }

    public void setAudioSelectedPos(int audioSelectedPos) {
        this.audioSelectedPos = audioSelectedPos;
    }

    /**
     * Applies one search result to the row, in this order: version flags, icons, edit-mode layout,
     * hi-res icon, title padding, text, skin, share tag and VIP icon. It mutates the KGSong
     * objects it is given, both their disable flags and their cached HTML strings and colors, so
     * later binds of the same objects see those changes.
     */
    private void bindSong(PlayerState playerState) {
        KGSong song = playerState.getCurrentSong();
        ArrayList<KGSong> moreVersions = playerState.getSongs();
        // Same params object as contentLayout uses. Changing its rules and then calling
        // setLayoutParams triggers a new layout pass.
        RelativeLayout.LayoutParams songTextParam = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        getToggleMenuBtn().setVisibility(View.VISIBLE);
        // A song with the priority flag marks every one of its other versions disabled. A null
        // version list is skipped, and an empty one loops zero times.
        if (song.hasPriorityFlag() && moreVersions != null) {
            for (int i = 0; i < moreVersions.size(); i++)
                moreVersions.get(i).setDisableFlag(true);
        }
        boolean isDownloaded = song.isDownloaded();
        getLocalIconView().setVisibility(isDownloaded ? View.VISIBLE : View.GONE);
        // Loading state picks the "hide" selector for the more-version icon and any other state
        // picks "show", so the icon reflects whether the version list is open.
        boolean isCurItem = playerState.isLoading();
        // A null list counts as 0 versions, which hides the more-version icon and skips its
        // padding below.
        int moreVersionNum = moreVersions == null ?
                0 : moreVersions.size();
        String songName = song.getSongName();
        if (moreVersionNum > 0) getMoreIconView().setVisibility(View.VISIBLE);
        else getMoreIconView().setVisibility(View.GONE);
        getMoreIconView().setColorFilter(SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET));
        getMoreIconView().setImageResource(isCurItem ? ResourceIds.DrawableRes2.search_more_version_hide_selector : ResourceIds.DrawableRes2.search_more_version_show_selector);
        // getIsNew must be exactly 1; any other value, including 0, hides the new mark.
        getNewIconView().setVisibility(song.getIsNew() == 1 ? VISIBLE : GONE);//是否是新歌Icon

        if (editMode) {
            // addRule with the same verb replaces the previous anchor, so the column now ends at
            // the drag handle instead of at the MV icon.
            songTextParam.addRule(RelativeLayout.LEFT_OF, ResourceIds.Id.drag_handle);
            contentLayout.setLayoutParams(songTextParam);
            ((View) getCheckBox().getParent()).setVisibility(View.VISIBLE);
            // Checked state comes from the selection kept by LoginManager, keyed by the position
            // set through setAudioSelectedPos. The tag lets a click handler on the checkbox read
            // which position it belongs to.
            getCheckBox().setChecked(LoginManager.isPositionSelected(Integer.valueOf(audioSelectedPos)));
            getCheckBox().setTag(Integer.valueOf(audioSelectedPos));
            getMusicfeesChargeView().setVisibility(View.GONE);
            getInsetPlayIcon().setVisibility(View.GONE);
            getToggleMenuBtn().setVisibility(View.GONE);
            getCheckBox().setVisibility(View.VISIBLE);
            getCheckBox().setChecked(LoginManager.isPositionSelected(Integer.valueOf(audioSelectedPos)));
            getCheckBox().setTag(Integer.valueOf(audioSelectedPos));
        } else {
            getInsetPlayIcon().setVisibility(View.VISIBLE);
            getToggleMenuBtn().setVisibility(View.VISIBLE);
            ((View) getCheckBox().getParent()).setVisibility(View.INVISIBLE);
            getMusicfeesChargeView().setVisibility(View.GONE);
            songTextParam.addRule(RelativeLayout.LEFT_OF, ResourceIds.Id.audio_item_mv_icon);
            contentLayout.setLayoutParams(songTextParam);

        }
        // The bitmap reflects the song's quality. When there is none, setImageResource(0) also
        // clears any bitmap left from the song this recycled row showed before.
        Bitmap hiResBitmap = songImageLoader.getSongBitmap(song);
        if (hiResBitmap == null) {
            hiResIconView.setVisibility(View.GONE);
            hiResIconView.setImageResource(0);
        } else {
            hiResIconView.setVisibility(View.VISIBLE);
            hiResIconView.setImageBitmap(hiResBitmap);
        }

        originalTagView.setVisibility(song.getOriginalFlag() == 1 ? VISIBLE : GONE);
        // These flags decide the right padding of the title below. Each flag reads the visibility
        // that the code above has just set, or reads the song itself.
        boolean isMoreVersion = moreVersionNum > 0;
        boolean isFee = musicfeesChargeView.getVisibility() == View.VISIBLE;
        boolean isNew = newIconView.getVisibility() == View.VISIBLE;
        boolean isMV = !TextUtils.isEmpty(song.getMvHash()) || !TextUtils.isEmpty(song.getMvName());
        boolean isOrignal = song.getOriginalFlag() == 1;
        // 为歌名右侧的标签预留空间
        int paddingRight = 0;
        if (isMoreVersion) {
            if (moreVersionTagWidth == 0) {
                moreVersionTagWidth = moreIconView.getDrawable().getIntrinsicWidth();
            }
            paddingRight += moreVersionTagWidth;
            paddingRight += DeviceUtils.dpToPx(context, 7.0f);
        }
        if (isFee) {
            if (feeTagWidth == 0) {
                feeTagWidth = musicfeesChargeView.getDrawable().getIntrinsicWidth();
            }
            paddingRight += feeTagWidth;
            paddingRight += DeviceUtils.dpToPx(context, 5.0f);
        }
        if (isOrignal) {
            if (originalTagWidth == 0) {
                // The original tag's box was sized from the charge icon drawable in initViews, so
                // the same drawable's width is the width to reserve.
                originalTagWidth = musicfeesChargeView.getDrawable().getIntrinsicWidth();
            }
            paddingRight += originalTagWidth;
            paddingRight += DeviceUtils.dpToPx(context, 5.0f);
        }
        if (isNew) {
            if (newTagWidth == 0) {
                newTagWidth = newIconView.getDrawable().getIntrinsicWidth();
            }
            paddingRight += newTagWidth;
            paddingRight += DeviceUtils.dpToPx(context, 5.0f);
        }
        // Replaces the 20dp padding set in initViews. With no tags the title may use the full
        // width up to the tag strip.
        getSongNameView().setPadding(0, 0, paddingRight, 0);

        // Restricted songs show plain, un-highlighted text. For example, singer "A" with album "B"
        // gives "A -《B》". With no album but topic "T" it gives "A - T", and with neither it gives
        // only "A".
        if (FeeChecker.isFeeInfoValid(song.getFeeInfo()) && FeeChecker.isFeeInfoRestricted(song.getFeeInfo())) {
            StringBuilder sb = new StringBuilder();
            sb.append(song.getSingerName());
            if (!TextUtils.isEmpty(song.getAlbumName())) {
                sb.append(" -《").append(song.getAlbumName()).append("》");
            } else if (!TextUtils.isEmpty(song.getTopic())) {
                sb.append(" - ").append(song.getTopic());
            }
            getSongNameView().setText(songName);
            getSingerNameView().setText(sb.toString());
            getTopicView().setText(song.getTopic());
        } else {
            // Highlighted HTML path. The song stores the highlight and gray colors baked into its
            // HTML strings, so they can be compared with the current skin colors.
            int skinColor = SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT);
            int songColor = song.getHighlightColor();
            String songNameTxt = song.getHtmlSongName().toString();
            String singer = song.getHtmlSingerName().toString();
            String blb = song.getHtmlTopic().toString();
            int grayColor = SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT);
            int songGrayColor = song.getGrayColor();
            // 皮肤颜色变化时，替换高亮文本中的颜色值
            if (songColor != skinColor) {
                // Recolors the row's own children at the same point where its texts switch to the
                // new skin color.
                applySkin();
                songNameTxt = songNameTxt.replaceAll(songColor + "", skinColor + "");
                songNameTxt = songNameTxt.replaceAll(songGrayColor + "", grayColor + "");
                singer = singer.replaceAll(songColor + "", skinColor + "");
                blb = blb.replaceAll(songColor + "", skinColor + "");
                song.setHighlightColor(skinColor);
                song.setGrayColor(grayColor);
                song.setHtmlSongName(songNameTxt);
                song.setHtmlSingerName(singer);
                song.setHtmlTopic(blb);
                // Versions get the same rewrite, each using its own stored highlight color. Gray
                // text is matched against the main song's former gray value, and empty strings are
                // left untouched.
                if (moreVersions != null) {
                    for (int i = 0; i < moreVersions.size(); i++) {
                        String changedName = moreVersions.get(i).getHtmlSongName().toString();
                        String changedSinger = moreVersions.get(i).getHtmlSingerName().toString();
                        String changedBlb = moreVersions.get(i).getHtmlTopic().toString();
                        songColor = moreVersions.get(i).getHighlightColor();
                        if (!TextUtils.isEmpty(changedName)) {
                            changedName = changedName.replaceAll(songColor + "", skinColor + "");
                            changedName = changedName.replaceAll(songGrayColor + "", grayColor + "");
                            moreVersions.get(i).setHtmlSongName(changedName);
                        }
                        if (!TextUtils.isEmpty(changedSinger)) {
                            changedSinger = changedSinger.replaceAll(songColor + "", skinColor + "");
                            moreVersions.get(i).setHtmlSingerName(changedSinger);
                        }
                        if (!TextUtils.isEmpty(changedBlb)) {
                            changedBlb = changedBlb.replaceAll(songColor + "", skinColor + "");
                            moreVersions.get(i).setHtmlTopic(changedBlb);
                        }
                        moreVersions.get(i).setHighlightColor(skinColor);
                        moreVersions.get(i).setGrayColor(grayColor);
                    }
                }
            }
            // Html.fromHtml turns the stored markup into styled text, so the highlight colors show
            // in the title, singer and topic lines.
            getSongNameView().setText(Html.fromHtml(songNameTxt));
            getSingerNameView().setText(Html.fromHtml(singer));
            getTopicView().setText(Html.fromHtml(blb));

        }

        // The row of the playing song is recolored on every bind, whatever the outcome of the
        // highlight check above.
        if (playerState.isPlaying()) {
            applySkin();
        }
        String tagStr = song.getSource();
        // The share icon is shown only when the source equals "sc" exactly. A null source hides
        // it.
        if (tagStr != null && tagStr.equals("sc")) {
            tagIconView.setVisibility(View.VISIBLE);
        } else {
            tagIconView.setVisibility(View.GONE);
        }

        // The VIP mark appears when the fee info, converted to MusicFeeInfo, reports the goods as
        // accessible, and only outside edit mode. In edit mode the mark is always hidden.
        if (MusicTransParamUtils.isGoodsAccessible(MusicFeeInfoConverter.toMusicFeeInfo(song))) {
            if (editMode) {
                vipIconView.setVisibility(View.GONE);
            } else {
                vipIconView.setVisibility(View.VISIBLE);
            }
        } else {
            vipIconView.setVisibility(View.GONE);
        }
    }

    public void setCanUseNetService(boolean canUseNetService) {
        this.canUseNetService = canUseNetService;
    }

    /**
     * Recolors every skinnable child, skipping null references, and repaints the indicator with
     * the current common widget color. If the parent view implements Skinnable, it is asked to
     * reskin too, so calling this also reskins the parent.
     */
    @Override
    public void applySkin() {
        if (checkBox != null) {
            checkBox.applySkin();
        }
        if (indicator != null) {
            indicator.setBackgroundColor(SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET));
        }
        if (insetPlayIcon != null) {
            insetPlayIcon.applySkin();
        }
        if (toggleMenuBtn != null) {
            toggleMenuBtn.applySkin();
        }
        if (dragIconView != null) {
            dragIconView.applySkin();
        }
        if (moreIconView != null) {
            moreIconView.applySkin();
        }
        ViewParent parent = getParent();
        if (parent != null && parent instanceof Skinnable) {
            ((Skinnable) parent).applySkin();
        }
        if (originalTagView!=null){
            originalTagView.applySkin();
        }

    }


    /**
     * Presets the cached width used for title padding. A value of 0 makes bindSong measure the
     * drawable again on its next call.
     */
    public void setNewTagWidth(int newTagWidth) {
        this.newTagWidth = newTagWidth;
    }

    public void setMoreVersionTagWidth(int moreVersionTagWidth) {
        this.moreVersionTagWidth = moreVersionTagWidth;
    }

    /**
     * Stored only; bindSong reserves no padding for an MV tag.
     */
    public void setMvTagWidth(int mvTagWidth) {
        this.mvTagWidth = mvTagWidth;
    }

    public void setFeeTagWidth(int feeTagWidth) {
        this.feeTagWidth = feeTagWidth;
    }

}
