package com.zaltatro.android.musiczone.edit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.useraccount.entity.UpdateUserInfo;
import com.zaltatro.common.useraccount.login.UpdateUserInfoProtocol;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * A profile tag editor. The page is a list: row 0 is the subclass's header, and each later row is
 * one group of tag options in a grid, laid out by the subclass. Tapping a tag selects or drops it,
 * up to the subclass's limit. Saving uploads the tags comma-joined and, on success, hands them back
 * to the opening activity as the result extra "data".
 *
 * Arguments: "uid" the user's id, "tags" the tags the profile has now.
 */
public abstract class UserInfoTagEditFragmentBase extends DelegateFragment {

    private final LinkedHashMap<String, ArrayList<String>> tagMap = new LinkedHashMap<String, ArrayList<String>>();
    private final ArrayList<String> groups = new ArrayList<String>();
    private final ArrayList<String> selected = new ArrayList<String>();
    private GroupAdapter adapter;
    private TextView selectedText;
    private View loadingBar;
    private Subscription subscription;

    protected abstract void showResultToast(boolean success, String message);

    /** Uploads the joined tags in data; true when the service took them. Runs off the main thread. */
    protected abstract boolean uploadUserInfo(UpdateUserInfoProtocol protocol, UpdateUserInfo userInfo,
                                              String strUserId, String data);

    /** Fills the map with the tag options by group. Runs off the main thread. */
    protected abstract void loadTagOptions(LinkedHashMap<String, ArrayList<String>> tagMap);

    /** Sizes the grid of list row position (groups start at row 1). */
    protected abstract void layoutTagItem(GridView gridView, int position);

    protected abstract int getMaxTagCount();

    /** Called with the header's text box, when the header has one. */
    protected abstract void onEditTextReady(EditText editText);

    /** The most tags a save may carry. */
    protected abstract int getTagLimit();

    protected abstract int getHeaderLayoutId();

    protected abstract String getTitleText();

    protected abstract String getSuccessMessage();

    protected abstract String getFailureMessage();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_playlist_tags_edit_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        enableTitleDelegate(null);
        initDelegates();
        getTitleDelegate().setTitle(getTitleText());
        Bundle arguments = getArguments() == null ? new Bundle() : getArguments();
        ArrayList<String> initial = arguments.getStringArrayList("tags");
        if (initial != null) {
            for (String tag : initial) {
                if (!selected.contains(tag)) {
                    selected.add(tag);
                }
            }
        }
        selectedText = (TextView) view.findViewById(R.id.kg_playlist_tags_selected);
        loadingBar = view.findViewById(R.id.loading_bar);

        // The shared tag layout holds an ExpandableListView; this page shows one grid per group
        // in a plain list in its place.
        View expandable = view.findViewById(R.id.kg_playlist_tags_list);
        ViewGroup parent = (ViewGroup) expandable.getParent();
        int index = parent.indexOfChild(expandable);
        ListView listView = new ListView(getContext());
        listView.setLayoutParams(expandable.getLayoutParams());
        listView.setDivider(null);
        parent.removeViewAt(index);
        parent.addView(listView, index);

        View header = LayoutInflater.from(getContext()).inflate(getHeaderLayoutId(), listView, false);
        listView.addHeaderView(header, null, false);
        EditText editText = findEditText(header);
        if (editText != null) {
            onEditTextReady(editText);
        }
        adapter = new GroupAdapter();
        listView.setAdapter(adapter);

