/*
 * Shows a fixed grid of ringtone categories built from resource arrays and a drawable list, and
 * opens a ringtone list for the tapped category. The view is inflated in onCreateView, the grid
 * and adapter are wired in onViewCreated, and the title bar is set up in onActivityCreated. Each
 * bound cell records its adapter position on its category and carries the category as the image's
 * tag. The shared click listener reads that tag back, starts ColorRingListFragment with the
 * category's id and name, and reports a click event chosen by the position.
 */
package com.zaltatro.ringtone.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.framework.statistics.easytrace.TraceEvents;
import com.zaltatro.framework.statistics.easytrace.task.ClickTraceTask;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.moduleringtone.R;
import com.zaltatro.ringtone.adapter.BaseRingtoneAdapter;
import com.zaltatro.ringtone.adapter.ViewHolder;
import com.zaltatro.ringtone.model.RingtoneCategory;

import java.util.ArrayList;
import java.util.List;

public class RingtoneCategoryFragment extends RingtoneBaseFragment {

    private BaseRingtoneAdapter<RingtoneCategory, ViewHolder> adapter;

    /**
     * Holds the same instances the adapter shows, so the positions written during binding are
     * visible through these objects.
     */
    private List<RingtoneCategory> categories;

    private GridView gridView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated without attaching it to container, because the returned view is
        // added by the fragment framework.
        View rootView = inflater.inflate(R.layout.ring_category_layout, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews looks up the grid through findViewById, so it runs here, once the root view
        // exists, and not in onCreateView.
        initViews();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupTitleBar();
    }

    private void setupTitleBar() {
        // The title delegate is enabled and initialised before any getTitleDelegate call below.
        enableTitleDelegate();
        initDelegates();
       getTitleDelegate().setTitle("铃声分类");
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setMenuVisible(true);
        getTitleDelegate().setTitleClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the title jumps the grid to its first cell; the count check skips a grid
                // that is missing or empty.
                if (gridView != null && gridView.getCount()>0) {
                    gridView.setSelection(0);
                }
            }
        });
    }

    private void initViews() {
        gridView = (GridView) findViewById(R.id.ring_category_grideview);
        adapter = new BaseRingtoneAdapter<RingtoneCategory, ViewHolder>(getHostContext(), R.layout.category_gride_item) {
            @Override
            protected void bindViewHolder(ViewHolder holder, RingtoneCategory item, int position) {
                // Stores the cell's adapter position on the shared category object so the click
                // handler can choose the statistics event; with this fixed list the position
                // equals the category's index from createCategories.
                item.setPosition(position);
                holder.setImageResource(R.id.ring_category_img, item.getImage());
                // The category travels as the view tag; the click listener casts it back and does
                // nothing when the tag is null.
                holder.setTag(R.id.ring_category_img, item);
                holder.setOnClickListener(R.id.ring_category_img, categoryClickListener);
            }
        };

        categories = createCategories();
        adapter.setItems(categories);
        gridView.setAdapter(adapter);
    }

    /**
     * Declared after initViews, but as an instance field initialiser it is assigned at
     * construction, before any lifecycle callback reads it in bindViewHolder.
     */
    private View.OnClickListener categoryClickListener = new View.OnClickListener() {
        public void handleClick(final View v) {

            RingtoneCategory category = (RingtoneCategory) v.getTag();
            if (category != null) {
                if (DebugLog.enabled) {
                    DebugLog.log("hch-ringtone", "position = " + category.getPosition());
                }
                Bundle bundle = new Bundle();
                // Passes a flag marking the category screen as the source, plus the category's
                // ctId and display name, to ColorRingListFragment.
                bundle.putBoolean("isFromRingtoneClassify", true);
                bundle.putInt("ctId", category.getCtId());
                bundle.putString("chartname", category.getName());
                startFragment(ColorRingListFragment.class, bundle);

                // Reported after the next fragment is started; the position recorded at bind time
                // selects the event.
                reportCategoryStatistic(category.getPosition());
            }
        }

        @Override
        public void onClick(View v) {
            try {
                // Any Throwable from the collector is swallowed, so the click is still handled.
                DataCollector.getForeCollector().onClick(v);
            } catch (Throwable e) {
            }
            handleClick(v);
        }
    };

    /**
     * 上传统计数据
     */
    private void reportCategoryStatistic(int position) {
        // Positions 0 to 6 follow the order of the images array in createCategories: hot, hip-hop,
        // film, DJ, popular, SMS and alarm. Any other position sends nothing. Example: tapping the
        // fourth cell gives position 3 and queues a RINGTONE_CATEGORY_DJ click task.
        switch (position) {
            case 0:
                com.zaltatro.framework.service.util.BackgroundServiceUtil.trackTask(new ClickTraceTask(getHostContext(), TraceEvents.RINGTONE_CATEGORY_HOT));
                break;
            case 1:
                com.zaltatro.framework.service.util.BackgroundServiceUtil.trackTask(new ClickTraceTask(getHostContext(), TraceEvents.RINGTONE_CATEGORY_HIPHOP));
                break;
            case 2:
                com.zaltatro.framework.service.util.BackgroundServiceUtil.trackTask(new ClickTraceTask(getHostContext(), TraceEvents.RINGTONE_CATEGORY_FILM));
                break;
            case 3:
                com.zaltatro.framework.service.util.BackgroundServiceUtil.trackTask(new ClickTraceTask(getHostContext(), TraceEvents.RINGTONE_CATEGORY_DJ));
                break;
            case 4:
                com.zaltatro.framework.service.util.BackgroundServiceUtil.trackTask(new ClickTraceTask(getHostContext(), TraceEvents.RINGTONE_CATEGORY_POPULAR));
                break;
            case 5:
                com.zaltatro.framework.service.util.BackgroundServiceUtil.trackTask(new ClickTraceTask(getHostContext(), TraceEvents.RINGTONE_CATEGORY_SMS));
                break;
            case 6:
                com.zaltatro.framework.service.util.BackgroundServiceUtil.trackTask(new ClickTraceTask(getHostContext(), TraceEvents.RINGTONE_CATEGORY_ALARM));
                break;
            default:
                break;
        }
    }

    /**
     * 创建热门铃声，影视铃声等分类
     */
    private List<RingtoneCategory> createCategories() {
        List<RingtoneCategory> categories = new ArrayList<RingtoneCategory>();

        // The names array sets how many categories there are. The id array, the background array
        // and the seven-entry images array must each be at least that long, or the indexing below
        // throws ArrayIndexOutOfBoundsException. Entries at the same index describe one category.
        String[] names = getResources().getStringArray(R.array.category_name);
        int[] categoryids = getResources().getIntArray(R.array.category_id);
        int[] backgrounds = getResources().getIntArray(R.array.category_bacground);
        // The drawables are listed in code rather than in a resource array, and their order must
        // match the other arrays and the switch in reportCategoryStatistic.
        int[] images = new int[]{R.drawable.ring_hot_category, R.drawable.ring_hiphop_category,
                R.drawable.ring_film_category, R.drawable.ring_dj_category,
                R.drawable.ring_popular_category, R.drawable.ring_sms_category,
                R.drawable.ring_alarm_category};

        for (int i = 0; i < names.length; i++) {
            RingtoneCategory category = new RingtoneCategory();

            category.setName(names[i]);
            category.setCtId(categoryids[i]);
            category.setBackground(backgrounds[i]);
            category.setImage(images[i]);

            categories.add(category);
        }
        return categories;
    }
}
