/*
 * Shows one sound-effect item passed in the arguments and lets the user download it, apply it or
 * delete its files. readArguments fills viperItem, category, position, sort and fromRecent in
 * onCreate; bindViews and fillDetails then render the text, tags and two buttons from the item's
 * state and from the files on disk. A download tap passes VIP checks and either posts a
 * ViperDownloadEvent or applies the item through preferences or SingerEffectStore. Download
 * results come back as ViperDownloadEvent on the main thread and are filtered by isSameItem.
 * Applying the item, or a download event with state 1, finishes the parent fragment, which is cast
 * to ViperEqIntroFragment.
 */
package com.zaltatro.android.app.eq;

import com.zaltatro.framework.events.EventBusKeys;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zaltatro.android.app.ActivityNavigator;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.eq.entity.ViperItem;
import com.zaltatro.android.app.eq.event.ViperDownloadEvent;
import com.zaltatro.android.app.eq.event.ViperEqStatusEvent;
import com.zaltatro.android.app.eq.event.ViperRecentEvent;
import com.zaltatro.android.app.eq.widget.ViperDownloadButton;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.search.widget.FlowLayout2;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.StatisticsTask;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

public class ViperEqDetailFragment extends DelegateFragment implements View.OnClickListener {

    private View tagLabelLayout;
    private FlowLayout2 tagLayout;
    private TextView authorView;
    private TextView publishTimeView;
    private TextView fileSizeView;
    private TextView userCountView;
    private TextView effectCategoryView;
    private TextView introView;
    private Button deleteButton;
    private Button downloadButton;

    /**
     * Passed back out in the ViperDownloadEvent and in the SingerEffect built by applyItem.
     */
    private int position;
    /**
     * Only forwarded in the ViperDownloadEvent posted from onDownloadClick.
     */
    private int sort;

