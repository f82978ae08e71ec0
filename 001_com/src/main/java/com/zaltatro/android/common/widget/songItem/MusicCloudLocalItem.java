/*
 * Builds one horizontal song row entirely in code and fills it from one of several song or file
 * objects. The constructor creates every child view once: an album cover, a playing bar, a left
 * slot holding either an add button or an edit checkbox, and a RelativeLayout holding two text
 * lines, small badges, the more-menu button, a drag handle, a divider, an uploaded hint and a
 * change-group button. Callers set the row state first (edit mode, adapter position, divider,
 * download file), then call bindItem, which casts the object by a type code and passes it to a
 * matching bind method that sets texts, visibility, layout rules and checkbox state. Because a row
 * can be reused, anything an earlier bind changed stays as it was unless the next bind overwrites
 * it. setCurIsPlaying and setCanUseNetService record skin color roles, and applySkin reads these
 * roles to recolor the texts when the theme changes.
 */
package com.zaltatro.android.common.widget.songItem;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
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

import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.android.common.entity.KGFileForUI;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.MusicCloudInfo;
import com.zaltatro.android.common.widget.SongItemToggleBtn;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.musiccloud.bean.MusicCloudFile;
import com.zaltatro.android.mymusic.LocalMusicEditModeManager;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.utils.ColorUtils;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.skinpro.widget.SkinBasicTransIconBtn;
import com.zaltatro.common.skinpro.widget.SkinCustomCheckbox;
import com.zaltatro.common.skinpro.widget.SkinCustomImageView;
import com.zaltatro.common.skinpro.widget.SkinDrawableTextViewBtn;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.PlayIconView;
import com.zaltatro.common.widget.roundedimageview.RoundedImageView;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.musicfees.privilege.MusicFeeInfoConverter;
import com.zaltatro.framework.musicfees.privilege.MusicTransParamUtils;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

public class MusicCloudLocalItem extends LinearLayout implements SkinAware {
    private Context context;
    /**
     * Set from LocalMusic.isPlayable in bindLocalMusic, where false disables the checkbox and both
     * buttons and greys out the texts; the other bind methods leave it alone.
     */
    private boolean isAvailable = true;
    /**
     * Read only by bindMusicForUi for type 5: when true, the song is never dimmed for missing fee
     * privilege.
     */
    private boolean isLocalOnly;
    /**
     * Read by all five bind methods, so it must be set before bindItem; a bind does not happen
     * again by itself when the value changes.
     */
    private boolean editMode = false;
    /**
     * Read only by bindLocalMusic, whether or not edit mode is on. False hides the whole left slot
     * (add button and checkbox) and shows the 13 dp spacer instead.
     */
    private boolean showCheckBoxInEditMode = true;
    /**
     * Adapter position of the bound row. Binds store it as a tag on the menu button, the add
     * button and the checkbox, and use it as the key for position-based selection lookups.
     */
    private int audioSelectedPos = 0;
    //列表模式，为6时编辑状态下可拖动排序
    private int listMode = 0;
    //是否允许拖动排序
    private boolean dragEnabled = true;
    //下载任务的相关数据
    private KGFile downloadFile = null;
    /**
     * bindMusicForUi treats the value 1 as "file exists locally". It shows the local icon and, for
     * type 5, lifts the fee dimming.
     */
    private int loadState;
    /*********不同的View*******/
    private SongItemToggleBtn toggleMenuBtn;//更多图标
    private SongItemCacheFlagView localIconView;//本地在线彩色图标
    /**
     * Sits inside dragView; only re-skinned here, while dragView's visibility is what binds
     * change.
     */
    private SkinBasicTransIconBtn dragHandleIcon;
    /**
     * Lives inside an unnamed RelativeLayout in leftIconContainer. Binds show or hide that parent
     * rather than the checkbox itself.
     */
    private SkinCustomCheckbox checkBox;
    /**
     * Fixed at leftIconWidth by itemHeight; both the add button and the checkbox parent are
     * stacked inside it, and binds show one at a time.
     */
    private RelativeLayout leftIconContainer;
    private View spacer;//占位
    private RelativeLayout dragView;//可以拖拉排序的控件
    private ImageView mvIconView;//列表中mv图标
    private ImageView musicFlagIcon;//音乐标志
    //列表中正在播放的indicator，用来定位当前音乐
    private ImageView indicator;
    private TextView songNameView;//歌曲名 textview
    private TextView singerNameView;//歌手名 textview
    private ImageView cloudIcon;//云盘标识
    private RoundedImageView albumIcon;
    //标签图标
    private ImageView tagIcon;
    private SongItemImageView mvIcon;//MV图标
    //付费标识
    private ImageView musicfeesChargeView;
    private PlayIconView playIconView;
    private int horizontalPadding;
    private int itemHeight;
    private int leftIconWidth;//左边icon的宽度
    /**
     * RelativeLayout whose children point at each other by id (btn_toggle_menu,
     * audio_item_mv_icon, drag_handle, change_group_item, music_cloud_uploaded_hint) through
     * LEFT_OF rules.
     */
    private RelativeLayout actionContainer;
    /**
     * Add button in the left slot; hidden in edit mode, when the checkbox parent takes its place.
     */
    private SongItemImageView insetPlayIcon;
    /**
     * Two-line text block. Its RelativeLayout.LayoutParams object is edited in place by binds and
     * setters to change its right anchor and margin.
     */
    private LinearLayout songItemContent;
    private LinearLayout uploadButton;
    private SkinDrawableTextViewBtn uploadTextButton;
    private View dividerView;//分割线
    private boolean showDivider;//是否显示分割线
    //当前条目类型
    private int currentType = 0;
    private boolean musicCloudFileCheckLocalIcon;
    /**
     * Read by bindMusicForUi: true shows the track name plus album, shows the drag handle in edit
     * mode and selects the checkbox by song id instead of position.
     */
    private boolean showExtraInfo;
    private ImageView qualityIcon;//音质图标
    /**
     * Null until setCurIsPlaying or setCanUseNetService runs; applySkin skips recoloring while it
     * is null.
     */
    private SkinColorType songNameColorRole;
    private SkinColorType singerNameColorRole;

    /**
     * Album cover at the far left, hidden by default and toggled by setAlbumIconVisible.
     */
    private RoundedImageView mRoundedImageView;

    /**
     * Right-aligned hint text shown by setUploadedHint; the song text can be anchored to its left.
     */
    private TextView uploadedHintTv;
    /**
     * Shown by setChangeGroupVisible, which also moves the song text anchor onto it.
     */
    private SkinCustomImageView changeGroupBtn;

    public MusicCloudLocalItem(Context context) {
        this(context, null);
    }

