/*
 * Builds a LinearLayout holding three text buttons, try, other and close, created in code with
 * fixed ids, each sending its click to onClick on this view. onClick maps the id to the registered
 * ViperTipListener. Try calls onTryAction, while other and close call onTipAction, each with its
 * own fixed label. With no listener set, clicks do nothing.
 */
package com.zaltatro.android.app.player.domain.func.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.viper.R;

public class ViperArrowTextView extends LinearLayout implements View.OnClickListener {

    private View alignView;
    private int viperType;
    private ViperTipListener viperListener;

    public int getType() {
        return this.viperType;
    }
    public void setAlignView(View alignView) {
        this.alignView = alignView;
    }

    @Override
    public void onClick(View v) {
        // Ids other than the three tip buttons fall to default and are ignored.
        switch (v.getId()) {
            case R.id.player_viper_tips_close: {
                if (this.viperListener != null) {
                    this.viperListener.onTipAction("toast-关闭");
                }
                break;
            }
            case R.id.player_viper_tips_try: {
                if (this.viperListener != null) {
                    this.viperListener.onTryAction("toast-试试看");
                }
                break;
            }
            case R.id.player_viper_tips_other: {
                if (this.viperListener != null) {
                    this.viperListener.onTipAction("toast-其他");
                }
                break;
            }
            default:
                break;
        }
    }

    public interface ViperTipListener {
        void onTipAction(String action);
        void onTryAction(String action);
    }
    public void setOnViperClickListener(ViperTipListener listener) {
        this.viperListener = listener;
    }

    protected ViperArrowTextView() {
        super(null);
    }

    /** The tip with its three buttons, each forwarded through onClick. */
    public ViperArrowTextView(Context context) {
        super(context);
        addTipButton(context, R.id.player_viper_tips_try, "试试看");
        addTipButton(context, R.id.player_viper_tips_other, "其他");
        addTipButton(context, R.id.player_viper_tips_close, "关闭");
    }

    /**
     * Each button is appended after the previous one, so the try, other, close order of the
     * constructor is their order in the layout.
     */
    private void addTipButton(Context context, int id, String text) {
        TextView button = new TextView(context);
        button.setId(id);
        button.setText(text);
        button.setOnClickListener(this);
        addView(button);
    }
}
