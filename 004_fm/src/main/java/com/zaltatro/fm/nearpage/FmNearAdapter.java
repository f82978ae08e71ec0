/*
 * Backs a ListView of nearby radio channels with category headers mixed in, so that every fourth
 * row (positions 0, 4, 8 and so on) is a category title and the three rows after it are channels.
 * Channel rows carry a hidden action panel. toggleItemMenu and collapseItem keep track of the one
 * open row in selectedPosition, drive ListItemAnimator, and call notifyDataSetChanged so that
 * bindChannelView redraws every row against that selection. The collect, program and detail
 * buttons in the panel first collapse the row and then post their real work with a short delay.
 * The shared collected flag decides which collect label the open row shows, and each row asks
 * KGFmPlaybackServiceUtil whether its radio is the current one to decide its play mark.
 */
package com.zaltatro.fm.nearpage;

import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.android.app.login.LoginManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.module.fm.model.RadioEntry;
import com.zaltatro.common.utils.ImageUtil;
import com.zaltatro.fm.mycenter.CollectManager;
import com.zaltatro.fm.statistics.StatsReporter;
import com.zaltatro.fm.detail.ChannelDetailPage;
import com.zaltatro.fm.program.ProgramFragment;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;
import com.zaltatro.glide.RoundedCropTransformation;
import com.zaltatro.modulefm.R;

import java.util.ArrayList;
import java.util.HashMap;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.TraceEvents;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/**
 * getCount adds the sizes of two lists, and every index mapping assumes full groups of four rows.
 * The positions therefore line up only when each category but the last has exactly three channels
 * after it, and the last has at most three.
 */
public class FmNearAdapter extends BaseAdapter {

    /**
     * Activity of the hosting fragment, taken once in the constructor and used for resources,
     * toasts and trace tasks.
     */
    final Context context;
    final AbsFrameworkFragment fragment;
    /**
     * The list this adapter drives. The constructor sets its long-click listener, and it is handed
     * to ListItemAnimator for the expand and collapse animations.
     */
    final ListView listView;

    private final LayoutInflater inflater;
    /**
     * Channels shown as rows, indexed through the channel half of toDataIndex.
     */
    private final ArrayList<RadioEntry> channels;
    private final ArrayList<CategoryItem> categories;
    /**
     * Filled and cleared together with channels, and exposed through getAllChannels; no row reads
     * it.
     */
    private final ArrayList<RadioEntry> allChannels;
    /**
     * View type codes returned by getItemViewType; getItem, getView and toDataIndex switch on
     * them.
     */
    private final int categoryViewType = 1;
    private final int channelViewType = 2;
    /**
     * Rounded default cover used as Glide's placeholder. It stays null if decoding ran out of
     * memory, and recycle sets it to null.
     */
    private BitmapDrawable defaultLogo;
    /**
     * Rows per group: one category title plus three channels. Changing this value changes both the
     * view type test and both index formulas.
     */
    private final int groupSize = 4;
    /**
     * Adapter position of the row whose action panel is open, or -1 when none is open.
     * bindChannelView compares each row's position against it.
     */
    private int selectedPosition = -1;
    /**
     * Play-mark animation of the most recently bound row that matched the current radio; each such
     * bind overwrites it.
     */
    private AnimationDrawable currentAnimation;
    /**
     * Compared with the mode passed to setCollectedState; the list is refreshed only when the two
     * differ.
     */
    int mode;
    /**
     * One flag for the whole adapter, not one per channel, and it sets the collect label of the
     * open row. toggleItemMenu reloads it from CollectManager, toggleCollect flips it, and
     * setCollectedState overwrites it.
     */
    boolean collected = false;

