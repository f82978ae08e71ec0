/*
 * Builds a single song-list row entirely in code and fills it from one of several song models. The
 * constructor works out three pixel sizes and then creates the whole view tree once: a playing
 * bar, a left slot where the play button and the checkbox share one space, a cover image, the name
 * and singer lines with badge icons, and right-side buttons for the menu, MV, dragging and
 * changing groups. Callers first store list state with the setters, such as edit mode, list
 * position, list mode and playlist options, and then call bindData, which chooses a bind method by
 * a type code. Each bind method sets the text, the badge visibility, the checkbox state and the
 * layout rules that anchor the text block. The text colour types chosen by the play-state methods
 * are kept in fields so that applySkin can repaint the row when the skin changes.
 */
package com.zaltatro.android.common.widget.songItem;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.android.common.entity.KGFileForUI;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.android.common.widget.SongItemToggleBtn;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.musiccloud.bean.MusicCloudFile;
import com.zaltatro.android.mymusic.LocalMusicEditModeManager;
import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.utils.ColorUtils;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.skinpro.widget.SkinBasicTransIconBtn;
import com.zaltatro.common.skinpro.widget.SkinCustomCheckbox;
import com.zaltatro.common.skinpro.widget.SkinCustomImageView;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.PlayIconView;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.musicfees.privilege.MusicFeeInfoConverter;
import com.zaltatro.framework.musicfees.privilege.MusicTransParamUtils;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.uilib.widget.imageview.KGUIImageView;

/**
 * A horizontal row that is never inflated from XML: initViews creates every child. It implements
 * SkinAware so the skin engine can call applySkin to recolour it.
 */
public class SongItem extends LinearLayout implements SkinAware {

    /**
     * 播放位置指示
     */
    private ImageView indicator;

    /** 下载完成 */
    private SongItemCacheFlagView localIconView;

    /**
     * Kept from the constructor and used for dp conversions in setIsCloudMusic,
     * setChangeGroupVisible and the song-name padding.
     */
    private Context context;

    /**
     * Starts out GONE. setChangeGroupVisible shows it and moves the text block so that it ends
     * left of this button instead of the menu button.
     */
    private SkinCustomImageView changeGroupBtn;

    /** 操作按钮 */
    private SongItemToggleBtn mToggleMenuBtn;

    /** 播放按钮 */
    private SongItemImageView insetPlayIcon;

    /** 专辑图片 */
    private KGUIImageView imgIcon;

    /** 歌名 */
    private TextView mSongNameView;

    /** 歌手名 */
    private TextView mSingerNameView;

    /** 播放icon */
    private PlayIconView playIcon;

    /**
     * The checkbox sits inside its own RelativeLayout. The bind methods show and hide that parent,
     * not the box. It is not clickable or focusable, so it only displays the checked state that
     * the binds read from the selection managers.
     */
    private SkinCustomCheckbox checkBox;

    /**
     * Starts out INVISIBLE rather than GONE, so it still takes its width at the right edge. It is
     * shown in edit mode for local rows with listMode 6 and for playlist rows with showExtraInfo.
     */
    private RelativeLayout dragHandle;

    /**
     * This is the tappable MV button at the right, with id audio_item_mv_icon. Rows outside edit
     * mode anchor their text block left of it. mvIconView is a different view: the small MV tag
     * beside the song name.
     */
    private SongItemImageView mvIcon;
    private LinearLayout songItemContent;

    public SkinCustomCheckbox getCheckBox() {
        return checkBox;
    }

    public RelativeLayout getLeftIconContainer() {
        return leftIconContainer;
    }

    /**
     * It is leftIconWidth by itemHeight. It stacks the play button and the checkbox layout in the
     * same space, and the binds show only one of them at a time.
     */
    private RelativeLayout leftIconContainer;

    public ImageView getInsetPlayIcon() {
        return insetPlayIcon;
    }

    public ImageView getImgIcon() {
        return imgIcon;
    }

    public SongItemToggleBtn getToggleMenuBtn() {
        return mToggleMenuBtn;
    }

    public SongItemImageView getMvIcon() {
        return mvIcon;
    }

    public ImageView getQualityIcon() {
        return qualityIcon;
    }

    /**
     * Visible from creation. In the shown binds only item type 9 hides it.
     */
    private ImageView qualityIcon;

    /** 云音乐图标 */
    private ImageView cloudIcon;
    private ImageView tagIcon;

    /** mv标志 */
    private ImageView mvIconView;
    /** 收费标志 */
    private ImageView musicFlagIcon;
    /** 收费标志 */
    private ImageView musicfeesChargeIcon;

    /** 下边分割线 */
    private View dividerLine;

    /**
     * Only bindLocalMusic and the type 9 path of bindMusicWithType read it. The other binds set
     * the divider visibility directly.
     */
    private boolean showDivider;

    /**
     * The icon drawn inside dragHandle. applySkin recolours it.
     */
    private SkinBasicTransIconBtn dragIcon;
    /**
     * A 13dp gap that bindLocalMusic shows in place of the whole left icon container when
     * showCheckBoxInEditMode is false.
     */
    private View checkBoxSpace;

    public SongItemCacheFlagView getLocalIconView() {
        return localIconView;
    }

    public ImageView getMvIconView() {
        return mvIconView;
    }

    public ImageView getMusicFlagIconView() {
        return musicFlagIcon;
    }

    public View getTagIconView() {
        return tagIcon;
    }

    public View getDragView() {
        return dragHandle;
    }

    /**
     * These are the colour types last chosen for the two text lines, stored so that applySkin can
     * repaint them with the new skin. While they are still null, applySkin leaves the text colours
     * alone.
     */
    private SkinColorType textColorType;
    private SkinColorType secondaryColorType;

    public TextView getSongNameView() {
        return mSongNameView;
    }

    public TextView getSingerNameView() {
        return mSingerNameView;
    }

    public ImageView getMusicfeesChargeView() {
        return musicfeesChargeIcon;
    }

    /**
     * bindLocalMusic sets it from LocalMusic.isPlayable. updatePlayingState reads it for item
     * types 1 and 7 to keep an unplayable row grey.
     */
    private boolean enabled = true; // 是否可以播放(灰色list)

    private boolean editMode = false; // 是否是编辑模式
    private boolean showCheckBoxInEditMode = true;// 编辑模式下是否显示CheckBox

    /**
     * The list position of the row. It becomes the tag on the menu button, the play button and the
     * checkbox, and it is the key for LoginManager.isPositionSelected. It must be set before
     * bindData, because the binds read it at once.
     */
    private int audioSelectedPos = 0;
    /**
     * The only value tested is 6. In edit mode it lets a local row show its drag handle.
     */
    private int listMode = 0;
    /**
     * It defaults to true, and the two-argument setListParams also passes true.
     */
    private boolean dragEnabled = true;
    private int listIndex;

    /**
     * bindDownloadTask compares this file, not the DownloadTask itself, with the current song. Set
     * it with setDownloadMrgParam before binding a DownloadTask, or the playing check uses
     * whatever file was stored last.
     */
    private KGFile downloadFile = null;// 用于判断是否正在播放

    public ImageView getIndicator() {
        return indicator;
    }

    /**
     * When true, the row uses playlist-style text (full name plus sub-singer) and id-based
     * selection, and in edit mode it shows the drag handle.
     */
    private boolean showExtraInfo; // 是否显示额外的信息
    private boolean playlistEditable;
    /**
     * In bindMusicWithType, type 5 rows ignore a fee block when this is true and keep full text
     * alpha.
     */
    private boolean playlistFlag;
    private Playlist playlist;
    /**
     * The value 1 has two effects: it lifts the fee dimming for type 5 rows, and it turns on the
     * downloaded icon in bindMusicWithType.
     */
    private int playlistSource;

    public SongItem(final Context context) {
        // Passes null attributes, so every view property comes from initViews.
        this(context, null);

    }

    public SongItem(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // These three sizes must be computed before initViews, because the layout params of the
        // left container, the checkbox layout and the text block are built from them.
        iconPadding = DisplayUtils.dip2px(KGCommonApplication.getContext(), 15);
        itemHeight = DisplayUtils.dip2px(KGCommonApplication.getContext(), 55);
        leftIconWidth = DisplayUtils.dip2px(KGCommonApplication.getContext(), 45);
        // Start time for the creation-cost log, which only debug builds write.
        long current = System.currentTimeMillis();
        // 动态创建view
        initViews(context);
        if (DebugLog.isDebug) {
            DebugLog.e("SongItem", "create SongItem dynamic" + (System.currentTimeMillis() - current));
        }
    }


