/*
 * Base for the feed's card adapters, where each card type gets a subclass. A subclass builds a row
 * view in createView and stores its holder on that view. bindData later reads the holder back and
 * fills it, using bindHolder for the title and the author/description line that all cards share. A
 * FlowAdapterHost supplies the shared resources and receives skin changes. performItemClick lets
 * click listeners on inner views report the click to the list that holds the row.
 */
package com.zaltatro.android.netmusic.discovery.flow.adapter.card;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.netmusic.discovery.flow.presenter.item.bean.ArticleExtra;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.bean.FlowBean;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.bean.MvExtra;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.bean.SpecialExtra;
import com.zaltatro.android.netmusic.discovery.flow.widget.FlowAuthorDescView;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DebugLog;

public abstract class BaseFlowAdapter2 implements SkinAware {
    /**
     * Shared host that supplies tag drawables, gap arrays and the image request manager to every
     * adapter built on it.
     */
    protected FlowAdapterHost host;

    public BaseFlowAdapter2(FlowAdapterHost flowAdapterHost) {
        host = flowAdapterHost;
    }

    @Override
    public void applySkin() {
        host.applySkin();
    }

    // Walks up at most 10 parents to the enclosing AdapterView and forwards the click to it.
    protected void performItemClick(View v) {
        ViewParent parent = null;
        View itemView = null;
        AdapterView adapterView = null;
        // If v's direct parent is the AdapterView, v is the row. Otherwise the row is the last
        // ancestor visited, which is the AdapterView's direct child. Example: v inside a
        // LinearLayout inside a ListView gives the LinearLayout at i=1.
        for (int i = 0; i < 10; i++) {
            ViewParent next;
            if (parent == null) {
                next = v.getParent();
            } else {
                next = parent.getParent();
            }
            if (next instanceof AdapterView) {
                itemView = i == 0 ? v : (View) parent;
                adapterView = (AdapterView) next;
                break;
            }
            parent = next;
        }
        // With no AdapterView within the limit, the click is dropped without notice. Both position
        // and id are passed as 0.
        if (adapterView != null && itemView != null) {
            adapterView.performItemClick(itemView, 0, 0);
        }
    }

    /** The card's row view, with its holder kept on it for bindData. */
    public abstract View createView(ViewGroup parent);

    /**
     * Does nothing by default, so a subclass must override this to read back the holder it stored
     * in createView.
     */
    public void bindData(View view, FlowBean item) {

    }

    protected void bindHolder(BaseFlowHolder holder, FlowBean item) {
        // Returns null when the item has no recommendation reason, and each branch below then
        // falls back to the tag for its type.
        Drawable tagDrawable = host.getTagDrawable(item.getRecReason());
        if (holder.title != null) {
            holder.title.setText(item.getUserAvatarValue());
        }
        // Set before the switch so types that are not handled still get the four-entry gaps.
        holder.authorDesc.setGaps(host.gapsFour);
        switch (item.getType()) {
            case 1: { // article
                Drawable drawable = tagDrawable == null ? host.articleTag : tagDrawable;
                // Three or more covers add the comment summary as a fourth text and switch to
                // gapsFive. Each gap array has one more entry than the texts passed.
                if (item.getCoverCount() >= 3) {
                    // Each case casts the extra without checking, so an item whose extra does not
                    // match its type throws ClassCastException.
                    ArticleExtra extra = (ArticleExtra) item.getExtra();
                    holder.authorDesc.setGaps(host.gapsFive);
                    holder.authorDesc.setIcon(drawable).setTexts(item.getUserNameValue(), extra.getDesc(), item.getCommSumDesc(), item.getTimeString());
                } else {
                    ArticleExtra extra = (ArticleExtra) item.getExtra();
                    holder.authorDesc.setGaps(host.gapsFour);
                    holder.authorDesc.setIcon(drawable).setTexts(item.getUserNameValue(), extra.getDesc(), item.getTimeString());
                }
                break;
            }

            case 2: { // video
                Drawable drawable = tagDrawable == null ? host.videoTag : tagDrawable;
                MvExtra extra = (MvExtra) item.getExtra();
                holder.authorDesc.setIcon(drawable).setTexts(item.getUserNameValue(), extra.getUserName(), item.getTimeString());
                break;
            }
            case 3: { // playlist
                Drawable drawable = tagDrawable == null ? host.playlistTag : tagDrawable;
                SpecialExtra extra = (SpecialExtra) item.getExtra();
                holder.authorDesc.setIcon(drawable).setTexts(item.getUserNameValue(), extra.getPlayCountDesc(), item.getTimeString());
                break;
            }
            // Unknown types leave the author line's icon and texts as they were, which on a reused
            // view are the values from a previous item.
            default: {
                if (DebugLog.isDebug) {
                    DebugLog.e("FlowSubAdapter", "FlowSubAdapter not support type!");
                }
            }
        }
    }

    /**
     * Non-static inner class, so each holder is tied to the adapter that created it.
     */
    public class BaseFlowHolder {
        public TextView title;
        public ImageView extraImage;
        public FlowAuthorDescView authorDesc;
        public View root;
        /** Same view as root; the dynamic-card holders use this name. */
        public View itemView;

        /**
         * Only root and itemView are set here, and the subclass's createView fills the other view
         * fields.
         */
        public BaseFlowHolder(View root) {
            this.root = root;
            this.itemView = root;
        }
    }
}
