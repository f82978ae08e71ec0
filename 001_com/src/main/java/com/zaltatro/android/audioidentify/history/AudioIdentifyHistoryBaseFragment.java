/*
 * Provides the base screen for a history list. It inflates a layout holding a list, an empty-state
 * view and a tips text, and looks these views up once the activity is created. setEmptyState then
 * shows or hides the empty view and the tip together. Subclasses fill the adapter and listView
 * fields and override deleteItem, which does nothing here.
 */
package com.zaltatro.android.audioidentify.history;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.audioidentify.adapter.IdentifyHistoryAdapter;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.viper.R;

public class AudioIdentifyHistoryBaseFragment extends DelegateFragment {

    protected IdentifyHistoryAdapter adapter;
    protected ListView listView;
    private View emptyView;
    private TextView tipsView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.audio_identify_history_music_fragment,
                container, false);
    }

    /**
     * Needs initViews to have run first, because both views are null until then. Hidden views use
     * GONE, so they take no layout space.
     */
    protected void setEmptyState(boolean isEmpty) {
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        tipsView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here rather than in onCreateView, so a subclass must call
        // super.onActivityCreated before it touches listView.
        initViews();
    }

    private void initViews() {
        listView = (ListView) getView().findViewById(R.id.ltv_audio_history);
        emptyView = getView().findViewById(R.id.common_empty);
        tipsView = (TextView) getView().findViewById(R.id.show_tips);
        // The tip shows a fixed grey text saying there is no history, so callers only toggle its
        // visibility.
        tipsView.setTextColor(Color.parseColor("#777777"));
        tipsView.setText(getString(R.string.audio_identify_no_history));
    }

    /**
     * Empty hook that subclasses override to delete one row or, by their own convention, all rows.
     */
    public void deleteItem(int position, long song_id) {
    }
}
