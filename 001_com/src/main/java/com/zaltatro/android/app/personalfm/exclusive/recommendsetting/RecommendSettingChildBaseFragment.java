/*
 * Shared base for the recommend-setting child pages. After the view is created it looks up the
 * view with id recycler_view, and it holds that list and a linear layout manager in
 * package-visible fields that subclasses use or replace.
 */
package com.zaltatro.android.app.personalfm.exclusive.recommendsetting;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.viper.R;

public abstract class RecommendSettingChildBaseFragment extends DelegateFragment {
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
    }

    /**
     * Returns null here; the song page overrides this and exitEditMode.
     */
    public View getScrollableView() {
        return null;
    }

    public void exitEditMode() {
    }
}
