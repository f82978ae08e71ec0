/*
 * Builds a fixed grid of singer category buttons and turns a tap on one into a request for that
 * category's singer list. Each constructor calls buildLayout, which stacks five horizontal rows of
 * DiscoverySingerCategoryTextView buttons, tags each with an integer category id and records it in
 * categoryViews. onClick maps the tag to sex, type and sub type values from SingerApi. It then
 * posts them in a Bundle on the default EventBus and starts a tracking task. applySkin forwards
 * skin changes to every recorded button.
 */
package com.zaltatro.android.netmusic.bills.singer.view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.netmusic.bills.singer.b.TypedPayload;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.netmusic.bills.singer.SingerApi;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 歌手分类按钮布局
 */
public class DiscoveryCategoryLayout extends LinearLayout implements View.OnClickListener, SkinAware {

    /**
     * Category ids stored as each button's tag and matched in onClick; their numbers do not follow
     * the on-screen row order.
     */
    private final int chineseMale = 1;
    private final int chineseFemale = 2;
    private final int chineseGroup = 3;

    private final int japaneseMale = 4;
    private final int japaneseFemale = 5;
    private final int japaneseGroup = 6;

    private final int koreanMale = 7;
    private final int koreanFemale = 8;
    private final int koreanGroup = 9;

    private final int westernMale = 10;
    private final int westernFemale = 11;
    private final int westernGroup = 12;

    private final int otherMale = 13;
    private final int originalArtist = 14;

    /**
     * Holds every button created, so applySkin can reach them all.
     */
    private ArrayList<DiscoverySingerCategoryTextView> categoryViews;

    /**
     * 7 dp in pixels, used as each row's top padding and as the gap around middle buttons.
     */
    private int itemPadding;