    /**
     * Pixel sizes converted from 15dp (play-button side padding), 55dp (row height) and 45dp (left
     * container width).
     */
    private int iconPadding;
    private int itemHeight;
    private int leftIconWidth;

    /**
     * Shows or hides the cloud badge. When shown it is tinted with the BASIC_WIDGET colour and
     * sized to its content. When hidden it gets back a fixed 12dp width and goes GONE.
     */
    public void setIsCloudMusic(boolean isCloudMusic) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cloudIcon.getLayoutParams();
        if (isCloudMusic) {
            // -2 is ViewGroup.LayoutParams.WRAP_CONTENT.
            layoutParams.width = -2;
            layoutParams.width = -2;
            cloudIcon.setLayoutParams(layoutParams);
            cloudIcon.setColorFilter(SkinEngine
                    .createTintFilter(SkinEngine.getInstance().getColorByType(SkinColorType.BASIC_WIDGET)));
            cloudIcon.setVisibility(View.VISIBLE);
        } else {
            layoutParams.width = DeviceUtils.dpToPx(context, 12);
            layoutParams.width = DeviceUtils.dpToPx(context, 12);
            cloudIcon.setLayoutParams(layoutParams);
            cloudIcon.setVisibility(View.GONE);
        }
    }

    /**
     * The order of the addView calls on this row sets the order from left to right: indicator,
     * left container, cover, spacer, then the info area. Inside the info area the children are
     * placed by RelativeLayout rules that refer to sibling ids, so those setId calls must stay for
     * the anchoring to work.
     */
    private void initViews(Context context) {
        // The accent colour is read once here for the indicator. applySkin reads it again when the
        // skin changes.
        int skinEmphasizeColor = SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET);
        this.setOrientation(LinearLayout.HORIZONTAL);

        // 播放指示
        indicator = new ImageView(context);
        indicator.setBackgroundColor(skinEmphasizeColor);
        // A 4dp by 48dp bar, centred vertically. It stays visible after creation until
        // setCurIsPlaying or a bind hides it.
        int indicatorWidth = DisplayUtils.dip2px(context, 4);
        int indicatorHeight = DisplayUtils.dip2px(context, 48);
        LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(indicatorWidth, indicatorHeight);
        indicatorParams.gravity = Gravity.CENTER_VERTICAL;
        this.addView(indicator, indicatorParams);

        // 播放按钮
        leftIconContainer = new RelativeLayout(context);
        // The size is fixed to leftIconWidth by itemHeight, so the play button and the checkbox
        // take the same spot.
        LinearLayout.LayoutParams leftContainerParams = new LinearLayout.LayoutParams(leftIconWidth, itemHeight);
        this.addView(leftIconContainer, leftContainerParams);

        insetPlayIcon = new SongItemImageView(context);
        insetPlayIcon.setBackgroundColor(Color.TRANSPARENT);
        // It is clickable but cannot take focus, so it takes taps without pulling focus away from
        // the list row.
        insetPlayIcon.setClickable(true);
        insetPlayIcon.setFocusable(false);
        insetPlayIcon.setFocusableInTouchMode(false);
        insetPlayIcon.setScaleType(ScaleType.CENTER);
        insetPlayIcon.setImageResource(ResourceIds.DrawableRes2.viper_special_list_add_icon);
        // The 15dp side padding widens the tap area around the centred icon without scaling the
        // image.
        insetPlayIcon.setPadding(iconPadding, 0, iconPadding, 0);
        RelativeLayout.LayoutParams insetPlayIconParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        insetPlayIconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        leftIconContainer.addView(insetPlayIcon, insetPlayIconParams);

        // checkbox 布局
        RelativeLayout checkBoxLayout = new RelativeLayout(context);
        // Starts out GONE. The binds set the visibility of this layout through
        // getCheckBox().getParent().
        checkBoxLayout.setVisibility(View.GONE);
        // This layout has the same size as the left container, so the checkbox centres where the
        // play button was.
        RelativeLayout.LayoutParams checkBoxLayoutParams = new RelativeLayout.LayoutParams(leftIconWidth, itemHeight);
        leftIconContainer.addView(checkBoxLayout, checkBoxLayoutParams);

        // 多选框
        checkBox = new SkinCustomCheckbox(context);
        checkBox.setId(ResourceIds.Id.checkBox);
        checkBox.setClickable(false);
        checkBox.setFocusable(false);
        checkBox.setFocusableInTouchMode(false);
        checkBox.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams checkBoxParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        checkBoxParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        checkBoxLayout.addView(checkBox, checkBoxParams);

        // The cover view is shown only by file rows (type 4) and by type 10 rows. Otherwise it
        // stays GONE and the row has no cover.
        imgIcon = new KGUIImageView(context);
        imgIcon.setClickable(false);
        imgIcon.setFocusable(false);
        imgIcon.setFocusableInTouchMode(false);
        imgIcon.setScaleType(ScaleType.CENTER_CROP);
        imgIcon.setImageResource(ResourceIds.DrawableRes2.viper_special_default_bg2);
        imgIcon.setRoundCorner(DeviceUtils.dpToPxDefault(2), 6);
        imgIcon.setBorderColor(getContext().getResources().getColor(ResourceIds.ColorIds.white_5alpha));
        imgIcon.setBorderWidth(DeviceUtils.dpToPxDefault(0.5f));
        // A 55dp square cover with 15dp before it and 12dp after it.
        LinearLayout.LayoutParams imgIconParams = new LinearLayout.LayoutParams(DeviceUtils.dpToPxDefault(55),
                DeviceUtils.dpToPxDefault(55));
        imgIconParams.gravity = Gravity.CENTER_VERTICAL;
        imgIconParams.leftMargin = DeviceUtils.dpToPxDefault(15);
        imgIconParams.rightMargin = DeviceUtils.dpToPxDefault(12);
        imgIcon.setVisibility(View.GONE);
        this.addView(imgIcon, imgIconParams);

        // A GONE 13dp spacer that takes the place of the left container when a local row hides it.
        checkBoxSpace = new Space(context);
        checkBoxSpace.setVisibility(View.GONE);
        LinearLayout.LayoutParams checkBoxSpaceParams
                = new LinearLayout.LayoutParams(DisplayUtils.dip2px(context, 13), ViewGroup.LayoutParams.MATCH_PARENT);
        this.addView(checkBoxSpace, checkBoxSpaceParams);

        // #############################middle info#################################
        RelativeLayout palyInfo = new RelativeLayout(context);
        // A MATCH_PARENT child added last to the horizontal row gets the width left over after the
        // fixed-width children before it.
        this.addView(palyInfo, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        songItemContent = new LinearLayout(context);
        songItemContent.setGravity(Gravity.CENTER_VERTICAL);
        songItemContent.setOrientation(LinearLayout.VERTICAL);
        // The text block is itemHeight tall. Its right end is anchored to the left of the menu
        // button. Because alignWithParent is true, the block falls back to the parent's right edge
        // when that anchor is GONE, as in edit mode.
        RelativeLayout.LayoutParams rightLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
        rightLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rightLayoutParams.alignWithParent = true;
        rightLayoutParams.addRule(RelativeLayout.LEFT_OF, ResourceIds.Id.btn_toggle_menu);
        // -1 is RelativeLayout.TRUE.
        rightLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        palyInfo.addView(songItemContent, rightLayoutParams);

        // song name
        RelativeLayout rel = new RelativeLayout(context);
        rel.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams relParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        songItemContent.addView(rel, relParams);

        mSongNameView = new TextView(context);
        mSongNameView.setId(ResourceIds.Id.song_name);
        mSongNameView.setSingleLine(true);
        // An ellipsis in the middle keeps both the start and the end of a long title.
        mSongNameView.setEllipsize(TruncateAt.MIDDLE);
        // The 20dp right padding leaves space for badges drawn over the end of the name.
        // bindMusicWithType later sets this padding again from which badges are visible.
        mSongNameView.setPadding(0, 0, DisplayUtils.dip2px(context, 20), 0);
        mSongNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(ResourceIds.DimenIds.d1_textsize_32px));
        mSongNameView.setGravity(Gravity.CENTER_VERTICAL);
        mSongNameView.setCompoundDrawablePadding(DisplayUtils.dip2px(context, 5));

        RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        nameParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rel.addView(mSongNameView, nameParams);

        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams llParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        llParam.addRule(RelativeLayout.CENTER_VERTICAL);
        // The badge row is aligned to the right edge of the song name, so the badges sit inside
        // the name's right padding instead of pushing the text.
        llParam.addRule(RelativeLayout.ALIGN_RIGHT, ResourceIds.Id.song_name);
        rel.addView(ll, llParam);

        // The charge badge, 24.5dp wide and GONE at first. In the shown code only
        // bindMusicWithType touches it, and it sets it GONE.
        musicfeesChargeIcon = new ImageView(context);
        musicfeesChargeIcon.setVisibility(View.GONE);
        musicfeesChargeIcon.setImageResource(ResourceIds.DrawableRes2.charge_icon);
        LinearLayout.LayoutParams chargeParams
                = new LinearLayout.LayoutParams(DisplayUtils.dip2px(context, 24.5f),
                LinearLayout.LayoutParams.WRAP_CONTENT);
        chargeParams.gravity = Gravity.CENTER_VERTICAL;
        ll.addView(musicfeesChargeIcon, chargeParams);

        // The small MV tag beside the name: 20.5dp wide with a 4dp left margin. Every bind in the
        // shown code hides it.
        mvIconView = new ImageView(context);
        mvIconView.setVisibility(View.GONE);
        mvIconView.setImageResource(ResourceIds.DrawableRes2.kg_audio_list_mv_tag);
        LinearLayout.LayoutParams mvIconParams = new LinearLayout.LayoutParams(DisplayUtils.dip2px(context, 20.5f),
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mvIconParams.setMargins(DisplayUtils.dip2px(context, 4), 0, 0, 0);
        mvIconParams.gravity = Gravity.CENTER_VERTICAL;
        ll.addView(mvIconView, mvIconParams);
        // The second line of the text block: status icons first, then the singer name, which takes
        // the width that is left.
        LinearLayout iconLayout = new LinearLayout(context);
        iconLayout.setOrientation(HORIZONTAL);
        iconLayout.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams iconParam = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        iconParam.topMargin = DeviceUtils.dpToPx(context, 3);
        songItemContent.addView(iconLayout, iconParam);

        //音乐标记 v
        musicFlagIcon = new ImageView(context);
        musicFlagIcon.setVisibility(View.GONE);
        musicFlagIcon.setImageResource(ResourceIds.DrawableRes2.hw_viper_icon_viptag);
        LinearLayout.LayoutParams flagParams = new LinearLayout.LayoutParams(
                DeviceUtils.dpToPxDefault(12),
                DeviceUtils.dpToPxDefault(12));
        flagParams.setMargins(0, 0, DisplayUtils.dip2px(context, 3), 0);
        flagParams.gravity = Gravity.CENTER_VERTICAL;
        iconLayout.addView(musicFlagIcon, flagParams);

        //hi-res
        qualityIcon = new ImageView(context);
        qualityIcon.setVisibility(View.VISIBLE);
        qualityIcon.setImageResource(ResourceIds.DrawableRes2.hw_viper_icon_hires_x);
        LinearLayout.LayoutParams qualityParam = new LinearLayout.LayoutParams(
                DeviceUtils.dpToPxDefault(12),
                DeviceUtils.dpToPxDefault(12));
        qualityParam.setMargins(0, 0, DisplayUtils.dip2px(context, 4), 0);
        qualityParam.gravity = Gravity.CENTER_VERTICAL;
        iconLayout.addView(qualityIcon, qualityParam);

        // 缓存标志
        localIconView = new SongItemCacheFlagView(context);
        localIconView.setVisibility(View.GONE);
        localIconView.setBackgroundResource(ResourceIds.DrawableRes2.kg_ico_download_success);
        LinearLayout.LayoutParams localParams = new LinearLayout.LayoutParams(
                DisplayUtils.dip2px(context, 12), DisplayUtils.dip2px(context, 12)
        );
        localParams.setMargins(0, 0, DisplayUtils.dip2px(context, 5), 0);
        iconLayout.addView(localIconView, localParams);

        //云音乐
        cloudIcon = new ImageView(context);
        cloudIcon.setVisibility(View.GONE);
        cloudIcon.setImageResource(ResourceIds.DrawableRes2.kg_ic_list_music_cloud);
        LinearLayout.LayoutParams cloudParams = new LinearLayout.LayoutParams(
                DisplayUtils.dip2px(context, 12), DisplayUtils.dip2px(context, 12)
        );
        cloudParams.setMargins(0, 0, DisplayUtils.dip2px(context, 5), 0);
        iconLayout.addView(cloudIcon, cloudParams);

        // 第三方分享图标
        tagIcon = new ImageView(context);
        tagIcon.setVisibility(View.GONE);
        tagIcon.setImageResource(ResourceIds.DrawableRes2.kg_ic_search_third_share);
        LinearLayout.LayoutParams tagParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        tagParams.setMargins(0, 0, DisplayUtils.dip2px(context, 5), 0);
        iconLayout.addView(tagIcon, tagParams);

        // 播放动画
        playIcon = new PlayIconView(context);
        playIcon.setImageResource(ResourceIds.DrawableRes2.play_icon_anim);
        playIcon.setVisibility(View.GONE);
        LinearLayout.LayoutParams playIconParams = new LinearLayout.LayoutParams(
                DisplayUtils.dip2px(context, 12), DisplayUtils.dip2px(context, 12)
        );
        playIconParams.setMargins(0, 0, DisplayUtils.dip2px(context, 5), 0);
        iconLayout.addView(playIcon, playIconParams);

        mSingerNameView = new TextView(context);
        mSingerNameView.setId(ResourceIds.Id.singer_name);
        mSingerNameView.setSingleLine(true);
        // The singer line is ellipsized at the end, unlike the song name.
        mSingerNameView.setEllipsize(TruncateAt.END);
        mSingerNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(ResourceIds.DimenIds.d1_textsize_27px));
        mSingerNameView.setGravity(Gravity.CENTER_VERTICAL);
        mSingerNameView.setCompoundDrawablePadding(DisplayUtils.dip2px(context, 5));
        LinearLayout.LayoutParams singerNameParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // MATCH_PARENT fills whatever is left of the icon row after the visible status icons.
        iconLayout.addView(mSingerNameView, singerNameParams);

        // The right-side MV button, GONE at first. Its id is the anchor that rows outside edit
        // mode use to end their text block.
        mvIcon = new SongItemImageView(context);
        mvIcon.setId(ResourceIds.Id.audio_item_mv_icon);
        mvIcon.setVisibility(View.GONE);
        mvIcon.setImageResource(ResourceIds.DrawableRes2.kg_mv_item_list_play_icon);
        mvIcon.setPadding(DisplayUtils.dip2px(context, 18), 0, 0, 0);
        mvIcon.setScaleType(ScaleType.CENTER);
        mvIcon.setBackgroundColor(Color.TRANSPARENT);
        RelativeLayout.LayoutParams editModeSongItemMvIconRecommendParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, DisplayUtils.dip2px(context, 55));
        editModeSongItemMvIconRecommendParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        editModeSongItemMvIconRecommendParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        editModeSongItemMvIconRecommendParams.addRule(RelativeLayout.LEFT_OF, ResourceIds.Id.btn_toggle_menu);
        palyInfo.addView(mvIcon, editModeSongItemMvIconRecommendParams);

        // 操作按钮
        mToggleMenuBtn = new SongItemToggleBtn(context);
        mToggleMenuBtn.setId(ResourceIds.Id.btn_toggle_menu);
        mToggleMenuBtn.setBackgroundColor(Color.TRANSPARENT);
        mToggleMenuBtn.setClickable(true);
        mToggleMenuBtn.setScaleType(ScaleType.CENTER);
        mToggleMenuBtn.setFocusable(false);
        mToggleMenuBtn.setFocusableInTouchMode(false);
        // The 18dp padding on each side widens the tap target around the centred more-menu icon.
        mToggleMenuBtn.setPadding(DisplayUtils.dip2px(context, 18), 0, DisplayUtils.dip2px(context, 18), 0);
        mToggleMenuBtn.setImageResource(ResourceIds.DrawableRes2.kg_item_ic_btn_more_menu);
        RelativeLayout.LayoutParams toggleMenuParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, DisplayUtils.dip2px(context, 55));
        toggleMenuParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        toggleMenuParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        palyInfo.addView(mToggleMenuBtn, toggleMenuParams);

        // 拖拽手柄
        dragHandle = new RelativeLayout(context);
        dragHandle.setId(ResourceIds.Id.drag_handle);
        dragHandle.setPadding(DisplayUtils.dip2px(context, 13), 0, DisplayUtils.dip2px(context, 13), 0);
        // INVISIBLE rather than GONE, so the handle keeps its width on the right even when not
        // shown.
        dragHandle.setVisibility(View.INVISIBLE);
        dragHandle.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams dragLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                DisplayUtils.dip2px(context, 55));
        dragLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        palyInfo.addView(dragHandle, dragLayoutParams);

        // 底部分割线
        dividerLine = new View(context);
        dividerLine.setBackgroundColor(SkinEngine.getInstance().getColorByType(SkinColorType.LINE));
        dividerLine.setVisibility(View.GONE);
        RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(context, 0.5f));
        dividerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        palyInfo.addView(dividerLine, dividerParams);

        dragIcon = new SkinBasicTransIconBtn(context);
        dragIcon.setBackgroundColor(Color.TRANSPARENT);
        dragIcon.setImageResource(ResourceIds.DrawableRes2.drag_list_item_image);
        RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        dragHandle.addView(dragIcon, imgParams);

        //显示修改分组按钮
        changeGroupBtn = new SkinCustomImageView(context);
        changeGroupBtn.setId(ResourceIds.Id.change_group_item);
        changeGroupBtn.setVisibility(View.GONE);
        changeGroupBtn.setPadding(DisplayUtils.dip2px(context, 18), 0, DisplayUtils.dip2px(context, 18), 0);
        changeGroupBtn.setImageResource(ResourceIds.DrawableRes2.magic_eye_group_change_icon);
        RelativeLayout.LayoutParams changeGroupParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, DisplayUtils.dip2px(context, 55));
        changeGroupParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        changeGroupParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        palyInfo.addView(changeGroupBtn, changeGroupParams);

    }


    public LinearLayout getSongItemContent() {
        return songItemContent;
    }

    public ImageView getChangeGroupBtn() {
        return changeGroupBtn;
    }

    /**
     * The helper's only visible effect comes when the row is limited or locked. A false cloud flag
     * hides the cloud icon.
     */
    public void setActionFlags(boolean limited, boolean locked, boolean isCloudMusic) {
        // A row that can't be chosen (limited) or is kept to members (locked) shows dimmed, the
        // way a row without the net service does; a song in the user's cloud shows the cloud icon.
        setCanUseNetService(!(limited || locked));
        setIsCloudMusic(isCloudMusic);
    }

    /**
     * Both colour types are first reset to the normal pair, so a later applySkin repaints with
     * normal colours. Only the unavailable case recolours now: the normal skin colours are used at
     * 30% alpha, and the view alpha is set back to 1 so the dimming is not applied twice.
     */
    public void setCanUseNetService(boolean netServiceAvailable) {
        textColorType = SkinColorType.PRIMARY_TEXT;
        secondaryColorType = SkinColorType.SECONDARY_TEXT;
        if (!netServiceAvailable) {
            mSongNameView.setTextColor(ColorUtils.withAlpha(SkinEngine.getInstance().getColorByType(textColorType), 0.3f));
            mSingerNameView.setTextColor(ColorUtils.withAlpha(SkinEngine.getInstance().getColorByType(secondaryColorType), 0.3f));
            getSongNameView().setAlpha(1.0f);
            getSingerNameView().setAlpha(1.0f);
        }
    }

    /**
     * Shows the playing bar and sets fixed colour resources for the selected or unselected state.
     * It also stores the matching skin colour types, so a later applySkin repaints with skin
     * colours instead of these resources.
     */
    public void setCurIsPlaying(boolean isPlaying) {
        if (isPlaying) {
            indicator.setVisibility(View.VISIBLE);
            textColorType = SkinColorType.HEADLINE_TEXT;
            secondaryColorType = SkinColorType.HEADLINE_TEXT;
            mSongNameView.setTextColor(getResources().getColor(ResourceIds.ColorIds.viper_queue_song_name_select_color));
            mSingerNameView.setTextColor(getResources().getColor(ResourceIds.ColorIds.viper_queue_singer_name_select_color));
            // Full alpha so that a row dimmed earlier to 0.3 is shown in full while it plays.
            getSongNameView().setAlpha(1.0f);
            getSingerNameView().setAlpha(1.0f);
        } else {
            // The not-playing branch leaves the view alpha as it was. That is why bindMusicInfo
            // and bindMusicWithType set their fee dimming after calling this method.
            indicator.setVisibility(View.GONE);

            textColorType = SkinColorType.PRIMARY_TEXT;
            secondaryColorType = SkinColorType.SECONDARY_TEXT;
            mSongNameView.setTextColor(getResources().getColor(ResourceIds.ColorIds.viper_queue_song_name_unselect_color));
            mSingerNameView.setTextColor(getResources().getColor(ResourceIds.ColorIds.viper_queue_singer_name_unselect_color));
        }
    }

    /**
     * itemTypes 1 and 7 are set only by local-music binds, so call this after bindData. A local
     * row that cannot be played stays gray and never shows the play animation, whatever isPlaying
     * says. It returns before the color types change, so applySkin keeps the previous types.
     */
    public void updatePlayingState(boolean isPlaying, boolean animate) {
        if (((itemType == 1 || itemType == 7) && !enabled)) {
            // 处理list中被屏蔽的歌曲, 颜色灰色，不显示play icon
            getSongNameView().setTextColor(
                    SkinEngine.getInstance().getColorByType(
                            SkinColorType.PRIMARY_DISABLE_TEXT));
            getSingerNameView().setTextColor(
                    SkinEngine.getInstance().getColorByType(
                            SkinColorType.PRIMARY_DISABLE_TEXT));
            playIcon.stopAnim();
            playIcon.setVisibility(View.GONE);
            return;
        }

        // animate only chooses between a running and a still playing icon. The icon is visible in
        // both cases.
        if (isPlaying) {
            if (animate) {
                playIcon.startAnim();
            } else {
                playIcon.stopAnim();
            }
            playIcon.setVisibility(View.VISIBLE);
            textColorType = SkinColorType.HEADLINE_TEXT;
            secondaryColorType = SkinColorType.HEADLINE_TEXT;
            // The text is coloured from the skin at once, and the same types are stored for
            // applySkin.
            getSongNameView().setTextColor(SkinEngine.getInstance().getColorByType(textColorType));
            getSingerNameView().setTextColor(SkinEngine.getInstance().getColorByType(secondaryColorType));
            getSongNameView().setAlpha(1.0f);
            getSingerNameView().setAlpha(1.0f);
        } else {
            // Hiding the icon without stopping it leaves the animation state as it was. The next
            // visible call sets it again.
            playIcon.setVisibility(View.GONE);
            textColorType = SkinColorType.PRIMARY_TEXT;
            secondaryColorType = SkinColorType.SECONDARY_TEXT;
            getSongNameView().setTextColor(SkinEngine.getInstance().getColorByType(textColorType));
            getSingerNameView().setTextColor(SkinEngine.getInstance().getColorByType(secondaryColorType));
        }
    }


    /**
     * Sets the text alpha to 0.3 when the song is playing or play-disabled, unless grey is
     * enabled. For example (true, false, false) gives 0.3, (true, false, true) gives 1.0, and
     * (false, false, false) gives 1.0.
     */
    public void updateTextAlpha(boolean isPlaying, boolean isDisablePlaying, boolean isGrayEnabled) {
        if ((isPlaying || isDisablePlaying) && !isGrayEnabled) {
            getSongNameView().setAlpha(0.3f);
            getSingerNameView().setAlpha(0.3f);
        } else {
            getSongNameView().setAlpha(1.0f);
            getSingerNameView().setAlpha(1.0f);
        }
    }

    /**
     * 设置修改分组项可见
     *
     * @param visible
     */
    public void setChangeGroupVisible(boolean visible) {
        // The text block's layout params are changed in place and not passed back through
        // setLayoutParams.
        RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) songItemContent.getLayoutParams();
        if (!visible)
        {
            changeGroupBtn.setVisibility(View.GONE);
            // When hidden, the text block is anchored to the menu button again with an 18dp right
            // margin.
            contentParams.addRule(RelativeLayout.LEFT_OF, ResourceIds.Id.btn_toggle_menu);
            contentParams.setMargins(0, 0, DisplayUtils.dip2px(context, 18), 0);
        } else {
            changeGroupBtn.setVisibility(View.VISIBLE);
            // The skin colour type is set when the button is shown. applySkin recolours this
            // button only while it is visible.
            changeGroupBtn.setSkinColorType(SkinColorType.BASIC_WIDGET);
            contentParams.addRule(RelativeLayout.LEFT_OF, ResourceIds.Id.change_group_item);
            contentParams.setMargins(0, 0, 0, 0);
        }
    }

    /**
     * The type code from the last bindData call. updatePlayingState reads it.
     */
    private int itemType;

    /**
     * 绑定数据
     *
     * @param musicFile LocalMusic、DownloadTask、KGMusicForUI、KGFileForUI 或 MusicCloudFile
     * @param TYPE 数据类型
     */
    public void bindData(Object musicFile, int TYPE) {
        // itemType is stored before dispatching so that updatePlayingState can tell local rows
        // apart. Codes: 1 and 7 are LocalMusic (7 checks selection per song), 2 is DownloadTask,
        // 3, 5, 8, 9 and 10 are KGMusicForUI, 4 is KGFileForUI and 6 is MusicCloudFile. The object
        // is cast with no check, so a mismatched type throws ClassCastException. An unknown code
        // only records itemType and leaves the row as it was.
        itemType = TYPE;
        switch (TYPE) {
            case 1:
                bindLocalMusic((LocalMusic) musicFile, false);
                break;
            case 2:
                bindDownloadTask((DownloadTask) musicFile);
                break;
            case 3:
            case 5:
            case 8:
            case 9:
            case 10:
                bindMusicWithType((KGMusicForUI) musicFile, TYPE);
                break;
            case 4:
                bindFileItem((KGFileForUI) musicFile);
                break;
            case 6:
                bindCloudFile((MusicCloudFile) musicFile);
                break;
            case 7:
                bindLocalMusic((LocalMusic) musicFile, true);
                break;
            default:
                break;
        }

    }

    /**
     * Like the other plain setters here, it only stores a value. Nothing changes on screen until
     * the next bindData.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /**
     * Read only by bindLocalMusic. False hides the whole left container, play button included, and
     * shows the 13dp spacer.
     */
    public void setShowCheckBoxInEditMode(boolean showCheckBoxInEditMode) {
        this.showCheckBoxInEditMode = showCheckBoxInEditMode;
    }

    /**
     * The compact row of a dense list: no divider line and the smaller name sizes (15sp song,
     * 11sp singer) that the cover-row binds use.
     */
    public void applyCompactStyle() {
        // These are the same divider and text-size settings that the type 4 and type 10 binds
        // apply to themselves.
        dividerLine.setVisibility(View.GONE);
        getSongNameView().setTextSize(15);
        getSingerNameView().setTextSize(11);
    }

    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
    }

    /**
     * Set this before bindData. Every bind copies it into view tags and uses it for selection
     * lookups made by position.
     */
    public void setAudioSelectedPos(int pos) {
        this.audioSelectedPos = pos;
    }

    public void setListParams(int index, int listMode, boolean dragEnabled) {
        this.listMode = listMode;
        this.listIndex = index;
        this.dragEnabled = dragEnabled;
    }

    public void setListParams(int index, int listMode) {
        // The short form always enables dragging.
        this.setListParams(index, listMode, true);
    }

    public void setDownloadMrgParam(KGFile file) {
        this.downloadFile = file;
    }

    /**
     * This overload leaves playlistFlag at whatever an earlier five-argument call set.
     */
    public void setPlaylistParams(boolean showExtraInfo, boolean playlistEditable, Playlist playlist, int playlistSource) {
        this.showExtraInfo = showExtraInfo;
        this.playlistEditable = playlistEditable;
        this.playlist = playlist;
        this.playlistSource = playlistSource;
    }

    public void setPlaylistParams(boolean showExtraInfo, boolean playlistEditable, Playlist playlist, int playlistSource, boolean playlistIsWhiteList) {
        this.showExtraInfo = showExtraInfo;
        this.playlistEditable = playlistEditable;
        this.playlist = playlist;
        this.playlistSource = playlistSource;
        this.playlistFlag = playlistIsWhiteList;
    }

    /**
     * 绑定网络歌曲数据
     */
    public void bindMusic(KGMusicForUI kgmusic,int TYPE){
        // Only delegates. The two names give the same result.
        bindMusicInfo(kgmusic,TYPE);
    }

    /**
     * The name line becomes "song - album" and the singer line "singer - sub-singer". For example,
     * song Rain with album Blue gives "Rain - Blue". With no album it is just "Rain".
     */
    public void bindMusicInfo(KGMusicForUI kgmusic, int TYPE) {
        String albumName = "";
        String subSingerName = "";
        if (StringUtils.isNotEmpty(kgmusic.getAlbumName())) {
            albumName = " - " + kgmusic.getAlbumName();
        }
        if (!TextUtils.isEmpty(kgmusic.getSubSingerName())) {
            subSingerName = " - " + kgmusic.getSubSingerName();
        }
        getSongNameView().setText(kgmusic.getSongName() + albumName);
        getSingerNameView().setText(kgmusic.getSingerName() + subSingerName);
        //处理设置图标显示方式
        boolean privilege = (FeeChecker.hasFeeLimit(kgmusic.getChargeInfo()) && FeeChecker.isPlayBlocked(kgmusic.getChargeInfo()));
        if (kgmusic.isDownloaded() && !privilege) {
            //先判断在本地已经下载，如果下载了，就显示下载icon
            showLocalIcon();
        } else {
            hideLocalIcon();
        }
        // In this bind the MV tag is always hidden and the menu button always shown.
        getMvIconView().setVisibility(View.GONE);
        getToggleMenuBtn().setVisibility(View.VISIBLE);
        if (MusicTransParamUtils.isTransParamEnabled(MusicFeeInfoConverter.toMusicFeeInfo(kgmusic))) {
            musicFlagIcon.setVisibility(View.VISIBLE);
        } else {
            musicFlagIcon.setVisibility(View.GONE);
        }
        // The current song gets headline colours and full alpha from setCurIsPlaying. Other songs
        // get the fee dimming after the normal colours are set.
        if (PlaybackServiceUtil.isCurrentSong(kgmusic)) {
            setCurIsPlaying(true);
        } else {
            setCurIsPlaying(false);
            if (privilege) {
                getSongNameView().setAlpha(0.3f);
                getSingerNameView().setAlpha(0.3f);
            } else {
                getSongNameView().setAlpha(1.0f);
                getSingerNameView().setAlpha(1.0f);
            }
        }
        if (PlaybackServiceUtil.isCurrentSong(kgmusic)) {
            setCurIsPlaying(true);
        } else {
            setCurIsPlaying(false);
        }
    }

    /**
     * Binds a row for choosing songs. The colour types are reset to the normal pair. The checkbox
     * layout is shown, checked from LoginManager by position, and tagged with that position. The
     * play button, MV tag and menu button are hidden.
     */
    public void bindMusicChecked(KGMusicForUI kgmusic,int position) {
        textColorType = SkinColorType.PRIMARY_TEXT;
        secondaryColorType = SkinColorType.SECONDARY_TEXT;
        getSongNameView().setTextColor(SkinEngine.getInstance().getColorByType(textColorType));
        getSingerNameView().setTextColor(SkinEngine.getInstance().getColorByType(secondaryColorType));
        getSongNameView().setText(kgmusic.getSongName());
        getSingerNameView().setText(kgmusic.getSingerName());
        //处理设置图标显示方式
        if (kgmusic.isDownloaded()) {
            //先判断在本地已经下载，如果下载了，就显示下载icon
            showLocalIcon();
        } else {
            hideLocalIcon();
        }
        // With the menu button hidden, the text block falls back to the parent's right edge. The
        // 18dp margin keeps it away from that edge.
        RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) songItemContent.getLayoutParams();
        contentParams.setMargins(0, 0, DisplayUtils.dip2px(getContext(), 18), 0);
        songItemContent.setLayoutParams(contentParams);
        ((View) getCheckBox().getParent()).setVisibility(View.VISIBLE);
        getCheckBox().setChecked(LoginManager.isPositionSelected(position));
        getCheckBox().setTag(position);
        getInsetPlayIcon().setVisibility(View.GONE);
        getMvIconView().setVisibility(View.GONE);
        // INVISIBLE keeps the bar's 4dp width, so the row does not move sideways.
        getIndicator().setVisibility(View.INVISIBLE);
        getToggleMenuBtn().setVisibility(View.GONE);
        if (MusicTransParamUtils.isTransParamEnabled(MusicFeeInfoConverter.toMusicFeeInfo(kgmusic))) {
            musicFlagIcon.setVisibility(View.VISIBLE);
        } else {
            musicFlagIcon.setVisibility(View.GONE);
        }
    }

    private void bindLocalMusic(LocalMusic localMusic, boolean matchPlayStatus) {
        // The menu button takes the position as its plain tag. The play button stores it under the
        // audio_list_adapter_position key, so click handlers must read each one the matching way.
        getToggleMenuBtn().setTag(audioSelectedPos);
        getInsetPlayIcon().setTag(ResourceIds.Id.audio_list_adapter_position, audioSelectedPos);
        // Local rows never show the downloaded icon.
        hideLocalIcon();
        getSongNameView().setText(localMusic.getFileInfo().getSongName());
        getSingerNameView().setText(localMusic.getFileInfo().getSingerName());

        RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) songItemContent.getLayoutParams();
        // Set before the edit-mode branch, because the checkbox lock and the disabled colours
        // below depend on it.
        enabled = localMusic.isPlayable();
        if (editMode) {
            // The drag handle is shown only when dragging is allowed and listMode is 6. The text
            // block then ends at the handle with no margin. Otherwise the handle is GONE, the
            // block gets an 18dp right margin and keeps its earlier anchor.
            if ((dragEnabled && (listMode == 6))) {
                getDragView().setVisibility(View.VISIBLE);
                contentParams.setMargins(0, 0, 0, 0);
                contentParams.addRule(RelativeLayout.LEFT_OF, ResourceIds.Id.drag_handle);
                songItemContent.setLayoutParams(contentParams);
            } else {
                getDragView().setVisibility(View.GONE);
                contentParams.setMargins(0, 0, DisplayUtils.dip2px(getContext(), 18), 0);
                songItemContent.setLayoutParams(contentParams);
            }
            getToggleMenuBtn().setVisibility(View.GONE);
            getInsetPlayIcon().setVisibility(View.GONE);
            ((View) getCheckBox().getParent()).setVisibility(View.VISIBLE);

            // Type 7 rows ask LocalMusicEditModeManager about this song itself. Type 1 rows look
            // up their list position in LoginManager.
            if (matchPlayStatus) {
                // 按歌曲查询选中状态
                getCheckBox().setChecked(LocalMusicEditModeManager.getInstance().isSelected(localMusic));
            } else {
                getCheckBox().setChecked(LoginManager.isPositionSelected(audioSelectedPos));
            }

            getCheckBox().setTag(audioSelectedPos);
            // An unplayable song's checkbox is marked as one that cannot be checked.
            if (!enabled) {
                getCheckBox().setIsNotCheck(true);
            } else {
                getCheckBox().setIsNotCheck(false);
            }
        } else {
            contentParams.setMargins(0, 0, 0, 0);
            // Outside edit mode the text block ends at the MV button. The drag handle and the
            // checkbox layout become INVISIBLE, so they keep their layout space.
            contentParams.addRule(RelativeLayout.LEFT_OF, ResourceIds.Id.audio_item_mv_icon);
            songItemContent.setLayoutParams(contentParams);
            getDragView().setVisibility(View.INVISIBLE);
            getToggleMenuBtn().setVisibility(View.VISIBLE);
            getInsetPlayIcon().setVisibility(View.VISIBLE);
            ((View) getCheckBox().getParent()).setVisibility(View.INVISIBLE);
        }
        // Unplayable songs get the disabled text colour, and both buttons stop taking clicks. A
        // playable row turns clicks back on, because the same view may have been bound to an
        // unplayable song before.
        if (!enabled) {
            getSongNameView().setTextColor(
                    SkinEngine.getInstance().getColorByType(
                            SkinColorType.PRIMARY_DISABLE_TEXT));
            getSingerNameView().setTextColor(
                    SkinEngine.getInstance().getColorByType(
                            SkinColorType.PRIMARY_DISABLE_TEXT));
            getToggleMenuBtn().setClickable(false);
            getInsetPlayIcon().setClickable(false);
        } else {
            getToggleMenuBtn().setClickable(true);
            getInsetPlayIcon().setClickable(true);
        }
        // This check runs whether or not edit mode is on, so false also hides the play button in
        // normal mode.
        if (showCheckBoxInEditMode) {
            leftIconContainer.setVisibility(View.VISIBLE);
            checkBoxSpace.setVisibility(View.GONE);
        } else {
            leftIconContainer.setVisibility(View.GONE);
            checkBoxSpace.setVisibility(View.VISIBLE);
        }

        // The divider follows showDivider.
        if (showDivider) {
            dividerLine.setVisibility(View.VISIBLE);
        } else {
            dividerLine.setVisibility(View.GONE);
        }
        if (MusicTransParamUtils.isTransParamEnabled(MusicFeeInfoConverter.toMusicFeeInfo(localMusic))) {
            musicFlagIcon.setVisibility(View.VISIBLE);
        } else {
            musicFlagIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Binds a download-queue row. The playing check uses downloadFile, and in edit mode the
     * checkbox state is looked up by the task's file id.
     */
    private void bindDownloadTask(DownloadTask download) {
        getInsetPlayIcon().setVisibility(View.VISIBLE);
        getToggleMenuBtn().setTag(audioSelectedPos);
        getInsetPlayIcon().setTag(audioSelectedPos);
        getSongNameView().setText(download.getSongName());
        getSingerNameView().setText(download.getSingerName());

        {
            getToggleMenuBtn().setVisibility(editMode ? View.GONE : View.VISIBLE);
            getInsetPlayIcon().setVisibility(editMode ? View.INVISIBLE : View.VISIBLE);
        }

        // 判断是否在播放
        if (PlaybackServiceUtil.isCurrentSong(downloadFile)) {
            setCurIsPlaying(true);
        } else {
            setCurIsPlaying(false);
        }

        // In edit mode the menu button is hidden and the text block gets an 18dp right margin from
        // the parent's edge. Outside edit mode it has no margin and sits against the menu button.
        RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) songItemContent.getLayoutParams();
        if (editMode) {
            contentParams.setMargins(0, 0, DisplayUtils.dip2px(getContext(), 18), 0);
            songItemContent.setLayoutParams(contentParams);
            getMvIconView().setVisibility(View.GONE);
            // No badge is shown in this bind, so the name loses its badge padding.
            getSongNameView().setPadding(0, 0, 0, 0);
            getToggleMenuBtn().setVisibility(View.GONE);
            getInsetPlayIcon().setVisibility(View.GONE);
            ((View) getCheckBox().getParent()).setVisibility(View.VISIBLE);
            // The selection is keyed by the task's file id, while the checkbox tag still holds the
            // list position.
            getCheckBox().setChecked(LoginManager.isIdSelected(download.getFileId()));
            getCheckBox().setTag(audioSelectedPos);
        } else {
            contentParams.setMargins(0, 0, 0, 0);
            songItemContent.setLayoutParams(contentParams);
            getMvIconView().setVisibility(View.GONE);
            getSongNameView().setPadding(0, 0, 0, 0);
            getToggleMenuBtn().setVisibility(View.VISIBLE);
            getInsetPlayIcon().setVisibility(View.VISIBLE);
            ((View) getCheckBox().getParent()).setVisibility(View.GONE);
        }
        if (MusicTransParamUtils.isTransParamEnabled(MusicFeeInfoConverter.toMusicFeeInfo(download))) {
            musicFlagIcon.setVisibility(View.VISIBLE);
        } else {
            musicFlagIcon.setVisibility(View.GONE);
        }
    }

    /**
     * The playing check matches the file's music as the current song. The cover URL's "{size}" is
     * replaced by 240, so ".../{size}/a.jpg" becomes ".../240/a.jpg". Without a music object or
     * URL the default cover is shown.
     */
    private void bindFileItem(KGFileForUI file) {
        // The check and the text both use the music object inside the file item.
        if (PlaybackServiceUtil.isCurrentSong(file.getMusic())) {

            this.setCurIsPlaying(true);
        } else {
            this.setCurIsPlaying(false);
        }

        // File rows always show the cover, even when the default placeholder is used.
        getImgIcon().setVisibility(View.VISIBLE);
        KGMusic music = (KGMusic) ((KGFileForUI) file).getMusic();
        if (music != null) {
            String cover_url = music.getCoverUrl();
            if (!TextUtils.isEmpty(cover_url)) {
                Glide.with(getContext())
                        .load(cover_url.replace("{size}", "240"))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .fallback(ResourceIds.DrawableRes2.viper_special_default_bg2)
                        .fallback(ResourceIds.DrawableRes2.viper_special_default_bg2)
                        .into(
                                getImgIcon());
            } else {
                imgIcon.setImageResource(ResourceIds.DrawableRes2.viper_special_default_bg2);
            }
        } else {
            imgIcon.setImageResource(ResourceIds.DrawableRes2.viper_special_default_bg2);
        }

        // The same compact style as applyCompactStyle, and the playing bar is hidden even for the
        // current song.
        dividerLine.setVisibility(View.GONE);
        getIndicator().setVisibility(View.GONE);
        getSongNameView().setTextSize(15);
        getSingerNameView().setTextSize(11);

        //处理设置图标显示方式
        if (((KGFileForUI) file).isDownloaded()) {
            //先判断在本地已经下载，如果下载了，就显示下载icon
            showLocalIcon();
        } else {
            hideLocalIcon();
        }
        // Clears any drawables left around the name from an earlier bind of this view.
        getSongNameView().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

        //处理云音乐图标
        this.setIsCloudMusic(MusicCloudManager.getInstance().isCloudMusicEntity(((KGFileForUI) file)
                .getMusic()));

        getMvIconView().setVisibility(View.GONE);
        getSongNameView().setPadding(0, 0, 0, 0);
        // With no music object both lines are set to empty text.
        getSongNameView().setText(music != null ? ((KGFileForUI) file).getMusic().getSongName() : "");
        getSingerNameView().setText(music != null ? ((KGFileForUI) file).getMusic().getSingerName() : "");
        getToggleMenuBtn().setTag(audioSelectedPos);
        getInsetPlayIcon().setTag(ResourceIds.Id.audio_list_adapter_position, audioSelectedPos);

        RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) songItemContent.getLayoutParams();
        // In edit mode the left container shows the checkbox in place of the play button. Outside
        // edit mode the whole container is GONE and the cover takes the left side of the row.
        if (editMode) {
            getLeftIconContainer().setVisibility(View.VISIBLE);
            getInsetPlayIcon().setVisibility(View.GONE);
            ((View) getCheckBox().getParent()).setVisibility(View.VISIBLE);
            getCheckBox().setChecked(LoginManager.isPositionSelected(audioSelectedPos));
            getCheckBox().setTag(audioSelectedPos);
            getToggleMenuBtn().setVisibility(View.GONE);
            contentParams.setMargins(0, 0, DisplayUtils.dip2px(getContext(), 18), 0);
            songItemContent.setLayoutParams(contentParams);
        } else {
            getLeftIconContainer().setVisibility(View.GONE);
            getInsetPlayIcon().setVisibility(View.VISIBLE);
            ((View) getCheckBox().getParent()).setVisibility(View.GONE);
            getToggleMenuBtn().setVisibility(View.VISIBLE);
            contentParams.setMargins(0, 0, 0, 0);
            songItemContent.setLayoutParams(contentParams);
        }
        if (MusicTransParamUtils.isTransParamEnabled(MusicFeeInfoConverter.toMusicFeeInfo(((KGFileForUI) file)))) {
            musicFlagIcon.setVisibility(View.VISIBLE);
        } else {
            musicFlagIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Binds a row from the user's cloud files. The cloud badge is always shown, and the text is
     * always at full alpha, with no fee dimming.
     */
    private void bindCloudFile(MusicCloudFile cloudFile) {
        String path = cloudFile.getFilePath();
        path = TextUtils.isEmpty(path) ? "" : path;
        if (PlaybackServiceUtil.isCurrentSong(cloudFile)) {
            this.setCurIsPlaying(true);
        } else {
            this.setCurIsPlaying(false);
        }
        getSongNameView().setAlpha(1.0f);
        getSingerNameView().setAlpha(1.0f);

        this.setIsCloudMusic(true);

        // A cloud file that is also downloaded shows the downloaded icon next to the cloud badge.
        if (cloudFile.isDownloaded()) {
            //先判断在本地已经下载，如果下载了，就显示下载icon
            showLocalIcon();
        } else {
            hideLocalIcon();
        }
        getMvIconView().setVisibility(View.GONE);
        getSongNameView().setPadding(0, 0, 0, 0);
        getSongNameView().setText(cloudFile.getSongName());
        getSingerNameView().setText(cloudFile.getSingerName());
        getToggleMenuBtn().setTag(audioSelectedPos);
        getInsetPlayIcon().setTag(ResourceIds.Id.audio_list_adapter_position, audioSelectedPos);

        RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) songItemContent.getLayoutParams();
        // Edit-mode handling is the same as for file rows, except that the left container's
        // visibility is left unchanged.
        if (editMode) {
            getInsetPlayIcon().setVisibility(View.GONE);
            ((View) getCheckBox().getParent()).setVisibility(View.VISIBLE);
            getCheckBox().setChecked(LoginManager.isPositionSelected(audioSelectedPos));
            getCheckBox().setTag(audioSelectedPos);
            getToggleMenuBtn().setVisibility(View.GONE);
            contentParams.setMargins(0, 0, DisplayUtils.dip2px(getContext(), 18), 0);
            songItemContent.setLayoutParams(contentParams);
        } else {
            getInsetPlayIcon().setVisibility(View.VISIBLE);
            ((View) getCheckBox().getParent()).setVisibility(View.GONE);
            getToggleMenuBtn().setVisibility(View.VISIBLE);
            contentParams.setMargins(0, 0, 0, 0);
            songItemContent.setLayoutParams(contentParams);
        }
        if (MusicTransParamUtils.isTransParamEnabled(MusicFeeInfoConverter.toMusicFeeInfo(cloudFile))) {
            musicFlagIcon.setVisibility(View.VISIBLE);
        } else {
            musicFlagIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Makes the menu button a fixed square with a larger icon. It is 46dp square with 15dp padding
     * on every side, leaving a 16dp area (46 - 2 x 15) into which FIT_XY stretches the icon.
     */
    public void enlargeToggleMenuBtn() {
        ImageView toggle = getToggleMenuBtn();

        ViewGroup.LayoutParams btnViewParams = toggle.getLayoutParams();
        btnViewParams.width = DeviceUtils.dpToPxDefault(46);
        btnViewParams.height = DeviceUtils.dpToPxDefault(46);
        toggle.setLayoutParams(btnViewParams);

        int padding = DeviceUtils.dpToPxDefault(15);
        toggle.setPadding(padding, padding, padding, padding);

        toggle.setScaleType(ScaleType.FIT_XY);
        toggle.setImageResource(ResourceIds.DrawableRes2.hw_viper_icon_music_library_song_more);
    }

    /**
     * 按列表类型绑定歌曲数据
     *
     * @param kgmusic
     * @param TYPE
     */
    private void bindMusicWithType(final KGMusicForUI kgmusic, int TYPE) {
        // 处理播放颜色
        boolean isCurPlaying = PlaybackServiceUtil.isCurrentSong(kgmusic.getFilePath(),
                kgmusic.getHashValue(), kgmusic.getMixId());
        if (isCurPlaying) {
            this.setCurIsPlaying(true);
        } else {
            this.setCurIsPlaying(false);
            // A fee-blocked song is dimmed to 0.3 alpha. Type 5 is exempt when playlistSource is 1
            // or playlistFlag is true. For example, a blocked type 5 row with source 1 gets
            // disablePlay false and alpha 1.
            boolean disablePlay = FeeChecker.hasFeeLimit(kgmusic.getChargeInfo()) && FeeChecker.isPlayBlocked(kgmusic.getChargeInfo());
            if (TYPE == 5) {
                disablePlay = (FeeChecker.hasFeeLimit(kgmusic.getChargeInfo()) && FeeChecker.isPlayBlocked(kgmusic.getChargeInfo())
                        && playlistSource != 1 && !playlistFlag);
            }
            if (disablePlay) {
                getSongNameView().setAlpha(0.3f);
                getSingerNameView().setAlpha(0.3f);
            } else {
                getSongNameView().setAlpha(1.0f);
                getSingerNameView().setAlpha(1.0f);
            }

        }
        
        // A failed cloud upload takes priority and puts the fail background on the downloaded-icon
        // slot. Otherwise, with playlistSource 1, type 3 shows the downloaded icon only when
        // download is not blocked, and the other types always show it. In every other case the
        // icon is hidden.
        if(kgmusic.getCloudFailCount()>0){
            getLocalIconView().setBackgroundResource(ResourceIds.DrawableRes2.kg_playlist_cloud_fail);
            getLocalIconView().setVisibility(View.VISIBLE);
        }else if (playlistSource == 1) {
            boolean isFee = true;
            if (3 == TYPE) {
                isFee = !FeeChecker.isDownloadBlocked(kgmusic.getChargeInfo());
            }
            if (isFee) {
                showLocalIcon();
            } else {
                hideLocalIcon();
            }
        } else {
            hideLocalIcon();
        }
        // 清除云音乐icon
        this.setIsCloudMusic(false);
        kgmusic.setMusicCloudInfo(null);
        getSongNameView().setCompoundDrawablesWithIntrinsicBounds(null, null,
                null, null);

        // The normal text is the display name and the plain singer. With showExtraInfo it is the
        // full name, and the singer line gets the " - sub-singer" suffix.
        if (!showExtraInfo) {
            getSongNameView().setText(kgmusic.getDisplaySongName());
            getSingerNameView().setText(kgmusic.getSingerName());
        } else {
            getSongNameView().setText(kgmusic.getFullName());
            String subSingerName = "";
            if (!TextUtils.isEmpty(kgmusic.getSubSingerName())) {
                subSingerName = " - " + kgmusic.getSubSingerName();
            }
            getSingerNameView().setText(
                    kgmusic.getSingerName() + subSingerName);
        }
        getToggleMenuBtn().setTag(audioSelectedPos);

        // The drag handle shows only when both editMode and showExtraInfo are true. Otherwise it
        // is INVISIBLE and keeps its width.
        if (!editMode || !showExtraInfo) {
            getDragView().setVisibility(View.INVISIBLE);
        } else {
            getDragView().setVisibility(View.VISIBLE);
        }
        getInsetPlayIcon().setTag(ResourceIds.Id.audio_list_adapter_position, audioSelectedPos);

        RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) songItemContent.getLayoutParams();

        // Type 10 is the cover row: a 240-size cover, compact 15sp and 11sp text, no divider and
        // no playing bar. All other types hide the cover and show the divider, which type 9 may
        // hide again below.
        if (10 == TYPE) {
            this.getImgIcon().setVisibility(View.VISIBLE);
            String cover_url = kgmusic.getCoverUrl();
            if (!TextUtils.isEmpty(cover_url)) {
                Glide.with(getContext())
                        .load(cover_url.replace("{size}", "240"))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .fallback(ResourceIds.DrawableRes2.viper_special_default_bg2)
                        .fallback(ResourceIds.DrawableRes2.viper_special_default_bg2)
                        .into(
                                getImgIcon());
            } else {
                imgIcon.setImageResource(ResourceIds.DrawableRes2.viper_special_default_bg2);
            }

            dividerLine.setVisibility(View.GONE);
            getIndicator().setVisibility(View.GONE);
            getSongNameView().setTextSize(15);
            getSingerNameView().setTextSize(11);
        } else {
            this.getImgIcon().setVisibility(View.GONE);
            dividerLine.setVisibility(View.VISIBLE);
        }

        // Edit mode ends the text block at the drag handle and hides the menu button. The checkbox
        // is looked up by playlist song id when showExtraInfo is on, and by position otherwise.
        if (editMode) {
            getLeftIconContainer().setVisibility(View.VISIBLE);
            getInsetPlayIcon().setVisibility(View.GONE);
            contentParams.addRule(RelativeLayout.LEFT_OF, ResourceIds.Id.drag_handle);
            songItemContent.setLayoutParams(contentParams);
            ((View) getCheckBox().getParent()).setVisibility(View.VISIBLE);
            if (showExtraInfo) {
                getCheckBox().setChecked(
                        LoginManager.isIdSelected(kgmusic.getPlaylistSongId()));
            } else {
                getCheckBox().setChecked(LoginManager.isPositionSelected(audioSelectedPos));
            }
            getCheckBox().setTag(audioSelectedPos);
            getMusicfeesChargeView().setVisibility(View.GONE);
            getToggleMenuBtn().setVisibility(View.GONE);
        } else {
            // Outside edit mode, type 10 hides the left container so that the cover starts the
            // row. The other types show the play button.
            if (10 == TYPE) {
                getLeftIconContainer().setVisibility(View.GONE);
            } else {
                getLeftIconContainer().setVisibility(View.VISIBLE);
                getInsetPlayIcon().setVisibility(View.VISIBLE);
            }
            ((View) getCheckBox().getParent()).setVisibility(View.INVISIBLE);

            getMusicfeesChargeView().setVisibility(View.GONE);
            getToggleMenuBtn().setVisibility(View.VISIBLE);
            contentParams.addRule(RelativeLayout.LEFT_OF, ResourceIds.Id.audio_item_mv_icon);
            songItemContent.setLayoutParams(contentParams);
        }
        // These type 9 settings run after every branch above, so they win. Playing colours are
        // turned off, the divider follows showDivider with the skin_line colour, the text block
        // reaches the parent's right edge minus the textSpecialSize margin, and the quality and
        // downloaded icons are hidden.
        if (TYPE == 9) {
            setCurIsPlaying(false);
            dividerLine.setVisibility(showDivider ? View.VISIBLE : View.GONE);
            dividerLine.setBackgroundColor(getResources().getColor(ResourceIds.ColorIds.skin_line));
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) songItemContent.getLayoutParams();
            layoutParams.setMargins(0,
                    0, (int) getResources().getDimension(ResourceIds.DimenIds.textSpecialSize), 0);
            // -1 is RelativeLayout.TRUE.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
            songItemContent.setLayoutParams(layoutParams);
            qualityIcon.setVisibility(View.GONE);
            hideLocalIcon();
        }
        // The name's right padding makes room for the badges over its end. It is 54dp when both
        // charge and MV are visible, 25dp for MV only, 29dp for charge only and 0 when neither is
        // visible.
        if (getMusicfeesChargeView().getVisibility() == View.VISIBLE && getMvIconView().getVisibility() == View.VISIBLE) {
            getSongNameView().setPadding(0, 0, DeviceUtils.dpToPx(context, 54), 0);
        } else if (getMusicfeesChargeView().getVisibility() != View.VISIBLE && getMvIconView().getVisibility() == View.VISIBLE) {
            getSongNameView().setPadding(0, 0, DeviceUtils.dpToPx(context, 25), 0);
        } else if (getMusicfeesChargeView().getVisibility() == View.VISIBLE && getMvIconView().getVisibility() != View.VISIBLE) {
            getSongNameView().setPadding(0, 0, DeviceUtils.dpToPx(context, 29), 0);
        } else {
            getSongNameView().setPadding(0, 0, 0, 0);
        }
        if (MusicTransParamUtils.isTransParamEnabled(MusicFeeInfoConverter.toMusicFeeInfo(kgmusic))) {
            musicFlagIcon.setVisibility(View.VISIBLE);
        } else {
            musicFlagIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void applySkin() {
        if (checkBox != null) {
            checkBox.applySkin();
        }

        if (indicator != null) {
            indicator.setBackgroundColor(SkinEngine.getInstance().getColorByType(
                    SkinColorType.COMMON_WIDGET));
        }

        if (localIconView != null) {
            localIconView.applySkin();
        }

        if (insetPlayIcon != null) {
            insetPlayIcon.applySkin();
        }

        if (cloudIcon != null) {
            cloudIcon.setColorFilter(SkinEngine
                    .createTintFilter(SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT)));
        }

        if (mToggleMenuBtn != null) {
            mToggleMenuBtn.applySkin();
        }

        if (dragIcon != null) {
            dragIcon.applySkin();
        }

        // Skipped while no colour type has been chosen yet, so the text keeps the colour from its
        // last bind.
        if (mSongNameView != null && textColorType != null) {
            mSongNameView.setTextColor(SkinEngine.getInstance().getColorByType(textColorType));
        }

        if (mSingerNameView != null && secondaryColorType != null) {
            mSingerNameView.setTextColor(SkinEngine.getInstance().getColorByType(secondaryColorType));
        }

        if (changeGroupBtn != null && changeGroupBtn.getVisibility() == View.VISIBLE) {
            changeGroupBtn.applySkin();
        }

    }

    /**
     * Sets the success background again before showing the icon, because the cloud-fail path of
     * bindMusicWithType may have left the fail background on a view that is bound again.
     */
    private void showLocalIcon() {
        getLocalIconView().setBackgroundResource(ResourceIds.DrawableRes2.kg_ico_download_success);
        getLocalIconView().setVisibility(View.VISIBLE);
    }

    /**
     * Only hides the icon. The background stays until showLocalIcon or the cloud-fail path sets it
     * again.
     */
    private void hideLocalIcon() {
        getLocalIconView().setVisibility(View.GONE);
    }

}
