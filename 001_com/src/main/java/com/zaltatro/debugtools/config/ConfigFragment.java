/*
 * Lets a user browse, search and edit key/value configuration entries held by a KGMonitorConfig.
 * The JSON array it returns is shown through JsonAdapter, row clicks open an edit dialog, and a
 * separate add dialog accepts "key:value" text; each successful write reloads the whole list by
 * building a new adapter. Searches walk forward through matching keys using lastQuery and
 * lastMatchIndex. Every non-empty search is pushed onto a history of at most five entries,
 * persisted in SharedPreferences and shown by HistoryAdapter, whose taps rerun the search.
 */
package com.zaltatro.debugtools.config;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.common.app.monitor.KGMonitorConfig;
import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.scrollview.MaxHeightScrollView;
import com.zaltatro.fanxing.util2.KeyboardUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.ConcurrentModificationException;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Acts as the click listener for the search, refresh and add buttons; onClick tells them apart by
 * view id.
 */
public class ConfigFragment extends DelegateFragment implements View.OnClickListener {

    private RecyclerView configRecycler;
    private RecyclerView historyRecycler;
    @Nullable
    private JsonAdapter jsonAdapter;
    @Nullable
    private HistoryAdapter historyAdapter;
    private KGMonitorConfig configManager;
    private EditText searchEdit;

    /**
     * Together with lastMatchIndex, records where the previous search stopped; -1 means no current
     * match, so the next search of the same query starts at position 0.
     */
    private String lastQuery = "";
    private int lastMatchIndex = -1;

    /**
     * Newest query first, at most five entries; after initHistory the same list object is held by
     * HistoryAdapter, so it is changed in place rather than replaced.
     */
    private ArrayList<String> historyList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResourceIds.Layout2.fragment_config, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitleBarVisible(true);
        getTitleDelegate().setTitle("Config");
        getTitleDelegate().centerTitleText();
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setBackListener(new TitleBarDelegate.BackListener() {
            @Override
            public void onBackClick(View v) {
                // Finishing the host activity closes the screen; getActivity() is null once the
                // fragment is detached, hence the check.
                if (getActivity() != null)
                    getActivity().finish();
            }
        });

        configManager = new KGMonitorConfig();

        searchEdit = view.findViewById(ResourceIds.Id.config_search_edit);

        Button searchBtn = view.findViewById(ResourceIds.Id.config_search_btn);
        Button refreshBtn = view.findViewById(ResourceIds.Id.config_refresh_btn);
        Button addBtn = view.findViewById(ResourceIds.Id.config_add_btn);
        configRecycler = view.findViewById(ResourceIds.Id.config_view);
        configRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        configRecycler.setHasFixedSize(true);

        historyRecycler = view.findViewById(ResourceIds.Id.history_recycler);
        initHistory();

        searchBtn.setOnClickListener(this);
        refreshBtn.setOnClickListener(this);
        addBtn.setOnClickListener(this);

        // Loading is posted to run after the view is attached rather than inline. A JSONException
        // or ConcurrentModificationException is only printed, which leaves jsonAdapter null, so
        // later searches still save history but find nothing.
        view.post(new Runnable() {
            @Override
            public void run() {

                try {
                    loadConfigs();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ConcurrentModificationException e) {
                    e.printStackTrace();
                }
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled and consumed; any other action
                // returns false so default handling proceeds.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchConfig();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Parses the configuration string as a JSON array and replaces the adapter wholesale, so any
     * highlighted row is dropped; callers that reload therefore also reset the search position. A
     * parse failure throws before setAdapter, leaving the previous adapter in place.
     */
    private void loadConfigs() throws JSONException {
        String configStr = configManager.getConfigJson();
        JSONArray jsonArray = new JSONArray(configStr);
        jsonAdapter = new JsonAdapter(getActivity(), jsonArray, new JsonAdapter.PropertyListener() {
            @Override
            public void onPropertyClick(@NonNull final String key, @NonNull final String value) {
                showEditDialog(key, value);
            }
        });
        configRecycler.setAdapter(jsonAdapter);
    }

    private void initHistory() {
        // The history entries scroll horizontally, each given a 6dp right gap by the decoration
        // below.
        historyRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        historyRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.right = DisplayUtils.dpToPx(6.0F);
            }
        });

        // loadHistory replaces historyList with a new list, so it must run before the adapter is
        // built; otherwise the adapter would keep the old, empty list.
        loadHistory();
        historyAdapter = new HistoryAdapter(getActivity(), historyList, s -> applyHistoryQuery(s));
        historyRecycler.setAdapter(historyAdapter);
        historyAdapter.notifyDataSetChanged();

    }

    /**
     * Tapping a history entry fills the search box and runs the normal search, which also moves
     * that entry back to the front of the history.
     */
    private void applyHistoryQuery(String query) {
        searchEdit.setText(query);
        searchConfig();
    }

