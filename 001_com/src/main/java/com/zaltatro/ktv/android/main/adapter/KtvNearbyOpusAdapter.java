/*
 * Binds nearby opus entries into list rows that use the match-opus item layout. Row 0 is an entry
 * header built from the item's entry image and text. Every other row with a player shows the
 * singer's head image and nickname, the opus name, a distance label with its drawable, and a left
 * flag chosen by opus type. The distance drawable is loaded once in the constructor and shared by
 * every row that shows a distance.
 */
package com.zaltatro.ktv.android.main.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.widget.ImageViewCompat;
import com.zaltatro.dto.sing.main.KtvLbsOpusInfo;
import com.zaltatro.dto.sing.scommon.PlayerBase;
import com.zaltatro.ktv.android.common.adapter.SimpleListAdapter;
import com.zaltatro.ktv.android.common.adapter.ViewCache;
import com.zaltatro.ktv.android.common.misc.DistanceFormatter;
import com.zaltatro.ktv.android.common.misc.UrlUtils;

/**
 * 附近作品列表adapter
 */
public class KtvNearbyOpusAdapter extends SimpleListAdapter<KtvLbsOpusInfo> {

    private Context context;
    /**
     * One instance, set on every row whose distance is positive.
     */
    private Drawable distanceDrawable;

    public KtvNearbyOpusAdapter(Context context) {
        super(context);
        this.context = context;
        distanceDrawable = this.context.getResources().getDrawable(ResourceIds.DrawableRes2.ktv_main_nearby_distance_drawable);
    }

    @Override
    public int[] getViewIds(int pos) {
        // bindItemView looks up six of these ids in the ViewCache and casts each one, so each id
        // must name a view of the matching type in the layout.
        return new int[] { ResourceIds.Id.ktv_match_opus_item, ResourceIds.Id.ktv_match_opus_ablum_image,
                ResourceIds.Id.ktv_nickname, ResourceIds.Id.ktv_match_opus_name,
                ResourceIds.Id.ktv_support_rate, ResourceIds.Id.ktv_match_opus_flag,
                ResourceIds.Id.ktv_match_top_shadow_bg };
    }

    @Override
    public View createItemView(LayoutInflater inflater, int posiiton) {
        return inflater.inflate(ResourceIds.Layout2.ktv_main_match_opus_item, null);
    }

    @Override
    public void bindItemView(int position, View convertView, ViewCache cache) {

        ImageView albumImage = (ImageView) cache.get(ResourceIds.Id.ktv_match_opus_ablum_image);
        TextView nicknameView = (TextView) cache.get(ResourceIds.Id.ktv_nickname);
        TextView nameView = (TextView) cache.get(ResourceIds.Id.ktv_match_opus_name);
        TextView supportRateView = (TextView) cache.get(ResourceIds.Id.ktv_support_rate);
        ImageViewCompat flagView = (ImageViewCompat) cache.get(ResourceIds.Id.ktv_match_opus_flag);
        View topShadowView = (View) cache.get(ResourceIds.Id.ktv_match_top_shadow_bg);

        KtvLbsOpusInfo ktvLbsOpusInfo = (KtvLbsOpusInfo) this.getItem(position);
        // A missing item returns before any view changes, so the row keeps its earlier content.
        if (ktvLbsOpusInfo == null) {
            return;
        }
        // Position 0 is always the entry header, built only from the entry image and entry
        // content.
        if (position == 0) {
            String imageUrl = ktvLbsOpusInfo.getEntryImg();
            // With no entry image the default album drawable is set directly; otherwise Glide
            // loads the 280 thumbnail with that drawable as the placeholder.
            if (StringUtils.isEmpty(imageUrl)) {
                albumImage.setImageResource(ResourceIds.DrawableRes2.ktv_main_match_ablum_image_default);
            } else {
                Glide.with(context)
                        .load(UrlUtils.getThumbUrl280(imageUrl))
                        .placeholder(ResourceIds.DrawableRes2.ktv_main_match_ablum_image_default).into(albumImage);
            }
            nameView.setText(ktvLbsOpusInfo.getEntryContent());
            // The header hides the flag and shadow, but the distance view keeps whatever state it
            // had.
            flagView.setVisibility(View.GONE);
            topShadowView.setVisibility(View.GONE);
        } else {
            // 作品
            PlayerBase playerBase = ktvLbsOpusInfo.getPlayerBase();
            // With no player the row is left as it was.
            if (playerBase == null) {
                return;
            }
            // Opus rows load the 160 thumbnail of the head image, smaller than the 280 one the
            // header uses.
            Glide.with(context)
                    .load(UrlUtils.getThumbUrl160(playerBase.getHeadImg()))
                    .error(ResourceIds.DrawableRes2.ktv_main_match_ablum_image_default).into(albumImage);

            nicknameView.setText(playerBase.getNickname());
            nameView.setText(ktvLbsOpusInfo.getOpusName());

            // A distance of 0 or less makes the label INVISIBLE, not GONE, so it still takes up
            // its space in the row, and its icon is removed. A positive distance is formatted, and
            // the shared distance drawable is set on its left.
            if (ktvLbsOpusInfo.getDistance() <= 0) {
                supportRateView.setVisibility(View.INVISIBLE);
                supportRateView.setCompoundDrawables(null, null, null, null);
            } else {
                supportRateView.setVisibility(View.VISIBLE);
                supportRateView.setText(DistanceFormatter.formatDistance(ktvLbsOpusInfo.getDistance()));
                supportRateView.setCompoundDrawablesWithIntrinsicBounds(
                        distanceDrawable, null, null, null);
            }
            
            // Hidden first, so any type other than the five matched below ends with no flag, even
            // on a reused row.
            flagView.setVisibility(View.GONE);
            // 作品类型
            if (ktvLbsOpusInfo.getOpusType() == 8) {// 活动
                flagView.setVisibility(View.VISIBLE);
                flagView.setImageResource(ResourceIds.DrawableRes2.ktv_main_opus_type_activity_left_flag);
            } else if (ktvLbsOpusInfo.getOpusType() == 3) {// 合唱
                flagView.setVisibility(View.VISIBLE);
                flagView.setImageResource(ResourceIds.DrawableRes2.ktv_main_opus_type_chorus_left_flag);
            } else if (ktvLbsOpusInfo.getOpusType() == 5) {// 邀请
                flagView.setVisibility(View.VISIBLE);
                flagView.setImageResource(ResourceIds.DrawableRes2.ktv_main_opus_type_invite_left_flag);
            } else if (ktvLbsOpusInfo.getOpusType() == 10) {// 比赛
                flagView.setVisibility(View.VISIBLE);
                flagView.setImageResource(ResourceIds.DrawableRes2.ktv_main_opus_type_match_left_flag);
            } else if (ktvLbsOpusInfo.getOpusType() == 6) {
                flagView.setVisibility(View.VISIBLE);
                flagView.setImageResource(ResourceIds.DrawableRes2.ktv_main_opus_type_part_left_flag);
            }
            // The shadow shows only on opus rows; the header branch hides it.
            topShadowView.setVisibility(View.VISIBLE);
        }
    }
}
