/*
 * Keeps a local content-provider table of fee status rows in step with fee items; rows are keyed
 * by hash_albumid and read back only for the current user's area code. insertGoods first asks
 * queryHashIds which keys already have rows. It then turns each item into a batched update or
 * delete, or collects it for one bulk insert. queryGoods reads rows back as FeeStatusEntity
 * objects, returns those FeeUtil.isValid accepts and deletes the rest on a background task.
 * getFeeCount and deleteExpiredData measure the table and trim it by update_time; failures are
 * caught, so callers get empty, partial or zero results instead of exceptions.
 */
package com.zaltatro.framework.musicfees.feesmgr.store;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.framework.database.LocalMusicFeeStatusTable;
import com.zaltatro.framework.database.utils.BatchOperationUtil;
import com.zaltatro.framework.musicfees.entity.MusicTransParamEnenty;
import com.zaltatro.framework.musicfees.feesmgr.entity.FeeGoodItem;
import com.zaltatro.framework.musicfees.feesmgr.entity.FeeHashItem;
import com.zaltatro.framework.musicfees.feesmgr.entity.FeeStatusEntity;
import com.zaltatro.framework.musicfees.feesmgr.util.FeeLogger;
import com.zaltatro.framework.musicfees.feesmgr.util.FeeStatusFactory;
import com.zaltatro.framework.musicfees.feesmgr.util.FeeUtil;
import com.tencent.qmethod.pandoraex.monitor.ContactsMonitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 费用状态存储
 */
public class FeeStatusStore {
	public static String unsetCode = "-1";
	public static int unsetIndex = -1;
	public static int unsetPosition = -1;

	/**
	 * Projection for queryGoods: every column that queryGoods copies into a FeeStatusEntity.
	 */
	private static final String[] fullColumns = new String[] { "_id", "fail_process",
			"pay_type", "update_time", "type", "hash_albumid", "privilege", "old_cpy", "area_code",
			"musicpack_advance" };
	/**
	 * Projection for queryHashIds, which needs only the row id and its key.
	 */
	private static final String[] keyColumns = new String[] { "_id",
			"hash_albumid" };