    /**
     * The pixel sizes are computed before initViews because the layout code there reads
     * leftIconWidth and itemHeight.
     */
    public MusicCloudLocalItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // Converted from dp with the application context. At a density of 2, 15 dp is about 30 px,
        // 60 dp about 120 px and 45 dp about 90 px.
        horizontalPadding = DisplayUtils.dip2px(KGCommonApplication.getContext(), 15);
        itemHeight = DisplayUtils.dip2px(KGCommonApplication.getContext(), 60);
        leftIconWidth = DisplayUtils.dip2px(KGCommonApplication.getContext(), 45);

        // In debug builds, the time spent building the view tree is logged in milliseconds.
        long stage1 = System.currentTimeMillis();
        initViews(context);
        if (DebugLog.isDebug) {
            long stage2 = System.currentTimeMillis();
            DebugLog.e("MusicCloudLocalItem", "create MusicCloudLocalItem dynamic" + (stage2 - stage1));
        }
    }

    /**
     * 设置是否云盘音乐
     */
    public void setIsCloudMusic(boolean isCloudMusic) {
        // The cast works because cloudIcon was added to the LinearLayout secondlineBox. Shown, it
        // wraps its drawable and is tinted with the BASIC_WIDGET skin color; hidden, it gets a
        // fixed 12 dp width and is GONE, so it takes no room in the second line.
        LinearLayout.LayoutParams layoutParams = (LayoutParams) cloudIcon.getLayoutParams();

        if (isCloudMusic) {
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            cloudIcon.setLayoutParams(layoutParams);
            cloudIcon.setColorFilter(SkinEngine.getInstance().createTintFilter(SkinEngine.getInstance().getColorByType(SkinColorType.BASIC_WIDGET)));
            cloudIcon.setVisibility(View.VISIBLE);
        } else {
            layoutParams.width = DeviceUtils.dpToPx(context, 12);
            layoutParams.width = DeviceUtils.dpToPx(context, 12);
            cloudIcon.setLayoutParams(layoutParams);
            cloudIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Children are added to this horizontal LinearLayout in on-screen order: cover, playing bar,
     * left slot, spacer, then actionContainer, which takes the rest of the width.
     */
    private void initViews(Context mContext) {
        int primaryColor = SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET);
        setOrientation(HORIZONTAL);
        /*add album cover*/
        mRoundedImageView = new RoundedImageView(context);
        mRoundedImageView.setImageResource(R.drawable.viper_player_album_default_bg);
        mRoundedImageView.setCornerRadius(DisplayUtils.dip2px(context, 6.0f));
        // The LinearLayout turns these params into its own margin params, so the cover takes 15 +
        // 50 + 15 = 80 dp of row width when it is visible.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DisplayUtils.dip2px(context, 50.0f), DisplayUtils.dip2px(context, 50.0f));
        layoutParams.leftMargin = DisplayUtils.dip2px(context, 15.0f);
        layoutParams.rightMargin = DisplayUtils.dip2px(context, 15.0f);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(mRoundedImageView, layoutParams);
        mRoundedImageView.setVisibility(View.GONE);

        // A 4 by 48 dp bar in the COMMON_WIDGET color. setCurIsPlaying shows it only for the
        // current song, and applySkin repaints it.
        indicator = new ImageView(mContext);
        indicator.setBackgroundColor(primaryColor);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtils.dip2px(mContext, 4),
                DisplayUtils.dip2px(mContext, 48));
        params.gravity = Gravity.CENTER_VERTICAL;
        addView(indicator, params);

        leftIconContainer = new RelativeLayout(mContext);
        params = new LinearLayout.LayoutParams(leftIconWidth, itemHeight);
        addView(leftIconContainer, params);

        // Clickable but not focusable, so it does not take focus away from the list row it sits
        // in. Its 15 dp side padding widens the touch area.
        insetPlayIcon = new SongItemImageView(mContext);
        insetPlayIcon.setBackgroundColor(Color.TRANSPARENT);
        insetPlayIcon.setClickable(true);
        insetPlayIcon.setFocusable(false);
        insetPlayIcon.setFocusableInTouchMode(false);
        insetPlayIcon.setScaleType(ImageView.ScaleType.CENTER);
        insetPlayIcon.setImageResource(R.drawable.viper_special_list_add_icon);
        insetPlayIcon.setPadding(horizontalPadding, 0, horizontalPadding, 0);

        /**在RelativeLayout中把图标相对于其父控件居中*/
        RelativeLayout.LayoutParams relaParam2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        relaParam2.addRule(RelativeLayout.CENTER_IN_PARENT);
        leftIconContainer.addView(insetPlayIcon, relaParam2);

        //进入编辑模式后的组件
        RelativeLayout selectView = new RelativeLayout(mContext);
        selectView.setVisibility(View.GONE);
        relaParam2 = new RelativeLayout.LayoutParams(leftIconWidth, itemHeight);
        leftIconContainer.addView(selectView, relaParam2);

        // Not clickable, so taps reach the row. Binds set its checked state from a selection
        // lookup and store the position in its tag.
        checkBox = new SkinCustomCheckbox(mContext);
        checkBox.setId(R.id.checkBox);
        checkBox.setClickable(false);
        checkBox.setFocusable(false);
        checkBox.setFocusableInTouchMode(false);
        checkBox.setGravity(Gravity.CENTER);
        /**在RelativeLayout中把CheckBox相对于其父控件居中*/
        relaParam2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        relaParam2.addRule(RelativeLayout.CENTER_IN_PARENT);
        selectView.addView(checkBox, relaParam2);

        //分隔符
        spacer = new Space(mContext);
        spacer.setVisibility(View.GONE);
        params = new LayoutParams(DisplayUtils.dip2px(mContext, 13), ViewGroup.LayoutParams.MATCH_PARENT);
        addView(spacer, params);


        // MATCH_PARENT after the earlier children lets it fill whatever width the cover, bar and
        // left slot leave over.
        actionContainer = new RelativeLayout(mContext);
        params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(actionContainer, params);

        songItemContent = new LinearLayout(mContext);
        songItemContent.setGravity(Gravity.CENTER_VERTICAL);//添加这个才能让右边垂直居中
        songItemContent.setOrientation(LinearLayout.VERTICAL);
        // Starts anchored LEFT_OF the more-menu button. Binds and setters later switch this anchor
        // to the MV icon, drag handle, change-group button or uploaded hint.
        relaParam2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
        relaParam2.addRule(RelativeLayout.CENTER_VERTICAL);
        // When the LEFT_OF anchor is GONE and leads to no visible view, RelativeLayout uses its
        // own right edge instead, so the text then reaches the container's edge.
        relaParam2.alignWithParent = true;
        // RelativeLayout resolves ids when it measures, so this rule can name btn_toggle_menu
        // before that button is added.
        relaParam2.addRule(RelativeLayout.LEFT_OF, R.id.btn_toggle_menu);
        // -1 equals RelativeLayout.TRUE, so this sets the same vertical centering rule as the
        // earlier addRule call.
        relaParam2.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        actionContainer.addView(songItemContent, relaParam2);

        // A RelativeLayout lets the badge strip sit on top of the right end of the song name.
        RelativeLayout songNameRl = new RelativeLayout(mContext);

        songNameRl.setGravity(Gravity.CENTER_VERTICAL);
        params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        songItemContent.addView(songNameRl, params);

        //歌曲名
        songNameView = new TextView(mContext);
        songNameView.setId(R.id.song_name);
        songNameView.setSingleLine(true);
        songNameView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        // This 20 dp right padding is only the starting value. bindMusicForUi resets it from the
        // visible badges, and the other binds set it to 0.
        songNameView.setPadding(0, 0, DisplayUtils.dip2px(mContext, 20), 0);
        songNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.d1_textsize_32px));
        songNameView.setGravity(Gravity.CENTER_VERTICAL);
        // Together with single line and middle ellipsis, text longer than 12 ems is cut in the
        // middle, not at the end.
        songNameView.setMaxEms(12);
        songNameView.setCompoundDrawablePadding(DisplayUtils.dip2px(mContext, 5));

        RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        relParams.addRule(RelativeLayout.CENTER_VERTICAL);
        songNameRl.addView(songNameView, relParams);

        // Aligned to the right edge of song_name, so its badges are drawn over the song name's
        // right padding. That is why the padding grows with the number of visible badges.
        LinearLayout songNameAndchargeRl = new LinearLayout(mContext);
        songNameAndchargeRl.setOrientation(LinearLayout.HORIZONTAL);

        relParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        relParams.addRule(RelativeLayout.CENTER_VERTICAL);
        relParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.song_name);
        songNameRl.addView(songNameAndchargeRl, relParams);

        // 24.5 dp wide; bindMusicForUi sets it GONE in both edit and normal mode.
        musicfeesChargeView = new ImageView(mContext);
        musicfeesChargeView.setVisibility(View.GONE);
        musicfeesChargeView.setImageResource(R.drawable.charge_icon);
        params = new LinearLayout.LayoutParams(DisplayUtils.dip2px(mContext, 24.5f),
                LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;

        songNameAndchargeRl.addView(musicfeesChargeView, params);

        //mv图标
        mvIconView = new ImageView(mContext);
        mvIconView.setVisibility(View.GONE);
        mvIconView.setImageResource(R.drawable.kg_audio_list_mv_tag);
        params = new LinearLayout.LayoutParams(DisplayUtils.dip2px(mContext, 20.5f),
                LayoutParams.WRAP_CONTENT);
        params.setMargins(DisplayUtils.dip2px(mContext, 4), 0, 0, 0);
        params.gravity = Gravity.CENTER_VERTICAL;
        songNameAndchargeRl.addView(mvIconView, params);


        // The second line, 3 dp below the name. From left to right it holds: VIP flag, quality
        // icon, local icon, cloud icon, tag icon, play animation and singer name.
        LinearLayout secondlineBox = new LinearLayout(context);
        secondlineBox.setOrientation(LinearLayout.HORIZONTAL);
        secondlineBox.setGravity(Gravity.CENTER_VERTICAL);
        params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = DeviceUtils.dpToPx(context, 3);
        songItemContent.addView(secondlineBox, params);

        // Each bind method sets this visible when MusicTransParamUtils reports the trans param as
        // enabled for the bound item's fee info.
        musicFlagIcon = new ImageView(mContext);
        musicFlagIcon.setVisibility(View.GONE);
        musicFlagIcon.setImageResource(R.drawable.hw_viper_icon_viptag);
        params = new LinearLayout.LayoutParams(DeviceUtils.dpToPxDefault(12), DeviceUtils.dpToPxDefault(12));
        params.setMargins(0, 0, DisplayUtils.dip2px(mContext, 3), 0);
        params.gravity = Gravity.CENTER_VERTICAL;
        secondlineBox.addView(musicFlagIcon, params);

        // Visible from creation. Of the bind paths, only type 9 in bindMusicForUi changes it, and
        // it sets it GONE.
        qualityIcon = new ImageView(context);
        qualityIcon.setVisibility(View.VISIBLE);
        qualityIcon.setImageResource(R.drawable.hw_viper_icon_hires_x);
        params = new LinearLayout.LayoutParams(DeviceUtils.dpToPxDefault(12), DeviceUtils.dpToPxDefault(12));
        params.setMargins(0, 0, DisplayUtils.dip2px(mContext, 4), 0);
        params.gravity = Gravity.CENTER_VERTICAL;
        secondlineBox.addView(qualityIcon, params);

        //已缓存的在线音乐标志
        localIconView = new SongItemCacheFlagView(mContext);
        localIconView.setVisibility(View.GONE);
        localIconView.setBackgroundResource(R.drawable.kg_ico_download_success);
        params = new LinearLayout.LayoutParams(DisplayUtils.dip2px(mContext, 12),
                DisplayUtils.dip2px(mContext, 12));
        params.setMargins(0, 0, DisplayUtils.dip2px(mContext, 5), 0);
        secondlineBox.addView(localIconView, params);

        //云盘标识
        cloudIcon = new ImageView(context);
        cloudIcon.setVisibility(View.GONE);
        cloudIcon.setImageResource(R.drawable.kg_ic_list_music_cloud);
        params = new LinearLayout.LayoutParams(DisplayUtils.dip2px(mContext, 12), DisplayUtils.dip2px(mContext, 12));
        params.setMargins(0, 0, DisplayUtils.dip2px(mContext, 5), 0);
        secondlineBox.addView(cloudIcon, params);

        //支援其他应用
        tagIcon = new ImageView(context);
        tagIcon.setVisibility(View.GONE);
        tagIcon.setImageResource(R.drawable.kg_ic_search_third_share);
        params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, DisplayUtils.dip2px(mContext, 5), 0);
        secondlineBox.addView(tagIcon, params);

        playIconView = new PlayIconView(context);
        playIconView.setImageResource(R.drawable.play_icon_anim);
        playIconView.setVisibility(View.GONE);
        params = new LinearLayout.LayoutParams(DisplayUtils.dip2px(mContext, 12),
                DisplayUtils.dip2px(mContext, 12));
        params.setMargins(0, 0, DisplayUtils.dip2px(mContext, 5), 0);
        secondlineBox.addView(playIconView, params);
        //歌手名
        singerNameView = new TextView(mContext);
        singerNameView.setId(R.id.singer_name);
        singerNameView.setSingleLine(true);
        singerNameView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        singerNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.d1_textsize_27px));
        singerNameView.setGravity(Gravity.CENTER_VERTICAL);
        singerNameView.setMaxEms(12);
        singerNameView.setCompoundDrawablePadding(DisplayUtils.dip2px(mContext, 5));

        params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        secondlineBox.addView(singerNameView, params);

        // Outside edit mode, songItemContent is anchored LEFT_OF this id. While this icon is GONE,
        // RelativeLayout follows the icon's own LEFT_OF rule, so the text still stops at the
        // more-menu button.
        mvIcon = new SongItemImageView(mContext);
        mvIcon.setId(R.id.audio_item_mv_icon);
        mvIcon.setVisibility(View.GONE);
        mvIcon.setImageResource(R.drawable.kg_mv_item_list_play_icon);
        mvIcon.setPadding(DisplayUtils.dip2px(mContext, 18), 0, 0, 0);
        mvIcon.setScaleType(ScaleType.CENTER);
        mvIcon.setBackgroundColor(Color.TRANSPARENT);
        relParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, DisplayUtils.dip2px(mContext, 55));
        relParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        relParams.addRule(RelativeLayout.LEFT_OF, R.id.btn_toggle_menu);
        actionContainer.addView(mvIcon, relParams);


        // Fixed at the right edge with 18 dp padding on each side and a 55 dp height. It is the
        // default anchor for the song text.
        toggleMenuBtn = new SongItemToggleBtn(mContext);
        toggleMenuBtn.setId(R.id.btn_toggle_menu);
        toggleMenuBtn.setBackgroundColor(Color.TRANSPARENT);
        toggleMenuBtn.setClickable(true);
        toggleMenuBtn.setScaleType(ScaleType.CENTER);
        toggleMenuBtn.setFocusable(false);
        toggleMenuBtn.setFocusableInTouchMode(false);
        toggleMenuBtn.setPadding(DisplayUtils.dip2px(mContext, 18), 0, DisplayUtils.dip2px(mContext, 18), 0);
        toggleMenuBtn.setImageResource(R.drawable.kg_item_ic_btn_more_menu);
        relParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, DisplayUtils.dip2px(mContext, 55));
        relParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        actionContainer.addView(toggleMenuBtn, relParams);

        // Starts INVISIBLE rather than GONE, so it keeps its slot, and text anchored LEFT_OF
        // drag_handle keeps the same right edge whether the handle is shown or not.
        dragView = new RelativeLayout(context);
        dragView.setId(R.id.drag_handle);
        dragView.setPadding(DisplayUtils.dip2px(context, 13), 0, DisplayUtils.dip2px(context, 13), 0);
        dragView.setVisibility(View.INVISIBLE);
        dragView.setGravity(Gravity.CENTER);
        relParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, DisplayUtils.dip2px(mContext, 55));
        relParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        actionContainer.addView(dragView, relParams);


        // Half-dp line along the container's bottom edge. bindLocalMusic and type 9 toggle it by
        // showDivider, and type 9 also changes its color.
        dividerView = new View(context);
        dividerView.setBackgroundColor(getResources().getColor(R.color.music_cloud_local_item_divider_color));
        dividerView.setVisibility(View.GONE);
        relParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(mContext, .5f));
        relParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        actionContainer.addView(dividerView, relParams);

        dragHandleIcon = new SkinBasicTransIconBtn(context);
        dragHandleIcon.setBackgroundColor(Color.TRANSPARENT);
        dragHandleIcon.setImageResource(R.drawable.drag_list_item_image);
        relParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        dragView.addView(dragHandleIcon, relParams);

        // The text size is a dp value given as pixels, so it scales with screen density but not
        // with the user's font scale: 12 dp at density 2 gives 24 px.
        uploadedHintTv = new TextView(context);
        uploadedHintTv.setId(R.id.music_cloud_uploaded_hint);
        uploadedHintTv.setVisibility(View.GONE);
        uploadedHintTv.setAlpha(0.5f);
        uploadedHintTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dip2px(context, 12));
        uploadedHintTv.setGravity(Gravity.CENTER_VERTICAL);
        relParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, itemHeight);
        relParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        actionContainer.addView(uploadedHintTv, relParams);

        //换组
        changeGroupBtn = new SkinCustomImageView(context);
        changeGroupBtn.setId(R.id.change_group_item);
        changeGroupBtn.setVisibility(View.GONE);
        changeGroupBtn.setPadding(DisplayUtils.dip2px(context, 18), 0, DisplayUtils.dip2px(context, 18), 0);
        changeGroupBtn.setImageResource(R.drawable.magic_eye_group_change_icon);
        relParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, DisplayUtils.dip2px(context, 55));
        relParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        actionContainer.addView(changeGroupBtn, relParams);
    }

    /**
     * Callers can read the checked state from it, but show or hide its parent, the edit-mode
     * select view, as the bind methods do.
     */
    public SkinCustomCheckbox getCheckBox() {
        return checkBox;
    }

    public RelativeLayout getLeftIconContainer() {
        return leftIconContainer;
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
        return musicFlagIcon;
    }

    public View getTagIconView() {
        return tagIcon;
    }

    /**
     * Returns the drag_handle container, not the icon inside it; its visibility is what binds and
     * songItemContent anchors depend on.
     */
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
     * Stores the color roles for applySkin and sets fixed resource colors for now. Only the
     * playing branch resets alpha to 1, so a dimmed row stays dimmed after a call with false until
     * the caller sets alpha.
     */
    public void setCurIsPlaying(boolean playing) {
        if (playing) {
            // The playing bar tells the user which row is the current song.
            indicator.setVisibility(View.VISIBLE);
            songNameColorRole = SkinColorType.HEADLINE_TEXT;
            singerNameColorRole = SkinColorType.HEADLINE_TEXT;
            songNameView.setTextColor(getResources().getColor(R.color.viper_queue_song_name_select_color));
            singerNameView.setTextColor(getResources().getColor(R.color.viper_queue_singer_name_select_color));

            songNameView.setAlpha(1f);
            singerNameView.setAlpha(1f);
        } else {
            indicator.setVisibility(View.GONE);
            songNameColorRole = SkinColorType.PRIMARY_TEXT;
            singerNameColorRole = SkinColorType.SECONDARY_TEXT;
            songNameView.setTextColor(getResources().getColor(R.color.viper_queue_song_name_unselect_color));
            singerNameView.setTextColor(getResources().getColor(R.color.viper_queue_singer_name_unselect_color));
        }
    }

    //设置换组按钮是否可见
    public void setChangeGroupVisible(boolean isVisible) {
        // The existing params are edited without calling setLayoutParams, so the new anchor and
        // margin take effect on the next layout pass.
        RelativeLayout.LayoutParams relaParam1 = (RelativeLayout.LayoutParams) songItemContent.getLayoutParams();
        if (isVisible) {
            changeGroupBtn.setVisibility(View.VISIBLE);
            changeGroupBtn.setSkinColorType(SkinColorType.BASIC_WIDGET);
            // Next to the change-group button, no right margin is needed; against the more-menu
            // button, an 18 dp margin keeps the text clear of it.
            relaParam1.addRule(RelativeLayout.LEFT_OF, R.id.change_group_item);
            relaParam1.setMargins(0, 0, 0, 0);
        } else {
            changeGroupBtn.setVisibility(View.GONE);
            relaParam1.addRule(RelativeLayout.LEFT_OF, R.id.btn_toggle_menu);
            relaParam1.setMargins(0, 0, DisplayUtils.dip2px(context, 18), 0);
        }
    }

    public ImageView getChangeGroupBtn() {
        return changeGroupBtn;
    }

    /**
     * Always resets the roles to primary and secondary text. Only when canUse is false are the
     * texts recolored, with those skin colors at 0.3 alpha; true leaves the current colors until
     * applySkin runs.
     */
    public void setCanUseNetService(boolean canUse) {
        songNameColorRole = SkinColorType.PRIMARY_TEXT;
        singerNameColorRole = SkinColorType.SECONDARY_TEXT;

        if (!canUse) {
            songNameView.setTextColor(ColorUtils.withAlpha(SkinEngine.getInstance().getColorByType(songNameColorRole),
                    0.3f));
            singerNameView.setTextColor(ColorUtils.withAlpha(SkinEngine.getInstance().getColorByType(singerNameColorRole),
                    0.3f));
            // Alpha goes back to 1 so the 0.3 alpha in the color is not multiplied by a view-level
            // dim set by an earlier bind.
            getSongNameView().setAlpha(1f);
            getSingerNameView().setAlpha(1f);
        }
    }

    /**
     * Type codes: 1 and 7 are LocalMusic, 2 is DownloadTask, 3, 5, 8 and 9 are KGMusicForUI, 4 is
     * KGFileForUI and 6 is MusicCloudFile. The object must match its code or the cast throws
     * ClassCastException. Any other code only updates currentType and changes no view.
     */
    public void bindItem(Object object, int type) {
        // The start time is taken for the debug logs written after some of the binds.
        long stage1 = System.currentTimeMillis();
        currentType = type;
        switch (type) {
            case 1: {
                bindLocalMusic((LocalMusic) object, false);
                if (DebugLog.isDebug) {
                    long stage2 = System.currentTimeMillis();
                    DebugLog.e("localmusic songitem getview", "本地音乐列表getView时间:" + (stage2 - stage1));
                }
                break;
            }
            case 2: {
                bindDownloadTask((DownloadTask) object);
                if (DebugLog.isDebug) {
                    long stage2 = System.currentTimeMillis();
                    DebugLog.e("download songitem getview", "下载管理列表getView时间:" + (stage2 - stage1));
                }
                break;
            }
            case 3:
            case 5:
            case 8:
            {
                // The type is passed through because bindMusicForUi treats codes 3, 5 and 9
                // differently, while 8 takes the plain path.
                bindMusicForUi((KGMusicForUI) object, type);
                if (DebugLog.isDebug) {
                    long stage2 = System.currentTimeMillis();
                    DebugLog.e("cloud songitem getview", "歌单列表getView时间:" + (stage2 - stage1));
                }
                break;
            }
            case 4: {
                bindFileForUi((KGFileForUI) object);
                if (DebugLog.isDebug) {
                    long stage2 = System.currentTimeMillis();
                    DebugLog.e("history songitem getview", "最近播放列表getView时间:" + (stage2 - stage1));
                }
                break;
            }
            case 6: {
                bindCloudFile((MusicCloudFile) object);
                break;
            }
            case 7: {
                // Same as type 1, except that edit-mode selection is looked up by object in
                // LocalMusicEditModeManager instead of by position.
                bindLocalMusic((LocalMusic) object, true);
                if (DebugLog.isDebug) {
                    long stage2 = System.currentTimeMillis();
                    DebugLog.e("localmusic songitem getview", "本地音乐列表getView时间:" + (stage2 - stage1));
                }
                break;
            }
            case 9: {
                bindMusicForUi((KGMusicForUI) object, type);
                break;
            }
            default:
                break;
        }
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setShowCheckBoxInEditMode(boolean showCheckBoxInEditMode) {
        this.showCheckBoxInEditMode = showCheckBoxInEditMode;
    }

    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
    }

    public void setAudioSelectedPos(int selected) {
        this.audioSelectedPos = selected;
    }

    /**
     * Must be called before bindItem for a download row, because bindDownloadTask reads this file
     * to decide whether the row is playing.
     */
    public void setDownloadMrgParam(KGFile downloadFile) {
        this.downloadFile = downloadFile;
    }

    public LinearLayout getSongItemContent() {
        return songItemContent;
    }

    /**
     * Sets texts, edit-mode layout, checkbox state and enabled state for a local song. It does not
     * touch the playing bar, cloud icon or alpha, so those keep whatever an earlier bind left.
     */
    private void bindLocalMusic(LocalMusic lm, boolean useSingleMode) {
        getToggleMenuBtn().setTag(Integer.valueOf(audioSelectedPos));
        getInsetPlayIcon().setTag(R.id.audio_list_adapter_position, Integer.valueOf(audioSelectedPos));
        // Local rows always hide the downloaded badge.
        hideLocalIcon();
        getSongNameView().setText(lm.getFileInfo().getSongName());
        getSingerNameView().setText(lm.getFileInfo().getSingerName());
        RelativeLayout.LayoutParams relaParam1 = (RelativeLayout.LayoutParams) songItemContent.getLayoutParams();
        isAvailable = lm.isPlayable();
        if (editMode) {
            // Example: with listMode 6 and dragEnabled true, the handle shows and the text ends at
            // it with no margin; with any other listMode, the handle is GONE and the text keeps an
            // 18 dp right margin.
            if (dragEnabled && listMode == 6) {
                getDragView().setVisibility(View.VISIBLE);

                relaParam1.setMargins(0, 0, 0, 0);
                relaParam1.addRule(RelativeLayout.LEFT_OF, R.id.drag_handle);
                songItemContent.setLayoutParams(relaParam1);

            } else {
                getDragView().setVisibility(View.GONE);

                relaParam1.setMargins(0, 0, DisplayUtils.dip2px(getContext(), 18), 0);
                songItemContent.setLayoutParams(relaParam1);
            }

            getToggleMenuBtn().setVisibility(View.GONE);
            getInsetPlayIcon().setVisibility(View.GONE);
            ((View) getCheckBox().getParent()).setVisibility(View.VISIBLE);

            if (useSingleMode) {
                getCheckBox().setChecked(LocalMusicEditModeManager.getInstance().isSelected(lm));
            } else {
                getCheckBox().setChecked(LoginManager.isPositionSelected(Integer.valueOf(audioSelectedPos)));
            }
            getCheckBox().setTag(Integer.valueOf(audioSelectedPos));
            //判段该行数据是否是不可用的
            if (!isAvailable) {
                getCheckBox().setIsNotCheck(true);// CheckBox 设置不可点击
            } else {
                getCheckBox().setIsNotCheck(false);// CheckBox 设置可点击
            }
        } else {

            // Outside edit mode, the text is anchored to the MV icon; since that icon is GONE, it
            // follows through to the more-menu button.
            relaParam1.setMargins(0, 0, 0, 0);
            relaParam1.addRule(RelativeLayout.LEFT_OF, R.id.audio_item_mv_icon);
            songItemContent.setLayoutParams(relaParam1);

            getDragView().setVisibility(View.INVISIBLE);

            getToggleMenuBtn().setVisibility(View.VISIBLE);
            getInsetPlayIcon().setVisibility(View.VISIBLE);
            ((View) getCheckBox().getParent()).setVisibility(View.INVISIBLE);
        }

        //不可用歌曲禁用操作
        if (!isAvailable) {
            getSongNameView().setTextColor(
                    SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_DISABLE_TEXT));
            getSingerNameView().setTextColor(
                    SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_DISABLE_TEXT));
            getToggleMenuBtn().setClickable(false);
            getInsetPlayIcon().setClickable(false);
        } else {
            getToggleMenuBtn().setClickable(true);
            getInsetPlayIcon().setClickable(true);
        }
        //配置左侧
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

        if (MusicTransParamUtils.isTransParamEnabled(MusicFeeInfoConverter.toMusicFeeInfo(lm))) {
            musicFlagIcon.setVisibility(View.VISIBLE);
        } else {
            musicFlagIcon.setVisibility(View.GONE);
        }
    }

    public void setMusicCloudFileCheckLocalIcon(boolean musicCloudFileCheckLocalIcon) {
        this.musicCloudFileCheckLocalIcon = musicCloudFileCheckLocalIcon;
    }

    /**
     * 是否显示专辑封面
     */
    public void setAlbumIconVisible(boolean isVisible) {
        mRoundedImageView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public RoundedImageView getAlbumIcon() {
        return mRoundedImageView;
    }

    /**
     * Sets texts, the playing state and edit-mode layout for a download task. Visibility of the
     * add and menu buttons is set three times; the last assignment in the edit branches is the one
     * that counts.
     */
    private void bindDownloadTask(DownloadTask task) {
        getInsetPlayIcon().setVisibility(View.VISIBLE);
        getToggleMenuBtn().setTag(Integer.valueOf(audioSelectedPos));
        getInsetPlayIcon().setTag(Integer.valueOf(audioSelectedPos));

        getSongNameView().setText(task.getSongName());
        getSingerNameView().setText(task.getSingerName());

        // In edit mode these values are overwritten below with GONE for both buttons.
        getToggleMenuBtn().setVisibility(editMode ? View.GONE : View.VISIBLE);
        getInsetPlayIcon().setVisibility(editMode ? View.INVISIBLE : View.VISIBLE);
        // Depends on downloadFile from setDownloadMrgParam, not on the task passed in.
        if (PlaybackServiceUtil.isCurrentSong(downloadFile))
            setCurIsPlaying(true);
        else
            setCurIsPlaying(false);

        // Only the right margin changes here; the LEFT_OF anchor stays as the previous bind or
        // setter left it.
        RelativeLayout.LayoutParams relaParam = (RelativeLayout.LayoutParams) songItemContent.getLayoutParams();
        if (editMode) {
            relaParam.setMargins(0, 0, DisplayUtils.dip2px(getContext(), 18), 0);
            songItemContent.setLayoutParams(relaParam);

            getMvIconView().setVisibility(View.GONE);
            getSongNameView().setPadding(0, 0, 0, 0);
            getToggleMenuBtn().setVisibility(View.GONE);
            getInsetPlayIcon().setVisibility(View.GONE);
            ((View) getCheckBox().getParent()).setVisibility(View.VISIBLE);
            // Download rows are selected by task id, so the selection follows the task even if its
            // position changes.
            getCheckBox().setChecked(LoginManager.isIdSelected(Long.valueOf(task.getTaskId())));
            getCheckBox().setTag(Integer.valueOf(audioSelectedPos));

        } else {

            relaParam.setMargins(0, 0, 0, 0);
            songItemContent.setLayoutParams(relaParam);

            getMvIconView().setVisibility(View.GONE);
            getSongNameView().setPadding(0, 0, 0, 0);
            getToggleMenuBtn().setVisibility(View.VISIBLE);
            getInsetPlayIcon().setVisibility(View.VISIBLE);
            ((View) getCheckBox().getParent()).setVisibility(View.GONE);

        }
        if (MusicTransParamUtils.isTransParamEnabled(MusicFeeInfoConverter.toMusicFeeInfo(task))) {
            musicFlagIcon.setVisibility(View.VISIBLE);
        } else {
            musicFlagIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the playing state, badges, texts and edit-mode layout for a file entry. Like
     * bindDownloadTask, it changes the right margin but not the LEFT_OF anchor of the text.
     */
    private void bindFileForUi(KGFileForUI ui) {
        String fileName = ui.getKGFile().getHashValue();
        // A null or empty hash is passed as "" so the playback check always gets a non-null hash.
        // The display name and mix id still take part in the match.
        if (PlaybackServiceUtil.isCurrentSong(TextUtils.isEmpty(fileName) ? "" : fileName, ui.getKGFile().getDisplayName(), ui.getKGFile().getMixId())) {
            setCurIsPlaying(true);
        } else {
            setCurIsPlaying(false);
        }

        // A downloaded file shows the download-success badge in the second line.
        if (ui.isDownloaded()) {
            showLocalIcon();
        } else {
            hideLocalIcon();
        }

        // Clears any drawables left on the song name by earlier use of this row.
        getSongNameView().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        // The cloud badge depends on the music cloud manager knowing the file by id or by hash.
        setIsCloudMusic(MusicCloudManager.getInstance().isCloudMusicByIdOrPath(ui.getKGFile().getFileId(), ui.getKGFile().getHashValue()));

        getMvIconView().setVisibility(View.GONE);
        getSongNameView().setPadding(0, 0, 0, 0);

        getSongNameView().setText(ui.getKGFile().getSongName());
        getSingerNameView().setText(ui.getKGFile().getSingerName());

        getToggleMenuBtn().setTag(Integer.valueOf(audioSelectedPos));
        getInsetPlayIcon().setTag(R.id.audio_list_adapter_position, Integer.valueOf(audioSelectedPos));

        RelativeLayout.LayoutParams relaParam3 = (RelativeLayout.LayoutParams) songItemContent.getLayoutParams();
        if (editMode) {
            getInsetPlayIcon().setVisibility(View.GONE);
            ((View) getCheckBox().getParent()).setVisibility(View.VISIBLE);

            // Selected by adapter position, and the position is also stored in the checkbox tag so
            // a click handler can read it.
            getCheckBox().setChecked(LoginManager.isPositionSelected(Integer.valueOf(audioSelectedPos)));
            getCheckBox().setTag(Integer.valueOf(audioSelectedPos));
            getToggleMenuBtn().setVisibility(View.GONE);

            relaParam3.setMargins(0, 0, DisplayUtils.dip2px(getContext(), 18), 0);
            songItemContent.setLayoutParams(relaParam3);

        } else {

            getInsetPlayIcon().setVisibility(View.VISIBLE);
            ((View) getCheckBox().getParent()).setVisibility(View.GONE);

            getToggleMenuBtn().setVisibility(View.VISIBLE);

            relaParam3.setMargins(0, 0, 0, 0);
            songItemContent.setLayoutParams(relaParam3);
        }

        if (MusicTransParamUtils.isTransParamEnabled(MusicFeeInfoConverter.toMusicFeeInfo(ui))) {
            musicFlagIcon.setVisibility(View.VISIBLE);
        } else {
            musicFlagIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Binds a file from the music cloud: it is always marked as cloud music, and the downloaded
     * badge follows the file's own flag.
     */
    private void bindCloudFile(MusicCloudFile file) {
        TextUtils.isEmpty(file.getHashValue());
        if (PlaybackServiceUtil.isCurrentSong(file)) {
            setCurIsPlaying(true);
        } else {
            setCurIsPlaying(false);
        }

        // setCurIsPlaying(false) leaves alpha alone, so it is reset here to undo dimming left by
        // an earlier bind on this reused row.
        getSongNameView().setAlpha(1f);
        getSingerNameView().setAlpha(1f);

        // Every item of this type gets the cloud badge, with no lookup.
        setIsCloudMusic(true);

        if (file.isDownloaded()) {
            showLocalIcon();
        } else {
            hideLocalIcon();
        }

        getMvIconView().setVisibility(View.GONE);
        getSongNameView().setPadding(0, 0, 0, 0);

        getSongNameView().setText(file.getSongName());
        getSingerNameView().setText(file.getSingerName());

        getToggleMenuBtn().setTag(Integer.valueOf(audioSelectedPos));
        getInsetPlayIcon().setTag(R.id.audio_list_adapter_position, Integer.valueOf(audioSelectedPos));

        // The edit and normal layout steps match bindFileForUi: an 18 dp right margin in edit
        // mode, no margin otherwise, and the anchor unchanged.
        RelativeLayout.LayoutParams relaParam3 = (RelativeLayout.LayoutParams) songItemContent.getLayoutParams();
        if (editMode) {
            getInsetPlayIcon().setVisibility(View.GONE);
            ((View) getCheckBox().getParent()).setVisibility(View.VISIBLE);

            getCheckBox().setChecked(LoginManager.isPositionSelected(Integer.valueOf(audioSelectedPos)));
            getCheckBox().setTag(Integer.valueOf(audioSelectedPos));
            getToggleMenuBtn().setVisibility(View.GONE);

            relaParam3.setMargins(0, 0, DisplayUtils.dip2px(getContext(), 18), 0);
            songItemContent.setLayoutParams(relaParam3);

        } else {

            getInsetPlayIcon().setVisibility(View.VISIBLE);
            ((View) getCheckBox().getParent()).setVisibility(View.GONE);

            getToggleMenuBtn().setVisibility(View.VISIBLE);

            relaParam3.setMargins(0, 0, 0, 0);
            songItemContent.setLayoutParams(relaParam3);
        }

        if (MusicTransParamUtils.isTransParamEnabled(MusicFeeInfoConverter.toMusicFeeInfo(file))) {
            musicFlagIcon.setVisibility(View.VISIBLE);
        } else {
            musicFlagIcon.setVisibility(View.GONE);
        }
    }

    /**
     * 付费受限的歌曲名与歌手名半透明显示
     */
    private void bindMusicForUi(KGMusicForUI ui, int type) {
        // The playing check matches on hash, display name and mix id together.
        boolean isCurrentSong = PlaybackServiceUtil.isCurrentSong(
                ui.getHashValue(),
                ui.getDisplayName(),
                ui.getMixId());
        if (isCurrentSong) {
            setCurIsPlaying(true);
        } else {
            setCurIsPlaying(false);
            // Only non-playing rows are dimmed. A fee song without privilege is dimmed for every
            // type except 5. Type 5 dims it only when it is also not local, not local-only and not
            // known to the cloud. Example: for a type-5 song with loadState 1, localExist is true,
            // so alpha is 1; the same song bound as type 3 gets 0.3.
            boolean hasCloudId = MusicCloudManager.getInstance().isCloudMusicEntity(ui);
            boolean isMediaStoreFreeze = FeeChecker.isFeeSong(ui.getFeeInfo()) &&
                    FeeChecker.isNoPrivilege(ui.getFeeInfo());
            boolean limitFeesFlag = isMediaStoreFreeze;
            if (5 == type) {
                boolean isHalfChargeMusic = FeeChecker.isFeeSong(ui.getFeeInfo()) &&
                        FeeChecker.isNoPrivilege(ui.getFeeInfo());
                boolean localExist = loadState == 1;
                limitFeesFlag = isHalfChargeMusic && !localExist && !isLocalOnly && !hasCloudId;
            }
            getSongNameView().setAlpha(limitFeesFlag ? 0.3f : 1f);
            getSingerNameView().setAlpha(limitFeesFlag ? 0.3f : 1f);
        }

        // A cloud failure count above zero wins over the local state and puts the failure drawable
        // on the local-icon view.
        if (ui.getCloudFailState() > 0) {
            // show cloud failure icon
            getLocalIconView().setBackgroundResource(R.drawable.kg_playlist_cloud_fail);
            getLocalIconView().setVisibility(View.VISIBLE);
        } else if (loadState == 1) {
            // Example: a type-3 row with loadState 1 whose fee info is local-limited hides the
            // badge; with any other type it shows.
            boolean limit = 3 == type && FeeChecker.isLocalLimited(ui.getFeeInfo());

            if (limit) {
                hideLocalIcon();
            } else {
                showLocalIcon();
            }
        } else {
            hideLocalIcon();
        }
        setIsCloudMusic(MusicCloudManager.getInstance().isCloudMusicEntity(ui));
        // Binding clears the cloud info on the bound entity itself, after the cloud badge has been
        // decided.
        ui.setMusicCloudInfo((MusicCloudInfo) null);
        getSongNameView().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

        // With extra info on, the second line reads singer plus " - " plus album, or just the
        // singer when the album name is empty or null.
        if (!showExtraInfo) {
            getSongNameView().setText(ui.getDisplayName());
            getSingerNameView().setText(ui.getSingerName());
        } else {
            getSongNameView().setText(ui.getTrackName());
            String postfix = TextUtils.isEmpty(ui.getAlbumName()) ? "" : " - " + ui.getAlbumName();
            getSingerNameView().setText(ui.getSingerName() + postfix);
        }

        getToggleMenuBtn().setTag(Integer.valueOf(audioSelectedPos));
        // The drag handle only shows in edit mode with extra info; otherwise it stays INVISIBLE so
        // its slot is kept.
        if (editMode && showExtraInfo)
            getDragView().setVisibility(View.VISIBLE);
        else
            getDragView().setVisibility(View.INVISIBLE);
        getInsetPlayIcon().setTag(R.id.audio_list_adapter_position, Integer.valueOf(audioSelectedPos));

        RelativeLayout.LayoutParams relaParam = (RelativeLayout.LayoutParams) songItemContent.getLayoutParams();
        if (editMode) {


            getInsetPlayIcon().setVisibility(View.GONE);
            // In edit mode the text stops at the drag handle, which keeps its slot even when
            // INVISIBLE.
            relaParam.addRule(RelativeLayout.LEFT_OF, R.id.drag_handle);
            songItemContent.setLayoutParams(relaParam);

            ((View) getCheckBox().getParent()).setVisibility(View.VISIBLE);
            // With extra info, selection is keyed by song id; otherwise by adapter position.
            if (showExtraInfo) {
                getCheckBox().setChecked(LoginManager.isIdSelected(Long.valueOf(ui.getSongId())));
            } else {
                getCheckBox().setChecked(LoginManager.isPositionSelected(Integer.valueOf(audioSelectedPos)));
            }
            getCheckBox().setTag(Integer.valueOf(audioSelectedPos));
            getMusicfeesChargeView().setVisibility(View.GONE);
            getToggleMenuBtn().setVisibility(View.GONE);
        } else {


            getInsetPlayIcon().setVisibility(View.VISIBLE);
            ((View) getCheckBox().getParent()).setVisibility(View.INVISIBLE);

            getMusicfeesChargeView().setVisibility(View.GONE);
            getToggleMenuBtn().setVisibility(View.VISIBLE);
            // The anchor goes back to the MV icon; the text then stops at the more-menu button, as
            // for local rows.
            relaParam.addRule(RelativeLayout.LEFT_OF, R.id.audio_item_mv_icon);


            songItemContent.setLayoutParams(relaParam);
        }
        // Type 9 then overrides the earlier steps: no playing look, its own divider color, a fixed
        // right margin, a right-edge rule, and no quality or local badge.
        if (type == 9) {
            setCurIsPlaying(false);
            dividerView.setVisibility(showDivider ? View.VISIBLE : View.GONE);
            dividerView.setBackgroundColor(getResources().getColor(R.color.skin_line));

            RelativeLayout.LayoutParams relaParam1 = (RelativeLayout.LayoutParams) songItemContent.getLayoutParams();
            relaParam1.setMargins(0, 0, (int) getResources().getDimension(R.dimen.textSpecialSize), 0);
            // No bind method in this class removes this rule, so it stays on the shared params
            // once type 9 has been bound.
            relaParam1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            songItemContent.setLayoutParams(relaParam1);

            qualityIcon.setVisibility(View.GONE);
            hideLocalIcon();
        }

        // Reserves room under the badge strip drawn over the name's right end. MV alone (4 + 20.5
        // = 24.5 dp) gets 25 dp, charge alone (24.5 dp) gets 29 dp, both get 54 dp, and none gets
        // 0.
        if (getMusicfeesChargeView().getVisibility() == View.VISIBLE
                && getMvIconView().getVisibility() == View.VISIBLE) {

            getSongNameView().setPadding(0, 0, DeviceUtils.dpToPx(context, 54), 0);

        } else if (getMusicfeesChargeView().getVisibility() != View.VISIBLE
                && getMvIconView().getVisibility() == View.VISIBLE) {

            getSongNameView().setPadding(0, 0, DeviceUtils.dpToPx(context, 25), 0);

        } else if (getMusicfeesChargeView().getVisibility() == View.VISIBLE
                && getMvIconView().getVisibility() != View.VISIBLE) {

            getSongNameView().setPadding(0, 0, DeviceUtils.dpToPx(context, 29), 0);

        } else {

            getSongNameView().setPadding(0, 0, 0, 0);
        }

        // Done last, so even type 9 rows get the flag from the item's fee info.
        if (MusicTransParamUtils.isTransParamEnabled(MusicFeeInfoConverter.toMusicFeeInfo(ui))) {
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
            int primaryColor = SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET);
            indicator.setBackgroundColor(primaryColor);
        }
        if (localIconView != null) {
            localIconView.applySkin();
        }
        if (insetPlayIcon != null) {
            insetPlayIcon.applySkin();
        }
        if (cloudIcon != null) {
            // Re-tints the cloud badge with the SECONDARY_TEXT color, where setIsCloudMusic tints
            // it with BASIC_WIDGET.
            cloudIcon.setColorFilter(SkinEngine.getInstance().createTintFilter(SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT)));
        }
        if (toggleMenuBtn != null) {
            toggleMenuBtn.applySkin();
        }
        if (dragHandleIcon != null) {
            dragHandleIcon.applySkin();
        }
        if (songNameView != null && songNameColorRole != null) {
            songNameView.setTextColor(SkinEngine.getInstance().getColorByType(songNameColorRole));
        }
        if (singerNameView != null && singerNameColorRole != null) {
            singerNameView.setTextColor(SkinEngine.getInstance().getColorByType(singerNameColorRole));
        }
        // The change-group button is re-skinned only while it is shown.
        if (changeGroupBtn != null && changeGroupBtn.getVisibility() == View.VISIBLE) {
            changeGroupBtn.applySkin();
        }
    }

    /**
     * The background is set again because bindMusicForUi may have replaced it with the
     * cloud-failure drawable on this same view.
     */
    private void showLocalIcon() {
        getLocalIconView().setBackgroundResource(R.drawable.kg_ico_download_success);
        getLocalIconView().setVisibility(View.VISIBLE);
    }

    private void hideLocalIcon() {
        getLocalIconView().setVisibility(View.GONE);
    }

    public View getMusicCloudUploadBtn() {
        return uploadButton;
    }

    public SkinDrawableTextViewBtn getMusicCloudUploadTv() {
        return uploadTextButton;
    }

    /**
     * Shows the hint and anchors the text LEFT_OF it, editing the params in place so the change
     * takes effect on the next layout pass. Hiding does not remove that rule; with the hint GONE
     * and alignWithParent set, the text then reaches the container's right edge.
     */
    public void setUploadedHint(boolean showHint, String text) {
        RelativeLayout.LayoutParams relaParam = (RelativeLayout.LayoutParams) songItemContent.getLayoutParams();
        if (showHint) {
            uploadedHintTv.setText(text);
            uploadedHintTv.setVisibility(View.VISIBLE);
            uploadedHintTv.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT));
            // Vertical centering is added again together with the new anchor.
            relaParam.addRule(RelativeLayout.CENTER_VERTICAL);
            relaParam.addRule(RelativeLayout.LEFT_OF, R.id.music_cloud_uploaded_hint);
        } else {
            uploadedHintTv.setVisibility(View.GONE);
        }
    }

    public TextView getUploadedHintTv() {
        return uploadedHintTv;
    }
}
