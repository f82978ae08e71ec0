/*
 * Flattens a record-tab config entity into a list of QualityTrio values, one for each first,
 * second and optional third tag path. The work runs on an IO-thread Observable and the result
 * arrives on the Android main thread. resultSubject reports Empty while loading, then Success with
 * the list or Failure with the error. The subscription field is non-null while a load is running;
 * it blocks new loads until the load completes, fails or cancel clears it.
 */
package com.zaltatro.hw.app.fragment.record.presenter;

import android.content.Context;

import com.zaltatro.hw.app.fragment.record.model.QualityItem;
import com.zaltatro.hw.app.fragment.record.model.QualityTrio;
import com.zaltatro.hw.app.fragment.record.dao.ViperRecordTabConfigEntity;
import com.zaltatro.hw.app.support.observable.ObservableValue;
import com.zaltatro.hw.app.support.observable.result.Empty;
import com.zaltatro.hw.app.support.observable.result.Failure;
import com.zaltatro.hw.app.support.observable.result.Result;
import com.zaltatro.hw.app.support.observable.result.Success;
import com.zaltatro.hw.app.util.SimpleSubscriber;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ViperRecordTabPresenter {
    /**
     * Observers see Empty when a load starts, then Success(list) or Failure.
     */
    public final ObservableValue<Result> resultSubject = new ObservableValue<>();
    private Subscription subscription = null;

    public void loadTabConfig(final Context context, final ViperRecordTabConfigEntity entity) {
        // A call made while a load is running is ignored; it does not restart the load or change
        // resultSubject.
        if (this.subscription != null) {
            return;
        }

        if (entity == null) {
            // A null entity fails at once, without starting a subscription.
            this.resultSubject.setValue(new Failure(new Exception("viperRecordTabConfigEntity is null")));
            return;
        }

        this.resultSubject.setValue(Empty.EMPTY);
        // 在 IO 线程中把配置展开为 一级/二级/三级 标签组合
        this.subscription = Observable.create(new Observable.OnSubscribe<List<QualityTrio>>() {
            @Override
            public void call(Subscriber<? super List<QualityTrio>> subscriber) {
                emitTabs(subscriber);
            }

            void emitTabs(Subscriber<? super List<QualityTrio>> subscriber) {
                List<QualityTrio> qualityTrios = new ArrayList<>();
                List<ViperRecordTabConfigEntity.RecordTabItem> recordTabItems = entity.getRecordTabItems();
                for (ViperRecordTabConfigEntity.RecordTabItem item : recordTabItems) {
                    List<ViperRecordTabConfigEntity.RecordSecondTag> recordSecondTags = item.getSecondTags();
                    // A first-level item with no second tags contributes nothing to the list.
                    if (recordSecondTags == null || recordSecondTags.isEmpty())
                        continue;
                    for (ViperRecordTabConfigEntity.RecordSecondTag recordSecondTag : recordSecondTags) {
                        List<ViperRecordTabConfigEntity.RecordThirdTag> recordThirdTags =
                                recordSecondTag.getRecordThirdTags();
                        // Example: item A with second tag B (third tags C1, C2) and second tag D
                        // (no third tags) yields (A,B,C1), (A,B,C2) and (A,D,null), in that order.
                        if (recordThirdTags == null || recordThirdTags.isEmpty()) {
                            qualityTrios.add(new QualityTrio(new QualityItem(item.getTabId(), item.getTabName()),
                                    new QualityItem(recordSecondTag.getSecondTagId(),recordSecondTag.getSecondTagName()),
                                    null));
                            continue;
                        }
                        for (ViperRecordTabConfigEntity.RecordThirdTag recordThirdTag : recordThirdTags) {
                            qualityTrios.add(new QualityTrio(new QualityItem(item.getTabId(), item.getTabName()),
                                    new QualityItem(recordSecondTag.getSecondTagId(),
                                            recordSecondTag.getSecondTagName()),
                                    new QualityItem(recordThirdTag.getThirdTagId(), recordThirdTag.getThirdTagName())));
                        }
                    }
                }
                // The whole list is emitted once, then the stream completes.
                subscriber.onNext(qualityTrios);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleSubscriber<List<QualityTrio>>() {
            @Override
            public void onNext(List<QualityTrio> recordThirdTags) {
                this.handleResult(recordThirdTags);
            }

            void handleResult(List<QualityTrio> result) {
                super.onNext(result);
                // The guard is cleared before Success is published, so a new load is accepted once
                // observers see the result.
                ViperRecordTabPresenter.this.subscription = null;
                resultSubject.setValue(new Success(result));
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // The guard is cleared on error too, so a failed load does not block later calls.
                ViperRecordTabPresenter.this.subscription = null;
                resultSubject.setValue(new Failure(e));
            }
        });
    }

    public void cancel() {
        // Unsubscribing stops any pending delivery, so a cancelled load publishes no Success or
        // Failure, and resultSubject keeps its last value.
        Subscription current = this.subscription;
        if (current != null) {
            current.unsubscribe();
        }
        this.subscription = null;

    }
}
