/*
 * Backs the full collector list screen. loadUsers gathers the users the view received
 * (getNetUsers) on an IO thread. If the view has a fake user, it drops the first entry matching
 * the logged-in user and puts the fake user first. It then gives the list to the view's adapter on
 * the main thread. onUserClick opens the user center for the logged-in user's own entry, or
 * otherwise the clicked user's profile, which also records the click.
 */
package com.zaltatro.android.netmusic.bills.special.collect.presenter;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.UserCenterNavigator;
import com.zaltatro.android.netmusic.bills.special.collect.model.SpecialCollectUserModel;
import com.zaltatro.android.netmusic.bills.special.collect.view.SpecialCollectUserView;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.userCenter.PersonalInfo;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;

import java.util.ArrayList;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SpecialCollectUserPresenter {
	private ArrayList<SpecialCollectUserModel> userList;
	private SpecialCollectUserView view;

	public SpecialCollectUserPresenter(SpecialCollectUserView view) {
		this.view = view;
		userList = new ArrayList<SpecialCollectUserModel>();
	}

	public void onUserClick(View view, SpecialCollectUserModel model) {
		// The logged-in user's own entry is recognized by comparing getCollectTime with the
		// current user id; the same value serves as the user id below.
		if (UserVipHelper.hasLoginUser() && (UserVipHelper.getUserId() == model.getCollectTime())) {
			showUserTip();
		} else {
			Bundle bundle = new Bundle();
			PersonalInfo userInfo = new PersonalInfo();
			// The cast keeps only the low 32 bits of the long value.
			userInfo.setUserId((int) model.getCollectTime());
			userInfo.setNickname(model.getNickname());
			userInfo.setAvatarUrl(model.getAvatarUrl());
			bundle.putSerializable("personal_info", userInfo);
			bundle.putInt("source", 0);
			bundle.putString("user_info_source_page", "歌单收藏者");
			NavigationUtils.startNewestUserCenter((AbsFrameworkFragment) SpecialCollectUserPresenter.this.view.getFragment(), bundle);
			// The followed flag is set on the first click, so CLICK_COLLECT_USER is tracked once
			// per model.
			if (!model.isFollowed()) {
				model.setFollowed(true);
				BackgroundServiceUtil.trackTask(new ItemTask(KGCommonApplication
						.getContext(), EasyTraceIds.CLICK_COLLECT_USER));
			}
		}
	}

	public void showUserTip() {
		UserCenterNavigator.openUserCenter(view.getFragment(), "歌单收藏者");
	}

	public void loadUsers() {
		Observable.just(Observable.empty())
		.observeOn(Schedulers.io())
		.map(new Func1<Observable<Object>, ArrayList<SpecialCollectUserModel>>() {
			@Override
			public ArrayList<SpecialCollectUserModel> call(Observable<Object> objectObservable) {
				if (view.getNetUsers() != null) {
					// userList is filled on the IO thread and read by the subscriber on the main
					// thread; addAll appends to whatever it already holds.
					userList.addAll(view.getNetUsers());
				}
				// 如果fakeuser不为空，把自己放到第一位去
				if (view.getFakeUser() != null) {
					// Only the first match is removed and the loop stops, so shifting indexes
					// after remove does not matter.
					for (int i = 0; i < userList.size(); i++) {
						if (userList.get(i).getCollectTime() == UserVipHelper
								.getUserId()) {
							userList.remove(i);
							break;
						}
					}
					userList.add(0, view.getFakeUser());
				}
				return userList;
			}
		}).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ArrayList<SpecialCollectUserModel>>() {
            @Override
            public void call(ArrayList<SpecialCollectUserModel> userModels) {
                // Passes the userList field, the same object emitted as userModels.
                view.getAdapter().setUsers(userList);
                view.getAdapter().notifyDataSetChanged();
            }
        });
	}
}
