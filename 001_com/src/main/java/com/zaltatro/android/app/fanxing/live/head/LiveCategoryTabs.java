/*
 * Drives the live header's three category tabs and its search and mine buttons. On construction it
 * binds the views and asks FirstClasssifyDataHelper for the categories. Every load callback is
 * posted to the root view, and renderClassifys then copies the list and sets each tab's icon and
 * label. Clicks go to a LiveHomeActionListener: a tab with loaded data opens that category,
 * otherwise it falls back to a fixed handler, and each click is logged with an event name that
 * depends on splendidMode.
 */
package com.zaltatro.android.app.fanxing.live.head;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.fanxing.entity.FanxingRoomInfo;
import com.zaltatro.fanxing.statistics.FanxingStatistics;
import com.zaltatro.fanxing.telemetry.DeviceInfo2;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

public class LiveCategoryTabs {
    View category1View;
    View category2View;
    View category3View;
    View categoryLinearLayout;
    TextView category1Text;
    TextView category2Text;
    TextView category3Text;
    ImageView category1Img;
    ImageView category2Img;
    ImageView category3Img;
    /**
     * A private copy of the last non-empty list rendered; it stays null until the first render and
     * decides which tabs use loaded data.
     */
    List<FanxingRoomInfo> classifys;
    FirstClasssifyDataHelper.OnClassifysLoadListener classifysListener = new FirstClasssifyDataHelper.OnClassifysLoadListener() {
        // The helper may call this several times with the same list object, which it refills in
        // place. Because rendering is deferred, the posted task reads the list as it stands when
        // it runs, not as it was when the callback fired.
        public void onLoaded(final List<FanxingRoomInfo> dataList) {
            // Rendering is posted to the root view's thread.
            LiveCategoryTabs.this.rootView.post(new Runnable() {
                public void run() {
                    LiveCategoryTabs.this.renderClassifys(dataList);
                }
            });
        }
    };
    View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                // Tab 1 needs at least one loaded entry, tab 2 at least two and tab 3 at least
                // three; for example, with two entries, tab 3 calls onGoodVoiceClicked.
                case R.id.kg_kan_live_category1:
                    if (LiveCategoryTabs.this.classifys == null || LiveCategoryTabs.this.classifys.size() <= 0) {
                        LiveCategoryTabs.this.actionListener.onNovaClicked();
                    } else {
                        dispatchClassify((FanxingRoomInfo) LiveCategoryTabs.this.classifys.get(0));
                    }
                    // The event is logged whichever branch ran, including when dispatchClassify
                    // skipped a null entry.
                    FanxingStatistics.trackEvent(KGApplication.getContext(), LiveCategoryTabs.this.splendidMode ? "fx_splendid_tab_click_category1" : "fx_live_tab_click_category1");
                    return;
                case R.id.kg_kan_live_category2:
                    if (LiveCategoryTabs.this.classifys == null || LiveCategoryTabs.this.classifys.size() <= 1) {
                        LiveCategoryTabs.this.actionListener.onNearbyClicked(false);
                    } else {
                        dispatchClassify((FanxingRoomInfo) LiveCategoryTabs.this.classifys.get(1));
                    }
                    FanxingStatistics.trackEvent(KGApplication.getContext(), LiveCategoryTabs.this.splendidMode ? "fx_splendid_tab_click_category2" : "fx_live_tab_click_category2");
                    return;
                case R.id.kg_kan_live_category3:
                    if (LiveCategoryTabs.this.classifys == null || LiveCategoryTabs.this.classifys.size() <= 2) {
                        LiveCategoryTabs.this.actionListener.onGoodVoiceClicked();
                    } else {
                        dispatchClassify((FanxingRoomInfo) LiveCategoryTabs.this.classifys.get(2));
                    }
                    FanxingStatistics.trackEvent(KGApplication.getContext(), LiveCategoryTabs.this.splendidMode ? "fx_splendid_tab_click_category3" : "fx_live_tab_click_category3");
                    return;
                case R.id.kg_kan_live_category_search:
                    LiveCategoryTabs.this.actionListener.onSearchClicked(LiveCategoryTabs.this.splendidMode);
                    FanxingStatistics.trackEvent(KGApplication.getContext(), LiveCategoryTabs.this.splendidMode ? "fx_splendid_tab_click_search" : "fx_live_tab_click_search");
                    return;
                case R.id.kg_kan_live_category_me:
                    // When DeviceInfo2.isThrottled(1000) returns true, the click neither opens the
                    // page nor logs an event.
                    if (!DeviceInfo2.isThrottled(1000)) {
                        LiveCategoryTabs.this.actionListener.onMineClicked();
                        FanxingStatistics.trackEvent(KGApplication.getContext(), LiveCategoryTabs.this.splendidMode ? "fx_splendid_tab_click_mine" : "fx_live_tab_click_mine");
                        return;
                    }
                    return;
                default:
                    return;
            }
        }

        // Passes the entry's type id as the key, its link as the id and its name as the title; a
        // null entry opens nothing.
        private void dispatchClassify(FanxingRoomInfo roomInfo) {
            if (roomInfo != null) {
                LiveCategoryTabs.this.actionListener.onCategoryClicked(roomInfo.getTypeId(), roomInfo.getLink(), roomInfo.getName());
            }
        }
    };
    View rootView;
    LiveHomeActionListener actionListener;
    /**
     * Chooses the splendid or live prefix for every click event and is passed on to the search
     * handler.
     */
    boolean splendidMode;

    /**
     * The listener must be non-null, since click handling calls it without a check.
     */
    public LiveCategoryTabs(View view, LiveHomeActionListener listener, boolean splendidMode) {
        this.rootView = view;
        this.actionListener = listener;
        this.splendidMode = splendidMode;
        bindViews();
        loadClassifys();
    }

    /**
     * The lookups expect the layout to contain all these ids; the search and mine buttons share
     * the tab click listener and are not kept as fields.
     */
    private void bindViews() {
        this.category1View = this.rootView.findViewById(R.id.kg_kan_live_category1);
        this.category2View = this.rootView.findViewById(R.id.kg_kan_live_category2);
        this.category3View = this.rootView.findViewById(R.id.kg_kan_live_category3);
        this.categoryLinearLayout = this.rootView.findViewById(R.id.linearLayout);
        this.category1Img = (ImageView) this.rootView.findViewById(R.id.kg_kan_live_category1_img);
        this.category2Img = (ImageView) this.rootView.findViewById(R.id.kg_kan_live_category2_img);
        this.category3Img = (ImageView) this.rootView.findViewById(R.id.kg_kan_live_category3_img);
        this.category1Text = (TextView) this.rootView.findViewById(R.id.kg_kan_live_category1_txt);
        this.category2Text = (TextView) this.rootView.findViewById(R.id.kg_kan_live_category2_txt);
        this.category3Text = (TextView) this.rootView.findViewById(R.id.kg_kan_live_category3_txt);
        this.category1View.setOnClickListener(this.clickListener);
        this.category2View.setOnClickListener(this.clickListener);
        this.category3View.setOnClickListener(this.clickListener);
        this.rootView.findViewById(R.id.kg_kan_live_category_search).setOnClickListener(this.clickListener);
        this.rootView.findViewById(R.id.kg_kan_live_category_me).setOnClickListener(this.clickListener);
    }

    /**
     * Public so the owner can reload; each call may lead to up to three renders.
     */
    public void loadClassifys() {
        FirstClasssifyDataHelper.getInstance().loadClassifys(this.rootView.getContext(), this.classifysListener);
    }

    private void renderClassifys(List<FanxingRoomInfo> list) {
        // A null or empty list leaves the previous tabs and click routing unchanged.
        if (list != null && list.size() > 0) {
            if (this.classifys == null) {
                this.classifys = new ArrayList();
            } else {
                this.classifys.clear();
            }
            // Copying keeps click routing on this snapshot while the helper's list changes.
            this.classifys.addAll(list);
            int index = 0;
            // Entries past index 2 are copied but not drawn, and a null entry skips its tab while
            // the index still advances, so later entries keep their positions.
            while (index < this.classifys.size()) {
                FanxingRoomInfo fxRoomInfo = (FanxingRoomInfo) this.classifys.get(index);
                if (fxRoomInfo != null) {
                    switch (index) {
                        case 0:
                            // The icon is loaded from the entry's key field with a per-tab
                            // placeholder; the label falls back to a fixed text only when the name
                            // is null, not when it is empty.
                            Glide.with(this.rootView.getContext()).load(fxRoomInfo.key).placeholder((int) R.drawable.fx_kg_kan_live_new_man_normal).into(this.category1Img);
                            String category1Label = "新秀";
                            if (fxRoomInfo.getName() != null) {
                                category1Label = fxRoomInfo.getName();
                            }
                            this.category1Text.setText(category1Label);
                            break;
                        case 1:
                            Glide.with(this.rootView.getContext()).load(fxRoomInfo.key).placeholder((int) R.drawable.fx_kg_kan_live_nearly_normal).into(this.category2Img);
                            String category2Label = "附近";
                            if (fxRoomInfo.getName() != null) {
                                category2Label = fxRoomInfo.getName();
                            }
                            this.category2Text.setText(category2Label);
                            break;
                        case 2:
                            Glide.with(this.rootView.getContext()).load(fxRoomInfo.key).placeholder((int) R.drawable.fx_kg_kan_live_good_music_normal).into(this.category3Img);
                            String category3Label = "好声音";
                            if (fxRoomInfo.getName() != null) {
                                category3Label = fxRoomInfo.getName();
                            }
                            this.category3Text.setText(category3Label);
                            break;
                        default:
                            break;
                    }
                }
                index++;
            }
        }
    }
}
