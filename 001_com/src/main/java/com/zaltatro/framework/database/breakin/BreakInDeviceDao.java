/*
 * Stores and loads break-in device models in the break_in_device table through the application's
 * ContentResolver and BreakInDeviceContract.contentUri. Each write stamps the logged-in user id
 * from UserVipHelper, and each read, update and delete filters on it, so a user sees only their
 * own rows. Writers flatten a Model and its Brand into ContentValues one column at a time. Readers
 * turn cursor rows back into Models through cursorToModel (first row only) or cursorToModelList
 * (all rows). The query and delete methods catch exceptions from the resolver call and cursor
 * reading, and report them as null, an empty list or -1.
 */
package com.zaltatro.framework.database.breakin;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.ktv.framework.common.util.CollectionUtils;
import com.tencent.qmethod.pandoraex.monitor.ContactsMonitor;

import java.util.ArrayList;
import java.util.List;

public class BreakInDeviceDao {
    /**
     * Inserts one row for the current user and returns the new row id, or -1 for a null model or a
     * null result URI. model.getBrand() must be non-null, since the brand fields are read without
     * a check. modelVersion and isDelete have no column and are not stored.
     */
    public static long insertModel(BreakInDeviceEntity.Model model) {
        if (model == null) return -1;
        ContentValues content = new ContentValues();
        content.put(BreakInDeviceContract.BreakInDeviceColumns.USER_ID, UserVipHelper.getLoginUserId());
        content.put(BreakInDeviceContract.BreakInDeviceColumns.DEVICE_USING, model.getDeviceUsing());
        content.put(BreakInDeviceContract.BreakInDeviceColumns.BRAND_ID, model.getBrand().getBrandId());
        content.put(BreakInDeviceContract.BreakInDeviceColumns.BRAND_NAME, model.getBrand().getBrandName());
        content.put(BreakInDeviceContract.BreakInDeviceColumns.BRAND_LOGO, model.getBrand().getLogo());
        content.put(BreakInDeviceContract.BreakInDeviceColumns.MODEL_COUNT, model.getBrand().getModelCount());
        content.put(BreakInDeviceContract.BreakInDeviceColumns.MODEL_ID, model.getModelId());
        content.put(BreakInDeviceContract.BreakInDeviceColumns.MODEL_NAME, model.getModelName());
        content.put(BreakInDeviceContract.BreakInDeviceColumns.MODEL_ICON, model.getModelIcon());
        content.put(BreakInDeviceContract.BreakInDeviceColumns.MODEL_BREAK_IN_TIME, model.getBreakInTime());
        content.put(BreakInDeviceContract.BreakInDeviceColumns.MODEL_STAGE_REMAIN_TIME, model.getStageRemainTime());
        content.put(BreakInDeviceContract.BreakInDeviceColumns.MODEL_BREAK_IN_PROGRESS, model.getBreakInProgress());
        content.put(BreakInDeviceContract.BreakInDeviceColumns.MODEL_BREAK_IN_STAGE, model.getBreakInStage());
        content.put(BreakInDeviceContract.BreakInDeviceColumns.MODEL_USER_SELECT_BREAK_IN_STAGE, model.getUserSelectBreakInStage());
        content.put(BreakInDeviceContract.BreakInDeviceColumns.MODEL_USER_SELECT_BREAK_IN_TIME, model.getUserSelectBreakInTime());
        Uri uri = KGCommonApplication.getContext().getContentResolver().insert(BreakInDeviceContract.contentUri, content);
        // ContentUris.parseId reads the last path segment as a number, so if the provider returns
        // a URI ending in /42 the method returns 42.
        return (uri == null) ? -1 : ContentUris.parseId(uri);
    }

