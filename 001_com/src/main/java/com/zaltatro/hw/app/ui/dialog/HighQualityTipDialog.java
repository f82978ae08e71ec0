/*
 * Shows a high-quality audio prompt that, in button mode 4, replaces the plain message with a
 * custom panel: two option buttons, a cancel icon, an optional comparison link and three quality
 * tiles. createBodyView inflates the layout and binds every view. showContent then sets the title
 * and tip, uses applyTipState to pick button texts by state, and uses setHighlightLevel to light
 * and wire tiles by level. One shared click listener sends every click to the
 * QualityOptionListener given to setOptionListener, except the comparison link, which opens a test
 * page. setButtonMode, showContent and the helpers below dereference views that are assigned only
 * in createBodyView, so the body must be created before any of them is called.
 */
package com.zaltatro.hw.app.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.hw.app.util.ViperUtils;
import com.zaltatro.viper.R;

public class HighQualityTipDialog extends MessageDialog {
    private static final String TAG = "g";
    public TextView cdText;
    private QualityOptionListener qualityListener;
    private FrameLayout cancelButton;
    private TextView titleText;
    private TextView tipText;
    private TextView firstOptionView;
    private TextView secondOptionView;
    private LinearLayout contentLayout;
    private LinearLayout cdLayout;
    private LinearLayout hiresLayout;
    private LinearLayout dsdLayout;
    private ImageView cdImage;
    private ImageView hiresImage;
    private ImageView dsdImage;
    private TextView hiresText;
    private TextView dsdText;
    private TextView listenText;
    private LinearLayout contrastLayout;
    private View emptyBottom;
    /**
     * Both colours are resolved once in the constructor; a tile's label uses highlightColor when
     * updateQualityIcons marks it selected and normalColor otherwise.
     */
    private int highlightColor;
    private int normalColor;
    /**
     * Dispatches on the clicked view's id. Each listener call is null-checked, so clicks that come
     * before setOptionListener do nothing. The three tile ids map to levels 2, 3 and 4, the same
     * numbers setHighlightLevel accepts.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view2) {
            if (view2.getId() == R.id.first_option) {
                if (HighQualityTipDialog.this.qualityListener != null) {
                    HighQualityTipDialog.this.qualityListener.onFirstOption();
                }
            } else if (view2.getId() == R.id.second_option) {
                if (HighQualityTipDialog.this.qualityListener != null) {
                    HighQualityTipDialog.this.qualityListener.onSecondOption();
                }
            } else if (view2.getId() == R.id.img_cancel) {
                if (HighQualityTipDialog.this.qualityListener != null) {
                    HighQualityTipDialog.this.qualityListener.onCancel();
                }
            } else if (view2.getId() == R.id.vip_quality_contrast) {
                // The comparison link goes to ViperUtils with a fixed source label instead of to
                // the listener, so the listener never hears about it.
                ViperUtils.openHifiTestPage(HighQualityTipDialog.this.context, "高音质弹窗");
            } else if (view2.getId() == R.id.cd_layout) {
                if (HighQualityTipDialog.this.qualityListener != null) {
                    HighQualityTipDialog.this.qualityListener.onQualitySelected(2);
                }
            } else if (view2.getId() == R.id.hires_layout) {
                if (HighQualityTipDialog.this.qualityListener != null) {
                    HighQualityTipDialog.this.qualityListener.onQualitySelected(3);
                }
            } else if (view2.getId() == R.id.dsd_layout) {
                if (HighQualityTipDialog.this.qualityListener != null) {
                    HighQualityTipDialog.this.qualityListener.onQualitySelected(4);
                }
            }
        }
    };

    public HighQualityTipDialog(Context context) {
        super(context);
        highlightColor = context.getResources().getColor(R.color.viper_vip_pay_notice_text_color);
        normalColor = context.getResources().getColor(R.color.viper_high_quality_text_unselect);
    }

    @Override
    public void setButtonMode(int style) {
        // Type 4 shows the custom option layout on top of the type 3 base
        if (style == 4) {
            style = 3;
            skinBackgroundEnabled = false;
            contentLayout.setVisibility(View.VISIBLE);
            messageView.setVisibility(View.GONE);
            // The option and cancel listeners are attached only in this branch, so in every other
            // mode these views ignore clicks.
            firstOptionView.setOnClickListener(clickListener);
            secondOptionView.setOnClickListener(clickListener);
            cancelButton.setOnClickListener(clickListener);
        } else {
            // Any style other than 4 hides the custom panel, shows the plain message and is passed
            // to the superclass unchanged.
            contentLayout.setVisibility(View.GONE);
            messageView.setVisibility(View.VISIBLE);
        }
        super.setButtonMode(style);
    }

    @Override
    protected View createBodyView() {
        View bodyView = LayoutInflater.from(getContext()).inflate(R.layout.viper_high_quality_tip_view, null);
        contentLayout = bodyView.findViewById(R.id.ly);
        cancelButton = bodyView.findViewById(R.id.img_cancel);
        // messageView is an inherited field; assigning it here is what makes setButtonMode's show
        // and hide of the message act on this layout's text view.
        messageView = bodyView.findViewById(R.id.mText);
        tipText = bodyView.findViewById(R.id.vip_tip_content);
        titleText = bodyView.findViewById(R.id.title_content);
        firstOptionView = bodyView.findViewById(R.id.first_option);
        secondOptionView = bodyView.findViewById(R.id.second_option);

        cdLayout = bodyView.findViewById(R.id.cd_layout);
        hiresLayout = bodyView.findViewById(R.id.hires_layout);
        dsdLayout = bodyView.findViewById(R.id.dsd_layout);

        cdImage = bodyView.findViewById(R.id.cd_image);
        hiresImage = bodyView.findViewById(R.id.hires_image);
        dsdImage = bodyView.findViewById(R.id.dsd_image);

        cdText = bodyView.findViewById(R.id.cd_text);
        hiresText = bodyView.findViewById(R.id.hires_text);
        dsdText = bodyView.findViewById(R.id.dsd_text);

        listenText = bodyView.findViewById(R.id.viper_listen_text);
        contrastLayout = bodyView.findViewById(R.id.vip_quality_contrast);
        emptyBottom = bodyView.findViewById(R.id.empty_bottom);

        // Runs after all lookups because it writes to cdText, hiresText and listenText. dsdText is
        // not set here and keeps the text from the layout.
        setQualityText();

        return bodyView;
    }

    private void setQualityText() {
        cdText.setText(StringUtils.getQualityName(AudioQuality.QUALITY_SUPER.getCode()));
        hiresText.setText(StringUtils.getQualityName(AudioQuality.QUALITY_HI_RES.getCode()));
        // The listen label is a fixed prefix followed by the same hi-res name that hiresText
        // shows.
        listenText.setText("体验" + StringUtils.getQualityName(AudioQuality.QUALITY_HI_RES.getCode()));
    }

    /**
     * A null title or tip hides that view, while an empty string keeps it visible with no text.
     * After that, state picks the button texts and qualityLevel picks which tiles are lit and
     * clickable.
     */
    public void showContent(CharSequence title, CharSequence tip, int state, int qualityLevel, String defaultQuality) {
        if (title == null) {
            this.titleText.setVisibility(View.GONE);
        } else {
            this.titleText.setVisibility(View.VISIBLE);
            this.titleText.setText(title);
        }

        if (tip == null) {
            this.tipText.setVisibility(View.GONE);
        } else {
            this.tipText.setVisibility(View.VISIBLE);
            this.tipText.setText(tip);
        }

        applyTipState(state, defaultQuality);
        setHighlightLevel(qualityLevel);
    }

