/*
 * Shows a two-pane chooser of album or collection tags: a ListView of top-level group names and,
 * in a ScrollView, one titled section per group with a three-column grid of its sub tags.
 * onActivityCreated reads the mode and the current selection from the arguments, then either shows
 * cached tags when offline or starts a delayed AsyncTask that queries the repository and builds
 * the same views. After building, computePositions records each section's scroll offset so list
 * clicks scroll the detail pane and scroll gestures highlight the matching list row. Clicking any
 * tag stores its index#id#name value in settings, notifies the static listener and closes the
 * fragment.
 */
package com.zaltatro.hw.app.fragment.repo;

import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.helper.UmengUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.hw.biz.repo.HifiDataSource;
import com.zaltatro.hw.biz.repo.TagCache;
import com.zaltatro.hw.biz.repo.entity.Tag;
import com.zaltatro.hw.biz.repo.impl.HifiBillRepository;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ViperRepoAlbumTagsFragment extends DelegateFragment {
    private String[] tagNames;
    private HifiDataSource tagRepo;
    private String selectedTags;
    private View refreshLayout;
    private View loadingBar;
    private TextView errorTips;
    private View tagsContent;
    private ListView tagListView;
    private ScrollView detailScrollView;
    /**
     * Pending tag query; cancelLoadTask sets it to null, so a delayed start posted by loadTags
     * does nothing after cancellation.
     */
    private AsyncTask<Void, Void, List<Tag>> loadTask;
    private final String logTag = "d1_album_log";
    /**
     * Index of the highlighted list row; -1 means none, so the first highlightTag call for any
     * index of 0 or above applies.
     */
    private int selectedIndex = -1;
    private final Handler handler = new Handler();
    /**
     * Maps a list index to the ScrollView Y offset of that section; filled once by
     * computePositions, with index 0 fixed at 0.
     */
    private final Map<Integer, Integer> positionMap = new HashMap();
    private final int columnCount = 3;
    /**
     * Pixel sizes; initViews replaces these defaults with dimension resources before any view is
     * built.
     */
    private float tagTextSize = 12.0f;
    private float selectedTextSize = 17.0f;
    private float normalTextSize = 13.0f;
    private int itemMargin = 20;
    /**
     * Shared by all instances and read with no null check by tagClickListener, so it must be set
     * through setTagChangeListener before a tag is clicked.
     */
    public static TagSelectListener tagChangeListener;
    private List<Tag> tags = new ArrayList();
    /**
     * Static mode taken from the arguments: 0 selects album tags and any other value selects
     * collection tags; the background task also reads it.
     */
    public static int selectTagType = -1;
    public static String defaultTagId = "89";
    /**
     * Selection value of the album all button in index#id#name form; applyTags overwrites it with
     * the id of the first group's last sub tag.
     */
    public static String allTagValue = "0#" + defaultTagId + "#" + "全部专辑";

    /**
     * Callback fired after a tag value has been saved, with one method per mode.
     */
    public interface TagSelectListener {
        void onAlbumTagSelected();

        void onCollectionTagSelected();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout params are not resolved against the
        // container.
        return inflater.inflate(R.layout.hw_album_tags, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Mode must be set first because the title, repository queries and button setup below all
        // branch on it.
        selectTagType = getArguments().getInt("SELECT_TAG_TYPE");
        String albumTitle = selectTagType == 0 ? getString(R.string.choose_tags_album) : getString(R.string.choose_tags_bill);
        // Current selection string, in the same index#id#name form the tag buttons carry; may be
        // null.
        this.selectedTags = getArguments().getString("d1_albumtags");
        DebugLog.d(logTag, "mSelectTags:" + this.selectedTags);
        enableTitleDelegate();
        this.tagRepo = new HifiBillRepository(getContext());
        initDelegates();
        getTitleDelegate().setTitle(albumTitle);
        getTitleDelegate().setMenuVisible(false);
        // initViews must run before showLoading, which uses the loading bar and content views it
        // stores.
        initViews();
        showLoading(true);
        addTitleLine((TextView) findViewById(R.id.all_tags));
        // This first setup uses the default all value; applyTags calls it again once the real
        // value is known.
        setupAllButton();
        // Offline, the check has already shown cached tags or a refresh button, so only the online
        // case starts a query.
        if (isNetworkAvailableOrLoadCache()) {
            loadTags();
        }
    }

    private void loadTags() {
        // Cancelling a pending earlier task means its onPostExecute is not called, so it cannot
        // build sections into the same layout.
        cancelLoadTask();
        this.loadTask = new AsyncTask<Void, Void, List<Tag>>() {
            public void applyTags(List<Tag> tags) {
                // Rechecks the network; if it has dropped, the check shows cached tags or the
                // refresh button instead of this result.
                if (ViperRepoAlbumTagsFragment.this.isNetworkAvailableOrLoadCache()) {
                   ViperRepoAlbumTagsFragment.this. showLoading(false);
                    // A null or empty result leaves the content area shown but empty.
                    if (tags != null && tags.size() != 0) {
                        ViperRepoAlbumTagsFragment.this.tags = tags;
                        if (ViperRepoAlbumTagsFragment.selectTagType == 0) {
                            // the last sub tag of the first group decides the "all albums" value
                            for (Map.Entry<String, String> entry : ((Tag) ViperRepoAlbumTagsFragment.this.tags.get(0)).getSonTag().entrySet()) {
                                String tagId = (String) entry.getKey();
                                ViperRepoAlbumTagsFragment.allTagValue = "0#" + tagId + "#全部专辑";
                            }
                            ViperRepoAlbumTagsFragment.this.setupAllButton();
                        }
                       // Row 0 of the list gets a fixed label because it stands for the all entry;
                       // sections start at index 1, so group 0's sub tags get no grid.
                       ViperRepoAlbumTagsFragment. this.tagNames = new String[tags.size()];
                        for (int i = 0; i < tags.size(); i++) {
                            String tagName = tags.get(i).getTagName();
                            if (i == 0) {
                                tagName = "全部";
                            }
                           ViperRepoAlbumTagsFragment. this.tagNames[i] = tagName;
                        }
                        DebugLog.d(logTag, "mTags:size:" +ViperRepoAlbumTagsFragment. this.tagNames.length);
                        for (int i2 = 1; i2 <ViperRepoAlbumTagsFragment. this.tagNames.length; i2++) {
                            ViperRepoAlbumTagsFragment.this.addTagSection(ViperRepoAlbumTagsFragment.this.tagNames[i2], i2);
                        }
                      // Sections must exist before computePositions, which looks each one up by
                      // its title tag.
                      ViperRepoAlbumTagsFragment.this.showTagList();
                       ViperRepoAlbumTagsFragment. this.computePositions();
                    }
                }
            }

            public List<Tag> loadTagsInBackground(Void... params) {
                List<Tag> tags;
                if (ViperRepoAlbumTagsFragment.selectTagType == 0) {
                    // Runs on the worker thread; the type key picks album or collection tags from
                    // the repository.
                    tags =ViperRepoAlbumTagsFragment. this.tagRepo.queryTags("hifi_album", 0);
                } else {
                    tags =ViperRepoAlbumTagsFragment. this.tagRepo.queryTags("hifi_collection", 0);
                }
                // Called before returning, so onPostExecute cannot run until this call returns.
                ViperRepoAlbumTagsFragment.this.waitForFragmentFirstStart();
                return tags;
            }

            protected List<Tag> doInBackground(Void... voids) {
                return loadTagsInBackground(voids);
            }

            public void onPostExecute(List<Tag> tags) {
                applyTags(tags);
            }
        };
        // Execution waits 100 ms and is skipped if cancelLoadTask nulled loadTask in the meantime,
        // e.g. when the fragment is destroyed first.
        this.handler.postDelayed(new Runnable() {

            public void run() {
                if (ViperRepoAlbumTagsFragment.this.loadTask != null) {
                    ViperRepoAlbumTagsFragment.this. loadTask.execute(new Void[0]);
                }
            }
        }, 100);
    }

    // Without network the cached tags are shown; returns true only when the network is available.
    private boolean isNetworkAvailableOrLoadCache() {
        if (DisplayUtils.isNetworkAvailable(getApplicationContext())) {
            return true;
        }
        // Offline path: loads the cached tags for the mode and builds the same list and sections
        // as applyTags, except that row 0 keeps its cached name.
        if (selectTagType == 0) {
            this.tags = TagCache.loadTags("hifi_album");
        } else {
            this.tags = TagCache.loadTags("hifi_collection");
        }
        if (this.tags.size() > 0) {
            showLoading(false);
            this.tagNames = new String[this.tags.size()];
            for (int i = 0; i < this.tags.size(); i++) {
                String tagName = this.tags.get(i).getTagName();
                this.tagNames[i] = tagName;
            }
            DebugLog.d(logTag, "mTags:size:" + this. tagNames.length);
            for (int i2 = 1; i2 < this.tagNames.length; i2++) {
                addTagSection(this.tagNames[i2], i2);
            }
            showTagList();
            computePositions();
            // Returns false here too, so the caller does not start a query while cached tags are
            // shown.
            return false;
        }
        // With no cache either, the refresh pane is shown, and its button restarts loadTags
        // directly without rechecking the network.
        showToast(R.string.no_network);
        showRefreshState();
        findViewById(R.id.refresh_layout).findViewById(R.id.btn_refresh).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ViperRepoAlbumTagsFragment.this.showLoading(true);
                // Hides the refresh pane (8 is View.GONE) before the query starts again.
                ViperRepoAlbumTagsFragment.this.findViewById(R.id.refresh_layout).setVisibility(8);
                ViperRepoAlbumTagsFragment.this.loadTags();
            }
        });
        return false;
    }

    private void showRefreshState() {
        // 0 is View.VISIBLE and 8 is View.GONE; only the refresh pane stays shown.
        this.refreshLayout.setVisibility(0);
        this.tagsContent.setVisibility(8);
        this.errorTips.setVisibility(8);
        this.loadingBar.setVisibility(8);
    }

    private void showLoading(boolean show) {
        // The loading bar and content area are toggled opposite each other; the error and refresh
        // panes are left as they are.
        this.loadingBar.setVisibility(show ? 0 : 8);
        this.tagsContent.setVisibility(show ? 8 : 0);
    }

    /**
     * Can run more than once: it re-reads the static allTagValue each time, which is why applyTags
     * calls it after updating that value.
     */
    private void setupAllButton() {
        TextView allAlbumButton = (TextView) findViewById(R.id.all_album_button);
        allAlbumButton.setOnClickListener(this.tagClickListener);
        if (selectTagType == 0) {
            allAlbumButton.setText(R.string.album_all_btn);
            allAlbumButton.setTag(allTagValue);
        } else {
            allAlbumButton.setText(R.string.album_all_btn_bill);
            allAlbumButton.setTag("0##全部歌单");
        }
        // Marks the all button as selected when the stored selection equals the all value of
        // either mode.
        if (this.selectedTags != null && ((allTagValue.equals(this.selectedTags) || "0##全部歌单".equals(this.selectedTags)) )) {
            allAlbumButton.setBackgroundResource(R.drawable.hw_all_bg);
            allAlbumButton.setTextColor(getResources().getColor(R.color.list_item_selected_txt_color));
            findViewById(R.id.check_icon).setVisibility(0);
        }
    }

    private void addTitleLine(TextView title) {
        // A coloured line drawn on both sides of the title; setBounds is required because
        // setCompoundDrawables uses the bounds as given.
        ColorDrawable colorDrawable = new ColorDrawable(872415231);
        colorDrawable.setBounds(0, 0, (int) getResources().getDimension(R.dimen.album_title_line_width), (int) getResources().getDimension(R.dimen.album_title_line_height));
        title.setCompoundDrawables(colorDrawable, null, colorDrawable, null);
        title.setCompoundDrawablePadding(20);
    }

    /**
     * Posted to the main handler instead of run inline, and skipped once positionMap has entries,
     * so offsets are measured once per instance.
     */
    private void computePositions() {
        this.handler.post(new Runnable() {


            public void run() {
                if (ViperRepoAlbumTagsFragment.this.positionMap.size() == 0) {
                    int[] location = new int[2];
                    LinearLayout allTagsLayout = (LinearLayout) ViperRepoAlbumTagsFragment.this.findViewById(R.id.all_tags_layout);
                    if (ViperRepoAlbumTagsFragment.this. tagNames == null || ViperRepoAlbumTagsFragment.this. tagNames.length < 1) {
                        return;
                    }
                    View rootView = ViperRepoAlbumTagsFragment.this.findViewById(R.id.common_title_bar_text);
                    for (int i = 0; i < ViperRepoAlbumTagsFragment.this. tagNames.length; i++) {
                        String tagName = ViperRepoAlbumTagsFragment.this.tagNames[i];
                        // Index 0 has no section, so its offset is 0, the top of the scroll view.
                        if (tagName.equals(ViperRepoAlbumTagsFragment.this.tagNames[0])) {
                            ViperRepoAlbumTagsFragment.this. positionMap.put(Integer.valueOf(0), Integer.valueOf(0));
                        } else {
                            View view = allTagsLayout.findViewWithTag(tagName);
                            view.getLocationOnScreen(location);
                            // The offset is the title's screen Y minus its own height minus twice
                            // the title bar height; e.g. Y 900, height 40 and bar 100 give 660.
                            ViperRepoAlbumTagsFragment.this. positionMap.put(Integer.valueOf(i), Integer.valueOf((location[1] - view.getHeight()) - (rootView.getHeight() * 2)));
                            DebugLog.d(ViperRepoAlbumTagsFragment.this.logTag, "location:" + location[1]);
                        }
                    }
                    // Scrolls only after all offsets exist, since it reads them from positionMap.
                    ViperRepoAlbumTagsFragment.this.scrollToSelectedTag();
                }
            }
        });
    }

    private void scrollToSelectedTag() {
        String mainTag;
        // The text before the first '#' is the group index; it must parse as an integer because
        // Integer.valueOf is applied to it.
        if (this.selectedTags != null && this.selectedTags.contains("#")) {
            mainTag = this.selectedTags.substring(0, this.selectedTags.indexOf("#"));
            DebugLog.d(this.logTag, "mainTag:" + mainTag);
            if (!(this.positionMap.get(Integer.valueOf(mainTag)) == null)) {
                this.detailScrollView.scrollTo(0, this.positionMap.get(Integer.valueOf(mainTag)).intValue());
            }
            // getChildAt returns null past the visible rows, and the null check covers that case.
            TextView tagItem = (TextView) this.tagListView.getChildAt(Integer.valueOf(mainTag).intValue());
            if (tagItem != null) {
                tagItem.setTextColor(getResources().getColor(R.color.list_item_selected_txt_color));
                tagItem.setTextSize(0, this.selectedTextSize);
            }
        }
    }

    private void smoothScrollToY(final int y, int delay) {
        // Always posted, even with a delay of 0, so the scroll starts after the current touch or
        // click event is handled.
        this.handler.postDelayed(new Runnable() {


            public void run() {
                ViperRepoAlbumTagsFragment.this.detailScrollView.smoothScrollTo(0, y);
            }
        }, (long) delay);
    }

    private void addTagSection(String tag, int index) {
        // Returns early when detached, since creating the TextView and Buttons below needs a
        // context.
        if (getContext() == null) {
            return;
        }
        LinearLayout allTagsLayout = (LinearLayout) findViewById(R.id.all_tags_layout);
        TextView subTagTitle = new TextView(getContext());
        addTitleLine(subTagTitle);
        subTagTitle.setText(tag);

        subTagTitle.setTextColor(getResources().getColor(R.color.hw_tagall_item_normal));
        subTagTitle.setTextSize(0, this.tagTextSize);
        // Tagged with the plain name so computePositions and getTagY can find this title with
        // findViewWithTag.
        subTagTitle.setTag(tag);
        subTagTitle.setSingleLine(true);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(-1, -2);
        titleParams.topMargin = this.itemMargin;
        titleParams.bottomMargin = this.itemMargin;
        subTagTitle.setLayoutParams(titleParams);
        subTagTitle.setGravity(Gravity.CENTER);
        allTagsLayout.addView(subTagTitle);
        GridLayout tagsGridLayout = createTagGrid(tag, index);
        if (tagsGridLayout != null) {
            allTagsLayout.addView(tagsGridLayout);
        }
    }

    /**
     * Applies the selected style only to the button whose full index#id#name value exactly equals
     * the stored selection.
     */
    private void styleTagItem(TextView textView) {
        String tagValue = textView.getTag().toString();
        if (this.selectedTags == null || tagValue == null || !tagValue.equals(this.selectedTags)) {
            textView.setBackgroundResource(R.drawable.hw_tags_list_item);
            textView.setTextColor(getResources().getColor(R.color.hw_tag_item_normal));
            return;
        }
        textView.setBackgroundResource(R.drawable.hw_tags_item_selected_bg);
        textView.setTextColor(getResources().getColor(R.color.list_item_selected_txt_color));
    }

    private GridLayout createTagGrid(String title, int mainTagIndex) {
        if (this.tags.size() < 1) {
            return null;
        }
        // mainTagIndex indexes tags directly, so it must be below tags.size().
        LinkedHashMap<String, String> tagList = this.tags.get(mainTagIndex).getSonTag();
        if (tagList == null || tagList.size() < 1) {
            return null;
        }
        GridLayout grid = new GridLayout(getContext());
        // Rows are the ceiling of count / 3; e.g. 7 sub tags give 2 rows plus 1 for the remainder,
        // so 3 rows.
        int numberOfRows = tagList.size() / 3;
        if (tagList.size() % 3 > 0) {
            numberOfRows++;
        }
        grid.setRowCount(numberOfRows);
        grid.setColumnCount(3);
        for (Map.Entry<String, String> entry : tagList.entrySet()) {
            String tagId = (String) entry.getKey();
            String tagName = (String) entry.getValue();
            Button tagItem = new Button(getContext());
            tagItem.setOnClickListener(this.tagClickListener);
            tagItem.setText(tagName);
            // The click listener saves this value, and scrollToSelectedTag parses it back.
            tagItem.setTag(mainTagIndex + "#" + tagId + "#" + tagName);
            tagItem.setSingleLine(true);
            tagItem.setTextSize(0, this.tagTextSize);
            tagItem.setLayoutParams(createButtonLayoutParams());
            grid.addView(tagItem);
            styleTagItem(tagItem);
        }
        return grid;
    }

    private GridLayout.LayoutParams createButtonLayoutParams() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
        GridLayout.LayoutParams spec = new GridLayout.LayoutParams(layoutParams);
        spec.topMargin = 10;
        spec.rightMargin = 10;
        spec.bottomMargin = 10;
        spec.leftMargin = 10;
        // Three columns share 75% of the screen width minus twice a text-size dimension, then 20
        // px of margins are taken off; e.g. 1080 px and 30 px give (810 - 60) / 3 - 20 = 230.
        spec.width = (int) ((((double) getContext().getWindowManager().getDefaultDisplay().getWidth()) * 0.75d) - ((double) (((int) getResources().getDimension(R.dimen.main_bar_subtitle_text_size)) * 2))) / this.columnCount;
        spec.width -= 20;
        spec.height = (int) getResources().getDimension(R.dimen.album_tag_button_height);
        return spec;
    }

    private void initViews() {
        // Replaces the field defaults with resource pixel sizes; this must come before any section
        // is built.
        this.tagTextSize = getResources().getDimension(R.dimen.d1_textsize_26px);
        this.selectedTextSize = getResources().getDimension(R.dimen.d1_textsize_34px);
        this.normalTextSize = getResources().getDimension(R.dimen.d1_textsize_28px);
        this.itemMargin = (int) getResources().getDimension(R.dimen.hw_40px_height);
        this.loadingBar = findViewById(R.id.loading_bar);
        this.refreshLayout = findViewById(R.id.refresh_layout);
        this.errorTips = (TextView) findViewById(R.id.error_tips);
        this.tagsContent = findViewById(R.id.tags_content);
        this.tagListView = (ListView) findViewById(R.id.tags_listview);
        this.tagListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
               ViperRepoAlbumTagsFragment.this. highlightTag(position);
                if (ViperRepoAlbumTagsFragment.this.detailScrollView != null) {
                    // Expects computePositions to have stored an offset for this position before
                    // the list is clicked.
                    int targetPosition = ((Integer) ViperRepoAlbumTagsFragment.this. positionMap.get(Integer.valueOf(position))).intValue();
                    ViperRepoAlbumTagsFragment.this.smoothScrollToY(targetPosition, 0);
                }
            }
        });
        this.tagListView.setDividerHeight(0);
        this.detailScrollView = (ScrollView) findViewById(R.id.detail_scrollview);
        this.detailScrollView.setOnTouchListener(new View.OnTouchListener() {


            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // During a drag the bottom case takes priority and highlights the last row,
                    // since the last sections may never reach the middle line.
                    case MotionEvent.ACTION_MOVE /*2*/:
                        int position = v.getScrollY();
                        int contentHeight = v.getHeight();
                        if (ViperRepoAlbumTagsFragment.this.isScrolledToBottom(v)) {
                            if (!(ViperRepoAlbumTagsFragment.this.tagNames == null || ViperRepoAlbumTagsFragment.this.tagNames.length <= 0)) {
                               ViperRepoAlbumTagsFragment. this.highlightTag(ViperRepoAlbumTagsFragment.this.tagNames.length - 1);
                            }
                            break;
                        }
                       ViperRepoAlbumTagsFragment. this.updateSelectedTagOnScroll(v, contentHeight);
                       // At the very top, row 0 overrides whatever updateSelectedTagOnScroll
                       // chose.
                       if (position == 0) {
                            ViperRepoAlbumTagsFragment.this.highlightTag(0);
                            break;
                        }
                        break;
                    case MotionEvent.ACTION_UP /*1*/:
                        // On release the check repeats after a delay, so it sees where a fling
                        // ends.
                        ViperRepoAlbumTagsFragment.this.onScrollIdle(v, v.getHeight());
                        break;
                }
                // Returning false leaves the event to the ScrollView, so scrolling still works.
                return false;
            }
        });
    }

    private boolean isScrolledToBottom(View scrollView) {
        // True when the visible bottom reaches the end of the content; e.g. content 3000, view
        // 1200 and scrollY 1800 give 3000 <= 3000.
        return this.detailScrollView.getChildAt(0).getMeasuredHeight() <= scrollView.getScrollY() + scrollView.getHeight();
    }

    /**
     * After 500 ms this applies the same rules as ACTION_MOVE: last row at the bottom, otherwise
     * the middle-line rule, and row 0 at the top.
     */
    private void onScrollIdle(final View scrollView, final int screenHeight) {
        this.handler.postDelayed(new Runnable() {

            public void run() {
                if (ViperRepoAlbumTagsFragment.this.isScrolledToBottom(scrollView)) {
                    if (ViperRepoAlbumTagsFragment.this. tagNames != null && ViperRepoAlbumTagsFragment.this. tagNames.length > 0) {
                        ViperRepoAlbumTagsFragment.this. highlightTag(ViperRepoAlbumTagsFragment.this.tagNames.length - 1);
                    }
                } else {
                    ViperRepoAlbumTagsFragment.this.updateSelectedTagOnScroll(scrollView, screenHeight);
                    if (scrollView.getScrollY() == 0) {
                        ViperRepoAlbumTagsFragment.this.highlightTag(0);
                    }
                }
            }
        }, 500);
    }

    // Highlights the last section whose title is above the middle of the scroll view.
    private void updateSelectedTagOnScroll(View scrollView, int screenHeight) {
        if (this.tagNames != null && this.tagNames.length >= 1) {
            // Scans from the last section down and stops at the first whose title is above half
            // the height; e.g. height 1200 with titles at 300 and 800 picks the one at 300, and
            // row 0 is never picked here.
            for (int i = this.tagNames.length - 1; i > 0; i--) {
                if (getTagY(scrollView, this.tagNames[i]) < screenHeight / 2) {
                    highlightTag(i);
                    return;
                }
            }
        }
    }

    private int getTagY(View rootView, String tagName) {
        int[] location = new int[2];
        // Requires a view tagged with this exact name under rootView; the returned Y is in screen
        // coordinates.
        rootView.findViewWithTag(tagName).getLocationOnScreen(location);
        DebugLog.d(this.logTag, "title Y:" + location[1]);
        return location[1];
    }

    private void highlightTag(int index) {
        // Skips repeats and negative indexes; only visible rows are restyled, each mapped to its
        // adapter position by adding the first visible position.
        if (this.tagListView != null && this.selectedIndex != index && index >= 0) {
            this.selectedIndex = index;
            int totalCount = this.tagListView.getChildCount();
            int firstPosition = this.tagListView.getFirstVisiblePosition();
            for (int i = 0; i < totalCount; i++) {
                TextView tagItem = (TextView) this.tagListView.getChildAt(i);
                if (tagItem != null) {
                    int position = firstPosition + i;
                    tagItem.setTextColor(getResources().getColor(position == this.selectedIndex ? R.color.list_item_selected_txt_color : R.color.hw_tagall_item_normal));
                    tagItem.setTextSize(0, (float) (position == this.selectedIndex ? this.selectedTextSize : this.normalTextSize));
                }
            }
        }
    }

    private void showTagList() {
        if (this.tagNames != null && this.tagNames.length > 0) {
            // An empty array shows the no-data message, while a null array changes nothing.
            this.tagListView.setAdapter(new ArrayAdapter<>(getContext(), R.layout.hw_tags_item, this.tagNames));
        } else if (this.tagNames != null && this.tagNames.length == 0) {
            showNoData();
        }
    }

    private void showNoData() {
        this.errorTips.setVisibility(0);
        this.errorTips.setText(getString(R.string.album_tag_no_data));
        this.tagsContent.setVisibility(8);
        this.refreshLayout.setVisibility(8);
        this.loadingBar.setVisibility(8);
    }

    public void onDestroy() {
        super.onDestroy();
        // Stops a pending query so its result is not applied after destroy.
        cancelLoadTask();
    }

    private void cancelLoadTask() {
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
            this.loadTask = null;
        }
    }

    public static void setTagChangeListener(TagSelectListener tagChangeListener) {
        ViperRepoAlbumTagsFragment.tagChangeListener = tagChangeListener;
    }

    private final View.OnClickListener tagClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The tag value is either a grid button's index#id#name string or the all button's
            // value.
            String tagValue = v.getTag().toString();
            DebugLog.d(ViperRepoAlbumTagsFragment.this.logTag, "detailTag:" + tagValue);
            if (ViperRepoAlbumTagsFragment.selectTagType == 0) {
                SettingPreferences.getInstance().setHifiAlbumTag(tagValue);
                ViperRepoAlbumTagsFragment.tagChangeListener.onAlbumTagSelected();
            } else {
                SettingPreferences.getInstance().setHifiBillTag(tagValue);
                ViperRepoAlbumTagsFragment.tagChangeListener.onCollectionTagSelected();
            }
            // Closes the chooser once the value is stored and the listener has run.
            ViperRepoAlbumTagsFragment.this.finish();
        }
    };

    public void onFragmentPause() {
        if (selectTagType == 0) {
        }
        // The Umeng page name is a fixed prefix plus this class's simple name, and start and end
        // use the same name so the pair matches.
        UmengUtils.onPageEnd("well_chosen" + getClass().getSimpleName());
    }

    public void onFragmentResume() {
        if (selectTagType == 0) {
        }
        UmengUtils.onPageStart("well_chosen" + getClass().getSimpleName());
    }
}
