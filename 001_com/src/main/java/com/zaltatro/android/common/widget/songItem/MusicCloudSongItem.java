/*
 * Builds one song-list row entirely in code and fills it from one of several song entity classes.
 * The constructor sizes the row and builds a fixed view tree once. Callers then set row state
 * (edit mode, adapter position, divider, download file) through setters and call setData, which
 * picks a private bind method by its numeric type code and casts the item to match. Each binder
 * sets the text, playing highlight, local and cloud badges, checkbox selection and the right-hand
 * anchor of the text column. applySkin later recolors the views from the skin color types that
 * setCurIsPlaying or setCanUseNetService recorded.
 */
package com.zaltatro.android.common.widget.songItem;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.android.common.entity.KGFileForUI;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.MusicCloudInfo;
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
import com.zaltatro.common.widget.roundedimageview.RoundedImageView;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.musicfees.privilege.MusicFeeInfoConverter;
import com.zaltatro.framework.musicfees.privilege.MusicTransParamUtils;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

/**
 * Implementing SkinAware lets a skin change call applySkin, which rebuilds text colors from
 * nameColorType and singerColorType rather than from the resource colors set at bind time.
 */
public class MusicCloudSongItem extends LinearLayout implements SkinAware {
    private SkinCustomCheckbox checkBox;//选择框
    private ImageView indicator;//当前播放的位置
    private SongItemCacheFlagView localIconView;//本地图标
    private SongItemImageView mvIcon;//mv播放按钮
    private ImageView musicfeesChargeView;//音乐计费标记
    private ImageView mvIconView;//MV标记
    private ImageView musicFlagIconView;
    private ImageView tagIconView;//其他标签
    private ImageView qualityIcon;//音质标识
    /**
     * Cloud badge in the second text line; setIsCloudMusic both sizes and tints it, and applySkin
     * retints it with a different color type.
     */
    private ImageView musicCloudIcon;
    private TextView singerNameView;//歌手名
    private TextView musicCloudUploadTv;
    /**
     * Rounded cover image inside albumContainer; it starts with the default album drawable and is
     * only shown through setAlbumIconVisible.
     */
    private RoundedImageView albumIcon;
    private LinearLayout musicCloudUploadBtn;
    private TextView songNameView;//歌名
    private SongItemImageView insetPlayIcon;//操作按钮
    private ImageView toggleMenuBtn;//更多按钮
    private RelativeLayout dragView;//拖拽图标
    private PlayIconView playIconView;//播放图标
    private RelativeLayout leftIconContainer;//左边栏
    private RelativeLayout contentLayout;// 歌曲项容器
    private LinearLayout songItemContent;// 歌曲信息项容器
    private View spacer;// 编辑模式下左边距
    private View dividerView;// 分割线
    private SkinBasicTransIconBtn transIconBtn;//拖动图标
    /**
     * Holds the charge and MV tags; the singer name is placed RIGHT_OF this container's id, so the
     * id must stay on it.
     */
    private LinearLayout tagContainer;
    private LinearLayout albumContainer;
    private SkinCustomImageView changeGroupBtn;//变更分组按钮

    /**
     * Row height in pixels, from 45dp. Also used as the side of the square left icon area and as
     * the height of most right-hand controls, so it must be set before initViews reads it.
     */
    private int itemHeight;
    private boolean useAlternateTitle;
    /**
     * Type code from the latest setData call.
     */
    private int dataType;//当前的数据类型
    /**
     * Copied from LocalMusic in bindLocalMusic; false greys both text lines, marks the checkbox
     * not checkable and makes the menu and play icon unclickable.
     */
    private boolean playable = true;
    /**
     * Read by every binder; changing it redraws nothing until the next setData.
     */
    private boolean editMode = false;
    private boolean showCheckBoxInEditMode = true;
    private boolean showDivider;
    private boolean dragEnabled = true;
    /**
     * Adapter position of the row. Binders store it as tags on the menu button, play icon and
     * checkbox, and use it for position-based selection lookups.
     */
    private int audioSelectedPos = 0;
    /**
     * In edit mode, bindLocalMusic shows the drag handle only when this equals 6 and dragEnabled
     * is true.
     */
    private int listType = 0;
    private boolean musicCloudFileCheckLocalIcon;
    /**
     * bindDownloadTask checks this file, not the task, against current playback, so it must be set
     * before setData with type 2.
     */
    private KGFile downloadFile = null;
    /**
     * In bindKGMusic, a value of 1 shows the local badge (except for type-3 charge songs) and, for
     * type 5, cancels fee dimming.
     */
    private int cloudState;
    /**
     * When true, a type-5 row in bindKGMusic is never dimmed for fees.
     */
    private boolean skipFeeCheck;

    private int iconPadding;
    private int iconWidth;
    /**
     * Remembered for applySkin. Both stay null until setCurIsPlaying or setCanUseNetService runs,
     * and while null applySkin leaves the text colors alone.
     */
    private SkinColorType nameColorType;
    private SkinColorType singerColorType;
    private TextView uploadedHintTv;
    private Context context;

    /**
     * Passes null attributes, so every size and child view comes from code rather than XML.
     */
    public MusicCloudSongItem(Context context) {
        this(context, null);
    }

    public MusicCloudSongItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // These pixel sizes are computed before initViews because the layout params built there
        // read itemHeight and iconPadding. Moving them after initViews would give those views zero
        // sizes.
        iconPadding = DisplayUtils.dip2px(KGCommonApplication.getContext(), 15);
        iconWidth = DisplayUtils.dip2px(KGCommonApplication.getContext(), 60);
        itemHeight = DisplayUtils.dip2px(KGCommonApplication.getContext(), 45);

        // Construction time is measured here and logged only when debug logging is on.
        long start = System.currentTimeMillis();
        initViews(context);

