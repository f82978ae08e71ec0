/*
 * Drives the header of ViperHiResTagListFragment. It binds header views, shows an image for the
 * current category, opens a tag popup and starts random play on click, and sizes the header
 * layouts. State is shared through the fragment's public fields: categoryId, categoryFilter,
 * tagName and basePath. The tag listener updates those fields, persists the choice, refreshes the
 * header through onTagChanged and finally calls onReload. Construction reads views with
 * findViewById, so the fragment's views must exist before this controller is created.
 */
package com.zaltatro.hw.app.fragment.repo.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceEvent;
import com.zaltatro.hw.app.fragment.repo.TagPopupWindow;
import com.zaltatro.hw.app.fragment.repo.ViperHiResTagListFragment;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

public class HiResHeaderController implements View.OnClickListener {
    protected ViperHiResTagListFragment fragment;
    private TagPopupWindow tagPopup;
    /**
     * The order matters: basePath is rebuilt from tagName before onTagChanged overwrites tagName,
     * the new category is stored before saving, and onReload runs last so the reload sees every
     * updated field.
     */
    private TagPopupWindow.OnTagSelectedListener tagSelectedListener = new TagPopupWindow.OnTagSelectedListener() {
        @Override
        public void onTagSelected(int categoryId, String categoryFilter) {
            fragment.basePath = "首页/Hi-Res/风格鉴赏/" + fragment.tagName + "/更多/";
            tagPopup.dismiss();
            tagPopup = null;
            fragment.categoryId = categoryId;
            fragment.categoryFilter = categoryFilter;
            // Saved as id and filter joined by '#'. For example, id 79 with filter "X" is stored
            // as "79#X".
            SettingPreferences.getInstance().setHifiRcTag(fragment.categoryId + "#" + fragment.categoryFilter);
            fragment.basePath = fragment.basePath + fragment.categoryFilter;
            onTagChanged();
            fragment.onReload();
        }
    };
    private int screenWidth;
    private int headImgHeight;
    private View headLayout, headWrapLayout, variableLayout;
    private View headImgLayout;
    private ImageView headImage;
    private TextView titleTag;
    private ImageView randPlayView;
    private TextView newTagsView;

    /**
     * initSizes runs before initViews because initViews ends with refreshLayout, which reads
     * headImgHeight.
     */
    public HiResHeaderController(ViperHiResTagListFragment fragment) {
        this.fragment = fragment;
        initSizes();
        initViews();
    }

    private void initSizes() {
        screenWidth = DisplayUtils.getScreenWidth(KGCommonApplication.getContext());
        headImgHeight = DisplayUtils.getDimensionPixelSize(KGCommonApplication.getContext(), R.dimen.viper_hires_tag_head_img_height);
    }

    private void initViews() {
        headLayout = fragment.findViewById(R.id.viper_hires_tag_head_layout);
        variableLayout = fragment.findViewById(R.id.viper_hires_tag_variable_layout);
        headWrapLayout = fragment.findViewById(R.id.viper_hires_tag_head_wrap_layout);
        headImgLayout = fragment.findViewById(R.id.viper_hires_tag_head_img_layout);
        headImage = (ImageView) fragment.findViewById(R.id.viper_hires_tag_head_img);
        titleTag = (TextView) fragment.findViewById(R.id.title_tag);
        randPlayView = (ImageView) fragment.findViewById(R.id.rand_paly);
        newTagsView = (TextView) fragment.findViewById(R.id.new_tags);
        // The tag-switch button appears only when the fragment's showPickStyle is set.
        newTagsView.setVisibility(fragment.showPickStyle ? View.VISIBLE : View.GONE);
        variableLayout.setOnClickListener(this);
        headImage.setOnClickListener(this);
        randPlayView.setOnClickListener(this);
        newTagsView.setOnClickListener(this);
        updateHeadImage();
        titleTag.setText(fragment.categoryFilter);
        refreshLayout();
    }

    /**
     * Each listed category id has its own drawable. Category 0 gets the "more" image only when its
     * filter equals the hires_more_type string, and every other case falls to the recommend image.
     */
    private void updateHeadImage() {
        if (fragment.categoryId == 81) {
            headImage.setImageResource(R.drawable.hires_popular);
        } else if (fragment.categoryId == 79) {
            headImage.setImageResource(R.drawable.hires_classical);
        } else if (fragment.categoryId == 85) {
            headImage.setImageResource(R.drawable.hires_acg);
        } else if (fragment.categoryId == 80) {
            headImage.setImageResource(R.drawable.hires_light);
        } else if (fragment.categoryId == 82) {
            headImage.setImageResource(R.drawable.hires_jazz);
        } else if (fragment.categoryId == 83) {
            headImage.setImageResource(R.drawable.hires_national);
        } else if (fragment.categoryId == 87) {
            headImage.setImageResource(R.drawable.hires_type_best);
        } else if (fragment.categoryId == 95) {
            headImage.setImageResource(R.drawable.hires_type_figure);
        } else if (fragment.categoryId == 91) {
            headImage.setImageResource(R.drawable.hires_type_dsd);
        } else if (fragment.categoryId == 0 && fragment.categoryFilter.equals(fragment.getString(R.string.hires_more_type))) {
            headImage.setImageResource(R.drawable.hires_type_more);
        } else {
            headImage.setImageResource(R.drawable.hires_type_recomend);
        }
    }