        Button save = (Button) view.findViewById(R.id.kg_playlist_tags_save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        updateSelectedText();
        loadTags();
    }

    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void loadTags() {
        loadingBar.setVisibility(View.VISIBLE);
        subscription = Observable.just(0)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Integer, LinkedHashMap<String, ArrayList<String>>>() {
                    @Override
                    public LinkedHashMap<String, ArrayList<String>> call(Integer ignored) {
                        LinkedHashMap<String, ArrayList<String>> options = new LinkedHashMap<String, ArrayList<String>>();
                        loadTagOptions(options);
                        return options;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<LinkedHashMap<String, ArrayList<String>>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingBar.setVisibility(View.GONE);
                        showToast(R.string.no_network);
                    }

                    @Override
                    public void onNext(LinkedHashMap<String, ArrayList<String>> options) {
                        loadingBar.setVisibility(View.GONE);
                        tagMap.clear();
                        tagMap.putAll(options);
                        groups.clear();
                        groups.addAll(options.keySet());
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    private void toggle(String tag) {
        if (selected.contains(tag)) {
            selected.remove(tag);
        } else if (selected.size() >= getMaxTagCount()) {
            showToast("最多选择" + getMaxTagCount() + "个标签");
            return;
        } else {
            selected.add(tag);
        }
        adapter.notifyDataSetChanged();
        updateSelectedText();
    }

    private void updateSelectedText() {
        selectedText.setText(selected.isEmpty() ? getTitleText()
                : TextUtils.join("，", selected) + "（" + selected.size() + "/" + getMaxTagCount() + "）");
    }

    private void save() {
        if (!DisplayUtils.isNetworkAvailable(getContext())) {
            showToast(R.string.no_network);
            return;
        }
        int count = Math.min(selected.size(), getTagLimit());
        final String joined = TextUtils.join(",", selected.subList(0, count));
        final String userId = getArguments() == null ? "" : getArguments().getString("uid", "");
        loadingBar.setVisibility(View.VISIBLE);
        Observable.just(joined)
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String tags) {
                        return uploadUserInfo(new UpdateUserInfoProtocol(), new UpdateUserInfo(), userId, tags);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingBar.setVisibility(View.GONE);
                        showResultToast(false, getFailureMessage());
                    }

                    @Override
                    public void onNext(Boolean success) {
                        loadingBar.setVisibility(View.GONE);
                        showResultToast(success, success ? getSuccessMessage() : getFailureMessage());
                        if (success && getActivity() != null) {
                            getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("data", (CharSequence) joined));
                            getActivity().finish();
                        }
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    /** One row per group: the group's name over a grid of its tags. */
    private class GroupAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return groups.size();
        }

        @Override
        public String getItem(int position) {
            return groups.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            android.widget.LinearLayout row;
            TextView title;
            GridView grid;
            if (convertView == null) {
                row = new android.widget.LinearLayout(parent.getContext());
                row.setOrientation(android.widget.LinearLayout.VERTICAL);
                title = new TextView(parent.getContext());
                int pad = parent.getResources().getDimensionPixelSize(R.dimen.v8_normal_margin);
                title.setPadding(pad, pad, pad, 0);
                grid = new GridView(parent.getContext());
                grid.setNumColumns(4);
                row.addView(title);
                row.addView(grid, new android.widget.LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                row = (android.widget.LinearLayout) convertView;
                title = (TextView) row.getChildAt(0);
                grid = (GridView) row.getChildAt(1);
            }
            final String group = getItem(position);
            title.setText(group);
            final ArrayList<String> tags = tagMap.get(group) == null ? new ArrayList<String>() : tagMap.get(group);
            grid.setAdapter(new TagAdapter(tags));
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                    toggle(tags.get(which));
                }
            });
            // Groups sit below the header, so the first group is list row 1.
            layoutTagItem(grid, position + 1);
            return row;
        }
    }

    private class TagAdapter extends BaseAdapter {
        private final ArrayList<String> tags;

        TagAdapter(ArrayList<String> tags) {
            this.tags = tags;
        }

        @Override
        public int getCount() {
            return tags.size();
        }

        @Override
        public String getItem(int position) {
            return tags.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
            String tag = getItem(position);
            text.setText(tag);
            text.setGravity(android.view.Gravity.CENTER);
            text.setSelected(selected.contains(tag));
            text.setAlpha(selected.contains(tag) ? 1f : 0.6f);
            return text;
        }
    }
}
