/*
 * Supplies banner images for a view that scrolls without end. It reports Integer.MAX_VALUE items
 * and maps each position onto the real banner list by modulo, so the same few banners repeat.
 * getView reuses recycled rows through a holder stored in the view tag and loads each banner
 * picture with Glide, showing a default drawable if loading fails. setBanners replaces the items
 * held by ListBaseAdapter; a null list keeps the current ones.
 */
package com.zaltatro.fanxing.kugoulive.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zaltatro.common.ResourceIds;
import com.zaltatro.fanxing.kugoulive.entity.KugouLiveBanner;
import com.zaltatro.fanxing.livelist.adapter.ListBaseAdapter;
import com.zaltatro.fanxing.util.ImageUrlUtil;

import java.util.List;

public class BannerAdapter extends ListBaseAdapter
{
    /**
     * Caches the row's image view so recycled rows skip findViewById.
     */
    class BannerHolder
    {

        public ImageView image;
    }


    private Context context = null;
    private LayoutInflater inflater;

    public BannerAdapter(Context context)
    {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public Object getItem(int position)
    {
        return getBanner(position);
    }

    // Positions wrap around the banner list so the pager can scroll endlessly
    public KugouLiveBanner getBanner(int position)
    {
        KugouLiveBanner banner = null;
        if (!items.isEmpty())
        {
            // With 3 banners, position 7 maps to 7 % 3 = 1. The isEmpty check avoids a modulo by
            // zero and yields null instead.
            banner = (KugouLiveBanner)super.getItem(position % items.size());
        }
        return banner;
    }

    @Override
    public int getCount()
    {
        // 0x7fffffff is Integer.MAX_VALUE. It is returned even when no banners are set; getView
        // then gets a null banner for every position.
        return 0x7fffffff;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        BannerHolder holder;
        if (view == null)
        {
            view = inflater.inflate(ResourceIds.Layout2.fx_kugoulive_main_banner_item, null);
            holder = new BannerHolder();
            holder.image = (ImageView)view.findViewById(ResourceIds.Id.fx_img);
            view.setTag(holder);
        } else
        {
            holder = (BannerHolder)view.getTag();
        }
        KugouLiveBanner banner = getBanner(position);
        // A null banner, from an empty list, leaves the recycled image view as it was.
        if (banner != null)
        {
            Glide.with(context).load(ImageUrlUtil.toImageUrl(banner.getPic_url())).error(ResourceIds.DrawableRes2.fx_kugoulive_banner_default).into(holder.image);
        }
        return view;
    }

    /**
     * Only a non-null list replaces the items.
     */
    public void setBanners(List<KugouLiveBanner> banners)
    {
        if (banners != null)
        {
            setItems(banners);
        }
    }
}
