/*
 * Web page fragment that keeps its content area white and restyles the refresh bar's button and
 * text from skin resources. The styling runs once after the base view is built and again after
 * each full skin change, once the base class has handled that change.
 */
package com.zaltatro.android.mymusic.playlist.importotherplaylist.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.viper.R;

public class ImportPlaylistWebViewFragment extends KGFelxoWebFragment {

    private TextView refreshBarText;
    private Button refreshButton;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both views come from the base class refresh bar and must be found before
        // readFragmentArguments runs, since it uses them without null checks.
        refreshButton = (Button) getRefreshBar().findViewById(R.id.btn_refresh);
        refreshBarText = (TextView) getRefreshBar().findViewById(R.id.refresh_bar_text);

        readFragmentArguments();
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        readFragmentArguments();
    }

    /**
     * Despite its name, this reads no arguments: it only applies colors and drawables from
     * resources, so repeated calls give the same result.
     */
    private void readFragmentArguments() {
        int bgColor = getResources().getColor(R.color.white);
        contentView.setBackgroundColor(bgColor);

        refreshButton.setTextColor(getResources().getColorStateList(R.drawable.skin_headline_text_white));

        refreshButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.skin_common_widget_inverse));

        bgColor = getResources().getColor(R.color.skin_primary_text);
        refreshBarText.setTextColor(bgColor);

    }

}
