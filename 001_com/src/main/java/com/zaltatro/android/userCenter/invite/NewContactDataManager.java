package com.zaltatro.android.userCenter.invite;

import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.userCenter.FollowListResult;
import com.zaltatro.common.userCenter.FollowUser;
import com.zaltatro.common.userCenter.FollowUtils;
import com.zaltatro.common.userCenter.protocol.UserListApi2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.TextConvertUtils;
import com.zaltatro.framework.database.contact.ContactItem;
import com.zaltatro.framework.database.contact.ContactUtils;
import com.zaltatro.framework.database.contact.LocalContactDao;
import com.zaltatro.framework.database.contact.RegisterUserDao;
import com.zaltatro.framework.database.contact.UserContact;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.ktv.framework.common.util.CollectionUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 通讯录联系人数据管理器
 * 主要用于「邀请通讯录」中的读取通讯录-传输服务器-获取注册用户-获取排序后的联系人四个步骤
 */
public class NewContactDataManager {
	private @RequestStatus
	int status = 0;
	private List<ContactListener> listeners = new ArrayList<>();
	private static final long ONE_DAY_MILLIS = TimeUnit.DAYS.toMillis(1);

	/**
	 * 请求状态：0 默认，1 处理中，2 已上传过数据，3 出错
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface RequestStatus {
	}

	private static class InstanceHolder {
		private static final NewContactDataManager INSTANCE = new NewContactDataManager();
	}

	private NewContactDataManager() {
		init();
	}

	/**
	 * 获取单例
	 *
	 * @return instance
	 */
	public static NewContactDataManager getInstance() {
		return InstanceHolder.INSTANCE;
	}

	private void init() {

	}


	/**
	 * 设置当前状态
	 *
	 * @param status {@link RequestStatus}
	 */
	public void setStatus(@RequestStatus int status) {
		this.status = status;
	}

	/**
	 * 获取当前状态
	 *
	 * @return see {@link RequestStatus}
	 */
	public @RequestStatus
	int getStatus() {
		return status;
	}

	/**
	 * 添加监听器
	 *
	 * @param listener listener
	 */
	public void addListener(ContactListener listener) {
		listeners.add(listener);
	}

	/**
	 * 移除监听器
	 *
	 * @param listener listener
	 */
	public void removeListener(ContactListener listener) {
		listeners.remove(listener);
	}

