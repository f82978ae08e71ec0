/*
 * Reads and writes rows of the friends content provider table. Each friend has a row keyed by
 * friend_id, holding a separate name and head URL pair per play mode: mode 1 uses the kan columns,
 * mode 2 the chang columns, and any other mode the ting columns. The insert methods first look the
 * friend up with queryFriend and switch to an update when a row exists, so callers can use them as
 * upserts. Reads go through readFriends, which turns cursor rows into FriendEntity objects for one
 * requested mode. Bulk updates are built as ContentProviderOperations and applied by applyBatch in
 * chunks of batchSize.
 */
package com.zaltatro.common.userinfo.friendstore;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.userCenter.GuestUserInfoEntity;
import com.zaltatro.common.userCenter.PersonalInfo;
import com.zaltatro.common.userCenter.UserCenterUtil;
import com.zaltatro.common.userinfo.database.FriendsContract;
import com.zaltatro.common.userinfo.database.UserInfoRelationContract;
import com.zaltatro.common.userinfo.entity.FriendEntity;
import com.tencent.qmethod.pandoraex.monitor.ContactsMonitor;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 用于处理好友数据存储部分
 */
public class FriendTable {
    /**
     * Maximum number of operations sent to the provider in one applyBatch call; setting it to -1
     * turns off splitting so every operation goes in a single call.
     */
    private static int batchSize = 500;
	
	/**
	 * Upserts one friend for the entity's own play mode. Returns -1 for a null entity, a user id
	 * of "0" or an empty nickname. Returns 1 when an existing row was updated, which is a fixed
	 * marker rather than a row id. Otherwise returns the new row id, or -1 when the provider gives
	 * back no URI.
	 */
	public static long insertFriend(FriendEntity friendEntity) {
	    if(friendEntity == null || "0".equals(friendEntity.getUserId()) || TextUtils.isEmpty(friendEntity.getNickName())) {
	        return -1;
	    }
		int playModeType = friendEntity.getPlayModeType();
		// The lookup uses the same mode as the insert, but it matches on friend_id alone, so any
		// existing row for this id counts as present.
		if(queryFriend(friendEntity.getUserId(), playModeType)!=null) {
			
			updateFriend(friendEntity,friendEntity.getPlayModeType());
			return 1;
		}
		
		ContentValues values = new ContentValues();
		values.put("friend_id", friendEntity.getUserId());
		// Only the current mode's name and head URL columns are written, so a fresh row leaves the
		// other modes' columns unset. For example, mode 2 fills name_chang and headurl_chang.
		switch (playModeType) {
		case 1: {
			values.put("name_kan", friendEntity.getNickName());
			values.put("headurl_kan", friendEntity.getAvatar());
			break;
		}
		case 2: {
			values.put("name_chang", friendEntity.getNickName());
			values.put("headurl_chang", friendEntity.getAvatar());
			break;
		}
		default:
			values.put("name_ting", friendEntity.getNickName());
			values.put("headurl_ting", friendEntity.getAvatar());
			break;
		}

		ContentResolver cr = KGCommonApplication.getContext().getContentResolver();
		Uri uri = cr.insert(FriendsContract.FRIENDS_ENTITY_URI, values);
		return uri != null ? ContentUris.parseId(uri) : -1;
	}

	/**
	 * Same upsert as the entity overload, but built from loose values with an explicit mode.
	 * Unlike that overload, it does not reject a user id of "0".
	 */
	public static long insertFriend(String user_id, String Nickname, String imageUrl, int playModeType) {
		if (TextUtils.isEmpty(user_id) || TextUtils.isEmpty(Nickname)) {
			return -1;
		}
		if(queryFriend(user_id,playModeType)!=null) {
			
			updateFriend(user_id,Nickname,imageUrl,playModeType);
			return 1;
		}
		
		ContentValues values = new ContentValues();
		values.put("friend_id", user_id);
		switch (playModeType) {
		case 1: {
			values.put("name_kan", Nickname);
			values.put("headurl_kan", imageUrl);
			break;
		}
		case 2: {
			values.put("name_chang", Nickname);
			values.put("headurl_chang", imageUrl);
			break;
		}
		default:
			values.put("name_ting", Nickname);
			values.put("headurl_ting", imageUrl);
			break;
		}

		ContentResolver cr = KGCommonApplication.getContext().getContentResolver();
		Uri uri = cr.insert(FriendsContract.FRIENDS_ENTITY_URI, values);
		return uri != null ? ContentUris.parseId(uri) : -1;
	}

