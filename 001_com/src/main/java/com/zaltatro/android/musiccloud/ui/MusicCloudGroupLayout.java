/*
 * Draws the header bar for one music cloud list group, either the backed-up group (groupType 1) or
 * the other group, and turns its edit and upload-all buttons into listener calls. bindGroup sets
 * the title, file count, arrow, bottom line, top spacing and which controls show. It uses the
 * group info, the edit flag and state given earlier through setGroupType, setFloatView and
 * setUnBackupGroupExpand, so those setters must be called before bindGroup. onFinishInflate finds
 * the child views, so the bar must be inflated from a layout before any binding.
 */
package com.zaltatro.android.musiccloud.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.common.widget.SkinDownLinearLayout;
import com.zaltatro.android.musiccloud.adapter.MusicCloudMainAdapter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.viper.R;

/**
 * 分类列表组
 */
public class MusicCloudGroupLayout extends SkinDownLinearLayout implements View.OnClickListener {

    private TextView titleView;
    private TextView countView;
    private ImageView arrowView;
    private ImageView editModeImage;        // "编辑"图标
    private ImageView editModeFinishImage;        // "完成"图标
    private View bottomLine;
    private View editModeButton;
    private View uploadAllLayout;           // 全部上传
    private View adjustView;

    // 间距
    private View topSpaceView1;
    private View topSpaceBoldView;
    private View topSpaceView2;

    /**
     * 1 selects the backed-up group; bindGroup and setSpaceState treat every other value as the
     * other group.
     */
    private int groupType;                  // 已备份or未备份
    private int cornerRadius;

    private boolean unBackupExpand = false;// 未备份组展开状态
    private boolean inEditMode;             // 是否在编辑状态
    /**
     * Starts true, which keeps the bold top space hidden until setFloatView(false) is called.
     */
    private boolean floatViewVisible = true; // 浮层是否显示
    private boolean autoSetSubBg;           // 是否铺上皮肤背景（悬浮组）

    private OnAllUploadBtnClickListener allUploadListener;
    private OnEditModeBtnClickListener editModeListener;

    public MusicCloudGroupLayout(Context context) {
        super(context);
        cornerRadius = DeviceUtils.dpToPx(context, 11.0F);
    }

