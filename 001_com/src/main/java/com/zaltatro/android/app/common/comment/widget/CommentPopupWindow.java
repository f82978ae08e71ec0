/*
 * Shows a popup of comment actions and reports the chosen one to a MenuItemActionListener. The
 * constructor builds a Menu from the permission flags and inflates a layout chosen by how many
 * optional actions are enabled. It then binds each child of that layout's menu container to the
 * Menu item at the same index and tags the child with that index. A click reads the tag, dismisses
 * the popup and passes the item together with the anchor position and view, which callers set
 * beforehand through the setters.
 */
package com.zaltatro.android.app.common.comment.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltatro.android.common.adapter.MenuItemActionListener;
import com.zaltatro.android.common.utils.AudioPlaybackUtils;
import com.zaltatro.viper.R;

public class CommentPopupWindow extends PopupWindow
        implements View.OnClickListener {

    /**
     * menu的菜单条目监听器
     */
    private MenuItemActionListener itemListener = null;
    //UI 对象
    private View contentView;
    private ViewGroup menuContainer;
    private Context context = null;

    private View anchorView;
    private int anchorPosition;

    private int cachedWidth = 0;
    private int cachedHeight = 0;

    // 弹出层中显示的菜单项目
    private Menu menu = null;

    /**
     * The order matters: bindMenuItems needs both the menu and the inflated content view, so
     * buildMenu and inflateLayout must run first.
     */
    public CommentPopupWindow(Context context, MenuItemActionListener listener, boolean isSelfComment, boolean canReply, boolean canCopy, boolean canShare) {
        super(context);
        this.context = context;
        menu = buildMenu(context, isSelfComment, canReply, canCopy, canShare);
        itemListener = listener;

        inflateLayout(canReply, canCopy, canShare);
        bindMenuItems();
    }

    /**
     * 初始化弹出层布局
     */
    private void inflateLayout(boolean canReply, boolean canCopy, boolean canShare) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        int count = 0;
        if (canReply) {
            count++;
        }

        if (canCopy) {
            count++;
        }
        if (canShare) {
            count++;
        }

        // Reply, copy and share are the optional entries, and delete or report is always added, so
        // the menu holds count + 1 items. Example: only canCopy gives count 1, the
        // kg_song_comment_popup_new_layout layout, and two items (copy, then report or delete).
        // The chosen layout's container must not have more children than the menu has items, since
        // bindMenuItems fetches one item per child.
        switch (count) {
            case 1: {
                contentView = layoutInflater.inflate(R.layout.kg_song_comment_popup_new_layout, null);
                break;
            }
            case 2: {
                contentView = layoutInflater.inflate(R.layout.kg_song_comment_popup_layout, null);
                break;
            }
            case 3: {
                contentView = layoutInflater.inflate(R.layout.kg_song_comment_popup_forth_layout, null);
                break;
            }
            case 0:
                contentView = layoutInflater.inflate(R.layout.kg_song_comment_popup_single_layout, null);
                break;
            default:
                break;
        }

        setContentView(contentView);
        setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        // On older Android releases PopupWindow only reacts to outside touches when a background
        // drawable is set, so an empty BitmapDrawable is supplied.
        setBackgroundDrawable(new BitmapDrawable());
        setFocusable(true);
        setOutsideTouchable(true);
        setTouchable(true);
        setInputMethodMode(INPUT_METHOD_NEEDED);

    }

    /**
     * 绑定菜单条目
     */
    private void bindMenuItems() {
        menuContainer = (ViewGroup) contentView.findViewById(R.id.kg_song_comment_menu_container);
        int count = menuContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View childLayout = menuContainer.getChildAt(i);
            // onClick reads this index back to find the MenuItem, so child i must correspond to
            // menu item i.
            childLayout.setTag(i);// 这个是用来记录childLayout所在的menuContainer中的位置的
            // Items were added with ascending order values, so index i is the i-th enabled entry.
            // For someone else's comment with reply and share enabled, indexes 0, 1 and 2 are
            // reply, report and share.
            MenuItem item = menu.getItem(i);
            bindMenuItem(childLayout, item);
            childLayout.setOnClickListener(this);
        }
    }

    private void bindMenuItem(View menuItem, MenuItem item) {
        TextView tvTitle = menuItem.findViewById(R.id.menu_item_text);
        tvTitle.setText(item.getTitle());
        Drawable drawable = item.getIcon();
        // setCompoundDrawables uses the drawable's own bounds, so they are set to its minimum size
        // first; the icon is placed above the title.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvTitle.setCompoundDrawables(null, drawable, null, null);
    }

    /**
     * 创建菜单
     */
    private Menu buildMenu(Context context, boolean isSelfComment, boolean canReply, boolean canCopy, boolean canShare) {
        Menu menu = AudioPlaybackUtils.createMenu(context);

        if (canReply) {
            menu.add(0, R.id.comment_pop_rightmenu_reply, 1, R.string.kg_song_comment_reply)
                    .setIcon(R.drawable.song_comment_list_item_rightmenu_reply);
        }

        if (canCopy) {
            menu.add(0, R.id.comment_pop_rightmenu_copy, 2, R.string.kg_song_comment_copy)
                    .setIcon(R.drawable.song_comment_list_item_rightmenu_copy);
        }

        // Exactly one of delete or report is always present: delete for the user's own comment,
        // report otherwise.
        if (isSelfComment) {
            menu.add(0, R.id.comment_pop_rightmenu_delete, 4, R.string.kg_song_comment_delete)
                    .setIcon(R.drawable.song_comment_list_item_rightmenu_delete);
        } else {
            menu.add(0, R.id.comment_pop_rightmenu_report, 3, R.string.kg_song_comment_report)
                    .setIcon(R.drawable.song_comment_list_item_rightmenu_report);
        }

        if (canShare) {
            menu.add(0, R.id.comment_pop_rightmenu_share, 5, R.string.kg_song_comment_share)
                    .setIcon(R.drawable.ic_share_cmt_popup);
        }
        return menu;
    }

    /**
     * Stored only to be handed back to the listener in onClick; if it is not set before the popup
     * is used, the listener receives null and position 0.
     */
    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    public void setAnchorPosition(int pos) {
        this.anchorPosition = pos;
    }

    /**
     * Works any time after construction, since the container is bound in the constructor.
     */
    public void setArrowDirection(boolean isDown) {
        if (isDown) {
            menuContainer.setBackgroundResource(R.drawable.kg_comment_pop_menu_bg_down);
        } else {
            menuContainer.setBackgroundResource(R.drawable.kg_comment_pop_menu_bg_up);
        }
    }

    @Override
    public void onClick(View v) {
        int position = Integer.parseInt(String.valueOf(v.getTag()));
        // The popup is dismissed before the listener runs, so listener code sees it already
        // closed.
        this.dismiss();
        MenuItem item = menu.getItem(position);
        if (itemListener != null) {
            itemListener.onMenuItemClick(item, anchorPosition, anchorView);
        }
    }

    /**
     * 获取Menu View的高度
     */
    public int getMenuHeight() {
        if (cachedHeight <= 0) {
            // measure(0, 0) passes UNSPECIFIED specs, giving the height the content wants without
            // constraints. The result is cached, but a result of 0 leaves the cache empty, so the
            // next call measures again.
            contentView.measure(0, 0);
            cachedHeight = contentView.getMeasuredHeight();
        }
        return cachedHeight;
    }
}
