/*
 * Handles "listen part" files, which are KGFile records whose quality type is 21. One method
 * strips such files out of a list. The other finds an existing part file for a song and listen tag
 * in the database, or builds a new one. Either way, the returned file is tagged with the source
 * "listen_part" and status -1.
 */
package com.zaltatro.framework.service.util;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.filemanager.dao.KGFileDao;
import com.zaltatro.common.filemanager.entity.KGFile;

import java.util.Iterator;
import java.util.List;

public class ListenPartFiles {

    /**
     * 去除列表中的试听片段文件
     */
    public static void removeListenPartFiles(List<KGFile> files) {

        // A null or empty list is left as it is.
        if (files == null || files.size() == 0) {
            return;
        }

        try {
            Iterator<KGFile> iter = files.iterator();
            while (iter.hasNext()) {
                // Removal goes through the iterator so the list can change during the loop. Any
                // exception is swallowed, and whatever was removed before it stays removed.
                if (iter.next().getQualityType() == 21) {
                    iter.remove();
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * 更新kgfile的试听段落标识
     *
     * @return 如果数据库不存在改文件就创建一个新文件
     */
    public static KGFile findOrCreateListenFile(String listener_tag, KGMusic music) {
        //当前的listener为空 创建一个已高品质类型为内容的KGFile并返回
        if (TextUtils.isEmpty(listener_tag)) {
            // With no listen tag, the result is a plain high-quality file. It gets no quality type
            // 21 and no listen tag, and this early return also skips the source and status set at
            // the end.
            return music.toKGFile(AudioQuality.QUALITY_HIGH);
        }

        KGFile file = null;

        //从数据库查询是否有当前文件(通过hash和class区分)
        List<KGFile> files = KGFileDao.queryByHashAndClass(music.getHashValue(), 21);
        // A database record matches when its tag equals listener_tag, ignoring case. Only the
        // first match is used.
        if (files != null) {
            for (KGFile f : files) {
                //如果试听端已经存在就替换成新的file
                if (listener_tag.equalsIgnoreCase(f.getListenTag())) {
                    file = f;
                    break;
                }
            }
        }

        //若没有file 就创建file
        if (file == null) {
            //以高品质类型为内容
            file = music.toKGFile(AudioQuality.QUALITY_HIGH);
            //设置为试听段标识
            file.setQualityType(21);

            // A new part file keeps the listen tag so a later lookup with the same tag finds it
            // again.
            file.setListenTag(listener_tag);
        } else {
            //配置文件的音乐名称和歌手
            if (!TextUtils.isEmpty(music.getMusicName())) {
                // An empty name from the music leaves the stored name unchanged. The singer and
                // pay flag are always overwritten, even with empty values.
                file.setMusicName(music.getMusicName());
            }

            file.setSingerName(music.getSingerName());
            file.setNeedPay(music.getPayType() > 0);
        }

        // Both the new file and the reused file end up with this source and status before being
        // returned.
        file.setSource("listen_part");
        file.setStatus(-1);

        return file;
    }
}
