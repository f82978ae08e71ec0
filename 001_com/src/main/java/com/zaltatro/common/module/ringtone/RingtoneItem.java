/*
 * Read-only view of a ringtone file: its id, names, path, size and KGFile form.
 */
package com.zaltatro.common.module.ringtone;

import com.zaltatro.common.filemanager.entity.KGFile;

public interface RingtoneItem {
    KGFile getKGFile();

    long getId();

    String getName();

    String getPath();

    long getSize();

    String getTitle();
}
