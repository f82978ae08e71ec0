/*
 * Supplies the tag-specific parts for the shared tag-editing base: recommended tag options from
 * RecommendTagsProtocol, the upload through updateProfile with only the tags set, a limit of 6,
 * the header layout, the strings, and per-row grid sizing.
 */
package com.zaltatro.android.musiczone.edit;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.zaltatro.android.musiczone.playlist.RecommendTagsProtocol;
import com.zaltatro.common.useraccount.entity.UpdateUserInfo;
import com.zaltatro.common.useraccount.login.UpdateUserInfoProtocol;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class UserInfoTagsEditFragment extends UserInfoTagEditFragmentBase {
    @Override
    protected void showResultToast(boolean success, String message) {
        ToastUtils.showToast(getContext(), success, message);
    }

    @Override
    protected boolean uploadUserInfo(UpdateUserInfoProtocol protocol, UpdateUserInfo userInfo, String strUserId, String data) {
        // Only the tags field is set on the given userInfo before the profile update, and a
        // response status of 1 is the only value treated as success.
        userInfo.setTags(data);
        UpdateUserInfoProtocol.UpdateResponse response =
                protocol.updateProfile(strUserId, userInfo);
        return response.status == 1;
    }

    @Override
    protected void loadTagOptions(LinkedHashMap<String, ArrayList<String>> tagMap) {
        // The map is cleared first so it holds only the recommended tags. As a LinkedHashMap, it
        // keeps them in the order putAll inserts them.
        tagMap.clear();
        tagMap.putAll(new RecommendTagsProtocol().getRecommendTags());
    }

    @Override
    protected void layoutTagItem(GridView gridView, int position) {
        int margin = getContext().getResources().getDimensionPixelSize(R.dimen.v8_normal_margin);
        // The row width is the screen width minus the normal margin on each side; for example, a
        // 1080 px screen with a 24 px margin gives 1032 px.
        int width = getContext().getResources().getDisplayMetrics().widthPixels - margin * 2;
        // Rows 1–4 get one item height and rows 5–6 get two. Any other position, such as 0, keeps
        // its layout params unchanged.
        if (position >= 1 && position <= 4) {
            // The cast requires the grid's parent to give it MarginLayoutParams; otherwise it
            // throws ClassCastException.
            ViewGroup.MarginLayoutParams params =
                    (ViewGroup.MarginLayoutParams) gridView.getLayoutParams();
            params.width = width;
            params.topMargin =
                    getContext().getResources().getDimensionPixelSize(R.dimen.v8_normal_margin);
            params.height = getContext().getResources().getDimensionPixelSize(
                    R.dimen.v8_user_info_tag_edit_item_height);
            gridView.setLayoutParams(params);
        } else if (position >= 5 && position <= 6) {
            ViewGroup.MarginLayoutParams params =
                    (ViewGroup.MarginLayoutParams) gridView.getLayoutParams();
            params.width = width;
            params.topMargin =
                    getContext().getResources().getDimensionPixelSize(R.dimen.v8_normal_margin);
            params.height = getContext().getResources().getDimensionPixelSize(
                    R.dimen.v8_user_info_tag_edit_item_height) * 2;
            gridView.setLayoutParams(params);
        }
    }

    @Override
    protected int getMaxTagCount() {
        return 6;
    }

    @Override
    protected void onEditTextReady(EditText editText) {
    }

    @Override
    protected int getTagLimit() {
        return 6;
    }

    @Override
    protected int getHeaderLayoutId() {
        return R.layout.user_info_tags_edit_header;
    }

    @Override
    protected String getTitleText() {
        return "个性标签";
    }

    @Override
    protected String getSuccessMessage() {
        return "修改标签成功";
    }

    @Override
    protected String getFailureMessage() {
        return "修改标签失败";
    }
}