    /**
     * Shows the full key and value in a scroll area capped at 200dp and prefills the editor with
     * the current value. Confirming writes the trimmed text under the same key and reloads; an
     * empty entry is rejected with a toast and nothing is written.
     */
    private void showEditDialog(final String key, final String value) {
        LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(ResourceIds.Layout2.config_dialog_view, null);
        final EditText editText = layout.findViewById(ResourceIds.Id.edit_text);
        MaxHeightScrollView scrollView = layout.findViewById(ResourceIds.Id.message_scroll);
        TextView messageView = layout.findViewById(ResourceIds.Id.message_text);
        scrollView.setMaxHeight(DisplayUtils.dpToPx(200F));
        messageView.setTextSize((float) 14);
        messageView.setText("[key]: " + key + "\n\n[value]: "+ value);
        editText.setTextSize((float) 12);
        editText.setHint("输入新的value值");
        editText.setText(value);
        new AlertDialog.Builder(getActivity())
                .setTitle("config修改")
                .setView(layout)
                .setPositiveButton("修改", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        String config = editText.getText().toString().trim();
                        if (!TextUtils.isEmpty(config)) {
                            configManager.updateConfig(key, config);
                            try {
                                loadConfigs();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            lastQuery = "";
                            lastMatchIndex = -1;
                        } else {
                            ToastUtils.showToast(getContext(), "无效的value值");
                        }
                    }
                })
                .setNegativeButton("关闭", null)
                .create().show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds.Id.config_refresh_btn) {
            // The success toast and the search reset follow loadConfigs inside the try, so a parse
            // failure skips both.
            try {
                loadConfigs();
                lastQuery = "";
                lastMatchIndex = -1;
                ToastUtils.showToast(getContext(), "刷新成功");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (id == ResourceIds.Id.config_add_btn) {
            final EditText editText = new EditText(getActivity());
            editText.setHint("新增Config配置");
            editText.setTextSize((float) 12);
            editText.setText("");
            Dialog dialog = new AlertDialog.Builder(getActivity())
                    .setTitle("新增config")
                    .setMessage("输入config, 格式： \"key:value\"")
                    .setView(editText)
                    .setPositiveButton("修改", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String config = editText.getText().toString().trim();
                            // Input needs at least one colon; only the first one splits key from
                            // value, so "a:b:c" stores key "a" with value "b:c". Only the whole
                            // string is trimmed, so "a : b" gives key "a " and value " b".
                            if (!TextUtils.isEmpty(config) && config.contains(":")) {
                                String key = config.substring(0, config.indexOf(":"));
                                String value = config.substring(config.indexOf(":") + 1);
                                configManager.updateConfig(key, value);
                                try {
                                    loadConfigs();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                lastQuery = "";
                                lastMatchIndex = -1;
                            } else {
                                ToastUtils.showToast(getContext(), "config值格式错误1 " + config);
                            }
                        }
                    })
                    .setNegativeButton("关闭", null)
                    .create();
            dialog.show();
        } else if (id == ResourceIds.Id.config_search_btn) {
            searchConfig();
        }
    }

    /**
     * Finds the next key containing the query, highlights it and scrolls to it. A blank query
     * returns at once, so it is not recorded in the history either.
     */
    private void searchConfig() {
        String query = searchEdit.getText().toString().trim();
        if (query.isEmpty()) {
            return;
        }

        saveHistory(query);
        KeyboardUtils.hideKeyboard(getActivity());

        if (jsonAdapter != null) {
            // Repeating the same query continues after the previous match
            int startIndex = 0;
            if (TextUtils.equals(lastQuery, query)) {
                startIndex = lastMatchIndex + 1;
            } else {
                startIndex = 0;
                lastMatchIndex = -1;
                lastQuery = query;
            }
            // Example: with matches at rows 2 and 7, repeated searches return 2, then 7, then -1
            // (start 8); that miss resets lastMatchIndex, so the next repeat starts again at 0 and
            // finds 2.
            int matchIndex = jsonAdapter.findPosition(query, startIndex);
            if (matchIndex == -1) {
                String msg = "没有找到";
                // lastMatchIndex still holds the previous hit here, so a miss after at least one
                // hit shows a different message from a miss on a fresh query.
                if (lastMatchIndex >= 0) {
                    msg = "找到最后了";
                }
                ToastUtils.showToast(getContext(), msg);
                lastMatchIndex = -1;
                // Clearing the selection removes the highlight from the old match;
                // setSelectedPosition does not redraw by itself, hence the notify after both
                // branches.
                jsonAdapter.setSelectedPosition(-1);

            } else {
                lastMatchIndex = matchIndex;
                jsonAdapter.setSelectedPosition(matchIndex);
                configRecycler.scrollToPosition(matchIndex);
            }
            jsonAdapter.notifyDataSetChanged();
        }
    }

    private void saveHistory(String query) {
        // History lives in the "search_history" preferences file under "configList", as entries
        // joined by "/" with a trailing separator, e.g. "b/a/".
        SharedPreferences sp = getActivity().getSharedPreferences("search_history", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        StringBuilder builder = new StringBuilder();

        // Removing an existing copy first moves a repeated query to the front instead of
        // duplicating it. The cap check then drops the oldest entries until fewer than 5
        // remain.
        historyList.remove(query);
        while (historyList.size() >= 5) {
            historyList.remove(historyList.size() - 1);
        }
        historyList.add(0, query);
        // The adapter shares historyList, so notifying is enough to show the new order.
        historyAdapter.notifyDataSetChanged();

        for (String item : historyList) {
            builder.append(item);
            builder.append("/");
        }

        editor.putString("configList", builder.toString());
        editor.apply();
    }

    private void loadHistory() {
        SharedPreferences sp = getActivity().getSharedPreferences("search_history", Context.MODE_PRIVATE);
        String configList = sp.getString("configList", "");
        if (configList == null || configList.equals("")) {
            return;
        }

        // split drops trailing empty strings, so the final "/" adds no empty entry: "b/a/" loads
        // as [b, a].
        String arr[] = configList.split("/");
        historyList = new ArrayList<>(Arrays.asList(arr));
    }

}