        if (DebugLog.isDebug) {
            DebugLog.e("MusicCloudSongItem", "create MusicCloudSongItem dynamic" + (System.currentTimeMillis() - start));
        }
    }

    /**
     * A true value shows the badge at its wrapped width, tinted with the BASIC_WIDGET skin color.
     * A false value shrinks it to 12dp wide and hides it, so it takes no space in the badge row.
     */
    public void setIsCloudMusic(boolean isCloudMusic) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) musicCloudIcon.getLayoutParams();
        if (isCloudMusic) {
            layoutParams.width = LayoutParams.WRAP_CONTENT;
            layoutParams.width = LayoutParams.WRAP_CONTENT;
            musicCloudIcon.setLayoutParams(layoutParams);
            // This tint lasts only until applySkin retints the badge with SECONDARY_TEXT, so the
            // color shown depends on which of the two ran last.
            musicCloudIcon.setColorFilter(SkinEngine.createTintFilter(SkinEngine.getInstance().getColorByType(SkinColorType.BASIC_WIDGET)));
            musicCloudIcon.setVisibility(View.VISIBLE);
        } else {
            layoutParams.width = DeviceUtils.dpToPx(context, 12);
            layoutParams.width = DeviceUtils.dpToPx(context, 12);
            musicCloudIcon.setLayoutParams(layoutParams);
            musicCloudIcon.setVisibility(View.GONE);
        }
    }

    public ImageView getMusicCloudIcon() {
        return musicCloudIcon;
    }

    /**
     * Builds the row left to right: hidden album cover, playing indicator bar, square left area
     * with the play icon and checkbox, hidden spacer, and a RelativeLayout holding the two-line
     * text column and the right-hand controls. Children are created once here, and the binders
     * only change their visibility, tags and layout rules.
     */
    private void initViews(Context c) {
        // This skin color fills the playing indicator bar, not the divider line, which uses the
        // LINE color type.
        int dividerColor = SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET);
        this.setOrientation(HORIZONTAL);

        albumContainer = new LinearLayout(context);
        albumContainer.setOrientation(HORIZONTAL);
        albumContainer.setPadding(DisplayUtils.dip2px(context, 16), 0, DisplayUtils.dip2px(context, 8), 0);
        // Added first, so the album cover sits at the far left; it stays GONE until
        // setAlbumIconVisible(true).
        addView(albumContainer);

        albumIcon = new RoundedImageView(context);
        albumIcon.setImageResource(ResourceIds.DrawableRes2.viper_player_album_default_bg);
        albumIcon.setCornerRadius(DisplayUtils.dip2px(context, 6));
        final RelativeLayout.LayoutParams lp0 = new RelativeLayout.LayoutParams(itemHeight, itemHeight);
        lp0.addRule(RelativeLayout.CENTER_IN_PARENT);
        albumContainer.addView(albumIcon, lp0);
        albumContainer.setVisibility(GONE);

        // The 4x40dp indicator bar is shown only while setCurIsPlaying(true) is in effect.
        indicator = new ImageView(c);
        indicator.setBackgroundColor(dividerColor);
        LinearLayout.LayoutParams biao = new LinearLayout.LayoutParams(DisplayUtils.dip2px(c, 4), DisplayUtils.dip2px(c, 40));
        biao.gravity = Gravity.CENTER_VERTICAL;
        addView(indicator, biao);
        // Square area of itemHeight per side. The play icon and the checkbox container are stacked
        // in it, and the binders show one or the other depending on edit mode.
        leftIconContainer = new RelativeLayout(c);
        LinearLayout.LayoutParams b = new LinearLayout.LayoutParams(itemHeight, itemHeight);
        addView(leftIconContainer, b);

        insetPlayIcon = new SongItemImageView(c);
        // A background color of 0 is fully transparent, so only the add icon is drawn.
        insetPlayIcon.setBackgroundColor(0);
        insetPlayIcon.setClickable(true);
        insetPlayIcon.setFocusable(false);
        insetPlayIcon.setFocusableInTouchMode(false);
        insetPlayIcon.setScaleType(ImageView.ScaleType.CENTER);
        insetPlayIcon.setImageResource(ResourceIds.DrawableRes2.viper_special_list_add_icon);
        insetPlayIcon.setPadding(iconPadding, 0, iconPadding, 0);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        layoutParams.leftMargin = DisplayUtils.dip2pxDefault(2);
        layoutParams.rightMargin = DisplayUtils.dip2pxDefault(2);
        leftIconContainer.addView(insetPlayIcon, layoutParams);

        // Binders show and hide this container through getCheckBox().getParent(), so the checkbox
        // must remain its direct child for that cast to reach it.
        RelativeLayout chkContainer = new RelativeLayout(c);
        chkContainer.setVisibility(View.GONE);
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(itemHeight, itemHeight);
        leftIconContainer.addView(chkContainer, containerParams);

        checkBox = new SkinCustomCheckbox(c);
        checkBox.setId(ResourceIds.Id.checkBox);
        // The checkbox takes neither clicks nor focus; its checked state comes only from the
        // selection lookups in the binders.
        checkBox.setClickable(false);
        checkBox.setFocusable(false);
        checkBox.setFocusableInTouchMode(false);
        checkBox.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams chkParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        chkParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        chkContainer.addView(checkBox, chkParams);

        // This 13dp spacer replaces the left icon area when showCheckBoxInEditMode is false,
        // keeping the text off the left edge.
        spacer = new Space(c);
        spacer.setVisibility(View.GONE);
        LinearLayout.LayoutParams spacerParams = new LinearLayout.LayoutParams(DisplayUtils.dip2px(c, 13), LayoutParams.MATCH_PARENT);
        addView(spacer, spacerParams);

        // Container for the text column and every right-hand control; it fills the width left over
        // by the views added before it.
        contentLayout = new RelativeLayout(c);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(contentLayout, params);


        // Vertical text column holding the title line and the badge-plus-singer line. Its LEFT_OF
        // rule is rewritten by the binders and setChangeGroupVisible to choose which right-hand
        // control it stops at.
        songItemContent = new LinearLayout(c);
        songItemContent.setGravity(Gravity.CENTER_VERTICAL);
        songItemContent.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
        contentParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // With alignWithParent, a LEFT_OF anchor that is GONE makes the column extend to the
        // parent's right edge instead.
        contentParams.alignWithParent = true;
        // The toggle menu button gets this id further down. RelativeLayout resolves anchor ids
        // when it lays out, so the order in which the views are added does not matter.
        contentParams.addRule(RelativeLayout.LEFT_OF, ResourceIds.Id.btn_toggle_menu);
        contentParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        contentLayout.addView(songItemContent, contentParams);

        RelativeLayout songNameRoot = new RelativeLayout(c);
        songNameRoot.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams songNameRootP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        songItemContent.addView(songNameRoot, songNameRootP);

        songNameView = new TextView(c);
        songNameView.setId(ResourceIds.Id.song_name);
        songNameView.setSingleLine(true);
        // Middle ellipsizing keeps both the start and the end of a long title visible.
        songNameView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        // The 20dp right padding is reset by most binders and, in bindKGMusic, replaced by a value
        // that depends on which tags are visible.
        songNameView.setPadding(0, 0, DisplayUtils.dip2px(c, 20), 0);
        songNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(ResourceIds.DimenIds.d1_textsize_30px));
        songNameView.setGravity(Gravity.CENTER_VERTICAL);
        songNameView.setMaxEms(12);
        songNameView.setCompoundDrawablePadding(DisplayUtils.dip2px(c, 5));
        RelativeLayout.LayoutParams songNameParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        songNameParams.addRule(RelativeLayout.CENTER_VERTICAL);
        songNameRoot.addView(songNameView, songNameParams);

        // Created here but added further down into the RelativeLayout beside the singer name,
        // which anchors to its id.
        tagContainer = new LinearLayout(c);
        tagContainer.setOrientation(LinearLayout.HORIZONTAL);
        tagContainer.setId(ResourceIds.Id.tag);

        musicfeesChargeView = new ImageView(c);
        musicfeesChargeView.setVisibility(View.GONE);
        musicfeesChargeView.setImageResource(ResourceIds.DrawableRes2.charge_icon);
        // The charge tag is 24.5dp wide; bindKGMusic hides it in both edit and normal mode.
        LayoutParams layoutParams2 = new LinearLayout.LayoutParams(DisplayUtils.dip2px(c, 24.5f), LayoutParams.WRAP_CONTENT);
        layoutParams2.gravity = Gravity.CENTER_VERTICAL;
        tagContainer.addView(musicfeesChargeView, layoutParams2);

        mvIconView = new ImageView(c);
        mvIconView.setVisibility(View.GONE);
        mvIconView.setImageResource(ResourceIds.DrawableRes2.kg_audio_list_mv_tag);
        LayoutParams layoutParams3 = new LinearLayout.LayoutParams(DisplayUtils.dip2px(c, 20.5f), LayoutParams.WRAP_CONTENT);
        layoutParams3.setMargins(DisplayUtils.dip2px(c, 4), 0, 0, 0);
        layoutParams3.gravity = Gravity.CENTER_VERTICAL;
        tagContainer.addView(mvIconView, layoutParams3);

        // Second text line: badges in a fixed order, then the tag container and singer name at the
        // end.
        LinearLayout ll = new LinearLayout(c);
        ll.setOrientation(HORIZONTAL);
        ll.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams4.topMargin = DeviceUtils.dpToPx(this.context, 3);
        songItemContent.addView(ll, layoutParams4);

        // Local badge, toggled only through showLocalIcon and hideLocalIcon, except that
        // bindKGMusic swaps in a cloud-fail drawable.
        localIconView = new SongItemCacheFlagView(c);
        localIconView.setVisibility(View.GONE);
        localIconView.setBackgroundResource(ResourceIds.DrawableRes2.kg_ico_download_success);
        LayoutParams layoutParams5 = new LinearLayout.LayoutParams(DisplayUtils.dip2px(c, 12), DisplayUtils.dip2px(c, 12));
        layoutParams5.setMargins(0, 0, DisplayUtils.dip2px(c, 5), 0);
        ll.addView(localIconView, layoutParams5);

        musicFlagIconView = new ImageView(c);
        musicFlagIconView.setVisibility(View.GONE);
        musicFlagIconView.setImageResource(ResourceIds.DrawableRes2.hw_viper_icon_viptag);
        LayoutParams layoutParams6 = new LinearLayout.LayoutParams(DeviceUtils.dpToPxDefault(12), DeviceUtils.dpToPxDefault(12));
        layoutParams6.setMargins(0, 0, DisplayUtils.dip2px(c, 3), 0);
        layoutParams6.gravity = Gravity.CENTER_VERTICAL;
        ll.addView(musicFlagIconView, layoutParams6);


        qualityIcon = new ImageView(c);
        // The quality badge starts visible; among the binders, only type 9 in bindKGMusic hides
        // it.
        qualityIcon.setVisibility(View.VISIBLE);
        qualityIcon.setImageResource(ResourceIds.DrawableRes2.hw_viper_icon_hires_x);
        LayoutParams layoutParams7 = new LinearLayout.LayoutParams(DeviceUtils.dpToPxDefault(12), DeviceUtils.dpToPxDefault(12));
        layoutParams7.setMargins(0, 0, DisplayUtils.dip2px(c, 4), 0);
        layoutParams7.gravity = Gravity.CENTER_VERTICAL;
        ll.addView(qualityIcon, layoutParams7);

        musicCloudIcon = new ImageView(c);
        musicCloudIcon.setVisibility(View.GONE);
        musicCloudIcon.setImageResource(ResourceIds.DrawableRes2.music_cloud_list_title_upload);
        LayoutParams layoutParams8 = new LinearLayout.LayoutParams(DisplayUtils.dip2px(c, 23), DisplayUtils.dip2px(c, 23));
        layoutParams8.setMargins(0, 0, DisplayUtils.dip2px(c, 16), 0);
        ll.addView(musicCloudIcon, layoutParams8);

        tagIconView = new ImageView(c);
        tagIconView.setVisibility(View.GONE);
        tagIconView.setImageResource(ResourceIds.DrawableRes2.kg_ic_search_third_share);
        LayoutParams layoutParams9 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams9.setMargins(0, 0, DisplayUtils.dip2px(c, 5), 0);
        ll.addView(tagIconView, layoutParams9);

        // Animated playing icon, hidden from the start; none of the binders in this class change
        // its visibility.
        playIconView = new PlayIconView(c);
        playIconView.setImageResource(ResourceIds.DrawableRes2.play_icon_anim);
        playIconView.setVisibility(View.GONE);
        LayoutParams layoutParams10 = new LinearLayout.LayoutParams(DisplayUtils.dip2px(c, 12), DisplayUtils.dip2px(c, 12));
        layoutParams10.setMargins(0, 0, DisplayUtils.dip2px(c, 5), 0);
        ll.addView(playIconView, layoutParams10);

        // A RelativeLayout is used here so the singer name can be placed RIGHT_OF the tag
        // container by id.
        RelativeLayout lll = new RelativeLayout(c);
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params3.addRule(RelativeLayout.CENTER_VERTICAL);
        ll.addView(lll, params3);

        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        p.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        lll.addView(tagContainer, p);

        singerNameView = new TextView(c);
        singerNameView.setId(ResourceIds.Id.singer_name);
        singerNameView.setSingleLine(true);
        singerNameView.setEllipsize(TextUtils.TruncateAt.END);
        singerNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
                ResourceIds.DimenIds.kg_small_text_size));
        singerNameView.setGravity(Gravity.CENTER_VERTICAL);
        // The singer name has a fixed 200dp width and is ellipsized at the end.
        RelativeLayout.LayoutParams songerP = new RelativeLayout.LayoutParams(DisplayUtils.dip2pxDefault(200), LayoutParams.WRAP_CONTENT);
        songerP.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        songerP.addRule(RelativeLayout.RIGHT_OF, ResourceIds.Id.tag);
        lll.addView(singerNameView, songerP);

        mvIcon = new SongItemImageView(c);
        mvIcon.setId(ResourceIds.Id.audio_item_mv_icon);
        mvIcon.setVisibility(View.GONE);
        mvIcon.setImageResource(ResourceIds.DrawableRes2.kg_mv_item_list_play_icon);
        mvIcon.setPadding(DisplayUtils.dip2px(c, 18), 0, 0, 0);
        mvIcon.setScaleType(ImageView.ScaleType.CENTER);
        mvIcon.setBackgroundColor(0);
        // Anchored to the parent's right edge and LEFT_OF the menu button at the same time. In
        // normal mode the text column is anchored LEFT_OF this view's id.
        RelativeLayout.LayoutParams layoutParams11 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, itemHeight);
        layoutParams11.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams11.addRule(RelativeLayout.CENTER_IN_PARENT);
        layoutParams11.addRule(RelativeLayout.LEFT_OF, ResourceIds.Id.btn_toggle_menu);
        contentLayout.addView(mvIcon, layoutParams11);

        // This id is the default right-hand anchor for the text column and the change-group
        // button, and the MV icon also anchors to it.
        toggleMenuBtn = new ImageView(c);
        toggleMenuBtn.setId(ResourceIds.Id.btn_toggle_menu);
        toggleMenuBtn.setBackgroundColor(0);
        toggleMenuBtn.setClickable(true);
        toggleMenuBtn.setScaleType(ImageView.ScaleType.FIT_XY);
        toggleMenuBtn.setFocusable(false);
        toggleMenuBtn.setFocusableInTouchMode(false);
        toggleMenuBtn.setImageResource(ResourceIds.DrawableRes2.music_cloud_list_more);
        // 26dp square with an 18dp right margin.
        RelativeLayout.LayoutParams toggleMenuBtnParams = new RelativeLayout.LayoutParams(DisplayUtils.dip2pxDefault(26), DisplayUtils.dip2pxDefault(26));
        toggleMenuBtnParams.rightMargin = DisplayUtils.dip2pxDefault(18);
        toggleMenuBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        toggleMenuBtnParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        contentLayout.addView(toggleMenuBtn, toggleMenuBtnParams);

        // Hidden until setChangeGroupVisible(true), which also moves the text column's anchor onto
        // this button.
        changeGroupBtn = new SkinCustomImageView(c);
        changeGroupBtn.setId(ResourceIds.Id.change_group_item);
        changeGroupBtn.setVisibility(View.GONE);
        changeGroupBtn.setScaleType(ImageView.ScaleType.CENTER);
        changeGroupBtn.setImageResource(ResourceIds.DrawableRes2.magic_eye_group_change_icon);
        RelativeLayout.LayoutParams changeGroupParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, itemHeight);
        changeGroupParams.addRule(RelativeLayout.LEFT_OF, ResourceIds.Id.btn_toggle_menu);
        changeGroupParams.addRule(RelativeLayout.CENTER_VERTICAL);
        contentLayout.addView(changeGroupBtn, changeGroupParams);

        // 拖动控制区域
        dragView = new RelativeLayout(c);
        // Starts INVISIBLE. In edit mode binders may show it, and the text column is then anchored
        // LEFT_OF this id.
        dragView.setId(ResourceIds.Id.drag_handle);
        dragView.setPadding(DisplayUtils.dip2px(c, 13), 0, DisplayUtils.dip2px(c, 13), 0);
        dragView.setVisibility(View.INVISIBLE);
        dragView.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams dragParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, itemHeight);
        dragParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        contentLayout.addView(dragView, dragParams);

        // 分割线
        dividerView = new View(c);
        // The bottom divider is 0.5dp high and stays hidden until a binder sees showDivider set;
        // type 9 also recolors it from a resource color.
        dividerView.setBackgroundColor(SkinEngine.getInstance().getColorByType(SkinColorType.LINE));
        dividerView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(c, 0.5f));
        dividerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        contentLayout.addView(dividerView, dividerParams);

        transIconBtn = new SkinBasicTransIconBtn(c);
        // The drag icon button is drawn over a fully transparent background.
        transIconBtn.setBackgroundColor(0X00000000);
        transIconBtn.setImageResource(ResourceIds.DrawableRes2.drag_list_item_image);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        dragView.addView(transIconBtn, params2);

        // Right-aligned, half-transparent hint. The binders never touch it; callers reach it only
        // through getUploadedHintTv.
        uploadedHintTv = new TextView(c);
        uploadedHintTv.setId(ResourceIds.Id.music_cloud_uploaded_hint);
        uploadedHintTv.setVisibility(GONE);
        uploadedHintTv.setAlpha(0.5f);
        // The size is given in raw pixels computed from 12dp, so it does not follow the system
        // font scale the way an sp size would.
        uploadedHintTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dip2px(context, 12));
        uploadedHintTv.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams uploadedHintTvLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, itemHeight);
        uploadedHintTvLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        contentLayout.addView(uploadedHintTv, uploadedHintTvLp);
    }

    public SkinCustomCheckbox getCheckBox() {
        return checkBox;
    }

    public RelativeLayout getLeftIconContainer() {
        return leftIconContainer;
    }

    public ImageView getInsetPlayIcon() {
        return insetPlayIcon;
    }

    public ImageView getToggleMenuBtn() {
        return toggleMenuBtn;
    }

    public SongItemImageView getMvIcon() {
        return mvIcon;
    }

    public ImageView getQualityIcon() {
        return qualityIcon;
    }

    public SongItemCacheFlagView getLocalIconView() {
        return localIconView;
    }

    public ImageView getMvIconView() {
        return mvIconView;
    }

    public ImageView getMusicFlagIconView() {
        return musicFlagIconView;
    }

    public View getTagIconView() {
        return tagIconView;
    }

    public View getDragView() {
        return dragView;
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
     * Besides the indicator and immediate resource colors, this records the skin color types that
     * applySkin uses later. Only the playing branch resets alpha to 1; the other branch keeps
     * whatever alpha is in place, which lets bindKGMusic apply fee dimming afterwards.
     */
    public void setCurIsPlaying(boolean playing) {
        if (playing) {
            indicator.setVisibility(View.VISIBLE);
            nameColorType = SkinColorType.HEADLINE_TEXT;
            singerColorType = SkinColorType.HEADLINE_TEXT;
            songNameView.setTextColor(getResources().getColor(ResourceIds.ColorIds.viper_queue_song_name_select_color));
            singerNameView.setTextColor(getResources().getColor(ResourceIds.ColorIds.viper_queue_singer_name_select_color));
            songNameView.setAlpha(1f);
            singerNameView.setAlpha(1f);
        } else {
            indicator.setVisibility(View.GONE);
            nameColorType = SkinColorType.PRIMARY_TEXT;
            singerColorType = SkinColorType.SECONDARY_TEXT;
            songNameView.setTextColor(getResources().getColor(ResourceIds.ColorIds.viper_queue_song_name_unselect_color));
            singerNameView.setTextColor(getResources().getColor(ResourceIds.ColorIds.viper_queue_singer_name_unselect_color));
        }
    }

    /**
     * Moves the text column's right anchor: onto the change-group button with no margin when
     * shown, or back to the menu button with an 18dp right margin when hidden. The params object
     * is changed in place without setLayoutParams.
     */
    public void setChangeGroupVisible(boolean show){
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) songItemContent.getLayoutParams();
        if (show){
            changeGroupBtn.setVisibility(View.VISIBLE);
            changeGroupBtn.setSkinColorType(SkinColorType.BASIC_WIDGET);
            layoutParams.addRule(RelativeLayout.LEFT_OF, ResourceIds.Id.change_group_item);
            layoutParams.setMargins(0, 0, 0, 0);
        }else {
            changeGroupBtn.setVisibility(View.GONE);
            layoutParams.addRule(RelativeLayout.LEFT_OF, ResourceIds.Id.btn_toggle_menu);
            layoutParams.setMargins(0, 0, DisplayUtils.dip2px(context, 18), 0);
        }
    }

    public ImageView getChangeGroupBtn(){
        return changeGroupBtn;
    }

    /**
     * Always resets the color types to the normal primary and secondary text. Only the false case
     * recolors the text, to those skin colors at 30% alpha; a later applySkin repaints them fully
     * opaque because the types carry no alpha.
     */
    public void setCanUseNetService(boolean canUseNetService) {
        nameColorType = SkinColorType.PRIMARY_TEXT;
        singerColorType = SkinColorType.SECONDARY_TEXT;
        if (!canUseNetService) {
            songNameView.setTextColor(ColorUtils.withAlpha(SkinEngine.getInstance().getColorByType(nameColorType), 0.3f));
            singerNameView.setTextColor(ColorUtils.withAlpha(SkinEngine.getInstance().getColorByType(singerColorType), 0.3f));
            getSongNameView().setAlpha(1f);
            getSingerNameView().setAlpha(1f);
        }
    }

    /**
     * Binders read editMode, audioSelectedPos, showDivider, showCheckBoxInEditMode,
     * useAlternateTitle and downloadFile, so those setters must run before this call. The item
     * must be of the class the type code casts to, or the cast throws ClassCastException.
     */
    public void setData(Object item, int type) {
        long start = System.currentTimeMillis();
        //数据类型赋值
        this.dataType = type;
        switch (type) {
            //本地音乐列表
            case 1:
                bindLocalMusic((LocalMusic) item, false);
                if (DebugLog.isDebug) {
                    DebugLog.e("localmusic songitem getview", "本地音乐列表getView时间:" + (System.currentTimeMillis() - start));
                }
                break;
            //下载列表
            case 2:
                bindDownloadTask((DownloadTask) item);
                if (DebugLog.isDebug) {
                    DebugLog.e("download songitem getview", "下载管理列表getView时间:" + (System.currentTimeMillis() - start));
                }
                break;
            //歌单列表
            case 3:
            // Types 3, 5 and 8 share bindKGMusic, which receives the type and treats 3 and 5
            // differently for charge and fee checks.
            case 5:
            case 8:
                bindKGMusic((KGMusicForUI) item, type);
                if (DebugLog.isDebug) {
                    DebugLog.e("cloud songitem getview", "歌单列表getView时间:" + (System.currentTimeMillis() - start));
                }
                break;
            //最近播放列表
            case 4:
                bindFileForUi((KGFileForUI) item);
                if (DebugLog.isDebug) {
                    DebugLog.e("history songitem getview", "最近播放列表getView时间:" + (System.currentTimeMillis() - start));
                }
                break;
            // Type 6 binds a music cloud file and, unlike most other branches, logs no timing.
            case 6:
                MusicCloudFile musicCloudFile = (MusicCloudFile) item;
                bindMusicCloudFile(musicCloudFile);
                break;
            // Type 7 binds the same LocalMusic entity, but its edit-mode checkbox state comes from
            // LocalMusicEditModeManager instead of the position lookup.
            case 7:
                bindLocalMusic((LocalMusic) item, true);
                if (DebugLog.isDebug) {
                    DebugLog.e("localmusic songitem getview", "本地音乐列表getView时间:" + (System.currentTimeMillis() - start));
                }
                break;
            // Type 9 goes through bindKGMusic, whose type-9 block then overrides the playing
            // state, divider, margin and badges.
            case 9:
                bindKGMusic((KGMusicForUI) item, type);
                break;
            // An unknown type leaves the row exactly as the previous bind left it, apart from
            // dataType.
            default:
                break;
        }


    }

    /**
     * Only stores the flag; the visible change happens on the next setData.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /**
     * Read in bindLocalMusic only, where it chooses between the left icon area and the 13dp
     * spacer.
     */
    public void setShowCheckBoxInEditMode(boolean show) {
        this.showCheckBoxInEditMode = show;
    }

    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
    }

    public void setAudioSelectedPos(int audioSelectedPos) {
        this.audioSelectedPos = audioSelectedPos;
    }

    /**
     * Needed before a type-2 setData, because the playing check there compares this file rather
     * than the task.
     */
    public void setDownloadMrgParam(KGFile downloadFile) {
        this.downloadFile = downloadFile;
    }

    public LinearLayout getSongItemContent() {
        return songItemContent;
    }

    /**
     * Binds a LocalMusic row. Edit mode shows the checkbox container and hides the menu and play
     * icon; normal mode does the reverse and anchors the text LEFT_OF the MV icon. isAllMusicType
     * picks which store the selection state is read from.
     */
    private void bindLocalMusic(LocalMusic localItem, boolean isAllMusicType) {
        // The menu button gets the position as its plain tag, while the play icon gets it under
        // the adapter-position key; handlers reading either must use the matching accessor.
        getToggleMenuBtn().setTag(audioSelectedPos);
        getInsetPlayIcon().setTag(ResourceIds.Id.audio_list_adapter_position, audioSelectedPos);
        hideLocalIcon();

        getSongNameView().setText(localItem.getKgFile().getTrackName());
        getSingerNameView().setText(localItem.getKgFile().getSingerName());

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) songItemContent.getLayoutParams();
        playable = localItem.isPlayable();
        if (editMode) {
            // The drag handle appears only when both conditions hold. Otherwise it is GONE and the
            // text column keeps an 18dp right margin in place of the handle.
            if (dragEnabled && listType == 6) {
                getDragView().setVisibility(View.VISIBLE);
                layoutParams.setMargins(0, 0, 0, 0);
                layoutParams.addRule(RelativeLayout.LEFT_OF, ResourceIds.Id.drag_handle);
                songItemContent.setLayoutParams(layoutParams);
            } else {
                getDragView().setVisibility(View.GONE);
                layoutParams.setMargins(0, 0, DisplayUtils.dip2px(getContext(), 18), 0);
                songItemContent.setLayoutParams(layoutParams);
            }
            getToggleMenuBtn().setVisibility(View.GONE);
            getInsetPlayIcon().setVisibility(View.GONE);
            ((View) getCheckBox().getParent()).setVisibility(View.VISIBLE);
            // For type 7, selection is kept per item by LocalMusicEditModeManager; for type 1, it
            // is looked up by adapter position.
            if (isAllMusicType) {
                getCheckBox().setChecked(LocalMusicEditModeManager.getInstance().isSelected(localItem));
            } else {
                getCheckBox().setChecked(LoginManager.isPositionSelected(Integer.valueOf(audioSelectedPos)));
            }
            getCheckBox().setTag(audioSelectedPos);
            // Marks the checkbox as not checkable when the track can't be played; the else branch
            // clears the mark so a recycled row does not keep it.
            if (!playable) {
                getCheckBox().setIsNotCheck(true);
            } else {
                getCheckBox().setIsNotCheck(false);
            }
        } else {
            // Normal mode anchors the text column LEFT_OF the MV icon with no margin; because of
            // alignWithParent, a GONE MV icon lets the text run to the right edge.
            layoutParams.setMargins(0, 0, 0, 0);
            layoutParams.addRule(RelativeLayout.LEFT_OF, ResourceIds.Id.audio_item_mv_icon);
            songItemContent.setLayoutParams(layoutParams);
            getDragView().setVisibility(View.INVISIBLE);
            getToggleMenuBtn().setVisibility(View.VISIBLE);
            getInsetPlayIcon().setVisibility(View.VISIBLE);
            ((View) getCheckBox().getParent()).setVisibility(View.INVISIBLE);
        }

        // Unplayable rows use the disabled text color and ignore taps on the menu and play icon;
        // the else branch re-enables them for recycled rows.
        if (!playable) {
            getSongNameView().setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_DISABLE_TEXT));
            getSingerNameView().setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_DISABLE_TEXT));
            getToggleMenuBtn().setClickable(false);
            getInsetPlayIcon().setClickable(false);
        } else {
            getToggleMenuBtn().setClickable(true);
            getInsetPlayIcon().setClickable(true);
        }

        // Runs in both modes, so with the flag false the left icon area stays hidden even outside
        // edit mode.
        if (showCheckBoxInEditMode) {
            leftIconContainer.setVisibility(View.VISIBLE);
            spacer.setVisibility(View.GONE);
        } else {
            leftIconContainer.setVisibility(View.GONE);
            spacer.setVisibility(View.VISIBLE);
        }

        if (showDivider) {
            dividerView.setVisibility(View.VISIBLE);
        } else {
            dividerView.setVisibility(View.GONE);
        }
        //处理变速变调
        if (MusicTransParamUtils.isTransParamEnabled(MusicFeeInfoConverter.toMusicFeeInfo(localItem))) {
            musicFlagIconView.setVisibility(View.VISIBLE);
        } else {
            musicFlagIconView.setVisibility(View.GONE);
        }
    }

    /**
     * Binds a DownloadTask row. The playing highlight comes from downloadFile, and edit-mode
     * selection is looked up by the task's file id.
     */
    private void bindDownloadTask(DownloadTask downloadItem) {
        getInsetPlayIcon().setVisibility(View.VISIBLE);
        getToggleMenuBtn().setTag(audioSelectedPos);
        getInsetPlayIcon().setTag(audioSelectedPos);
        getSongNameView().setText(downloadItem.getSongName());
        getSingerNameView().setText(downloadItem.getSingerName());
        getToggleMenuBtn().setVisibility(editMode ? View.GONE : View.VISIBLE);
        getInsetPlayIcon().setVisibility(editMode ? View.INVISIBLE : View.VISIBLE);
        // downloadFile is the file set through setDownloadMrgParam, not this task, so a stale
        // value highlights the wrong row.
        if (PlaybackServiceUtil.isCurrentSong(downloadFile)) {
            setCurIsPlaying(true);
        } else {
            setCurIsPlaying(false);
        }

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) songItemContent.getLayoutParams();
        if (editMode) {
            layoutParams.setMargins(0, 0, DisplayUtils.dip2px(getContext(), 18), 0);
            songItemContent.setLayoutParams(layoutParams);
            getMvIconView().setVisibility(View.GONE);
            getSongNameView().setPadding(0, 0, 0, 0);
            getToggleMenuBtn().setVisibility(View.GONE);
            getInsetPlayIcon().setVisibility(View.GONE);
            ((View) getCheckBox().getParent()).setVisibility(View.VISIBLE);
            // The file id is boxed to Long for the id-based lookup, unlike the position-based
            // lookup used for local and history rows.
            getCheckBox().setChecked(LoginManager.isIdSelected(Long.valueOf(downloadItem.getFileId())));
            getCheckBox().setTag(audioSelectedPos);
        } else {
            layoutParams.setMargins(0, 0, 0, 0);
            songItemContent.setLayoutParams(layoutParams);
            getMvIconView().setVisibility(View.GONE);
            getSongNameView().setPadding(0, 0, 0, 0);
            getToggleMenuBtn().setVisibility(View.VISIBLE);
            getInsetPlayIcon().setVisibility(View.VISIBLE);
            ((View) getCheckBox().getParent()).setVisibility(View.GONE);
        }
        //处理变速变调
        if (MusicTransParamUtils.isTransParamEnabled(MusicFeeInfoConverter.toMusicFeeInfo(downloadItem))) {
            musicFlagIconView.setVisibility(View.VISIBLE);
        } else {
            musicFlagIconView.setVisibility(View.GONE);
        }
    }

    /**
     * Binds a KGFileForUI row. Playing state comes from the file's hash, display name and mix id;
     * the local badge comes from the downloaded flag, and the cloud badge from an id or hash
     * lookup.
     */
    private void bindFileForUi(KGFileForUI fileForUi) {
        String related_name = fileForUi.getKGFile().getDisplayName();
        // A null or empty display name is passed as "", so the playing check always gets a
        // non-null string.
        if (PlaybackServiceUtil.isCurrentSong(fileForUi.getKGFile().getHashValue(), TextUtils.isEmpty(related_name) ? "" : related_name, fileForUi.getKGFile().getMixId())) {
            setCurIsPlaying(true);
        } else {
            setCurIsPlaying(false);
        }
        // Both branches are set because the view is reused, so a previous row's badge must be
        // cleared.
        if (fileForUi.isDownloaded()) {
            showLocalIcon();
        } else {
            hideLocalIcon();
        }
        //判断是否是云音乐
        getSongNameView().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        // The cloud badge is shown when MusicCloudManager matches the file by id or by hash.
        setIsCloudMusic(MusicCloudManager.getInstance().isCloudMusicByIdOrPath(fileForUi.getKGFile().getFileId(), fileForUi.getKGFile().getHashValue()));
        getMvIconView().setVisibility(View.GONE);
        getSongNameView().setPadding(0, 0, 0, 0);
        getSongNameView().setText(fileForUi.getKGFile().getDisplayName());
        getSingerNameView().setText(fileForUi.getKGFile().getArtistName());
        getToggleMenuBtn().setTag(audioSelectedPos);
        getInsetPlayIcon().setTag(ResourceIds.Id.audio_list_adapter_position, audioSelectedPos);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) songItemContent.getLayoutParams();
        if (editMode) {
            getInsetPlayIcon().setVisibility(View.GONE);
            ((View) getCheckBox().getParent()).setVisibility(View.VISIBLE);
            // Selection state is looked up by adapter position, and the checkbox is tagged with
            // that same position.
            getCheckBox().setChecked(LoginManager.isPositionSelected(Integer.valueOf(audioSelectedPos)));
            getCheckBox().setTag(audioSelectedPos);
            getToggleMenuBtn().setVisibility(View.GONE);
            layoutParams.setMargins(0, 0, DisplayUtils.dip2px(getContext(), 18), 0);
            songItemContent.setLayoutParams(layoutParams);
        } else {
            getInsetPlayIcon().setVisibility(View.VISIBLE);
            ((View) getCheckBox().getParent()).setVisibility(View.GONE);
            getToggleMenuBtn().setVisibility(View.VISIBLE);
            layoutParams.setMargins(0, 0, 0, 0);
            songItemContent.setLayoutParams(layoutParams);
        }
        //处理变速变调
        if (MusicTransParamUtils.isTransParamEnabled(MusicFeeInfoConverter.toMusicFeeInfo(fileForUi))) {
            musicFlagIconView.setVisibility(View.VISIBLE);
        } else {
            musicFlagIconView.setVisibility(View.GONE);
        }
    }

    /**
     * Binds a cloud file row. The cloud badge is always shown, the local badge follows
     * hasLocalFile, and alpha is forced to 1 so no earlier dimming carries over.
     */
    private void bindMusicCloudFile(MusicCloudFile musicCloudFile) {

        TextUtils.isEmpty(musicCloudFile.getRelatedName());

        // The playing check is given the whole cloud file, unlike the hash-and-name check in
        // bindFileForUi.
        if (PlaybackServiceUtil.isCurrentSong(musicCloudFile)) {
            setCurIsPlaying(true);
        } else {
            setCurIsPlaying(false);
        }
        getSongNameView().setAlpha(1f);
        getSingerNameView().setAlpha(1f);

        setIsCloudMusic(true);
        if (musicCloudFile.hasLocalFile()) {
            showLocalIcon();
        } else {
            hideLocalIcon();
        }
        getMvIconView().setVisibility(View.GONE);
        getSongNameView().setPadding(0, 0, 0, 0);
        getSongNameView().setText(musicCloudFile.getDisplayName());
        getSingerNameView().setText(musicCloudFile.getArtistName());

        getToggleMenuBtn().setTag(audioSelectedPos);
        getInsetPlayIcon().setTag(ResourceIds.Id.audio_list_adapter_position, audioSelectedPos);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) songItemContent.getLayoutParams();
        // Edit mode hides the play icon and menu, shows the checkbox and leaves an 18dp right
        // margin where the menu was.
        if (editMode) {
            getInsetPlayIcon().setVisibility(View.GONE);
            ((View) getCheckBox().getParent()).setVisibility(View.VISIBLE);
            getCheckBox().setChecked(LoginManager.isPositionSelected(Integer.valueOf(audioSelectedPos)));//checkBox状态
            getCheckBox().setTag(audioSelectedPos);
            getToggleMenuBtn().setVisibility(View.GONE);
            layoutParams.setMargins(0, 0, DisplayUtils.dip2px(getContext(), 18), 0);
            songItemContent.setLayoutParams(layoutParams);
        } else {
            getInsetPlayIcon().setVisibility(View.VISIBLE);
            ((View) getCheckBox().getParent()).setVisibility(View.GONE);
            getToggleMenuBtn().setVisibility(View.VISIBLE);
            layoutParams.setMargins(0, 0, 0, 0);
            songItemContent.setLayoutParams(layoutParams);
        }
        //处理变速变调
        if (MusicTransParamUtils.isTransParamEnabled(MusicFeeInfoConverter.toMusicFeeInfo(musicCloudFile))) {
            musicFlagIconView.setVisibility(View.VISIBLE);
        } else {
            musicFlagIconView.setVisibility(View.GONE);
        }
    }

    /**
     * Binds a KGMusicForUI row for types 3, 5, 8 and 9. Fee dimming applies only when the song is
     * not playing, and the local badge depends on the cloud fail flag and cloudState. Which title
     * and checkbox lookup are used depends on useAlternateTitle, and type 9 finally overrides the
     * playing state, divider, margin and badges.
     */
    private void bindKGMusic(KGMusicForUI music, int type) {
        if (PlaybackServiceUtil.isCurrentSong(music)) {
            setCurIsPlaying(true);
        } else {
            setCurIsPlaying(false);
            // Computed only when the song is not current, because a playing row always keeps full
            // alpha from setCurIsPlaying.
            boolean musiccloudMusicCheck = MusicCloudManager.getInstance().isCloudMusicEntity(music);
            boolean needFeeForPlay = FeeChecker.isFeeSong(music.getFeeInfo()) && FeeChecker.needsPurchase(music.getFeeInfo());
            // Type 5 adds three exemptions. For example, a fee song that needs purchase is dimmed
            // to 0.3 normally, but stays at alpha 1 when cloudState is 1, skipFeeCheck is true, or
            // MusicCloudManager recognizes it as a cloud entity.
            if (type == 5) {
                needFeeForPlay = FeeChecker.isFeeSong(music.getFeeInfo()) && FeeChecker.needsPurchase(music.getFeeInfo()) &&
                        cloudState != 1 && !skipFeeCheck && !musiccloudMusicCheck;
            }
            if (needFeeForPlay) {
                getSongNameView().setAlpha(0.3f);
                getSingerNameView().setAlpha(0.3f);
            } else {
                getSongNameView().setAlpha(1f);
                getSingerNameView().setAlpha(1f);
            }
        }

        // A positive fail flag swaps the local badge to the cloud-fail drawable. showLocalIcon
        // resets the success drawable each time, so a recycled row does not keep this one.
        if (music.getCloudFailFlag() > 0) {
            getLocalIconView().setBackgroundResource(ResourceIds.DrawableRes2.kg_playlist_cloud_fail);
            getLocalIconView().setVisibility(View.VISIBLE);
        } else if (cloudState == 1) {
            // With cloudState 1, the local badge shows unless the row is type 3 and the fee info
            // marks a charge song.
            boolean isNeedCharge = type == 3 && FeeChecker.isChargeSong(music.getFeeInfo());
            if (!isNeedCharge) {
                showLocalIcon();
            } else {
                hideLocalIcon();
            }
        } else {
            hideLocalIcon();
        }
        setIsCloudMusic(MusicCloudManager.getInstance().isCloudMusicEntity(music));
        // Clears the cloud info stored on the passed entity, so binding changes the caller's
        // object and not only the view.
        music.setMusicCloudInfo((MusicCloudInfo) null);
        getSongNameView().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        // The alternate layout shows the plain song name and appends the album to the artist. For
        // example, artist "A" and album "B" give "A - B", while an empty album gives just "A".
        if (!useAlternateTitle) {
            getSongNameView().setText(music.getShowName());
            getSingerNameView().setText(music.getArtistName());
        } else {
            getSongNameView().setText(music.getSongName());
            String albumName = TextUtils.isEmpty(music.getAlbumName()) ? "" : " - " + music.getAlbumName();
            getSingerNameView().setText(music.getArtistName() + albumName);
        }
        getToggleMenuBtn().setTag(audioSelectedPos);
        // The drag handle needs both edit mode and the alternate title; otherwise it stays
        // INVISIBLE and keeps its space.
        if (editMode && useAlternateTitle) {
            getDragView().setVisibility(View.VISIBLE);
        } else {
            getDragView().setVisibility(View.INVISIBLE);
        }
        getInsetPlayIcon().setTag(ResourceIds.Id.audio_list_adapter_position, audioSelectedPos);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) songItemContent.getLayoutParams();
        if (editMode) {
            getInsetPlayIcon().setVisibility(View.GONE);
            // In edit mode the text column is anchored to the drag handle; alignWithParent lets it
            // reach the right edge when the handle is GONE.
            layoutParams.addRule(RelativeLayout.LEFT_OF, ResourceIds.Id.drag_handle);
            songItemContent.setLayoutParams(layoutParams);
            ((View) getCheckBox().getParent()).setVisibility(View.VISIBLE);
            // The alternate-title layout keys selection by audio id, and the default layout keys
            // it by adapter position.
            if (useAlternateTitle) {
                getCheckBox().setChecked(LoginManager.isIdSelected(Long.valueOf(music.getAudioId())));
            } else {
                getCheckBox().setChecked(LoginManager.isPositionSelected(Integer.valueOf(audioSelectedPos)));
            }
            getCheckBox().setTag(audioSelectedPos);
            getMusicfeesChargeView().setVisibility(View.GONE);
            getToggleMenuBtn().setVisibility(View.GONE);
        } else {
            getInsetPlayIcon().setVisibility(View.VISIBLE);
            ((View) getCheckBox().getParent()).setVisibility(View.INVISIBLE);
            getMusicfeesChargeView().setVisibility(View.GONE);
            getToggleMenuBtn().setVisibility(View.VISIBLE);
            layoutParams.addRule(RelativeLayout.LEFT_OF, ResourceIds.Id.audio_item_mv_icon);
            songItemContent.setLayoutParams(layoutParams);
        }
        // Runs after the edit-mode branch, so these settings win. The row is never shown as
        // playing; the divider follows showDivider with a resource color, and the text is pinned
        // to the right with a dimension-sized margin. The quality and local badges are hidden.
        if (type == 9) {
            setCurIsPlaying(false);
            dividerView.setVisibility(showDivider ? View.VISIBLE : View.GONE);
            dividerView.setBackgroundColor(this.getResources().getColor(ResourceIds.ColorIds.skin_line));
            RelativeLayout.LayoutParams pamat = (RelativeLayout.LayoutParams)
                    songItemContent.getLayoutParams();
            pamat.setMargins(0, 0, (int) getResources().getDimension(ResourceIds.DimenIds.textSpecialSize), 0);
            pamat.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            songItemContent.setLayoutParams(pamat);
            qualityIcon.setVisibility(View.GONE);
            hideLocalIcon();
        }

        //musicfeesChargeView,mvIcon均为显示状态
        if (getMusicfeesChargeView().getVisibility() == View.VISIBLE && getMvIconView().getVisibility() == View.VISIBLE) {
            // Reserves room on the right of the title for the tags: 54dp when both the charge tag
            // and the MV tag are visible, 25dp for the MV tag alone, 29dp for the charge tag
            // alone, and none otherwise. The charge tag was hidden just above, so the MV tag's
            // visibility, set by callers through getMvIconView, decides the result.
            getSongNameView().setPadding(0, 0, DeviceUtils.dpToPx(this.context, 54), 0);
            //mvIcon显示，musicfeesChargeView隐藏
        } else if (getMusicfeesChargeView().getVisibility() != View.VISIBLE &&
                getMvIconView().getVisibility() == View.VISIBLE) {
            getSongNameView().setPadding(0, 0, DeviceUtils.dpToPx(this.context, 25), 0);

        } else if (getMusicfeesChargeView().getVisibility() == View.VISIBLE &&
                getMvIconView().getVisibility() != View.VISIBLE) {
            getSongNameView().setPadding(0, 0, DeviceUtils.dpToPx(this.context, 29), 0);

        } else {
            //logo图标均为隐藏
            getSongNameView().setPadding(0, 0, 0, 0);
        }
        //处理变速变调
        if (MusicTransParamUtils.isTransParamEnabled(MusicFeeInfoConverter.toMusicFeeInfo(music))) {
            musicFlagIconView.setVisibility(View.VISIBLE);
        } else {
            musicFlagIconView.setVisibility(View.GONE);
        }

    }

    /**
     * Reapplies skin colors to the child views, checking each for null. Text is recolored only
     * once a color type has been recorded, and the change-group button only while it is visible.
     */
    @Override
    public void applySkin() {

        if (checkBox != null) {
            checkBox.applySkin();
        }

        if (indicator != null) {
            indicator.setBackgroundColor(SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET));
        }

        if (localIconView != null) {
            localIconView.applySkin();
        }

        if (insetPlayIcon != null) {
            insetPlayIcon.applySkin();
        }
        if (musicCloudIcon != null) {
            // The cloud badge gets the SECONDARY_TEXT tint here, which replaces the BASIC_WIDGET
            // tint that setIsCloudMusic applies.
            musicCloudIcon.setColorFilter(SkinEngine.createTintFilter(SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT)));
        }

        if (transIconBtn != null) {
            transIconBtn.applySkin();
        }

        // These colors are fully opaque, so any 30% text from setCanUseNetService is replaced;
        // view alpha used for fee dimming is not affected.
        if (songNameView != null && nameColorType != null) {
            songNameView.setTextColor(SkinEngine.getInstance().getColorByType(nameColorType));
        }

        if (singerNameView != null && singerColorType != null) {
            singerNameView.setTextColor(SkinEngine.getInstance().getColorByType(singerColorType));
        }
        if (changeGroupBtn != null && changeGroupBtn.getVisibility() == View.VISIBLE){
            changeGroupBtn.applySkin();
        }
    }

    /**
     * Resets the drawable before showing the badge, because bindKGMusic may have left the
     * cloud-fail drawable on it.
     */
    private void showLocalIcon() {
        getLocalIconView().setBackgroundResource(ResourceIds.DrawableRes2.kg_ico_download_success);
        getLocalIconView().setVisibility(View.VISIBLE);
    }

    /**
     * Only hides the badge; the drawable stays until the next showLocalIcon or cloud-fail bind.
     */
    private void hideLocalIcon() {
        getLocalIconView().setVisibility(View.GONE);
    }

    /**
     * Only stores the flag; none of the binders read it.
     */
    public void setMusicCloudFileCheckLocalIcon(boolean musicCloudFileCheckLocalIcon) {
        this.musicCloudFileCheckLocalIcon = musicCloudFileCheckLocalIcon;
    }


    /**
     * Stays null until the first setUploadBtnVisible(true) creates the upload button.
     */
    public TextView getMusicCloudUploadTv() {
        return musicCloudUploadTv;
    }

    /**
     * Creates the upload button lazily, once: a vertical icon-over-label group aligned right with
     * a 16dp margin. Later calls find it already built and do nothing, so the type argument has no
     * effect after the first call.
     */
    private void showUploadBtn(int type) {
        if (musicCloudUploadBtn == null) {
            musicCloudUploadBtn = new LinearLayout(context);
            musicCloudUploadBtn.setGravity(Gravity.CENTER);
            musicCloudUploadBtn.setOrientation(LinearLayout.VERTICAL);
            musicCloudUploadBtn.setId(ResourceIds.Id.kg_musiccloud_upload_btn);

            ImageView imageView = new ImageView(context);
            imageView.setImageResource(ResourceIds.DrawableRes2.music_cloud_list_title_upload);
            LayoutParams layoutParams = new LinearLayout.LayoutParams(DisplayUtils.dip2px(context, 23), DisplayUtils.dip2px(context, 23));
            musicCloudUploadBtn.addView(imageView, layoutParams);

            musicCloudUploadTv = new TextView(context);
            musicCloudUploadTv.setId(ResourceIds.Id.kg_musiccloud_upload_tv);
            musicCloudUploadTv.setSingleLine(true);
            // The label is 11 dip, which unlike sp ignores the system font scale, and is tinted
            // with a 40%-alpha white resource color.
            musicCloudUploadTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            musicCloudUploadTv.setTextColor(getResources().getColor(ResourceIds.ColorIds.white_40alpha));
            musicCloudUploadTv.setEllipsize(TextUtils.TruncateAt.END);
            musicCloudUploadTv.setGravity(Gravity.CENTER);
            LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            musicCloudUploadBtn.addView(musicCloudUploadTv, layoutParams1);
            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, itemHeight);
            layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
            layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams2.rightMargin = DisplayUtils.dip2pxDefault(16);

            contentLayout.addView(musicCloudUploadBtn, layoutParams2);
        }


    }

    /**
     * Showing creates the button on first use and then makes it visible. Hiding before it exists
     * does nothing, which keeps the null getters valid.
     */
    public void setUploadBtnVisible(boolean visible, int type) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) songItemContent.getLayoutParams();
        if (visible) {
            showUploadBtn(type);
            musicCloudUploadBtn.setVisibility(View.VISIBLE);
        } else {
            if (musicCloudUploadBtn != null) {
                musicCloudUploadBtn.setVisibility(View.GONE);
            }
        }
    }

    public RoundedImageView getAlbumIcon() {
        return albumIcon;
    }

    /**
     * Toggles the whole album container, so its padding goes away along with the cover when
     * hidden.
     */
    public void setAlbumIconVisible(boolean visible) {
        albumContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Null until setUploadBtnVisible(true) has created the button at least once.
     */
    public View getMusicCloudUploadBtn() {
        return musicCloudUploadBtn;
    }

    public TextView getUploadedHintTv() {
        return uploadedHintTv;
    }
}
