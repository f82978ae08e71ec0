/*
 * Binds Playlist items to rows that show a name, a track count, a cover and a joined label. Covers
 * load through Glide tied to the owning fragment, so requests follow its lifecycle. Data is
 * replaced through the base class's setList or extended through addData. Neither call here
 * notifies the view, so callers refresh the adapter afterwards.
 */
package com.zaltatro.android.netmusic.discovery.post;

import java.util.List;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.base.KGImageView;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.viper.R;

public class PostListAdapter extends AbstractKGRecyclerAdapter<Playlist> {
    private DelegateFragment fragment;

    /** Appends a page of playlists after the rows already shown; null adds nothing. */
    public void addData(List<Playlist> list) {
        // No change notification is sent here; PostListPostedFragment calls refreshAdapter after
        // it.
        if (list != null) {
            dataList.addAll(list);
        }
    }

    public PostListAdapter(DelegateFragment fragment) {
        this.fragment = fragment;
    }



    @Override
    public KGRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent drops the layout root's params, which is why the holder
        // sets MATCH_PARENT by WRAP_CONTENT itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.kg_post_list_adapter, null);
        return new PlaylistViewHolder(view);
    }

    @Override
    public void onBindViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        if (holder != null) {
            holder.bindData(getItem(position), position);
        }
    }

    class PlaylistViewHolder extends KGRecyclerView.ViewHolder<Playlist> {
        KGImageView coverImage;
        TextView nameText;
        TextView countText;
        View divider;
        TextView joinedText;

        public PlaylistViewHolder(View itemView) {
            super(itemView);
            // Without these params, a row inflated with no parent would not take the full width of
            // the list.
            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            itemView.setBackgroundDrawable(SkinEngine.getInstance().getDrawable("skin_list_selector"
                    , R.drawable.skin_list_selector));
            nameText = itemView.findViewById(R.id.playlist_listname);
            countText = itemView.findViewById(R.id.playlist_num);
            coverImage = itemView.findViewById(R.id.playlist_pix_image);
            divider = itemView.findViewById(R.id.divider);
            joinedText = itemView.findViewById(R.id.playlist_joined);
        }

        @Override
        public void bindData(Playlist element, int position) {
            nameText.setText(element.getName());
            // The count is followed by the suffix 首, so 12 tracks shows as "12首".
            countText.setText(element.getTrackCount() + "首");

            // The size-76 URL only decides whether there is a cover at all. If the size-0 URL
            // contains "soft/collection", the raw template from size -1 has {size} replaced with
            // 93, so ".../{size}/a.jpg" becomes ".../93/a.jpg". Otherwise the size-76 URL is used.
            String url = element.getIconUrl(76);
            if (!TextUtils.isEmpty(url)) {
                if (element.getIconUrl(0).contains("soft/collection")) {
                    String template = element.getIconUrl(-1);
                    url = template.replace("{size}", "93");
                } else {
                    url = element.getIconUrl(76);
                }
                // The tag records which URL this recycled view was last asked to show.
                coverImage.setTag(url);
                // 使用Glide加载图片
                RequestManager rm = Glide.with(fragment);
                rm.load(url).placeholder(R.drawable.playlist_zone_default_icon).dontAnimate().into(coverImage);
            } else {
                // 使用Glide加载默认图片
                Glide.with(fragment).load("").placeholder(R.drawable.playlist_zone_default_icon).dontAnimate().into(coverImage);
            }

            // Type codes 1 and 2 show the joined label and every other code hides it, which also
            // resets recycled rows.
            if (element.getTypeCode() == 1 || element.getTypeCode() == 2) {
                joinedText.setVisibility(View.VISIBLE);
            } else {
                joinedText.setVisibility(View.GONE);
            }
        }
    }
}
