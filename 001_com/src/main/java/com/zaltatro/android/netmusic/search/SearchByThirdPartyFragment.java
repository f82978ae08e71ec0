package com.zaltatro.android.netmusic.search;

import android.text.TextUtils;

import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.framework.netmusic.search.ThirdUrlSearcher;
import com.zaltatro.framework.netmusic.search.channel.ThirdUrlResult;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 第三方搜索：the song tab's "find by a third party" entry. The search service names a
 * third-party page for the keyword ("key_word"); ThirdUrlSearcher looks it up off the main thread
 * and the page is shown here as a web page, under the title the service gives. No page, or a
 * failed lookup, shows the refresh page, whose button looks up again.
 */
public class SearchByThirdPartyFragment extends KGFelxoWebFragment {

    private Subscription lookup;

    @Override
    protected void startLoad() {
        final String keyword = getArguments() == null ? null : getArguments().getString("key_word");
        if (TextUtils.isEmpty(keyword)) {
            showErrorPage();
            return;
        }
        prepareLoading();
        lookup = Observable.just(keyword)
                .map(new Func1<String, ThirdUrlResult>() {
                    @Override
                    public ThirdUrlResult call(String word) {
                        return new ThirdUrlSearcher(KGCommonApplication.getContext()).search(word);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ThirdUrlResult>() {
                    @Override
                    public void call(ThirdUrlResult result) {
                        if (!isAlive()) {
                            return;
                        }
                        if (result == null || !result.isSuccess() || TextUtils.isEmpty(result.getUrl())) {
                            showErrorPage();
                            return;
                        }
                        url = result.getUrl();
                        if (!TextUtils.isEmpty(result.getTitle())) {
                            getTitleDelegate().setTitle(result.getTitle());
                        }
                        SearchByThirdPartyFragment.super.startLoad();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (isAlive()) {
                            showErrorPage();
                        }
                    }
                });
    }

    @Override
    public void onDestroyView() {
        if (lookup != null) {
            lookup.unsubscribe();
        }
        super.onDestroyView();
    }
}
