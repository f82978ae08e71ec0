/*
 * Drives the prompt strip shown during trial playback of a paid song. It fills the prompt and
 * button texts for members and non-members, styles one root view as either a bar or a play-page
 * strip, sends clicks to purchase or membership screens, and reports exposures and clicks with a
 * stat source. Styling waits for bindViews, because updateViewStyle does nothing until a root view
 * exists and restyles only when the mode differs from the last one applied. When the host's
 * PanelShowingChecker says the panel is not showing, the exposure report is held in pendingCheck
 * and retried by refreshIfVisible.
 */
package com.zaltatro.android.app.player.musicpkg;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.framework.musicfees.VipInfoLauncher;
import com.zaltatro.android.app.player.cover.PlayerUtils;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.skinpro.widget.SkinBasicTransIconBtn;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.framework.musicfees.feesmgr.trace.MethodTracer;
import com.zaltatro.framework.musicfees.privilege.MusicTransParamUtils;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.kpi.EasyTraceReporter;
import com.zaltatro.framework.statistics.kpi.entity.KpiEntity;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

/**
 * 试听状态的提示栏部分
 */
public class ListenPromptController {

    /**
     * 试听提示的显示模式
     */
    private @PlayerListenPanel.ListenPanelMode int mode;

    /**
     * Root of the prompt. It takes clicks and gets the background, padding and margins of the
     * chosen style. It stays null until bindViews runs, and while it is null updateViewStyle
     * returns early.
     */
    private View rootView;
    /**
     * barLayout and pageLayout are the two alternative layouts. Each style shows one and sets the
     * other GONE.
     */
    private View barLayout;
    private View pageLayout;

    private TextView playPagePromptText;
    private TextView barPromptText;
    /**
     * The open/buy button text. updateMemberPrice sets it for non-members and leaves it alone for
     * members.
     */
    private TextView openMusicText;

    /**
     * Gets the same color as the button text in each style.
     */
    private SkinBasicTransIconBtn arrowButton;

    /**
     * Hidden for members and shown for non-members, so members see no open button.
     */
    private View openLayout;


    /**
     * Stores the stat source used by both exposure and click reports. The checker is held only
     * weakly; once it is collected, clicks skip onPanelAction and checkAndReport finds no checker
     * and defers the report.
     */
    public void setSourceListener(int souceType,
                                  ListenPromptController.PanelShowingChecker checker) {
        this.statSource = souceType;
        this.listenerRef = new WeakReference<>(checker);
    }

    /**
     * Set by updateMemberPrice. While true, clicks are ignored and checkAndReport reports nothing.
     */
    private boolean isMember;

    /**
     * True when an exposure report was wanted but the panel was not showing. refreshIfVisible
     * retries it while the root is visible and drops it when the root is not.
     */
    private boolean pendingCheck;
    private WeakReference<PanelShowingChecker> listenerRef;

    /**
     * 会员或者付费价格
     */
    public void updateMemberPrice(boolean isMember, int vipPrice) {
        this.isMember = isMember;
        String buttonText = null;
        // Members get a fixed free-trial notice in both prompt texts and no button. Non-members
        // get the price message and a button whose text depends on the trial type; buttonText
        // stays null on the member branch.
        if (isMember) {
            if (playPagePromptText != null) {
                playPagePromptText.setText("该歌曲为会员歌曲，您可限时免费试听");
            }
            if (barPromptText != null) {
                barPromptText.setText("该歌曲为会员歌曲，您可限时免费试听");
            }
            PlayerUtils.hideViews(openLayout);
        } else {
            PlayerUtils.showViews(openLayout);
            int formatTxtId = R.string.fee_player_listen_audition_format_text;
            buttonText = KGApplication.getContext().getString(R.string.fee_player_listen_audition_button_text);
            // A full-listen trans param switches both the format and the button to the
            // album-purchase strings, and the welfare offer is not checked.
            if (MusicTransParamUtils.isFullListen(PlaybackServiceUtil.getMusicTransParam())) {
                formatTxtId = R.string.fee_player_album_listen_audition_format_text;
                buttonText = KGApplication.getContext().getString(R.string.fee_player_album_listen_audition_button_text);
            } else {
                int iOpenVip = UserVipHelper.getUserHadWelfare();
                int iOpenVipPrice = UserVipHelper.getWelfarePrice();
                // The first-open offer replaces the default button text only when
                // getUserHadWelfare returns 0 and the welfare price is nonzero. For example, 0 and
                // 6 give "首开6元", while a price of 0 keeps the default text.
                if (iOpenVip == 0 && iOpenVipPrice != 0) {
                    buttonText = "首开" + iOpenVipPrice + "元";
                }
            }

            if (playPagePromptText != null) {
                // Both prompt texts use the same format string, with vipPrice as its argument.
                playPagePromptText.setText(KGApplication.getContext().getString(formatTxtId, vipPrice));
            }
            if (barPromptText != null) {
                barPromptText.setText(KGApplication.getContext().getString(formatTxtId, vipPrice));
            }
            if (openMusicText != null) {
                openMusicText.setText(buttonText);
            }
        }

    }

