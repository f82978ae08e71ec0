/*
 * Connects a comment tab fragment to the message center. It registers a listener under the
 * fragment's msgTag and loads pages of messages. It turns each raw message into a comment entity
 * through MsgParserHelper, and sends replies through one of two request types or through the ktv
 * module. Background work runs on the RxJava io scheduler, and results are delivered on the main
 * thread back to the fragment. Each subscription goes into a static RequestManager reference,
 * which unregisterCallback clears. registerCallback must run before unregisterCallback, because
 * unregistering and its debug log both use the callback it created.
 */
package com.zaltatro.android.msgcenter.presenter;

import android.os.RemoteException;
import android.text.TextUtils;

import com.zaltatro.android.app.common.comment.entity.CmmExtData;
import com.zaltatro.android.app.common.comment.entity.CommentData;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentListResponse;
import com.zaltatro.android.app.common.comment.util.CommentTextParser;
import com.zaltatro.android.app.player.comment.protocol.AddCommentRequest;
import com.zaltatro.android.common.subscription.RequestManager;
import com.zaltatro.android.msgcenter.entity.MsgCommentEntity;
import com.zaltatro.android.msgcenter.reply.CommentReplyParams;
import com.zaltatro.android.msgcenter.tab.CommentCenterFragment;
import com.zaltatro.android.musiccircle.bean.DynamicParam;
import com.zaltatro.android.netmusic.discovery.flow.zone.FlowZoneUtils;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.msgcenter.MsgStatistics;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.msgcenter.entity.MsgListEntity;
import com.zaltatro.common.msgcenter.entity.MsgListenerAdapter;
import com.zaltatro.common.msgcenter.unread.ReadStore;
import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.common.statistics.request.BaseStatRequest;
import com.zaltatro.common.statistics.request.StatisticsEvent;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.android.request.RequestCallback;
import com.zaltatro.ktv.delegate.ErrorReporter;
import com.zaltatro.ktv.delegate.KtvModuleLoader;
import com.zaltatro.ktv.delegate.KtvTargetManager;
import com.zaltatro.ktv.framework.common.util.CollectionUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class CommentCenterPresenter {

    /**
     * Offset passed as the page argument of MsgStatistics.loadList in fetchComments; it stays 0
     * until setPage is called.
     */
    private int page;

    private CommentCallback callback;
    private CommentCenterFragment fragment;

    /**
     * Static, so all presenters and the static callback class share the one reference that the
     * most recent constructor assigned.
     */
    private static RequestManager subscriptions;

    public CommentCenterPresenter(CommentCenterFragment fragment) {
        this.fragment = fragment;
        subscriptions = RequestManager.getInstance();
    }


    /**
     * Each call builds a fresh callback and keeps only the newest, so only that one can later be
     * passed to MsgStatistics.unregister.
     */
    public void registerCallback() {
        callback = new CommentCallback(fragment);
        MsgStatistics.register(fragment.msgTag, callback);

        if (DebugLog.isDebug) {
            DebugLog.info("msgdebug", "Comment registerCallback tag:" + fragment.msgTag + "|callback:" + callback.hashCode());
        }
    }


    /**
     * Holds the fragment weakly so the message-center registration does not keep it alive; every
     * handler first checks that the fragment still exists and returns early when it is gone.
     */
    private static class CommentCallback extends MsgListenerAdapter {

        private WeakReference<CommentCenterFragment> fragmentRef;

        public CommentCallback(CommentCenterFragment fragment) {
            this.fragmentRef = new WeakReference<CommentCenterFragment>(fragment);
        }

        /**
         * Returns 0 when the fragment is gone, 3 when the fragment's current fragment is a
         * CommentCenterFragment, and 1 otherwise; new messages are prepended whatever value is
         * returned.
         */
        @Override
        public int onNewMsgs(final MsgEntity[] msgs, boolean isNoMore, int handleVal) throws RemoteException {
            final CommentCenterFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return 0;
            }

            if (msgs != null && msgs.length > 0) {
                if (DebugLog.isDebug) {
                    DebugLog.info("msgdebug", "Comment:" + msgs.length);
                }
                // Observable.just receives an already-built list, so the parsing runs right here
                // on the calling thread; only the delivery to prependMessages is scheduled, and it
                // lands on the main thread.
                Subscription subscription = Observable.just(parseMessagesFiltered(Arrays.asList(msgs), false))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<ArrayList<MsgCommentEntity>>() {
                            @Override
                            public void call(ArrayList<MsgCommentEntity> entities) {
                                fragment.prependMessages(entities);
                            }
                        });
                subscriptions.add(subscription);
            }


            if (fragment.getCurrentFragment() instanceof CommentCenterFragment) {
                return 3;
            }
            return 1;
        }

        @Override
        public void onMsgListReceived(final MsgListEntity msgEntityList) throws RemoteException {
            super.onMsgListReceived(msgEntityList);
            final CommentCenterFragment fragment = fragmentRef.get();
            // A missing fragment, a null list or an empty list ends the call with no work
            // scheduled.
            if (fragment == null || msgEntityList == null || msgEntityList.messages == null ||
                    msgEntityList.messages.size() <= 0) {
                return;
            }

            Subscription subscription = Observable.just(msgEntityList).subscribeOn(Schedulers.io())
                    .map(new Func1<MsgListEntity, ArrayList<MsgCommentEntity>>() {
                        @Override
                        public ArrayList<MsgCommentEntity> call(MsgListEntity entity) {
                            // Keeps only entities whose msgid is not already in the fragment's
                            // list, comparing each new item against every shown item; this runs on
                            // the io thread and reads fragment.getMessages() there.
                            ArrayList<MsgCommentEntity> entities = parseMessagesFiltered(entity.messages, false);
                            ArrayList<MsgCommentEntity> owList = new ArrayList<MsgCommentEntity>();
                            for (MsgCommentEntity item : entities) {
                                boolean isContain = false;
                                for (MsgCommentEntity dataItem : fragment.getMessages()) {
                                    if (item.msgid == dataItem.msgid) {
                                        isContain = true;
                                        break;
                                    }
                                }
                                if (!isContain) {
                                    owList.add(item);
                                }
                            }
                            return owList;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<ArrayList<MsgCommentEntity>>() {
                        @Override
                        public void call(ArrayList<MsgCommentEntity> entities) {
                            // If every entity was a duplicate, showData is not called at all.
                            if (entities != null && entities.size() > 0) {
                                fragment.showData(entities);
                                // Uses the raw page size from before parsing and de-duplication.
                                // For example, 30 raw messages with 5 duplicates still sets
                                // hasMore, while 29 raw messages leave the flag as it was, since
                                // it is never set to false here.
                                if (msgEntityList.messages.size() == 30) {
                                    fragment.setHasMore(true);
                                }
                            }
                        }
                    });
            subscriptions.add(subscription);
        }
    }

    public void setPage(int offset) {
        this.page = offset;
    }

    /**
     * The value goes to fetchComments on an io thread. When nothing loads, showData receives
     * null rather than an empty list.
     */
    public void loadMessages(long time) {
        Subscription subscription = Observable.just(time)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Long, ArrayList<MsgCommentEntity>>() {
                    @Override
                    public ArrayList<MsgCommentEntity> call(Long t) {
                        return fetchComments(t);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ArrayList<MsgCommentEntity>>() {
                    @Override
                    public void call(final ArrayList<MsgCommentEntity> msgList) {
                        fragment.showData(msgList);
                    }
                });
        subscriptions.add(subscription);
    }


    /**
     * Picks one of two request paths by tag. Both paths read entity fields without a null check,
     * so callers must pass a non-null entity. The network call runs on the io thread and the
     * result is handled on the main thread.
     */
    public void sendComment(final CommentEntity entity, final String commentText, final String tag,
                            final String objId, final String objHash, final String pmTid,
                            final String pmSid, final DynamicParam dynamicParam) {
        Subscription subscription = Observable.just(commentText).subscribeOn(Schedulers.io())
                .map(new Func1<String, CommentListResponse>() {
                    @Override
                    public CommentListResponse call(String txt) {
                        CommentListResponse response = null;
                        // The listed tags reply through AddCommentRequest with a quote of the
                        // original text; every other tag goes through CommentReplyParams using the
                        // entity's comment id and extra info.
                        if (tag.equals("kugouaccount") || tag.equals("kugouaccountlike")
                                || tag.equals("5f66f4966c3fc622ac4b8bee77a546fb")) {
                            final AddCommentRequest request = new AddCommentRequest(tag);
                            // The quote starts as the raw content. When the parser finds spans and
                            // non-empty plain text, the plain text replaces it and is also written
                            // into the caller's entity as displayContent.
                            String quote = "";
                            if (entity != null && !TextUtils.isEmpty(entity.content)) {
                                quote = entity.content;
                                CommentTextParser parser = new CommentTextParser();
                                parser.parse(entity.content);
                                ArrayList<CommentTextParser.ParsedSpan> spans = parser.getSpans();
                                CharSequence plainText = parser.getText();
                                if (spans != null && spans.size() > 0 && !TextUtils.isEmpty(plainText)) {
                                    quote = plainText.toString();
                                    entity.displayContent = quote;
                                }
                            }
                            request.setSource("follow");//来源于消息
                            // With dynamicParam set, entity must be non-null.
                            if (dynamicParam != null) {
                                String msginfo = FlowZoneUtils.buildMsgInfo(dynamicParam.type, dynamicParam.uniq_key,
                                        dynamicParam.title);
                                // For this one tag, the url-based info replaces the info just
                                // built from type, key and title.
                                if (tag.equals("5f66f4966c3fc622ac4b8bee77a546fb")) {
                                    msginfo = FlowZoneUtils.buildUrlMsgInfo(dynamicParam.url);
                                }
                                request.setExtInfo(new CmmExtData(msginfo, msginfo, entity.typeId));
                            }
                            // The reply-to user id becomes "0" when the entity's author equals
                            // pmTid; for example, userId "123" with pmTid "123" sends "0", while
                            // pmTid "456" sends "123".
                            response = request.replyComment(objId, objHash,
                                    entity.userId.equals(pmTid) ? "0" : entity.userId,
                                    txt, entity.userName, quote, pmTid, "0");
                        } else {
                            response = new CommentReplyParams(tag,
                                    pmTid, pmSid)
                                    .send(objId, objHash, entity.commentId, txt,
                                            entity.extraInfo, entity.content);
                        }
                        return response;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CommentListResponse>() {
                    @Override
                    public void call(CommentListResponse response) {
                        handleCommentResult(response);
                    }

                    // There are three outcomes: success, a failure that shows the server's
                    // message, and no data at all, which shows an empty message. The onError
                    // handler below also shows an empty message.
                    void handleCommentResult(CommentListResponse response) {
                        CommentData addCommentResult = response != null ? response.getData() : null;
                        if (addCommentResult != null && addCommentResult.isSuccess()) {
                            fragment.onReplySuccess();
                        } else if (addCommentResult != null) {
                            fragment.showReplyError(addCommentResult.message);
                        } else {
                            fragment.showReplyError("");
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (DebugLog.isDebug) {
                            DebugLog.printException("msgdebug", throwable);
                        }
                        fragment.showReplyError("");
                    }
                });
        subscriptions.add(subscription);
    }


    /**
     * Loads the ktv module on the main thread and sends the reply through its comment sender by
     * the entity's target id; failures to load go to ErrorReporter, and send results reach the
     * fragment through the RequestCallback.
     */
    public void sendKtvComment(final CommentEntity entity, final String commentText) {
        KtvModuleLoader.loadOnMain("CommentCenterPresenter.java#ktvSencComment").subscribe(new Action1<KtvTargetManager>() {
            @Override
            public void call(KtvTargetManager targetManager) {
                targetManager.getCommentSender().sendComment(entity.getTargetId(), commentText, new RequestCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        CommentCenterPresenter.this.fragment.onReplySuccess();
                    }

                    @Override
                    public void onError(int code, String msg, ErrorType errorType) {
                        CommentCenterPresenter.this.fragment.showReplyError(msg);
                    }
                });
            }
        }, new ErrorReporter());
    }

    /**
     * Synchronous; loadMessages calls it on the io thread. It returns null rather than an empty
     * list when nothing loads, and it keeps entities that have errors because it parses with
     * requireUnread false.
     */
    public ArrayList<MsgCommentEntity> fetchComments(long msgId) {
        MsgListEntity entity = MsgStatistics.loadList(fragment.msgTag, msgId, page, true);
        if (entity == null || entity.messages == null || entity.messages.size() == 0) {
            return null;
        }
        return parseMessagesFiltered(entity.messages, false);
    }


    /**
     * Strict variant: entities whose hasError() is true are left out of the result, though they
     * are still queued for markRead.
     */
    public static ArrayList<MsgCommentEntity> parseMessages(List<MsgEntity> msgs) {
        return parseMessagesFiltered(msgs, true);
    }

    /**
     * Chooses the parser by the JSON bztype: "music" uses parseComment, "ktv" uses parseKtv, and
     * anything else, including a missing key read as "none", uses parseSimple, which always sets
     * an error. Messages with empty text are skipped, and JSON failures are swallowed. For
     * example, one valid music message, one with bztype "x" and one empty message give two
     * entities with requireUnread false and one with true; the "x" entity is queued for markRead
     * either way.
     */
    public static ArrayList<MsgCommentEntity> parseMessagesFiltered(List<MsgEntity> msgs, boolean requireUnread) {
        ArrayList<MsgCommentEntity> entities = new ArrayList<MsgCommentEntity>();
        ArrayList<MsgCommentEntity> requiresUnreadList = new ArrayList<MsgCommentEntity>();
        for (MsgEntity entity : msgs) {
            if (!TextUtils.isEmpty(entity.message)) {
                try {
                    JSONObject jsonObject = new JSONObject(entity.message);
                    String msgBuzType = jsonObject.optString("bztype", "none");
                    MsgCommentEntity msgCommentEntity = null;
                    if ("music".equals(msgBuzType)) {
                        msgCommentEntity = MsgParserHelper.parseComment(entity, jsonObject);
                    } else {
                        if ("ktv".equals(msgBuzType)) {
                            msgCommentEntity = MsgParserHelper.parseKtv(entity, jsonObject);
                        } else {
                            msgCommentEntity = MsgParserHelper.parseSimple(entity);
                        }
                    }

                    // The warning branch is reached only when parsing returned null, or when
                    // requireUnread is true and the entity has an error.
                    if (requireUnread && msgCommentEntity != null && !msgCommentEntity.hasError()) {
                        entities.add(msgCommentEntity);
                    } else if (!requireUnread && msgCommentEntity != null) {
                        entities.add(msgCommentEntity);
                    } else {
                        if (DebugLog.isDebug) {
                            DebugLog.warn("parselog CommentCenterPresenter", "transformMsg --解析失败- entity:" + entity);
                        }
                    }
                    // Errored entities are queued whatever the filter flag is, so they are
                    // reported even when they stay in the result.
                    if (msgCommentEntity != null && msgCommentEntity.hasError()) {
                        requiresUnreadList.add(msgCommentEntity);
                    }
                } catch (Exception e) {
                    if (DebugLog.isDebug) {
                        DebugLog.printException("parselog", e);
                    }
                }
            }
        }

        if (!CollectionUtils.isEmpty(requiresUnreadList)) {
            markRead(requiresUnreadList);
        }

        return entities;
    }

    /**
     * Runs on TaskExecutor. A msgid is reported and then added to ReadStore only when ReadStore
     * does not yet contain it, so a msgid that ReadStore keeps is reported once.
     */
    public static void markRead(final ArrayList<MsgCommentEntity> commentList) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                for (MsgCommentEntity entity : commentList) {
                    if (!ReadStore.getInstance().contains(entity.msgid)) {
                        reportError(entity);
                        ReadStore.getInstance().add(entity.msgid);
                    }
                }
            }
        });
    }

    /**
     * Builds a statistics event whose content carries the login user id, errorType and msgid; the
     * checkCondition override returns true, so that check never holds the request back.
     */
    public static void reportError(MsgCommentEntity msgEntity) {
        int errorCode = 1202004;
        StatisticsEvent event = new StatisticsEvent(0, errorCode);
        event.setContent("MsgException---userId:" + UserVipHelper.getLoginUserId() + "|errorType:"
                + msgEntity.errorType + "|msgid:" + msgEntity.msgid);
        StatisticsDispatcher.dispatch(new BaseStatRequest(KGCommonApplication.getContext(), event) {
            @Override
            protected boolean checkCondition() {
                return true;
            }
        });
    }

    /**
     * Each branch returns the same label, so the result is the same for any tag, including null.
     */
    public static String getTypeLabel(String tag) {
        boolean forward = "db3664c219a6e350b00ab08d7f723a79".equals(tag) || "94f1792ced1df89aa68a7939eaf2efca".equals(tag);
        if (forward) {
            return "评论";
        }

        boolean comment = "ca53b96fe5a1d9c22d71c8f522ef7c4f".equals(tag) || "fc4be23b4e972707f36b8a828a93ba8a".equals(tag);
        if (comment) {
            return "评论";
        }

        return "评论";
    }

    /**
     * Clearing the subscriptions first stops pending deliveries to the fragment before the
     * listener is removed; the same callback instance that registerCallback stored must be passed
     * so MsgStatistics can match it.
     */
    public void unregisterCallback() {
        subscriptions.clear();
        MsgStatistics.unregister(fragment.msgTag, callback);
        if (DebugLog.isDebug) {
            DebugLog.info("msgdebug", "Comment unRegisterCallback tag:" + fragment.msgTag + "|callback:" + callback.hashCode());
        }
    }
}