    private void setOptionTexts(String first, String second) {
        firstOptionView.setText(first);
        secondOptionView.setText(second);
    }

    /**
     * States 1 and 2 hide the comparison link, and states 3 and 4 show it. defaultQuality is
     * formatted into the second button's string resource. Any other state changes nothing, so the
     * texts and link visibility from an earlier call stay. In state 3 the first button gets a "¥"
     * prefix: if getWelfarePrice gave 6, it would read "¥6 " followed by the click text.
     */
    public void applyTipState(int state, String defaultQuality) {
        switch (state) {
            case 1:
                setContrastVisible(false);
                setOptionTexts(context.getString(R.string.viper_handle_high_quality),
                        context.getString(R.string.viper_continue_lq_quality, defaultQuality));
                break;
            case 2:
                setContrastVisible(false);
                setOptionTexts(context.getString(R.string.viper_outdate_open_vip_text),
                        context.getString(R.string.viper_handle_lq_quality, defaultQuality));
                break;
            case 3:
                setContrastVisible(true);
                setOptionTexts("¥" + UserVipHelper.getWelfarePrice() + " " + context.getString(R.string.viper_vip_pay_tip_dialog_click_text),
                        context.getString(R.string.viper_continue_lq_quality, defaultQuality));
                break;
            case 4:
                setContrastVisible(true);
                setOptionTexts(context.getString(R.string.viper_vip_pay_tip_dialog_click_text),
                        context.getString(R.string.viper_continue_lq_quality, defaultQuality));
                break;
            default:
                break;
        }
    }

