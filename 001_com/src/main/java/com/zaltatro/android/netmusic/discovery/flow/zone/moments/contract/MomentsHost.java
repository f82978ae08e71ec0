/*
 * Interfaces between the moments feed and its hosting screen. ItemActions follows lifecycle calls
 * and item updates, and HostActions exposes the host activity, its source path, the tab position
 * and item binding.
 */
package com.zaltatro.android.netmusic.discovery.flow.zone.moments.contract;

import android.app.Activity;
import android.view.View;

import androidx.annotation.Nullable;

import com.zaltatro.android.netmusic.discovery.flow.presenter.callback.ErrorCallback;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.FlowZoneBean;

public interface MomentsHost {
    interface ItemActions extends ErrorCallback {
        void bindView(View view);

        void onDestroy();

        void onResume();

        void onStart();

        void onStop();

        void setTitle(String title);

        void updateItem(FlowZoneBean flowZone, int position, int type);
    }

    interface HostActions {
        void attachView(View view);

        Activity getHostActivity();

        String getSourcePath();

        void onPageShow();

        void setPosition(int position);

        /**
         * flowZone is nullable, so implementations must handle binding with no item.
         */
        void bindItem(@Nullable FlowZoneBean flowZone, int type);

        void onTabChanged(int position);
    }
}
