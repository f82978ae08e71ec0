/*
 * Drives a sound-effect comment list: it posts comments, optionally with an uploaded sound file,
 * checks whether the user replied before an attachment may be downloaded, downloads it, and can
 * write a downloaded attachment into the audio settings. An upload runs as one RxJava chain on the
 * io scheduler (authorize, upload file, register sound, post comment, link sound to comment) and
 * finishes on the main thread, while a main-looper timer shows the plain sent state if no answer
 * comes within 15 seconds. A download goes through a reply check, then a download-address lookup,
 * then ViperFileDownloader, which has this class registered as its listener. Download progress is
 * tracked in the caller's downloadingKeys list and in downloadedAttachments, keyed by download
 * address, and outcomes are broadcast as CommunityDownloadEvent on the default EventBus. The first
 * list page is wrapped with an availability flag, and handleResult shows or hides the fragment's
 * top layout.
 */
package com.zaltatro.android.app.eq.comment;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.zaltatro.android.app.common.comment.CommentApmHelper;
import com.zaltatro.android.app.common.comment.CommentsFragment;
import com.zaltatro.android.app.common.comment.entity.CommentData;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentListResponse;
import com.zaltatro.android.app.eq.EQFunctionUtil;
import com.zaltatro.android.app.eq.EqManager;
import com.zaltatro.android.app.eq.comment.entity.FlaggedComment;
import com.zaltatro.android.app.eq.comment.entity.WrappedComment;
import com.zaltatro.android.app.eq.comment.protocol.CommentReply;
import com.zaltatro.android.app.eq.comment.protocol.DownloadUrl;
import com.zaltatro.android.app.eq.comment.protocol.ModelAvailability;
import com.zaltatro.android.app.eq.comment.protocol.ReplyStatus;
import com.zaltatro.android.app.eq.comment.protocol.SoundAuthorizer;
import com.zaltatro.android.app.eq.comment.protocol.SoundUpload;
import com.zaltatro.android.app.eq.comment.protocol.SoundUploader;
import com.zaltatro.android.app.eq.download.AttachmentSource;
import com.zaltatro.android.app.eq.download.ViperFileDownloader;
import com.zaltatro.android.app.eq.entity.CommunityAttachment;
import com.zaltatro.android.app.eq.event.CommunityDownloadEvent;
import com.zaltatro.android.app.eq.event.ViperEqStatusEvent;
import com.zaltatro.android.app.player.comment.protocol.AddCommentRequest;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.utils.ThreadUtil2;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 音效评论列表的presenter，支持上传和下载音效附件
 */
public class EqCommentPresenter2 extends EqCommentLoader implements ViperFileDownloader.DownloadErrorListener {

    /**
     * Created in the constructor with this presenter as its listener; cancelRequests cancels its
     * downloads and sets it to null, so it is only usable before that call.
     */
    private ViperFileDownloader attachmentLoader;
    /**
     * The attachment most recently passed to fetchAttachment; requestByHash returns a finished
     * attachment only when it is this same object.
     */
    private CommunityAttachment currentAttachment;

    /**
     * Attachments whose download was started, keyed by download address; requestByHash or
     * discardAttachment removes an entry.
     */
    private Map<String, CommunityAttachment> downloadedAttachments = new HashMap<>();

    /** 正在下载的附件key，由外部传入 */
    private List<String> downloadingKeys;
    /**
     * Sent as the model id of an uploaded sound and used for the availability query on the first
     * page.
     */
    private int userId;
    /** The request under way (upload or download); cancelRequests drops it with the others. */
    private Subscription subscription;

    /** How long an upload may take before the post shows in its plain sending state. */
    private static final long UPLOAD_TIMEOUT_MS = 15000L;
    /** Set once the wait ran out; a later answer is then no longer shown (only counted). */
    private boolean timedOut;
    /**
     * A single timer reused by every upload; each upload cancels the previous pending run and
     * stores its own content before starting.
     */
    private final TimeoutTimer timeoutTimer = new TimeoutTimer();

