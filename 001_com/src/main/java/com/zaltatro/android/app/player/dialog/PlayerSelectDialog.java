/*
 * Bottom dialog that lets the user choose one of three player styles and, for the default style,
 * toggle the mg option. Each choice is written straight to SettingPreferences and announced on the
 * EventBus, and the borders are redrawn to mark the chosen style. The dialog logs an exposure
 * trace when it is built and a click trace with the final style each time it is dismissed.
 */
package com.zaltatro.android.app.player.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.player.musicpage.event.MgViperCheckEvent;
import com.zaltatro.android.app.player.musicpage.event.PageSelectEvent;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.common.dialog8.BottomDialog;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.common.statistics.tracing.TraceDispatcher;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.ViperTraceCodes;
import com.zaltatro.uilib.widget.layout.framelayout.KGUIFrameLayout;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

public class PlayerSelectDialog extends BottomDialog {

    /**
     * Only its music id is used, as a variable in both trace events, so it must not be null.
     */
    private final KGMusic music;

    private KGUIFrameLayout viperPlayerLayout;
    private KGUIFrameLayout immersePlayerLayout;
    private KGUIFrameLayout cdPlayerLayout;
    private FrameLayout mgViperLayout;
    private ImageView mgCheckImage;

    public PlayerSelectDialog(Context context, KGMusic music) {
        super(context);
        this.music = music;
        // The negative button is hidden; the close text view in the body layout dismisses the
        // dialog instead.
        hideNegativeButton();
        View view = LayoutInflater.from(context).inflate(R.layout.hw_viper_dialog_select_player, null);
        this.viperPlayerLayout = (KGUIFrameLayout) view.findViewById(R.id.fl_viper_player_select);
        this.immersePlayerLayout = (KGUIFrameLayout) view.findViewById(R.id.fl_immerse_player_select);
        this.cdPlayerLayout = (KGUIFrameLayout) view.findViewById(R.id.fl_cd_player_select);
        this.mgViperLayout = (FrameLayout) view.findViewById(R.id.fl_mg_viper);
        this.mgCheckImage = (ImageView) view.findViewById(R.id.iv_mg_check);
        addBodyView(view);
        hideBoldDivider();
        setTitleVisible(false);
        initListener();
        initCloseButton();
        // Exposure trace, sent once per dialog instance with the music id as text.
        TraceDispatcher.runTask(new ItemTask(this.context, ViperTraceCodes.playerStyleExpose).setIvar1("" + this.music.getMusicId()));
    }

    /**
     * Clears all three borders and hides the mg frame first, so only the matching style is marked.
     * A value matching none of the three constants leaves nothing highlighted, and the mg frame
     * shows only for the default style.
     */
    private void updateStyleSelection(int style) {
        this.viperPlayerLayout.setBorderColor(getContext().getResources().getColor(R.color.transparent));
        this.immersePlayerLayout.setBorderColor(getContext().getResources().getColor(R.color.transparent));
        this.cdPlayerLayout.setBorderColor(getContext().getResources().getColor(R.color.transparent));
        // 8 and 0 are View.GONE and View.VISIBLE.
        this.mgViperLayout.setVisibility(8);
        if (style == SettingPreferences.DEFAULT_STYLE) {
            this.viperPlayerLayout.setBorderColor(getContext().getResources().getColor(R.color.hw_viper_color_chosen));
            this.mgViperLayout.setVisibility(0);
        } else if (style == SettingPreferences.STYLE_TWO) {
            this.immersePlayerLayout.setBorderColor(getContext().getResources().getColor(R.color.hw_viper_color_chosen));
        } else if (style == SettingPreferences.STYLE_ONE) {
            this.cdPlayerLayout.setBorderColor(getContext().getResources().getColor(R.color.hw_viper_color_chosen));
        }
    }

    /**
     * Choosing the style already stored does nothing: no write, no event and no redraw. Otherwise
     * it saves, then posts PageSelectEvent, then redraws, so subscribers already read the new
     * preference.
     */
    private void selectStyle(int style) {
        if (SettingPreferences.getInstance().getPlayerStyle() != style) {
            SettingPreferences.getInstance().setPlayerStyle(style);
            EventBus.getDefault().post(new PageSelectEvent(style));
            updateStyleSelection(style);
        }
    }

    /**
     * Every way of dismissing, the close button included, sends the click trace after the dialog
     * closes.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        traceStyleClick();
    }

    /**
     * Reads the stored style at dismiss time, so it reports the final choice rather than each
     * click. STYLE_ONE and STYLE_TWO send a fixed second value because the mg option does not
     * apply to them. Any other style is reported under the default style's name, with the second
     * value taken from the mg setting.
     */
    private void traceStyleClick() {
        String styleName;
        int playerStyle = SettingPreferences.getInstance().getPlayerStyle();
        String mgChecked = "是";
        if (playerStyle == SettingPreferences.STYLE_ONE) {
            styleName = "沉浸封面";
            mgChecked = "无";
        } else if (playerStyle == SettingPreferences.STYLE_TWO) {
            styleName = "经典封面";
            mgChecked = "无";
        } else {
            styleName = "黑胶唱片";
            if (SettingPreferences.getInstance().getPlayAniInViperPlayer() != 1) {
                mgChecked = "否";
            }
        }
        TraceDispatcher.runTask(new ItemTask(this.context, ViperTraceCodes.playerStyleClick).setIvar1("" + this.music.getMusicId()).setSvar1(styleName).setSvar2(mgChecked));
    }

    /**
     * Only swaps the icon; callers store the value separately.
     */
    private void updateMgCheck(boolean checked) {
        if (checked) {
            this.mgCheckImage.setImageResource(R.drawable.hw_viper_icon_mg_checked);
        } else {
            this.mgCheckImage.setImageResource(R.drawable.hw_viper_icon_mg_unchecked);
        }
    }

    /**
     * Keeps the icon, the preference and the event subscribers in step: checked is stored and
     * posted as 1, unchecked as 0.
     */
    private void setMgChecked(boolean checked) {
        updateMgCheck(checked);
        SettingPreferences.getInstance().setPlayAniInViperPlayer(checked ? 1 : 0);
        EventBus.getDefault().post(new MgViperCheckEvent(checked ? 1 : 0));
    }

    private void initListener() {
        // The first highlight and the mg icon come from the stored preferences, not from the music
        // passed in.
        updateStyleSelection(SettingPreferences.getInstance().getPlayerStyle());
        findViewById(R.id.fl_viper_player).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlayerSelectDialog.this.selectStyle(SettingPreferences.DEFAULT_STYLE);
            }
        });
        findViewById(R.id.fl_immerse_player).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlayerSelectDialog.this.selectStyle(SettingPreferences.STYLE_TWO);
            }
        });
        findViewById(R.id.fl_cd_player).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlayerSelectDialog.this.selectStyle(SettingPreferences.STYLE_ONE);
            }
        });
        updateMgCheck(SettingPreferences.getInstance().getPlayAniInViperPlayer() == 1);
        this.mgViperLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles from the stored preference rather than the icon, so a stored 1 becomes 0
                // and any other value becomes 1.
                PlayerSelectDialog.this.setMgChecked(SettingPreferences.getInstance().getPlayAniInViperPlayer() != 1);
            }
        });
    }

    /**
     * The close button only dismisses; the trace is sent by dismiss itself.
     */
    private void initCloseButton() {
        ((TextView) findViewById(R.id.tv_music_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlayerSelectDialog.this.dismiss();
            }
        });
    }
}
