/*
 * Adds a footer, inflated from the playing-bar footer layout, to a ListView when the flag is set.
 * A false flag or a null list returns without any change. If the list already has an adapter, a
 * footer found by its id is removed and added again so it ends up after any other footers. If the
 * list has no adapter, a footer is added only when none with that id is found yet.
 */
package com.zaltatro.fanxing.kugoulive;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.zaltatro.common.ResourceIds;

public class PlayingBarFooter
{

    public static void updateFooter(Context context, ListView listView, boolean flag)
    {
        LayoutInflater inflater;
        View footer;
        inflater = LayoutInflater.from(context);
        if (!flag || listView == null)
        {
            return;
        }
        // With an adapter set, the footer is always re-added: either the one just removed or a
        // freshly inflated one.
        if (listView.getAdapter() != null)
        {
            // Take the existing footer off so it can be added again at the end
            if (listView.getFooterViewsCount() > 0)
            {
                // The lookup may miss even though the list reports footers. In that case a new
                // footer is inflated below rather than reusing one.
                footer = listView.findViewById(ResourceIds.Id.playing_bar_list_footer);
                if (footer != null)
                {
                    try
                    {
                        listView.removeFooterView(footer);
                    }
                    catch (NullPointerException e)
                    {
                        e.printStackTrace();
                        // If removal throws, the old footer is dropped and a fresh footer is
                        // inflated below.
                        footer = null;
                    }
                } else
                {
                    footer = null;
                }
            } else
            {
                footer = null;
            }
            if (footer == null)
            {
                footer = inflater.inflate(ResourceIds.Layout2.fx_playing_bar_list_footer, null);
            }
            // The null data and false flag make the footer row not selectable and give it no data
            // object.
            listView.addFooterView(footer, null, false);
        } else
        if (listView.findViewById(ResourceIds.Id.playing_bar_list_footer) == null)
        {
            // The id check above keeps repeated calls on a list without an adapter from stacking
            // duplicate footers.
            View newFooter = inflater.inflate(ResourceIds.Layout2.fx_playing_bar_list_footer, null);
            listView.addFooterView(newFooter, null, false);
        }
    }
}
