/*
 * Lets the user pick a friend from a letter-indexed friend list and share a song, playlist or
 * album with them, then opens a chat screen that carries the shared item. onActivityCreated sets
 * up the title bar and two handlers, starts a load and reads the share payload from the arguments.
 * onLoadResult checks a friend-list version to choose network or local data and posts a result
 * code to actionHandler, which runs on the main looper. handleResultMessage then switches the
 * screen to the list, empty or refresh state. Tapping a row opens a comment dialog, and its
 * positive button records statistics, attaches the payload and replaces this fragment with
 * ChatFragment.
 */
package com.zaltatro.android.userCenter;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.app.msgchat.ChatFragment;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.CommentDialog;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.msgcenter.commonui.MsgChatDependInfo;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.common.userCenter.FollowListResult;
import com.zaltatro.common.userCenter.FollowUser;
import com.zaltatro.common.userCenter.FollowVersionResult;
import com.zaltatro.common.userCenter.protocol.FollowVersionApi;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.LetterListView;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.share.entity.ShareList;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.kpi.SingShareTask;
import com.zaltatro.framework.statistics.kpi.entity.KpiEntity;
import com.zaltatro.viper.R;

import java.util.HashMap;

/**
 * 分享到好友
 */
public class ShareFriendListFragment extends BaseFriendListFragment implements TitleBarDelegate.MenuListener,
		LetterListView.OnLetterChangeListener {

	/**
	 * Set only when shareType is 1, from the "song" argument; for any other type it stays null.
	 */
	private KGSong shareSong;
	/**
	 * 1 means song, 2 playlist and 4 album; the value picks the dialog title, trace id, KPI report
	 * and bundle key, and any other value matches none of them.
	 */
	private int shareType;
	/**
	 * Set only when shareType is 2 or 4, from the "list" argument.
	 */
	private ShareList shareList;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		sourceType = getArguments().getInt("new_friend", 0);
		this.enableTitleDelegate();
		this.initDelegates();
		this.getTitleDelegate().setTitle("我的好友");
		this.getTitleDelegate().setSearchVisible(false);
		this.getTitleDelegate().setLegacyFlag(false);
		// Loading goes through loadHandler on the work looper, while results are posted to
		// actionHandler on the main looper so that view changes happen on the UI thread.
		loadHandler = new LoadHandler(getWorkLooper(), this);
		actionHandler = new ActionHandler(Looper.getMainLooper(), this);

		// init ui
		loadingBar.setVisibility(View.VISIBLE);
		contentView.setVisibility(View.VISIBLE);
		letterView.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		refreshBar.setVisibility(View.GONE);

		flagged = false;
		// Starts the first load for the current pageIndex; handleResultMessage later drops results
		// tagged with any other page.
		requestLoad(pageIndex, true);

		if (!UserVipHelper.isServiceFlag()) {
			DisplayUtils.showServiceUnavailable(getActivity());
		}
		initOverlay();
	}

	/**
	 * For type 1 a KGSong is always created, even when the "song" parcel is missing, so shareSong
	 * is non-null whenever a song share is confirmed.
	 */
	private void initOverlay() {
		Bundle bundle = getArguments();
		if (null != bundle) {
			shareType = bundle.getInt("shareType");
			if (shareType == 1) {
				ShareSong song = bundle.getParcelable("song");
				shareSong = new KGSong("");
				if (null != song) {
					shareSong.setHashValue(song.hashValue);
					shareSong.setDuration(song.duration);
					shareSong.setDisplayName(song.displayName);
					shareSong.setSingerName(song.singerName);
				}
			} else if (shareType == 2 || shareType == 4) {
				shareList = bundle.getParcelable("list");
			}
		}
	}

	@Override
	protected void initLayout() {
		LayoutInflater inflater = getContext().getLayoutInflater();
		// The footer holds the friend count, which stays hidden until showList fills it; passing
		// false to addFooterView makes the footer unselectable.
		View footerView = inflater.inflate(R.layout.playlist_list_foot, null);
		countText = (TextView) footerView.findViewById(R.id.list_size_text);
		countText.setVisibility(View.GONE);
		listView.addFooterView(footerView, null, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-enabled on every resume, so the list is always sorted by letter when it is shown
		// again.
		sortedByLetter = true;
	}

	@Override
	protected void initAdapterView() {
		adapter = new ShareFriendAdapter(this, itemClickListener, null);
	}

	@Override
	protected boolean isMyFriendList() {
		return false;
	}

	@Override
	protected String getEmptyText() {
		return "暂无好友";
	}

	private View.OnClickListener itemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Rows without a tag are ignored; a tagged row is assumed to carry its FollowUser.
			if (v.getTag() != null) {
				FollowUser friend = (FollowUser) v.getTag();
				showShareConfirmDialog(friend);
			}
		}
	};

	private void showShareConfirmDialog(final FollowUser friend) {
		final CommentDialog dialog = new CommentDialog(getContext());
		if (shareType == 1) {
			dialog.setTitle("分享歌曲“" + shareSong.getDisplayName() + "”给" + friend.getNickName() + "?");
		} else if (shareType == 2) {
			dialog.setTitle("分享歌单“" + shareList.getName() + "”给" + friend.getNickName() + "?");
		} else if (shareType == 4) {
			dialog.setTitle("分享专辑“" + shareList.getName() + "”给" + friend.getNickName() + "?");
		}

		// The optional share message is capped at 50 characters.
		dialog.setMaxLength(50);
		dialog.setClickListener(new DialogClickListener() {

			@Override
			public void onPositiveClick() {
				// The text returned by applyBlur becomes the share text; the dialog is not
				// dismissed here because the fragment is replaced right after.
				sendShareToFriend(friend, dialog.applyBlur());
			}

			@Override
			public void onNegativeClick() {
				dialog.dismiss();
			}

			@Override
			public void onOptionClick(DialogOption option) {
			}
		});

		dialog.show();
	}

	private void sendShareToFriend(FollowUser friend, String str) {
		Bundle bundle = new Bundle();
		// The chat target is built from the friend's user id, with this user's image save path and
		// a fixed 0 as the other arguments.
		MsgChatDependInfo chatDependInfo = new MsgChatDependInfo(
				com.zaltatro.common.settings.CommonSettingPrefs.getInstance().getUserImageSavePath(), friend.getUserId(), 0);
		chatDependInfo.myAvatarUrl = UserVipHelper.getUserImage();
		chatDependInfo.targetUserNickName = friend.getNickName();
		chatDependInfo.targetUserAvatarUrl = friend.getPic();
		bundle.putSerializable("chat_depend_info", chatDependInfo);
		if (shareType == 1) {
			BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.SHARE_SONG_TO_FRIEND));
			shareSong.setShareText(str);
			bundle.putParcelable("song", shareSong);
		} else if (shareType == 2) {
			// Playlists and albums also report a KPI entry with the type number, while songs are
			// only traced.
			reportShareKpi(2);
			BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.SHARE_PLAYLIST_TO_FRIEND));
			shareList.setShareText(str);
			bundle.putParcelable("bill", shareList);
		} else if (shareType == 4) {
			reportShareKpi(4);
			BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.SHARE_ALBUM_TO_FRIEND));
			shareList.setShareText(str);
			bundle.putParcelable("album", shareList);
		}
		// ChatFragment tells the payload type apart by its key: "song", "bill" or "album".
		replaceFragment(ChatFragment.class, bundle);
	}

	private void reportShareKpi(int type) {
		KpiEntity entity = new KpiEntity();
		entity.setType(type);
		// The list id is stored in the entity's song id field, and channel 8 is fixed for every
		// report from this screen.
		entity.setSongId(String.valueOf(shareList.getListId()));
		entity.setChannel(8);
		entity.setName(shareList.getName());

		StatisticsDispatcher.dispatch(new SingShareTask(getActivity(), entity));
	}

	@Override
	public void onLoadResult(int type, boolean setcache, boolean isRefresh) {
		// If the version fetch does not return status 1, friendList stays null and the refresh bar
		// is shown. For example, with a cached version of 5, a server version of 6 reloads from
		// the network, while 5 reads the local list.
		long oldVersion = CommonSettingPrefs.getInstance().getFriendListVer();
		FollowVersionApi versionApi = new FollowVersionApi();
		FollowVersionResult version = versionApi.fetchFollowVersion();
		FollowListResult friendList = null;
		if (version.getStatus() == 1) {
			// reload from the network only when the server version differs from the cached one
			if (version.getFriendsVer() != oldVersion) {
				friendList = loadNetworkList(type);
			} else {
				friendList = loadLocalList(type);
			}
		}
		// Waits for the fragment's first start before posting, so the handler never updates views
		// that do not exist yet.
		waitForFragmentFirstStart();

		// The what codes mean 1 for a list with letter index, 2 for an empty list and 3 for a
		// failed load. handleResultMessage relies on these same codes.
		if (friendList != null && friendList.getStatus() == 1) {
			if (friendList.getCount() == 0) {
				Message msg = actionHandler.obtainMessage(2, type, 0);
				msg.sendToTarget();
			} else {
				// The list is converted into FriendListData with a letter index before it is
				// handed to the main looper.
				Message msg = actionHandler.obtainMessage(1, type, 0, buildLetterIndex(friendList.getList()));
				msg.sendToTarget();
			}
		} else {
			Message msg = actionHandler.obtainMessage(3, type, 0);
			msg.sendToTarget();
		}
	}

	@Override
	public void showList(FriendListData data) {
		loadingBar.setVisibility(View.GONE);
		contentView.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
		refreshBar.setVisibility(View.GONE);

		if (data != null) {
			HashMap<String, Integer> indexs = data.getLetterIndex();
			// The letter bar needs at least two index entries; if every friend falls under the
			// same letter there is one entry and the bar stays hidden.
			if (indexs != null && indexs.size() > 1) {
				letterView.setVisibility(View.VISIBLE);
			} else {
				letterView.setVisibility(View.GONE);
			}
		} else {
			letterView.setVisibility(View.GONE);
		}

		adapter.setData(data);
		adapter.notifyDataSetChanged();
		// The count comes from the adapter after it receives the new data; for example, 12 rows
		// give "共12位".
		countText.setText(String.format("共%d位", adapter.getCount()));
		countText.setVisibility(View.VISIBLE);
	}

	@Override
	public void showRefreshBar() {
		loadingBar.setVisibility(View.GONE);
		contentView.setVisibility(View.GONE);
		letterView.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		refreshBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void showEmptyState() {
		loadingBar.setVisibility(View.GONE);
		contentView.setVisibility(View.GONE);
		letterView.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
		refreshBar.setVisibility(View.GONE);
	}

	@Override
	protected void handleResultMessage(Message msg) {
		// arg1 carries the type given to onLoadResult, so a result for a page other than the
		// current pageIndex is discarded without changing any view.
		if (msg.arg1 != pageIndex) {
			return;
		}
		switch (msg.what) {
			case 1:
				showList((FriendListData) msg.obj);
				break;
			case 2:
				showEmptyState();
				break;
			case 3:
				showRefreshBar();
				break;
			// Unknown codes are ignored and leave the current view state as it is.
			default:
				break;
		}
	}
}
