/*
 * Operations a ringtone module supplies: building and fetching PackRingtone lists, moving or
 * removing entries by position, and clearing a cache.
 */
package com.zaltatro.common.module.ringtone;

import android.content.Context;
import android.net.Uri;

import com.zaltatro.common.module.ringtone.model.PackRingtone;

import java.util.List;

public interface RingtoneProvider {
    List<PackRingtone> buildRingtones(Context context, Uri uri, Uri srcUri, Uri targetUri, List<PackRingtone> list);

    void clearCache();

    List<PackRingtone> getRingtones(Context context);

    void moveRingtone(int fromPos, int toPos);

    void removeRingtone(int pos);
}
