/*
 * Fills list rows from column entities. getView inflates or recycles a row, caches its six child
 * views in ColumnHolder and passes the holder to bindItem with the item at that position. bindItem
 * loads the cover with Glide at a fixed 70 dp square and picks a state label from the status. It
 * formats a positive person count, switching to a ten-thousand-unit string from 10,000,000 up.
 * Counts that aren't shown are hidden with INVISIBLE rather than GONE, so the row keeps its
 * layout; text fields are set to an empty string so recycled rows don't keep old values.
 */
package com.zaltatro.fanxing.kugoulive.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.fanxing.main.protocol.KugouLiveColumnEntity;
import com.zaltatro.fanxing.livelist.adapter.ListBaseAdapter;
import com.zaltatro.fanxing.util.ImageUrlUtil;

public class ColumnAdapter extends ListBaseAdapter<KugouLiveColumnEntity>
{

    private Context context;
    /**
     * Cover width and height in pixels, computed once from 70 dp in the constructor.
     */
    private final int coverSize;
    private LayoutInflater inflater = null;

    public ColumnAdapter(LayoutInflater inflater, Context context)
    {
        this.inflater = inflater;
        this.context = context;
        coverSize = DeviceUtils.dpToPx(context, 70F);
    }

    private void bindItem(ColumnHolder holder, KugouLiveColumnEntity column)
    {
        String coverUrl = ImageUrlUtil.toImageUrl(column.getCoverPic());
        // The image view's tag is set to the cover URL before the Glide load starts.
        holder.image.setTag(coverUrl);
        Glide.with(context).load(coverUrl).override(coverSize, coverSize).into(holder.image);
        holder.title.setText(column.getTypeName());
        // Strings come from the application context's resources, not from the context passed to
        // the adapter.
        Resources resources = KGCommonApplication.getContext().getResources();
        // Online or order count text, only set when there is a count to show
        String countText = null;
        String stateText;
        // Status 0, 1 and 2 pick the live, advance and review labels. Any other status clears
        // the state text.
        switch (column.getStatus())
        {
        case 0:
            stateText = resources.getString(ResourceIds.StringRes2.fx_kugoulive_home_live);
            if (column.getpNum() > 0)
            {
                // For pNum 12,345,678 the value shown is 12345678 / 10000 = 1234, because integer
                // division drops the remainder, and the over-ten-thousand string is used. For
                // 9,999,999 the plain count string shows the full number.
                if (column.getpNum() >= 10000000)
                {
                    countText = String.format(resources.getString(ResourceIds.StringRes2.fx_kugoulive_home_online_count_over_tenthousand), new Object[] {
                        Integer.valueOf(column.getpNum() / 10000)
                    });
                } else
                {
                    countText = String.format(resources.getString(ResourceIds.StringRes2.fx_kugoulive_home_online_count), new Object[] {
                        Integer.valueOf(column.getpNum())
                    });
                }
            }
            break;

        case 1:
            stateText = resources.getString(ResourceIds.StringRes2.fx_kugoulive_home_advance);
            if (column.getpNum() > 0)
            {
                // The advance status uses the order-count strings, with the same 10,000,000
                // threshold and division by 10000 as the live case.
                if (column.getpNum() >= 10000000)
                {
                    countText = String.format(resources.getString(ResourceIds.StringRes2.fx_kugoulive_home_order_count_over_tenthousand), new Object[] {
                        Integer.valueOf(column.getpNum() / 10000)
                    });
                } else
                {
                    countText = String.format(resources.getString(ResourceIds.StringRes2.fx_kugoulive_home_order_count), new Object[] {
                        Integer.valueOf(column.getpNum())
                    });
                }
            }
            break;

        case 2:
            // Review status shows a label but never a count, so the online count text is hidden
            // below.
            stateText = resources.getString(ResourceIds.StringRes2.fx_kugoulive_home_review);
            break;

        default:
            stateText = null;
            break;
        }
        int totalTouts = column.getTotalTouts();
        // Zero or a negative total hides the touts text.
        if (totalTouts > 0)
        {
            String toutsText = String.format(resources.getString(ResourceIds.StringRes2.fx_kugoulive_home_concert_totaltout), new Object[] {
                Integer.valueOf(totalTouts)
            });
            holder.liveCount.setText(toutsText);
            // 0 is View.VISIBLE.
            holder.liveCount.setVisibility(0);
        } else
        {
            // 4 is View.INVISIBLE, so the view still takes its space.
            holder.liveCount.setVisibility(4);
        }
        // An empty title clears the description.
        if (!TextUtils.isEmpty(column.getTitle()))
        {
            holder.description.setText(column.getTitle());
        } else
        {
            holder.description.setText("");
        }
        if (!TextUtils.isEmpty(stateText))
        {
            holder.state.setText(stateText);
        } else
        {
            holder.state.setText("");
        }
        // countText stays null unless the status is 0 or 1 with a positive pNum. Otherwise the
        // count view is hidden.
        if (!TextUtils.isEmpty(countText))
        {
            holder.onlineCount.setText(countText);
            holder.onlineCount.setVisibility(0);
        } else
        {
            holder.onlineCount.setVisibility(4);
        }
    }

    @Override
    public long getItemId(int position)
    {
        // This only delegates to ListBaseAdapter.
        return super.getItemId(position);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        ColumnHolder holder;
        if (view == null)
        {
            holder = new ColumnHolder();
            // Passing the parent with attach set to false applies the parent's layout params
            // without adding the row to it.
            view = inflater.inflate(ResourceIds.Layout2.fx_kugoulive_main_live_item, parent, false);
            holder.image = (ImageView)view.findViewById(ResourceIds.Id.fx_logo);
            holder.title = (TextView)view.findViewById(ResourceIds.Id.fx_title);
            holder.liveCount = (TextView)view.findViewById(ResourceIds.Id.fx_live_count);
            holder.description = (TextView)view.findViewById(ResourceIds.Id.fx_description);
            holder.state = (TextView)view.findViewById(ResourceIds.Id.fx_state);
            holder.onlineCount = (TextView)view.findViewById(ResourceIds.Id.fx_onlineCount);
            view.setTag(holder);
        } else
        {
            holder = (ColumnHolder)view.getTag();
        }
        // A null entry skips binding, so a recycled row would keep the previous item's contents.
        KugouLiveColumnEntity column = (KugouLiveColumnEntity)items.get(position);
        if (column != null)
        {
            bindItem(holder, column);
        }
        return view;
    }

    /**
     * Cached child views of one row. It is stored in the row's tag and read back when the row is
     * recycled.
     */
    static class ColumnHolder
    {
        ImageView image;
        TextView title;
        TextView liveCount;
        TextView description;
        TextView state;
        TextView onlineCount;
    }
}
