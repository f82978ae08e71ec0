/*
 * Player's top bar. It inflates its layout, sizes the status-bar spacer, and exposes the back,
 * share and EQ controls along with the tab indicator. One click listener serves back, share and
 * the EQ container, so that listener must tell them apart by view; setupIndicatorView sets the
 * indicator up with fixed dp margins.
 */
package com.zaltatro.android.app.player.domain.func.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.player.view.PlayerIndicatorView;
import com.zaltatro.android.app.player.widget.PlayerImageButton;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.viper.R;

public class ViperTopFuncView extends RelativeLayout {
    private ImageView backBtn;
    public ImageView shareBtn;
    private PlayerImageButton eqBtn;
    public View eqLayout;
    public TextView usbTextView;


    private PlayerIndicatorView tabIndicator;

    public ViperTopFuncView(Context context) {
        this(context, null);
    }

    public ViperTopFuncView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViperTopFuncView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.viper_player_top_func_layout, this, true);
        // Clickable, so taps on empty parts of the bar are consumed here instead of reaching views
        // beneath.
        setClickable(true);
        initViews();
    }

    private void initViews() {
        backBtn = (ImageView) findViewById(R.id.player_back_btn);
        shareBtn = (ImageView) findViewById(R.id.player_share_btn);
        eqBtn = (PlayerImageButton) findViewById(R.id.player_eq_btn);
        eqLayout = findViewById(R.id.player_eq_layout);
        usbTextView = (TextView) findViewById(R.id.usb_text);

        tabIndicator = (PlayerIndicatorView) findViewById(R.id.player_tab_indicator);

        View statusBarView = findViewById(R.id.v_statusbar);
        // The spacer view at the top is handed to DisplayUtils with the context for status-bar
        // sizing.
        DisplayUtils.setStatusBarHeight(statusBarView, getContext());
    }

    public void setUsbView(boolean isUsb) {
        usbTextView.setVisibility(View.GONE);
    }

    public void setTopFunClickListener(OnClickListener clickListener) {
        backBtn.setOnClickListener(clickListener);
        shareBtn.setOnClickListener(clickListener);
        // The EQ icon itself gets no listener; its clicks go through the eqLayout container.
        eqLayout.setOnClickListener(clickListener);
    }

    public void setEQDrawable(int resId) {
        eqBtn.setImageResource(resId);
    }

    public PlayerIndicatorView getPlayerIndicatorView() {
        return tabIndicator;
    }

    /**
     * Margins are converted from dp to pixels first; the top margin is passed twice, in the
     * argument order top, right, top, left.
     */
    public void setupIndicatorView(int type) {
        int indicatorMarginTop = DisplayUtils.dp2px(3);
        int indicatorMarginLeft = DisplayUtils.dp2px(4.5f);
        int indicatorMarginRight = DisplayUtils.dp2px(9.5f);
        tabIndicator.setup(type, indicatorMarginTop,
                indicatorMarginRight, indicatorMarginTop,
                indicatorMarginLeft,
                -1, 1);
    }
}