	/**
	 * 加载通讯录联系人数据
	 * 包括读取联系人，上传服务器以及获取注册用户三个过程
	 */
	public void loadContacts() {
		// Status 2 is only set after a full upload has been recorded, so later calls skip reading,
		// uploading and fetching and just report completion again.
		if (getStatus() == 2) {
			// 表示已加载过数据，直接回调完成状态即可
			notifyListenersDone();
			return;
		}
		if (getStatus() == 1) {
			// 处理中，等待当前流程完成后统一回调监听器
			return;
		}
		setStatus(1);

		Observable.create(new Observable.OnSubscribe<List<UserContact>>() {

			@Override
			public void call(Subscriber<? super List<UserContact>> subscriber) {
				// This returns null when a full upload is already recorded and the next sync time
				// has not passed, so the branch below serves the stored register users with no
				// network work.
				List<ContactItem> loadedContacts = loadLocalContacts();

				// When the address book cannot be read or is empty, cached contacts still let the
				// call succeed with the last stored register users.
				if (isEmpty(loadedContacts)) {
					// 判断本地缓存是否为空
					List<ContactItem> cachedContacts = LocalContactDao.queryAll();
					if (isEmpty(cachedContacts)) {
						// 缓存数据和读取联系人数据都为空，直接返回失败
						subscriber.onError(new ContactSyncException(1, "no contact data"));
					} else {
						// 缓存数据有，直接返回获取到的注册人数
						subscriber.onNext(RegisterUserDao.queryByUserId(UserVipHelper.getLoginUserId()));
						subscriber.onCompleted();
					}
					return;
				}

				// The full-upload flag is kept per logged-in user, so a different account uploads
				// everything again.
				if (!InvitePreferences.getInstance().isFullUpload(UserVipHelper.getLoginUserId())) {
					// 未上传过联系人，直接上传全部联系人
					boolean uploadSuccess = uploadContacts(true, loadedContacts);
					if (uploadSuccess) {
						// The flag is set before the local save, so the next run takes the
						// incremental branch and compares against the contacts saved here.
						InvitePreferences.getInstance().setFullUpload(UserVipHelper.getLoginUserId(), true);
						// 上传成功后，将读取到的联系人存进数据库
						saveContactsLocally(loadedContacts);
						fetchRegisteredContacts(subscriber, loadedContacts);
					} else {
						subscriber.onError(new ContactSyncException(2, "upload contact fail"));
					}
				} else {
					// 非第一次上传联系人
					// 从读取到的联系人中挑出新的联系人
					List<ContactItem> newContacts = filterNewContacts(loadedContacts);
					if (!CollectionUtils.isEmpty(newContacts)) {
						// This counts as a full upload when no loaded contact matched the cache.
						// For example, with 3 cached phones and 5 loaded contacts that are all
						// unseen, 5 == 5 sends fullUpload=true.
						boolean uploadSuccess = uploadContacts(newContacts.size() == loadedContacts.size(), newContacts);
						if (uploadSuccess) {
							// All loaded contacts are saved, not only the new ones, so the cache
							// mirrors the current address book for the next comparison.
							saveContactsLocally(loadedContacts);
							fetchRegisteredContacts(subscriber, loadedContacts);
						} else {
							subscriber.onError(new ContactSyncException(2, "upload contact fail"));
						}
					} else {
						// 没有新增的联系人
						subscriber.onNext(RegisterUserDao.queryByUserId(UserVipHelper.getLoginUserId()));
						subscriber.onCompleted();
					}
				}
			}

		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<List<UserContact>>() {

					// The emitted list is not used here; listeners read the stored data through
					// getSortedContacts or getIndexedContacts.
					@Override
					public void onNext(List<UserContact> contacts) {
					}

					@Override
					public void onCompleted() {
						notifyListenersDone();
					}

					@Override
					public void onError(Throwable e) {
						setStatus(3);
						notifyError(e);
					}

				});
	}

	public void fetchRegisteredContacts(Subscriber<? super List<UserContact>> subscriber, List<ContactItem> loadedContacts) {
		// 获取全部关注
		FollowListResult follows = fetchFollowList();
		// Any follow-list status other than 1 aborts the step before the register request is made.
		if (follows.getStatus() != 1) {
			subscriber.onError(new ContactSyncException(2, "get user follow fail"));
			return;
		}
		// 通过上传联系人信息后，服务器返回当前注册过的用户列表
		ContactRegisterApi.ContactRegisterResult registerResult = new ContactRegisterApi().registerContacts(UserVipHelper.getLoginUserId());
		if (!registerResult.isSuccess()) {
			subscriber.onError(new ContactSyncException(2, "get contact register user fail"));
			return;
		}
		List<UserContact> fetchedRegisters = registerResult.contacts;
		// 标记被关注的联系人
		for (UserContact contact : fetchedRegisters) {
			boolean isFollowed = false;
			for (FollowUser follow : follows.getFollowList()) {
				// User ids are compared by their string forms.
				if (String.valueOf(follow.getUserId()).equals(String.valueOf(contact.getUserId()))) {
					isFollowed = true;
					break;
				}
			}
			if (isFollowed) {
				contact.setFollowed(true);
			} else {
				contact.setFollowed(false);
			}
		}
		// 从本地数据库获取更新之前的注册联系人
		boolean hasNewContacts = false;
		// This must be read before the delete below, because that delete replaces this snapshot.
		List<UserContact> oldRegisterUsers = RegisterUserDao.queryByUserId(UserVipHelper.getLoginUserId());
		// With no stored snapshot, as on the first sync, no contact's new flag is set here.
		// Followed contacts are skipped in the loop and their flag is also left unchanged.
		if (!isEmpty(oldRegisterUsers)) {
			// 判断是否有新用户注册
			for (UserContact contact : fetchedRegisters) {
				if (!contact.isFollowed()) {
					boolean isNew = true;
					for (UserContact userContact : oldRegisterUsers) {
						if (userContact.getUserId() == contact.getUserId()) {
							isNew = false;
							break;
						}
					}
					if (isNew) {
						contact.setNew(true);
						hasNewContacts = true;
					} else {
						contact.setNew(false);
					}
				}
			}
		}
		if (hasNewContacts) {
			// 有新注册联系人
			BackgroundServiceUtil.trackEvent(EasyTraceIds.FOLLOW_STATUS_CHANGED);
		}

		long userId = UserVipHelper.getLoginUserId();
		InvitePreferences prefs = InvitePreferences.getInstance();
		if (!prefs.getUploadState(userId)) {
			prefs.setUploadState(userId, true);
		}
		// 更新本地注册用户数据
		RegisterUserDao.deleteByUserId(userId);
		RegisterUserDao.insert(fetchedRegisters);

		subscriber.onNext(fetchedRegisters);
		subscriber.onCompleted();
	}

	/**
	 * 从本地获取排序后的联系人
	 *
	 * @return see {@link ContactItem}
	 */
	public List<ContactItem> getSortedContacts() {
		List<UserContact> registerUsers = RegisterUserDao.queryByUserId(UserVipHelper.getLoginUserId());
		List<ContactItem> loadedContacts = LocalContactDao.queryAll();
		// 先赋值给新的注册用户，区分出来目前注册用户与所有联系人
		for (UserContact registerUser : registerUsers) {
			for (ContactItem contact : loadedContacts) {
				// Contacts are matched by contact key, and each register user is attached only to
				// the first contact with that key.
				if (registerUser.getContactKey().equals(contact.getContactKey())) {
					contact.setUserContact(registerUser);
					break;
				}
			}
		}

		List<ContactItem> result = new ArrayList<>();
		for (ContactItem contactItem : loadedContacts) {
			// 只显示未关注的注册用户
			indexContact(contactItem);
			// Only unfollowed register users are kept; non-users and followed users are dropped.
			if (contactItem.getUserContact() != null && !contactItem.getUserContact().isFollowed()) {
				result.add(contactItem);
			}
		}
		// 排序：有新用户的置顶，然后按字母顺序
		Collections.sort(result, new Comparator<ContactItem>() {
			@Override
			public int compare(ContactItem lhs, ContactItem rhs) {
				if (lhs.getUserContact() != null && rhs.getUserContact() != null) {
					if (lhs.getUserContact().isNew() && rhs.getUserContact().isNew()) {
						return compareItems(lhs, rhs);
					} else if (lhs.getUserContact().isNew()) {
						// 如果有新用户的，则排最上面
						return -1;
					} else if (rhs.getUserContact().isNew()) {
						return 1;
					} else {
						// 如果都不是新用户
						return compareItems(lhs, rhs);
					}
				}
				// 如果至少有一个是非用户
				if (lhs.getUserContact() != null && lhs.getUserContact().isNew()) {
					return -1;
				}
				if (rhs.getUserContact() != null && rhs.getUserContact().isNew()) {
					return 1;
				}
				return compareItems(lhs, rhs);
			}
		});
		if (!result.isEmpty()) {
			// 标记第一项为为头部
			result.get(0).setHeader(true);
		}

		return result;
	}

	/**
	 * 从本地获取排序后的联系人
	 *
	 * @return see {@link ContactItem}
	 */
	public List<ContactItem> getIndexedContacts() {
		List<UserContact> registerUsers = RegisterUserDao.queryByUserId(UserVipHelper.getLoginUserId());
		List<ContactItem> loadedContacts = LocalContactDao.queryAll();
		// 先赋值给新的注册用户，区分出来目前注册用户与所有联系人
		for (UserContact registerUser : registerUsers) {
			for (ContactItem contact : loadedContacts) {
				if (registerUser.getContactKey().equals(contact.getContactKey())) {
					contact.setUserContact(registerUser);
					break;
				}
			}
		}
		List<ContactItem> newUsers = new ArrayList<>();

		List<ContactItem> nonUsers = new ArrayList<>();
		List<ContactItem> followUsers = new ArrayList<>();
		for (ContactItem contactItem : loadedContacts) {
			indexContact(contactItem);
			if (contactItem.getUserContact() == null) {
				// 非用户
				nonUsers.add(contactItem);
			} else if (contactItem.getUserContact().getUserId() == UserVipHelper.getLoginUserId()) {
				// 忽略当前登录用户
			} else if (contactItem.getUserContact().isFollowed()) {
				// 已关注的
				followUsers.add(contactItem);
			} else {
				// 新的注册用户
				newUsers.add(contactItem);
			}

		}

		// 排序：有新用户的置顶，然后按字母顺序
		Collections.sort(newUsers, new Comparator<ContactItem>() {
			@Override
			public int compare(ContactItem lhs, ContactItem rhs) {
				return compareContacts(lhs, rhs);
			}

			private int compareContacts(ContactItem lhs, ContactItem rhs) {
				// 用户类型都是有一定顺序的
				if (lhs.getUserContact() != null && rhs.getUserContact() != null) {
					if (lhs.getUserContact().isNew() && rhs.getUserContact().isNew()) {
						return compareItems(lhs, rhs);
					} else if (lhs.getUserContact().isNew()) {
						// 如果有新用户的，则排最上面
						return -1;
					} else if (rhs.getUserContact().isNew()) {
						return 1;
					} else {
						// 如果都不是新用户
						return compareItems(lhs, rhs);
					}
				}
				// 如果至少有一个是非用户
				if (lhs.getUserContact() != null && lhs.getUserContact().isNew()) {
					return -1;
				}
				if (rhs.getUserContact() != null && rhs.getUserContact().isNew()) {
					return 1;
				}
				return compareItems(lhs, rhs);
			}
		});
		if (!newUsers.isEmpty()) {
			// 标记第一项为为头部
			newUsers.get(0).setHeader(true);

		}

		Collections.sort(nonUsers, new Comparator<ContactItem>() {
			@Override
			public int compare(ContactItem lhs, ContactItem rhs) {
				return compareContacts(lhs, rhs);
			}

			private int compareContacts(ContactItem lhs, ContactItem rhs) {
				return compareItems(lhs, rhs);
			}
		});

		// Headers are marked on the list after the letter sort, so the first item of each letter
		// run becomes a header.
		markGroupHeaders(nonUsers);

		Collections.sort(nonUsers, new Comparator<ContactItem>() {
			@Override
			public int compare(ContactItem lhs, ContactItem rhs) {
				return compareContacts(lhs, rhs);
			}

			private int compareContacts(ContactItem lhs, ContactItem rhs) {
				return compareItems(lhs, rhs);
			}
		});

		if (!followUsers.isEmpty()) {
			// 标记第一项为为头部
			followUsers.get(0).setHeader(true);

		}

		List<ContactItem> result = new ArrayList<>();

		result.addAll(newUsers);
		result.addAll(nonUsers);
		result.addAll(followUsers);
		return result;
	}

	/**
	 * The index letter is the first pinyin letter in upper case. Anything outside A–Z, or any
	 * exception such as one from an empty name, gives "#".
	 */
	private void indexContact(ContactItem item) {
		try {
			String preciseLetter = TextConvertUtils.toPinyin(item.getDisplayName())
					.substring(0, 1).toUpperCase();
			if (preciseLetter.matches("[A-Z]")) {
				item.setIndexLetter(preciseLetter.toUpperCase());
			} else {
				item.setIndexLetter("#");
			}
		} catch (Exception e) {
			item.setIndexLetter("#");
		}
	}

	/**
	 * 标记分组头部
	 *
	 * @param dataList 字母分组后的数据列表，已按字母排序
	 */
	private void markGroupHeaders(List<ContactItem> dataList) {
		for (int i = 0; i < dataList.size(); i++) {
			int position = getLetterAt(dataList, i);
			// findLetterIndex returns the first position with this letter, so in a list with
			// letters A, A, B only positions 0 and 2 get headers.
			int sectionPosition = findLetterIndex(dataList, position);
			if (i == sectionPosition) {
				// 只有在当前位置与头部的位置一样时才设为头部
				dataList.get(i).setHeader(true);
			}
		}
	}

	/**
	 * 查找首字母为指定字符的第一项位置
	 *
	 * @param sectionIndex 字母的字符值
	 * @return 位置，找不到时为 -1
	 */
	private int findLetterIndex(List<ContactItem> dataList, int sectionIndex) {
		int currentIndex = -1;
		for (int i = 0; i < dataList.size(); i++) {
			char character = dataList.get(i).getIndexLetter().toUpperCase().charAt(0);
			if (character == sectionIndex) {
				currentIndex = i;
				break;
			}
		}
		return currentIndex;
	}

	/**
	 * 获取指定位置联系人的首字母
	 *
	 * @param position 位置
	 * @return 首字母的字符值
	 */
	private int getLetterAt(List<ContactItem> dataList, int position) {
		return dataList.get(position).getIndexLetter().charAt(0);
	}

	/**
	 * "#" items sort after every letter and are equal to each other; letters compare as strings.
	 */
	private int compareItems(ContactItem lhs, ContactItem rhs) {
		if (lhs.getIndexLetter().equals("#") && rhs.getIndexLetter().equals("#")) {
			return 0;
		}
		else if (lhs.getIndexLetter().equals("#")) {
			return 1;
		}
		else if (rhs.getIndexLetter().equals("#")) {
			return -1;
		}
		return lhs.getIndexLetter().compareTo(rhs.getIndexLetter());
	}

	/**
	 * The follow list is fetched with argument 0 and passed to saveFollowList before it is
	 * returned, whatever its status.
	 */
	private FollowListResult fetchFollowList() {
		FollowListResult followList = new UserListApi2().fetchList(0);
		saveFollowList(followList);
		return followList;
	}

	private void saveFollowList(FollowListResult list) {
		if (list == null || list.getFollowList() == null) {
			return;
		}
		boolean isListValid = true;
		// A non-empty list of which no user was stored is treated as invalid, and then the refresh
		// time and version are not stored. An empty list is still treated as valid.
		long matching = FollowUtils.insertFriends(list.getFollowList(), UserVipHelper.getLoginUserId(), 1);
		if (list.getFollowList().size() != 0 && matching <= 0) {
			isListValid = false;
		}

		if (isListValid) {
			CommonSettingPrefs.getInstance().setFollowListRefreshTime(System.currentTimeMillis());
			CommonSettingPrefs.getInstance().setFollowListVer(list.getVersion());
		}
	}

	/**
	 * 挑选出新增的联系人
	 * 通过与本地数据库中的对比得到
	 */
	private static List<ContactItem> filterNewContacts(List<ContactItem> contacts) {
		List<ContactItem> result = new ArrayList<>();
		if (!CollectionUtils.isEmpty(contacts)) {
			List<ContactItem> cachedContacts = LocalContactDao.queryAll();
			if (CollectionUtils.isEmpty(cachedContacts)) {
				// With an empty cache, every loaded contact counts as new, which makes the caller
				// send a full upload.
				return contacts;
			}
			// Contacts are compared only by normalized phone, so entries with the same phone count
			// as one.
			Set<String> cachedContactSet = new HashSet<>();
			for (ContactItem contactItem : cachedContacts) {
				// 归一化电话
				cachedContactSet.add(contactItem.getNormalizedPhone());
			}
			for (ContactItem contactItem : contacts) {
				// 归一化电话
				String phone = contactItem.getNormalizedPhone();
				if (!cachedContactSet.contains(phone)) {
					result.add(contactItem);
				}
			}
		}

		return result;
	}

	private static boolean uploadContacts(boolean fullUpload, List<ContactItem> uploadList) {
		// 上传联系人
		BackgroundServiceUtil.trackEvent(EasyTraceIds.CONTACT_UPLOAD);
		ContactUploader uploader = new ContactUploader();
		ContactUploader.UploadResult uploadResult = uploader.upload(fullUpload, uploadList);
		// A null upload result counts as a failure.
		return uploadResult != null && uploadResult.isSuccess();
	}

	private static void saveContactsLocally(List<ContactItem> contacts) {
		if (DebugLog.enabled) {
			DebugLog.log("new contact data", "hhh " + "保存本地通讯录");
		}

		// 全量保存，先删再插入
		LocalContactDao.deleteAll();
		LocalContactDao.insert(contacts);
	}


	private boolean isEmpty(List items) {
		return items == null || items.isEmpty();
	}

	/**
	 * 获取读取的联系人,但不保存到本地
	 *
	 * @return ContactItem collections
	 */
	private ArrayList<ContactItem> loadLocalContacts() {
		ArrayList<ContactItem> loadContacts = null;

		boolean isFullUpload = InvitePreferences.getInstance()
				.isFullUpload(UserVipHelper.getLoginUserId());
		// The stored value is the earliest time of the next address-book read, not the time of the
		// last one.
		boolean isTime = Calendar.getInstance().getTimeInMillis() > CommonSettingPrefs
				.getInstance().getContactLoadLocalTime();
		if (isFullUpload && !isTime) {
			// 表示不需要刷新本地联系人
			return loadContacts;
		}

		loadContacts = ContactUtils.loadPhoneContacts();
		// The next read time only moves forward when the read returned data, so an empty read is
		// retried on the next call.
		if (!CollectionUtils.isEmpty(loadContacts)) {
			// 读取到数据才更新时间
			// 更新下次从读联系人的时间
			updateNextSyncTime();
		}
		return loadContacts;
	}

	/**
	 * 更新下次同步联系人时间
	 */
	private void updateNextSyncTime() {
		// 为下一次写入做准备
		long nextTime = System.currentTimeMillis() + ONE_DAY_MILLIS;
		CommonSettingPrefs.getInstance().setContactLoadLocalTime(nextTime);
	}

	private void notifyListenersDone() {
		// Without a recorded full upload the status goes back to 0, so the next loadContacts runs
		// the whole flow again instead of short-circuiting.
		if (!InvitePreferences.getInstance().isFullUpload(UserVipHelper.getLoginUserId())) {
			setStatus(0);
		} else {
			setStatus(2);
		}
		if (isEmpty(listeners)) {
			return;
		}
		for (ContactListener listener : listeners) {
			listener.onFinished();
		}
	}

	private void notifyError(Throwable error) {
		setStatus(3);
		if (isEmpty(listeners)) {
			return;
		}
		for (ContactListener listener : listeners) {
			listener.onError(error);
		}
	}

	/**
	 * 通讯录数据加载监听器
	 */
	public interface ContactListener {
		/**
		 * 完成读取通讯录
		 */
		void onFinished();

		/**
		 * 某个阶段出错
		 */
		void onError(Throwable error);
	}

}
