package com.zaltatro.android.musiccircle.control;

import android.text.TextUtils;

import com.zaltatro.android.app.common.comment.entity.CommentData;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentListResponse;
import com.zaltatro.android.app.player.comment.protocol.AddCommentRequest;
import com.zaltatro.android.app.player.comment.protocol.DeleteCommentRequest;
import com.zaltatro.android.app.player.comment.protocol.GetCommentListRequest;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.subscription.RequestManager;
import com.zaltatro.android.musiccircle.bean.DynamicParam;
import com.zaltatro.android.musiccircle.bean.MusicZoneBean;
import com.zaltatro.android.musiccircle.bean.MusicZoneResult;
import com.zaltatro.android.musiccircle.fragment.MusicZoneCommentView;
import com.zaltatro.android.musiccircle.protocol.MusicZoneDynamicDetailProtocol;
import com.zaltatro.android.userCenter.newest.entity.MusicZoneUserInfo;
import com.zaltatro.android.userCenter.newest.request.UserCenterRequester;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The comment thread of a music-zone post on the comment service, under the module code that the
 * app's status and dynamic comments use ("kugouaccount"), with the post's comment id as children
 * id. Requests run on the io scheduler; the view hears back on the main thread.
 */
public class MusicZoneCommentPresenter implements CommentPresenter {
    /** The comment module of user statuses and music-zone dynamics. */
    private static final String COMMENT_CODE = "kugouaccount";
    private static final int PAGE_SIZE = 20;

    private MusicZoneCommentView view;
    private RequestManager subscriptions = RequestManager.create();
    private DynamicParam dynamicParam;
    private long commentid;
    private int page = 1;
    private int total = 0;
    private boolean hasMore = false;
    private volatile boolean loading = false;

    public MusicZoneCommentPresenter(MusicZoneCommentView view) {
        this.view = view;
    }

    @Override
    public void setDynamicParam(DynamicParam param) {
        this.dynamicParam = param;
    }