    public MusicCloudGroupLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        cornerRadius = DeviceUtils.dpToPx(context, 11.0F);
    }

    public void setOnAllUploadBtnClickListener(OnAllUploadBtnClickListener listener) {
        this.allUploadListener = listener;
    }

    public void setOnEditModeBtnClickListener(OnEditModeBtnClickListener listener) {
        this.editModeListener = listener;
    }

    /**
     * A group bar that floats over the list takes the skin's wallpaper slice as its background;
     * the group rows inside the list stay transparent.
     */
    public void setAutoSetSubBg(boolean auto) {
        this.autoSetSubBg = auto;
        if (auto) {
            applySkin();
        } else {
            release();
        }
    }

    @Override
    public void applySkin() {
        // A bar without the auto background ignores skin changes, so its background stays as it
        // was.
        if (autoSetSubBg) {
            super.applySkin();
        }
    }

    public void setFloatView(boolean visible) {
        this.floatViewVisible = visible;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        titleView = (TextView) findViewById(R.id.kg_music_cloud_group_title);
        arrowView = (ImageView) findViewById(R.id.kg_music_cloud_group_arrow);
        bottomLine = findViewById(R.id.bottom_line_view);

        editModeImage = (ImageView) findViewById(R.id.kg_music_cloud_edit_mode_img);
        editModeFinishImage = (ImageView) findViewById(R.id.kg_music_cloud_edit_mode_finish);
        editModeButton = findViewById(R.id.kg_music_cloud_editmode_btn_view);
        uploadAllLayout = findViewById(R.id.kg_music_cloud_group_upload_all_layout);
        adjustView = findViewById(R.id.kg_music_cloud_group_edit_mode_adjust_view);
        countView = (TextView) findViewById(R.id.kg_music_cloud_group_count);

        topSpaceView1 = findViewById(R.id.top_space_view1);
        topSpaceBoldView = findViewById(R.id.top_space_bold_view);
        topSpaceView2 = findViewById(R.id.top_space_view2);

        // Both buttons share onClick, which tells them apart by view id.
        editModeButton.setOnClickListener(this);
        uploadAllLayout.setOnClickListener(this);
    }

    public void setGroupType(int type) {
        this.groupType = type;
    }

    public void bindGroup(MusicCloudMainAdapter.GroupInfo group, boolean inEditMode) {
        this.inEditMode = inEditMode;

        int count = group.getFileCount();
        String title;

        // Upload-all is offered only on the group that is not backed up, and only outside edit
        // mode.
        if (groupType == 1) {
            title = "\u4e91\u76d8\u5df2\u5907\u4efd";
            uploadAllLayout.setVisibility(GONE);
        } else {
            title = "\u672c\u5730\u53ef\u5907\u4efd";
            if (!inEditMode) {
                uploadAllLayout.setVisibility(VISIBLE);
            } else {
                uploadAllLayout.setVisibility(GONE);
            }
        }
        if (DebugLog.isEnabled()) {
            DebugLog.log("wwhGroup", "isExpand:" + group.expanded + " ** groupType:" + groupType + " ** title:" + title);
        }

        setTitleAndCount(title, String.valueOf(count));
        // Gets the expanded flag: expanded turns the arrow -90 degrees and shows the bottom line;
        // collapsed keeps 0 degrees and hides the line.
        setCollapsed(group.expanded);
        setSpaceState(group.expanded);


        // 编辑 / 完成
        if (inEditMode) {
            editModeImage.setVisibility(GONE);
            editModeFinishImage.setVisibility(VISIBLE);
        } else {
            editModeImage.setVisibility(VISIBLE);
            editModeFinishImage.setVisibility(GONE);
        }
        editModeButton.setVisibility(VISIBLE);
        // An empty group hides both the edit button and upload-all, overriding the choices above;
        // for example, a group that is not backed up, with count 0 and outside edit mode, ends
        // with neither shown.
        if (count == 0) {
            editModeButton.setVisibility(GONE);
            uploadAllLayout.setVisibility(GONE);
        }
    }

    /**
     * 设置分组内间距
     */
    private void setSpaceState(boolean isGroupExpand) {
        // The bold space shows only for the backed-up group, outside edit mode, with no float view
        // shown and the other group collapsed; topSpaceView2 is never changed here.
        if (inEditMode) {
            topSpaceView1.setVisibility(GONE);
            topSpaceBoldView.setVisibility(GONE);
        } else {
            if (groupType == 1 && !floatViewVisible && !unBackupExpand) {
                topSpaceBoldView.setVisibility(VISIBLE);
            } else {
                topSpaceView1.setVisibility(GONE);
                topSpaceBoldView.setVisibility(GONE);
            }
        }
    }

    public void setTitleAndCount(String title, String count) {
        titleView.setText(title);
        titleView.setContentDescription(title);
        countView.setText(count);
    }

    public void setCollapsed(boolean isExpand) {
        float rotation = isExpand ? -90.0F : 0.0F;
        arrowView.setRotation(rotation);
        setBottomLineView(isExpand);
    }

    public void setBottomLineView(boolean visible) {
        // bottomLine is null-checked, unlike the other children, so a layout without
        // bottom_line_view still binds.
        if (bottomLine != null) {
            bottomLine.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public void setAdjustViewVisibility(int visibility) {
        adjustView.setVisibility(visibility);
    }

    public void setUnBackupGroupExpand(boolean isExpand) {
        this.unBackupExpand = isExpand;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.kg_music_cloud_editmode_btn_view) {
            if (editModeListener != null) {
                // Passes the mode from the last bindGroup, so the listener decides whether to
                // enter or leave edit mode; this view does not change inEditMode itself.
                editModeListener.onEditModeClicked(inEditMode, groupType);
            }

        } else if (id == R.id.kg_music_cloud_group_upload_all_layout) {
            if (allUploadListener != null) {
                allUploadListener.onUploadAllClicked();
            }
        }
    }

    public interface OnAllUploadBtnClickListener {
        void onUploadAllClicked();
    }

    public interface OnEditModeBtnClickListener {
        void onEditModeClicked(boolean inEditMode, int groupType);
    }
}