    private ViperItem viperItem;
    private boolean fromRecent;
    /**
     * Selects the branches below: 1 uses SingerEffectStore in applyItem and deleteItem, while 0
     * clears the custom-effect preferences in deleteItem. It is also compared with each event's
     * category in isSameItem.
     */
    private int category;
    private View parentView;

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate so download events can arrive; unregistered in onDestroyView.
        registerEventBus();
        readArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.kg_eq_viper_detail_layout, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // bindViews must run first because fillDetails writes into the views it finds.
        bindViews();
        fillDetails();
    }

    private void readArguments() {
        Bundle arguments = getArguments();
        viperItem = arguments.getParcelable("key_viper_info");
        category = arguments.getInt("key_viper_category");
        position = arguments.getInt("key_viper_position");
        sort = arguments.getInt("key_viper_sort");
        // Defaults to false when the key is absent.
        fromRecent = arguments.getBoolean("from_recent", false);
    }

    /**
     * OutOfMemoryError is caught so a failed decode keeps the current background instead of
     * crashing. It needs parentView to be bound already.
     */
    public void refreshBackground() {
        Drawable bgDrawable = null;
        try {
            bgDrawable = getResources().getDrawable(R.drawable.eq_main_bg);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        if (bgDrawable != null) {
            parentView.setBackgroundDrawable(bgDrawable);
        }
    }

    private void bindViews() {
        parentView = findViewById(R.id.parent_view);
        refreshBackground();
        tagLabelLayout = findViewById(R.id.viper_item_lable_layout);
        tagLayout = (FlowLayout2) findViewById(R.id.viper_item_lable);
        int maxLine = 5;
        tagLayout.setMaxLine(maxLine);
        authorView = (TextView) findViewById(R.id.viper_detail_author);
        publishTimeView = (TextView) findViewById(R.id.viper_detail_publishtime);
        fileSizeView = (TextView) findViewById(R.id.viper_detail_filesize);
        userCountView = (TextView) findViewById(R.id.viper_detail_usercount);
        effectCategoryView = (TextView) findViewById(R.id.viper_detail_effect_category);
        introView = (TextView) findViewById(R.id.viper_detail_intro);
        downloadButton = (Button) findViewById(R.id.viper_detail_download);
        deleteButton = (Button) findViewById(R.id.viper_detail_delete);
        deleteButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
    }

    private void fillDetails() {
        authorView.setText("\u97f3\u6548\u4f5c\u8005\uff1a" + viperItem.getAuthor());
        String publishTime = viperItem.getPublishTime();
        if (!TextUtils.isEmpty(publishTime)) {
            // Keeps only the text before the first space.
            publishTime = publishTime.split(" ")[0];
            publishTimeView.setVisibility(View.VISIBLE);
            publishTimeView.setText("\u4e0a\u7ebf\u65f6\u95f4\uff1a" + publishTime);
        } else {
            publishTimeView.setVisibility(View.GONE);
        }
        // Shows the sum of both part sizes as one figure.
        fileSizeView.setText("\u6587\u4ef6\u5927\u5c0f\uff1a" + DisplayUtils.formatFileSize(viperItem.getViperSize() + viperItem.getVpfSize()));
        introView.setText(viperItem.getDescription());
        if (fromRecent) {
            // The user count is hidden when the screen was opened from the recent list.
            userCountView.setVisibility(View.GONE);
        } else {
            userCountView.setText("\u4f7f\u7528\u4eba\u6570\uff1a" + EQFunctionUtil.formatUsageCount(getActivity(), viperItem.getUserCount()));
        }
        String categoryString = viperItem.getEffectCategory();
        if (TextUtils.isEmpty(categoryString)) {
            effectCategoryView.setVisibility(View.GONE);
        } else {
            effectCategoryView.setVisibility(View.VISIBLE);
            effectCategoryView.setText("\u6548\u679c\u5206\u7c7b\uff1a" + categoryString);
        }
        String[] tagList = viperItem.getTags();
        if (tagList != null && tagList.length != 0) {
            tagLabelLayout.setVisibility(View.VISIBLE);
            for (String tag : tagList) {
                TextView tagView = new TextView(getActivity());
                // -2 is WRAP_CONTENT for both width and height.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
                params.rightMargin = DisplayUtils.dpToPx(getActivity(), 6);
                params.topMargin = DisplayUtils.dpToPx(getActivity(), 3);
                params.bottomMargin = DisplayUtils.dpToPx(getActivity(), 3);
                tagView.setLayoutParams(params);
                tagView.setText(tag);
                tagView.setMaxLines(1);
                tagView.setEllipsize(TextUtils.TruncateAt.END);
                // The 13dp size is converted to pixels first, so COMPLEX_UNIT_PX stops it being
                // scaled a second time.
                tagView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dpToPx(getActivity(), 13));
                tagView.setTextColor(getResources().getColor(R.color.kg_viper_color_style));
                tagView.setIncludeFontPadding(false);
                tagView.setGravity(Gravity.CENTER);
                tagView.setClickable(false);
                tagView.setPadding(DisplayUtils.dpToPx(getActivity(), 10), 0, DisplayUtils.dpToPx(getActivity(), 10), 0);
                GradientDrawable drawable = new GradientDrawable();
                drawable.setCornerRadius(DisplayUtils.dpToPx(getActivity(), 15));
                // Colour 0 is fully transparent, so each tag is drawn as a rounded outline with a
                // 0.5dp stroke.
                drawable.setColor(0);
                drawable.setStroke(DisplayUtils.dpToPx(getActivity(),
                        0.5f), getResources().getColor(R.color.kg_viper_color_style));
                tagView.setBackgroundDrawable(drawable);
                tagLayout.addView(tagView);
            }
        } else {
            tagLabelLayout.setVisibility(View.GONE);
        }
        refreshButtons();
    }

    private void refreshButtons() {
        updateDeleteVisibility();
        updateDownloadButton();
    }

    private void updateDeleteVisibility() {
        // Delete is offered when either part's file exists on disk.
        if (FileUtils.fileExists(viperItem.getViperPath()) || FileUtils.fileExists(viperItem.getVpfPath())) {
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }
    }

    /**
     * The label starts from the state's own text. In DOWNLOAD state it is replaced by one of two
     * strings chosen by vipType == 1. The button is disabled while DOWNLOADING or USING and
     * enabled in every other state.
     */
    private void updateDownloadButton() {
        downloadButton.setText(viperItem.getState().getText());
        if (viperItem.getState() == ViperDownloadButton.ButtonState.DOWNLOAD) {
            String text;
            if (viperItem.getVipType() == 1) {
                text = "\u4e0b\u8f7d\u5e76\u4f7f\u7528";
            } else {
                text = "\u514d\u8d39\u4e0b\u8f7d\u5e76\u4f7f\u7528";
            }
            downloadButton.setText(text);
            downloadButton.setEnabled(true);
        } else if (viperItem.getState() == ViperDownloadButton.ButtonState.DOWNLOADING
                || viperItem.getState() == ViperDownloadButton.ButtonState.USING) {
            downloadButton.setEnabled(false);
        } else {
            downloadButton.setEnabled(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterEventBus();
    }

    private void registerEventBus() {
        // Registration goes through EventBusKeys with the activity's class loader and this class
        // name, while unregisterEventBus calls the default EventBus directly.
        EventBusKeys.register(getActivity().getClassLoader(), ViperEqDetailFragment.class.getName(), this);
    }

    private void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Matches only when the categories are equal and resId is non-empty. In that case any of the
     * item's two URLs or two hashes may match.
     */
    private boolean isSameItem(String resId, int category) {
        boolean isSameCategory = this.category == category;
        boolean resIdNotEmpty = !TextUtils.isEmpty(resId);
        if (isSameCategory && resIdNotEmpty) {
            return resId.equals(viperItem.getViperUrl()) || resId.equals(viperItem.getVpfUrl())
                    || resId.equals(viperItem.getViperHash()) || resId.equals(viperItem.getVpfHash());
        }
        return false;
    }

    /**
     * EventBus delivers methods named onEventMainThread on the main thread, so the views can be
     * updated here. Events for other items return early, and state -1 changes nothing.
     */
    public void onEventMainThread(ViperDownloadEvent event) {
        if (!isSameItem(event.getDownloadKey(), event.getCategory())) {
            return;
        }

        int eventId = event.getDownloadState();
        switch (eventId) {
            case -1:
                break;
            case 1:
                // Throws ClassCastException if the parent fragment is not a ViperEqIntroFragment.
                ViperEqIntroFragment parentFragment = (ViperEqIntroFragment) getParentFragment();
                parentFragment.finish();
                break;
            case 2:
                viperItem.setState(ViperDownloadButton.ButtonState.DOWNLOAD);
                updateDownloadButton();
                break;
        }
    }

    /**
     * TYPE_NONE does nothing. Category 1 adds a page to SingerEffectStore; other categories write
     * the custom-effect paths to preferences.
     */
    private void applyItem(ViperItem item) {
        int type = item.getType();
        if (type == ViperItem.TYPE_NONE) {
            return;
        }
        if (category == 1) {
            SingerEffectStore flexoPageManager = SingerEffectStore.getInstance();

            // Stores the item's ids, names, both paths, a VIP flag (vipType == 1) and this
            // fragment's position.
            SingerEffectStore.SingerEffect pageInfo = new SingerEffectStore
                    .SingerEffect(item.getId(),
                    item.getSingerId(),
                    item.getSingerName(),
                    item.getName(),
                    item.getVipType() == 1,
                    item.getViperPath(),
                    item.getVpfPath(),
                    position
            );

            flexoPageManager.addEffect(pageInfo);
        } else {
            String viperPath = item.getViperPath();
            String vpfPath = item.getVpfPath();
            // TYPE_BOTH counts as having both parts.
            boolean hasViper = type == ViperItem.TYPE_BOTH || type == ViperItem.TYPE_VIPER;
            boolean hasVpf = type == ViperItem.TYPE_BOTH || type == ViperItem.TYPE_VPF;
            AudioSettingsPreferences.getInstance().setEqCustomViperName(item.getName());
            AudioSettingsPreferences.getInstance().setEqCustomViperPath(hasViper ? viperPath : "");
            // The VIP path fields are filled only when vipType is 1 and that part is present.
            // Example: TYPE_VPF with vipType 1 leaves both viper paths empty and writes vpfPath to
            // both vpf fields.
            AudioSettingsPreferences.getInstance().setEqCustomVipViperPath(item.getVipType() == 1 && hasViper ? viperPath : "");
            AudioSettingsPreferences.getInstance().setEqCustomViperVpfPath(hasVpf ? vpfPath : "");
            AudioSettingsPreferences.getInstance().setEqCustomVipViperVpfPath(item.getVipType() == 1 && hasVpf ? vpfPath : "");
            EventBus.getDefault().post(new ViperRecentEvent(2, item));
        }
        // Reads viperItem rather than item; its one caller passes viperItem, so the two refer to
        // the same object.
        EventBus.getDefault().post(new ViperEqStatusEvent(category, 1,
                viperItem.getViperPath(), viperItem.getVpfPath(), viperItem.getSingerId(), viperItem.getSingerName()));
        // The last field is "1" only for category 1 and empty otherwise.
        StatisticsTask statisticsTask = new StatisticsTask(getActivity(), EasyTraceIds.VIPER_EFFECT_USE, item.getName() + "\u4f7f\u7528", String.valueOf(item.getId()), category == 1 ? "1" : "");
        BackgroundServiceUtil.trackTask(statisticsTask);
        ViperEqIntroFragment parentFragment = (ViperEqIntroFragment) getParentFragment();
        parentFragment.finish();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.viper_detail_delete:
                showDeleteDialog();
                break;
            case R.id.viper_detail_download:
                if (viperItem == null) {
                    return;
                }
                // A key of 2 opens the VIP dialog, a key of 1 returns with no action, and any
                // other key continues to onDownloadClick.
                int key = EQFunctionUtil.getViperItemState(viperItem, getContext());
                boolean isVipItem = key == 2;
                boolean isVipButVideo = key == 1;
                if (isVipItem || isVipButVideo) {
                    if (isVipItem) {
                        showUseDialog();
                    }
                    return;
                }
                onDownloadClick();
                break;
        }
    }

    /**
     * In DOWNLOAD state the checks run in this order: downloadable, network, then login. Each
     * failure gives feedback and returns before the state changes. In USE state the item is
     * applied only if a part file exists, and other states do nothing.
     */
    private void onDownloadClick() {
        if (viperItem.getState() == ViperDownloadButton.ButtonState.DOWNLOAD) {
            if (!viperItem.isDownloadable()) {
                showToast(getString(R.string.download_bg_error));
                return;
            }

            if (!DisplayUtils.isNetworkAvailable(KGApplication.getContext())) {
                showToast(getString(R.string.no_network));
                return;
            }

            if (!LoginManager.isLoggedIn()) {
                DisplayUtils.showLoginDialog(getActivity());
                return;
            }

            // The state is set to DOWNLOADING and the button refreshed before posting, so it is
            // disabled while the event is handled. The event carries category, position, 0 and
            // sort.
            viperItem.setState(ViperDownloadButton.ButtonState.DOWNLOADING);
            updateDownloadButton();
            ViperDownloadEvent downloadEvent = new ViperDownloadEvent(category, position, 0, sort);
            EventBus.getDefault().post(downloadEvent);
        } else if (viperItem.getState() == ViperDownloadButton.ButtonState.USE && (FileUtils.fileExists(viperItem.getViperPath())
                || FileUtils.fileExists(viperItem.getVpfPath()))
                ) {
            applyItem(viperItem);
        }
    }

    private MessageDialog deleteDialog;

    private void showDeleteDialog() {
        if (deleteDialog == null) {
            buildDeleteDialog();
        }
        deleteDialog.show();
    }

    /**
     * A part absent from the item's type gets null instead of its path.
     */
    private void deleteItem() {
        int type = viperItem.getType();
        boolean hasViper = type == ViperItem.TYPE_BOTH || type == ViperItem.TYPE_VIPER;
        boolean hasVpf = type == ViperItem.TYPE_BOTH || type == ViperItem.TYPE_VPF;
        FileUtils.deleteFile(hasViper ? viperItem.getViperPath() : null);
        FileUtils.deleteFile(hasVpf ? viperItem.getVpfPath() : null);
        // Only an item currently in use has its applied settings undone: category 0 clears the
        // custom-effect paths, and category 1 removes the singer entry by singer id.
        if (viperItem.getState() == ViperDownloadButton.ButtonState.USING) {
            if (category == 0) {
                if (hasViper) {
                    AudioSettingsPreferences.getInstance().setEqCustomViperPath("");
                    AudioSettingsPreferences.getInstance().setEqCustomVipViperPath("");
                }
                if (hasVpf) {
                    AudioSettingsPreferences.getInstance().setEqCustomViperVpfPath("");
                    AudioSettingsPreferences.getInstance().setEqCustomVipViperVpfPath("");
                }
                EventBus.getDefault().post(new ViperRecentEvent(3, viperItem));
            } else if (category == 1) {
                SingerEffectStore.getInstance().removeEffect(viperItem.getSingerId());
            }
            EventBus.getDefault().post(new ViperEqStatusEvent(category, 2,
                    viperItem.getViperPath(), viperItem.getVpfPath(), viperItem.getSingerId(), viperItem.getSingerName()));
        } else {
            // When the item is not in use, only the category and status 0 are sent.
            EventBus.getDefault().post(new ViperEqStatusEvent(category, 0));
        }
        // After deletion the item returns to DOWNLOAD state, delete is hidden, and the download
        // button is also hidden when the screen came from the recent list.
        viperItem.setState(ViperDownloadButton.ButtonState.DOWNLOAD);
        deleteButton.setVisibility(View.GONE);
        updateDownloadButton();
        if (fromRecent) {
            downloadButton.setVisibility(View.GONE);
        }
        EventBus.getDefault().post(new ViperRecentEvent(3, viperItem));
    }

    /**
     * The message includes the item's name when the dialog is first built; showDeleteDialog reuses
     * the dialog afterwards.
     */
    private void buildDeleteDialog() {
        deleteDialog = new MessageDialog(getContext());
        deleteDialog.setButtonMode(2);
        deleteDialog.setTitle("\u5220\u9664\u97f3\u6548");
        ViperItem tmp = viperItem;
        deleteDialog.setMessage("\u786e\u5b9a\u5220\u9664" + tmp.getName() + "\u97f3\u6548?");
        deleteDialog.setPositiveText("\u5220\u9664");
        deleteDialog.setClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                // The delete statistic is queued before the files are removed.
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), EasyTraceIds.VIPER_EFFECT_DELETE));
                deleteItem();
            }

            @Override
            public void onNegativeClick() {

            }

            @Override
            public void onOptionClick(DialogOption dialogOption) {

            }
        });
    }

    private MessageDialog useDialog;
    /**
     * Only the positive button acts; it opens the VIP info page.
     */
    private DialogClickListener dialogListener = new DialogClickListener() {
        @Override
        public void onPositiveClick() {
            ActivityNavigator.openVipInfo(getActivity());
        }

        @Override
        public void onNegativeClick() {

        }

        @Override
        public void onOptionClick(DialogOption dialogOption) {

        }
    };

    /**
     * Built once through EQFunctionUtil.buildVipDialog and reused on later taps.
     */
    private void showUseDialog() {
        if (useDialog == null) {
            useDialog = EQFunctionUtil.buildVipDialog(getContext(), dialogListener);
        }
        useDialog.show();
    }
}
