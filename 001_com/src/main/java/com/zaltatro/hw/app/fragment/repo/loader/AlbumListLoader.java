/*
 * Loads a page of albums on an RxJava io thread and delivers the list on the Android main thread
 * to action1, with errors going to action12. The returned Subscription lets the caller
 * unsubscribe. forceNet chooses between the repository query and the protocol query by tag and
 * sort type, both asking for 20 items.
 */
package com.zaltatro.hw.app.fragment.repo.loader;

import com.zaltatro.hw.biz.repo.HifiListSource;
import com.zaltatro.hw.biz.repo.entity.HifiAlbum;
import com.zaltatro.hw.biz.repo.impl.HifiAlbumRepository;
import com.zaltatro.hw.biz.repo.impl.HifiProtocol;
import com.zaltatro.ktv.framework.common.util.CollectionUtils;

import java.net.SocketTimeoutException;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class AlbumListLoader {
    public static Subscription loadAlbums(final boolean forceNet, final int tagId, final int sorttype, final int page, Action1<List<HifiAlbum>> action1, Action1<Throwable> action12) {
        final HifiListSource hifiListSource = new HifiAlbumRepository();
        return Observable.just("").subscribeOn(Schedulers.io()).map(new Func1<String, List<HifiAlbum>>() {
            @Override
            public List<HifiAlbum> call(String str) {
                String id;
                if (tagId == 95) {
                    id = "";
                } else {
                    id = "";
                }
                List<HifiAlbum> albums = null;
                // i starts at 1 and increases before each request, so the loop makes at most three
                // attempts and stops early at the first non-empty list.
                int i = 1;
                // 最多请求3次，直到拿到非空的列表；超时则直接返回
                try {
                    while (true) {
                        if (i > 3 || !CollectionUtils.isEmpty(albums)) {
                            break;
                        }
                        i++;
                        if (forceNet) {
                            // This branch passes only page and size; tagId and sorttype are not
                            // used here.
                            albums = hifiListSource.queryHifiAlbums(page, 20, 0);
                        } else {
                            albums = HifiProtocol.getHifiAlbumsByTag(String.valueOf(tagId), id, sorttype, page, 20, null, 0L);
                        }
                    }
                } catch (ConnectTimeoutException e) {
                    e.printStackTrace();
                } catch (SocketTimeoutException e2) {
                    e2.printStackTrace();
                }
                return albums;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(action1, action12);
    }
}
