/*
 * Chooses which divider to show under a feed row, either the thin line or the bold line, from the
 * type of this item and of the next one. The lookup of both divider views is cached on the row
 * through a view tag, so repeated binds of a reused row skip findViewById.
 */
package com.zaltatro.android.netmusic.discovery.flow.adapter.card;

import android.view.View;

import com.zaltatro.android.netmusic.discovery.flow.presenter.item.FlowItem;
import com.zaltatro.viper.R;

public class BottomLineBinder {
    
    public void bind(View root, FlowItem item, FlowItem next) {
        if (root == null) {
            return;
        }
        // The holder is tagged under the thin line's view id, so a row stays bound to its first
        // holder for as long as it is reused.
        BottomLineHolder holder = (BottomLineHolder) root.getTag(R.id.kg_discovery_flow_list_item_bottom_line);
        if (holder == null) {
            holder = new BottomLineHolder(root);
            root.setTag(R.id.kg_discovery_flow_list_item_bottom_line, holder);
        }
        // Rows whose layout lacks either divider are left untouched.
        if (holder.line != null && holder.boldLine != null) {
            int line_show = 0;
            // The bold line shows if either this item or the next one has a bold type. Example:
            // type 2 followed by type 3 gives the bold line, and type 2 with no next item gives
            // the thin line.
            if (next != null && isBoldType(next.getType())) {
                line_show = 2;
            } else if (isBoldType(item.getType())) {
                line_show = 2;
            } else {
                line_show = 1;
            }
            if (line_show == 1) {
                holder.line.setVisibility(View.VISIBLE);
                holder.boldLine.setVisibility(View.GONE);
            } else if (line_show == 2) {
                holder.line.setVisibility(View.GONE);
                holder.boldLine.setVisibility(View.VISIBLE);
            } else {
                holder.line.setVisibility(View.GONE);
                holder.boldLine.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Types 1 and 3 are the article and playlist types of the card switch, along with 7, 8 and 9.
     */
    private boolean isBoldType(int type) {
        return type == 7 || type == 8 || type == 9 || type == 1 || type == 3;
    }

    public class BottomLineHolder {
        public View line;
        public View boldLine;

        public BottomLineHolder(View root) {
            line = root.findViewById(R.id.kg_discovery_flow_list_item_bottom_line);
            boldLine = root.findViewById(R.id.kg_discovery_flow_list_item_bottom_bold_line);
        }
    }
}