    public TitleBarDelegate getTitleDelegate() {
        return getFragment().getTitleDelegate();
    }

    public void onDestroy() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * The title delegate can be null, so the menu is dismissed only when it exists. onStop repeats
     * the same step.
     */
    public void onPause() {
        if (getTitleDelegate() != null) {
            getTitleDelegate().dismissMenu();
        }
    }

    public void onStop() {
        if (getTitleDelegate() != null) {
            getTitleDelegate().dismissMenu();
        }
    }

    public void onResume() {

    }

    public void onStart() {

    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.rand_paly) {
            fragment.playRandomSong(v);
        } else if (i == R.id.new_tags) {
            showTagPopup();
        }
    }

    /**
     * Any open popup is dismissed first, so at most one tag popup exists. The anchor scroll patch
     * is applied before showing it, and the open event is traced with the fragment's basePath.
     */
    private void showTagPopup() {
        if (tagPopup != null) {
            tagPopup.dismiss();
            tagPopup = null;
        }
        tagPopup = new TagPopupWindow(getContext(), tagSelectedListener);
        TagPopupWindow.patchAnchorScrollListener(tagPopup);
        tagPopup.showAsDropDown(newTagsView);
        BackgroundServiceUtil.trackTask(
                new ItemTask(getContext(), EasyTraceEvent.EVENT_20088).setFo(fragment.basePath + "/切换风格"));
    }

    /**
     * Persists the selected category id, copies the filter into tagName, refreshes image and
     * title, and traces the switch with the updated basePath.
     */
    private void onTagChanged() {
        CommonSettingPrefs.getInstance().setHiresAreaSelectedTag(fragment.categoryId);
        fragment.tagName = fragment.categoryFilter;
        updateHeadImage();
        titleTag.setText(fragment.categoryFilter);
        BackgroundServiceUtil.trackTask(new ItemTask(getContext(), EasyTraceEvent.EVENT_20089)
                .setFo(fragment.basePath + "/切换风格/" + fragment.categoryFilter));
    }

    public Context getContext() {
        return fragment.getContext();
    }

    public DelegateFragment getFragment() {
        return fragment;
    }

    /**
     * Lays out the header with no extra height.
     */
    public void refreshLayout() {
        updateLayout(0);

    }

    /**
     * Only positive extra height is added; 0 or negative leaves base sizes. Example with
     * headImgHeight 200, tab height 40, title bar 50 and extra 30: with tabs, maxy = 200 + 40 + 30
     * = 270, the wrap and image layouts become 230, and header max Y = 270 - 40 - 50 = 180.
     * Without tabs, maxy = 230 and max Y = 230 - 50 = 180.
     */
    public void updateLayout(int frashHeadHeight) {
        int headTabHeight = DisplayUtils.getDimensionPixelSize(getContext(), R.dimen.kg_common_swip_tab_height);
        int dsdHeadTabHeight = DisplayUtils.getDimensionPixelSize(getContext(), R.dimen.viper_hires_tag_head_img_height);
        int maxy;
        if (fragment.showTabs) {
            maxy = headImgHeight + headTabHeight;
        } else {
            maxy = headImgHeight;
        }
        if (frashHeadHeight > 0) {
            maxy += frashHeadHeight;
            dsdHeadTabHeight += frashHeadHeight;
        }
        ViewUtils.setLayoutSize(headWrapLayout, LayoutParams.MATCH_PARENT, dsdHeadTabHeight);
        ViewUtils.setLayoutSize(headImgLayout, LayoutParams.MATCH_PARENT, dsdHeadTabHeight);
        // Padding is cleared so the wrap layout's content uses exactly the height set above.
        headWrapLayout.setPadding(0, 0, 0, 0);
        ViewUtils.setLayoutSize(headLayout, LayoutParams.MATCH_PARENT, maxy);
        if (fragment.showTabs) {
            fragment.setHeaderMaxY(maxy - headTabHeight - DisplayUtils.getTitleBarHeight(getContext()));
        } else {
            fragment.setHeaderMaxY(maxy - DisplayUtils.getTitleBarHeight(getContext()));
        }
    }


}
