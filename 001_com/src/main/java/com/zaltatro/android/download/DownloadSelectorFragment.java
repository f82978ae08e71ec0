package com.zaltatro.android.download;

/**
 * A download page whose edit mode deletes by list position: the edit-mode delegates hand it the
 * selected positions when the user confirms the delete.
 */
public interface DownloadSelectorFragment {

    void deleteSelected(int[] positions);
}