	/**
	 * 查询hash_albumid对应的id
	 */
	private static HashMap<String, Integer> queryHashIds(List<FeeGoodItem> newGoods) {
		// Maps hash_albumid to _id for rows that already exist under the current area code; keys
		// with no row are simply absent.
		HashMap<String, Integer> modelMap = new HashMap<String, Integer>();
		Cursor cursor = null;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("hash_albumid");
			sb.append(" in (");

			int size = newGoods.size();
			// Null items and empty keys add nothing to the IN list; keys are escaped as SQL
			// literals but, unlike in queryGoods, not upper-cased.
			for (int i = 0; i < size; i++) {
				FeeGoodItem newGood = newGoods.get(i);
				if (newGood == null || TextUtils.isEmpty(newGood.getKey()))
					continue;
				sb.append(DatabaseUtils.sqlEscapeString(newGood.getKey()));
				sb.append(",");
			}
			// Drops the comma after the last literal, so keys A and B give "hash_albumid in
			// ('A','B')".
			sb.deleteCharAt(sb.length() - 1);

			sb.append(")");
			sb.append(" and ").append("area_code");
			// Restricts matches to rows stored for the user's current area code, so rows saved
			// under another area are treated as absent.
			sb.append(" =").append(DatabaseUtils.sqlEscapeString(String.valueOf(UserVipHelper.getAreaCode())));
			String selection = sb.toString();
			cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(),
					LocalMusicFeeStatusTable.contentUri, keyColumns, selection, null, null);
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					// If two rows share a key, the later row's _id replaces the earlier one in the
					// map.
					modelMap
							.put(cursor.getString(cursor
											.getColumnIndexOrThrow("hash_albumid")),
									cursor.getInt(cursor
											.getColumnIndexOrThrow("_id")));
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			// 查询失败时返回已读取的结果
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					// 忽略关闭异常
				}
			}
		}
		// An exception inside the try still reaches this line, so the caller gets whatever rows
		// were read before it, possibly none.
		return modelMap;
	}

	/**
	 * 构造生成一条更新数据的Operation
	 */
	public static ContentProviderOperation buildUpdateOperation(int id,
																FeeGoodItem newGood, long updateTime) {
		// Returns null when the item is null or lacks a type or key. area_code is not written, so
		// an updated row keeps the area it was inserted with.
		ContentProviderOperation operation = null;
		if (newGood != null) {
			String type = newGood.getType();
			String hashid = newGood.getKey();
			if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(hashid)) {
				ContentValues mValues = new ContentValues();
				mValues.put("hash_albumid", newGood.getKey());
				mValues.put("type", newGood.getType());
				mValues.put("pay_type", newGood.getPayType());
				mValues.put("fail_process", newGood.getFailProcess());
				mValues.put("privilege", newGood.getPrivilege());
				mValues.put("old_cpy", newGood.getOldCpy());
				mValues.put("update_time", updateTime);
				// A missing trans param is stored as 0 rather than left unset.
				mValues.put("musicpack_advance", newGood.getMusicTransParam() == null ? 0
						: newGood.getMusicTransParam().getMusicPackAdvance());
				operation = ContentProviderOperation
						.newUpdate(LocalMusicFeeStatusTable.contentUri)
						.withSelection("_id" + "=" + id, null).withValues(mValues)
						.build();
			}

		}
		return operation;
	}

	/**
	 * 构造生内删除的operation
	 */
	public static ContentProviderOperation buildDeleteOperation(int id) {
		return ContentProviderOperation.newDelete(LocalMusicFeeStatusTable.contentUri)
				.withSelection("_id" + "=" + id, null).build();
	}

	/**
	 * 插入或更新一条数据
	 */
	public static void insertGood(FeeGoodItem good) {
		ArrayList<FeeGoodItem> goods = new ArrayList<FeeGoodItem>();
		goods.add(good);
		insertGoods(goods);
	}

	/**
	 * 批量插入
	 */
	public static void insertGoods(List<FeeGoodItem> goods) {
		if (goods == null || goods.size() == 0)
			return;
		try {
			long time = System.currentTimeMillis();
			long outterStartTime = System.currentTimeMillis();

			// 已经存在的数据，<hash_albumid, _id>
			HashMap<String, Integer> existsHashMap = queryHashIds(goods);

			if (DebugLog.DEBUG) {
				DebugLog.e("FeeStatus_insertGood_getExistData",
						(System.currentTimeMillis() - time) + ", existData = "
								+ existsHashMap.size());
				time = System.currentTimeMillis();
			}

			// Every row written by this call gets the same timestamp, so deleteExpiredData keeps
			// or removes the whole batch together.
			long updateTime = System.currentTimeMillis();

			ArrayList<FeeGoodItem> needInserts = new ArrayList<FeeGoodItem>();

			ArrayList<ContentProviderOperation> applyOperations = new ArrayList<ContentProviderOperation>();
			int deleteCount = 0;
			int updateCount = 0;
			int insertCount = 0;
			// Existing key with needDelete gives a delete and without it an update. A new key is
			// queued for insert unless needDelete, in which case nothing is written.
			for (FeeGoodItem newGood : goods) {
				if (existsHashMap.containsKey(newGood.getKey())) {
					if (newGood.needDelete()) {
						deleteCount++;
						applyOperations.add(buildDeleteOperation(existsHashMap
								.get(newGood.getKey())));
					} else {
						updateCount++;
						applyOperations.add(buildUpdateOperation(existsHashMap
								.get(newGood.getKey()), newGood, updateTime));
					}
				} else {
					if (!newGood.needDelete()) {
						needInserts.add(newGood);
					}
				}
			}

			if (DebugLog.DEBUG) {
				DebugLog.e("FeeStatus_insertGood_find", "" + (System.currentTimeMillis() - time));
				time = System.currentTimeMillis();
			}

			// Updates and deletes are applied before the inserts, in a single batch call.
			BatchOperationUtil.applyBatch(KGCommonApplication.getContext(), applyOperations);

			if (DebugLog.DEBUG) {
				DebugLog.e("FeeStatus_insertGood_applyBatch",
						(System.currentTimeMillis() - time)
								+ ", applyBatchCount = "
								+ applyOperations.size() + ", updateCount = "
								+ updateCount + ", deleteCount = "
								+ deleteCount);
				time = System.currentTimeMillis();
			}

			if (needInserts.size() != 0) {
				// cvs is sized to needInserts, and items skipped below leave their slot null.
				ContentValues[] cvs = new ContentValues[needInserts.size()];
				for (int i = 0; i < needInserts.size(); i++) {
					FeeGoodItem g = needInserts.get(i);
					if (g == null) {
						continue;
					}
					String type = g.getType();
					String hashid = g.getKey();
					if (TextUtils.isEmpty(type) || TextUtils.isEmpty(hashid)) {
						continue;
					}
					ContentValues mValues = new ContentValues();
					mValues.put("hash_albumid", g.getKey());
					mValues.put("type", g.getType());
					mValues.put("pay_type", g.getPayType());
					mValues.put("fail_process", g.getFailProcess());
					mValues.put("privilege", g.getPrivilege());
					mValues.put("old_cpy", g.getOldCpy());
					// Inserts stamp the current area code, which is what later queries filter on.
					mValues.put("area_code", UserVipHelper.getAreaCode());
					mValues.put("update_time", updateTime);
					mValues.put("musicpack_advance", g.getMusicTransParam() == null ? 0
							: g.getMusicTransParam().getMusicPackAdvance());
					if (DebugLog.DEBUG) {
						DebugLog.e("FeeStatus_insertGood_insert_data", mValues.toString());
					}
					cvs[i] = mValues;
				}
				// insertCount is the count BatchOperationUtil.bulkInsert returns; the code uses it
				// only in the debug log.
				insertCount = BatchOperationUtil.bulkInsert(KGCommonApplication.getContext(),
						LocalMusicFeeStatusTable.contentUri, cvs);
			}

			if (DebugLog.DEBUG) {
				DebugLog.e("FeeStatus_insertGood_bulkInsert",
						(System.currentTimeMillis() - time) + ", needInserts = "
								+ needInserts.size() + ", inserCount = "
								+ insertCount);
				DebugLog.e("FeeStatus_insertGood_counttiem",
						(System.currentTimeMillis() - outterStartTime)
								+ ",size" + goods.size());
			}
		} catch (Exception e) {
			// Any failure ends the call with only a printed stack trace; operations already
			// applied are not undone.
			e.printStackTrace();
		}
	}

	/**
	 * 根据key查询费用信息
	 */
	public static FeeGoodItem queryGood(FeeHashItem key) {
		ArrayList<FeeHashItem> keys = new ArrayList<FeeHashItem>();
		keys.add(key);

		ArrayList<FeeGoodItem> goods = queryGoods(keys);
		if (goods.size() > 0) {
			return goods.get(0);
		}
		return null;
	}

	/**
	 * 批量按hash查询费用信息
	 */
	public static ArrayList<FeeGoodItem> queryGoods(List<FeeHashItem> keys) {
		// Returned even on failure, so callers always receive a list, possibly empty.
		ArrayList<FeeGoodItem> goods = new ArrayList<FeeGoodItem>();
		if (keys == null || keys.size() == 0)
			return goods;

		Cursor cursor = null;
		try {
			// final so the background Runnable below can capture it after this method returns.
			final ArrayList<FeeStatusEntity> invalidList = new ArrayList<FeeStatusEntity>();

			int size = keys.size();

			StringBuilder sb = new StringBuilder();
			sb.append("hash_albumid");
			sb.append(" in (");

			for (int i = 0; i < size; i++) {
				FeeHashItem key = keys.get(i);
				if (key == null || TextUtils.isEmpty(key.getKey())) {
					continue;
				}
				// 加入单引号
				sb.append(DatabaseUtils.sqlEscapeString(key.getKey().toUpperCase()));
				sb.append(",");
			}
			sb.deleteCharAt(sb.length() - 1);
			sb.append(")");
			sb.append(" and ").append("area_code");
			sb.append(" =").append(DatabaseUtils.sqlEscapeString(String.valueOf(UserVipHelper.getAreaCode())));
			String selection = sb.toString();
			cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(),
					LocalMusicFeeStatusTable.contentUri, fullColumns, selection, null, null);
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					// FeeStatusFactory builds the entity from the stored key, and each column is
					// then copied onto it by name.
					FeeStatusEntity good = FeeStatusFactory.create(cursor
							.getString(cursor
									.getColumnIndexOrThrow("hash_albumid")));
					good.setPayType((cursor.getInt(cursor
							.getColumnIndexOrThrow("pay_type"))));
					good.setType(cursor.getString(cursor
							.getColumnIndexOrThrow("type")));
					good.setUpdateTime(cursor.getLong(cursor
							.getColumnIndexOrThrow("update_time")));
					good.setFailProcess(cursor.getInt(cursor
							.getColumnIndexOrThrow("fail_process")));
					good.setPrivilege(cursor.getInt(cursor
							.getColumnIndexOrThrow("privilege")));
					good.setOldCpy(cursor.getInt(cursor.getColumnIndexOrThrow("old_cpy")));

					good.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
					// Only the music pack advance value is kept on the rebuilt trans param object.
					MusicTransParamEnenty musicPackAdvance = new MusicTransParamEnenty();
					musicPackAdvance.setMusicPackAdvance(cursor.getInt(cursor
							.getColumnIndexOrThrow("musicpack_advance")));
					good.setMusicTransParam(musicPackAdvance);

					// Rows failing FeeUtil.isValid on privilege, fail process and type are not
					// returned and are queued for deletion.
					if (FeeUtil.isValid(good.getPrivilege(), good.getFailProcess(), good.getType())) {
						goods.add(good);
					} else {
						invalidList.add(good);
					}
					cursor.moveToNext();
				}

				if (invalidList.size() > 0) {
					// The invalid rows are deleted by id on TaskExecutor, so the caller does not
					// wait for them. A later query may run before the deletion lands.
					TaskExecutor.getInstance().execute(new Runnable() {

						@Override
						public void run() {
							if (DebugLog.DEBUG) {
								FeeLogger.begin("FeeStatus_delete_invalid");
							}
							ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
							for (FeeStatusEntity cur : invalidList) {
								if (DebugLog.DEBUG) {
									DebugLog.e("FeeStatus_delete_invalid", FeeStatusFactory
											.describe(cur));
								}
								operations.add(buildDeleteOperation(cur.getId()));
							}
							BatchOperationUtil.applyBatch(KGCommonApplication.getContext(), operations);
							if (DebugLog.DEBUG) {
								FeeLogger.end("FeeStatus_delete_invalid",
										"delete count = " + operations.size()
												+ "; time ");
							}
						}
					});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return goods;
	}

	/**
	 * 获取费用信息个数
	 */
	public static int getFeeCount() {
		// Stays 0 if the query fails or returns no cursor.
		int count = 0;
		if (DebugLog.DEBUG) {
			FeeLogger.begin("FeeStatus_getFeeCount");
		}
		Cursor cursor = null;
		try {
			StringBuilder sb = new StringBuilder();
			// The selection is a complete SELECT statement sent to the raw-query URI. It is not a
			// WHERE clause.
			sb.append("SELECT count(").append("localmusic_fee_status._id").append(")");
			sb.append(" from ").append("localmusic_fee_status");
			String selection = sb.toString();

			cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(),
					LocalMusicFeeStatusTable.endUri, null, selection, null, null);
			if (cursor != null) {
				cursor.moveToFirst();
				// The count query has one result column, read by position.
				count = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (DebugLog.DEBUG) {
			FeeLogger.end("FeeStatus_getFeeCount", "count = " + count);
		}
		return count;
	}

	/**
	 * 删除最新12000条之外的旧数据
	 */
	public static int deleteExpiredData() {
		// Number of rows the provider reports deleted, or 0 if the delete throws.
		int count = 0;
		if (DebugLog.DEBUG) {
			FeeLogger.begin("FeeStatus_deleteData");
		}
		try {
			count = KGCommonApplication.getContext()
					.getContentResolver()
					.delete( // 删除费用信息库中多余数据
							LocalMusicFeeStatusTable.contentUri,
							"localmusic_fee_status.update_time < ( SELECT localmusic_fee_status.update_time FROM localmusic_fee_status ORDER BY localmusic_fee_status.update_time DESC LIMIT 12000,1 ) ",
							null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (DebugLog.DEBUG) {
			FeeLogger.end("FeeStatus_deleteData", "count = " + count);
		}
		return count;
	}
}
