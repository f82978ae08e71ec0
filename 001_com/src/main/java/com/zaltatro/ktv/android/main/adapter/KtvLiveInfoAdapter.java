/*
 * Binds live-room entries into list rows that use the match-opus item layout. getViewIds and
 * createItemView supply the ids and the layout, and bindItemView fills one row from the item at
 * that position. Row 0 is an entry header built from the item's entry image and text. Later rows
 * that have a player show the room cover, the player's nickname, a song or room line and a viewer
 * count with an icon. Both branches set the visibility of the views they use, so a row can switch
 * between header and live content.
 */
package com.zaltatro.ktv.android.main.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.widget.ImageViewCompat;
import com.zaltatro.dto.sing.main.KtvLiveInfo;
import com.zaltatro.dto.sing.scommon.PlayerBase;
import com.zaltatro.ktv.android.common.adapter.SimpleListAdapter;
import com.zaltatro.ktv.android.common.adapter.ViewCache;
import com.zaltatro.ktv.android.common.misc.NumberFormatUtil;
import com.zaltatro.ktv.android.common.misc.UrlUtils;

/**
 * 直播对象适配器
 */
public class KtvLiveInfoAdapter extends SimpleListAdapter<KtvLiveInfo> {

    private Context context;
    /**
     * Loaded once in the constructor and set on every row that shows a viewer count, so all those
     * rows share this one Drawable instance.
     */
    private Drawable liveUserIcon;

    public KtvLiveInfoAdapter(Context context) {
        super(context);
        this.context = context;
        liveUserIcon = this.context.getResources().getDrawable(ResourceIds.DrawableRes2.ktv_main_live_user_icon);
    }

    @Override
    public int[] getViewIds(int pos) {
        // bindItemView looks up six of these ids in the ViewCache and casts each result, so every
        // id must name a view of the matching type in the item layout.
        return new int[] { ResourceIds.Id.ktv_match_opus_item, ResourceIds.Id.ktv_match_opus_ablum_image,
                ResourceIds.Id.ktv_nickname, ResourceIds.Id.ktv_match_opus_name,
                ResourceIds.Id.ktv_support_rate, ResourceIds.Id.ktv_match_opus_flag,
                ResourceIds.Id.ktv_match_top_shadow_bg };
    }

    @Override
    public View createItemView(LayoutInflater inflater, int pos) {
        return inflater.inflate(ResourceIds.Layout2.ktv_main_match_opus_item, null);
    }

    @Override
    public void bindItemView(int pos, View view, ViewCache cache) {
        ImageView albumImage = (ImageView) cache.get(ResourceIds.Id.ktv_match_opus_ablum_image);
        TextView nicknameView = (TextView) cache.get(ResourceIds.Id.ktv_nickname);
        TextView nameView = (TextView) cache.get(ResourceIds.Id.ktv_match_opus_name);
        TextView supportRateView = (TextView) cache.get(ResourceIds.Id.ktv_support_rate);
        ImageViewCompat flagView = (ImageViewCompat) cache.get(ResourceIds.Id.ktv_match_opus_flag);
        View topShadowView = (View) cache.get(ResourceIds.Id.ktv_match_top_shadow_bg);

        KtvLiveInfo ktvLiveInfo = (KtvLiveInfo) this.getItem(pos);
        // A missing item returns before any view is touched, so the row keeps what it showed
        // before.
        if (ktvLiveInfo == null) {
            return;
        }
        // Position 0 is always drawn as the entry header from the item's entry fields, whatever
        // player it may carry.
        if (pos == 0) {
            String imageUrl = ktvLiveInfo.getEntryImg();
            // With no entry image the default album drawable is set directly; otherwise Glide
            // loads the 280 thumbnail and shows that same drawable while loading.
            if (StringUtils.isEmpty(imageUrl)) {
                albumImage.setImageResource(ResourceIds.DrawableRes2.ktv_main_match_ablum_image_default);
            } else {
                Glide.with(context)
                        .load(UrlUtils.getThumbUrl280(imageUrl))
                        .placeholder(ResourceIds.DrawableRes2.ktv_main_match_ablum_image_default).into(albumImage);
            }
            nameView.setText(ktvLiveInfo.getEntryContent());
            // The subtitle is emptied and the count hidden because a live row may have filled them
            // on an earlier bind.
            nicknameView.setText("");
            supportRateView.setVisibility(View.GONE);
            topShadowView.setVisibility(View.GONE);
        } else {
            // 直播对象
            PlayerBase playerBase = ktvLiveInfo.getPlayerBase();
            // With no player the method returns here, so the flag-hiding line at the end is
            // skipped for this row.
            if (playerBase == null) {
                return;
            }

            supportRateView.setVisibility(View.VISIBLE);
            // Uses the room image rather than the player's head image, and falls back to the
            // default drawable only when the load fails.
            Glide.with(context)
                    .load(UrlUtils.getThumbUrl280(ktvLiveInfo.getRoomImg()))
                    .error(ResourceIds.DrawableRes2.ktv_main_match_ablum_image_default).into(albumImage);

            nameView.setText(playerBase.getNickname());

            // A song name wins: with song X the subtitle reads 在唱：X, and with none it shows the
            // room name.
            if (TextUtils.isEmpty(ktvLiveInfo.getSongName())) {
                nicknameView.setText(ktvLiveInfo.getRoomName());
            } else {
                nicknameView.setText("在唱：" + ktvLiveInfo.getSongName());
            }

            // Drops any icon left from an earlier bind before the branch below decides whether to
            // add the user icon.
            supportRateView.setCompoundDrawables(null, null, null, null);

            // -1 marks an unknown viewer count, which gets empty text and no icon; any other
            // value, 0 included, is formatted and gets the icon on its left.
            if (ktvLiveInfo.getViewer() != -1) {
                supportRateView.setText(NumberFormatUtil.formatCount(ktvLiveInfo.getViewer()));
                supportRateView.setCompoundDrawablesWithIntrinsicBounds(liveUserIcon, null, null, null);
            } else {
                supportRateView.setText("");
                supportRateView.setCompoundDrawables(null, null, null, null);
            }
            topShadowView.setVisibility(View.VISIBLE);
        }
        // Runs for both header and live rows, so the flag view is hidden in this list.
        flagView.setVisibility(View.GONE);

    }
}