    /**
     * Each tile switches between its plain and "click" drawable and between the two label colours,
     * all set from the same three flags.
     */
    private void updateQualityIcons(boolean isCdSelected, boolean isHiresSelected, boolean isDsdSelected) {
        cdImage.setImageResource(isCdSelected ? R.drawable.viper_high_cd_click_icon : R.drawable.viper_high_cd_icon);
        hiresImage.setImageResource(isHiresSelected ? R.drawable.viper_high_hires_click_icon : R.drawable.viper_high_hires_icon);
        dsdImage.setImageResource(isDsdSelected ? R.drawable.viper_high_dsd_click_icon : R.drawable.viper_high_dsd_icon);

        cdText.setTextColor(isCdSelected ? highlightColor : normalColor);
        hiresText.setTextColor(isHiresSelected ? highlightColor : normalColor);
        dsdText.setTextColor(isDsdSelected ? highlightColor : normalColor);
    }

    /**
     * Tiers are cumulative. Level 2 lights and wires CD only, level 3 adds Hi-Res, and level 4
     * adds DSD. Any other value changes nothing. Listeners are only ever set here, never cleared.
     */
    public void setHighlightLevel(int qualityLevel) {
        if (qualityLevel == 2) {
            updateQualityIcons(true, false, false);
            cdLayout.setOnClickListener(clickListener);
        } else if (qualityLevel == 3) {
            updateQualityIcons(true, true, false);
            cdLayout.setOnClickListener(clickListener);
            hiresLayout.setOnClickListener(clickListener);
        } else if (qualityLevel == 4) {
            updateQualityIcons(true, true, true);
            cdLayout.setOnClickListener(clickListener);
            hiresLayout.setOnClickListener(clickListener);
            dsdLayout.setOnClickListener(clickListener);
        }
    }

    /**
     * The comparison link and emptyBottom are always in opposite states, so emptyBottom fills the
     * space when the link is hidden. The link's listener is attached only when it is shown.
     */
    private void setContrastVisible(boolean visible) {
        contrastLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        emptyBottom.setVisibility(visible ? View.GONE : View.VISIBLE);
        if (visible) {
            contrastLayout.setOnClickListener(clickListener);
        }
    }

    @Override
    public void show() {
        super.show();
    }

    public void setOptionListener(QualityOptionListener listener) {
        this.qualityListener = listener;
    }

    /**
     * onQualitySelected receives 2, 3 or 4 from the CD, Hi-Res or DSD tile. The other three
     * callbacks come from the first button, the second button and the cancel icon.
     */
    public interface QualityOptionListener {
        void onFirstOption();

        void onQualitySelected(int qualityLevel);

        void onSecondOption();

        void onCancel();
    }

    /**
     * Returns the same layout id that createBodyView inflates.
     */
    @Override
    public int applyBlur() {
        return R.layout.viper_high_quality_tip_view;
    }

}