    /**
     * Builds one ContentValues per model, with the same columns as insertModel, and passes them to
     * the resolver's bulkInsert in a single call. Returns the count the provider reports, or 0
     * without touching the provider when CollectionUtils.isEmpty(models) holds.
     */
    public static int bulkInsertModels(List<BreakInDeviceEntity.Model> models){
        if (CollectionUtils.isEmpty(models)) return 0;
        ContentValues[] contents = new ContentValues[models.size()];
        for (int i = 0; i < contents.length; i++) {
            BreakInDeviceEntity.Model model = models.get(i);
            contents[i] = new ContentValues();
            contents[i].put(BreakInDeviceContract.BreakInDeviceColumns.USER_ID, UserVipHelper.getLoginUserId());
            contents[i].put(BreakInDeviceContract.BreakInDeviceColumns.DEVICE_USING, model.getDeviceUsing());
            contents[i].put(BreakInDeviceContract.BreakInDeviceColumns.BRAND_ID, model.getBrand().getBrandId());
            contents[i].put(BreakInDeviceContract.BreakInDeviceColumns.BRAND_NAME, model.getBrand().getBrandName());
            contents[i].put(BreakInDeviceContract.BreakInDeviceColumns.BRAND_LOGO, model.getBrand().getLogo());
            contents[i].put(BreakInDeviceContract.BreakInDeviceColumns.MODEL_COUNT, model.getBrand().getModelCount());
            contents[i].put(BreakInDeviceContract.BreakInDeviceColumns.MODEL_ID, model.getModelId());
            contents[i].put(BreakInDeviceContract.BreakInDeviceColumns.MODEL_NAME, model.getModelName());
            contents[i].put(BreakInDeviceContract.BreakInDeviceColumns.MODEL_ICON, model.getModelIcon());
            contents[i].put(BreakInDeviceContract.BreakInDeviceColumns.MODEL_BREAK_IN_TIME, model.getBreakInTime());
            contents[i].put(BreakInDeviceContract.BreakInDeviceColumns.MODEL_STAGE_REMAIN_TIME, model.getStageRemainTime());
            contents[i].put(BreakInDeviceContract.BreakInDeviceColumns.MODEL_BREAK_IN_PROGRESS, model.getBreakInProgress());
            contents[i].put(BreakInDeviceContract.BreakInDeviceColumns.MODEL_BREAK_IN_STAGE, model.getBreakInStage());
            contents[i].put(BreakInDeviceContract.BreakInDeviceColumns.MODEL_USER_SELECT_BREAK_IN_STAGE, model.getUserSelectBreakInStage());
            contents[i].put(BreakInDeviceContract.BreakInDeviceColumns.MODEL_USER_SELECT_BREAK_IN_TIME, model.getUserSelectBreakInTime());
        }
        return KGCommonApplication.getContext().getContentResolver()
                .bulkInsert(BreakInDeviceContract.contentUri, contents);
    }

    /**
     * Rewrites every stored column of the current user's row with this model's id and returns the
     * number of rows the provider reports as updated, or -1 for a null model. Only user_id and
     * model_id select the row, so brand_id is overwritten from the model rather than matched.
     */
    public static int updateModel(BreakInDeviceEntity.Model model) {
        if (model == null) return -1;
        String whereClause = BreakInDeviceContract.BreakInDeviceColumns.USER_ID + " = ? AND "
                + BreakInDeviceContract.BreakInDeviceColumns.MODEL_ID + " = ? ";
        // Both ids are bound as strings to the two placeholders in order; for example user 1001
        // and model 7 give {"1001", "7"}.
        String selectionArgs[] = {String.valueOf(UserVipHelper.getLoginUserId()),String.valueOf(model.getModelId())};
        ContentValues content = new ContentValues();
        content.put(BreakInDeviceContract.BreakInDeviceColumns.DEVICE_USING, model.getDeviceUsing());
        content.put(BreakInDeviceContract.BreakInDeviceColumns.BRAND_ID, model.getBrand().getBrandId());
        content.put(BreakInDeviceContract.BreakInDeviceColumns.BRAND_NAME, model.getBrand().getBrandName());
        content.put(BreakInDeviceContract.BreakInDeviceColumns.BRAND_LOGO, model.getBrand().getLogo());
        content.put(BreakInDeviceContract.BreakInDeviceColumns.MODEL_COUNT, model.getBrand().getModelCount());
        content.put(BreakInDeviceContract.BreakInDeviceColumns.MODEL_ID, model.getModelId());
        content.put(BreakInDeviceContract.BreakInDeviceColumns.MODEL_NAME, model.getModelName());
        content.put(BreakInDeviceContract.BreakInDeviceColumns.MODEL_ICON, model.getModelIcon());
        content.put(BreakInDeviceContract.BreakInDeviceColumns.MODEL_BREAK_IN_TIME, model.getBreakInTime());
        content.put(BreakInDeviceContract.BreakInDeviceColumns.MODEL_STAGE_REMAIN_TIME, model.getStageRemainTime());
        content.put(BreakInDeviceContract.BreakInDeviceColumns.MODEL_BREAK_IN_PROGRESS, model.getBreakInProgress());
        content.put(BreakInDeviceContract.BreakInDeviceColumns.MODEL_BREAK_IN_STAGE, model.getBreakInStage());
        content.put(BreakInDeviceContract.BreakInDeviceColumns.MODEL_USER_SELECT_BREAK_IN_STAGE, model.getUserSelectBreakInStage());
        content.put(BreakInDeviceContract.BreakInDeviceColumns.MODEL_USER_SELECT_BREAK_IN_TIME, model.getUserSelectBreakInTime());
        return KGCommonApplication.getContext().getContentResolver().update(BreakInDeviceContract.contentUri, content, whereClause, selectionArgs);
    }

