/*
 * Suggests singer names for typed text and colors the keyword inside each suggestion. The filter's
 * performFiltering passes the lowercased constraint to SingerSearcher on the Filter's worker
 * thread. publishResults then stores the list and notifies the view on the UI thread. Coloring
 * uses the keyword set through setKeyword, not the filter constraint, so callers must keep the two
 * in step for the right text to be marked.
 */
package com.zaltatro.android.netmusic.bills.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.zaltatro.android.ugc.selectsinger.search.SingerSearcher;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.ViewHolderUtils;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SingerSearchHintAdapter extends BaseAdapter implements Filterable {

    private String keyword;

    private int resultCount;

    private Context context;

    private ArrayList<String> results;

    private SingerSearcher searcher;

    private byte[] lock = new byte[0];

    public SingerSearchHintAdapter(Context context) {
        this.context = context;
        this.searcher = new SingerSearcher();
    }

    public void setKeyword(String searchKey) {
        this.keyword = searchKey;
    }

    @Override
    public int getCount() {
        return results == null ? 0 : results.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public String getItemAt(int position) {
        // Returns "" when there are no results, though getCount is then zero; an index past the
        // list throws.
        return results == null ? "" : results.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.singer_search_hint_item, null);
        }

        TextView name = (TextView) ViewHolderUtils.findViewCached(
                convertView, R.id.singer_name);

        View look_more = ViewHolderUtils
                .findViewCached(convertView, R.id.singer_name);
        SpannableStringBuilder ssb = highlightKeyword(getItemAt(position));
        name.setText(ssb != null ? ssb : "");
        // When highlightKeyword returns null, because the name or the keyword is empty, the text
        // is cleared and the view hidden.
        look_more.setVisibility(ssb != null ? View.VISIBLE : View.GONE);

        return convertView;
    }

    /**
     * Returns null for an empty name or an empty keyword, the plain name when the keyword is
     * absent, and otherwise the name with its first case-insensitive match colored. For "Jay Chou"
     * and the keyword "chou", the offset is 4 and the span covers 4 to 8.
     */
    private SpannableStringBuilder highlightKeyword(String fullname) {
        if (TextUtils.isEmpty(fullname))
            return null;
        SpannableStringBuilder spannable = new SpannableStringBuilder(
                fullname);
        String lowerCaseName = fullname.toLowerCase(Locale.CHINA);
        int offset = 0;
        if (!TextUtils.isEmpty(keyword)) {
            offset = lowerCaseName.indexOf(keyword
                    .toLowerCase(Locale.CHINA));
        } else {
            return null;
        }

        if (offset < 0)
            return spannable;

        // The highlight color comes from the current skin, so it follows theme changes on the next
        // bind.
        int color = SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET);
        spannable.setSpan(new ForegroundColorSpan(color), offset, offset
                        + keyword.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannable;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults resultValue) {
                // An empty constraint yields null values here, which getCount treats as zero rows.
                results = (ArrayList<String>) resultValue.values;
                // When there are results, views are redrawn with the new data; when there are
                // none, the whole set is marked invalid.
                if (resultValue.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                new ArrayList<String>();

                // Empty input skips the search and clears the suggestions.
                if (TextUtils.isEmpty(constraint)) {
                    filterResults.count = 0;
                    filterResults.values = null;
                } else {
                    String filterString = constraint.toString()
                            .toLowerCase();
                    List<String> temp = searcher.search(filterString.toString());

                    // The searcher must return a non-null list, since its size is read at once and
                    // also kept in resultCount.
                    resultCount = filterResults.count = temp.size();
                    filterResults.values = temp;
                }
                return filterResults;
            }
        };
    }
}
