package com.zaltatro.fm.search;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.module.fm.model.RadioEntry;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.fm.nearpage.NearRadioAdapter;
import com.zaltatro.fm.search.v8.RadioSearch;
import com.zaltatro.modulefm.R;

import java.util.ArrayList;

/**
 * Searches all radios and programmes by a keyword (RadioSearch) and lists what it finds in the
 * FM's radio rows, whose menus open pages through the owner fragment.
 */
public class SearchDialog extends Dialog implements View.OnClickListener {

    private final Activity activity;
    private final NearRadioAdapter adapter;
    private final EditText input;
    private final TextView emptyView;

    /**
     * @param position   the adapter's own position (NearRadioAdapter.updateCollectState skips it)
     * @param owner      the fragment the rows open pages through
     * @param searchMode whether the rows use the search layout
     */
    public SearchDialog(Activity activity, int position, AbsFrameworkFragment owner, boolean searchMode) {
        super(activity);
        this.activity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fm_search_dialog);
        input = (EditText) findViewById(R.id.fm_search_input);
        emptyView = (TextView) findViewById(R.id.fm_search_empty);
        findViewById(R.id.fm_search_button).setOnClickListener(this);
        ListView listView = (ListView) findViewById(R.id.fm_search_list);
        adapter = new NearRadioAdapter(owner, listView, position);
        adapter.setSearchMode(searchMode);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onClick(View v) {
        final String keyword = input.getText().toString().trim();
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        emptyView.setVisibility(View.GONE);
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                RadioSearch.SearchResult result = new RadioSearch(activity).search(keyword);
                final ArrayList<RadioEntry> found = result == null
                        ? new ArrayList<RadioEntry>() : result.programs;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setEntries(found);
                        adapter.notifyDataSetChanged();
                        emptyView.setVisibility(found.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
            }
        });
    }
}
