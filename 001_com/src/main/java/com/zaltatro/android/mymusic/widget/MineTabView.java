/*
 * A tab that inflates a title label and a count label into itself and fills them from a single
 * "title/count" string. When the base tab calls applyFsState, it switches both labels between a
 * two-colour gradient text shader and plain translucent white colours. Every constructor inflates
 * the layout first, so both labels exist before any other method can run.
 */
package com.zaltatro.android.mymusic.widget;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zaltatro.common.swipeTab.TabView;
import com.zaltatro.viper.R;

public class MineTabView extends TabView {

    private TextView titleView, countView;

    public MineTabView(Context context) {
        super(context);
        initViews();
    }

    public MineTabView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MineTabView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.hw_viper_mine_tab_item, this);
        titleView = (TextView) findViewById(R.id.tv_title);
        countView = (TextView) findViewById(R.id.tv_count);
    }

    public void setTabItem(String tab) {
        String title = tab;
        // "Songs/12" gives the title "Songs" and the count "12". With no slash the count is
        // cleared. Parts after a second slash are dropped.
        String[] arr = title.split("/");
        titleView.setText(arr[0]);
        if (arr.length > 1) {
            countView.setText(arr[1]);
        } else {
            countView.setText("");
        }
    }

    private void setVipMessage(TextView titleView) {
        final Context context = getContext();
        int[] colorArrays = {context.getResources().getColor(R.color.hw_viper_hires_vip_message_color_end),
                context.getResources().getColor(R.color.hw_viper_hires_vip_message_color_start)};
        float[] positions = {0.0f, 1.0f};

        // Before layout the width is 0, so the text's measured width sizes the gradient instead.
        int width = (int) titleView.getWidth();
        if (width == 0) {
            width = (int) titleView.getPaint().measureText(titleView.getText().toString());
        }
        // The gradient runs diagonally from the top-left corner to width by height, and CLAMP
        // repeats the edge colours beyond that box.
        LinearGradient linearGradient = new LinearGradient(0, 0, width, titleView.getHeight(), colorArrays, positions,
                Shader.TileMode.CLAMP);
        titleView.getPaint().setShader(linearGradient);
    }

    @Override
    protected void applyFsState(boolean isAisciiCode) {
        Context context = getContext();
        if (isAisciiCode) {
            setVipMessage(titleView);
            setVipMessage(countView);
        } else {
            // The shader must be removed for the text colours below to show, since a paint shader
            // takes over from its colour.
            titleView.getPaint().setShader(null);
            countView.getPaint().setShader(null);
            titleView.setTextColor(context.getResources().getColor(R.color.white_50_alpha));
            countView.setTextColor(context.getResources().getColor(R.color.white_30alpha));
        }
        // Paint changes alone do not trigger a redraw, so both labels are invalidated explicitly.
        titleView.invalidate();
        countView.invalidate();
    }
}
