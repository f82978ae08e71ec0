/*
 * Holds four text fields for the current song's file format, sample rate, sample format and bit
 * rate, inflated from a layout and reached through getters so callers can fill them in. A running
 * flag set by setIsInRunning overrides setVisibility so the panel stays hidden while the flag is
 * true.
 */
package com.zaltatro.android.app.player.domain.func.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.viper.R;

/**
 * 歌曲信息
 */
public class SongInfoFuncView extends LinearLayout {
    /**
     * Read only by setVisibility; changing it leaves the current visibility as it is until
     * setVisibility is next called.
     */
    private boolean inRunning = false;
    /** 文件格式 */
    private TextView extNameView;
    private TextView sampleRateView;
    private TextView sampleFmtView;
    /** 码率 */
    private TextView bitRateView;

    public SongInfoFuncView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Attaches the inflated layout directly to this LinearLayout, so initViews can find its
        // children with findViewById.
        LayoutInflater.from(getContext()).inflate(R.layout.player_song_info_func_layout, this, true);

        //防止穿透
        this.setClickable(true);

        initViews();
    }

    public SongInfoFuncView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initViews() {
        extNameView = (TextView) findViewById(R.id.ext_name);
        sampleRateView = (TextView) findViewById(R.id.sample_rate);
        sampleFmtView = (TextView) findViewById(R.id.sample_fmt);
        bitRateView = (TextView) findViewById(R.id.bit_rate);
    }

    public TextView getExtName() {
        return extNameView;
    }

    /**
     * Replaces only the field the getter returns; the view already in the layout stays where it
     * is, and the other setters behave the same way.
     */
    public void setExtName(TextView extName) {
        this.extNameView = extName;
    }

    public TextView getSampleRate() {
        return sampleRateView;
    }

    public void setSampleRate(TextView sampleRate) {
        this.sampleRateView = sampleRate;
    }

    public TextView getSampleFmt() {
        return sampleFmtView;
    }

    public void setSampleFmt(TextView sampleFmt) {
        this.sampleFmtView = sampleFmt;
    }

    public TextView getBitRate() {
        return bitRateView;
    }

    public void setBitRate(TextView bitRate) {
        this.bitRateView = bitRate;
    }

    public void setIsInRunning(boolean isInRunning) {
        this.inRunning = isInRunning;
    }

    @Override
    public void setVisibility(int visibility) {
        // 运行中始终隐藏
        if (inRunning) {
            // Any requested visibility, VISIBLE included, becomes GONE while running.
            super.setVisibility(View.GONE);
        } else {
            super.setVisibility(visibility);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
