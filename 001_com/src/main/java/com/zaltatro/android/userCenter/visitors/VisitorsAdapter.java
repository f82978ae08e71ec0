/*
 * Adapts a list of visitor entries to rows showing avatar, name, sex and visit time, with a delete
 * control only where the logged-in user may remove a row. The adapter owns the entry list, which
 * callers fill with appendData or replaceData. guestId names the owner of the page and decides
 * both who sees the control and which id the listener receives on a click.
 */
package com.zaltatro.android.userCenter.visitors;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.player.comment.util.CommentTimeFormatter;
import com.zaltatro.android.userCenter.skin.BackgroundHelper;
import com.zaltatro.android.userCenter.visitors.listener.VisitorsPresenterImpl;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.userCenter.UserListEntry;
import com.zaltatro.common.userCenter.UserListResult;
import com.zaltatro.common.userinfo.entity.UserInfo;
import com.zaltatro.common.base.ktvplayingbar.KGCommonCircularImageView;
import com.zaltatro.common.widget.KGSexImageView;
import com.zaltatro.viper.R;

import java.util.ArrayList;

public class VisitorsAdapter extends BaseAdapter{

    private Context context;
    private ArrayList<UserListEntry> items;
    /**
     * Receives delete clicks; if none is set, clicks do nothing.
     */
    private VisitorsPresenterImpl.FollowListener listener;
    /**
     * Id of the user whose visitor list is shown; it is compared with the logged-in user's id in
     * removeUser, getView and handleFollowClick.
     */
    private long guestId;


    public VisitorsAdapter(Context cxt) {
        context = cxt;
        // Creating the list up front lets getCount work before any data arrives.
        ensureList();
    }

    public void setListener(VisitorsPresenterImpl.FollowListener listener) {
        this.listener = listener;
    }

    public void appendData(UserListResult visitors) {
        ensureList();
        items.addAll(visitors.getUsers());
        notifyDataSetChanged();
    }

    public void replaceData(UserListResult visitors){
        ensureList();
        // Clears before adding, so a refresh replaces the rows instead of repeating them.
        items.clear();
        items.addAll(visitors.getUsers());
        notifyDataSetChanged();
    }
    public void setGuestId(long guestId) {
        this.guestId = guestId;
    }

    private void ensureList() {
        if (items == null) {
            items = new ArrayList<UserListEntry>();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getUserAt(position);
    }

    public UserListEntry getUserAt(int position) {
        // Positions at or past the end return null instead of throwing.
        if (position < items.size()) {
            return items.get(position);
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        if (position < items.size()) {
            // Uses the entry's hashCode as the row id, and 0 past the end.
            return items.get(position).hashCode();
        }
        return 0;
    }

    /**
     * When the page owner is logged in, this removes the entry with the given userId; on someone
     * else's page it removes the logged-in user's own entry and ignores userId. If nothing
     * matches, entry stays null and is still passed to remove.
     */
    public void removeUser(long userId){
        long id = userId;
        UserInfo currentUser = UserVipHelper.getLoginInfo();

        UserListEntry entry = null;
        for (UserListEntry item : items){
            if(guestId == currentUser.userId){

                if(item.getUserId() == id){
                    entry = item;
                    break;
                }
            }else{

                if(item.getUserId() == currentUser.userId){
                    entry = item;
                    break;
                }
            }
        }
        items.remove(entry);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder2 vh = null;

        // Reuses recycled rows through the holder that the ViewHolder2 constructor stored in the
        // view tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.kg_user_visitors_item_layout, null);
            vh = new ViewHolder2(convertView);
        } else {
            vh = (ViewHolder2) convertView.getTag();
        }

        final UserListEntry user = getUserAt(position);

        Glide.with(context).load(user.getPic()).error(R.drawable.icon_user_image_default).fitCenter().into(vh.avatar);

        vh.nickName.setText(user.getNickName());
        vh.sexView.setSex(user.getSex());

        vh.sourceText.setText(CommentTimeFormatter.getInstance().format(user.getTime()));
        vh.deleteLayout.setBackgroundDrawable(BackgroundHelper.getBackground(context));

        final UserInfo currentUserInfo = UserVipHelper.getLoginInfo();
        // The delete control appears on the logged-in user's own row, or on every row when the
        // logged-in user owns the page; otherwise it is hidden.
        if (user.getUserId() == currentUserInfo.userId || guestId == currentUserInfo.userId) {
            vh.deleteContainer.setVisibility(View.VISIBLE);

            vh.deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    handleFollowClick(currentUserInfo.userId, user.getUserId());
                }
            });
            vh.deleteContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleFollowClick(currentUserInfo.userId, user.getUserId());
                }
            });
        } else {
            vh.deleteContainer.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * An owner deleting a visitor reports the visitor's id with true; a visitor removing their own
     * entry reports guestId with false. Owner 10 on row 20 gives onDeleteClick(20, true); user 20
     * on owner 10's page gives onDeleteClick(10, false).
     */
    private void handleFollowClick(long currentUserId, long targetUserId) {
        if (listener != null) {
            if (currentUserId == guestId) {
                listener.onDeleteClick(targetUserId, true);
            } else {
                listener.onDeleteClick(guestId, false);
            }
        }
    }

    private static class ViewHolder2 {
        private KGCommonCircularImageView avatar;
        private TextView nickName;
        private KGSexImageView sexView;
        private View deleteLayout;
        private View deleteContainer;
        private TextView sourceText;

        /**
         * Looks up each child view once and stores the holder as the row's tag, which getView
         * reads back on reuse.
         */
        public ViewHolder2(View container) {
            avatar = (KGCommonCircularImageView) container.findViewById(R.id.friend_icon);
            nickName = (TextView) container.findViewById(R.id.nick_name_text);
            sexView = (KGSexImageView) container.findViewById(R.id.kg_friend_sex);
            sourceText = (TextView) container.findViewById(R.id.source_text);
            deleteLayout = container.findViewById(R.id.kg_user_guest_del_visitor_layout);
            deleteContainer = container.findViewById(R.id.kg_user_guest_del_visitor_contain);
            container.setTag(this);
        }
    }

}
