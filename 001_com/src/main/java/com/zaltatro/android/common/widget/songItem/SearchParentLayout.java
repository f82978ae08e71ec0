/*
 * Builds one vertical search-result row in code. From top to bottom it holds a SearchSongItem, a
 * one-pixel divider inset from the left, a five-column menu grid and a centred collapse bar with
 * an icon and a label; the grid and the bar start hidden. Callers reach the children through the
 * getters to bind data and toggle visibility. The divider, icon and label take colours from the
 * skin engine when built, and applySkin reapplies the same colour types when the skin changes.
 */
package com.zaltatro.android.common.widget.songItem;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.common.widget.MenuGridView;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.viper.R;

public class SearchParentLayout extends LinearLayout implements Skinnable, com.zaltatro.common.skinpro.widget.SkinAware {
    /**
     * Five-column menu grid under the divider; starts gone.
     */
    private MenuGridView menuGridView;

    /**
     * Pressable bar holding the collapse icon and label; starts gone.
     */
    private LinearLayout hideMoreLayout;

    private ImageButton hideMoreIcon;

    private TextView hideContentView;

    /**
     * Song row at the top, given the three-line item height as its minimum.
     */
    private SearchSongItem songItem;

    private View lineView;

    /**
     * Delegates with no attributes, so both constructors build the same children.
     */
    public SearchParentLayout(Context context) {
        this(context, null);
    }

    public SearchParentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);

        initViews();
    }

    /**
     * Children are added in display order because a vertical LinearLayout stacks them in the order
     * they are added.
     */
    private void initViews() {
        songItem = new SearchSongItem(getContext());
        LinearLayout.LayoutParams songitemParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        songItem.setMinimumHeight((int)getResources().getDimension(R.dimen.search_list_three_item_height));
        addView(songItem, songitemParams);

        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 1);
        // The divider's left margin equals the checkbox-root width, so the line starts past that
        // leading column.
        lineParams.leftMargin = (int)getResources().getDimension(R.dimen.kg_song_item_icon_checkbox_root_width);
        lineView = new View(getContext());
        lineView.setBackgroundColor(Color.TRANSPARENT);
        lineView.setBackgroundColor(SkinEngine.getInstance().getColorByType(SkinColorType.LINE));

        addView(lineView, lineParams);

        // The grid asks for MATCH_PARENT height, but while it is gone it takes no space.
        LinearLayout.LayoutParams gridParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        menuGridView = new MenuGridView(getContext());
        menuGridView.setId(R.id.audio_list_menu_gridview);
        menuGridView.setGravity(17);
        menuGridView.setHorizontalSpacing((int) getResources().getDimension(
                R.dimen.list_menu_item_horizontal_spacing));
        menuGridView.setNumColumns(5);
        menuGridView.setVerticalSpacing(0);
        menuGridView.setVisibility(View.GONE);
        // Stretched columns share the row width among the five columns.
        menuGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        menuGridView.setCacheColorHint(Color.TRANSPARENT);
        menuGridView.setSelector(R.color.transparent);
        addView(menuGridView, gridParams);

        LinearLayout.LayoutParams layoutParms = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (int) getResources().getDimension(
                        R.dimen.kg_result_list_item_more_song_height));
        layoutParms.gravity = Gravity.CENTER;
        hideMoreLayout = new com.zaltatro.common.widget.pressedLayout.KGRressedBlackTransLinearLayout(getContext());
        hideMoreLayout.setGravity(Gravity.CENTER);
        hideMoreLayout.setOrientation(LinearLayout.HORIZONTAL);
        hideMoreLayout.setVisibility(View.GONE);

        addView(hideMoreLayout, layoutParms);

        // A new params object is needed for the icon because the earlier one is already attached
        // to hideMoreLayout.
        layoutParms = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        layoutParms.gravity = Gravity.CENTER;
        hideMoreIcon = new ImageButton(getContext());
        hideMoreIcon.setBackgroundResource(R.color.transparent);
        hideMoreIcon.setColorFilter(SkinEngine.getInstance().getColorByType(
                SkinColorType.BASIC_WIDGET));
        hideMoreIcon.setImageResource(R.drawable.kg_item_ic_more_song_up);

        hideMoreLayout.addView(hideMoreIcon, layoutParms);

        layoutParms = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        hideContentView = new TextView(getContext());
        // Leaves a 7 dp gap between the icon and the label.
        layoutParms.leftMargin = DeviceUtils.dpToPx(getContext(), 7.0f);
        layoutParms.gravity = Gravity.CENTER;
        hideContentView.setText("收起更多版本");
        hideContentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                .getDimension(R.dimen.kg_small_text_size));
        hideContentView.setTextColor(Color.TRANSPARENT);
        hideContentView.setTextColor(SkinEngine.getInstance().getColorByType(
                SkinColorType.PRIMARY_TEXT));
        hideMoreLayout.addView(hideContentView, layoutParms);
    }

    /**
     * Recolours the icon tint, the label and the divider with the current skin; the song item and
     * the grid are not touched here.
     */
    @Override
    public void applySkin() {
        if (hideMoreIcon != null) {
            hideMoreIcon.setColorFilter(SkinEngine.getInstance().getColorByType(
                    SkinColorType.BASIC_WIDGET));
        }
        if (hideContentView != null) {
            hideContentView.setTextColor(SkinEngine.getInstance().getColorByType(
                    SkinColorType.PRIMARY_TEXT));
        }
        if (lineView != null) {
            lineView.setBackgroundColor(SkinEngine.getInstance().getColorByType(
                    SkinColorType.LINE));
        }
    }


    public MenuGridView getMenuGridView() {
        return menuGridView;
    }

    public LinearLayout getHideMoreLayout() {
        return hideMoreLayout;
    }

    /**
     * Exposes the song row so callers can bind song data to it.
     */
    public SearchSongItem getSongItem() {
        return songItem;
    }

    /**
     * Exposes the collapse label so callers can change its text or colour.
     */
    public TextView getHideContentView(){
        return hideContentView;
    }

}