    /**
     * Splits the list into rows to update and rows to insert, applies the updates as one batch,
     * and then bulk-inserts the rest. Returns the provider's inserted-row count. It returns -1 for
     * a null or empty list, and also when nothing is left to insert, even if updates were applied.
     */
    public static long insertFriends(ArrayList<FriendEntity> friends) {
        if (friends == null || friends.size() == 0) {
            return -1;
        }
        ArrayList<FriendEntity> insertFriends = new ArrayList<FriendEntity>();
        ArrayList<FriendEntity> updateFriends = new ArrayList<FriendEntity>();
        int size = friends.size();
        for (int i = 0; i < size; i++) {
            // An entry is skipped only when its id is "0" and its nickname is also empty. An entry
            // with just one of the two still goes on to the lookup.
            if ("0".equals(friends.get(i).getUserId()) && TextUtils.isEmpty(friends.get(i).getNickName())) {
                continue;
            }
            // Runs one provider query per entry. A list of n friends therefore costs n lookups
            // before any write happens.
            FriendEntity item = queryFriend(friends.get(i).getUserId(), friends.get(i).getPlayModeType());
            if (item != null) {
                updateFriends.add(friends.get(i));
                continue;
            }
            insertFriends.add(friends.get(i));
        }
        // Updates go first, so the existing rows are refreshed even when the insert step below
        // finds nothing to insert and returns early.
        updateFriends(updateFriends);

        ContentValues[] values = new ContentValues[insertFriends.size()];
        size = insertFriends.size();
        for (int i = 0; i < size; i++) {
            values[i] = new ContentValues();
            values[i].put("friend_id", insertFriends.get(i).getUserId());
            // New rows also carry both pinyin columns, which the single-insert paths do not write.
            values[i].put("pingyin_name", insertFriends.get(i).getPinyinName());
            values[i].put("pingyin_name_simple",
                    insertFriends.get(i).getPinyinNameSimple());

            switch (insertFriends.get(i).getPlayModeType()) {
            case 1: {
                values[i].put("name_kan", insertFriends.get(i).getNickName());
                values[i].put("headurl_kan", insertFriends.get(i).getAvatar());
                break;
            }
            case 2: {
                values[i].put("name_chang", insertFriends.get(i).getNickName());
                values[i].put("headurl_chang", insertFriends.get(i).getAvatar());
                break;
            }
            default:
                values[i].put("name_ting", insertFriends.get(i).getNickName());
                values[i].put("headurl_ting", insertFriends.get(i).getAvatar());
                break;
            }
        }
        // This check comes after the array is built, so an input made only of existing or skipped
        // friends still goes through the update step above.
        if (values.length == 0) {
            return -1;
        }

        ContentResolver cr = KGCommonApplication.getContext().getContentResolver();
        return cr.bulkInsert(FriendsContract.FRIENDS_ENTITY_URI, values);
	}
	
	/**
	 * Fetches friends whose ids are in the set, one row per friend_id, and builds entities for the
	 * given mode. Returns null for a null or empty set.
	 */
	public static List<FriendEntity> queryFriends(Set<Long> playlist_ids,int playModeType) {
		if (playlist_ids == null || playlist_ids.size() == 0) {
			return null;
		}
		String whereArgs = "";
		List<String> argsList = new ArrayList<String>();
		for (Long id : playlist_ids) {
			// Ids equal to 0 get no placeholder. For example, {5, 0, 7} gives the selection
			// "friend_id in (?,?) group by friend_id" with the arguments "5" and "7".
			if (id == 0) {
				continue;
			}
			if (!TextUtils.isEmpty(whereArgs)) {
				whereArgs += ",";
			}
			whereArgs += "?";
			argsList.add(String.valueOf(id));
		}
		// The GROUP BY clause is appended to the selection string, so the provider's SQL collapses
		// duplicate friend_id rows into one.
		String String_sql = "friend_id in (" + whereArgs
				+ ") group by friend_id";
		ContentResolver cr = KGCommonApplication.getContext().getContentResolver();
		Cursor cursor = ContactsMonitor.query(cr, FriendsContract.FRIENDS_ENTITY_URI,
				null, String_sql, argsList.toArray(new String[argsList.size()]), "_id");
		// readFriends closes the cursor and returns an empty list when there are no matches, so
		// only an empty input set gives null.
		return readFriends(cursor,playModeType);
	}