    public DiscoveryCategoryLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        buildLayout(context);
    }

    public DiscoveryCategoryLayout(Context context) {
        super(context);
        buildLayout(context);
    }

    public DiscoveryCategoryLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        buildLayout(context);
    }

    private void buildLayout(Context context) {
        categoryViews = new ArrayList<>();

        this.setOrientation(VERTICAL);

        itemPadding = DisplayUtils.dipToPx(context, 7);

        // Rows are added top to bottom: Chinese, Western, Korean, Japanese, then other singers and
        // original artists; within a row, buttons go left to right.
        LinearLayout templateLayout1 = createRow(context);

        DiscoverySingerCategoryTextView templateItem1;
        templateItem1 = createCategoryView(context, "华语男歌手", chineseMale);
        addToRow(templateLayout1, templateItem1);

        DiscoverySingerCategoryTextView templateItem2;
        templateItem2 = createCategoryView(context, "华语女歌手", chineseFemale);
        addToRow(templateLayout1, templateItem2);
        // Margins on the middle button of a three-button row give two gaps of itemPadding; the
        // params exist only after addToRow has attached the button.
        LayoutParams lp2 = (LayoutParams) templateItem2.getLayoutParams();
        lp2.leftMargin = itemPadding;
        lp2.rightMargin = itemPadding;

        DiscoverySingerCategoryTextView templateItem3;
        templateItem3 = createCategoryView(context, "华语组合", chineseGroup);
        addToRow(templateLayout1, templateItem3);

        addView(templateLayout1);

        LinearLayout templateLayout2 = createRow(context);

        DiscoverySingerCategoryTextView templateItem4;
        templateItem4 = createCategoryView(context, "欧美男歌手", westernMale);
        addToRow(templateLayout2, templateItem4);

        DiscoverySingerCategoryTextView templateItem5;
        templateItem5 = createCategoryView(context, "欧美女歌手", westernFemale);
        addToRow(templateLayout2, templateItem5);
        LayoutParams lp5 = (LayoutParams) templateItem5.getLayoutParams();
        lp5.leftMargin = itemPadding;
        lp5.rightMargin = itemPadding;

        DiscoverySingerCategoryTextView templateItem6;
        templateItem6 = createCategoryView(context, "欧美组合", westernGroup);
        addToRow(templateLayout2, templateItem6);

        addView(templateLayout2);

        LinearLayout templateLayout3 = createRow(context);

        DiscoverySingerCategoryTextView templateItem7;
        templateItem7 = createCategoryView(context, "韩国男歌手", koreanMale);
        addToRow(templateLayout3, templateItem7);

        DiscoverySingerCategoryTextView templateItem8;
        templateItem8 = createCategoryView(context, "韩国女歌手", koreanFemale);
        addToRow(templateLayout3, templateItem8);
        LayoutParams lp8 = (LayoutParams) templateItem8.getLayoutParams();
        lp8.leftMargin = itemPadding;
        lp8.rightMargin = itemPadding;

        DiscoverySingerCategoryTextView templateItem9;
        templateItem9 = createCategoryView(context, "韩国组合", koreanGroup);
        addToRow(templateLayout3, templateItem9);

        addView(templateLayout3);

        LinearLayout templateLayout4 = createRow(context);

        DiscoverySingerCategoryTextView templateItem10;
        templateItem10 = createCategoryView(context, "日本男歌手", japaneseMale);
        addToRow(templateLayout4, templateItem10);

        DiscoverySingerCategoryTextView templateItem11;
        templateItem11 = createCategoryView(context, "日本女歌手", japaneseFemale);
        addToRow(templateLayout4, templateItem11);
        LayoutParams lp11 = (LayoutParams) templateItem11.getLayoutParams();
        lp11.leftMargin = itemPadding;
        lp11.rightMargin = itemPadding;

        DiscoverySingerCategoryTextView templateItem12;
        templateItem12 = createCategoryView(context, "日本组合", japaneseGroup);
        addToRow(templateLayout4, templateItem12);

        addView(templateLayout4);

        LinearLayout templateLayout5 = createRow(context);

        DiscoverySingerCategoryTextView templateItem13;
        templateItem13 = createCategoryView(context, "其他歌手", otherMale);
        addToRow(templateLayout5, templateItem13);

        DiscoverySingerCategoryTextView templateItem14;
        templateItem14 = createCategoryView(context, "原创音乐人", originalArtist);
        addToRow(templateLayout5, templateItem14);
        LayoutParams lp14 = (LayoutParams) templateItem14.getLayoutParams();
        // The last row has two buttons, so a single left margin separates them.
        lp14.leftMargin = itemPadding;

        addView(templateLayout5);
    }

    /**
     * Creates one button with the shared item height from resources, centred text, the category id
     * as an Integer tag and this layout as click listener.
     */
    private DiscoverySingerCategoryTextView createCategoryView(Context context, String str, int tag) {
        DiscoverySingerCategoryTextView template = new DiscoverySingerCategoryTextView(context);
        template.setHeight(context.getResources().getDimensionPixelOffset(R.dimen.kg_discovery_singer_category_item_height));
        template.setGravity(Gravity.CENTER);
        template.setTag(Integer.valueOf(tag));
        template.setText(str);
        template.setOnClickListener(this);
        return template;
    }

    private LinearLayout createRow(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(HORIZONTAL);
        // Top padding alone spaces the rows, so the first row is also pushed down by itemPadding.
        layout.setPadding(0, itemPadding, 0, 0);
        return layout;
    }

    /**
     * Adds the button before reading its params, because the row supplies LinearLayout params on
     * addView; weight 1 on every button splits the row's leftover width equally.
     */
    private void addToRow(LinearLayout row, DiscoverySingerCategoryTextView template) {
        row.addView(template);
        LayoutParams lp = (LayoutParams) template.getLayoutParams();
        lp.weight = 1.0f;
        categoryViews.add(template);
    }

    @Override
    public void onClick(View v) {
        // Reads back the Integer tag set in createCategoryView.
        int tag = (int) v.getTag();
        TextView text = (TextView) v;
        String title = text.getText().toString();
        // Both source strings embed the button's text, once as a page path for the event and once
        // as the tracking source.
        String source = "首页/乐库歌手tab/乐库歌手页/点击" + title;
        String source2 = "/乐库/歌手/" + title;
        // The Western cases set only the sex and keep these defaults: type 2 and sub type 0.
        int type = 2;
        int subType = 0;
        int title_key;
        switch (tag) {
            // Example: tag 5 (Japanese female) gives sex SEX_FEMALE, type TYPE_JAPAN and sub type
            // 0; the Chinese cases use type 1 instead.
            case chineseMale:
                title_key = SingerApi.SEX_MALE;
                type = 1;
                break;
            case chineseFemale:
                title_key = SingerApi.SEX_FEMALE;
                type = 1;
                break;
            case chineseGroup:
                title_key = SingerApi.SEX_GROUP;
                type = 1;
                break;
            case westernMale:
                title_key = SingerApi.SEX_MALE;
                break;
            case westernFemale:
                title_key = SingerApi.SEX_FEMALE;
                break;
            case westernGroup:
                title_key = SingerApi.SEX_GROUP;
                break;
            case japaneseMale:
                title_key = SingerApi.SEX_MALE;
                type = SingerApi.TYPE_JAPAN;
                break;
            case japaneseFemale:
                title_key = SingerApi.SEX_FEMALE;
                type = SingerApi.TYPE_JAPAN;
                break;
            case japaneseGroup:
                title_key = SingerApi.SEX_GROUP;
                type = SingerApi.TYPE_JAPAN;
                break;
            case koreanMale:
                title_key = SingerApi.SEX_MALE;
                type = SingerApi.TYPE_KOREA;
                break;
            case koreanFemale:
                title_key = SingerApi.SEX_FEMALE;
                type = SingerApi.TYPE_KOREA;
                break;
            case koreanGroup:
                title_key = SingerApi.SEX_GROUP;
                type = SingerApi.TYPE_KOREA;
                break;
            case otherMale:
                title_key = SingerApi.SEX_ALL;
                type = SingerApi.TYPE_OTHER;
                break;
            // Original artists are the only case with a non-zero sub type, paired with type 0 and
            // all sexes.
            case originalArtist:
                title_key = SingerApi.SEX_ALL;
                subType = SingerApi.SUB_TYPE_ORIGINAL;
                type = 0;
                break;
            default:
                // Any unknown tag sends sex 0 and type 0.
                title_key = 0;
                type = 0;
                break;
        }

        Bundle values = new Bundle();
        values.putInt(SingerApi.KEY_SEX, title_key);
        values.putInt(SingerApi.KEY_TYPE, type);
        values.putInt(SingerApi.KEY_SUB_TYPE, subType);
        values.putString("source", source);
        values.putString("source2", source2);
        // The title_key entry carries the button's displayed text, not the sex value, which
        // travels under SingerApi.KEY_SEX.
        values.putString("title_key", ((TextView) v).getText().toString());

        // Subscribers of the default EventBus receive the category parameters wrapped with id 304.
        EventBus.getDefault().post(new TypedPayload(304, values));

        // 统计
        EasyTraceIds easyTraceIds = EasyTraceIds.CLICK_SINGER_CATEGORY;
        // setDetail writes the title onto the shared CLICK_SINGER_CATEGORY value before the task
        // is built, so each click overwrites the previous detail.
        easyTraceIds.setDetail(title);
        // The tracking task runs through BackgroundServiceUtil with source2 as its source and the
        // title as ft.
        BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), easyTraceIds).setSource(source2).setFt(title));
    }

    @Override
    public void applySkin() {
        // Redraws this container, then reskins each button recorded during buildLayout.
        invalidate();
        if (categoryViews != null && categoryViews.size() > 0)
            for (DiscoverySingerCategoryTextView view : categoryViews) {
                view.applySkin();
            }
    }
}
