/*
 * A bottom dialog that lists QualityItem rows so the user can switch playback quality. onCreate
 * builds one row per entry in items, which must be non-null by then, and releaseBlur then installs
 * the title, the list body, the cancel text and the colours. Each row shows a name with its size,
 * a quality badge and a VIP badge. The VIP badge is decided from the item's goods, or from
 * fallbackItem's goods when the item has none. A tap asks the optional QualityChecker, and if the
 * tap is allowed, refreshSelection highlights only that row. An extra option opens the online
 * quality settings screen.
 */
package com.zaltatro.android.app.player.domain.qualitysel;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.common.utils.QualityIconHelper;
import com.zaltatro.common.dialog8.BottomDialog;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.musicfees.mediastore.entity.FeeSong;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.musicfees.privilege.MusicTransParamUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.hw.app.fragment.listenslide.ViperNewQualitySettingFragment;
import com.zaltatro.hw.app.util.ViperUtils;
import com.zaltatro.viper.R;

import java.util.Locale;

/**
 * 切换播放音质弹窗
 */
public class QualitySwitchDialog extends BottomDialog implements
        View.OnClickListener {
    private LayoutInflater inflater;

    /**
     * The array order is the row order: row i is child i of listLayout and carries the tag i.
     */
    private QualityItem[] items;

    private LinearLayout listLayout;
    private int selectedIndex;
    /**
     * When checker is null, every tap is accepted.
     */
    private QualitySwitchDialog.QualityChecker checker;
    /**
     * 当音质项的goods为空时，改用此项的goods
     */
    private QualityItem fallbackItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = LayoutInflater.from(getContext());
        // The list needs inflater, which is set just above, and it must exist before releaseBlur
        // adds it as the body.
        listLayout = createQualityList();
        releaseBlur();
    }

    private void releaseBlur() {
        setTitleView(buildTitleView());
        addBodyView(listLayout);
        setNegativeText("取消");
        // context is the dialog's inherited context field.
        setTitleDividerColor(context.getResources().getColor(R.color.white_20alpha));
        setBottomDividerColor(context.getResources().getColor(R.color.viper_player_quality_dialog_bottom_line_bg_color));
        getOptionArea().setBackgroundColor(context.getResources().getColor(R.color.viper_player_quality_dialog_item_bg_color));
        getNegativeButton().setBackgroundColor(context.getResources().getColor(R.color.viper_player_quality_dialog_item_bg_color));
    }

    private View buildTitleView() {
        View view = LayoutInflater.from(context).inflate(R.layout.viper_player_quality_title, null);
        TextView headTitle = (TextView) view.findViewById(androidx.media.R.id.title);
        headTitle.setText("切换播放音质");
        LinearLayout experienceLayout = (LinearLayout)view.findViewById(R.id.viper_quality_experience_layout);
        experienceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViperUtils.openHifiTestPage(getContext(), "切换音质弹窗");
            }
        });
        return view;
    }

    private LinearLayout createQualityList() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // onClick and refreshSelection rely on row i being added at child index i with the tag i.
        for (int i = 0; i < items.length; i++) {
            View item = inflater.inflate(R.layout.kg_quality_switch_item_layout, layout, false);
            item.setBackgroundColor(context.getResources().getColor(R.color.viper_player_quality_dialog_item_bg_color));
            TextView text = (TextView) item.findViewById(android.R.id.text1);
            ImageView icon = (ImageView) item.findViewById(android.R.id.icon);
            // At first only row 0 shows the check icon, whatever selectedIndex holds. Both
            // branches use white text.
            if (i == 0) {
                icon.setVisibility(View.VISIBLE);
                text.setTextColor(getContext().getResources().getColor(R.color.white));
            } else {
                text.setTextColor(getContext().getResources().getColor(R.color.white));
                icon.setVisibility(View.GONE);
            }

            final QualityItem menuItem = items[i];
            //云盘不显示音质
            boolean isCloud = menuItem.label.contains("云盘文件");
            if (isCloud) {
                text.setText(String.format(Locale.CHINESE, "%s（%s）", menuItem.label, menuItem.sizeText));
            } else {
                String cloudname = StringUtils.getQualityName(menuItem.quality);
                text.setText(String.format(Locale.CHINESE, "%s（%s）", cloudname, menuItem.sizeText));
            }


            ImageView qualityIcon = (ImageView) item.findViewById(android.R.id.icon1);
            ImageView vipIcon = (ImageView) item.findViewById(android.R.id.icon2);
            // The helper returns -1 when a quality code has no badge.
            if (QualityIconHelper.getQualityIconRes(menuItem.quality) == -1) {
                qualityIcon.setVisibility(View.GONE);
            } else {
                qualityIcon.setVisibility(View.VISIBLE);
                qualityIcon.setImageResource(QualityIconHelper.getQualityIconRes(menuItem.quality));
            }

            vipIcon.setImageResource(R.drawable.viper_quality_dialog_vip_icon);
            // The fallback goods feed the last branch and the single-free check. The first branch
            // looks only at the item's own goods.
            FeeSong goods = (menuItem.getGoods() == null && fallbackItem != null) ? fallbackItem
                    .getGoods() : menuItem.getGoods();
            DebugLog.e("quality-log", "goods == null :" + (goods == null));
            if ((menuItem.getGoods() != null && MusicTransParamUtils
                    .isTransAccessible(menuItem.getGoods().getTransParam()))) {
                vipIcon.setVisibility(View.VISIBLE);
                // The fee type is stored under its own key: 2 for VIP rows and -1 otherwise. It
                // does not clash with the plain index tag set below.
                item.setTag(R.id.common_lossless_fee_type, Integer.valueOf(2));
            } else if (menuItem.quality == AudioQuality.QUALITY_HI_RES.getCode()
                    || menuItem.quality == AudioQuality.QUALITY_VIPER_MASTERTAPE.getCode()
                    || menuItem.quality == AudioQuality.QUALITY_VIPER_CLEAR.getCode()
                    || menuItem.quality == AudioQuality.QUALITY_DSD.getCode()) {
                vipIcon.setVisibility(View.VISIBLE);
                item.setTag(R.id.common_lossless_fee_type, Integer.valueOf(2));
            } else {
                // The badge shows only when goods exist and are neither restricted nor locked.
                vipIcon.setVisibility(
                        goods == null || !isGoodsAvailable(goods) ? View.GONE : View.VISIBLE);
                item.setTag(R.id.common_lossless_fee_type, -1);
            }
            // Single-free goods with a positive goods type hide the VIP badge, whichever branch
            // set it above.
            boolean isMusicSingleFree =
                    (goods == null || !MusicTransParamUtils.isSingleFree(goods)) ? false : true;
            if (isMusicSingleFree && goods != null && goods.getGoodsType() > 0) {
                vipIcon.setVisibility(View.GONE);
            }

            // Cloud rows never show either badge.
            if (isCloud) {
                vipIcon.setVisibility(View.GONE);
                qualityIcon.setVisibility(View.GONE);
            }

            View divider = item.findViewById(R.id.kg_list_dialog_divider);
            // Every row except the last gets a divider.
            divider.setVisibility(i == (items.length - 1) ? View.GONE : View.VISIBLE);

            item.setOnClickListener(this);
            item.setTag(Integer.valueOf(i));
            layout.addView(item, i);
        }

        // The settings option is added while the list is built, before releaseBlur sets the
        // negative text.
        addOption(new DialogOption("在线播放音质设置"));
        return layout;
    }

    @Override
    protected void onOptionSelected(DialogOption option) {
        super.onOptionSelected(option);
        // Options are matched by their display text.
        if ("在线播放音质设置".equals(option.getText())) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceEvent.EVENT_20137));
            Intent intent = new Intent(getContext(), ViperNewQualitySettingFragment.class);
            intent.putExtra("canSwipe", false);
            context.startActivity(intent);
        }
    }

    /**
     * goods must be non-null, since it is dereferenced for the log line before the fee checks run.
     */
    public static boolean isGoodsAvailable(FeeSong goods) {
        DebugLog.e("quality-log", "goods:" + goods.getGoodsType() + "charge:" + goods.getCharge());
        return !FeeChecker.isRestricted(goods) && !FeeChecker.isLocked(goods);
    }

    /**
     * The selected row gets the check icon and the select colour, and all other rows get the
     * skin's primary text colour. An index outside the range leaves no row selected.
     */
    public void refreshSelection(int index) {

        for (int i = 0; i < items.length; i++) {
            View icon = listLayout.getChildAt(i).findViewById(android.R.id.icon);
            TextView text = (TextView) listLayout.getChildAt(i).findViewById(android.R.id.text1);
            if (i == index) {
                icon.setVisibility(View.VISIBLE);
                text.setTextColor(context.getResources().getColor(R.color.viper_player_quality_dialog_text_select_color));
            } else {
                icon.setVisibility(View.GONE);
                text.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT));
            }
        }

    }

    private void applySelection() {
        selectIndex(selectedIndex);
    }

    public void selectIndex(int index) {
        refreshSelection(index);
    }

    @Override
    public void onClick(View v) {
        // The tag was set from the row index in createQualityList and unboxes here.
        Integer which = (Integer) v.getTag();
        if (checker == null || checker.isSelectable(which)) {
            selectedIndex = which;
            applySelection();
        }
    }

    /**
     * Lets the owner veto a tap, for example when a quality cannot be switched to.
     */
    public interface QualityChecker {
        /**
         * @param which 点击的序号
         * @return true 可切换
         */
        boolean isSelectable(int which);
    }

    @Override
    protected boolean isBlurEnabled() {
        return true;
    }

    /**
     * Blur is enabled, but no target view is supplied. How a null target is handled is up to
     * BottomDialog.
     */
    @Override
    protected View getBlurTarget() {
        return null;
    }

    /**
     * The constructor is protected, so instances come from subclasses or from this package. It
     * passes a null context to the superclass.
     */
    protected QualitySwitchDialog() {
        super(null);
    }
}
