/*
 * Binds each followed entry to a list row. A row layout is inflated only when no recycled view is
 * passed in, and the avatar, name and song views are found through a per-view cache. Those views
 * are then filled from the item. The song line is hidden when the item has no song name; otherwise
 * it gets one of two labels, chosen by singState. resetState wipes the song name and sing state on
 * every held item, so the next getView calls hide those lines.
 */
package com.zaltatro.common.fxdialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.fxdialog.entity.FollowItem;
import com.zaltatro.common.fxdialog.helper.ImageUrlHelper;
import com.zaltatro.common.utils.ViewHolderUtils;
import com.zaltatro.common.widget.AbstractKGAdapter;

public class FollowDialogAdapter extends AbstractKGAdapter<FollowItem> {
    private Context context;

    public FollowDialogAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FollowItem item = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(ResourceIds.Layout2.fx_main_follow_dialog_item, parent,
                    false);
        }
        ImageView avatar_img = (ImageView) ViewHolderUtils.findViewCached(convertView, ResourceIds.Id.avatar_img);
        TextView anchor_name = (TextView) ViewHolderUtils.findViewCached(convertView, ResourceIds.Id.anchor_name);
        TextView anchor_song = (TextView) ViewHolderUtils.findViewCached(convertView, ResourceIds.Id.anchor_song);
        anchor_name.setText(item.getNickName());
        // A null or empty song name hides the line with INVISIBLE rather than GONE, so the row
        // keeps the space of the song line.
        if (TextUtils.isEmpty(item.getSongName())) {
            anchor_song.setText("在唱：");
            anchor_song.setVisibility(View.INVISIBLE);
        } else {
            anchor_song.setVisibility(View.VISIBLE);
            // singState 1 picks the first label; any other value, including the 0 written by
            // resetState, picks the second.
            String cursong = (item.singState == 1 ? "在唱:" : "在播:") + item.getSongName();
            anchor_song.setText(cursong);
        }
        // Glide loads the converted logo URL into the avatar view and shows the failed-avatar
        // drawable if the load fails.
        com.bumptech.glide.Glide.with(context).load(ImageUrlHelper.getImageUrl(item.getLogo()))
                .error(ResourceIds.DrawableRes2.kg_login_user_avatar_failed)
                .into(avatar_img);
        return convertView;
    }

    /** Clears each row's song line: once the popup closes, its song names are no longer polled. */
    public void resetState() {
        for (FollowItem item : dataList) {
            item.songName = "";
            item.singState = 0;
        }
    }
}
