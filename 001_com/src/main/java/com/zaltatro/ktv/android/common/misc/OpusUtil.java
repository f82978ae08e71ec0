/*
 * Converts opus providers into KtvGenericOpus objects by copying the author's head URL, id and
 * name along with the opus hash, id and name. toGenericOpusList converts a window of at most 20
 * entries starting at a given index and skips entries that toGenericOpus rejects.
 */
package com.zaltatro.ktv.android.common.misc;

import com.zaltatro.ktv.android.song.entity.KtvGenericOpus;
import com.zaltatro.ktv.android.song.entity.KtvOpusProvider;

import java.util.ArrayList;
import java.util.List;

public class OpusUtil {

    public static List<KtvGenericOpus> toGenericOpusList(List<? extends KtvOpusProvider> sourceList, int includeStartIndex){
        List<KtvGenericOpus> result = new ArrayList<KtvGenericOpus>();
        // A negative start, a null list or a start at or past the end gives an empty list, which
        // keeps subList from throwing.
        if(includeStartIndex < 0 || sourceList == null || sourceList.size() <= includeStartIndex){
            return result;
        }
        // subList is a view of the source, so the source must not be structurally changed while
        // the loop runs.
        List<? extends KtvOpusProvider> target = sourceList.subList(includeStartIndex,sourceList.size());
        if(target == null || target.size() <= 0){
            return result;
        }
        int siz = target.size();
        // At most 20 are converted. Example: 30 items from index 5 leaves 25, and only items 5 to
        // 24 are converted.
        if(siz > 20){
            siz = 20;
        }
        for(int i = 0;i < siz;i++){
            KtvGenericOpus genericOpus = toGenericOpus(target.get(i));
            if(genericOpus != null){
                result.add(genericOpus);
            }
        }
        return result;
    }


    public static KtvGenericOpus toGenericOpus(KtvOpusProvider source){
        // Null sources and ids of 0 or below give null, so the list result can hold fewer than 20
        // items even when more were available.
        if(source == null || source.getKtvOpusId() <= 0 ){
            return null;
        }
        KtvGenericOpus result = new KtvGenericOpus();
        result.setAuthorHeadUrl(source.getKtvOpusAuthorHeadUrl());
        result.setAuthorId(source.getKtvOpusAuthorId());
        result.setAuthorName(source.getKtvOpusAuthorName());
        result.setHash(source.getKtvOpusHash());
        result.setOpusId(source.getKtvOpusId());
        result.setOpusName(source.getKtvOpusName());
        return result;
    }

}
