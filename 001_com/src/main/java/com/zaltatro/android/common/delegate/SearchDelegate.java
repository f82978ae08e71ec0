package com.zaltatro.android.common.delegate;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.mymusic.localmusic.LocalMusicAdapter;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 搜索delegate: the search bar of a song list page (R.id.search_bar_id, with its R.id.search_edit
 * box and R.id.search_edit_clear button). What is typed goes to the page's callback, as a letter
 * search (only letters: matched against the songs' pinyin) or a text search; the page filters its
 * songs and hands the matches back to showResults, which shows them in the page's list until the
 * search ends.
 */
public class SearchDelegate {

	/** The kind of the current keyword, as getSearchMode tells it. */
	public static final int SEARCH_MODE_NONE = 0;
	public static final int SEARCH_MODE_LETTER = 1;
	public static final int SEARCH_MODE_TEXT = 2;

	public interface SearchCallback {
		/** The keyword, typed text; an empty keyword after the box was cleared. */
		void onTextSearch(String keyword);

		/** The keyword is letters only, to be matched against the songs' pinyin. */
		default void onLetterSearch(String letters) {
		}

		/** The search key of the keyboard was pressed. */
		default void onSearchConfirm(String keyword) {
		}

		default void onItemClick(AdapterView<?> parent, View view, int position, long id, LocalMusic music) {
		}

		default void onSearchOpened() {
		}

		default void onSearchCleared() {
		}

		/** Results the page found have been shown. */
		default void onSearchFinish() {
		}

		default void onSearchClosed() {
		}

		/** The search was called off (exitSearchMode), before onSearchClosed. */
		default void onCancel() {
		}
	}

	/**
	 * A letter keyboard's input, handed to the page, which passes it on to the delegate of the
	 * given search type (setSearchType).
	 */
	public interface SearchInputListener extends SearchCallback {
		/** The keyword comes through onTextChanged. */
		@Override
		default void onTextSearch(String keyword) {
		}

		void onSearchStart(int type);

		void onSearchStop(int type);

		void onTextChanged(String keyword, int type);

		void onKeyInput(char key, int type);
	}

	/** The keyword of the given search type is to be cleared. */
	public interface SearchClearListener {
		void onClear(int from, int type);
	}

	/** Declared by pages; no member is called on it. */
	public interface SearchTextCallback {
	}

	/** Declared by pages; no member is called on it. */
	public interface SearchStateCallback {
	}

	protected final DelegateFragment fragment;
	private final SearchCallback callback;
	/** The list type the result adapter works with, as the page gives it. */
	private final int listType;
	private View searchBar;
	private EditText editText;
	private View clearButton;
	private ListView resultList;
	private LocalMusicAdapter searchAdapter;
	/** The adapter the result list had before it showed results; it comes back when the search ends. */
	private ListAdapter listAdapter;
	private boolean searching;
	private boolean resultShown;
	private boolean searchEnabled = true;
	/** Set while the box is changed by the delegate itself, so no search goes out. */
	private boolean silent;
	private int searchMode = SEARCH_MODE_NONE;
	private int viewMode = -1;
	private int sortType = -1;
	/** Which of a page's search bars this is (1 the page's own, 2 one wrapped into its list). */
	private int searchType;
	private SearchInputListener inputListener;
	private SearchClearListener clearListener;

	private final TextWatcher watcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (clearButton != null) {
				clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
			}
			if (!silent) {
				search(s.toString().trim());
			}
		}
	};

	public SearchDelegate(DelegateFragment fragment, SearchCallback callback, int searchFilterId) {
		this.fragment = fragment;
		this.callback = callback;
		this.listType = searchFilterId;
	}

	public void init() {
		bindSearchBar(fragment.findViewById(R.id.search_bar_id));
		if (resultList == null) {
			// A page whose rows sit in a KGRecyclerView has no ListView to show results in.
			View list = fragment.findViewById(android.R.id.list);
			resultList = fragment.getListDelegate() != null ? fragment.getListDelegate().getListView()
					: list instanceof ListView ? (ListView) list : null;
		}
	}

	/** Takes the search box and its clear button from the given bar. */
	protected void bindSearchBar(View bar) {
		if (editText != null) {
			editText.removeTextChangedListener(watcher);
		}
		searchBar = bar;
		editText = bar == null ? null : (EditText) bar.findViewById(R.id.search_edit);
		clearButton = bar == null ? null : bar.findViewById(R.id.search_edit_clear);
		if (editText != null) {
			editText.addTextChangedListener(watcher);
			editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus && !searching) {
						enterSearch();
					}
				}
			});
			editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if (actionId != EditorInfo.IME_ACTION_SEARCH || callback == null) {
						return false;
					}
					callback.onSearchConfirm(v.getText().toString().trim());
					hideKeyboard();
					return true;
				}
			});
		}
		if (clearButton != null) {
			clearButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					reset();
				}
			});
		}
	}

	/** The list the results show in; by default the page's own list. */
	public void bindListView(ListView list) {
		if (list != resultList) {
			restoreList();
			resultList = list;
		}
	}

	public void setHint(String hint) {
		if (editText != null) {
			editText.setHint(hint);
		}
	}

	/** A page that can't search hides the bar; a search under way ends. */
	public void setSearchEnabled(boolean enabled) {
		searchEnabled = enabled;
		if (!enabled) {
			exitSearchMode();
		}
		if (searchBar != null) {
			searchBar.setVisibility(enabled ? View.VISIBLE : View.GONE);
		}
	}

	/** The view mode the result rows are drawn in (LocalMusicAdapter.setViewMode). */
	public void setViewMode(int viewMode) {
		this.viewMode = viewMode;
		if (searchAdapter != null) {
			searchAdapter.setViewMode(viewMode);
		}
	}

	/** The sort type the result rows are drawn with (LocalMusicAdapter.setSortType). */
	public void setSortType(int sortType) {
		this.sortType = sortType;
		if (searchAdapter != null) {
			searchAdapter.setSortType(sortType);
		}
	}

	public void setSearchType(int searchType) {
		this.searchType = searchType;
	}

	/** The keyboard listener; setSearchCallback with a plain SearchCallback (or null) drops it. */
	public void setSearchQueryListener(SearchInputListener listener) {
		inputListener = listener;
	}

	public void setSearchCallback(SearchCallback listener) {
		inputListener = listener instanceof SearchInputListener ? (SearchInputListener) listener : null;
	}

	public void setSearchStateListener(SearchClearListener listener) {
		clearListener = listener;
	}

	public void setSearchListener(SearchClearListener listener) {
		clearListener = listener;
	}

	/** Shows the bar as the search can use it: hidden when the page can't search. */
	public void setupSearchBar() {
		if (searchBar != null) {
			searchBar.setVisibility(searchEnabled ? View.VISIBLE : View.GONE);
		}
	}

	/** Brings the bar into sight and starts the search. */
	public void showSearchBar() {
		if (searchBar != null && searchEnabled) {
			searchBar.setVisibility(View.VISIBLE);
		}
		enterSearch();
	}

	public void setSearching(boolean searching) {
		this.searching = searching;
	}

	/** Types one key at the end of the keyword; it is searched for only when search is set. */
	public void inputKey(char key, boolean search) {
		if (editText == null) {
			return;
		}
		silent = !search;
		editText.append(String.valueOf(key));
		silent = false;
		editText.setSelection(editText.length());
	}

	/** Takes the last key off the keyword and searches again. */
	public void deleteKey() {
		if (editText == null || editText.length() == 0) {
			return;
		}
		editText.getText().delete(editText.length() - 1, editText.length());
		editText.setSelection(editText.length());
	}

	public void clearInput() {
		reset();
	}

	public void clearFocus() {
		if (editText != null) {
			editText.clearFocus();
		}
	}

	/** Starts a search: the box takes the focus and the keyboard comes up. */
	public void enterSearch() {
		if (!searchEnabled || searching) {
			return;
		}
		searching = true;
		if (searchBar != null) {
			searchBar.setVisibility(View.VISIBLE);
		}
		if (editText != null) {
			editText.requestFocus();
			InputMethodManager imm = (InputMethodManager) fragment.getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		}
		if (callback != null) {
			callback.onSearchOpened();
		}
	}

	public boolean isSearchMode() {
		return searching;
	}

	/** Ends the search: the keyword goes, the list shows the page's songs again. */
	public void exitSearchMode() {
		if (!searching) {
			return;
		}
		searching = false;
		setKeywordSilently("");
		searchMode = SEARCH_MODE_NONE;
		restoreList();
		hideKeyboard();
		if (editText != null) {
			editText.clearFocus();
		}
		if (callback != null) {
			callback.onCancel();
			callback.onSearchClosed();
		}
	}

	/**
	 * Ends the search because the page goes out of sight: 1 when the screen turns off, 2 when the
	 * page pauses. Either way the search ends as on a back press.
	 */
	public void exitSearchMode(int reason) {
		exitSearchMode();
	}

	/** Sends the keyword to the page as a letter or a text search. */
	public void search(String keyword) {
		if (callback == null) {
			return;
		}
		if (TextUtils.isEmpty(keyword)) {
			searchMode = SEARCH_MODE_NONE;
			callback.onSearchCleared();
			callback.onTextSearch("");
		} else if (keyword.matches("[a-zA-Z]+")) {
			searchMode = SEARCH_MODE_LETTER;
			callback.onLetterSearch(keyword);
		} else {
			searchMode = SEARCH_MODE_TEXT;
			callback.onTextSearch(keyword);
		}
	}

	/** Clears the keyword; the page is told the search was cleared. */
	public void reset() {
		if (editText != null) {
			editText.setText("");
		}
	}

	public boolean hasKeyword() {
		return editText != null && editText.getText().toString().trim().length() > 0;
	}

	public int getSearchMode() {
		return searchMode;
	}

	public EditText getEditText() {
		return editText;
	}

	public void hideKeyboard() {
		View focus = editText != null ? editText : fragment.getView();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) focus.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	/**
	 * Shows the songs the page found for the keyword, with the matched parts of their names
	 * (keyed by song id) highlighted.
	 */
	public void showResults(List<LocalMusic> results, HashMap<Long, List<SpannableString>> highlights) {
		if (resultList == null) {
			return;
		}
		LocalMusicAdapter adapter = getSearchAdapter();
		adapter.setHighlights(highlights);
		adapter.setMusicList(results);
		if (!resultShown) {
			listAdapter = resultList.getAdapter();
			if (listAdapter instanceof android.widget.HeaderViewListAdapter) {
				listAdapter = ((android.widget.HeaderViewListAdapter) listAdapter).getWrappedAdapter();
			}
			resultList.setAdapter(adapter);
			resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					LocalMusic music = searchAdapter.getMusic(position - resultList.getHeaderViewsCount());
					if (callback != null && music != null) {
						callback.onItemClick(parent, view, position, id, music);
					}
				}
			});
			resultShown = true;
		}
		adapter.notifyDataSetChanged();
		if (callback != null) {
			callback.onSearchFinish();
		}
	}

	public boolean isResultShown() {
		return resultShown;
	}

	/** The adapter of the results, made on first use for the result list. */
	public LocalMusicAdapter getSearchAdapter() {
		if (searchAdapter == null && resultList != null) {
			searchAdapter = new LocalMusicAdapter(fragment, resultList, null, listType);
			if (viewMode >= 0) {
				searchAdapter.setViewMode(viewMode);
			}
			if (sortType >= 0) {
				searchAdapter.setSortType(sortType);
			}
		}
		return searchAdapter;
	}

	public ListView getResultListView() {
		return resultList;
	}

	/** Takes the song with this file id out of the results. */
	public void removeById(long fileId) {
		removeByIds(new long[] {fileId});
	}

	public void removeByIds(long[] fileIds) {
		if (searchAdapter == null || fileIds == null) {
			return;
		}
		ArrayList<LocalMusic> kept = new ArrayList<>();
		for (LocalMusic music : searchAdapter.getDataCopy()) {
			boolean removed = false;
			for (long id : fileIds) {
				if (music.getFileId() == id) {
					removed = true;
					break;
				}
			}
			if (!removed) {
				kept.add(music);
			}
		}
		searchAdapter.setMusicList(kept);
		searchAdapter.notifyDataSetChanged();
	}

	public void onDestroyView() {
		if (editText != null) {
			editText.removeTextChangedListener(watcher);
		}
		hideKeyboard();
	}

	private void setKeywordSilently(String keyword) {
		if (editText != null) {
			silent = true;
			editText.setText(keyword);
			silent = false;
		}
	}

	/** The result list shows the page's own adapter again. */
	private void restoreList() {
		if (resultShown && resultList != null) {
			resultList.setAdapter(listAdapter);
			AdapterView.OnItemClickListener pageClicks = fragment.getListDelegate() != null
					&& fragment.getListDelegate().getListView() == resultList
					? fragment.getListDelegate().getOnItemClickListener() : null;
			resultList.setOnItemClickListener(pageClicks);
		}
		resultShown = false;
		listAdapter = null;
	}
}
