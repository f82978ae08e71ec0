/*
 * Binds one backup-setting row in a RecyclerView and turns taps on its switch into setting
 * changes. bindData shows the bean's text and extra line, sets the switch state and stores the
 * bean as the switch's tag; the click listener reads that tag back and branches on the bean's
 * source. Source 1 flips the value through applyBackupToggle, after a storage-permission request
 * when the fragment has an activity. For sources 2 to 4, a tap while on switches off directly and
 * persists through MusicCloudManager, while a tap while off goes to the AttrActionListener and
 * leaves the bean unchanged.
 */
package com.zaltatro.android.musiccloud.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.widget.KGSlideMenuSkinLayout;
import com.zaltatro.android.musiccloud.AttrChangedEvent;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.musiccloud.bean.AttrBackupBean;
import com.zaltatro.common.permission.GrantAction;
import com.zaltatro.common.permission.KGCommonRational;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.util.List;

public class AttrViewHolder extends KGRecyclerView.ViewHolder<AttrBackupBean> {

    private DelegateFragment mFragment;
    private TextView titleView;
    private KGSlideMenuSkinLayout checkBox;
    private TextView subTitleView;

    /**
     * Receives the off-to-on taps for sources 2 to 4, each with the bean whose switch was tapped;
     * the holder itself changes neither the bean nor the switch in that case.
     */
    public interface AttrActionListener {
        void onSyncRequested(AttrBackupBean bean);

        void onDeleteRequested(AttrBackupBean bean);

        void onUploadRequested(AttrBackupBean bean);
    }

    private AttrActionListener actionListener;

    /**
     * Works only after bindData has run, because the bean comes from the switch's tag and not from
     * a field.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final AttrBackupBean bean = (AttrBackupBean) checkBox.getTag();
            // Captured at tap time and final, so the permission callback below flips from the
            // state the user saw even if it runs later.
            final boolean enable = bean.isEnabled();
            if (bean == null) {
                return;
            }
            // A source outside 1 to 4 changes nothing except the skin refresh at the end.
            switch (bean.getSource()) {
                case 1:
                    // Without a fragment or activity there is nothing to show the permission
                    // rationale on, so the toggle is applied at once.
                    if (mFragment != null && mFragment.getActivity() != null) {
                        KGPermission.with(mFragment.getContext())
                                .runtime()
                                .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                                .rationale(
                                        new KGCommonRational.Builder(mFragment.getActivity())
                                                .setTitleResId(R.string.comm_rational_storage_backup_local_music_to_cloud)
                                                .setContentResId(R.string.comm_rational_storage_save)
                                                .setLocationResId(R.string.comm_rational_permission_location)
                                                .build()
                                )
                                .rationaleDeniedNoticeType(1)
                                .onGranted(new GrantAction() {
                                    @Override
                                    public void onTokenAction(String s, Object o) {
                                        handleGranted(s, (List<String>) o);
                                    }

                                    public void handleGranted(String key, List<String> data) {
                                        applyBackupToggle(bean, enable);
                                    }
                                })
                                .start();
                    } else {
                        applyBackupToggle(bean, enable);
                    }
                    break;
                case 2:
                    // Of the three direct switch-off branches, only this one posts
                    // AttrChangedEvent.
                    if (enable) {
                        bean.setEnabled(false);
                        MusicCloudManager.getInstance().setSettingEnabled(bean.isEnabled());
                        EventBus.getDefault().post(new AttrChangedEvent());
                        checkBox.setChecked(bean.isEnabled());
                    } else {
                        // actionListener is called without a null check in cases 2 to 4, so the
                        // constructor must receive a listener.
                        actionListener.onUploadRequested(bean);
                    }
                    break;
                case 3:
                    if (enable) {
                        bean.setEnabled(false);
                        checkBox.setChecked(false);
                        MusicCloudManager.getInstance().setAutoBackupEnabled(bean.isEnabled());
                    } else {
                        actionListener.onSyncRequested(bean);
                    }
                    break;
                case 4:
                    if (enable) {
                        bean.setEnabled(false);
                        checkBox.setChecked(false);
                        MusicCloudManager.getInstance().setBackupOptionEnabled(bean.isEnabled());
                        // Turning this option off also hides the extra line that bindData may have
                        // shown.
                        subTitleView.setVisibility(View.GONE);
                    } else {
                        actionListener.onDeleteRequested(bean);
                    }
                    break;
            }
            // Runs after every branch, so the switch repaints in its current state.
            checkBox.updateSkin();
        }
    };

    public AttrViewHolder(DelegateFragment mFragment, View itemView, AttrActionListener actionListener) {
        super(itemView);
        this.mFragment = mFragment;
        titleView = (TextView) itemView.findViewById(androidx.media.R.id.title);
        checkBox = (KGSlideMenuSkinLayout) itemView.findViewById(R.id.sub_checkbox);
        // Only the switch reacts to clicks; no listener is set here for the rest of the row.
        checkBox.setOnClickListener(clickListener);

        subTitleView = (TextView) itemView.findViewById(R.id.sub_title);

        this.actionListener = actionListener;
    }

    @Override
    public void bindData(AttrBackupBean attr, int position) {
        super.bindData(attr, position);
        titleView.setText(attr.getText());
        // The extra line is shown only for a non-empty extra; null and "" both hide it.
        subTitleView.setVisibility(!TextUtils.isEmpty(attr.getExtra()) ? View.VISIBLE : View.GONE);
        subTitleView.setText(attr.getExtra());
        checkBox.setChecked(attr.isEnabled());
        checkBox.setSpecialPagePaletteEnable(true);
        checkBox.setVisibility(View.VISIBLE);
        checkBox.updateSkin();
        // Set on every bind, so a recycled holder's switch always points to the bean currently
        // shown.
        checkBox.setTag(attr);
    }

    /**
     * Sets the bean to the opposite of the value captured at tap time (true becomes false) and
     * persists it through setPrimarySettingEnabled. It then notifies subscribers with
     * AttrChangedEvent and updates the switch to match.
     */
    private void applyBackupToggle(AttrBackupBean bean, boolean enable) {
        bean.setEnabled(!enable);
        MusicCloudManager.getInstance().setPrimarySettingEnabled(bean.isEnabled());
        EventBus.getDefault().post(new AttrChangedEvent());
        checkBox.setChecked(bean.isEnabled());
    }
}