    /**
     * Uses whatever song the playback service holds at the moment of the report.
     */
    private String currentSongStatKey() {
        return buildStatKey(PlaybackServiceUtil.getCurrentWrapper());
    }

    /**
     * Null when there is no wrapper or it has no song info, so the report then carries a null key.
     */
    private String buildStatKey(KGMusicWrapper wrapper) {
        return (wrapper != null && wrapper.hasSongInfo()) ?
                KpiEntity.buildStatKey(wrapper.getSongKey(), wrapper.getSongExtraKey()) : null;
    }

    /*
    绑定相关的View
     */
    public void bindViews(View root) {
        rootView = root;
        playPagePromptText = root.findViewById(R.id.kg_play_music_pkg_song_prompt);
        playPagePromptText.setSelected(true);//跑马灯效果
        barPromptText = root.findViewById(R.id.viper_listen_bar_song_prompt);
        barPromptText.setSelected(true);//跑马灯效果
        barLayout = root.findViewById(R.id.viper_listen_bar_layout);
        // Both layouts start GONE. Only the style applied through updateViewStyle makes one of
        // them visible.
        barLayout.setVisibility(View.GONE);
        pageLayout = root.findViewById(R.id.viper_listen_page_layout);
        pageLayout.setVisibility(View.GONE);

        openMusicText = root.findViewById(R.id.kg_play_music_pkg_song_open_music);
        arrowButton = root.findViewById(R.id.kg_play_music_pkg_song_open_music_arrow);
        openLayout = root.findViewById(R.id.kg_play_music_pkg_song_open_layout);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isMember) {
                    /* 会员歌曲点击不响应 */
                    return;
                }

