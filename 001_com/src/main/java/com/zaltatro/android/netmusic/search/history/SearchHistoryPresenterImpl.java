/*
 * Keeps search history in the shared static SearchHistory.history list, backed by the file at
 * CommonConstants.historyFilePath. loadHistory reads that file off the main thread and hands an
 * array to the attached view. removeItem and clearHistory change the list on the caller's thread
 * and push an array only when the list ends up empty. attachView must run first, because those two
 * methods call the view without a null check.
 */
package com.zaltatro.android.netmusic.search.history;

import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.framework.netmusic.SearchHistory;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SearchHistoryPresenterImpl implements SearchHistoryPresenter {

    private SearchHistoryViewContract view;

    @Override
    public void loadHistory() {
        // The empty string only starts the chain; the map step runs on the io scheduler and the
        // array is delivered on the main thread.
        Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, String[]>() {
                    @Override
                    public String[] call(String s) {
                        SearchHistory.loadHistory(CommonConstants.historyFilePath);
                        // The array is sized to the list, so toArray fills this same array and
                        // returns it.
                        String[] back = new String[SearchHistory.history.size()];
                        return SearchHistory.history.toArray(back);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String[]>() {
                    @Override
                    public void call(String[] strings) {
                        deliverHistory(strings);
                    }

                    private void deliverHistory(String[] history){
                        // The result is dropped if no view has been attached.
                        if(view != null){
                            view.showHistory(history);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }

                    private void handleError(Throwable throwable) {

                    }
                });
    }

    @Override
    public void removeItem(String content) {
        SearchHistory.history.remove(content);
        // A non-empty result is not pushed back. An emptied list sends a zero-length array, and
        // SearchHistoryView hides itself when it gets one.
        if(SearchHistory.history.size() == 0) {
            String[] emptyHistories = new String[SearchHistory.history.size()];
            view.showHistory(SearchHistory.history.toArray(emptyHistories));
        }
    }

    @Override
    public void clearHistory() {
        // The file is deleted later on a TaskExecutor thread, while the in-memory list is cleared
        // and the view updated right away.
        deleteHistoryFile();
        SearchHistory.history.clear();
        String[] emptyHistories = new String[SearchHistory.history.size()];
        view.showHistory(SearchHistory.history.toArray(emptyHistories));
    }

    private void deleteHistoryFile(){
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if(FileUtils.exists(CommonConstants.historyFilePath)){
                    FileUtils.delete(CommonConstants.historyFilePath);
                }
            }
        });
    }

    @Override
    public void detachView() {

    }

    @Override
    public void attachView(SearchHistoryViewContract view) {
        this.view = view;
    }
}
