/*
 * Binds match entries into list rows that use the match-opus item layout. Row 0 is an entry header
 * built from the item's entry image and text. Every other row with a player shows the player's
 * head image and nickname, the opus name and a support rate. bindItemView reads the views from the
 * ViewCache by the ids that getViewIds lists.
 */
package com.zaltatro.ktv.android.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.widget.ImageViewCompat;
import com.zaltatro.dto.sing.main.KtvMatchOpusInfo;
import com.zaltatro.dto.sing.scommon.PlayerBase;
import com.zaltatro.ktv.android.common.adapter.SimpleListAdapter;
import com.zaltatro.ktv.android.common.adapter.ViewCache;
import com.zaltatro.ktv.android.common.misc.UrlUtils;

/**
 * 比赛作品
 */
public class KtvMatchOpusAdapter extends SimpleListAdapter<KtvMatchOpusInfo> {

    private Context context;

    public KtvMatchOpusAdapter(Context context) {

        super(context);
        this.context = context;
    }

    @Override
    public int[] getViewIds(int pos) {
        // bindItemView looks up six of these ids in the ViewCache and casts each one, so each id
        // must name a view of the matching type in the item layout.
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

        // A missing item returns before any view changes, so the row keeps its earlier content.
        KtvMatchOpusInfo ktvMatchOpusInfo = (KtvMatchOpusInfo) this.getItem(position);
        if (ktvMatchOpusInfo == null) {
            return;
        }
        // Position 0 is always the entry header, whatever the item holds besides its entry fields.
        if (position == 0) {
            String imageUrl = ktvMatchOpusInfo.getEntryImg();
            // With no entry image the default album drawable is set directly; otherwise Glide
            // loads the 280 thumbnail and shows that drawable while loading.
            if (StringUtils.isEmpty(imageUrl)) {
                albumImage.setImageResource(ResourceIds.DrawableRes2.ktv_main_match_ablum_image_default);
            } else {
                Glide.with(context)
                        .load(UrlUtils.getThumbUrl280(imageUrl))
                        .placeholder(ResourceIds.DrawableRes2.ktv_main_match_ablum_image_default).into(albumImage);
            }
            nameView.setText(ktvMatchOpusInfo.getEntryContent());
            // The header hides only the top shadow; the support-rate view keeps the visibility it
            // already had.
            topShadowView.setVisibility(View.GONE);
        } else {
            // 作品
            PlayerBase playerBase = ktvMatchOpusInfo.getPlayerBase();
            // With no player the method returns here, skipping the flag-hiding line at the end.
            if (playerBase == null) {
                return;
            }

            supportRateView.setVisibility(View.VISIBLE);
            // Opus rows show the player's head image, with the default album drawable used if the
            // load fails.
            Glide.with(context)
                    .load(UrlUtils.getThumbUrl280(playerBase.getHeadImg()))
                    .error(ResourceIds.DrawableRes2.ktv_main_match_ablum_image_default).into(albumImage);

            nicknameView.setText(playerBase.getNickname());
            nameView.setText(ktvMatchOpusInfo.getOpusName());

            // Clears any compound icon on the rate view; this adapter never sets one.
            supportRateView.setCompoundDrawables(null, null, null, null);

            // -1 means there is no rate, so the text is emptied. Any other value is rounded before
            // it goes into the string resource, so 87.6 becomes 88.
            if (ktvMatchOpusInfo.getSupportRate() != -1) {
                supportRateView.setText(context.getString(ResourceIds.StringRes2.ktv_opus_judge_support_rate,
                        Math.round(ktvMatchOpusInfo.getSupportRate())));
            } else {
                supportRateView.setText("");
            }
            topShadowView.setVisibility(View.VISIBLE);
        }
        // Hidden for both header and opus rows, so this list never shows a flag.
        flagView.setVisibility(View.GONE);

    }

}