                // Full-listen songs set a charge source path naming the page or bar mode. They
                // then post a PlaybackHelper for the current song on the default EventBus.
                if (MusicTransParamUtils.isFullListen(PlaybackServiceUtil.getMusicTransParam())) {
                    if(getMode() == PlayerListenPanel.LISTEN_PANEL_MODE_PLAY_PAGE){
                        UserVipHelper.setChargeSourcePath("播放页-购买专辑");
                    }else{
                        UserVipHelper.setChargeSourcePath("播放bar-购买专辑");
                    }
                    PlaybackHelper playbackHelper = new PlaybackHelper(PlaybackServiceUtil.getCurrentWrapper());
                    EventBus.getDefault().post(playbackHelper);

                } else {

                    // The coupon route applies only in play-page mode. In bar mode a click always
                    // opens the music fees purchase page.
                    if (getMode() == PlayerListenPanel.LISTEN_PANEL_MODE_PLAY_PAGE &&
                            com.zaltatro.framework.setting.preferences.SettingPreferences.getInstance().hasCoupon()) {
                        // 有优惠券时，进入开通页面
                        VipInfoLauncher.startVipInfoWithExtContent(v.getContext(), 0, 1, "", 60, "coupon");
                    } else {
                        NavigationUtils.openMusicFeesPurchase(v.getContext());
                    }

                }
                // Every click that gets past the member check is reported with false as the first
                // argument (exposures pass true), whichever branch ran. It is then forwarded to
                // the host's onPanelAction.
                EasyTraceReporter.reportEvent(false, statSource, currentSongStatKey());
                PanelShowingChecker checker = listenerRef != null ? listenerRef.get() : null;
                if (checker != null) {
                    checker.onPanelAction();
                }
            }
        });
        // With mode still 0 it equals appliedMode 0, so this is a no-op; a mode set by an earlier
        // setMode call is applied here.
        updateViewStyle();
    }


    /**
     * 设置显示模式，针对不同的使用场景
     */
    public void setMode(@PlayerListenPanel.ListenPanelMode int mode) {
        // If called before bindViews, the mode is not marked applied, so bindViews applies the
        // style later.
        this.mode = mode;
        updateViewStyle();
    }

    /**
     * Sets the button text directly. A later updateMemberPrice for a non-member replaces it.
     */
    public void setButtonText(String buttonStr) {
        if (openMusicText != null) {
            openMusicText.setText(buttonStr);
        }
    }

    public int getMode() {
        return mode;
    }

    /**
     * The last mode that was styled. It starts at 0, which matches neither mode constant (1 and
     * 2), so the first real mode is always styled.
     */
    private int appliedMode;

    /**
     * Any mode other than the two constants is still recorded as applied but changes no view.
     */
    public void updateViewStyle() {
        if (rootView == null || appliedMode == mode) {//没有改变提示模式，不需要进行重复设置
            return;
        }
        appliedMode = mode;
        if (DebugLog.enabled) {
            DebugLog.debug("PlayerListenPanel","updateViewStyle mode:" + mode);
        }
        switch (mode) {
            case PlayerListenPanel.LISTEN_PANEL_MODE_BAR:
                setupBarStyle();
                break;
            case PlayerListenPanel.LISTEN_PANEL_MODE_PLAY_PAGE:
                setupPlayPageStyle();
                break;
            default:
                break;
        }
    }

    private void setupPlayPageStyle() {
        if (DebugLog.enabled) {
            DebugLog.debug("PlayerListenPanel","setupPlayPageStyle");
        }
        if (rootView == null) {
            return;
        }

        barLayout.setVisibility(View.GONE);
        pageLayout.setVisibility(View.VISIBLE);


        // The play-page style draws its own rounded, filled background from the 28px radius and
        // its background color.
        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setCornerRadius(rootView.getResources().getDimensionPixelOffset(R.dimen.hw_28px_height));
        backgroundDrawable.setColor(rootView.getResources().getColor(R.color.viper_listen_prompt_playpagebar_bg));

        int txtColor = rootView.getResources().getColor(R.color.viper_listen_prompt_playpagebar_tv_text);
        int btnColor = rootView.getResources().getColor(R.color.viper_listen_prompt_playpage_btn_text);

        rootView.setBackground(backgroundDrawable);
        playPagePromptText.setTextColor(txtColor);
        openMusicText.setTextColor(btnColor);
        arrowButton.setSkinColor(btnColor);

        int paddingLeft = rootView.getResources().getDimensionPixelOffset(R.dimen.hw_30px_height);
        int paddingRight = rootView.getResources().getDimensionPixelOffset(R.dimen.hw_87px_height);
        // Horizontal padding is the 30px dimension on both sides. The value held in paddingRight
        // (the 87px dimension) becomes equal left and right margins.
        ViewUtils.setPadding(rootView, paddingLeft, 0, paddingLeft, 0);
        ViewUtils.setMargin(rootView, paddingRight, 0, paddingRight, 0);
    }

    private void setupBarStyle() {
        if (DebugLog.enabled) {
            DebugLog.debug("PlayerListenPanel","setupBarStyle");
            MethodTracer.logMethod("PlayerListenPanel");
        }
        if (rootView == null) {
            return;
        }

        pageLayout.setVisibility(View.GONE);
        // The bar style recolors the bar text, button and arrow with one color. It then pads the
        // root by 30px on the left and 20px on the right.
        barLayout.setVisibility(View.VISIBLE);


        int txtColor = rootView.getResources().getColor(R.color.viper_listen_prompt_bar_btn_text);
        barPromptText.setTextColor(txtColor);
        openMusicText.setTextColor(txtColor);

        arrowButton.setSkinColor(txtColor);
        int paddingLeft = rootView.getResources().getDimensionPixelOffset(R.dimen.hw_30px_height);
        int paddingRight = rootView.getResources().getDimensionPixelOffset(R.dimen.hw_20px_height);

        int iconTextPadding = rootView.getResources().getDimensionPixelOffset(R.dimen.hw_8px_height);
        ViewUtils.setPadding(rootView, paddingLeft, 0, paddingRight, 0);
        if (DebugLog.enabled) {
            MethodTracer.logTrace("PlayerListenPanel", "t");
        }
    }

    /**
     * Reports an exposure only when the host says the panel is showing; otherwise it marks the
     * report pending for refreshIfVisible. For members it returns early and leaves pendingCheck
     * unchanged.
     */
    protected void checkAndReport() {
        if (isMember) {
            return;
        }
        PanelShowingChecker checker = listenerRef.get();
        if (checker != null && checker.isPanelShowing()) {
            pendingCheck = false;
            EasyTraceReporter.reportEvent(true, statSource, currentSongStatKey());
        } else {
            pendingCheck = true;
        }
    }

    /**
     * Stat source passed to both EasyTraceReporter calls, set by setSourceListener.
     */
    private int statSource;

    /**
     * Applies any pending mode change first. It then clears a pending exposure if the root is not
     * visible, or retries it; a retry that still finds the panel hidden stays pending.
     */
    public void refreshIfVisible() {
        updateViewStyle();
        if (!PlayerUtils.isVisible(rootView)) {
            this.pendingCheck = false;
            return;
        }
        if (pendingCheck) {
            checkAndReport();
        }
    }

    /**
     * Implemented by the host to say whether the panel is on screen. onPanelAction is optional.
     */
    public interface PanelShowingChecker {
        boolean isPanelShowing();

        /** The panel was clicked to open or buy (members' songs take no clicks). */
        default void onPanelAction() {
        }
    }
}
