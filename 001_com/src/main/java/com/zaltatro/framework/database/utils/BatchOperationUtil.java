package com.zaltatro.framework.database.utils;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs a batch of provider operations through the content resolver. Consecutive operations on
 * the same authority go out as one applyBatch call. A failed batch is logged and gives no
 * results for its operations, so callers that count the results see only what was applied.
 */
public class BatchOperationUtil {

    public static ArrayList<ContentProviderResult> applyBatch(Context context, ArrayList<ContentProviderOperation> operations) {
        ArrayList<ContentProviderResult> results = new ArrayList<>();
        if (context == null || operations == null || operations.isEmpty()) {
            return results;
        }
        int start = 0;
        while (start < operations.size()) {
            String authority = operations.get(start).getUri().getAuthority();
            int end = start + 1;
            while (end < operations.size() && authority.equals(operations.get(end).getUri().getAuthority())) {
                end++;
            }
            try {
                ContentProviderResult[] applied = context.getContentResolver().applyBatch(authority,
                        new ArrayList<>(operations.subList(start, end)));
                results.addAll(Arrays.asList(applied));
            } catch (Exception e) {
                if (DebugLog.isDebug) {
                    e.printStackTrace();
                }
            }
            start = end;
        }
        return results;
    }

    public static ArrayList<ContentProviderResult> applyOperations(Context context, List<ContentProviderOperation> operations) {
        return applyBatch(context, operations == null ? null : new ArrayList<>(operations));
    }

    public static void apply(Context context, List<ContentProviderOperation> operations) {
        applyOperations(context, operations);
    }

    /** Returns the number of rows inserted, 0 when the insert fails. */
    public static int bulkInsert(Context context, Uri uri, ContentValues[] values) {
        if (context == null || values == null || values.length == 0) {
            return 0;
        }
        try {
            return context.getContentResolver().bulkInsert(uri, values);
        } catch (Exception e) {
            if (DebugLog.isDebug) {
                e.printStackTrace();
            }
            return 0;
        }
    }
}