    /**
     * A Handler delay: when it runs out before the answer, the post shows as sent in its plain
     * state (as a failed answer does), and timedOut keeps the late answer from showing again.
     */
    private class TimeoutTimer implements Runnable {
        /**
         * Bound to the main looper, so run executes on the main thread, where the fragment is
         * updated.
         */
        private final android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());
        /**
         * Values captured by reset for the post shown on timeout.
         */
        private String content;
        private boolean liked;
        private int filtered;

        void reset(String content, boolean liked, int filtered) {
            this.content = content;
            this.liked = liked;
            this.filtered = filtered;
        }

        /**
         * Schedules run once after UPLOAD_TIMEOUT_MS; cancel removes it with removeCallbacks if
         * the answer arrives first.
         */
        void start() {
            handler.postDelayed(this, UPLOAD_TIMEOUT_MS);
        }

        void cancel() {
            handler.removeCallbacks(this);
        }

        @Override
        public void run() {
            // Set before the fragment calls, so the subscriber, which runs later on the same main
            // thread, sees it and skips its own post.
            timedOut = true;
            fragment.dismissProgressDialog();
            // The timeout post has an empty id, isOwner false and an empty reply target.
            fragment.onCommentPostedDefault(createBaseEntity("", content), liked, false, "", filtered);
        }
    }


    /**
     * Passes the hashes, source name and id to the base loader, keeps the user id and the shared
     * downloadingKeys list, and builds the attachment downloader with this presenter registered as
     * its listener.
     */
    public EqCommentPresenter2(CommentsFragment fragment, String modelHash, String songHash, String sourceName,
            String hashId, int userId, List<String> downloadingKeys) {

        super(fragment, modelHash, songHash, sourceName, hashId);
        this.userId = userId;
        this.downloadingKeys = downloadingKeys;

        attachmentLoader = new ViperFileDownloader(new AttachmentSource());
        attachmentLoader.setSizeThreshold(0);
        attachmentLoader.addListener(this);

    }

    /**
     * 发表评论
     */
    protected CommentListResponse buildCommentEntity(String comment, String quoteText) {

        // The constructor's modelHash, songHash and sourceName are kept by the base as songName,
        // userName and cursor.
        CommentListResponse entity = new AddCommentRequest(songName).sendComment(userName, cursor, "0",
                comment, quoteText);

        // quoteText is copied onto the returned data, so the upload success path can show it
        // through entity.quoteText; a null response or null data is returned as is.
        if (entity != null && entity.getData() != null) {
            entity.getData().quoteText = quoteText;
        }

        return entity;

    }


    ///////////// upload /////////////////

    /**
     * 上传文件并发表评论
     */
    public void uploadAndSendComment(final String content, final String filePath) {

        // Each upload restarts the timeout: timedOut is cleared, any earlier pending timer run is
        // removed, and this content is stored for the timeout post.
        if (timeoutTimer != null) {
            timedOut = false;
            timeoutTimer.cancel();
            timeoutTimer.reset(content, false, 0);
            timeoutTimer.start();
        }

        // The same trace id is reported again on the outcome branches of the subscriber.
        reportStart("40028");

        fragment.showProgressDialog();

        // observeOn(Schedulers.io()) makes every map below run on an io thread; an exception
        // thrown in any of them skips the remaining maps and goes to the error action.
        subscription = Observable.just(filePath).observeOn(Schedulers.io())
                .map(new Func1<String, SoundAuthorizer.AuthorizeResult>() {
                    @Override
                    public SoundAuthorizer.AuthorizeResult call(String s) {

                        // An empty path turns the chain into a plain post: null passes through the
                        // next two maps unchanged and params ends up null, so the last map calls
                        // fetchComment(content). For example, filePath "" skips authorize, upload
                        // and register.
                        if (TextUtils.isEmpty(filePath)) {
                            return null;
                        }

                        // A null or unsuccessful authorization stops the chain with an
                        // EqCommentException whose message becomes the toast.
                        SoundAuthorizer.AuthorizeResult result = SoundAuthorizer.authorize("sound");
                        if (result == null || !result.isSuccess()) {

                            throw new EqCommentException("授权失败");

                        }

                        return result;
                    }
                })
                .map(new Func1<SoundAuthorizer.AuthorizeResult, String>() {
                    @Override
                    public String call(SoundAuthorizer.AuthorizeResult authorized) {

                        if (authorized == null) {
                            return null;
                        }

                        SoundUploader uploader = new SoundUploader();
                        // The upload uses the authorized upload URL and token; a failure throws,
                        // and on success the returned fileKey becomes the file name registered in
                        // the next step.
                        SoundUploader.UploadOutcome outcome = uploader.upload(authorized.uploadUrl, filePath,
                                authorized.token);

                        if (!outcome.isSuccess()) {

                            throw new EqCommentException("上传失败");

                        }

                        return outcome.fileKey;
                    }
                })
                .map(new Func1<String, SoundUpload.UploadParams>() {
                    @Override
                    public SoundUpload.UploadParams call(String fileHash) {

                        // Null arrives here from the empty-path case; an empty file key from a
                        // successful upload also leads to a plain post.
                        if (TextUtils.isEmpty(fileHash)) {
                            return null;
                        }

                        SoundUpload.UploadParams params = new SoundUpload.UploadParams();
                        File file = new File(filePath);

                        params.modelId = String.valueOf(userId);
                        params.soundName = file.getName();
                        params.fileName = fileHash;
                        // Size and MD5 are read from the local file at this point, after the
                        // upload finished.
                        params.fileSize = file.length();
                        params.soundHash = Md5Helper.md5(file);

                        SoundUpload.UploadResult result = new SoundUpload().uploadSound(params);

                        if (!result.isSuccess()) {

                            // The server's error code is kept in the exception, so the error
                            // action can single out code 10001.
                            throw new EqCommentException(result.errCode, result.errorMessage);

                        }

                        // 这里把sound_id的值记录到params的duration字段
                        params.duration = result.soundId;

                        return params;
                    }
                })
                .map(new Func1<SoundUpload.UploadParams, CommentListResponse>() {
                    @Override
                    public CommentListResponse call(final SoundUpload.UploadParams params) {

                        final CommentListResponse entity;

                        if (params == null) {  // 不带音效

                            // fetchComment is the base loader's plain send, used when no sound was
                            // registered.
                            entity = fetchComment(content);

                        } else {

                            // The extension JSON holds the local file name, the uploaded file key
                            // and the sound id; it is sent as the quote text, so
                            // buildCommentEntity also stores it in the data's quoteText.
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("filename", params.soundName);
                                jsonObject.put("bssfilename", params.fileName);
                                jsonObject.put("sound_id", params.duration);

                                String exendString = jsonObject.toString();
                                entity = buildCommentEntity(content, exendString);

                                // 评论发送成功后，提交音效与评论的关联请求
                                if (entity == null || entity.getData() == null || !entity.getData().isSuccess()) {
                                    // A null, empty or unsuccessful post returns before linking,
                                    // so the sound is linked only to a comment that was created.
                                    return entity;
                                }

                                final String hashId = entity.getData().commentId;
                                // The link request runs on a separate thread and does not hold up
                                // the chain; its result is only logged, so a failed link does not
                                // change what the fragment shows.
                                ThreadUtil2.post(new Runnable() {
                                                     @Override
                                                     public void run() {
                                                         CommentReply.ReplyResult replyResult = new CommentReply().submitReply(hashId, params.duration);
                                                         if (DebugLog.enabled) {
                                                             DebugLog.log("EqCommentListPresenter", replyResult.toString());
                                                         }
                                                     }
                                                 }
                                );

                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A JSON failure becomes an EqCommentException so that the error
                                // action shows its message.
                                throw new EqCommentException("发送评论失败");
                            }
                        }

                        return entity;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CommentListResponse>() {
                    @Override
                    public void call(CommentListResponse response) {

                        // The answer arrived, so the pending timeout is removed; if it already
                        // ran, timedOut stays true and the posts below are skipped.
                        if (timeoutTimer != null) {
                            timeoutTimer.cancel();
                        }

                        fragment.dismissProgressDialog();

                        CommentData entity = null;
                        if (response != null) {
                            entity = response.getData();
                        }

                        // Defaults used when the response or its data is null: not liked, not
                        // owner, empty reply target.
                        boolean isLiked = false;
                        boolean isOwner = false;
                        String replyTarget = "";
                        if (entity != null) {
                            isLiked = entity.isLiked();
                            isOwner = entity.isOwner();
                            replyTarget = entity.replyTarget;
                        }

                        if (entity != null) {
                            if (entity.isSuccess()) {
                                reportFail("40028");
                            } else {
                                // An unsuccessful reply is reported with net info built from its
                                // replyCode.
                                NetTaskInfo netTaskInfo = CommentApmHelper.buildNetTaskInfo(entity.replyCode);
                                reportRequest("40028", netTaskInfo);
                            }
                        } else if (response != null) {
                            // 其他错误，统计接口成功率
                            reportRequest("40028", response.getNetInfo());
                        }

                        // A null response, missing data or an unsuccessful reply all take this
                        // branch; the post is still shown in its plain state unless the timer
                        // already did that.
                        if (entity == null || !entity.isSuccess()) {

                            if (!timedOut) { // 超时后不再处理

                                // 显示普通的发送态
                                fragment.onCommentPostedDefault(createBaseEntity("", content), isLiked, isOwner,
                                        replyTarget, 0);

                            }

                            // The review status is checked after the plain post: illegal content
                            // calls onIllegalContent and returns, content under review calls
                            // onUnderReview, and any other status ends with the plain post alone.
                            if (isIllegal(entity)) {

                                onIllegalContent();
                                return;

                            } else if (isUnderReview(entity)) {

                                onUnderReview();

                            }

                        } else {

                            if (!timedOut) { // 超时后不再处理

                                // This branch requires the fragment to be an
                                // EqCommentsListFragment; the cast throws otherwise.
                                EqCommentsListFragment fragment = (EqCommentsListFragment) EqCommentPresenter2.this.fragment;
                                fragment.initHandler();
                                // The shown entity carries the server's comment id and the quote
                                // text copied in buildCommentEntity.
                                fragment.onCommentPosted(createEntity(entity.commentId, content,
                                                entity.quoteText), entity.isLiked(), entity.isOwner(), entity.replyTarget, 0,
                                        "");
                                fragment.dismissProgressDialog();

                            }

                            // Reply-success handling and the word count run even after a timeout;
                            // only the display is skipped.
                            onReplySuccess();

                            reportWordCount(content);

                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                        // On error the timer is removed too, so a timer that has not yet run will
                        // not show a plain post; only the dialog is closed and a toast may be
                        // shown.
                        if (timeoutTimer != null) {
                            timeoutTimer.cancel();
                        }

                        fragment.dismissProgressDialog();

                        // Only an EqCommentException gives a toast: code 10001 shows a fixed
                        // message and any other code uses the exception's message; other
                        // throwables end without a toast.
                        if (throwable instanceof EqCommentException) {

                            if (((EqCommentException) throwable).code == 10001) {
                                fragment.showToast("不能上传相同音效附件");
                            } else {
                                fragment.showToast(throwable.getMessage());
                            }
                        }

                    }
                });

        add(subscription);
    }


    /////////////// download /////////////////////////


    /**
     * 检查是否已回复评论，然后下载评论的附件
     */
    /** The reply's res_status for a comment the review refused, and for one still being reviewed. */
    private static final int RES_STATUS_ILLEGAL = 2;
    private static final int RES_STATUS_REVIEWING = 1;

    /** The sent comment was refused as illegal content (its reply's res_status). */
    private boolean isIllegal(CommentData entity) {
        // Null data counts as neither illegal nor under review.
        return entity != null && entity.resStatus == RES_STATUS_ILLEGAL;
    }

    /** The sent comment waits for review before it shows (its reply's res_status). */
    private boolean isUnderReview(CommentData entity) {
        return entity != null && entity.resStatus == RES_STATUS_REVIEWING;
    }

    /** Reports a sent comment's length in characters with the send trace. */
    private void reportWordCount(String content) {
        // The length goes into ivar1 as a string: "hello" gives "5", and null gives "0".
        ItemTask task = new EasyTraceTask(fragment.getContext(), EasyTraceIds.COMMENT_SEND)
                .setIvar1(String.valueOf(content == null ? 0 : content.length()));
        BackgroundServiceUtil.trackTask(task);
    }

    /**
     * Checks on an io thread whether the user replied to the comment before an attachment that is
     * not yet downloaded may be fetched, then on the main thread disables the button and calls
     * fetchAttachment. An attachment that is already downloaded skips the check. A failure closes
     * the dialog and posts a CommunityDownloadEvent with state 3 and the exception message; a
     * missing reply posts one that also carries the comment entity.
     */
    public void downloadAttachmentWithButton(final CommentEntity entity, final CommunityAttachment attachment, final Button button) {

        fragment.showProgressDialog();

            subscription = Observable.just(attachment).observeOn(Schedulers.io())
                    .map(new Func1<CommunityAttachment, CommunityAttachment>() {
                        @Override
                        public CommunityAttachment call(CommunityAttachment attachment) {

                            if (!attachment.isDownloaded()) {

                                ReplyStatus replied = new ReplyStatus();
                                // The check uses the base loader's cursor and the attachment's
                                // sound id.
                                ReplyStatus.ReplyStatusResult result = replied.queryIsReplied(getCursor(), attachment.getSoundId());

                                if (result.isSuccess()) {

                                    // Each successful check is traced with "1" for replied and "0"
                                    // otherwise.
                                    ItemTask task = new EasyTraceTask(fragment.getContext(), EasyTraceIds.EQ_SOUND_REPLY_CHECK)
                                            .setSvar1(result.isReplied() ? "1" : "0");
                                    BackgroundServiceUtil.trackTask(task);

                                    if (result.isReplied()) {

                                        // A replied check marks the attachment authorized and lets
                                        // it through to the download.
                                        attachment.setAuthorized(true);

                                    } else {

                                        // 未回复
                                        if (entity == null) {

                                            // Without an entity, a plain RuntimeException is
                                            // thrown, so the error action posts the state-3 event
                                            // without an entity.
                                            throw new RuntimeException("回复评论后才能下载音效");

                                        }

                                        throw new ReplyRequiredException(entity, "回复评论后才能下载音效");

                                    }

                                } else {
                                    // A failed status query also stops the download.
                                    throw new RuntimeException("网络异常");

                                }

                            }
                            return attachment;
                        }
                    }).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<CommunityAttachment>() {
                        @Override
                        public void call(CommunityAttachment attachment) {
                            fragment.dismissProgressDialog();

                            // The button is disabled before fetchAttachment starts, so further
                            // taps on it cannot start the download again.
                            attachment.setState(1);
                            button.setEnabled(false);
                            button.setClickable(false);
                            button.setText("下载中");

                            fetchAttachment(entity, attachment);

                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            fragment.dismissProgressDialog();

                            // The event built for a ReplyRequiredException also holds the comment
                            // entity.
                            if (throwable instanceof ReplyRequiredException) {

                                EventBus.getDefault().post(new CommunityDownloadEvent(entity, attachment,
                                        3, throwable.getMessage()));

                            } else {

                                EventBus.getDefault().post(new CommunityDownloadEvent(attachment,
                                        3, throwable.getMessage()));

                            }
                        }
                    });
            add(subscription);

    }

    /**
     * 获取评论附件的下载地址，并开始下载
     */
    public void fetchAttachment(final CommentEntity entity, final CommunityAttachment attachment) {

        // The shared downloadingKeys list allows one download per attachment key: a key already
        // listed makes this call return at once. The key is added before any request and stays
        // listed until requestByHash, discardAttachment or releaseDownloadKey removes it.
        if (downloadingKeys.contains(attachment.getKey())) {
            return;
        }
        downloadingKeys.add(attachment.getKey());

        // Overwritten by each call, so requestByHash returns only the attachment started last.
        currentAttachment = attachment;

        final String key = attachment.getKey();
        subscription = Observable.just(attachment).observeOn(Schedulers.io())
                .map(new Func1<CommunityAttachment, CommunityAttachment>() {
                    @Override
                    public CommunityAttachment call(CommunityAttachment attachment) {

                        DownloadUrl downloadUrl = new DownloadUrl();
                        // The attachment's url is resolved to a download address on an io thread;
                        // an unavailable result throws and leads to a state-3 event.
                        DownloadUrl.DownloadUrlResult result = downloadUrl.fetchDownloadUrl(attachment.getUrl());

                        if (!result.isAvailable()) {

                            throw new RuntimeException("下载失败");

                        } else {

                            attachment.setDownloadUrl(result.url);

                        }
                        return attachment;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CommunityAttachment>() {
                    @Override
                    public void call(CommunityAttachment attachment) {

                        // requestByHash and discardAttachment later look entries up by the
                        // download address, which the downloader reports back as the key.
                        downloadedAttachments.put(attachment.getDownloadUrl(), attachment);

                        String md5File = null;
                        // Downloads to the attachment's own file path with no MD5 to check.
                        attachmentLoader.download(attachment.getDownloadUrl(), md5File, attachment.getFilePath(), true);

                    }
                }, new Action1<Throwable>() {
                    // Errors post a state-3 event with the exception message.
                    @Override
                    public void call(Throwable throwable) {

                        if (throwable instanceof ReplyRequiredException) {

                            EventBus.getDefault().post(new CommunityDownloadEvent(entity, attachment,
                                    3, throwable.getMessage()));

                        } else {

                            EventBus.getDefault().post(new CommunityDownloadEvent(attachment,
                                    3, throwable.getMessage()));

                        }
                    }
                });
        add(subscription);
    }


    /**
     * 附件下载完成后保存并通知；若为当前下载的附件则返回它，否则返回null
     */
    public CommunityAttachment requestByHash(final String md5) {
        // An unknown address returns null with no side effects. A known one is removed from both
        // the map and downloadingKeys, saved through EqManager and announced with a state-6 event
        // before the currentAttachment check, so an attachment that is not the current one is
        // still saved and announced but returns null.
        CommunityAttachment attachment = downloadedAttachments.get(md5);
        if (attachment == null) {
            return null;
        }
        downloadedAttachments.remove(md5);
        downloadingKeys.remove(attachment.getKey());

        EqManager.saveCommunityAttachment(attachment);

        EventBus.getDefault().post(new CommunityDownloadEvent(attachment, 6));

        if (attachment == currentAttachment) {
            return attachment;
        }
        return null;
    }

    /**
     * Removes the attachment's key from downloadingKeys so that fetchAttachment can start it
     * again; downloadedAttachments is left as is.
     */
    public void releaseDownloadKey(CommunityAttachment attachment) {

        downloadingKeys.remove(attachment.getKey());

    }

    /**
     * Drops a started download by its address without saving it or posting an event; an unknown
     * address does nothing.
     */
    public void discardAttachment(String md5) {

        CommunityAttachment attachment = downloadedAttachments.get(md5);
        if (attachment == null) {
            return;
        }
        downloadedAttachments.remove(md5);
        downloadingKeys.remove(attachment.getKey());

    }


    /**
     * Writes a downloaded attachment into the audio settings as the custom viper preset, then
     * posts a ViperEqStatusEvent and a state-5 CommunityDownloadEvent. The file name must not be
     * null, since its extension is cut off with lastIndexOf.
     */
    public static void applyAttachmentSettings(CommunityAttachment attachment) {

        String attachmentId = attachment.getFilePath();
        boolean isBv = attachment.isVpf();

        String fileName = attachment.getFileName();
        // The name drops the extension: "bass.vpf" gives "bass"; a name with no dot is kept whole.
        int dot = fileName.lastIndexOf(".");
        AudioSettingsPreferences.getInstance().setEqCustomViperName(dot < 0 ? fileName : fileName.substring(0, dot));

        AudioSettingsPreferences.getInstance().setEqCustomVipViperPath("");
        AudioSettingsPreferences.getInstance().setEqCustomVipViperVpfPath("");

        // The VIP paths are cleared and exactly one custom path receives the file path. A bv attachment
        // sets the vpf path, any other sets the viper path, and the unused path becomes "".
        AudioSettingsPreferences.getInstance().setEqCustomViperPath(isBv ? "" : attachmentId);
        AudioSettingsPreferences.getInstance().setEqCustomViperVpfPath(!isBv ? "" : attachmentId);

        // Both events are posted after all the preferences are written, so a listener that reads
        // them sees the new values.
        EventBus.getDefault().post(new ViperEqStatusEvent(2, 1));

        EventBus.getDefault().post(new CommunityDownloadEvent(attachment, 5));
    }


    @Override
    protected CommentListResponse fetchPage(int page, String sort) {

        // Only page 1 with a response gets wrapped, at the cost of one more availability query;
        // later pages and null responses pass through unchanged.
        CommentListResponse response = super.fetchPage(page, sort);

        if (page == 1 && response != null) {

            // 评论列表带上是否还可以使用的参数
            boolean available;

            ModelAvailability avaiability = new ModelAvailability();

            ModelAvailability.ModelAvailabilityResult fetchAvailability
                    = avaiability.fetchAvailability(userId);

            // For example, a usage count of 3 gives available true, and 2 gives false.
            available = fetchAvailability.usageCount >= 3L;

            return new WrappedComment(response, available);

        }

        return response;
    }


    @Override
    protected void handleResult(CommentData result, boolean hasSortArgument) {
        super.handleResult(result, hasSortArgument);

        // Only supported FlaggedComment results change the top layout. A flagged one hides it and
        // null replies show it; otherwise it stays visible only when no reply parses into an
        // attachment with a size above 0. For example, replies with no attachment and one of size
        // 0 show it, while one of size 120 hides it.
        if (result.isSupported() && result instanceof FlaggedComment) {
            if (((FlaggedComment) result).flagged) {
                fragment.setTopLayoutVisibility(View.GONE);
                return;
            }

            if (result.replies == null) {
                fragment.setTopLayoutVisibility(View.VISIBLE);
                return;
            }

            boolean empty = true;
            for (int i = 0; i < result.replies.size(); i++) {
                CommunityAttachment attachment = EQFunctionUtil.parseAttachment(result.replies.get(i));
                if (attachment != null && attachment.getSize() > 0L) {
                    empty = false;
                    break;
                }
            }
            fragment.setTopLayoutVisibility(empty ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void requestPage(int page) {


    }

    /**
     * After the base cancels its requests, all downloads are cancelled and the listener removed
     * before the loader is set to null; a second call skips this part because the field is null.
     */
    @Override
    public void cancelRequests() {
        super.cancelRequests();

        if (attachmentLoader != null) {
            attachmentLoader.cancelAll();

            attachmentLoader.removeListener(this);
            attachmentLoader = null;
        }
    }

    @Override
    public void onProgress(String key, int progress) {

    }

    @Override
    public void onComplete(String key) {
        // An empty key is ignored; otherwise a state-2 event carrying the key is posted.
        if (TextUtils.isEmpty(key)) {
            return;
        }

        EventBus.getDefault().post(new CommunityDownloadEvent(key, 2, null));
    }

    @Override
    public void onErrorDetailed(String key, int errorCode) {
        // Error code 1 maps to the no-network string, 2 to the not-enough-space string and any
        // other code to the general download error, which is posted with the key as a state-3
        // event.
        String msg = "";
        if (errorCode == 1) {
            msg = fragment.getString(com.zaltatro.viper.R.string.no_network);
        } else if (errorCode == 2) {
            msg = fragment.getString(com.zaltatro.viper.R.string.no_enough_space);
        } else {
            msg = fragment.getString(com.zaltatro.viper.R.string.download_bg_error);
        }
        EventBus.getDefault().post(new CommunityDownloadEvent(key, 3, msg));
    }
}
