package com.zaltatro.android.app.player.domain.radio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltatro.viper.R;

/**
 * The player page's radio / kuqun panel: the channel's icon and name, the buffering progress and
 * the entry to the radio's or kuqun's own page, with a list of sub radios that can be shown.
 */
public class PlayerRadioPanel extends LinearLayout {

    private final ImageView channelIcon;
    private final TextView channelName;
    private final ProgressBar bufferingBar;
    private final TextView entryText;
    private final View subRadioList;

    public PlayerRadioPanel(Context context) {
        this(context, null);
    }

    public PlayerRadioPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setId(R.id.player_radio_panel_root);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        channelIcon = new ImageView(context);
        addView(channelIcon, new LayoutParams(dp(36), dp(36)));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        channelName = new TextView(context);
        texts.addView(channelName);
        bufferingBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        bufferingBar.setMax(100);
        texts.addView(bufferingBar, new LayoutParams(LayoutParams.MATCH_PARENT, dp(2)));
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        entryText = new TextView(context);
        entryText.setId(R.id.player_fragment_radio_or_kuqun_entry_group);
        addView(entryText);
        subRadioList = new View(context);
        subRadioList.setVisibility(GONE);
        addView(subRadioList);
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setEntryClickListener(OnClickListener listener) {
        entryText.setOnClickListener(listener);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void showWithAnim() {
        if (getVisibility() == VISIBLE) {
            return;
        }
        setVisibility(VISIBLE);
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(300);
        startAnimation(animation);
    }

    /**
     * Whether the channel has sub radios; when it has, the list shows at once only if show is
     * true.
     */
    public void setSubRadioVisible(boolean hasSubRadio, boolean show) {
        subRadioList.setVisibility(hasSubRadio && show ? VISIBLE : GONE);
    }

    public void hideSubRadioList() {
        subRadioList.setVisibility(GONE);
    }

    public void setRadioOrKuqunEntryText(String text) {
        entryText.setText(text);
        entryText.setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
    }

    public void setBufferingPercent(int percent) {
        bufferingBar.setProgress(Math.max(0, Math.min(100, percent)));
        bufferingBar.setVisibility(percent >= 100 ? INVISIBLE : VISIBLE);
    }

    public void setChannelIcon(Bitmap bitmap) {
        channelIcon.setImageBitmap(bitmap);
    }

    public void setChannelName(String name) {
        channelName.setText(name);
    }

    /** A round background behind the channel icon, or none. */
    public void setRoundBg(boolean roundBg) {
        if (roundBg) {
            GradientDrawable background = new GradientDrawable();
            background.setShape(GradientDrawable.OVAL);
            background.setColor(0x33FFFFFF);
            channelIcon.setBackground(background);
        } else {
            channelIcon.setBackground(null);
        }
    }
}
