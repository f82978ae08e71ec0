/*
 * Fills a grid of singer cells for SingerListSortFragment, each with a circle-cropped head image
 * and a name. Each bind attaches a new SingerItemClickListener that holds the position and a weak
 * reference to the fragment. On a tap the listener checks that the fragment is still reachable and
 * the network is up. It then reads the singer again through the fragment's singerAdapter, marks
 * the fragment arguments, passes the singer to onSingerSelected and queues a click statistic.
 */
package com.zaltatro.android.netmusic.bills.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.common.adapter.BaseListAdapter;
import com.zaltatro.android.netmusic.bills.SingerListSortFragment;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.netmusic.bills.entity.SingerInfo;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.glide.CircleCropTransformation;
import com.zaltatro.viper.R;

import java.lang.ref.WeakReference;

public class SingerGridAdapter extends BaseListAdapter<SingerInfo> {
    private SingerListSortFragment fragment;
    private Context context;
    private LayoutInflater inflater;

    public SingerGridAdapter(Context context, SingerListSortFragment fragment) {
        this.context = context;
        this.fragment = fragment;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final GridViewHolder holder;
        View view = convertView;
        if (view == null) {
            holder = new GridViewHolder();
            view = inflater.inflate(R.layout.singer_gridview_item, null);
            holder.headImage = (ImageView) view.findViewById(R.id.singer_head_img);
            holder.nameText = (TextView) view.findViewById(R.id.singer_name_text);
            view.setTag(holder);
        } else
            holder = (GridViewHolder) view.getTag();
        SingerInfo s = getItem(position);
        String imgUrl = s.imgUrl == null ? "" : DisplayUtils.getSizedImageUrl(
                context, s.imgUrl, 4, false);
        // The two transformations run in order: CenterCrop first fills the square, then the circle
        // crop cuts it round.
        Glide.with(fragment).load(
                imgUrl).error(R.drawable.icon_singer_image_default)
                .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop(context), new CircleCropTransformation(context)}).into(holder.headImage);
        holder.nameText.setText(s.name);
        // A new listener is set on every bind because a recycled cell may now stand for a
        // different position.
        view.setOnClickListener(new SingerItemClickListener(fragment, position));
        return view;
    }

    class GridViewHolder {
        ImageView headImage;
        TextView nameText;
    }

    public static class SingerItemClickListener implements View.OnClickListener {
        /**
         * The weak reference lets a listener kept by a view outlive the fragment without keeping
         * it in memory; once it is cleared, taps are ignored.
         */
        public final WeakReference<SingerListSortFragment> fragmentRef;
        private int position;

        public SingerItemClickListener(SingerListSortFragment fragment, int position) {
            fragmentRef = new WeakReference<>(fragment);
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            SingerListSortFragment target;
            if (null == fragmentRef || null == (target = fragmentRef.get())) {
                return;
            }
            if (!DisplayUtils.isNetworkAvailable(target.getApplicationContext())) {
                target.showToast(R.string.no_network);
                return;
            }
            // The singer is looked up through the fragment's singerAdapter rather than this
            // instance, so the position only matches if that adapter holds the same list.
            SingerInfo artist = target.singerAdapter.getItem(position);
            // The arguments must already exist, and the identifier is written before
            // onSingerSelected so that call can read it.
            target.getArguments().putString("key_custom_identifier", "热门歌手");
            target.onSingerSelected(artist);
            BackgroundServiceUtil.trackTask(new EasyTraceTask(target.getContext(), EasyTraceIds.CLICK_SINGER_LIST_ITEM).setSource(target.sourcePath));
        }
    }
}