    /**
     * fragment.getActivity() must be non-null here, because the inflater and the resources come
     * from it.
     */
    public FmNearAdapter(AbsFrameworkFragment fragment, ListView listView, int mode) {
        this.fragment = fragment;
        this.context = fragment.getActivity();
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.channels = new ArrayList<RadioEntry>();
        this.categories = new ArrayList<CategoryItem>();
        this.allChannels = new ArrayList<RadioEntry>();
        this.listView = listView;
        this.mode = mode;
        // A long press on a channel row opens or closes its panel, just as the more button does.
        this.listView.setOnItemLongClickListener(longClickListener);
        try {
            // Builds a square default logo scaled to fm_channel_img_width on both sides and passes
            // it through roundCorner with 0. An OutOfMemoryError is caught so the adapter is still
            // built without the logo.
            defaultLogo = new BitmapDrawable(ImageUtil.roundCorner(ImageUtil.scale(BitmapFactory.decodeResource(
                    context.getResources(), R.drawable.radio_play_default_logo),
                    context.getResources().getDimensionPixelSize(R.dimen.fm_channel_img_width),
                    context.getResources().getDimensionPixelSize(R.dimen.fm_channel_img_width)), 0));

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

    }

    /**
     * Appends to both lists and ignores null. It does not notify the list, so the rows update only
     * after notifyDataSetChanged.
     */
    public void addChannels(ArrayList<RadioEntry> channels) {
        if (channels != null) {
            this.channels.addAll(channels);
            this.allChannels.addAll(channels);
        }
    }

    /**
     * Unlike addChannels, this does not check for null, so a null list throws NullPointerException
     * from addAll.
     */
    public void addCategories(ArrayList<CategoryItem> categoryItems) {
        this.categories.addAll(categoryItems);
    }

    /**
     * Returns the live list, not a copy, so changes made through it alter the rows shown.
     */
    public synchronized ArrayList<RadioEntry> getChannels() {
        return channels;

    }

    public synchronized ArrayList<RadioEntry> getAllChannels() {
        return allChannels;
    }

    /**
     * Empties only the two channel lists; categories stay in place.
     */
    public void clearChannels() {
        this.channels.clear();
        this.allChannels.clear();
    }

    /**
     * Clears both channel lists and drops the default logo; categories are left as they are.
     */
    public void recycle() {
        if (channels != null) {
            channels.clear();
        }
        if (allChannels != null) {
            allChannels.clear();
        }
        if (defaultLogo != null) {
            defaultLogo = null;
        }
    }

    @Override
    public int getCount() {
        // One row per category plus one per channel. For example, 2 categories and 6 channels give
        // 8 rows, with positions 0 and 4 as titles.
        return channels.size() + categories.size();
    }

    @Override
    public Object getItem(int position) {
        // Uses the two-argument toDataIndex because the view type is already known here.
        switch (getItemViewType(position)) {
            case categoryViewType:
                return categories.get(toDataIndex(position, categoryViewType));
            case channelViewType:
                return channels.get(toDataIndex(position, channelViewType));
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so an item's id changes when rows are added before
        // it.
        return position;
    }

    /**
     * Maps an adapter position to an index in categories or channels, using the position's own
     * view type. A category maps to position / 4, so 4 gives 1. A channel subtracts the titles at
     * or before it, position / 4 + 1, so 5 gives 5 - 2 = 3 and 1 gives 0.
     */
    private int toDataIndex(int position) {
        switch (getItemViewType(position)) {
            case categoryViewType:
                return position / groupSize;
            case channelViewType:
                return position - (position / groupSize + 1);
        }
        return 0;
    }

    /**
     * Same mapping as above, but with the view type supplied by the caller.
     */
    private int toDataIndex(int position, int viewType) {
        switch (viewType) {
            case categoryViewType:
                return position / groupSize;
            case channelViewType:
                return position - (position / groupSize + 1);
        }
        return 0;
    }

    // Each group of rows starts with a category title followed by its channels.
    @Override
    public int getItemViewType(int position) {
        // Positions 0, 4, 8 and so on give categoryViewType; every other position gives
        // channelViewType.
        return position % groupSize == 0 ? categoryViewType : channelViewType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int viewType = getItemViewType(position);
        View view = null;
        switch (viewType) {
            case categoryViewType:
                // Category rows are always inflated fresh; convertView is never reused for them.
                view = createCategoryView(position, convertView, parent);
                break;
            case channelViewType:
                view = createChannelView(position, convertView, parent);
                break;
        }
        return view;
    }

    private View createCategoryView(final int position, final View convertView, final ViewGroup parent) {
        final CategoryItem categoryItem = categories.get(toDataIndex(position));
        CategoryHolder holder = new CategoryHolder();
        View view = inflater.inflate(R.layout.fm_near_category_title_layout, parent, false);
        holder.title = (TextView) view.findViewById(R.id.fm_near_category_header_title);
        holder.moreButton = (Button) view.findViewById(R.id.fm_near_category_header_btn_more);
        view.setTag(holder);
        holder.title.setText(categoryItem.title);
        // The header's more button runs whatever listener the CategoryItem was created with.
        holder.moreButton.setOnClickListener(categoryItem.moreListener);

        return view;
    }

    private View createChannelView(final int position, View convertView, ViewGroup parent) {
        ChannelHolder holder;
        final RadioEntry entry = channels.get(toDataIndex(position));
        // convertView is reused only when its tag is a ChannelHolder. A recycled category row
        // carries a CategoryHolder, so a new channel layout is inflated instead of binding into
        // the wrong views.
        if (convertView == null) {
            holder = new ChannelHolder();
            convertView = inflater.inflate(R.layout.fm_listview_item_test, parent, false);
            holder.cover = (ImageView) convertView.findViewById(R.id.fm_near_img);
            holder.playMark = (ImageView) convertView.findViewById(R.id.fm_near_play_mark);
            holder.channelName = (TextView) convertView.findViewById(R.id.fm_near_channel_name);
            holder.channelHz = (TextView) convertView.findViewById(R.id.fm_near_channel_hz);
            holder.programName = (TextView) convertView.findViewById(R.id.fm_near_program_name);
            holder.moreButton = (ImageView) convertView.findViewById(R.id.fm_near_more_btn_view);
            holder.childView = convertView.findViewById(R.id.fm_list_item_child_view);
            holder.collectText = (TextView) convertView.findViewById(R.id.fm_near_collect);
            holder.showProgramText = (TextView) convertView.findViewById(R.id.fm_near_show_program);
            holder.shareText = (TextView) convertView.findViewById(R.id.fm_near_share);
            holder.peopleText = (TextView) convertView.findViewById(R.id.fm_near_people);
            convertView.setTag(holder);
        } else {
            Object obj = convertView.getTag();
            holder = (obj instanceof ChannelHolder) ? (ChannelHolder) obj : null;
            if (holder == null) {
                holder = new ChannelHolder();
                convertView = inflater.inflate(R.layout.fm_listview_item_test, parent, false);
                holder.cover = (ImageView) convertView.findViewById(R.id.fm_near_img);
                holder.playMark = (ImageView) convertView.findViewById(R.id.fm_near_play_mark);
                holder.channelName = (TextView) convertView.findViewById(R.id.fm_near_channel_name);
                holder.channelHz = (TextView) convertView.findViewById(R.id.fm_near_channel_hz);
                holder.programName = (TextView) convertView.findViewById(R.id.fm_near_program_name);
                holder.moreButton = (ImageView) convertView.findViewById(R.id.fm_near_more_btn_view);
                holder.childView = convertView.findViewById(R.id.fm_list_item_child_view);
                holder.collectText = (TextView) convertView.findViewById(R.id.fm_near_collect);
                holder.showProgramText = (TextView) convertView.findViewById(R.id.fm_near_show_program);
                holder.shareText = (TextView) convertView.findViewById(R.id.fm_near_share);
                holder.peopleText = (TextView) convertView.findViewById(R.id.fm_near_people);
                convertView.setTag(holder);
            }
        }

        // Binding runs for both new and reused views, so every text, image and listener is reset
        // for this position.
        bindChannelView(holder, position, entry);
        return convertView;
    }

    private void bindChannelView(final ChannelHolder holder, final int position, final RadioEntry entry) {
        // The more icon shows whether this row is the open one.
        if (position == selectedPosition) {
            holder.moreButton.setImageResource(R.drawable.fm_item_more_btn_default_pressed);
        } else {
            holder.moreButton.setImageResource(R.drawable.fm_item_more_btn_default_press);
        }

        // A new listener is attached on every bind so that it captures this row's position, holder
        // and entry.
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            public void onMoreClick(View v) {
                if(listView != null){
                    toggleItemMenu(position, listView, holder.collectText, holder.moreButton, entry);
                    StatsReporter.getInstance(context).report(
                            7, 0L, 0L, 0, 0);
                }
            }

            @Override
            public void onClick(View v) {
                try {
                    // Any failure in click collection is swallowed so the menu still toggles.
                    DataCollector.getForeCollector().onClick(v);
                } catch (Throwable e) {
                }
                onMoreClick(v);
            }
        });

        // There are three cases. If this radio is playing, the mark shows with its animation
        // running. If this radio is current but paused, the mark shows with its animation stopped.
        // Otherwise the mark is hidden. A radio counts as a match when getCurrentRadioId equals
        // the entry's radio key.
        if (KGFmPlaybackServiceUtil.isPlaying()
                && KGFmPlaybackServiceUtil.getCurrentRadioId() == entry.getRadioKey()) {
            try {
                holder.playMark.setImageResource(R.drawable.fm_channel_play_anim);
                holder.playMark.setBackgroundResource(R.drawable.radio_fm_channel_mark_bg);
                // currentAnimation takes this row's drawable, replacing any earlier one.
                currentAnimation = (AnimationDrawable) holder.playMark.getDrawable();
                currentAnimation.start();
                holder.playMark.setVisibility(View.VISIBLE);
            } catch (OutOfMemoryError e) {

            }
        } else if (KGFmPlaybackServiceUtil.getKGFmCurrentEntry() != null
                && !KGFmPlaybackServiceUtil.isPlaying()
                && KGFmPlaybackServiceUtil.getCurrentRadioId() == entry.getRadioKey()) {
            try {
                holder.playMark.setImageResource(R.drawable.fm_channel_play_anim);
                holder.playMark.setBackgroundResource(R.drawable.radio_fm_channel_mark_bg);
                holder.playMark.setVisibility(View.VISIBLE);
                currentAnimation = (AnimationDrawable) holder.playMark.getDrawable();
                currentAnimation.stop();
            } catch (OutOfMemoryError e) {

            }
        } else {
            holder.playMark.setVisibility(View.GONE);
        }
        // The mark is tagged with the channel id, not with the radio key used in the play check
        // above.
        holder.playMark.setTag(Long.valueOf(entry.getChannelId()));
        holder.channelName.setText(entry.getRadioName());

        // The frequency is shown with an "FM " prefix, so a frequency of 97.4 reads FM 97.4. The
        // line is hidden when the frequency is null or empty.
        if (!TextUtils.isEmpty(entry.getFrequency())) {
            holder.channelHz.setText("FM " + entry.getFrequency());
            holder.channelHz.setVisibility(View.VISIBLE);
        } else {
            holder.channelHz.setVisibility(View.GONE);
        }

        // The program line starts with a separator only when a frequency is shown, so it never
        // begins with a bare separator.
        if (holder.channelHz.getVisibility() == View.VISIBLE) {
            holder.programName.setText("  |  ");
        } else {
            holder.programName.setText("");
        }

        // A null or empty program name falls back to a fixed label appended after the separator.
        if (TextUtils.isEmpty(entry.getProgramName())) {
            holder.programName.append("直播节目");
        } else {
            holder.programName.append(String.valueOf(entry.getProgramName()));

        }
        // Counts above 99999 are capped for display: 123456 listeners read 99999+, while 99999
        // itself is shown in full.
        if(entry.getListenerCount() > 99999){
            holder.peopleText.setText("99999+");
        } else {
            holder.peopleText.setText(String.valueOf(entry.getListenerCount()));
        }
        // Covers load through Glide tied to the fragment, with defaultLogo as the placeholder and
        // a RoundedCropTransformation applied.
        Glide.with(fragment).load(entry.getImageUrl()).placeholder(defaultLogo).transform(new RoundedCropTransformation(context, 0xFFEEEEEE, 0, 0, 0)).into(holder.cover);

        // All three panel actions get fresh listeners bound to this row's position, holder and
        // entry.
        holder.collectText.setOnClickListener(
                new CollectClickListener(entry, position, holder)
        );
        holder.showProgramText.setOnClickListener(
                new PlayClickListener(position, holder, entry)
        );
        holder.shareText.setOnClickListener(
                new DetailClickListener(position, holder, entry)
        );
        try {
            // Only the open row takes its collect label from the shared collected flag; other rows
            // keep whatever label their view last showed.
            if (selectedPosition == position) {
                if (collected) {
                    holder.collectText.setText("已收藏");

                    holder.collectText.setCompoundDrawablesWithIntrinsicBounds(null,
                            context.getResources().getDrawable(R.drawable.fm_list_item_collect_icon), null, null);
                } else {
                    holder.collectText.setText("收藏");
                    holder.collectText.setCompoundDrawablesWithIntrinsicBounds(null,
                            context.getResources().getDrawable(R.drawable.fm_list_item_uncollect_icon), null, null);
                }
                // Visibility and icon rotation are set here only when ListItemAnimator2 does not
                // report the position as expanded; otherwise this bind leaves them unchanged.
                if (!ListItemAnimator2.isExpanded(position)) {
                    holder.childView.setVisibility(View.VISIBLE);
                    // The more icon turns 180 degrees while the panel is open and back to 0 when
                    // it is closed.
                    ImageUtil.rotate(holder.moreButton, 180);
                }
            } else {
                if (!ListItemAnimator2.isExpanded(position)) {
                    holder.childView.setVisibility(View.GONE);
                    ImageUtil.rotate(holder.moreButton, 0);
                }
            }
        } catch (OutOfMemoryError e) {

        }
    }

