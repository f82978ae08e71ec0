/*
 * Shows the items built by an AbandonItemBuilder in a vertical list, or an empty view whose tip
 * text has an inline tinted icon. The tip is set up in onViewCreated. The adapter, builder and
 * event registration are set up in onActivityCreated. The builder then runs on an IO thread, and
 * its result comes back on the main thread to either fill the adapter or switch to the empty view.
 * A PersonalFmEvent with code 275 also switches to the empty view.
 */
package com.zaltatro.android.app.personalfm.exclusive.recommendsetting;

import com.zaltatro.framework.events.EventBusKeys;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.android.app.personalfm.PersonalFmEvent;
import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.adapter.RecommendSettingAbandonAdapter;
import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.adapter.model.ItemContracts;
import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.presenter.AbandonItemBuilder;
import com.zaltatro.android.common.widget.CenteredImageSpan;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RecommendSettingChildAbandonFragment extends RecommendSettingChildBaseFragment implements RecommendSettingContract.AbandonView {
    private RecommendSettingAbandonAdapter adapter;
    private AbandonItemBuilder model;

    private View emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_personal_fm_recommend_source_abandon_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        emptyView = view.findViewById(R.id.common_empty);
        TextView showTips = (TextView) emptyView.findViewById(R.id.show_tips);
        // The tip's inline icon is tinted with the skin's secondary text color so it matches the
        // text around it.
        Drawable garbageDrawable = getContext().getResources().getDrawable(
                R.drawable.player_radio_garbage_icon);
        if (garbageDrawable != null) {
            // mutate() gives this drawable its own state, so the color filter does not also tint
            // other users of the same resource that share that state.
            garbageDrawable = garbageDrawable.mutate();
            garbageDrawable.setColorFilter(
                    SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT),
                    PorterDuff.Mode.SRC_ATOP);
            // In dp the bounds are left 5, top -5, right 30, bottom 20. That is a 25 by 25 dp box,
            // moved 5 dp right and 5 dp up, converted to pixels for the device.
            garbageDrawable.setBounds(
                    DeviceUtils.dpToPx(KGCommonApplication.getContext(), 5.0F),
                    DeviceUtils.dpToPx(KGCommonApplication.getContext(), -5.0F),
                    DeviceUtils.dpToPx(KGCommonApplication.getContext(), 30.0F),
                    DeviceUtils.dpToPx(KGCommonApplication.getContext(), 20.0F));
        }
        CenteredImageSpan centeredImageSpan = new CenteredImageSpan(garbageDrawable);
        centeredImageSpan.getDrawable().setColorFilter(
                SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT),
                PorterDuff.Mode.SRC_ATOP);
        SpannableString spannableString = new SpannableString("点击播放页垃圾桶，选择不喜欢歌曲或歌手\n\r系统将不再为你推荐");
        // Characters at indices 5, 6 and 7 of the tip are drawn as the icon instead of as text.
        // With INCLUSIVE_EXCLUSIVE, text inserted at the start of that range would join the span,
        // but text inserted at its end would not.
        spannableString.setSpan(centeredImageSpan, 5, 8, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        showTips.setText(spannableString);
        // Adds 2 dp of extra spacing and a 1.3 multiplier to each line, giving the two-line tip
        // more room.
        showTips.setLineSpacing(DeviceUtils.dpToPx(getContext(), 2.0F), 1.3f);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new RecommendSettingAbandonAdapter(this);
        layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // The adapter and builder must exist before loadAbandonedSongs runs: its background step
        // calls model.buildItems, and its result step fills the adapter.
        model = new AbandonItemBuilder(this);
        // This registration is what delivers PersonalFmEvent to onEventMainThread; onDestroyView
        // unregisters through the default EventBus.
        EventBusKeys.register(getClass().getClassLoader(), getClass().getSimpleName(), this);

        loadAbandonedSongs();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only code 275 is handled; every other code is ignored.
     */
    public void onEventMainThread(PersonalFmEvent event) {
        int what = event.what;
        switch (what) {
            case 275:
                showEmptyState();
                break;
        }
    }

    private void loadAbandonedSongs() {
        // The emitted value is ignored by the map step. observeOn(Schedulers.io()) moves the map
        // step, and so buildItems, off the main thread. The second observeOn brings the list back
        // to the main thread for view updates.
        Observable.just((Object) Observable.empty())
                .observeOn(Schedulers.io())
                .map(new Func1<Object, ArrayList<ItemContracts.RecommendSettingAbandonCommonItem>>() {
                    @Override
                    public ArrayList<ItemContracts.RecommendSettingAbandonCommonItem> call(Object o) {
                        return model.buildItems();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ArrayList<ItemContracts.RecommendSettingAbandonCommonItem>>() {
                    @Override
                    public void call(ArrayList<ItemContracts.RecommendSettingAbandonCommonItem> items) {
                        // A null or empty result leaves the adapter untouched and shows the empty
                        // view instead.
                        if (items != null && items.size() > 0) {
                            adapter.setItems(items);
                            adapter.notifyDataSetChanged();
                        } else {
                            showEmptyState();
                        }
                    }
                });
    }

    /**
     * Nothing in this class hides the empty view again, so once it is shown it stays until the
     * view is recreated.
     */
    private void showEmptyState() {
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }
}