    /**
     * Looks up the current user's row matching both the model id and the brand id and returns it
     * as a fresh Model, or null when nothing matches or the query fails. The argument must be
     * non-null with a non-null brand, because its ids are read before the try block.
     */
    public static BreakInDeviceEntity.Model queryModel(BreakInDeviceEntity.Model model) {
        String whereClause = BreakInDeviceContract.BreakInDeviceColumns.USER_ID + " = ? AND "
                + BreakInDeviceContract.BreakInDeviceColumns.MODEL_ID + " = ? AND "
                + BreakInDeviceContract.BreakInDeviceColumns.BRAND_ID + " = ? ";
        String selectionArgs[] = {String.valueOf(UserVipHelper.getLoginUserId()), String.valueOf(model.getModelId()), String.valueOf(model.getBrand().getBrandId())};
        // With device_using descending, a row marked in use (1) comes before unused ones if
        // several match, and only element 0 is returned.
        String sortOrder = BreakInDeviceContract.BreakInDeviceColumns.DEVICE_USING + " desc ";
        Cursor cursor = null;
        List<BreakInDeviceEntity.Model> models = new ArrayList<>();
        try {
            cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), BreakInDeviceContract.contentUri, null, whereClause, selectionArgs, sortOrder);
            // If the query or row reading throws, models keeps its initial empty list, so the
            // method still ends by returning null.
            models = cursorToModelList(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return models == null || models.size() == 0 ? null : models.get(0);
    }

    /**
     * Returns every row of the current user, in-use devices first. A failed query leaves the empty
     * list built before the try, so the result is never null.
     */
    public static List<BreakInDeviceEntity.Model> queryAllModels() {
        String whereClause = BreakInDeviceContract.BreakInDeviceColumns.USER_ID + " = ? ";
        String selectionArgs[] = {String.valueOf(UserVipHelper.getLoginUserId())};
        String sortOrder = BreakInDeviceContract.BreakInDeviceColumns.DEVICE_USING + " desc ";
        Cursor cursor = null;
        List<BreakInDeviceEntity.Model> models = new ArrayList<>();
        try {
            cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), BreakInDeviceContract.contentUri, null, whereClause, selectionArgs, sortOrder);
            models = cursorToModelList(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return models;
    }

    /**
     * Returns the current user's device whose device_using column equals 1, or null if none is
     * marked or the query fails. With no sort order, if several rows are marked, the result is
     * whichever row the provider returns first.
     */
    public static BreakInDeviceEntity.Model queryUsingModel() {
        String whereClause = BreakInDeviceContract.BreakInDeviceColumns.USER_ID + " = ? AND "
                + BreakInDeviceContract.BreakInDeviceColumns.DEVICE_USING + " = ? ";
        String selectionArgs[] = {String.valueOf(UserVipHelper.getLoginUserId()), String.valueOf(1)};
        String sortOrder = null;
        Cursor cursor = null;
        BreakInDeviceEntity.Model model = null;
        try {
            cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), BreakInDeviceContract.contentUri, null, whereClause, selectionArgs, sortOrder);
            model = cursorToModel(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return model;
    }

