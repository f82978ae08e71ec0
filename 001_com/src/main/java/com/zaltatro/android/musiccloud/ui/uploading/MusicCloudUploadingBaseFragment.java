/*
 * Declares the hooks an upload-queue fragment must provide so other code can refresh its adapter,
 * its one-key-start banner and its file list.
 */
package com.zaltatro.android.musiccloud.ui.uploading;

import com.zaltatro.android.common.delegate.DelegateFragment;

public abstract class MusicCloudUploadingBaseFragment extends DelegateFragment {
    public abstract void refreshAdapter();

    public abstract void updateOneKeyStart();

    public abstract void reloadFiles(boolean updateUI);
}
