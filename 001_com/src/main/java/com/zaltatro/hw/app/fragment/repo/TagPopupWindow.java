/*
 * Pops up a fixed set of genre tags as a three-column grid of buttons and highlights the tag whose
 * id was read from CommonSettingPrefs. The constructor parses the embedded JSON into AlbumTag
 * objects, builds the grid inside tagContainer and configures the popup. A click stores the
 * button's id in selectedTagId, repaints every tag background from that id, and passes id and name
 * to the listener. showAsDropDown makes the popup focusable and dismiss clears it again. A static
 * helper swaps the scroll listener of any PopupWindow on very old platforms.
 */
package com.zaltatro.hw.app.fragment.repo;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.hw.biz.repo.entity.AlbumTag;
import com.zaltatro.viper.R;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class TagPopupWindow extends PopupWindow {

    private static final String LOG_TAG = "c";

    /*********************  控件间距、尺寸相关资源 *************************/
    private int popupMarginRes = R.dimen.viper_hires_popu_margin;
    private int popupPadMarginRes = R.dimen.viper_hires_popu_pad_margin;
    private int tagMarginRes = R.dimen.viper_hires_popu_tag_margin;
    private int tagHeightRes = R.dimen.viper_hires_popu_tag_height;
    private int tagTextSizeRes = R.dimen.d1_textsize_28px;

    /**
     * Embedded tag list, parsed once by parseTags; each array element becomes one AlbumTag, and
     * array order is the grid order, left to right then row by row.
     */
    private String tagsJson = "[{\"tag_id\": 81, \"tag_name\": \"流行\"},{\"tag_id\": 83, \"tag_name\": \"民族\"},{\"tag_id\": 80, \"tag_name\": \"轻音乐\"},{\"tag_id\": 85, \"tag_name\": \"ACG\"},{\"tag_id\": 82, \"tag_name\": \"爵士\"},{\"tag_id\": 79, \"tag_name\": \"古典\"}]";
    private List<AlbumTag> tags;
    /**
     * Seeded from preferences and overwritten on each click; backgrounds compare it by tag name,
     * not by button id.
     */
    private int selectedTagId;

    private Context context;
    /**
     * Holds the generated grid; refreshTagBackgrounds walks it recursively after a click.
     */
    private LinearLayout tagContainer;

    private OnTagSelectedListener listener;

    /**
     * 点击处理逻辑
     */
    private View.OnClickListener tagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The Integer tag was attached in createTagsView and is unboxed here. selectedTagId
            // must change before the refresh because updateTagBackground reads it.
            TextView tag = (TextView) v;
            selectedTagId = (int) tag.getTag();
            refreshTagBackgrounds(tagContainer);
            listener.onTagSelected((int) tag.getTag(), tag.getText().toString());
        }
    };

    /**
     * 标签选中监听器
     */
    public interface OnTagSelectedListener {
        void onTagSelected(int tagId, String tagName); // 标签被选中
    }

    /**
     * 流派标签弹出窗
     */
    public TagPopupWindow(Context context, OnTagSelectedListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        selectedTagId = CommonSettingPrefs.getInstance().getHiresAreaSelectedTag();
        View contentView = LayoutInflater.from(context).inflate(R.layout.viper_hires_album_list_head_tag_popu, null);
        setContentView(contentView);

        // 初始化流派展示区域
        parseTags();
        // parseTags must run first, since createTagsView returns null when no tags were parsed.
        tagContainer = (LinearLayout) contentView.findViewById(R.id.new_tag_layout);
        tagContainer.setVisibility(View.VISIBLE);
        tagContainer.addView(createTagsView(TagPopupWindow.this.context));

        // A non-null background is needed for outside touches to dismiss the popup on older
        // PopupWindow implementations.
        setBackgroundDrawable(new BitmapDrawable());
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setTouchable(true);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.TitleMenuAnimation);
        update();
    }

    /*********************  流派标签 **************************/

    private void parseTags() {
        tags = new ArrayList<>();
        try {
            // Any parse error is caught and printed. tags then keeps whatever elements were added
            // before the failure, possibly none.
            JSONArray jsonArray = new JSONArray(tagsJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each element is turned back into JSON text because AlbumTag is built from a
                // string.
                AlbumTag tag = new AlbumTag(jsonArray.getJSONObject(i).toString());
                tags.add(tag);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public View createTagsView(Context context) {
        if (tags == null || tags.size() == 0) {
            return null;
        }

        Point p = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // The display size in pixels sets the column width; only p.x is used.
        display.getSize(p);
        if (DebugLog.enabled) {
            DebugLog.debug(LOG_TAG, "generateTagsView()   p.x:" + p.x + "    p.y:" + p.y);
        }

        int popupMargin = context.getResources().getDimensionPixelOffset(popupMarginRes);
        int popupPadMargin = context.getResources().getDimensionPixelOffset(popupPadMarginRes);
        int tagMargin = context.getResources().getDimensionPixelOffset(tagMarginRes);
        int tagItemHeight = context.getResources().getDimensionPixelOffset(tagHeightRes);
        // Three equal columns share the width left after outer margins, padding and two
        // inter-column gaps; e.g. 1080 wide with 30, 20 and 15 gives (1080-60-40-30)/3 = 323, and
        // integer division drops any remainder.
        int tagItemWidth = (p.x - popupMargin * 2 - popupPadMargin * 2 - tagMargin * 2) / 3;
        float tagTextSize = context.getResources().getDimension(tagTextSizeRes);

        if (DebugLog.enabled) {
            DebugLog.debug(LOG_TAG, "generateTagsView()   tagMargin:" + tagMargin +
                    "    tagItemWidth:" + tagItemWidth + "  tagItemHeight:" + tagItemHeight);
        }

        // 行数（每行三个元素），最后一行特殊处理
        int modNum = tags.size() % 3;
        // Ceiling division: 6 tags give 2 full rows (mod 0), while 7 give 3 rows, the last holding
        // 1.
        int rowNum = tags.size() / 3 + ((modNum == 0) ? 0 : 1);
        if (DebugLog.enabled) {
            DebugLog.debug(LOG_TAG, "generateTagsView()   rows:" + rowNum + "    modNum:" + modNum);
        }

        LinearLayout all = new LinearLayout(context);
        ViewGroup.LayoutParams allParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        all.setOrientation(LinearLayout.VERTICAL);
        all.setLayoutParams(allParam);

        for (int rowNo = 1; rowNo <= rowNum; rowNo++) {
            // 新建一行
            LinearLayout itemRow = new LinearLayout(context);
            ViewGroup.LayoutParams rowParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            itemRow.setOrientation(LinearLayout.HORIZONTAL);
            itemRow.setLayoutParams(rowParam);
            all.addView(itemRow);

            // 当前行的按钮数目
            int colNum = (modNum != 0 && rowNo == rowNum) ? modNum : 3;
            if (DebugLog.enabled) {
                DebugLog.debug(LOG_TAG, "generateTagsView()   cols:" + colNum);
            }

            // 每行最多三个标签
            for (int colNo = 0; colNo < colNum; colNo++) {
                // rowNo is 1-based, so row 2 column 1 reads index 4.
                AlbumTag tag = tags.get((rowNo - 1) * 3 + colNo);
                Button item = new Button(context);
                LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(tagItemWidth, tagItemHeight);
                // Only later columns get a left margin and only later rows a top margin, so the
                // grid's outer edges stay flush and every gap equals tagMargin.
                itemParam.setMargins((colNo == 0 ? 0 : tagMargin), (rowNo == 1 ? 0 : tagMargin), 0, 0);
                item.setLayoutParams(itemParam);

                // getDimension already returns pixels, so the size is set in px to avoid a second
                // sp scaling.
                item.setTextSize(TypedValue.COMPLEX_UNIT_PX, tagTextSize);
                item.setText(tag.tagName);
                // The Integer tag carries the id to the click listener and also marks the view as
                // a tag button for refreshTagBackgrounds.
                item.setTag(Integer.valueOf(tag.tagId));
                item.setOnClickListener(tagClickListener);
                // Relies on selectedTagId already being set, so the initially selected tag is
                // highlighted as it is built.
                updateTagBackground(item);
                itemRow.addView(item);
            }
        }
        return all;
    }

    private void updateTagBackground(TextView textView) {
        String tagName = textView.getText().toString();
        // The selected id is mapped to a name and compared with the button text. If the id is not
        // in the list, the name is null and every tag shows the normal background.
        String selectedTagName = getTagName(selectedTagId);
        if (selectedTagName != null && tagName != null && tagName.equals(selectedTagName)) {
            // 选中背景
            textView.setBackgroundResource(R.drawable.viper_shape_hires_popu_tag_pick_bg);
        } else {
            textView.setBackgroundResource(R.drawable.viper_shape_hires_popu_tag_bg);
        }
        // 无论选中与否文字都为白色
        textView.setTextColor(context.getResources().getColor(R.color.white));
    }

    private void refreshTagBackgrounds(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                refreshTagBackgrounds((ViewGroup) child);
            } else if (child instanceof TextView && child.getTag() instanceof Integer) {
                updateTagBackground((TextView) child);
            }
        }
    }

    /**
     * Linear scan returning the first tag with that id; null when tags is null or the id is
     * absent.
     */
    public String getTagName(int tagId) {
        if (tags == null) {
            return null;
        }
        for (int i = 0; i < tags.size(); i++) {
            if (tagId == tags.get(i).tagId) {
                return tags.get(i).tagName;
            }
        }
        return null;
    }

    /**
     * 低版本系统中替换 PopupWindow 的滚动监听，anchor 已被回收时不再回调原监听
     */
    public static void patchAnchorScrollListener(final PopupWindow popupWindow) {
        // Has no effect from API 14 upward.
        if (Build.VERSION.SDK_INT < 14) {
            try {
                // The private fields are looked up by name; any failure is caught and printed, and
                // the popup keeps its original listener.
                final Field anchorField = PopupWindow.class.getDeclaredField("mAnchor");
                anchorField.setAccessible(true);
                Field onScrollChangedListenerField = PopupWindow.class.getDeclaredField("mOnScrollChangedListener");
                onScrollChangedListenerField.setAccessible(true);
                final ViewTreeObserver.OnScrollChangedListener originalListener
                        = (ViewTreeObserver.OnScrollChangedListener) onScrollChangedListenerField.get(popupWindow);
                ViewTreeObserver.OnScrollChangedListener replaceListener = new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        try {
                            // Re-reads the anchor reference on every scroll and skips the original
                            // listener once the anchor view is gone.
                            WeakReference<View> anchor = (WeakReference<View>) anchorField.get(popupWindow);
                            if (anchor == null || anchor.get() == null) return;
                            originalListener.onScrollChanged();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                };
                // The original listener was captured at patch time, so the replacement delegates
                // to whatever was installed before this call.
                onScrollChangedListenerField.set(popupWindow, replaceListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     *
     * @param anchorView 当前该popupWindow 在哪个View 的下方展示
     */
    @Override
    public void showAsDropDown(View anchorView) {
        // Focusable is set before showing so the shown window takes focus and can receive key
        // events.
        setFocusable(true);
        anchorView.getWidth();
        //设置弹窗相对 anchor 的偏移量
        this.showAsDropDown(anchorView, DisplayUtils.dipToPx(context, 100.0F) * -1, DisplayUtils.dipToPx(context, 8.0F));
    }

    @Override
    public void dismiss() {
        // Clearing focusable here means the popup is focusable only while shown through the
        // one-argument showAsDropDown.
        setFocusable(false);
        super.dismiss();
    }
}