    /**
     * Converts only the first row of the cursor: the loop body ends in break, so it runs at most
     * once and serves as an emptiness check. On an empty cursor isAfterLast is already true after
     * moveToFirst, so the method returns null, as it does for a null cursor.
     */
    private static BreakInDeviceEntity.Model cursorToModel(Cursor cursor) {
        BreakInDeviceEntity.Model model = null;
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                BreakInDeviceEntity.Brand brand = new BreakInDeviceEntity.Brand();
                brand.setBrandId(cursor.getInt(cursor.getColumnIndexOrThrow(BreakInDeviceContract.BreakInDeviceColumns.BRAND_ID)));
                brand.setBrandName(cursor.getString(cursor.getColumnIndexOrThrow(BreakInDeviceContract.BreakInDeviceColumns.BRAND_NAME)));
                brand.setLogo(cursor.getString(cursor.getColumnIndexOrThrow(BreakInDeviceContract.BreakInDeviceColumns.BRAND_LOGO)));
                // model_count is read as a string to match the String type of Brand.modelCount.
                brand.setModelCount(cursor.getString(cursor.getColumnIndexOrThrow(BreakInDeviceContract.BreakInDeviceColumns.MODEL_COUNT)));

                model = new BreakInDeviceEntity.Model(brand);
                model.setDeviceUsing(cursor.getInt(cursor.getColumnIndexOrThrow(BreakInDeviceContract.BreakInDeviceColumns.DEVICE_USING)));
                model.setModelId(cursor.getInt(cursor.getColumnIndexOrThrow(BreakInDeviceContract.BreakInDeviceColumns.MODEL_ID)));
                model.setModelName(cursor.getString(cursor.getColumnIndexOrThrow(BreakInDeviceContract.BreakInDeviceColumns.MODEL_NAME)));
                // Model has no setter for modelIcon, so the public field is assigned directly.
                model.modelIcon = cursor.getString(cursor.getColumnIndexOrThrow(BreakInDeviceContract.BreakInDeviceColumns.MODEL_ICON));
                model.setBreakInTime(cursor.getLong(cursor.getColumnIndexOrThrow(BreakInDeviceContract.BreakInDeviceColumns.MODEL_BREAK_IN_TIME)));
                model.setStageRemainTime(cursor.getLong(cursor.getColumnIndexOrThrow(BreakInDeviceContract.BreakInDeviceColumns.MODEL_STAGE_REMAIN_TIME)));
                model.setBreakInProgress(cursor.getInt(cursor.getColumnIndexOrThrow(BreakInDeviceContract.BreakInDeviceColumns.MODEL_BREAK_IN_PROGRESS)));
                model.setBreakInStage(cursor.getInt(cursor.getColumnIndexOrThrow(BreakInDeviceContract.BreakInDeviceColumns.MODEL_BREAK_IN_STAGE)));
                model.setUserSelectBreakInStage(cursor.getInt(cursor.getColumnIndexOrThrow(BreakInDeviceContract.BreakInDeviceColumns.MODEL_USER_SELECT_BREAK_IN_STAGE)));
                model.setUserSelectBreakInTime(cursor.getLong(cursor.getColumnIndexOrThrow(BreakInDeviceContract.BreakInDeviceColumns.MODEL_USER_SELECT_BREAK_IN_TIME)));
                break;
            }
        }
        return model;
    }

    /**
     * Converts every row of the cursor into a Model with its own Brand, in cursor order; an empty
     * cursor yields an empty list. There is no null check here, so a null cursor throws a
     * NullPointerException, which the calling query methods catch.
     */
    private static List<BreakInDeviceEntity.Model> cursorToModelList(Cursor cursor) {
        List<BreakInDeviceEntity.Model> devices = new ArrayList<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            BreakInDeviceEntity.Brand brand = new BreakInDeviceEntity.Brand();
            brand.setBrandId(cursor.getInt(cursor.getColumnIndexOrThrow(BreakInDeviceContract.BreakInDeviceColumns.BRAND_ID)));
            brand.setBrandName(cursor.getString(cursor.getColumnIndexOrThrow(BreakInDeviceContract.BreakInDeviceColumns.BRAND_NAME)));
            brand.setLogo(cursor.getString(cursor.getColumnIndexOrThrow(BreakInDeviceContract.BreakInDeviceColumns.BRAND_LOGO)));
            // Each row builds a separate Brand, so models of the same brand do not share one Brand
            // instance, though they compare equal by brandId.
            brand.setModelCount(cursor.getString(cursor.getColumnIndexOrThrow(BreakInDeviceContract.BreakInDeviceColumns.MODEL_COUNT)));

            BreakInDeviceEntity.Model model = new BreakInDeviceEntity.Model(brand);
            model.setDeviceUsing(cursor.getInt(cursor.getColumnIndexOrThrow(BreakInDeviceContract.BreakInDeviceColumns.DEVICE_USING)));
            model.setModelId(cursor.getInt(cursor.getColumnIndexOrThrow(BreakInDeviceContract.BreakInDeviceColumns.MODEL_ID)));
            model.setModelName(cursor.getString(cursor.getColumnIndexOrThrow(BreakInDeviceContract.BreakInDeviceColumns.MODEL_NAME)));
            model.modelIcon = cursor.getString(cursor.getColumnIndexOrThrow(BreakInDeviceContract.BreakInDeviceColumns.MODEL_ICON));
            model.setBreakInTime(cursor.getLong(cursor.getColumnIndexOrThrow(BreakInDeviceContract.BreakInDeviceColumns.MODEL_BREAK_IN_TIME)));
            model.setStageRemainTime(cursor.getLong(cursor.getColumnIndexOrThrow(BreakInDeviceContract.BreakInDeviceColumns.MODEL_STAGE_REMAIN_TIME)));
            model.setBreakInProgress(cursor.getInt(cursor.getColumnIndexOrThrow(BreakInDeviceContract.BreakInDeviceColumns.MODEL_BREAK_IN_PROGRESS)));
            model.setBreakInStage(cursor.getInt(cursor.getColumnIndexOrThrow(BreakInDeviceContract.BreakInDeviceColumns.MODEL_BREAK_IN_STAGE)));
            model.setUserSelectBreakInStage(cursor.getInt(cursor.getColumnIndexOrThrow(BreakInDeviceContract.BreakInDeviceColumns.MODEL_USER_SELECT_BREAK_IN_STAGE)));
            model.setUserSelectBreakInTime(cursor.getLong(cursor.getColumnIndexOrThrow(BreakInDeviceContract.BreakInDeviceColumns.MODEL_USER_SELECT_BREAK_IN_TIME)));

            devices.add(model);
            // Advancing after the add is what ends the loop: once the cursor moves past the last
            // row, isAfterLast turns true.
            cursor.moveToNext();
        }
        return devices;
    }

    /**
     * Deletes the current user's rows whose model_id is among the given models' ids and returns
     * the number deleted. Returns -1 for a null or empty list, a first model id of 0, or a delete
     * that throws.
     */
    public static long deleteModels(List<BreakInDeviceEntity.Model> models) {
        if (models == null || models.size() == 0) return -1;
        String id_string = BreakInDeviceContract.BreakInDeviceColumns.USER_ID + " = ? AND " +
                BreakInDeviceContract.BreakInDeviceColumns.MODEL_ID + " in (?";
        // Slot 0 holds the user id and slots 1 to n hold the model ids, matching the placeholder
        // order in the where clause.
        String[] temp_arr = new String[models.size() + 1];
        temp_arr[0] = String.valueOf(UserVipHelper.getLoginUserId());

        // Only the first model's id is tested against 0; when it is 0 the method returns before
        // any delete.
        if (models.get(0).getModelId() != 0) {
            temp_arr[1] = String.valueOf(models.get(0).getModelId());
            // Each further model adds one placeholder. For ids 5, 7 and 9 the clause ends in
            // "model_id in (?, ?, ?)" and the arguments are {userId, "5", "7", "9"}.
            for (int i = 1; i < models.size(); i++) {
                id_string += ", ?";
                temp_arr[i + 1] = String.valueOf(models.get(i).getModelId());
            }
        } else {
            return -1;
        }
        id_string += ")";
        int i = -1;
        try {
            i = KGCommonApplication.getContext().getContentResolver().delete(
                    BreakInDeviceContract.contentUri,
                    id_string, temp_arr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return i;
    }

    /**
     * Deletes every row belonging to the logged-in user and leaves other users' rows in place.
     * Returns the deleted count, or -1 if the delete throws.
     */
    public static long deleteAllModels() {
        String whereClause = BreakInDeviceContract.BreakInDeviceColumns.USER_ID + " = ? ";
        String selectionArgs[] = {String.valueOf(UserVipHelper.getLoginUserId())};
        int i = -1;
        try {
            i = KGCommonApplication.getContext().getContentResolver().delete(
                    BreakInDeviceContract.contentUri,
                    whereClause, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return i;
    }


}