    @Override
    public void requestComments(final long commentid) {
        if (loading) {
            return;
        }
        loading = true;
        this.commentid = commentid;
        // Without the post at hand, the post that the dynamic param names is fetched first.
        final DynamicParam param = view.getCurrentBean() == null ? dynamicParam : null;
        if (view.getAdapter().isEmpty()) {
            view.setEmptyState(0);
        }
        final MusicZoneBean[] bean = new MusicZoneBean[1];
        Subscription subscription = Observable.just(commentid)
                .observeOn(Schedulers.io())
                .map(new Func1<Long, CommentListResponse>() {
                    @Override
                    public CommentListResponse call(Long id) {
                        if (param != null) {
                            MusicZoneResult result = new MusicZoneDynamicDetailProtocol().fetchDetail(param);
                            if (result.status == 1 && result.beanList != null && !result.beanList.isEmpty()) {
                                bean[0] = result.beanList.get(0);
                            }
                        }
                        return new GetCommentListRequest(COMMENT_CODE).requestByChildrenId(String.valueOf(id), 1, PAGE_SIZE);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CommentListResponse>() {
                    @Override
                    public void call(CommentListResponse response) {
                        loading = false;
                        if (bean[0] != null) {
                            view.onBeanChanged(bean[0]);
                        }
                        onFirstPage(response == null ? null : response.getData());
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        loading = false;
                        onFirstPage(null);
                    }
                });
        subscriptions.add(subscription);
    }

    private void onFirstPage(CommentData data) {
        if (data == null || data.status != 1) {
            // A failure keeps comments already shown; with none, the error view offers a retry.
            view.setEmptyState(view.getAdapter().isEmpty() ? 2 : 3);
            return;
        }
        ArrayList<CommentEntity> comments = data.comments == null ? new ArrayList<CommentEntity>() : data.comments;
        page = 1;
        hasMore = comments.size() >= PAGE_SIZE;
        total = parseCount(data.count, comments.size());
        view.getAdapter().setData(comments);
        view.getAdapter().notifyDataSetChanged();
        view.setErrorState(total);
        view.setEmptyState(3);
    }

    private static int parseCount(String count, int fallback) {
        if (!TextUtils.isEmpty(count)) {
            try {
                return Integer.parseInt(count);
            } catch (NumberFormatException e) {
                // not a number: the comments at hand are counted
            }
        }
        return fallback;
    }

    @Override
    public void loadMore() {
        if (loading || !hasMore) {
            return;
        }
        loading = true;
        view.setRefreshing(true);
        Subscription subscription = Observable.just(page + 1)
                .observeOn(Schedulers.io())
                .map(new Func1<Integer, CommentListResponse>() {
                    @Override
                    public CommentListResponse call(Integer nextPage) {
                        return new GetCommentListRequest(COMMENT_CODE).requestByChildrenId(String.valueOf(commentid), nextPage, PAGE_SIZE);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CommentListResponse>() {
                    @Override
                    public void call(CommentListResponse response) {
                        loading = false;
                        view.setRefreshing(false);
                        CommentData data = response == null ? null : response.getData();
                        // A failed page can be asked for again on the next scroll to the end.
                        if (data == null || data.status != 1) {
                            return;
                        }
                        page++;
                        hasMore = data.comments != null && data.comments.size() >= PAGE_SIZE;
                        if (data.comments != null) {
                            view.getAdapter().addData(data.comments);
                            view.getAdapter().notifyDataSetChanged();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        loading = false;
                        view.setRefreshing(false);
                    }
                });
        subscriptions.add(subscription);
    }

    @Override
    public void sendComment(final CommentEntity sendEntity, final KGMusic music, long fileid, final long commentid,
            final long userid, final long refuserId, final String content) {
        // The post goes along as the comment's msginfo, so the message the owner gets opens it.
        final String msgInfo = buildMsgInfo(view.getCurrentBean(), music, commentid, userid);
        Subscription subscription = Observable.just(content)
                .observeOn(Schedulers.io())
                .map(new Func1<String, CommentListResponse>() {
                    @Override
                    public CommentListResponse call(String text) {
                        String childrenName = music == null ? "" : music.getDisplayName();
                        return new AddCommentRequest(COMMENT_CODE).sendComment(String.valueOf(commentid),
                                childrenName == null ? "" : childrenName, String.valueOf(refuserId), text, msgInfo);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CommentListResponse>() {
                    @Override
                    public void call(CommentListResponse response) {
                        CommentData data = response == null ? null : response.getData();
                        if (data == null || data.status != 1) {
                            view.onCommentLoaded(false, sendEntity, 2);
                            return;
                        }
                        sendEntity.id = data.addId;
                        total++;
                        view.setErrorState(total);
                        view.onCommentLoaded(false, sendEntity, 3);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        view.onCommentLoaded(false, sendEntity, 2);
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * {"msginfo": {...}} with the post's comment thread, owner, type, song and time, under the
     * names that DynamicParam.parseJson reads back from a comment message.
     */
    private static String buildMsgInfo(MusicZoneBean bean, KGMusic music, long commentid, long userid) {
        JSONObject root = new JSONObject();
        JSONObject msginfo = new JSONObject();
        try {
            msginfo.put("commentid", commentid);
            msginfo.put("dynamic_userid", userid);
            if (bean != null) {
                msginfo.put("dynamic_type", bean.dynamic_type);
                msginfo.put("collect_time", bean.collect_time);
            }
            if (music != null) {
                msginfo.put("hash", music.getHashValue());
                msginfo.put("title", music.getDisplayName());
            }
            root.put("msginfo", msginfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return root.toString();
    }

    @Override
    public void deleteComment(final CommentEntity entity, long fileid) {
        Subscription subscription = Observable.just(entity.id)
                .observeOn(Schedulers.io())
                .map(new Func1<String, CommentData>() {
                    @Override
                    public CommentData call(String id) {
                        // The thread's children id first, then the comment's id; "0" for a comment
                        // of the thread itself.
                        return new DeleteCommentRequest(COMMENT_CODE).deleteComment(String.valueOf(commentid), id, "0");
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CommentData>() {
                    @Override
                    public void call(CommentData data) {
                        if (data == null || data.status != 1) {
                            view.onCommentLoaded(true, entity, 2);
                            return;
                        }
                        total = Math.max(0, total - 1);
                        view.setErrorState(total);
                        view.onCommentLoaded(true, entity, 3);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        view.onCommentLoaded(true, entity, 2);
                    }
                });
        subscriptions.add(subscription);
    }

    @Override
    public void deleteDynamic(final int statusId, final int type) {
        Subscription subscription = Observable.just(statusId)
                .observeOn(Schedulers.io())
                .map(new Func1<Integer, MusicZoneUserInfo>() {
                    @Override
                    public MusicZoneUserInfo call(Integer id) {
                        // Posts the status id and type to the user centre's delete-dynamic address.
                        MusicZoneUserInfo info = new UserCenterRequester().fetchProfileList(id, type);
                        if (info.status != 1) {
                            info.message = "删除失败";
                        }
                        return info;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<MusicZoneUserInfo>() {
                    @Override
                    public void call(MusicZoneUserInfo info) {
                        view.onUserInfoChanged(info);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        MusicZoneUserInfo info = new MusicZoneUserInfo();
                        info.message = "删除失败";
                        view.onUserInfoChanged(info);
                    }
                });
        subscriptions.add(subscription);
    }

    @Override
    public void release() {
        subscriptions.unsubscribeAll();
    }
}
