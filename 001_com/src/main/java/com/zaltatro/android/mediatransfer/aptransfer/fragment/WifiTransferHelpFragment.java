/*
 * Shows a static help page for face-to-face song transfer, opened from the help button of the
 * singer-song QR screen, under a title bar whose menu is hidden; the lifecycle overrides only call
 * through to the superclass.
 */
package com.zaltatro.android.mediatransfer.aptransfer.fragment;

import android.os.Bundle;

import com.zaltatro.android.R;
import com.zaltatro.common.module.deletate.ModuleDelegateActivity;

public class WifiTransferHelpFragment extends ModuleDelegateActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kg_singer_song_wifi_transfer_help);
        enableTitleDelegate(null);
        initDelegates();
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setTitle("面对面传歌");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
