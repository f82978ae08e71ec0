/*
 * Provides the rows of a search-history or suggestion list. Each row shows one title string, with
 * an optional keyword highlight and an optional close icon. When close icons are shown, the last
 * position is drawn as a clear-all button instead of a title row, and the row before it gets a
 * different divider. Taps on the close icon or the clear button are sent to the registered
 * SearchHistoryListener.
 */
package com.zaltatro.android.netmusic.search.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 程序名：搜索历史的adapter
 */
public class SearchHistoryAdapter extends AbstractKGAdapter<String> {
    private Context context;
    private LayoutInflater inflater;
    private SearchHistoryListener itemListener;
    private String keyword;
    /**
     * Picks which of the two leading icons a row shows; it is read on every bind, so changing it
     * takes effect on the next refresh.
     */
    private boolean isRecommend;
    private boolean highlightEnabled = false;
    /**
     * When true, each row shows its close icon and the last position becomes the clear-history
     * button.
     */
    private boolean showItemClose = true;

    public void setShowItemClose(boolean showItemClose) {
        this.showItemClose = showItemClose;
    }

    public void setRecommend(boolean recommend) {
        isRecommend = recommend;
    }

    public SearchHistoryAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setHighlightEnabled(boolean enabled) {
        this.highlightEnabled = enabled;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View convertView = view;
        Object o;
        SearchItemViewHolder holder = null;
        // A recycled view is reused only if its tag is this adapter's holder; any other view is
        // ignored and a fresh row is inflated.
        if (convertView != null && (convertView.getTag() instanceof SearchItemViewHolder)) {
            o = view.getTag();
            holder = ((SearchItemViewHolder) o);
        }
        if (holder == null) {
            convertView = inflater.inflate(R.layout.kg_search_item, null);
            holder = new SearchItemViewHolder(convertView);
        }

        String title = getItem(i);
        // A null item is shown as an empty row rather than failing later in setText or
        // highlighting.
        if (title == null) {
            if (DebugLog.isDebug) {
                DebugLog.log("BLUE", "SearchRecAdapter got null rec title");
            }
            title = "";
        }
        //初始化显示
        if(isRecommend){
            holder.historyIcon.setVisibility(View.VISIBLE);
            holder.recIcon.setVisibility(View.GONE);
        }else{
            holder.historyIcon.setVisibility(View.GONE);
            holder.recIcon.setVisibility(View.VISIBLE);
        }
        if (highlightEnabled) {
            holder.textView.setText(highlightKeyword(keyword, title));
        } else {
            holder.textView.setText(title);
        }

        if(showItemClose){
            holder.closeIcon.setVisibility(View.VISIBLE);
        }else{
            holder.closeIcon.setVisibility(View.GONE);
        }
        // Both visibilities are reset here because a recycled view may last have been used as the
        // clear-button row.
        holder.itemLayout.setVisibility(View.VISIBLE);
        holder.clearButton.setVisibility(View.GONE);
        // With close icons on, the second-to-last row gets the alternate divider. For example,
        // with getCount() 5, position 3 shows divider2 and position 4 becomes the clear button.
        if(showItemClose&&i == getCount() - 2){
            holder.divider.setVisibility(View.GONE);
            holder.divider2.setVisibility(View.VISIBLE);
        }else{
            holder.divider.setVisibility(View.VISIBLE);
            holder.divider2.setVisibility(View.GONE);
        }
        if (showItemClose&&i == getCount() - 1) {
            holder.itemLayout.setVisibility(View.GONE);
            holder.clearButton.setVisibility(View.VISIBLE);
        }

        // The close icon carries its row's title so the shared click listener can report which
        // entry to remove.
        holder.closeIcon.setTag(title);
        holder.closeIcon.setOnClickListener(itemClickListener);
        holder.clearButton.setOnClickListener(itemClickListener);
        return convertView;
    }

    /**
     * Caches the row's child views and stores itself as the row's tag, which getView checks before
     * reusing a view.
     */
    private class SearchItemViewHolder {
        public TextView textView;
        public ImageView closeIcon;
        public ImageView historyIcon;
        public ImageView recIcon;
        public View itemLayout;
        public View clearButton;
        public View divider;
        public View divider2;

        public SearchItemViewHolder(View view) {
            textView = (TextView) view.findViewById(R.id.search_item_text);
            closeIcon = (ImageView) view.findViewById(R.id.search_item_close_img);
            historyIcon = (ImageView) view.findViewById(R.id.search_history_img);
            recIcon = (ImageView) view.findViewById(R.id.search_rec_img);
            itemLayout = view.findViewById(R.id.search_item_layout);
            clearButton = view.findViewById(R.id.clear_search_history);
            divider = view.findViewById(R.id.search_item_divider);
            divider2 = view.findViewById(R.id.search_item_divider2);
            view.setTag(this);
        }
    }


    /**
     * Matching ignores case, but the spans are placed on the original text at the same offsets.
     * For example, keyword "ab" and text "xAbyab" give offsets 1 and 4, so "Ab" and "ab" are both
     * coloured. Empty text or an empty keyword returns the text unstyled, with null text turned
     * into "".
     */
    private SpannableStringBuilder highlightKeyword(String keyword, String text) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(keyword)) {
            String zero = text == null ? "" : text;
            return new SpannableStringBuilder(zero);
        }
        String key = keyword.toLowerCase();
        String t = text.toLowerCase();
        ArrayList<Integer> ranges = findKeywordIndices(key, t);
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        Iterator<Integer> iter = ranges.iterator();
        // The highlight colour is read from the current skin each time, so rows rebound after a
        // skin change use the new colour.
        int color = SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT);
        try {
            while (iter.hasNext()) {
                int start = iter.next();
                ssb.setSpan(new ForegroundColorSpan(color), start, start + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } catch (Exception e) {
        }
        return ssb;
    }

    /**
     * Records at most two match offsets: the first match, then the first match in the remaining
     * text. For "xabyab" and "ab", index is 1, t2 is "yab", and index2 is 1 + 1 + 2 = 4.
     */
    private ArrayList<Integer> findKeywordIndices(String keyword, String text) {
        ArrayList<Integer> ret = new ArrayList<Integer>();
        if (text.contains(keyword)) {
            int index = text.indexOf(keyword);
            if (index >= 0) {
                ret.add(index);
                String t2 = text.substring(index + keyword.length());
                if (t2.contains(keyword)) {
                    int index2 = index + t2.indexOf(keyword) + keyword.length();
                    ret.add(index2);
                }
            }
        }
        return ret;
    }


    /**
     * One listener serves every row and chooses the action by view id. Clicks are dropped when no
     * SearchHistoryListener has been set.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int resId = view.getId();
            switch (resId) {
                case R.id.clear_search_history:
                    if (itemListener != null) {
                        itemListener.onClearHistory();
                    }
                    break;
                case R.id.search_item_close_img:
                    if (itemListener != null) {
                        itemListener.onItemClose((String) view.getTag());
                    }
                    break;
            }
        }
    };

    public interface SearchHistoryListener {
        void onClearHistory();

        void onItemClose(String title);
    }

    public void setItemListener(SearchHistoryListener itemListener) {
        this.itemListener = itemListener;
    }


}