	/**
	 * Returns the first row for this friend_id, ordered by _id, as an entity for the given mode.
	 * Returns null for an empty id or when no row matches.
	 */
	public static FriendEntity queryFriend(String friends_number,int playModeType) {

        if (TextUtils.isEmpty(friends_number)) {
            return null;
        }
		FriendEntity friendEntity = null;
		ContentResolver cr = KGCommonApplication.getContext().getContentResolver();
		Cursor cursor = ContactsMonitor.query(cr, FriendsContract.FRIENDS_ENTITY_URI,
				null, "friend_id =?",
				new String[] { friends_number }, "_id");
		ArrayList<FriendEntity> friendEntities = readFriends(cursor,playModeType);
		
		if(friendEntities!=null&&friendEntities.size()>0) {
			
			friendEntity = friendEntities.get(0);
		}
		
		return friendEntity;
	}

	/**
	 * Updates every row with this friend_id, writing only the non-empty values into the columns of
	 * the given mode. A null or empty name or URL leaves the stored value unchanged.
	 */
	public static void updateFriend(final String friends_number, final String nickname, final String url,
			final int playModeType) {

        if (TextUtils.isEmpty(friends_number)) {
            return;
        }
		ContentValues values = new ContentValues();
		if (!TextUtils.isEmpty(nickname)) {
			switch (playModeType) {
			case 1: {
				values.put("name_kan", nickname);
				break;
			}
			case 2: {
				values.put("name_chang", nickname);
				break;
			}
			default:
				values.put("name_ting", nickname);
				break;
			}
		}

		if (!TextUtils.isEmpty(url)) {
			switch (playModeType) {
			case 1: {
				values.put("headurl_kan", url);
				break;
			}
			case 2: {
				values.put("headurl_chang", url);
				break;
			}
			default:
				values.put("headurl_ting", url);
				break;
			}
		}

		ContentResolver cr = KGCommonApplication.getContext().getContentResolver();
		cr.update(FriendsContract.FRIENDS_ENTITY_URI, values,
				"friend_id =?",
				new String[] { "" + friends_number });
	}

    /**
     * Same partial update as the string overload, but it takes name and avatar from the entity.
     * The passed playModeType, not the entity's own mode, picks the columns.
     */
    public static void updateFriend(final FriendEntity item, final int playModeType) {
        if (item == null) {
            return;
        }
        if (TextUtils.isEmpty(item.getUserId())) {
            return;
        }
        ContentValues values = new ContentValues();
        if (!TextUtils.isEmpty(item.getNickName())) {
            switch (playModeType) {
                case 1: {
                    values.put("name_kan", item.getNickName());
                    break;
                }
                case 2: {
                    values.put("name_chang", item.getNickName());
                    break;
                }
                default:
                    values.put("name_ting", item.getNickName());
                    break;
            }
        }


        if (!TextUtils.isEmpty(item.getAvatar())) {
            switch (playModeType) {
                case 1: {
                    values.put("headurl_kan", item.getAvatar());
                    break;
                }
                case 2: {
                    values.put("headurl_chang", item.getAvatar());
                    break;
                }
                default:
                    values.put("headurl_ting", item.getAvatar());
                    break;
            }

        }

        ContentResolver cr = KGCommonApplication.getContext().getContentResolver();
        cr.update(FriendsContract.FRIENDS_ENTITY_URI, values,
                "friend_id =?",
                new String[] { "" + item.getUserId() });
    }