    /**
     * Data for one category title row: its text and the listener for its more button.
     */
    public class CategoryItem {
        String title;
        View.OnClickListener moreListener;

        public CategoryItem(String title, View.OnClickListener moreListener) {
            this.title = title;
            this.moreListener = moreListener;
        }
    }

    /**
     * View references for a category row, stored as that row's tag.
     */
    class CategoryHolder {
        TextView title;
        Button moreButton;
    }

    /**
     * View references for a channel row, stored as its tag; createChannelView checks the tag's
     * type before reusing a view.
     */
    static class ChannelHolder {
        ImageView cover;
        ImageView playMark;
        TextView channelName;
        TextView channelHz;
        TextView programName;
        ImageView moreButton;
        View childView;
        TextView collectText;
        TextView showProgramText;
        TextView shareText;
        TextView peopleText;

    }

    /**
     * Opens the category page for one category, logging a trace event first for some indices.
     */
    public class CategoryClickListener implements View.OnClickListener {

        private int categoryIndex;
        private String categoryTitle;
        private FmNearFragment fragment;

        public CategoryClickListener(int categoryIndex,
                                     String title, FmNearFragment fragment) {
            this.categoryIndex = categoryIndex;
            this.fragment = fragment;
            this.categoryTitle = title;
        }

        @Override
        public void onClick(View v) {
            try {
                DataCollector.getForeCollector().onClick(v);
            } catch (Throwable e) {
            }

            openCategory(v);
        }

