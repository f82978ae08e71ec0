/*
 * Player tab strip built as an MVP layout. createContentView inflates the tab layout into this
 * view, bindView picks out the SwipeTabView and paints its tab items opaque white, and
 * createPresenter returns a TabPresenter with no behavior of its own.
 */
package com.zaltatro.android.app.player.domain.func.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaltatro.common.base.mvp.CreatableByNew;
import com.zaltatro.common.base.mvp.BaseMvpRelativeLayout;
import com.zaltatro.common.base.mvp.MvpPresenter;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.viper.R;

public class ViperPlayerTabView extends BaseMvpRelativeLayout implements CreatableByNew {

    public ViperPlayerTabView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ViperPlayerTabView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View createContentView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.viper_player_tab_layout, this, true);
    }

    public SwipeTabView tabView;

    @Override
    protected void bindView(View v) {
        tabView = (SwipeTabView) view.findViewById(R.id.player_tab_view);
        // 0xFFFFFFFF as ARGB is full alpha, white.
        tabView.setTabItemColor(0xFFFFFFFF);
    }

    @Override
    protected MvpPresenter createPresenter() {
        return createTabPresenter();
    }

    @Override
    protected void afterInit() {
    }

    /**
     * Kept separate from createPresenter so a subclass can override it to return its own
     * TabPresenter subtype.
     */
    protected TabPresenter createTabPresenter() {
        return new TabPresenter(this);
    }

    /**
     * Adds nothing to MvpPresenter; it only ties the presenter type to this view.
     */
    public static class TabPresenter extends MvpPresenter<ViperPlayerTabView> {

        public TabPresenter(ViperPlayerTabView view) {
            super(view);
        }
    }
}