    /**
     * Copies the guest user's non-empty fields onto the friend row whose friend_id equals the user
     * id. Ids of 0 or below are ignored. Each getter's value goes into the fixed column paired
     * with it below, regardless of any play mode.
     */
    public static void updateFriend(final GuestUserInfoEntity userinfoEntity) {
		if (userinfoEntity == null) {
			return;
		}
		long id = userinfoEntity.getUserId();
		if (id <= 0) {
			return;
		}
		ContentValues values = new ContentValues();

		if (!TextUtils.isEmpty(userinfoEntity.getName())) {
			values.put("name_ting", userinfoEntity.getName());
		}
        if(!TextUtils.isEmpty(userinfoEntity.getBackgroundUrl())) {
            values.put("name_kan", userinfoEntity.getBackgroundUrl());
        }
        if(!TextUtils.isEmpty(userinfoEntity.getHomepageUrl())) {
            values.put("name_chang", userinfoEntity.getHomepageUrl());
        }

		if (!TextUtils.isEmpty(userinfoEntity.getHeadImage())) {
			values.put("headurl_ting", userinfoEntity.getHeadImage());
		}

        if(!TextUtils.isEmpty(userinfoEntity.getSignatureText())) {
            values.put("headurl_kan", userinfoEntity.getSignatureText());
        }
        if(!TextUtils.isEmpty(userinfoEntity.getAvatar())) {
            values.put("headurl_chang", userinfoEntity.getAvatar());
        }

		ContentResolver cr = KGCommonApplication.getContext().getContentResolver();
		cr.update(FriendsContract.FRIENDS_ENTITY_URI, values,
				"friend_id =?",
				new String[] { "" + id });
	}
	
