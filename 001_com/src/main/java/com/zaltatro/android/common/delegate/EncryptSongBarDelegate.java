package com.zaltatro.android.common.delegate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.viper.R;

/**
 * The bar over a local song list that tells how many of its songs are encrypted and can't be
 * played now; a tap on it goes to the page's handler (which opens those songs). The bar is the
 * first header of the page's list. It shows only while there are such songs, the page allows it and
 * is neither in its edit nor its search mode. Whether a song can be played follows the user's VIP
 * state, so a change of it, a login or a logout tells the page that its data changed.
 */
public class EncryptSongBarDelegate extends BaseDelegate {

	public interface EncryptSongBarCallback {
		void onBarClick();

		/** The number of the page's songs that can't be played. */
		int getInvalidCount();

		/** The songs that can't be played have changed: the page reloads and refreshes the bar. */
		default void onDataChanged() {
		}

		default void onVisibilityChanged(boolean shown) {
		}

		/** The bar has just come into view. */
		default void onShow() {
		}

		default boolean canShow() {
			return true;
		}

		default boolean isEditMode() {
			return false;
		}

		default boolean isSearchMode() {
			return false;
		}

	}

	private final EncryptSongBarCallback callback;
	private TextView bar;
	private View barHolder;
	/** Turned off by the page, e.g. while it edits or searches. */
	private boolean barEnabled = true;
	private boolean savedEnabled = true;
	private boolean shown;
	private final BroadcastReceiver vipReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (callback != null) {
				callback.onDataChanged();
			}
		}
	};

	/** sourceType is the kind of list (1 for the local song lists); the bar works alike for each. */
	public EncryptSongBarDelegate(DelegateFragment fragment, int sourceType, EncryptSongBarCallback callback) {
		super(fragment);
		this.callback = callback;
	}

	/** Puts the bar over the page's list; a second call changes nothing. */
	public void init() {
		if (bar != null) {
			return;
		}
		ListView list = fragment.getListDelegate() != null ? fragment.getListDelegate().getListView() : null;
		if (list == null) {
			list = (ListView) fragment.findViewById(android.R.id.list);
		}
		if (list == null) {
			return;
		}
		bar = new TextView(getContext());
		bar.setGravity(Gravity.CENTER_VERTICAL);
		int padding = getContext().getResources().getDimensionPixelSize(R.dimen.search_icon_margin_right);
		bar.setPadding(padding, padding, padding, padding);
		bar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.onBarClick();
				}
			}
		});
		// A header view that is gone keeps its row in the list, so the bar sits in a holder that
		// collapses to nothing while the bar is gone.
		android.widget.FrameLayout holder = new android.widget.FrameLayout(getContext());
		holder.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		holder.addView(bar, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		list.addHeaderView(holder, null, false);
		barHolder = holder;
		IntentFilter filter = new IntentFilter("com.zaltatro.viper.action.vip_state_change");
		filter.addAction("com.zaltatro.viper.user_login_success");
		filter.addAction("com.zaltatro.viper.user_logout");
		BroadcastUtils.registerLocal(vipReceiver, filter);
		refresh();
	}

	/** Reads the count again and shows or hides the bar to suit. */
	public void refresh() {
		if (bar == null) {
			return;
		}
		int count = callback == null ? 0 : callback.getInvalidCount();
		boolean show = barEnabled && count > 0 && callback.canShow() && !callback.isEditMode()
				&& !callback.isSearchMode();
		if (show) {
			bar.setText(getContext().getString(R.string.local_encrypt_song_bar, count));
		}
		bar.setVisibility(show ? View.VISIBLE : View.GONE);
		if (show != shown) {
			shown = show;
			callback.onVisibilityChanged(show);
			if (show) {
				callback.onShow();
			}
		}
	}

	public void setBarVisible(boolean visible) {
		barEnabled = visible;
		refresh();
	}

	/** Keeps whether the bar may show and hides it, e.g. while the page searches. */
	public void saveState() {
		savedEnabled = barEnabled;
		setBarVisible(false);
	}

	public void restoreState() {
		setBarVisible(savedEnabled);
	}

	public void onDestroyView() {
		if (bar != null) {
			BroadcastUtils.unregisterReceiver(vipReceiver);
		}
		if (barHolder != null && barHolder.getParent() instanceof ListView) {
			((ListView) barHolder.getParent()).removeHeaderView(barHolder);
		}
		bar = null;
		barHolder = null;
		shown = false;
	}
}
