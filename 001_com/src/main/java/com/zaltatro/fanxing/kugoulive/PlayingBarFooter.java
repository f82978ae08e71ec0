package com.zaltatro.fanxing.kugoulive;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.zaltatro.common.ResourceIds;

public class PlayingBarFooter
{

    /**
     * Adds the playing bar footer to the list. Nothing happens when flag is false or the list is
     * null.
     */
    public static void updateFooter(Context context, ListView listview, boolean flag)
    {
        LayoutInflater layoutinflater;
        View view;
        layoutinflater = LayoutInflater.from(context);
        if (!flag || listview == null)
        {
            return;
        }
        if (listview.getAdapter() != null)
        {
            // Take the existing footer off so it can be added again at the end
            if (listview.getFooterViewsCount() > 0)
            {
                view = listview.findViewById(ResourceIds.Id.playing_bar_list_footer);
                if (view != null)
                {
                    try
                    {
                        listview.removeFooterView(view);
                    }
                    catch (NullPointerException nullpointerexception)
                    {
                        nullpointerexception.printStackTrace();
                        // If removal throws, the old view is dropped and a fresh footer is
                        // inflated below.
                        view = null;
                    }
                } else
                {
                    view = null;
                }
            } else
            {
                view = null;
            }
            if (view == null)
            {
                // With a null root, the inflated footer gets no layout params from the list.
                view = layoutinflater.inflate(ResourceIds.Layout2.fx_playing_bar_list_footer, null);
            }
            // The footer is added with no data and as not selectable, so taps on it are not
            // treated as item clicks.
            listview.addFooterView(view, null, false);
        } else
        if (listview.findViewById(ResourceIds.Id.playing_bar_list_footer) == null)
        {
            // Without an adapter, a footer is added only if none with this id is found, so
            // repeated calls do not stack footers.
            View view1 = layoutinflater.inflate(ResourceIds.Layout2.fx_playing_bar_list_footer, null);
            listview.addFooterView(view1, null, false);
        }
    }
}
