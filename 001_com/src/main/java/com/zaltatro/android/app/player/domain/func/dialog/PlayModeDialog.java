/*
 * Shows the play-mode picker with list, random and single rows as a themed action dialog. The
 * constructor inflates the layout, wires the three mode rows and the surrounding container, and
 * marks the row for the mode stored in PlayModeSetting. Tapping a row does not write the setting:
 * it broadcasts a switch_playmode intent carrying the mode number and then closes the dialog.
 * setPlayMode lets callers move the highlight later by clearing the old row before marking the new
 * one. showAtView places the window horizontally at an anchor view.
 */
package com.zaltatro.android.app.player.domain.func.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zaltatro.android.app.player.cover.PlayerUtils;
import com.zaltatro.android.common.dialog.BaseActionDialog;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.widget.ActionItem;
import com.zaltatro.common.widget.KGTransTextView;
import com.zaltatro.framework.setting.preferences.PlayModeSetting;
import com.zaltatro.viper.R;

import java.util.ArrayList;

public class PlayModeDialog extends BaseActionDialog implements View.OnClickListener {
    Context                        context;

    /**
     * Mode whose row is currently marked; setPlayMode reads it to find the row to clear, so it
     * must match the marked row.
     */
    int                    playMode;
    View                   allLayout, randomLayout, singleLayout;
    KGTransTextView        allText, randomText, singleText;
    View                   container;
    View                   backgroundCover;
    ImageView              backgroundImage;

    public PlayModeDialog(Context context) {
        super(context);
        this.context = context;
        setContentView(R.layout.player_playmode_dialog);
        setAnimationStyle(R.style.PlayerQueueListAnimation);
        // Clears the dim flag so the screen behind the window is not darkened.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        container = findViewById(R.id.player_mode_container);

        allLayout = findViewById(R.id.player_queue_mode_all_layout);
        randomLayout = findViewById(R.id.player_queue_mode_random_layout);
        singleLayout = findViewById(R.id.player_queue_mode_single_layout);
        allLayout.setOnClickListener(this);
        randomLayout.setOnClickListener(this);
        singleLayout.setOnClickListener(this);

        allText = (KGTransTextView) findViewById(R.id.player_queue_mode_all_default);
        randomText = (KGTransTextView) findViewById(R.id.player_queue_mode_random);
        singleText = (KGTransTextView) findViewById(R.id.player_queue_mode_single);

        backgroundImage = (ImageView) findViewById(R.id.player_playmode_bg);
        backgroundCover = findViewById(R.id.player_playmode_bg_cover);

        // A tap on the container outside the rows closes the dialog without changing the mode.
        container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PlayModeDialog.this.dismiss();
            }
        });

        // Each mode label is 60% opaque normally and fully opaque when pressed.
        setupTextAlpha(allText);
        setupTextAlpha(randomText);
        setupTextAlpha(singleText);

        // Must run after the row views are found, because updateSelection touches them.
        loadPlayMode();
    }

    // set up text alpha for mode mark
    private void setupTextAlpha(KGTransTextView tv) {
        tv.setNormalAlpha(0.6f);
        tv.setPressedAlpha(1.0f);
    }

    private void loadPlayMode() {
        playMode = PlayModeSetting.getInstance().getPlayMode();
        updateSelection(playMode);
    }

    //update selection mark by play mode: 1 list, 3 random, 2 single
    private void updateSelection(int playMode) {
        // Sets pressed, focusable and selected together on the matching row; any other mode value
        // marks no row.
        if (playMode == 1) {
            allLayout.setPressed(true);
            allLayout.setFocusable(true);
            allLayout.setSelected(true);
        } else if (playMode == 3) {
            randomLayout.setPressed(true);
            randomLayout.setFocusable(true);
            randomLayout.setSelected(true);
        } else if (playMode == 2) {
            singleLayout.setPressed(true);
            singleLayout.setFocusable(true);
            singleLayout.setSelected(true);
        }
    }

    /**
     * Unmarks the old row before storing the new mode, so two rows are never left marked. Example:
     * going from 1 to 3 clears allLayout, then marks randomLayout.
     */
    public void setPlayMode(int playMode) {
        if (this.playMode == 1) {
            allLayout.setPressed(false);
            allLayout.setFocusable(false);
            allLayout.setSelected(false);
        } else if (this.playMode == 3) {
            randomLayout.setPressed(false);
            randomLayout.setFocusable(false);
            randomLayout.setSelected(false);
        } else if (this.playMode == 2) {
            singleLayout.setPressed(false);
            singleLayout.setFocusable(false);
            singleLayout.setSelected(false);
        }
        this.playMode = playMode;
        updateSelection(playMode);
    }

    public void setCoverColor(int color) {
        backgroundCover.setBackgroundColor(color);
    }

    public void setBackgroundBitmap(Bitmap bitmap) {
        backgroundImage.setImageBitmap(bitmap);
    }

    /**
     * Shows the dialog with its window placed by gravity (e.g. Gravity.BOTTOM | Gravity.LEFT) and
     * moved across to the anchor's left edge.
     */
    public void showAtView(View anchor, int gravity) {
        // Only x is taken from the anchor's screen position; y is left as already set, so the
        // vertical place comes from gravity alone.
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = gravity;
        params.x = location[0];
        getWindow().setAttributes(params);
        show();
    }

    @Override
    protected void applyPlayerTheme() {
        // Theme hook: applies the player's bottom padding to the container through PlayerUtils.
        PlayerUtils.updatePlayerBottomPadding(container);
    }

    @Override
    protected void refresh() {

    }

    @Override
    protected void addActionItems(ArrayList<ActionItem> resultList) {

    }

    @Override
    public void onClick(View v) {
        // Stays -1 if the view matches none of the three rows; the intent is sent either way.
        int mode = -1;
        if (v.getId() == R.id.player_queue_mode_all_layout) {
            mode = 1;
        } else if (v.getId() == R.id.player_queue_mode_random_layout) {
            mode = 3;
        } else if (v.getId() == R.id.player_queue_mode_single_layout) {
            mode = 2;
        }
        // The mode goes out as the PlayMode extra of a broadcast; this dialog's highlight and the
        // stored setting are not changed here.
        Intent intent = new Intent("com.zaltatro.android.music.musicservicecommand.switch_playmode");
        intent.putExtra("PlayMode", mode);
        BroadcastUtils.send(intent);

        // Closes right after sending, so the dialog never shows the highlight for the newly picked
        // mode.
        dismiss();
    }

}
