package com.zaltatro.android.app.player.domain;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.player.event.LyricErrorEvent;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import de.greenrobot.event.EventBus;

/**
 * The lyric error report of the player page, as a dialog: it names the playing song and offers to
 * make its lyric right. Choosing that posts LyricErrorEvent, on which the player page opens the
 * lyric maker for the song.
 */
public class SendLyricErrorDialog extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(this);
        title.setText("歌词报错");
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        root.addView(title);

        TextView song = new TextView(this);
        song.setText(PlaybackServiceUtil.getCurrentSongName());
        song.setPadding(0, pad / 2, 0, pad);
        root.addView(song);

        LinearLayout buttons = new LinearLayout(this);
        buttons.setGravity(Gravity.END);
        TextView cancel = new TextView(this);
        cancel.setText(android.R.string.cancel);
        cancel.setPadding(pad, pad / 2, pad, pad / 2);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        buttons.addView(cancel);
        TextView make = new TextView(this);
        make.setText("制作歌词");
        make.setPadding(pad, pad / 2, pad, pad / 2);
        make.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new LyricErrorEvent());
                finish();
            }
        });
        buttons.addView(make);
        root.addView(buttons);
        setContentView(root);
    }
}