        public void openCategory(View v) {
            // Indices 1, 2, 4, 6 and 9 each log their own trace event. Any other index logs
            // nothing but still opens the page.
            switch (categoryIndex) {
                case 1:
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(context, TraceEvents.CLICK_NEAR_CHOICE_NEWS));
                    break;
                case 2:
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(context, TraceEvents.CLICK_NEAR_CHOICE_ENTERTAINMENT));
                    break;
                case 4:
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(context, TraceEvents.CLICK_NEAR_CHOICE_EMOTION));
                    break;
                case 6:
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(context, TraceEvents.CLICK_NEAR_CHOICE_MUSIC));
                    break;
                case 9:
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(context, TraceEvents.CLICK_NEAR_CHOICE_LIFE));
                    break;
                default:
                    break;
            }
            // FmCategoryChannelFragment receives the title and the index under these two keys.
            Bundle bundle = new Bundle();
            bundle.putString("fm_near_category_title", categoryTitle);
            bundle.putInt("fm_near_category_index", categoryIndex);
            fragment.startFragment(FmCategoryChannelFragment.class, bundle);
        }
    }

    /**
     * Network is checked first, with a toast if it is unavailable; online mode is checked next,
     * with the offline dialog. The detail page opens only when both checks pass.
     */
    private void openChannelPage(RadioEntry entry) {
        if (!DisplayUtils.isNetworkAvailable(context.getApplicationContext())) {
            Toast.makeText(context,
                    context.getString(R.string.comm_no_network), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!LoginManager.isOnlineMode()) {
            DisplayUtils.showOfflineDialog(context);
            return;
        }


        // Input for ChannelDetailPage, marking that the page was not opened from the play page.
        HashMap<String, Object> input = new HashMap<String, Object>();
        input.put("from_play_page", false);
        input.put("play_page_screenshot_path", "fm_path");
        ChannelDetailPage detailPage = new ChannelDetailPage(entry, input);
        detailPage.show(context);
    }

    /**
     * Collect button handler: flips the entry's collected state in CollectManager and collapses
     * the row.
     */
    private class CollectClickListener implements View.OnClickListener {

        private final RadioEntry entry;
        private final int position;
        private final ChannelHolder holder;

        CollectClickListener(RadioEntry entry, int position, ChannelHolder holder) {
            this.entry = entry;
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            try {
                DataCollector.getForeCollector().onClick(v);
            } catch (Throwable e) {
            }

            toggleCollect(v);
        }

        public void toggleCollect(View v) {
            // Both branches collapse the row first. The label, icon and collected flag change at
            // once, while CollectManager is updated 300 ms later through the view's message queue.
            if (CollectManager.getInstance().isCollect(entry.getRadioKey())) {
                collapseItem(position, listView, holder.moreButton);
                holder.collectText.setText("收藏");
                holder.collectText.setCompoundDrawablesWithIntrinsicBounds(null,
                        context.getResources().getDrawable(R.drawable.fm_list_item_uncollect_icon), null, null);
                collected = false;
                Toast.makeText(context.getApplicationContext(), R.string.fm_collect_cancel_tip, Toast.LENGTH_SHORT).show();

                // entry is a final field of this listener, so the delayed Runnable uses the same
                // entry even if the row has been rebound in the meantime.
                v.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        CollectManager.getInstance().setCollect(entry, false, 0);
                    }

                }, 300);
                // The last argument tells removal (2) apart from adding (1).
                StatsReporter.getInstance(context).report(
                        5, 0L, 0L, 0, 2);

            } else {
                collapseItem(position, listView, holder.moreButton);
                holder.collectText.setText("已收藏");
                holder.collectText.setCompoundDrawablesWithIntrinsicBounds(null,
                        context.getResources().getDrawable(R.drawable.fm_list_item_collect_icon), null, null);
                collected = true;
                Toast.makeText(context.getApplicationContext(), R.string.fm_collect_success_tip, Toast.LENGTH_SHORT).show();

                v.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        CollectManager.getInstance().setCollect(entry, true, 0);
                    }

                }, 300);
                StatsReporter.getInstance(context).report(
                        5, 0L, 0L, 0, 1);
            }
        }


    }

    /**
     * Handler for the show-program action in the panel.
     */
    private class PlayClickListener implements View.OnClickListener {

        private final int position;
        private final ChannelHolder holder;
        private final RadioEntry entry;

        PlayClickListener(int position, ChannelHolder holder, RadioEntry entry) {
            this.position = position;
            this.holder = holder;
            this.entry = entry;
        }

        @Override
        public void onClick(View v) {
            try {
                DataCollector.getForeCollector().onClick(v);
            } catch (Throwable e) {
            }

            onPlayClick(v);
        }

        /**
         * The menu collapses even when offline. The radio's program page opens 350 ms after the
         * click.
         */
        public void onPlayClick(View v) {
            collapseItem(position, listView, holder.moreButton);
            if (!LoginManager.isOnlineMode()) {
                DisplayUtils.showOfflineDialog(context);
                return;
            }
            // The arguments are built now, so the delayed start uses this entry's name and key.
            final Bundle args = new Bundle();
            args.putString("radioName", entry.getRadioName());
            args.putLong("radioKey", entry.getRadioKey());
            v.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Opens ProgramFragment with the fragment's current fragment as the target.
                    fragment.startFragmentWithTarget(fragment.getCurrentFragment(), ProgramFragment.class,
                            args, false, true);
                }

            }, 350);
        }


    }

    /**
     * Handler attached to shareText in bindChannelView; it opens the channel detail page.
     */
    private class DetailClickListener implements View.OnClickListener {

        private final int position;
        private final ChannelHolder holder;
        private final RadioEntry entry;

        DetailClickListener(int position, ChannelHolder holder, RadioEntry entry) {
            this.position = position;
            this.holder = holder;
            this.entry = entry;
        }

        @Override
        public void onClick(View v) {
            try {
                DataCollector.getForeCollector().onClick(v);
            } catch (Throwable e) {
            }

            onDetailClick(v);
        }

        public void onDetailClick(final View v) {
            // The row collapses before the online check, so the panel closes even when offline.
            collapseItem(position, listView, holder.moreButton);
            if (!LoginManager.isOnlineMode()) {
                DisplayUtils.showOfflineDialog(context);
                return;
            }
            // With a null entry the row still collapses, but nothing opens.
            if (entry != null) {
                v.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // openChannelPage repeats its own network and online checks when the delay
                        // ends.
                        openChannelPage(entry);
                    }

                }, 300);
            }
        }

    }

    /**
     * Long-press handler. It returns false, leaving the event unhandled, for header rows,
     * out-of-range positions and category rows. It returns true after toggling a channel row's
     * panel.
     */
    private AdapterView.OnItemLongClickListener longClickListener =
            new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View itemView,
                                               int position, long itemId) {
                    // ListView positions include header views, so they are subtracted to get the
                    // adapter position; with one header, list position 1 becomes adapter position
                    // 0.
                    position = position - listView.getHeaderViewsCount();

                    // On a row without these ids the lookups return null, so moreBtn is checked
                    // before it is used.
                    final TextView collect = (TextView) itemView.findViewById(R.id.fm_near_collect);
                    final ImageView moreBtn = (ImageView) itemView.findViewById(R.id.fm_near_more_btn_view);
                    if (moreBtn != null) {
                        moreBtn.setSelected(true);
                    }
                    if (position < 0 || position >= getCount()) {
                        return false;
                    }
                    if (getItemViewType(position) == categoryViewType) {
                        return false;
                    }
                    final RadioEntry entry = channels.get(toDataIndex(position));

                    toggleItemMenu(position, listView, collect, moreBtn, entry);
                    return true;
                }
            };

    /**
     * Opens the tapped row and closes the one that was open, or closes the tapped row if it was
     * already open. For example, with row 2 open, tapping 5 collapses 2, expands 5 and sets
     * selectedPosition to 5; tapping 5 again collapses it and resets the selection to -1.
     */
    private void toggleItemMenu(int position, ListView listView, TextView collect, ImageView moreBtn, RadioEntry entry) {
        if (position < 0 || position > getCount()) {
            return;
        }
        int collapse;
        int expand;
        if (position != selectedPosition) {
            collapse = selectedPosition >= 0 ? selectedPosition : -1;
            expand = position;
            selectedPosition = position;
        } else {
            collapse = position;
            expand = -1;
            selectedPosition = -1;
        }

        // The collect label and the shared collected flag are reloaded from CollectManager on
        // every toggle, so they match the stored state when the panel opens.
        if (entry != null && collect != null) {
            if (CollectManager.getInstance().isCollect(entry.getRadioKey())) {
                collect.setText("已收藏");
                collect.setCompoundDrawablesWithIntrinsicBounds(null,
                        context.getResources().getDrawable(R.drawable.fm_list_item_collect_icon), null, null);
                collected = true;
            } else {
                collect.setText("收藏");
                collect.setCompoundDrawablesWithIntrinsicBounds(null,
                        context.getResources().getDrawable(R.drawable.fm_list_item_uncollect_icon), null, null);
                collected = false;
            }
        }
        ListItemAnimator.animateItem(expand, collapse, listView);
        toggleMoreButton(moreBtn);
        // Rebinding all rows applies the new selectedPosition to every more icon and panel.
        notifyDataSetChanged();
    }

    /**
     * Closes the given row's panel and clears the selection. A negative position skips the
     * animation and the icon flip, but the list is still refreshed.
     */
    private void collapseItem(int position, ListView listView, ImageView moreBtn) {
        if (position >= 0) {
            ListItemAnimator.animateItem(-1, position, listView);
            selectedPosition = -1;
            toggleMoreButton(moreBtn);
        }

        notifyDataSetChanged();
    }

    /**
     * Flips the icon's selected state and swaps between the two more-button images to match.
     */
    private void toggleMoreButton(ImageView moreBtn) {
        if (moreBtn.isSelected()) {
            moreBtn.setImageResource(R.drawable.fm_item_more_btn_default_press);
            moreBtn.setSelected(false);
        } else {
            moreBtn.setImageResource(R.drawable.fm_item_more_btn_default_pressed);
            moreBtn.setSelected(true);
        }
    }

    /**
     * Stores a collected flag set from outside. The rows are refreshed only when the given mode
     * differs from this adapter's mode; with a matching mode the flag changes without a redraw.
     */
    public void setCollectedState(boolean isCollect, int mode) {
        collected = isCollect;
        if (mode != this.mode) {
            notifyDataSetChanged();
        }
    }
}
