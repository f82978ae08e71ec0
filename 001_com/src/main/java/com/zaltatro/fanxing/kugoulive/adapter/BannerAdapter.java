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
     * Cached in the row's tag so recycled rows skip findViewById.
     */
    class BannerHolder
    {

        public ImageView image;
    }


    private Context context = null;
    private LayoutInflater inflater;

    public BannerAdapter(Context context1)
    {
        context = context1;
        inflater = LayoutInflater.from(context1);
    }

    @Override
    public Object getItem(int i)
    {
        return getBanner(i);
    }

    // Positions wrap around the banner list so the pager can scroll endlessly
    public KugouLiveBanner getBanner(int i)
    {
        KugouLiveBanner kugoulivebanner = null;
        if (!items.isEmpty())
        {
            // Non-negative positions only. For example, with 3 banners, position 7 maps to item 1.
            kugoulivebanner = (KugouLiveBanner)super.getItem(i % items.size());
        }
        return kugoulivebanner;
    }

    @Override
    public int getCount()
    {
        // Integer.MAX_VALUE rows make the list effectively endless; getBanner maps each position
        // back onto the real items.
        return 0x7fffffff;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewgroup)
    {
        BannerHolder bannerholder;
        if (view == null)
        {
            view = inflater.inflate(ResourceIds.Layout2.fx_kugoulive_main_banner_item, null);
            bannerholder = new BannerHolder();
            bannerholder.image = (ImageView)view.findViewById(ResourceIds.Id.fx_img);
            view.setTag(bannerholder);
        } else
        {
            bannerholder = (BannerHolder)view.getTag();
        }
        KugouLiveBanner kugoulivebanner = getBanner(position);
        // With no banners, the row is returned unbound, and a recycled row keeps its last image.
        if (kugoulivebanner != null)
        {
            Glide.with(context).load(ImageUrlUtil.toImageUrl(kugoulivebanner.getPic_url())).error(ResourceIds.DrawableRes2.fx_kugoulive_banner_default).into(bannerholder.image);
        }
        return view;
    }

    public void setBanners(List<KugouLiveBanner> list)
    {
        // A null list is ignored and the current banners stay.
        if (list != null)
        {
            setItems(list);
        }
    }
}