	/**
	 * Builds one update operation per entity and applies them together. Entities that
	 * buildUpdateOperation rejects are dropped from the batch, not reported.
	 */
	public static void updateFriends(ArrayList<FriendEntity> list_obj) {
		if (list_obj == null || list_obj.size() == 0) {
			return;
		}
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		for (FriendEntity fe : list_obj) {
			ContentProviderOperation contentProviderOperation = buildUpdateOperation(fe);
			if (contentProviderOperation != null) {
				operations.add(contentProviderOperation);
			}
		}
		applyBatch(KGCommonApplication.getContext(), operations);
	}

	
	/**
	 * Turns every cursor row into an entity tagged with the requested mode and always closes the
	 * cursor. It never returns null. If a read fails, for example when a column is missing, the
	 * exception is printed and the entities built so far are returned.
	 */
	private static ArrayList<FriendEntity> readFriends(Cursor cursor,int playModeType) {
		ArrayList<FriendEntity> list = new ArrayList<FriendEntity>();
		try {
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					// All name and head URL columns for every mode are copied, so the entity keeps
					// the other modes' values as well as the requested one.
					FriendEntity fentity = FriendEntity.createEmpty();
					fentity.setPlayModeType(playModeType);
					fentity.setUserId(cursor.getString(cursor.getColumnIndexOrThrow("friend_id")));
					fentity.setHeadUrlTing(cursor.getString(cursor.getColumnIndexOrThrow("headurl_ting")));
					fentity.setHeadUrlKan(cursor.getString(cursor.getColumnIndexOrThrow("headurl_kan")));
					fentity.setHeadUrlChang(cursor.getString(cursor.getColumnIndexOrThrow("headurl_chang")));
					fentity.setHeadUrlWan(cursor.getString(cursor.getColumnIndexOrThrow("headurl_wan")));
					fentity.setNameTing(cursor.getString(cursor.getColumnIndexOrThrow("name_ting")));
					fentity.setNameKan(cursor.getString(cursor.getColumnIndexOrThrow("name_kan")));
					fentity.setNameChang(cursor.getString(cursor.getColumnIndexOrThrow("name_chang")));
					fentity.setNameWan(cursor.getString(cursor.getColumnIndexOrThrow("name_wan")));
					// These two calls come after the mode and all columns are set, so the generic
					// nickname and avatar are filled from that state.
					fentity.setNickName(fentity.getModeNickname());
					fentity.setAvatar(fentity.getModeHeadUrl());
					list.add(fentity);
					cursor.moveToNext();
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

    /**
     * Returns an update operation for rows matching the entity's friend_id. Returns null when the
     * id is "0" or the nickname is empty. Because of that check, the mode's name column is always
     * part of the update, and avatar and pinyin values are added only when non-empty.
     */
    public static ContentProviderOperation buildUpdateOperation(FriendEntity friendEntity) {
        String where = "friend_id" + " =? ";
        String selectionArgs[] = new String[] { friendEntity.getUserId() };

        if ("0".equals(friendEntity.getUserId()) || TextUtils.isEmpty(friendEntity.getNickName())) {
            return null;
        }

        // The argument is only an initial capacity hint; up to four values may be added.
        ContentValues values = new ContentValues(1);
        if (!TextUtils.isEmpty(friendEntity.getNickName())) {
            int playModeType = friendEntity.getPlayModeType();
            switch (playModeType) {
                case 1: {
                    values.put("name_kan", friendEntity.getNickName());
                    break;
                }
                case 2: {
                    values.put("name_chang", friendEntity.getNickName());
                    break;
                }
                default:
                    values.put("name_ting", friendEntity.getNickName());
                    break;
            }
        }

        if (!TextUtils.isEmpty(friendEntity.getPinyinNameSimple())) {
            values.put("pingyin_name_simple", friendEntity.getPinyinNameSimple());
        }

        if (!TextUtils.isEmpty(friendEntity.getPinyinName())) {
            values.put("pingyin_name", friendEntity.getPinyinName());
        }

        if (!TextUtils.isEmpty(friendEntity.getAvatar())) {
            int playModeType = friendEntity.getPlayModeType();
            switch (playModeType) {
                case 1: {
                    values.put("headurl_kan", friendEntity.getAvatar());
                    break;
                }
                case 2: {
                    values.put("headurl_chang", friendEntity.getAvatar());
                    break;
                }
                default:
                    values.put("headurl_ting", friendEntity.getAvatar());
                    break;
            }
        }
        if (TextUtils.isEmpty(values.toString())) {
            return null;
        }

        return ContentProviderOperation.newUpdate(FriendsContract.FRIENDS_ENTITY_URI).withValues(values)
                .withSelection(where, selectionArgs).build();
    }

    /**
     * Applies the operations against the friends provider's authority. When there are more than
     * batchSize of them, it splits them into consecutive chunks. For example, 1200 operations with
     * batchSize 500 give batchNumber 3, with chunks covering indices 0-499, 500-999 and 1000-1199.
     * Any exception is printed and stops the remaining chunks, but chunks already applied stay
     * applied.
     */
    public static void applyBatch(Context context, ArrayList<ContentProviderOperation> operations) {
		try {
			if (operations != null && operations.size() > 0) {
				if (operations.size() > batchSize && batchSize != -1) {
					int realNumberUpdate;
					ArrayList<ContentProviderOperation> operations_bulk;
					// The integer division plus one yields one extra chunk that takes the
					// remainder.
					int batchNumber = operations.size() / batchSize + 1;
					int operationSize = operations.size();
					for (int i = 0; i < batchNumber; i++) {
						operations_bulk = new ArrayList<ContentProviderOperation>();
						realNumberUpdate = batchSize;
						if (batchNumber == i + 1) {// 最后一批
							// The last chunk takes whatever is left after the full chunks, which
							// is 1200 - 500 * 2 = 200 in the example above.
							realNumberUpdate = operationSize
									- batchSize * (batchNumber - 1);
						}
						for (int j = batchSize * i; j < batchSize * i
								+ realNumberUpdate; j++) {
							operations_bulk.add(operations.get(j));
						}
						context.getContentResolver().applyBatch(
								FriendsContract.FRIENDS_ENTITY_URI
										.getAuthority(), operations_bulk);
					}
				} else {
					context.getContentResolver().applyBatch(
							FriendsContract.FRIENDS_ENTITY_URI.getAuthority(),
							operations);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * @param userid
	 *            用户ID
	 * @return pos:0 name_kan、pos:1 name_chang、pos:2 name_ting;查询失败返回 null
	 */
    public static String[] queryFriendNames(String userid,int playModeType) {
        String friendNames[] = null;
        if (TextUtils.isEmpty(userid)) {
            return friendNames;
        }
		final String[] columns = new String[] {
				"name_kan",
				"name_chang",
				"name_ting" };

		Cursor c = null;
		try {
			// The query returns only the three name columns, in the order that the result array
			// follows.
			c = ContactsMonitor.query(KGCommonApplication.getContext()
							.getContentResolver(),
							FriendsContract.FRIENDS_ENTITY_URI,
							columns,
							"friend_id"
									+ " =?", new String[] { userid },
									"_id");

			// With no matching row, or a null cursor, the getString call below throws. The catch
			// then turns that case into a null result instead of an exception.
			c.moveToFirst();
			friendNames = new String[columns.length];
			for (int i = 0, length = columns.length; i < length; i++) {
				friendNames[i] = c.getString(c.getColumnIndexOrThrow(columns[i]));
			}
		} catch (Exception e) {
			e.printStackTrace();
			friendNames = null;
		} finally {
			try {
				if (c != null)
					c.close();
			} catch (Exception e) {
				e.printStackTrace();
				// A failure while closing also discards names that were already read, so callers
				// get either all three names or null.
				friendNames = null;
			}
			c = null;
		}

		return friendNames;
	}
	
	/**
	 * The gender stored for the user in userinfo_relation; 2 (the column default) when no row is found.
	 */
	public static int queryGender(String userid) {
		// This default is returned for an empty id, a missing row, or a failed query.
		int gender = 2;
		if (TextUtils.isEmpty(userid)) {
			return gender;
		}
		Cursor c = null;
		try {
			c = KGCommonApplication.getContext().getContentResolver().query(UserInfoRelationContract.RELATION_ENTITY_URI,
					new String[] { "gender" }, "user_id =?", new String[] { userid }, null);
			if (c != null && c.moveToFirst()) {
				// Index 0 is safe because the projection asks for the single gender column.
				gender = c.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return gender;
	}

	/**
	 * @param playModeType
	 *            为空时返回 2,否则交由 UserCenterUtil 解析
	 */
	public static int getModeType(final String playModeType) {
		if (TextUtils.isEmpty(playModeType)) {
			return 2;
		}
		return UserCenterUtil.getModeType(playModeType);
	}

	/**
	 * Pushes a personal profile onto the friend row whose friend_id equals the user id. This
	 * happens only when the sync flag is 1 and the id is positive. For user type 1, the ting name
	 * and head URL are left untouched, while the kan and chang values are always copied when
	 * non-empty.
	 */
	public static void updateFriend(PersonalInfo userInfo) {
		if (userInfo==null||userInfo.getSyncFlag()!=1||userInfo.getUserId() <= 0) {
			return;
		}
		ContentValues values = new ContentValues();

		if (userInfo.getUserType()!=1) {
			if (!TextUtils.isEmpty(userInfo.getPic())) {
				values.put("headurl_ting", userInfo.getPic());
			}
			if (!TextUtils.isEmpty(userInfo.getNickName())) {
				values.put("name_ting", userInfo.getNickName());
			}
		}

		if (!TextUtils.isEmpty(userInfo.getFxPic())) {
			values.put("headurl_kan", userInfo.getFxPic());
		}
		
		if (!TextUtils.isEmpty(userInfo.getFxNickName())) {
			values.put("name_kan", userInfo.getFxNickName());
		}

		if (!TextUtils.isEmpty(userInfo.getKtvPic())) {
			values.put("headurl_chang", userInfo.getKtvPic());
		}
		if (!TextUtils.isEmpty(userInfo.getKtvNickName())) {
			values.put("name_chang", userInfo.getKtvNickName());
		}
		
        // The provider update is skipped when no field had a value, so the row is not touched.
        if (values.size() > 0) {
			ContentResolver cr = KGCommonApplication.getContext().getContentResolver();
			cr.update(FriendsContract.FRIENDS_ENTITY_URI, values, "friend_id =?",new String[] { "" + userInfo.getUserId() });
		}

		// This runs whenever the entry checks pass, even when no friend column was updated.
		UserCenterUtil.updateUserInfo(userInfo.getUserId(), userInfo.getExtraInfo());

	}
	
	
}
