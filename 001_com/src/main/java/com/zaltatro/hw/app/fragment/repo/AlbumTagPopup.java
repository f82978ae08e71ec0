/*
 * Shows a dropdown popup of album-tag buttons built from a fixed JSON list and reports the user's
 * pick to a TagSelectListener. The constructor reads the stored selected tag id, parses the JSON
 * into AlbumTag objects and lays them out as rows of four buttons, each carrying its tag id as its
 * view tag. A click updates the shared selectedTagId, restyles every button by comparing its text
 * with the selected tag's name, then calls the listener. Opening the popup sets it focusable and
 * dismissing clears that again.
 */
package com.zaltatro.hw.app.fragment.repo;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.TypedValue;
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
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.hw.biz.repo.entity.AlbumTag;
import com.zaltatro.viper.R;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class AlbumTagPopup extends PopupWindow {

    private Context context;
    private TagSelectListener listener;
    private LinearLayout tagContainer;
    /**
     * Eight entries, tag_id 0 first; parseTags turns each object into an AlbumTag in this order,
     * which is also the order of the buttons.
     */
    private String defaultTagsJson = "[{\"tag_id\": 0, \"tag_name\": \"全部\"},{\"tag_id\": 87, \"tag_name\": \"精选\"},{\"tag_id\": 91, \"tag_name\": \"DSD\"},{\"tag_id\": 80, \"tag_name\": \"轻音乐\"},{\"tag_id\": 82, \"tag_name\": \"爵士\"},{\"tag_id\": 81, \"tag_name\": \"流行\"},{\"tag_id\": 83, \"tag_name\": \"民族\"},{\"tag_id\": 85, \"tag_name\": \"ACG\"}]";

    private List<AlbumTag> tags;
    /**
     * Id of the highlighted tag; it starts from the stored setting and changes only on a button
     * click. If it matches no entry in tags, no button is highlighted.
     */
    private int selectedTagId;


    public AlbumTagPopup(Context context, TagSelectListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        // Read before the buttons are built, so buildTagView can style the stored choice as
        // selected on first display.
        selectedTagId = CommonSettingPrefs.getInstance().getHiresAreaSelectedTag();
        View contentView = LayoutInflater.from(context).inflate(R.layout.hw_daily_rc_filter_tag_header, null);
        setContentView(contentView);
        // Must run before buildTagView, which returns null while tags is empty.
        parseTags();
        tagContainer = contentView.findViewById(R.id.new_tag_layout);
        tagContainer.setVisibility(View.VISIBLE);
        tagContainer.addView(buildTagView(this.context));
        // A non-null background lets outside touches, enabled below, dismiss the popup on older
        // platform versions.
        setBackgroundDrawable(new BitmapDrawable());
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setTouchable(true);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.TitleMenuAnimation);
        update();
    }

    /**
     * Every tag button shares this listener, and its view tag is the Integer tag id set in
     * buildTagView, so the cast holds for those buttons. Styles are refreshed before the listener
     * runs, so the highlight already reflects the click when onTagSelected is called.
     */
    private View.OnClickListener tagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            TextView textView = (TextView) view;
            selectedTagId = (Integer) textView.getTag();
            updateAllTagStyles(tagContainer);
            listener.onTagSelected((Integer)textView.getTag(), textView.getText().toString());
        }
    };

    private void parseTags() {
        tags = new ArrayList<>();
        try {
            // A parse failure is printed and leaves tags with whatever entries were added before
            // it; with an empty list no buttons are built.
            JSONArray tagArray = new JSONArray(defaultTagsJson);
            for (int i = 0; i < tagArray.length(); i++) {
                AlbumTag tag = new AlbumTag(tagArray.getJSONObject(i).toString());
                tags.add(tag);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public View buildTagView(Context context) {

        if (tags == null || tags.size() == 0) {
            return null;
        }

        // The width is taken from the whole default display, not from the popup's parent.
        Point outSize = new Point();
        ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(outSize);
        int width = outSize.x;
        int margin = context.getResources().getDimensionPixelOffset(R.dimen.tags_margin);
        // Example: a 1080 px display and a 10 px margin give (1080 - 100 - 12) / 4 = 242 px per
        // button.
        int btnWidth = (width - margin * 10 - 12) / 4;
        int btnHeight = context.getResources().getDimensionPixelOffset(R.dimen.album_tag_button_height);
        // tags.size() / 4 is integer division, so the value is already truncated before ceil; with
        // the eight default tags lines is 2 and remain is 0, giving two full rows of four buttons.
        int lines = (int) Math.ceil((tags.size() / 4));
        int remain = tags.size() % 4;
        float textSize = context.getResources().getDimension(R.dimen.d1_textsize_30px);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        for (int i = 1; i <= lines; i++) {
            LinearLayout line = new LinearLayout(context);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            line.setOrientation(LinearLayout.HORIZONTAL);
            line.setLayoutParams(layoutParams);
            linearLayout.addView(line);
            int cols = 4;
            if (remain != 0 && i == lines) {
                //最后一行放不满时只放剩余的个数
                cols = remain;
            }
            for (int j = 0; j < cols; j++) {
                Button btn = new Button(context);
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(btnWidth, btnHeight);
                btn.setBackgroundResource(R.drawable.hw_tags_list_item);
                btn.setTextColor(context.getResources().getColor(R.color.hw_tag_item_normal));
                btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

                p.setMargins(margin, margin, margin, margin);
                btn.setLayoutParams(p);
                btn.setOnClickListener(tagClickListener);
                // Row i (counted from 1) and column j map into the flat list as 4 * (i - 1) + j;
                // for example the third button of the second row is tags.get(6).
                AlbumTag tag = tags.get(4 * (i - 1) + j);
                btn.setText(tag.tagName);
                // The id is boxed to an Integer here; onClick and updateAllTagStyles rely on that
                // type.
                btn.setTag(tag.tagId);
                updateTagStyle(btn);
                line.addView(btn);
            }
        }

        return linearLayout;
    }

    /**
     * Walks the view tree depth-first; a Button is a TextView, and the Integer tag check keeps
     * other text views in the layout from being restyled.
     */
    private void updateAllTagStyles(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                updateAllTagStyles((ViewGroup) child);
            } else if (child instanceof TextView && child.getTag() instanceof Integer) {
                updateTagStyle((TextView) child);
            }
        }
    }

    /**
     * Selection is matched by displayed name, not by id: the selected id is turned into a name and
     * compared with the button text, so two tags sharing a name would both show as selected.
     */
    private void updateTagStyle(TextView textView) {
        String text = textView.getText().toString();
        String selectedTagTxt = getTagNameById(selectedTagId);
        if (selectedTagTxt != null && text != null && text.equals(selectedTagTxt)) {
            textView.setBackgroundResource(R.drawable.hw_tags_item_selected_bg);
            textView.setTextColor(context.getResources().getColor(R.color.list_item_selected_txt_color));
        } else {
            textView.setBackgroundResource(R.drawable.hw_tags_list_item);
            textView.setTextColor(context.getResources().getColor(R.color.hw_tag_item_normal));
        }
    }

    /**
     * Linear scan returning the name of the first tag with this id, or null when tags is null or
     * no tag matches.
     */
    public String getTagNameById(int tagId) {
        String tagName = null;
        if (tags == null) {
            return tagName;
        }
        for (int i = 0; i < tags.size(); i++) {
            if (tagId == tags.get(i).tagId){
                tagName = tags.get(i).tagName;
                break;
            }
        }
        return tagName;
    }


    /**
     * 低版本系统上替换 PopupWindow 的滚动监听，锚点 View 已被回收时不再调用原监听
     */
    public static void fixScrollListenerLeak(final PopupWindow popupWindow){
        // Below API level 14 only; on newer versions the method does nothing. The original
        // listener is read once, at call time, and any reflection failure is printed and leaves
        // the popup unchanged.
        if (Build.VERSION.SDK_INT < 14){
            try {
                final Field mAnchor = PopupWindow.class.getDeclaredField("mAnchor");
                mAnchor.setAccessible(true);
                final Field listenerField = PopupWindow.class.getDeclaredField("mOnScrollChangedListener");
                listenerField.setAccessible(true);
                final ViewTreeObserver.OnScrollChangedListener originalListener = (ViewTreeObserver.OnScrollChangedListener) listenerField.get(popupWindow);
                listenerField.set(popupWindow, new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        try {
                            // The anchor is read on every scroll event because the popup holds it
                            // in a WeakReference that may be cleared after the wrapper is
                            // installed.
                            WeakReference<View> mAnchorView = (WeakReference<View>) mAnchor.get(popupWindow);
                            if (mAnchorView == null || mAnchorView.get() == null){
                            }else {
                                originalListener.onScrollChanged();
                            }
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void showAsDropDown(View anchor) {
        // Focus is set before showing so it applies to the new popup window; dismiss clears it
        // again.
        setFocusable(true);
        // Example: if dip2px returns 240 for 80 and the anchor is 100 px wide, the x offset is
        // (240 - 50) * -1 = -190, moving the popup 190 px left of the anchor's left edge, and the
        // y offset moves it up by dip2px(7).
        int unit = 80;
        int width = anchor.getWidth();
        int screenWidth = unit;
        showAsDropDown(anchor, (DisplayUtils.dip2px(this.context, (float) screenWidth) - width/2) * (-1), -DisplayUtils.dip2px(this.context, 7f));
    }

    @Override
    public void dismiss() {
        setFocusable(false);
        super.dismiss();
    }

    public interface TagSelectListener {
        void onTagSelected(int tagId, String tagName);
    }
}
