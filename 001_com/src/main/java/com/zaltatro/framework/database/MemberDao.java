package com.zaltatro.framework.database;

import android.database.Cursor;

import com.zaltatro.android.kuqun.kuqunchat.entities.KuQunMember;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.msgcenter.store.KuqunMemberTable;
import com.zaltatro.common.utils.CursorUtils;

/**
 * Reads kuqun group members from the local kuqun_member table (one row per group and member id).
 */
public class MemberDao {

    private static final String MEMBER_WHERE = "groupid = ? AND memberid = ?";

    /** The member's row in the group, or null when there is none or the query fails. */
    public static KuQunMember findMember(long memberId, int groupId) {
        Cursor cursor = null;
        try {
            cursor = KGCommonApplication.getContext().getContentResolver().query(
                    KuqunMemberTable.contentUri, new String[]{"nickname"}, MEMBER_WHERE,
                    new String[]{String.valueOf(groupId), String.valueOf(memberId)}, null);
            if (cursor != null && cursor.moveToFirst()) {
                return new KuQunMember(cursor.getString(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CursorUtils.closeQuietly(cursor);
        }
        return null;
    }
}
